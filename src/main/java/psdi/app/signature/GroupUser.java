/*
 * Membership record joining a group and a user, which can sit under either a group or a user as
 * owner. The owner decides which key is copied in on add, locked on init and skipped on copy.
 * Adding, deleting or undeleting under a user clears that user's profile hierarchy set. canDelete
 * enforces reassignment authority, protection of the everyone group and any group-admin
 * restriction. appValidate grants reassignment rights when the group may insert users.
 */
package psdi.app.signature;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class GroupUser extends Mbo implements MboRemote
{

    public GroupUser(MboSet ms)
            throws RemoteException
    {
        super(ms);
    }

    // 已有记录的组名和用户ID只读
    // 新增记录时，由所有者（组或用户）对应的字段只读
    public void init()
            throws MXException
    {
        super.init();
        if(!toBeAdded())
        {
            setFieldFlag("groupname", READONLY, true);
            setFieldFlag("userid", READONLY, true);
        } else{
            MboRemote owner = getOwner();
            // Under a group owner, the record's flag 7 is set when the group does not allow user
            // maintenance, or when that check throws.
            if(owner != null && (owner instanceof MaxGroup))
            {
                setFieldFlag("groupname", READONLY, true);
                boolean canMaintain = false;
                try{
                    canMaintain = ((MaxGroup)owner).canMaintainUsers();
                }catch (Exception e){
                    canMaintain = false;
                }
                if(!canMaintain){
                    setFlag(7L, true);
                }
            }
            else if(owner != null && (owner instanceof MaxUser))
                setFieldFlag("userid", READONLY, true);
        }
    }

    //为必填属性自动赋值
    public void add()
            throws MXException, RemoteException{
        super.add();
        MboRemote owner = getOwner();
        if(owner != null)
        {
            if(owner instanceof MaxGroup)
                setValue("groupname", owner.getString("groupname"), 11L);
            // The owner user's profile hierarchy set is cleared because its group memberships have
            // changed.
            if (owner instanceof MaxUser){
                setValue("userid", owner.getString("userid"), 11L);
                ((MaxUser)owner).clearUserProfileHierarchySet();
            }
        }
    }

    /**
     * Returns true for the owner's key field, so a copied record keeps the key set by add instead
     * of taking the source record's value.
     */
    protected boolean skipCopyField(MboValueInfo mvi)
            throws RemoteException, MXException{
        MboRemote owner = getOwner();
        if(owner != null)
        {
            if((owner instanceof MaxGroup) && mvi.getName().equalsIgnoreCase("GROUPNAME"))
                return true;
            if((owner instanceof MaxUser) && mvi.getName().equalsIgnoreCase("USERID"))
                return true;
        }
        return false;
    }

    public void delete(long accessModifier)
            throws MXException, RemoteException {
        super.delete(accessModifier);
        MboRemote owner = getOwner();
        if(owner instanceof MaxUser)
            ((MaxUser)owner).clearUserProfileHierarchySet();
    }

    public void undelete()
            throws MXException, RemoteException
    {
        super.undelete();
        MboRemote owner = getOwner();
        if(owner instanceof MaxUser)
            ((MaxUser)owner).clearUserProfileHierarchySet();
    }

    public void canDelete()
            throws MXException, RemoteException
    {
        super.canDelete();
        // An unsaved record can be removed once the base check passes.
        if(toBeAdded())
            return;
        MboRemote owner = getOwner();
        if(owner != null)
        {
            // The current login, not the record's user, must hold reassignment rights for this
            // group in GRPREASSIGNAUTH.
            SqlFormat sqf2 = new SqlFormat(getUserInfo(), "groupname = :1 and userid = :2");
            sqf2.setObject(1, "GRPREASSIGNAUTH", "GROUPNAME", getString("groupname"));
            sqf2.setObject(2, "GRPREASSIGNAUTH", "USERID", getUserInfo().getUserName());
            MboSetRemote testSet2 = getOwner().getMboSet("$GroupUserCanDelete2" + getString("groupname"), "GRPREASSIGNAUTH", sqf2.format());
            if(testSet2.isEmpty())
                throw new MXApplicationException("signature", "noGrpReassignAuth");
        }
        // Membership in the group returned as the everyone group can never be removed.
        if(getString("groupname").equals(((SignatureService)getMboServer()).getEveryoneGroup(getUserInfo())))
        {
            Object params[] = {
                getString("groupname")
            };
            throw new MXApplicationException("signature", "cannotDeleteFromEveryone", params);
        }
        if(owner != null && (owner instanceof MaxUserRemote))
        {
            String groupRestriction = ((MaxUserSetRemote)owner.getThisMboSet()).getMaxGroupAdminWhereMain();
            // When the user set carries a group-admin where clause, the membership's group must
            // match it; the clause is appended to the query as given.
            if(groupRestriction != null && !groupRestriction.equals(""))
            {
                SqlFormat sqf = new SqlFormat(getUserInfo(), "groupname = :1 and userid = :2");
                sqf.setObject(1, "GROUPUSER", "GROUPNAME", getString("groupname"));
                sqf.setObject(2, "GROUPUSER", "USERID", getString("userid"));
                String sql = sqf.format();
                sql = sql + " and groupname in (select groupname from maxgroup where " + groupRestriction + ")";
                MboSetRemote testSet = getOwner().getMboSet("$GroupUserCanDelete" + getString("groupname"), "GROUPUSER", sql);
                if(testSet.isEmpty())
                    throw new MXApplicationException("signature", "SiteAdminRestriction");
            }
        }
    }

    public void appValidate()
            throws MXException, RemoteException
    {
        super.appValidate();
        MboRemote owner = getOwner();
        if(toBeAdded() && owner != null && ((owner instanceof MaxUser) || (owner instanceof MaxGroup)))
        {
            // Checks whether the group has insert rights in the USER application. If it does, the
            // user gains reassignment rights, reached through MAXUSER when the owner is a group.
            SqlFormat sqf = new SqlFormat(getUserInfo(), "groupname = :1 and app = 'USER' and optionname = 'INSERT'");
            sqf.setObject(1, "APPLICATIONAUTH", "GROUPNAME", getString("groupname"));
            MboSetRemote aaSet = getMboSet("$guInsertAATest", "APPLICATIONAUTH", sqf.format());
            aaSet.setFlag(39L, true);
            if(!aaSet.isEmpty())
                if((owner instanceof MaxUser))
                    ((MaxUser)owner).addGrpReassignAuthForUserInsert();
                else
                {
                    MboRemote userMbo = getMboSet("MAXUSER").getMbo(0);
                    if(userMbo != null)
                        ((MaxUser)userMbo).addGrpReassignAuthForUserInsert();
                }
        }
    }

    static final long serialVersionUID = -7368534621459849907L;
}
