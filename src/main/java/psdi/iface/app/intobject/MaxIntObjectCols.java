/*
 * Represents one column setting under an object structure, such as an excluded, non-persistent or
 * restricted field. Its kind is given by the relationship name of the set it was fetched through.
 * add copies intobjectname and objectname from the owner, stamps changedate and changeby, and sets
 * intobjfldtype from that kind. init makes those key fields read-only. modify marks the owner
 * modified. save is refused under a non-configurable MAXINTOBJECT unless the transaction's
 * INTLEVEL is "1".
 */
package psdi.iface.app.intobject;

import java.rmi.RemoteException;

import psdi.iface.mic.MicUtil;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboValueInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class MaxIntObjectCols extends psdi.mbo.Mbo implements MaxIntObjectColsRemote
{

    public MaxIntObjectCols(MboSet mboset) throws RemoteException
    {
        super(mboset);
    }

    @Override
    public void init() throws MXException
    {
        super.init();
        try
        {
            MboRemote owner = getOwner();
            // Existing records lock the two key fields only when the owner itself has an owner. In
            // that case name is also locked unless that top record's userdefined flag is true.
            if(!toBeAdded())
            {
                if(owner != null && owner.getOwner() != null)
                {
                    String readOnlySysDef[] = {
                        "intobjectname", "objectname"
                    };
                    setFieldFlag(readOnlySysDef, READONLY, true);
                    if(!owner.getOwner().getBoolean("userdefined"))
                    {
                        String readOnlyUserDef[] = {
                            "name"
                        };
                        setFieldFlag(readOnlyUserDef, READONLY, true);
                    }
                }
            } else
            {
                // New records get the same keys read-only because add fills them from the owner.
                String readOnlyNew[] = {
                    "intobjectname", "objectname"
                };
                setFieldFlag(readOnlyNew, READONLY, true);
            }
        }
        catch(Exception e)
        {
            // Any failure here, including one from setFieldFlag, is logged and then rethrown as
            // cannot_initialise_structure, so callers never see the original exception type.
            MicUtil.INTEGRATIONLOGGER.error(e.getMessage(), e);
            throw new MXApplicationException("iface", "cannot_initialise_structure");
        }
    }

    @Override
    public void add()
        throws MXException, RemoteException
    {
        MboRemote owner = getOwner();
        // With no owner, or with MAXINTOBJECT directly as the owner, no fields are defaulted here.
        if(owner == null || owner.getName().equals("MAXINTOBJECT"))
            return;
        setValue("intobjectname", owner.getString("intobjectname"), 11L);
        setValue("objectname", owner.getString("objectname"), 11L);
        setValue("changedate", MXServer.getMXServer().getDate(), 11L);
        setValue("changeby", getUserName(), 11L);
        // The set's relationship name picks the type. EXCLUDE gives EXCLUDE and NONPERSISTENT
        // gives NONPERSISTENT, while other sets leave intobjfldtype as it is.
        if(isExclude())
            setValue("intobjfldtype", "EXCLUDE", 11L);
        else
        if(isNonPersistent())
            setValue("intobjfldtype", "NONPERSISTENT", 11L);
    }

    @Override
    public void save()
        throws MXException, RemoteException
    {
        // The check looks two levels up, at the owner's owner. Save is blocked only when that
        // record is a MAXINTOBJECT with configurable false. An INTLEVEL of exactly "1" lifts the
        // block; for example, a null INTLEVEL or "2" throws cannotmodifynonconfigos.
        if(getOwner() != null && getOwner().getOwner() != null && getOwner().getOwner().getName().equals("MAXINTOBJECT") && !((MaxIntObject)getOwner().getOwner()).getBoolean("configurable") && (getMXTransaction().getString("INTLEVEL") == null || !getMXTransaction().getString("INTLEVEL").equals("1")))
            throw new MXApplicationException("iface", "cannotmodifynonconfigos");
        else
        {
            super.save();
            return;
        }
    }

    @Override
    public void modify()
        throws MXException, RemoteException
    {
        // Marking the owner modified first carries the change up to the owning record before this
        // record's own change stamp is set.
        if(getOwner() != null)
            ((Mbo)getOwner()).modify();
        setValue("changedate", MXServer.getMXServer().getDate(), 11L);
        setValue("changeby", getUserName(), 11L);
    }

    @Override
    public void undelete()
        throws MXException, RemoteException
    {
        MboRemote owner = getOwner();
        // A record cannot be restored on its own while its owner is marked for deletion; the owner
        // has to be undeleted first.
        if(owner != null && owner.toBeDeleted())
            throw new MXApplicationException("iface", "cannotundelete");
        else
        {
            super.undelete();
            return;
        }
    }

    @Override
    protected boolean skipCopyField(MboValueInfo mvi)
    throws MXException, RemoteException
    {
        // Duplication skips intobjectname, changeby and changedate, matched without regard to
        // case, so a copy does not carry the source's structure name or change stamp.
        if (mvi.getName().equalsIgnoreCase("INTOBJECTNAME"))
        {
           return true;
        }

        if (mvi.getName().equalsIgnoreCase("CHANGEBY"))
        {
           return true;
        }

        if (mvi.getName().equalsIgnoreCase("CHANGEDATE"))
        {
           return true;
        }

        return false;
    }

    @Override
    public boolean isExclude()
        throws MXException, RemoteException
    {
        // The comparison is exact and case-sensitive, and a set fetched through any other
        // relationship gives false.
        String relationName = getThisMboSet().getRelationName();
        if(relationName.equals("EXCLUDE"))
            return true;
        else
            return false;
    }

    public boolean isNone()
        throws MXException, RemoteException
    {
        String relationName = getThisMboSet().getRelationName();
        // True only for sets reached through the MAXINTOBJCOLS relationship.
        if(relationName.equals("MAXINTOBJCOLS"))
            return true;
        else
            return false;
    }

    @Override
    public boolean isNonPersistent()
        throws MXException, RemoteException
    {
        String relationName = getThisMboSet().getRelationName();
        if(relationName.equals("NONPERSISTENT"))
            return true;
        else
            return false;
    }

    public boolean isRestrictSetting()
        throws MXException, RemoteException
    {
        String relationName = getThisMboSet().getRelationName();
        // True only for sets reached through the RESSETTING relationship.
        if(relationName.equals("RESSETTING"))
            return true;
        else
            return false;
    }


}
