package psdi.iface.mic;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

import psdi.iface.mos.MosDetailInfo;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.logging.MXLogger;

/**
 * Processes an inbound message of an object structure into its records: each record of the top
 * object is found by its key attributes, then added, changed or deleted as its action says, its
 * values set as the user of the message, and the records of the child objects within it likewise
 * through the relationship from the parent. All the records of a message are saved in one
 * transaction. A structure's processing class extends this one and takes part through the
 * methods below (createMboSet, checkBusinessRules, presetMboRules, setAdditionalData,
 * checkValidateErrors, delete, afterReplace).
 */
public class MicSetIn
{
    public static final int PROCESS = 1;
    public static final int SKIP = 7;

    protected static final MXLogger INTEGRATIONLOGGER = MicUtil.INTEGRATIONLOGGER;

    /** The record being processed. */
    protected MboRemote mbo;
    /** The message, at the record being processed. */
    protected StructureData struc;
    /** The set of the top object's record being processed. */
    protected MboSetRemote primaryMboSet;

    private UserInfo userInfo;
    private String extSysName;
    private ObjectStructureInfo structure;
    private final List<MboSetRemote> toSave = new ArrayList<MboSetRemote>();
    private final List<MboRemote> processed = new ArrayList<MboRemote>();

    public MicSetIn() throws MXException, RemoteException
    {
    }

