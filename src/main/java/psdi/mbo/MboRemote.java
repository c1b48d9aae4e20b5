/*
 * Declares the remote face of one business-object record: it reads and sets typed values, sets
 * flags, reaches related sets, and reports the record's state for a save. As it extends
 * java.rmi.Remote, every method declares RemoteException so it can be called across RMI. MboSet
 * hands out its records through this type and relies on their add, delete and modified states to
 * decide what a save writes.
 */
package psdi.mbo;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * A record of a business object, as its callers see it.
 */
public interface MboRemote extends Remote
{
    public String getName() throws RemoteException;

    public UserInfo getUserInfo() throws RemoteException;

    public String getUserName() throws MXException, RemoteException;

    public MboRemote duplicate() throws MXException, RemoteException;

    /**
     * The set that holds the record; MboSet.getParentApp climbs through this set's owner, one
     * level at a time, until some set names its application.
     */
    public MboSetRemote getThisMboSet() throws RemoteException;

    public MboRemote getOwner() throws RemoteException;

    public boolean isBasedOn(String objectName) throws RemoteException;

    public String getString(String attributeName) throws MXException, RemoteException;

    public int getInt(String attributeName) throws MXException, RemoteException;

    public long getLong(String attributeName) throws MXException, RemoteException;

    public double getDouble(String attributeName) throws MXException, RemoteException;

    public float getFloat(String attributeName) throws MXException, RemoteException;

    public boolean getBoolean(String attributeName) throws MXException, RemoteException;

    public Date getDate(String attributeName) throws MXException, RemoteException;

    /**
     * MboSet.max skips records where this reports true, so a null value never counts as a zero
     * there.
     */
    public boolean isNull(String attributeName) throws MXException, RemoteException;

    /**
     * MboSet.getMboValueData(start, count, names) builds each row of its result from this call,
     * one per attribute name.
     */
    public MboValueData getMboValueData(String attributeName) throws MXException, RemoteException;

    public void setValue(String attributeName, String value) throws MXException, RemoteException;

    /**
     * The access modifier is a bitwise sum of MboConstants flags. MboSet passes NOACCESSCHECK |
     * NOVALIDATION_AND_NOACTION to fill ORGID on a new record without checks or actions.
     */
    public void setValue(String attributeName, String value, long accessModifier) throws MXException, RemoteException;

    public void setValue(String attributeName, int value) throws MXException, RemoteException;

    public void setValue(String attributeName, int value, long accessModifier) throws MXException, RemoteException;

    public void setValue(String attributeName, long value) throws MXException, RemoteException;

    public void setValue(String attributeName, long value, long accessModifier) throws MXException, RemoteException;

    public void setValue(String attributeName, double value) throws MXException, RemoteException;

    public void setValue(String attributeName, byte[] value) throws MXException, RemoteException;

    public void setValue(String attributeName, byte[] value, long accessModifier) throws MXException, RemoteException;

    public void setValue(String attributeName, double value, long accessModifier) throws MXException, RemoteException;

    public void setValue(String attributeName, boolean value) throws MXException, RemoteException;

    public void setValue(String attributeName, boolean value, long accessModifier) throws MXException, RemoteException;

    public void setValue(String attributeName, Date value) throws MXException, RemoteException;

    public void setValue(String attributeName, Date value, long accessModifier) throws MXException, RemoteException;

    public void setValueNull(String attributeName) throws MXException, RemoteException;

    public void setValueNull(String attributeName, long accessModifier) throws MXException, RemoteException;

    /**
     * The flag is one of the field flags in MboConstants, such as READONLY, REQUIRED or HIDDEN.
     */
    public void setFieldFlag(String attributeName, long flag, boolean state) throws MXException, RemoteException;

    public void setFieldFlag(String[] attributeNames, long flag, boolean state) throws MXException, RemoteException;

    public void setFlag(long flag, boolean state) throws MXException, RemoteException;

    public boolean isFlagSet(long flag) throws RemoteException;

    public MboSetRemote getMboSet(String relationName) throws MXException, RemoteException;

    public MboSetRemote getMboSet(String name, String objectName) throws MXException, RemoteException;

    /**
     * The set's takeSiteOrg calls this with the name "$siteOrg", object SITE and the where clause
     * "siteid = :siteid", then reads the first record of that set for its ORGID.
     */
    public MboSetRemote getMboSet(String name, String objectName, String relationship) throws MXException, RemoteException;

    public void setPropagateKeyFlag(boolean flag) throws MXException, RemoteException;

    public MboSetRemote getList(String attributeName) throws MXException, RemoteException;

    public boolean isModified() throws RemoteException;

    public boolean isModified(String attributeName) throws MXException, RemoteException;

    public boolean isSelected() throws RemoteException;

    /**
     * MboSet's save writes no row for a record that is both to be added and to be deleted. It
     * takes every record that is to be deleted out of the set once the save commits.
     */
    public boolean toBeAdded() throws RemoteException;

    public boolean toBeDeleted() throws RemoteException;

    public boolean toBeSaved() throws RemoteException;

    public boolean isZombie() throws RemoteException;

    public void delete() throws MXException, RemoteException;

    /**
     * MboSet.deleteAll and deleteAndRemove pass their access modifier on to this call. The record
     * stays marked in its set until a commit removes it or undelete clears the mark.
     */
    public void delete(long accessModifier) throws MXException, RemoteException;

    public void setModified(boolean modified) throws RemoteException;

    public psdi.txn.MXTransaction getMXTransaction() throws RemoteException;

    public void undelete() throws MXException, RemoteException;

    public void sigOptionAccessAuthorized(String optionName) throws MXException, RemoteException;

    /**
     * MboSet.getMboForUniqueId matches records on this value. getSelectionWhere lists the selected
     * records' values: ids 5 and 9 give "<unique id name> in (5,9)".
     */
    public long getUniqueIDValue() throws MXException, RemoteException;

    public String getUniqueIDName() throws MXException, RemoteException;

    public MboRemote copy(MboSetRemote target) throws MXException, RemoteException;

    public MboRemote copy(MboSetRemote target, long flags) throws MXException, RemoteException;

    public void startCheckpoint() throws MXException, RemoteException;

    public void rollbackToCheckpoint() throws MXException, RemoteException;

    public void validate() throws MXException, RemoteException;

    public MboValueInfoStatic getMboValueInfoStatic(String attributeName) throws MXException, RemoteException;

    public void setApplicationError(String attributeName, psdi.util.ApplicationError applicationError) throws MXException, RemoteException;

    public void setApplicationRequired(String attributeName, boolean required) throws MXException, RemoteException;

    public MboValueData[] getMboValueData(String[] attributeNames) throws MXException, RemoteException;

    /**
     * Names are looked up upper-cased in the returned MboData, so "description" finds DESCRIPTION.
     * An attribute that was not among attributeNames gives null.
     */
    public MboData getMboData(String[] attributeNames) throws MXException, RemoteException;

    public MboSetRemote getExistingMboSet(String name) throws MXException, RemoteException;

    public byte[] getBytes(String attributeName) throws MXException, RemoteException;

    public boolean sigopGranted(String app, String optionName) throws MXException, RemoteException;

    public boolean sigopGranted(String optionName) throws MXException, RemoteException;

    public void select() throws RemoteException;

    public void unselect() throws RemoteException;

    public MboSetRemote smartFind(String app, String attributeName, String value, boolean exact) throws MXException, RemoteException;

    public java.util.HashMap<String, java.util.TreeMap<Integer, String[]>> evaluateCtrlConditions(java.util.HashSet<String> sigOptions, String app)
        throws MXException, RemoteException;
}
