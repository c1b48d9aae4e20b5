/*
 * Declares what a caller can do with a set of records of one business object across RMI: because
 * it extends java.rmi.Remote, every method declares RemoteException, so each call may fail in
 * transport as well as in the business layer. The declarations cover moving through the set and
 * reading records by index, counting and summing, adding, deleting and saving records, building
 * the query from where clauses, order and QBE values, selecting records, flags, warnings and the
 * set's transaction. The classes shown with it reach records only through getMbo(int), walking the
 * index upward until it returns null.
 */
package psdi.mbo;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

import psdi.security.UserInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A set of records of one business object, as its callers see it.
 */
public interface MboSetRemote extends Remote
{
    public String getName() throws RemoteException;

    public UserInfo getUserInfo() throws RemoteException;

    public MboRemote getOwner() throws RemoteException;

    public void setOwner(MboRemote owner) throws RemoteException;

    public String getRelationName() throws RemoteException;

    public String getApp() throws RemoteException;

    public String getParentApp() throws MXException, RemoteException;

    public void setApp(String app) throws RemoteException;

    public void setInsertOrg(String orgId) throws RemoteException;

    public void setAppWhere(String appWhere) throws RemoteException;

    public String getUserAndQbeWhere() throws MXException, RemoteException;

    public MboRemote getMbo() throws RemoteException;

    public void unselectAll() throws MXException, RemoteException;

    public String getString(String attributeName) throws MXException, RemoteException;

    /**
     * MboSetEnumeration and MboSetData both treat the first null from this call as the end of the
     * set. A throw here instead surfaces from the enumeration as an IllegalStateException wrapping
     * the cause, and aborts the MboSetData constructor. The enumeration fixes no count and
     * re-reads this method at every step. A record that appears at a later index while a walk runs
     * is therefore still returned. For example, a set of two records that gains a third during the
     * walk yields three records before null ends it.
     */
    public MboRemote getMbo(int index) throws MXException, RemoteException;

    public MboRemote moveFirst() throws MXException, RemoteException;

    public MboRemote moveNext() throws MXException, RemoteException;

    public MboRemote moveLast() throws MXException, RemoteException;

    public MboRemote movePrev() throws MXException, RemoteException;

    public MboRemote moveTo(int index) throws MXException, RemoteException;

    public int getCurrentPosition() throws RemoteException;

    public int count() throws MXException, RemoteException;

    public int count(int countType) throws MXException, RemoteException;

    public int getSize() throws RemoteException;

    public double sum(String attributeName) throws MXException, RemoteException;

    public double max(String attributeName) throws MXException, RemoteException;

    public boolean isEmpty() throws MXException, RemoteException;

    public MboRemote add() throws MXException, RemoteException;

    public MboRemote add(long accessModifier) throws MXException, RemoteException;

    public MboRemote addAtEnd() throws MXException, RemoteException;

    public MboRemote addAtEnd(long accessModifier) throws MXException, RemoteException;

    public MboRemote addAtIndex(int index) throws MXException, RemoteException;

    public String getUserName() throws MXException, RemoteException;

    public psdi.security.ProfileRemote getProfile() throws MXException, RemoteException;

    public void deleteAll() throws MXException, RemoteException;

    public void deleteAll(long accessModifier) throws MXException, RemoteException;

    public void save() throws MXException, RemoteException;

    public void save(long accessModifier) throws MXException, RemoteException;

    public void deleteAndRemoveAll() throws MXException, RemoteException;

    public void deleteAndRemove(int index, long accessModifier) throws MXException, RemoteException;

    public void deleteAndRemove(MboRemote mbo, long accessModifier) throws MXException, RemoteException;

    public void deleteAndRemoveAll(long accessModifier) throws MXException, RemoteException;

    public void remove() throws MXException, RemoteException;

    public void remove(int index) throws MXException, RemoteException;

    public void copy(MboSetRemote target) throws MXException, RemoteException;