    void init(ObjectStructureInfo structure, Document doc, String extSysName, UserInfo userInfo) throws MXException
    {
        this.structure = structure;
        this.struc = new StructureData(doc, structure.getName());
        this.extSysName = extSysName;
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo()
    {
        return userInfo;
    }

    public String getExtSysName()
    {
        return extSysName;
    }

    /**
     * Processes every record of the message and saves them together; answers the records of the
     * top object that were added or changed.
     */
    List<MboRemote> process() throws MXException, RemoteException
    {
        MosDetailInfo top = structure.getPrimary();
        for (Element record : struc.getPrimaryRecords(top.getObjectName()))
            processRecord(true, null, top, record);
        saveAll();
        return processed;
    }

    private void processRecord(boolean isPrimary, MboRemote parentMbo, MosDetailInfo mdi, Element record) throws MXException, RemoteException
    {
        struc.setCurrentElement(record);
        String action = struc.getAction();
        if (action != null && !action.equals("Add") && !action.equals("Change") && !action.equals("AddChange")
            && !action.equals("Replace") && !action.equals("Delete"))
            throw new MXApplicationException("iface", "invalidaction", new Object[] {action});
        mbo = null;
        MboSetRemote set = createMboSet(isPrimary, parentMbo, mdi, mdi.getObjectName());
        if (mbo == null && isPrimary)
            mbo = addRecord(set, true, mdi, mdi.getObjectName());
        if (mbo == null)
            return;
        MboRemote current = mbo;
        if (isPrimary && !toSave.contains(set))
            toSave.add(set);
        if (checkBusinessRules(set, mdi.getObjectName()) != PROCESS)
        {
            // a record added for the message is not saved bare
            if (mbo.toBeAdded())
                mbo.getThisMboSet().deleteAndRemove(mbo, MboConstants.NOACCESSCHECK);
            return;
        }
        if ("Delete".equals(action))
        {
            delete(mbo, mdi);
            return;
        }
        if (presetMboRules() == PROCESS)
        {
            List<String> names = setValues(mdi);
            setAdditionalData(set, mdi.getObjectName());
            validateValues(names);
            checkValidateErrors();
        }
        if (isPrimary)
            processed.add(current);
        for (MosDetailInfo child : mdi.getChildren())
        {
            Element parentRecord = record;
            for (Element childRecord : struc.getChildRecords(child.getObjectName()))
            {
                processRecord(false, current, child, childRecord);
                struc.setCurrentElement(parentRecord);
                if ("Replace".equals(action) && mbo != null)
                    afterReplace(mbo);
            }
        }
        mbo = current;
    }

    // the values of the current record, but the keys of a record found, the attributes left out
    // and those that the processing class sets itself
    // without their checks, which validateValues runs once the processing class had its say
    private List<String> setValues(MosDetailInfo mdi) throws MXException, RemoteException
    {
        List<String> names = new ArrayList<String>();
        boolean found = !mbo.toBeAdded();
        for (String name : struc.getCurrentDataNames())
        {
            if (mbo.getThisMboSet().getMboSetInfo().getMboValueInfo(name) == null || mdi.isExcluded(name) || isSetByProcess(name))
                continue;
            if (found && mdi.getKeys().contains(name))
                continue;
            if (struc.isCurrentDataNull(name))
                mbo.setValueNull(name, MboConstants.NOVALIDATION);
            else
                mbo.setValue(name, struc.getCurrentData(name), MboConstants.NOVALIDATION);
            ((Mbo)mbo).getMboValue(name).setToBeValidated(true);
            names.add(name);
        }
        return names;
    }

    // the checks of the values set from the message, but for those that the processing class
    // let go (MboValue.setToBeValidated(false))
    private void validateValues(List<String> names) throws MXException, RemoteException
    {
        for (String name : names)
        {
            MboValue value = ((Mbo)mbo).getMboValue(name);
            if (!value.isToBeValidated())
                continue;
            value.setToBeValidated(false);
            value.validate();
        }
    }

    /**
     * Whether a message's value of the current record's attribute stands for the internal value
     * of the attribute's synonym domain; without a domain the values are compared themselves.
     */
    protected boolean isValueEQ(String attributeName, String internalValue, String value) throws MXException, RemoteException
    {
        if (value == null)
            return false;
        MboValueInfo info = mbo.getThisMboSet().getMboSetInfo().getMboValueInfo(attributeName);
        if (info == null || info.getDomainId() == null)
            return internalValue.equalsIgnoreCase(value);
        return internalValue.equals(MXServer.getMXServer().getMaximoDD().getTranslator().toInternalStringNoException(info.getDomainId(), value));
    }

    /**
     * Whether the attribute is one that the processing class sets itself (none here).
     */
    protected boolean isSetByProcess(String attributeName)
    {
        return false;
    }

    // the record's key condition, from the current record's key values
    private String keyWhere(MosDetailInfo mdi) throws MXException, RemoteException
    {
        if (mdi.getKeys().isEmpty())
            throw new MXSystemException("iface", "nokeys", new Object[] {mdi.getObjectName()});
        StringBuilder where = new StringBuilder();
        for (int i = 0; i < mdi.getKeys().size(); i++)
            where.append(i == 0 ? "" : " and ").append(mdi.getKeys().get(i)).append(struc.isCurrentDataNull(mdi.getKeys().get(i)) ? " is null" : " = :" + (i + 1));
        SqlFormat sqf = new SqlFormat(where.toString());
        for (int i = 0; i < mdi.getKeys().size(); i++)
            if (!struc.isCurrentDataNull(mdi.getKeys().get(i)))
                sqf.setObject(i + 1, mdi.getObjectName(), mdi.getKeys().get(i), struc.getCurrentData(mdi.getKeys().get(i)));
        return sqf.format();
    }

    /**
     * The set of the record and the record (mbo): for the top object the record of the key
     * values, for a child object the one of its parent's relationship with those values; a
     * child record not found is added, unless the action is Change or Delete; a top record not
     * found is left (mbo null) to be added the same way after this method.
     */
    public MboSetRemote createMboSet(boolean isPrimaryMbo, MboRemote parentMbo, MosDetailInfo mdi, String processTable) throws MXException, RemoteException
    {
        MboSetRemote set;
        if (isPrimaryMbo)
        {
            set = MXServer.getMXServer().getMboSet(processTable, userInfo);
            set.setWhere(keyWhere(mdi));
            set.reset();
            primaryMboSet = set;
            mbo = set.getMbo(0);
        }
        else
        {
            set = parentMbo.getMboSet(mdi.getRelation());
            mbo = null;
            for (int i = 0; set.getMbo(i) != null && mbo == null; i++)
            {
                MboRemote candidate = set.getMbo(i);
                boolean same = true;
                for (String key : mdi.getKeys())
                    if (!struc.isCurrentDataNull(key) && !candidate.getString(key).equalsIgnoreCase(struc.getCurrentData(key)))
                        same = false;
                if (same && !mdi.getKeys().isEmpty())
                    mbo = candidate;
            }
        }
        if (mbo == null && !isPrimaryMbo)
            mbo = addRecord(set, false, mdi, processTable);
        else if (mbo != null && "Add".equals(struc.getAction()))
            throw new MXApplicationException("iface", "alreadyexist", new Object[] {processTable, keyText(mdi)});
        return isPrimaryMbo ? primaryMboSet : set;
    }

    // a record that the message's keys did not find: added unless the action needs one found;
    // a top record is added once createMboSet has left it to be added (mbo null)
    private MboRemote addRecord(MboSetRemote set, boolean isPrimaryMbo, MosDetailInfo mdi, String processTable) throws MXException, RemoteException
    {
        String action = struc.getAction();
        if ("Change".equals(action) || "Delete".equals(action))
            throw new MXApplicationException("iface", "doesntexist", new Object[] {processTable, keyText(mdi)});
        MboRemote added = set.add();
        for (String k : mdi.getKeys())
            if (!struc.isCurrentDataNull(k) && (isPrimaryMbo || added.isNull(k)))
                added.setValue(k, struc.getCurrentData(k));
        return added;
    }

    private String keyText(MosDetailInfo mdi)
    {
        StringBuilder text = new StringBuilder();
        for (String key : mdi.getKeys())
            if (!struc.isCurrentDataNull(key))
                text.append(text.length() == 0 ? "" : "/").append(struc.getCurrentData(key));
        return text.toString();
    }

    /**
     * Whether the record is processed (PROCESS) or left as it is (SKIP).
     */
    public int checkBusinessRules(MboSetRemote mboSet, String mboname) throws MXException, RemoteException
    {
        return PROCESS;
    }

    /**
     * Before the record's values are set: PROCESS sets them, SKIP leaves them (its child records
     * are still processed).
     */
    public int presetMboRules() throws MXException, RemoteException
    {
        return PROCESS;
    }

    /**
     * What the processing class sets on the record after the message's values.
     */
    public void setAdditionalData(MboSetRemote mboSet, String tableName) throws MXException, RemoteException
    {
    }

    /**
     * The checks of the record once its values are set: the warnings of its set become errors.
     */
    public void checkValidateErrors() throws MXException, RemoteException
    {
    }

    public void delete(MboRemote mbo, MosDetailInfo mdi) throws MXException, RemoteException
    {
        mbo.delete();
    }

    /**
     * After a Replace has processed a child record of the current record.
     */
    public void afterReplace(MboRemote child) throws MXException, RemoteException
    {
    }

    // the top object's sets in one transaction
    private void saveAll() throws MXException, RemoteException
    {
        if (toSave.isEmpty())
            return;
        MXServer server = MXServer.getMXServer();
        Connection con = server.getDBManager().getConnection(userInfo.getConnectionKey());
        MXTransaction txn = new MXTransaction(con);
        try
        {
            for (MboSetRemote set : toSave)
                ((MboSet) set).saveTransaction(txn);
            txn.saveTransactables();
            con.commit();
            txn.commitTransactables();
        }
        catch (SQLException e)
        {
            rollback(con);
            txn.rollbackTransactables();
            throw new MXSystemException("system", "sql", e);
        }
        catch (MXException | RemoteException | RuntimeException e)
        {
            rollback(con);
            txn.rollbackTransactables();
            throw e;
        }
        finally
        {
            server.getDBManager().freeConnection(userInfo.getConnectionKey());
        }
        for (MboSetRemote set : toSave)
            ((MboSet) set).committed();
        txn.fireEventsAfterDBCommit();
    }

    private static void rollback(Connection con)
    {
        try
        {
            con.rollback();
        }
        catch (SQLException e)
        {
            INTEGRATIONLOGGER.error("Rollback failed", e);
        }
    }
}
