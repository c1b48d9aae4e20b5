package psdi.app.assetcatalog;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboValueInfo;
import psdi.util.MXException;

/**
 * A specification of a classified record: the value of one attribute of its classification
 * (ASSETATTRID), taken from the classification's specification and kept with a history where
 * the class keeps one (SpecHistoryInterface).
 */
public class SpecificationMbo extends Mbo
{
    public SpecificationMbo(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * Fills the specification from the classification's specification: every attribute that
     * both objects have and skipCopyField does not skip, except the unique id; the site and
     * organization come from the parent record where it has them.
     */
    public void addDetailInfor(MboRemote mbo, MboRemote classspec) throws MXException, RemoteException
    {
        MboSetInfo specInfo = ((MboSet)classspec.getThisMboSet()).getMboSetInfo();
        // Attributes are matched by name. Those that the classification's specification lacks, or
        // holds null, keep their current value.
        for (MboValueInfo mvi : java.util.Collections.list(((MboSet)getThisMboSet()).getMboSetInfo().getMboValuesInfo()))
        {
            String name = mvi.getName();
            if (name.equals(getUniqueIDName()) || skipCopyField(mvi) || specInfo.getMboValueInfo(name) == null || classspec.isNull(name))
                continue;
            // Values are copied as strings, with no validation or action, so copying one attribute
            // does not trigger the field logic of another.
            setValue(name, classspec.getString(name), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
        }
        MboSetInfo parentInfo = ((MboSet)mbo.getThisMboSet()).getMboSetInfo();
        // The parent's site and organization overwrite any that were copied from the
        // classification's specification.
        for (String key : new String[] {"orgid", "siteid"})
        {
            if (parentInfo.getMboValueInfo(key) != null && !mbo.isNull(key))
                setValue(key, mbo.getString(key), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
        }
    }

    /**
     * Whether addDetailInfor leaves the attribute as it is: the keys that tie the
     * specification to its own record.
     */
    protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException, MXException
    {
        // The names are compared ignoring case.
        return mvi.getName().equalsIgnoreCase("REFOBJECTID") || mvi.getName().equalsIgnoreCase("REFOBJECTNAME");
    }

    /**
     * Takes the new value of a key of the record that the specification belongs to.
     */
    public void propagateKeyValue(String keyName, String keyValue) throws MXException, RemoteException
    {
        // A key the specification has no attribute for is ignored.
        if (((MboSet)getThisMboSet()).getMboSetInfo().getMboValueInfo(keyName) != null)
            setValue(keyName, keyValue, NOACCESSCHECK);
    }

    /**
     * Whether a value that a lookup on the attribute sets counts as the user's change.
     */
    public boolean isChangeByUserWhenSetFromLookup(String lookupAttrName, String attributeName)
    {
        // Always true here.
        return true;
    }

    /**
     * Where the specification belongs to a linear record, fills its linear values from it.
     */
    protected void setLinearInfo() throws MXException, RemoteException
    {
    }

    /**
     * Before the specification is written its linear values are filled; a specification
     * with a history opens a history row when it is new, and closes the open row and opens a
     * new one when its value changed.
     */
    public void save() throws MXException, RemoteException
    {
        // This runs before the history rows are made and the record is written, so the linear
        // values are in place for both.
        setLinearInfo();
        if (this instanceof SpecHistoryInterface)
        {
            SpecHistoryInterface spec = (SpecHistoryInterface)this;
            // A new specification has no open row to close, so it only opens one.
            if (toBeAdded())
                spec.getSpecHistory().add(NOACCESSCHECK);
            else if (spec.isSpecModified())
            {
                // A modified specification with no open row only gets a new one.
                if (!spec.getSpecHistory().isEmpty())
                    spec.updateSpecHistory();
                spec.getSpecHistory().add(NOACCESSCHECK);
            }
        }
        super.save();
    }
}