    public void addWarning(MXApplicationException warning) throws RemoteException;

    public void addWarnings(MXApplicationException[] warnings) throws RemoteException;

    public MXApplicationException[] getWarnings() throws RemoteException;

    public boolean toBeSaved() throws RemoteException;

    public void reset() throws MXException, RemoteException;

    public void close() throws MXException, RemoteException;

    public void setWhere(String where) throws RemoteException;

    public String getRelationship() throws RemoteException;

    public void setRelationship(String relationship) throws RemoteException;

    public String getWhere() throws RemoteException;

    public void setOrderBy(String orderBy) throws MXException, RemoteException;

    public void setQbe(String attributeName, String value) throws MXException, RemoteException;

    /**
     * MboSetInfo.getUniqueIDName names the column that holds each record's unique id. It is
     * MAXOBJECT's unique column where one is set. Otherwise it is the object's name with ID
     * appended, but only where that attribute exists. An object ASSET with no unique column and an
     * ASSETID attribute gives ASSETID; where neither exists the name is null.
     */
    public MboRemote getMboForUniqueId(long id) throws MXException, RemoteException;

    public String getQbe(String attributeName) throws MXException, RemoteException;

    public void resetQbe() throws RemoteException;

    public boolean hasQbe() throws RemoteException;

    public void setQbeExactMatch(boolean exact) throws RemoteException;

    public void setQbeCaseSensitive(boolean caseSensitive) throws RemoteException;

    public void select(int index) throws MXException, RemoteException;

    public void unselect(int index) throws MXException, RemoteException;

    public Vector getSelection() throws MXException, RemoteException;

    public void undeleteAll() throws MXException, RemoteException;

    public MboValueInfo getMboValueInfoStatic(String attributeName) throws MXException, RemoteException;

    public void setFlag(long flag, boolean state) throws RemoteException;

    public boolean isFlagSet(long flag) throws RemoteException;

    /**
     * The returned description holds the object's name in upper case, its class, its table (null
     * where the object is not stored, so isPersistent is false) and its attributes and
     * relationships in the order they were added.
     */
    public MboSetInfo getMboSetInfo() throws RemoteException;

    public void validate() throws MXException, RemoteException;

    public void clear() throws MXException, RemoteException;

    public MboRemote getZombie() throws MXException, RemoteException;

    public void addWarning(MXException warning) throws RemoteException;

    public boolean hasWarnings() throws RemoteException;

    public void cleanup() throws MXException, RemoteException;

    public String getSelectionWhere() throws MXException, RemoteException;

    public void setLogLargFetchResultDisabled(boolean disabled) throws RemoteException;

    public void setUserWhere(String userWhere) throws RemoteException;

    public String getCompleteWhere() throws MXException, RemoteException;

    public MaxMessage getMaxMessage(String group, String key) throws MXException, RemoteException;

    /**
     * MboSetData offers the same range-of-records copy as an object. Starting at first, it copies
     * at most count records and stops early at the first null from getMbo(int). It trims each
     * attribute name and keys it in upper case, so lookups on the copy ignore case. An empty
     * attribute list still gives one empty row per record.
     */
    public MboValueData[][] getMboValueData(int start, int count, String[] attributeNames) throws MXException, RemoteException;

    public MboValueData getMboValueData(String attributeName) throws MXException, RemoteException;

    public boolean isBasedOn(String objectName) throws RemoteException;

    public boolean notExist() throws MXException, RemoteException;

    public void setTableDomainLookup(boolean tableDomainLookup) throws RemoteException;

    public void deleteAndRemove(int index) throws MXException, RemoteException;

    public String getESigTransactionId() throws RemoteException;

    public void setLastESigTransId(String transactionId) throws RemoteException;

    public psdi.txn.MXTransaction getMXTransaction() throws RemoteException;

    public void setMXTransaction(psdi.txn.MXTransaction txn) throws RemoteException;
}
