package psdi.app.dpldasset.virtual;

import java.rmi.RemoteException;

import psdi.app.dpldasset.PromoteDefault;
import psdi.app.dpldasset.PromoteSetAttributeFlags;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

/**
 * The values that nodes are promoted with: site, location, status, item or classification and
 * whether the children are promoted too. Each set of values is stored under a default name
 * (DEFAULTNAME).
 */
public class PromoteValues extends Mbo implements PromoteValuesRemote, PromoteSetAttributeFlags
{
    /** The values that a stored set of defaults gives. */
    protected static final String[] defaultValueNames = { "siteid", "location", "status", "itemsetid", "itemnum", "classstructureid", "promotechildren" };

    /** Filled from stored defaults: the values of one promotion, not kept. */
    private boolean fromDefaults = false;

    public PromoteValues(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /**
     * Names the record after the defaults and fills it from the values stored under that name;
     * a name with no stored values leaves the record empty.
     *
     * @param defaultName Name of the stored defaults.
     * @param accessModifier Access modifier the values are set with.
     * @throws MXException Application error
     * @throws RemoteException Network error
     */
    public void setDefaultValues(String defaultName, long accessModifier) throws MXException, RemoteException
    {
        // Cleared first, so a name with no stored defaults leaves the record one that is saved
        // like any other.
        fromDefaults = false;
        setValue("defaultname", defaultName, accessModifier);
        // The record's own row is excluded by its id, so it never counts as the stored defaults of
        // its own name.
        SqlFormat sqf = new SqlFormat(this, "defaultname = :1 and tloamprmvalueid <> :tloamprmvalueid");
        sqf.setObject(1, "TLOAMPRMVALUE", "DEFAULTNAME", defaultName);
        // Only the first stored row of the name is read; any others are ignored.
        MboRemote stored = getMboSet("$storedDefaults", "TLOAMPRMVALUE", sqf.format()).getMbo(0);
        if (stored != null)
        {
            fromDefaults = true;
            for (String name : defaultValueNames)
            {
                // A stored null does not clear a value the record already holds.
                if (!stored.isNull(name))
                    setValue(name, stored.getString(name), accessModifier);
            }
        }
        // The flags are set after the values, so they see whichever of item or classification was
        // filled.
        setAttributeFlags();
    }

    /**
     * A record filled from stored defaults is never written.
     */
    public boolean toBeSaved()
    {
        return !fromDefaults && super.toBeSaved();
    }

    /**
     * Item and classification exclude each other; site, location and status may be edited.
     */
    public void setAttributeFlags() throws MXException, RemoteException
    {
        PromoteDefault.setAttributeFlags(this);
    }

    /**
     * Gives each node of the promotion that hangs off this record ($promote) these values,
     * filled first from the stored defaults of the record's default name where it names some;
     * a node linked to an asset keeps the asset's values.
     *
     * @param accessModifier Access modifier the stored values are set with.
     * @throws MXException Application error
     * @throws RemoteException Network error
     */
    public void applyDefaults(long accessModifier) throws MXException, RemoteException
    {
        // Stored values are read again here, so they win over edits made since, except where a
        // stored value is null.
        if (!isNull("defaultname"))
            setDefaultValues(getString("defaultname"), accessModifier);
        // Only an already opened $promote set is used; with none, no node is changed.
        MboSetRemote nodes = getExistingMboSet("$promote");
        if (nodes == null)
            return;
        PromoteNodeRemote node;
        // The walk stops at the first index with no node.
        for (int i = 0; (node = (PromoteNodeRemote) nodes.getMbo(i)) != null; i++)
            node.setDefaults(this, true);
    }
}
