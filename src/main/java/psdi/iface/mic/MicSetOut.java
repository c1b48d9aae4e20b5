package psdi.iface.mic;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;

import psdi.iface.mos.MosDetailInfo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

/**
 * Makes the outbound message of a record of an object structure: an element for the record,
 * named after its object, with its action (Add, Change, Delete) and an element for each
 * persistent attribute but those the structure leaves out, then the elements of the records of
 * the child objects through their relationships. A structure's outbound class extends this one
 * and takes part through checkBusinessRules: SKIP leaves a record out, and the values it puts in
 * the override map replace the record's in the message.
 */
public class MicSetOut
{
    public static final int PROCESS = 1;
    /**
     * Any value other than PROCESS leaves the record out. SKIP is 2 here, unlike MicSetIn's 7.
     */
    public static final int SKIP = 2;

    protected static final MXLogger INTEGRATIONLOGGER = MicUtil.INTEGRATIONLOGGER;

    /** Whether the message is made for a change of the record as it is saved. */
    protected boolean event;

    public MicSetOut() throws MXException, RemoteException
    {
    }

    /**
     * The element of the record, or null where the rules leave it out.
     */
    Element makeRecord(MboRemote mbo, MosDetailInfo mdi, boolean event) throws MXException, RemoteException
    {
        this.event = event;
        // Each record gets its own map, so overrides never carry over to its children.
        Map<String, Object> overrides = new HashMap<String, Object>();
        if (checkBusinessRules(mbo, mdi, overrides) != PROCESS)
            return null;
        Element record = new Element(mdi.getObjectName());
        // Delete wins: a record both added and deleted goes out as Delete.
        record.setAttribute("action", isActionDelete(mbo) ? "Delete" : isActionAdd(mbo) ? "Add" : "Change");
        for (Enumeration<MboValueInfo> e = mbo.getThisMboSet().getMboSetInfo().getMboValuesInfo(); e.hasMoreElements(); )
        {
            MboValueInfo info = e.nextElement();
            // Names are upper case, so override keys must be upper case to match.
            String name = info.getName().toUpperCase();
            // The object's unique id attribute is never sent.
            if (!info.isPersistent() || mdi.isExcluded(name) || name.equals(mbo.getThisMboSet().getMboSetInfo().getUniqueIDName()))
                continue;
            Element value = new Element(name);
            if (overrides.containsKey(name))
                value.setText(overrides.get(name) == null ? "" : String.valueOf(overrides.get(name)));
            else if (!mbo.isNull(name))
                value.setText(info.getMaxType().equals("DATE") || info.getMaxType().equals("DATETIME") ? format(mbo.getDate(name)) : mbo.getString(name));
            record.addContent(value);
        }
        // A child record left out also leaves out its own children.
        for (MosDetailInfo child : mdi.getChildren())
        {
            MboSetRemote children = mbo.getMboSet(child.getRelation());
            for (int i = 0; children.getMbo(i) != null; i++)
            {
                Element c = makeRecord(children.getMbo(i), child, event);
                if (c != null)
                    record.addContent(c);
            }
        }
        return record;
    }

    private static String format(Date date)
    {
        // Seconds precision with no zone, in the server's default time zone. A new formatter is
        // made for each call because SimpleDateFormat is not thread-safe.
        return new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
    }

    /**
     * Whether the record goes out (PROCESS) or is left out (SKIP).
     */
    public int checkBusinessRules(MboRemote mbo, MosDetailInfo mdi, Map<String, Object> ovrdColValueMap) throws MXException, RemoteException
    {
        return PROCESS;
    }

    public boolean isActionAdd(MboRemote mbo) throws RemoteException
    {
        return mbo.toBeAdded() && !mbo.toBeDeleted();
    }

    public boolean isActionDelete(MboRemote mbo) throws RemoteException
    {
        return mbo.toBeDeleted();
    }

    public boolean isActionUpdate(MboRemote mbo) throws RemoteException
    {
        return !mbo.toBeAdded() && !mbo.toBeDeleted();
    }

    /**
     * Whether the value is, in the domain, a synonym of the internal value.
     */
    public boolean isValueEQ(String domainId, String internalValue, String value) throws MXException, RemoteException
    {
        // A null value is never equal. internalValue must not be null.
        return value != null && internalValue.equals(MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString(domainId, value));
    }
}
