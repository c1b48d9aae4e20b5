package psdi.iface.mic;

import java.io.ByteArrayInputStream;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import psdi.iface.jms.JMSConsumer;
import psdi.iface.jms.JMSData;
import psdi.iface.mos.MosDetailInfo;
import psdi.iface.router.JMSHandler;
import psdi.iface.router.Router;
import psdi.iface.router.RouterHandler;
import psdi.iface.util.XMLUtils;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMbo;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.server.event.EventListener;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * The integration service (MAXSERVICE MIC): the enterprise services that process a message of
 * an external system into records, synchronously (the answer holds the keys of the records) or
 * through the inbound queue, whose failed messages land in the error queue (MAXINTERROR with its
 * MAXINTERRORMSG) and are processed again, once set to RETRY, when the error queue is consumed.
 */
public class MicService extends AppService implements MicServiceRemote
{
    public MicService(MXServer mxServer) throws RemoteException
    {
        super(mxServer);
        // Only the first service made in the process registers the listener (see below).
        registerListeners();
    }

    private static boolean listening = false;

    /**
     * The listener of the records to publish, once for the process (the event topics outlive a server that is started again): each hands the event to
     * the integration service of the server running now.
     */
    private static synchronized void registerListeners()
    {
        if (listening)
            return;
        // The flag is set under the class lock, so two services made at once register only one
        // listener.
        listening = true;
        MXServer.getEventTopicTree().register("maximo", new EventListener()
        {
            public void eventAction(String topic, Object eventObject) throws MXException, RemoteException
            {
                // Only topics of three parts are handled. "maximo.X.Y" publishes object X unless Y
                // is "init". Other shapes and non-record objects are ignored.
                String[] parts = topic.split("\\.");
                if (parts.length == 3 && !parts[2].equalsIgnoreCase("init") && eventObject instanceof MboRemote)
                    current().publishEvent(parts[1], (MboRemote) eventObject);
            }
        });
    }

    private static MicService current() throws RemoteException
    {
        // The service is looked up on each event, not kept, because the listener outlives a server
        // that is started again.
        return (MicService) MXServer.getMXServer().lookup("MIC");
    }

    /**
     * A record of an object added, changed or deleted as it is saved: published through each
     * channel whose listener is on, of a structure with the object on top. A channel that fails
     * to send does not stop the save: its message is kept in the error queue.
     */
    void publishEvent(String objectName, MboRemote mbo) throws MXException, RemoteException
    {
        // event is true here, so a channel that fails is logged and queued rather than failing the
        // save.
        for (PublishInfo channel : PublishChannelCache.getInstance().getListenerChannels(objectName))
            publish(channel, mbo, true);
    }

    /**
     * Publishes the record through the channel to the external systems it is enabled for, but the
     * one whose inbound message made the change.
     */
    public void publish(String channelName, MboRemote mbo) throws MXException, RemoteException
    {
        PublishInfo channel = PublishChannelCache.getInstance().getPublishInfo(channelName);
        // Unlike events, a publish by name of an unknown channel throws.
        if (channel == null)
            throw new MXApplicationException("iface", "nopubchannel", new Object[] {channelName});
        publish(channel, mbo, false);
    }

    private void publish(PublishInfo channel, MboRemote mbo, boolean event) throws MXException, RemoteException
    {
        ObjectStructureInfo structure = getStructure(channel.getMosName());
        MicSetOut out;
        try
        {
            String className = structure.getDefClass();
            // With no definition class, the base MicSetOut is used. A named class needs a public
            // no-argument constructor, and any failure to make it is reported as one
            // classinsterror.
            out = (MicSetOut) Class.forName(className == null ? MicSetOut.class.getName() : className.trim()).getConstructor().newInstance();
        }
        catch (Exception e)
        {
            throw new MXSystemException("iface", "classinsterror", e);
        }
        Element record = out.makeRecord(mbo, structure.getPrimary(), event);
        // A null record means nothing is sent to any system.
        if (record == null)
            return;
        // The message shape is <PublishS><SSet>record</SSet></PublishS>; structure ABC gives
        // PublishABC and ABCSet. It is built once and shared by every target system.
        byte[] data = XMLUtils.convertDocumentToBytes(new Document(new Element("Publish" + structure.getName())
            .addContent(new Element(structure.getName() + "Set").addContent(record))));
        for (MaxExtIfaceOutInfo target : MaxExtIfaceOut.getMaxExtIfaceOut().getExtIfaceOutInfos(channel.getName()))
        {
            // This skips the system whose inbound message the thread is processing. Both names are
            // upper-case: INBOUND is set upper-case and load upper-cases system names.
            if (target.getExtSysName().equals(INBOUND.get()))
                continue;
            try
            {
                // An event goes onto the save's transaction where its system has an outbound
                // queue. Otherwise, and for every publish by name, it is sent at once.
                if (!event || !sendOnCommit(target.getExtSysName(), channel, data, mbo))
                    send(target.getExtSysName(), channel, data);
            }
            catch (MXException | RuntimeException e)
            {
                // A publish by name fails to its caller and stops at the first system. A failed
                // event is logged and written to the error queue, and the loop goes on to the next
                // system.
                if (!event)
                    throw e;
                MicUtil.INTEGRATIONLOGGER.error("Publishing through " + channel.getName() + " to " + target.getExtSysName() + " failed", e);
                writeError(data, target.getExtSysName(), channel.getName(), mbo.getUserInfo(), e);
            }
        }
    }

    /**
     * A record's event published to an external system with an outbound queue: the message joins
     * the transaction that saves the record (a work of its own, as a work keeps one message a
     * system; the works share the thread's producers) and is put on the queue as it commits, not
     * at all where it rolls back. Answers false where the system has no such queue.
     */
    private static boolean sendOnCommit(String extSysName, PublishInfo channel, byte[] data, MboRemote mbo) throws MXException, RemoteException
    {
        ExtSystemInfo extSys = ExtSystemCache.getInstance().getExtSystemInfo(extSysName);
        // With no system or no outbound queue, false lets the caller send at once.
        if (extSys == null || extSys.getQueueNameOut() == null)
            return false;
        psdi.iface.jms.QueueConfig queue = psdi.iface.jms.MaxQueueCache.getInstance().getQueueConfig(extSys.getQueueNameOut());
        psdi.txn.MXTransaction txn = ((psdi.mbo.MboSet) mbo.getThisMboSet()).getMXTransaction();
        // With no queue definition or no transaction on the record's set, nothing is added and the
        // caller sends at once.
        if (queue == null || txn == null)
            return false;
        // This is a new work for each message. Its map is keyed by system name, so a second
        // message to the same system in one work would replace the first.
        psdi.iface.jms.JMSMXTransactable work = new psdi.iface.jms.JMSMXTransactable();
        work.setMessages(new java.util.LinkedHashMap<String, JMSData>());
        work.setIsEvent(true);
        txn.add(work);
        Map<String, String> props = new java.util.HashMap<String, String>();
        props.put("destination", extSysName);
        props.put("INTERFACE", channel.getName());
        props.put(JMSData.MESSAGE_UNIQUEID, psdi.iface.jms.MessageUtil.generateUniqueID());
        @SuppressWarnings("unchecked")
        Map<String, JMSData> messages = work.getMessages();
        // Compression follows the queue's own setting.
        messages.put(extSysName, new JMSData(data, props, queue.isCompress()));
        return true;
    }

    private static void send(String extSysName, PublishInfo channel, byte[] data) throws MXException
    {
        java.util.Map<String, Object> metaData = new java.util.HashMap<String, Object>();
        metaData.put("destination", extSysName);
        metaData.put("INTERFACE", channel.getName());
        metaData.put("osname", channel.getMosName());
        // Each send gets a fresh random message id.
        metaData.put("JMSMessageID", java.util.UUID.randomUUID().toString());
        ExtSystemInfo extSys = ExtSystemCache.getInstance().getExtSystemInfo(extSysName);
        // The bidi configuration is passed only where the system has one.
        if (extSys != null && extSys.getBidiConfig() != null)
            metaData.put(RouterHandler.BIDICONFIG, extSys.getBidiConfig());
        // The handler is chosen by the system and channel pair.
        Router.getHandler(extSysName, channel.getName()).invoke(metaData, data);
    }

    /**
     * The external system, enabled, and the enterprise service, enabled for it.
     */
    private EnterpriseServiceInfo checkService(String extSysName, String ifaceName) throws MXException
    {
        ExtSystemInfo extSys = ExtSystemCache.getInstance().getExtSystemInfo(extSysName);
        // The order of the checks decides which error is reported: an unknown system before a
        // disabled one, and both before the service checks.
        if (extSys == null)
            throw new MXApplicationException("iface", "invalidextsys", new Object[] {extSysName});
        if (!extSys.isEnabled())
            throw new MXApplicationException("iface", "extsysnotenabled", new Object[] {extSysName});
        EnterpriseServiceInfo service = EnterpriseServiceCache.getInstance().getEnterpriseServiceInfo(ifaceName);
        if (service == null)
            throw new MXApplicationException("iface", "invalidifacename", new Object[] {ifaceName});
        if (!extSys.isServiceEnabled(ifaceName))
            throw new MXApplicationException("iface", "ifacenotenabled", new Object[] {extSysName, ifaceName});
        return service;
    }

    static Document parse(byte[] data) throws MXException
    {
        try
        {
            SAXBuilder builder = new SAXBuilder();
            // Documents with a DOCTYPE are refused, so no DTD or external entity is read. Any
            // parse failure is reported as invalidxml.
            builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return builder.build(new ByteArrayInputStream(data));
        }
        catch (Exception e)
        {
            throw new MXSystemException("iface", "invalidxml", e);
        }
    }

    static ObjectStructureInfo getStructure(String mosName) throws MXException
    {
        ObjectStructureInfo structure = ObjectStructureCache.getInstance().getStructure(mosName);
        if (structure == null)
            throw new MXApplicationException("iface", "invalidmos", new Object[] {mosName});
        return structure;
    }

    /**
     * Processes the message of the external system through the enterprise service as the user,
     * and answers the keys of the records it added or changed:
     * &lt;verb+STRUCTUREResponse&gt;&lt;STRUCTURESet&gt;&lt;OBJECT&gt;&lt;KEY&gt;..&lt;/KEY&gt;..
     */
    public byte[] processExternalData(byte[] data, String extSysName, String ifaceName, UserInfo userInfo) throws MXException, RemoteException
    {
        EnterpriseServiceInfo service = checkService(extSysName, ifaceName);
        Document doc = parse(data);
        ObjectStructureInfo structure = getStructure(service.getMosName());
        MicSetIn proc = makeProcess(structure);
        // The process gets the system name upper-case, as the error queue and INBOUND hold it.
        proc.init(structure, doc, extSysName.toUpperCase(), userInfo);
        // The previous value is kept and restored, so nested processing on the same thread gets
        // the outer system back.
        String previous = INBOUND.get();
        INBOUND.set(extSysName.toUpperCase());
        IntegrationContext context = IntegrationContext.createCurrentContext();
        context.setProperty("extsysname", extSysName.toUpperCase());
        context.setProperty("ifacename", ifaceName.toUpperCase());
        List<MboRemote> records;
        try
        {
            records = proc.process();
        }
        finally
        {
            // Both thread values are restored even when processing throws, in the reverse order of
            // setting.
            IntegrationContext.destroyCurrentContext();
            INBOUND.set(previous);
        }
        // The answer is built outside the try, after the thread's state is back.
        return response(doc, structure, records);
    }

    /**
     * The external system whose inbound message the thread is processing: its records' changes
     * are not published back to it.
     */
    static final ThreadLocal<String> INBOUND = new ThreadLocal<String>();

    private static MicSetIn makeProcess(ObjectStructureInfo structure) throws MXException
    {
        String className = structure.getProcessClass();
        // A blank class name also means the base MicSetIn.
        if (className == null || className.trim().length() == 0)
            className = MicSetIn.class.getName();
        try
        {
            return (MicSetIn) Class.forName(className.trim()).getConstructor().newInstance();
        }
        catch (Exception e)
        {
            throw new MXSystemException("iface", "classinsterror", e);
        }
    }

    /**
     * The message through the inbound queue: the external system and the service are checked at
     * once; the message is then processed as the user, and where that fails it is kept in the
     * error queue, on hold, with the error it met.
     */
    public void processExternalDataAsync(byte[] data, String extSysName, String ifaceName, UserInfo userInfo) throws MXException, RemoteException
    {
        // This check is outside the try, so an unknown or disabled system or service throws to the
        // caller instead of being queued.
        checkService(extSysName, ifaceName);
        try
        {
            // Failures are not rethrown, so the caller takes the message as handled once it is in
            // the error queue. Only MXException and RuntimeException are caught.
            processExternalData(data, extSysName, ifaceName, userInfo);
        }
        catch (MXException | RuntimeException e)
        {
            MicUtil.INTEGRATIONLOGGER.error("Inbound message of " + extSysName + " to " + ifaceName + " failed", e);
            writeError(data, extSysName, ifaceName, userInfo, e);
        }
    }

    private void writeError(byte[] data, String extSysName, String ifaceName, UserInfo userInfo, Exception e) throws MXException, RemoteException
    {
        // The error is written as the system user, so the caller's access cannot stop it. userid
        // still records the caller.
        UserInfo system = getMXServer().getSystemUserInfo();
        MboSetRemote errors = getMboSet("MAXINTERROR", system);
        // "1=0" opens an empty set, so saving it writes only the new error.
        errors.setWhere("1=0");
        MboRemote error = errors.add();
        error.setValue("extsysname", extSysName.toUpperCase(), MboConstants.NOACCESSCHECK);
        error.setValue("ifacename", ifaceName.toUpperCase(), MboConstants.NOACCESSCHECK);
        error.setValue("statusdate", getMXServer().getDate(), MboConstants.NOACCESSCHECK);
        error.setValue("userid", userInfo.getUserName(), MboConstants.NOACCESSCHECK);
        MboRemote msg = error.getMboSet("MAXINTERRORMSG").add();
        // The message row is tied to its error by the error's id.
        msg.setValue("maxinterrorid", error.getLong("maxinterrorid"), MboConstants.NOACCESSCHECK);
        // The data is decoded as UTF-8 and cut to its first 4000 characters.
        msg.setValue("errordata", text(new String(data, java.nio.charset.StandardCharsets.UTF_8), 4000), MboConstants.NOACCESSCHECK);
        msg.setValue("errormsg", text(e.getMessage(), 1000), MboConstants.NOACCESSCHECK);
        // The first failure counts as try 1.
        msg.setValue("trycount", 1, MboConstants.NOACCESSCHECK);
        msg.setValue("changedate", getMXServer().getDate(), MboConstants.NOACCESSCHECK);
        msg.setValue("changeby", userInfo.getUserName(), MboConstants.NOACCESSCHECK);
        errors.save();
    }

    private static String text(String s, int length)
    {
        if (s == null)
            return "";
        // Null gives empty text, and longer text is cut: text("abcdef", 4) gives "abcd".
        return s.length() > length ? s.substring(0, length) : s;
    }

    /**
     * The consumer of the external system's error queue: the message of each of its errors set
     * to RETRY (and not deleted) is processed again; answers how many were.
     */
    public int processErrorQueue(String extSysName, UserInfo userInfo) throws MXException, RemoteException
    {
        MboSetRemote errors = getMboSet("MAXINTERROR", userInfo);
        // The system name is bound as a parameter, upper-case as writeError stores it. Deleted
        // errors are left out.
        psdi.mbo.SqlFormat sqf = new psdi.mbo.SqlFormat("deleteflag = 0 and extsysname = :1");
        sqf.setString(1, extSysName.toUpperCase());
        errors.setWhere(sqf.format());
        int count = 0;
        // Records are read until getMbo answers null, so an empty queue answers 0.
        for (int i = 0; errors.getMbo(i) != null; i++)
        {
            MboRemote error = errors.getMbo(i);
            if (((StatefulMbo) error).getInternalStatus().equals("RETRY"))
            {
                retryError(error);
                count++;
            }
        }
        // One save writes every retried error's new flag or status.
        errors.save();
        return count;
    }

    /**
     * An error set to RETRY: its message is processed again, as the user whose
     * message it was (an outbound one sent again to its external system's endpoint); done, the error leaves the queue (DELETEFLAG); failed again, it goes back
     * on hold with the new error and one more try.
     */
    void retryError(MboRemote error) throws MXException, RemoteException
    {
        // Checked again so that a direct call on a deleted or non-RETRY error does nothing.
        if (error.getBoolean("deleteflag") || !((StatefulMbo) error).getInternalStatus().equals("RETRY"))
            return;
        MboRemote msg = error.getMboSet("MAXINTERRORMSG").getMbo(0);
        // An error with no message or no data is left as it is.
        if (msg == null || msg.isNull("errordata"))
            return;
        UserInfo userInfo;
        try
        {
            // The retry runs as the recorded user. The system user is used where none is recorded
            // or the recorded user cannot be read.
            userInfo = MicUtil.getUserInfo(error.isNull("userid") ? getMXServer().getSystemUserInfo().getUserName() : error.getString("userid"));
        }
        catch (MXException e)
        {
            userInfo = getMXServer().getSystemUserInfo();
        }
        try
        {
            byte[] data = msg.getString("errordata").getBytes(java.nio.charset.StandardCharsets.UTF_8);
            // An ifacename that names a publish channel means an outbound message, which is sent
            // again. Otherwise the message is processed inbound through the service.
            PublishInfo channel = PublishChannelCache.getInstance().getPublishInfo(error.getString("ifacename"));
            if (channel != null)
                send(error.getString("extsysname"), channel, data);
            else
                processExternalData(data, error.getString("extsysname"), error.getString("ifacename"), userInfo);
            // The error leaves the queue only after success. Nothing is saved here;
            // processErrorQueue saves the set.
            error.setValue("deleteflag", true, MboConstants.NOACCESSCHECK);
        }
        catch (MXException | RuntimeException e)
        {
            // HOLD is stored as its external value for INTERRORSTATUS.
            error.setValue("status", ((StatefulMbo) error).getTranslator().toExternalDefaultValue("INTERRORSTATUS", "HOLD", error), MboConstants.NOACCESSCHECK);
            msg.setValue("errormsg", text(e.getMessage(), 1000), MboConstants.NOACCESSCHECK);
            // Each failed retry adds one: a message written with 1 shows 2 after its first failed
            // retry.
            msg.setValue("trycount", msg.getInt("trycount") + 1, MboConstants.NOACCESSCHECK);
            msg.setValue("changedate", getMXServer().getDate(), MboConstants.NOACCESSCHECK);
        }
    }

    /**
     * A message to an object structure's service: a Query message
     * (&lt;QueryS rsStart=".." maxItems=".."&gt;&lt;SQuery&gt;&lt;OBJECT&gt;&lt;ATTRIBUTE operator=".."&gt;value..)
     * answers the records of the top object whose attributes compare so (= where no operator is
     * given, all of them together) with their child records; any other message is processed into
     * records as an enterprise service's is, without an external system.
     */
    public byte[] processMOS(byte[] data, String mosName, UserInfo userInfo) throws MXException, RemoteException
    {
        ObjectStructureInfo structure = getStructure(mosName);
        Document doc = parse(data);
        Element root = doc.getRootElement();
        // A root other than "Query" plus the structure name is processed as inbound data with no
        // external system.
        if (!root.getName().equals("Query" + structure.getName()))
        {
            MicSetIn proc = makeProcess(structure);
            proc.init(structure, doc, null, userInfo);
            return response(doc, structure, proc.process());
        }
        MosDetailInfo top = structure.getPrimary();
        MboSetRemote set = getMboSet(top.getObjectName(), userInfo);
        Element query = root.getChild(structure.getName() + "Query");
        // With no query element, or none for the top object, there is no filter: "1=1" matches
        // every record.
        Element where = query == null ? null : query.getChild(top.getObjectName());
        StringBuilder clause = new StringBuilder();
        java.util.List<String[]> values = new java.util.ArrayList<String[]>();
        if (where != null)
        {
            for (Object o : where.getChildren())
            {
                Element field = (Element) o;
                String name = field.getName().toUpperCase();
                // Attribute names are checked against the object before they go into the clause
                // text. The values are only ever bound.
                if (set.getMboSetInfo().getMboValueInfo(name) == null)
                    throw new MXApplicationException("iface", "invalidattr", new Object[] {name, top.getObjectName()});
                String operator = field.getAttributeValue("operator", "=");
                // Only these six operators are accepted; a missing operator means "=".
                if (!java.util.Arrays.asList("=", "!=", "<", "<=", ">", ">=").contains(operator))
                    throw new MXApplicationException("iface", "invalidoperator", new Object[] {operator});
                values.add(new String[] {name, field.getTextTrim()});
                // <STATUS operator="!=">X</STATUS><SITEID>A</SITEID> gives "STATUS != :1 and
                // SITEID = :2".
                clause.append(clause.length() == 0 ? "" : " and ").append(name).append(' ').append(operator).append(" :").append(values.size());
            }
        }
        psdi.mbo.SqlFormat sqf = new psdi.mbo.SqlFormat(clause.length() == 0 ? "1=1" : clause.toString());
        for (int i = 0; i < values.size(); i++)
            sqf.setObject(i + 1, top.getObjectName(), values.get(i)[0], values.get(i)[1]);
        set.setWhere(sqf.format());
        // Records are ordered by the top object's keys, or by its unique id where it has none, so
        // paging by rsStart is repeatable.
        set.setOrderBy(String.join(", ", top.getKeys().isEmpty() ? java.util.Collections.singletonList(set.getMboSetInfo().getUniqueIDName()) : top.getKeys()));
        int start = number(root.getAttributeValue("rsStart"), 0);
        // A missing maxItems, or any negative value, means no limit. A missing rsStart means 0.
        int max = number(root.getAttributeValue("maxItems"), -1);
        MicSetOut out = new MicSetOut();
        Element result = new Element(structure.getName() + "Set");
        int count = 0;
        // rsStart 10 with maxItems 5 reads records 10 to 14. The count includes records for which
        // makeRecord answered null.
        for (int i = start; set.getMbo(i) != null && (max < 0 || count < max); i++, count++)
        {
            Element record = out.makeRecord(set.getMbo(i), top, false);
            if (record != null)
            {
                // Query answers carry no action attribute.
                record.removeAttribute("action");
                result.addContent(record);
            }
        }
        Element answer = new Element("Query" + structure.getName() + "Response");
        answer.setAttribute("rsStart", String.valueOf(start));
        answer.setAttribute("rsCount", String.valueOf(count));
        // rsTotal counts every match, ignoring paging.
        answer.setAttribute("rsTotal", String.valueOf(set.count()));
        return XMLUtils.convertDocumentToBytes(new Document(answer.addContent(result)));
    }

    private static int number(String value, int otherwise) throws MXException
    {
        try
        {
            // Only text that is not a number fails, reported as invalidnumber. Surrounding blanks
            // are trimmed.
            return value == null ? otherwise : Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e)
        {
            throw new MXApplicationException("iface", "invalidnumber", new Object[] {value});
        }
    }

    // the keys of the records that a message added or changed
    private static byte[] response(Document doc, ObjectStructureInfo structure, List<MboRemote> records) throws MXException, RemoteException
    {
        MosDetailInfo top = structure.getPrimary();
        String root = doc.getRootElement().getName();
        // The verb is the part of the root before the structure name: root SyncABC with structure
        // ABC gives SyncABCResponse. A root equal to the name, in any case, gives no verb.
        String verb = root.equalsIgnoreCase(structure.getName()) ? "" : root.substring(0, root.length() - structure.getName().length());
        Element set = new Element(structure.getName() + "Set");
        for (MboRemote record : records)
        {
            Element object = new Element(top.getObjectName());
            for (String key : top.getKeys())
                object.addContent(new Element(key).setText(record.getString(key)));
            set.addContent(object);
        }
        return XMLUtils.convertDocumentToBytes(new Document(new Element(verb + structure.getName() + "Response").addContent(set)));
    }

    /**
     * A call of a standard service's method: the service that MAXSERVICE names, the method of one
     * of its Remote interfaces named by the message's root element
     * (&lt;method&gt;&lt;arg&gt;value&lt;/arg&gt;..&lt;/method&gt;), its arguments in order (text, numbers,
     * yes/no, dates), a UserInfo argument being the caller; the answer is
     * &lt;methodResponse&gt;&lt;return&gt;value&lt;/return&gt;&lt;/methodResponse&gt;.
     */
    public byte[] processAction(byte[] data, String serviceName, UserInfo userInfo) throws MXException, RemoteException
    {
        // The service name is upper-cased for the lookup.
        Object service = getMXServer().lookup(serviceName.toUpperCase());
        if (service == null)
            throw new MXApplicationException("iface", "invalidservice", new Object[] {serviceName});
        Element root = parse(data).getRootElement();
        List<?> args = root.getChildren();
        java.lang.reflect.Method method = null;
        // Classes are walked from the service's class up. The first class whose Remote interfaces
        // give a match ends the walk, and within that class the last match found is kept.
        for (Class<?> c = service.getClass(); c != null && method == null; c = c.getSuperclass())
            for (Class<?> remote : c.getInterfaces())
                if (remote.getSimpleName().endsWith("Remote"))
                    for (java.lang.reflect.Method m : remote.getMethods())
                        if (m.getName().equals(root.getName()) && argCount(m) == args.size() && simple(m))
                            method = m;
        if (method == null)
            throw new MXApplicationException("iface", "invalidaction", new Object[] {root.getName()});
        Object[] values = new Object[method.getParameterTypes().length];
        int a = 0;
        for (int i = 0; i < values.length; i++)
        {
            Class<?> type = method.getParameterTypes()[i];
            // UserInfo parameters take the caller. Every other parameter takes the next child
            // element in order.
            if (type == UserInfo.class)
                values[i] = userInfo;
            else
                values[i] = convert(type, ((Element) args.get(a++)).getTextTrim());
        }
        Object result;
        try
        {
            result = method.invoke(service, values);
        }
        catch (java.lang.reflect.InvocationTargetException e)
        {
            // An MXException from the method passes unchanged. Anything else it throws is wrapped
            // as actionfailed.
            if (e.getTargetException() instanceof MXException)
                throw (MXException) e.getTargetException();
            throw new MXSystemException("iface", "actionfailed", e.getTargetException());
        }
        catch (IllegalAccessException e)
        {
            throw new MXSystemException("iface", "actionfailed", e);
        }
        Element answer = new Element(root.getName() + "Response");
        if (method.getReturnType() != void.class)
            answer.addContent(new Element("return").setText(result == null ? "" : String.valueOf(result)));
        return XMLUtils.convertDocumentToBytes(new Document(answer));
    }

    private static int argCount(java.lang.reflect.Method m)
    {
        int n = 0;
        // (String, UserInfo, int) counts 2.
        for (Class<?> type : m.getParameterTypes())
            if (type != UserInfo.class)
                n++;
        return n;
    }

    private static boolean simple(java.lang.reflect.Method m)
    {
        // a remote object (a set, a service) is no answer a message can carry
        if (m.getReturnType().isInterface())
            return false;
        // Only these parameter types can be written as message text.
        for (Class<?> type : m.getParameterTypes())
            if (type != UserInfo.class && type != String.class && type != int.class && type != long.class && type != double.class
                && type != boolean.class && type != java.util.Date.class)
                return false;
        return true;
    }

    private static Object convert(Class<?> type, String text) throws MXException
    {
        try
        {
            if (type == String.class)
                return text;
            if (type == int.class)
                return Integer.valueOf(text);
            if (type == long.class)
                return Long.valueOf(text);
            if (type == double.class)
                return Double.valueOf(text);
            // yes/no is read by MicUtil.isTrue.
            if (type == boolean.class)
                return MicUtil.isTrue(text);
            // simple allows no other type here, so this is a Date. The text has the form
            // yyyy-MM-dd'T'HH:mm:ss with no zone and is read in the server's default zone.
            return new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(text);
        }
        catch (Exception e)
        {
            // Every conversion failure, a date's included, is reported as invalidnumber.
            throw new MXApplicationException("iface", "invalidnumber", new Object[] {text});
        }
    }

    /**
     * Starts the workflow process on the record that the message names: a message of an object
     * structure (or of the object itself), whose top record's key values find it. Answers the
     * instance: &lt;WorkflowResponse&gt;&lt;WFID&gt;..&lt;/WFID&gt;&lt;ACTIVE&gt;..&lt;/ACTIVE&gt;.
     */
    public byte[] processWorkflow(byte[] data, String processName, UserInfo userInfo) throws MXException, RemoteException
    {
        Document doc = parse(data);
        String rootName = doc.getRootElement().getName();
        // A root named after a structure gives that structure's first top record. Any other root
        // is itself the record of the object it names.
        ObjectStructureInfo structure = ObjectStructureCache.getInstance().getStructure(rootName);
        Element record;
        MosDetailInfo top;
        if (structure != null)
        {
            top = structure.getPrimary();
            StructureData struc = new StructureData(doc, structure.getName());
            List<Element> records = struc.getPrimaryRecords(top.getObjectName());
            record = records.isEmpty() ? null : records.get(0);
        }
        else
        {
            top = null;
            record = doc.getRootElement();
        }
        String objectName = top == null ? rootName.toUpperCase() : top.getObjectName();
        MboSetRemote set = getMboSet(objectName, userInfo);
        // Keys come from the structure, or else from the object's primary key columns in their key
        // order.
        List<String> keys = top != null ? top.getKeys() : new java.util.ArrayList<String>();
        if (top == null)
            for (Map<String, Object> k : MicUtil.select("select attributename from maxattribute where objectname = ?"
                + " and primarykeycolseq is not null order by primarykeycolseq", objectName))
                keys.add(((String) k.get("ATTRIBUTENAME")).toUpperCase());
        // A message with no top record, or an object with no keys, cannot name a record.
        if (record == null || keys.isEmpty())
            throw new MXApplicationException("iface", "wrongmessage", new Object[] {rootName, processName});
        StringBuilder clause = new StringBuilder();
        for (int i = 0; i < keys.size(); i++)
            clause.append(i == 0 ? "" : " and ").append(keys.get(i)).append(" = :").append(i + 1);
        psdi.mbo.SqlFormat sqf = new psdi.mbo.SqlFormat(clause.toString());
        for (int i = 0; i < keys.size(); i++)
        {
            Element key = record.getChild(keys.get(i));
            // A missing key element is bound as empty text.
            sqf.setObject(i + 1, objectName, keys.get(i), key == null ? "" : key.getTextTrim());
        }
        set.setWhere(sqf.format());
        // Only the first matching record is used.
        MboRemote target = set.getMbo(0);
        if (target == null)
            throw new MXApplicationException("iface", "doesntexist", new Object[] {objectName, ""});
        psdi.workflow.WorkFlowServiceRemote wf = (psdi.workflow.WorkFlowServiceRemote) getMXServer().lookup("WORKFLOW");
        MboRemote instance = wf.initiateWorkflow(processName.toUpperCase(), target);
        Element answer = new Element("WorkflowResponse");
        answer.addContent(new Element("WFID").setText(instance.getString("wfid")));
        answer.addContent(new Element("ACTIVE").setText(instance.getBoolean("active") ? "1" : "0"));
        return XMLUtils.convertDocumentToBytes(new Document(answer));
    }

    /** How long a consumer waits for the next message before it takes the queue as empty (ms). */
    private static final long RECEIVEWAIT = 1000;

    // the JNDI environment of a JMS endpoint and its connection factory and destination
    private static String[] jmsEndPoint(MaxEndPointInfo endPoint, java.util.Properties env)
    {
        Map<String, String> props = endPoint.getProperties();
        // A JNDI environment is set only where both the factory and the provider URL are given.
        // Otherwise env stays empty and the consumer gets null.
        if (props.get(JMSHandler.INITIALCNTXFACTORY) != null && props.get(JMSHandler.PROVIDERURL) != null)
        {
            env.setProperty(javax.naming.Context.INITIAL_CONTEXT_FACTORY, props.get(JMSHandler.INITIALCNTXFACTORY));
            env.setProperty(javax.naming.Context.PROVIDER_URL, props.get(JMSHandler.PROVIDERURL));
        }
        // Answers [connection factory JNDI name, destination JNDI name].
        return new String[] {props.get(JMSHandler.CONFACTORYJNDINAME), props.get(JMSHandler.DESTJNDINAME)};
    }

    private static MaxEndPointInfo jmsEndPointOf(String queueName) throws MXException
    {
        // The first endpoint whose destination equals the queue name is used; the query has no
        // order. With none, noqueue is thrown.
        for (Map<String, Object> row : MicUtil.select("select endpointname from maxendpointdtl where property = ? and value = ?",
            JMSHandler.DESTJNDINAME, queueName))
            return EndPointCache.getInstance().getEndPointInfo((String) row.get("ENDPOINTNAME"));
        throw new MXApplicationException("iface", "noqueue", new Object[] {queueName});
    }

    /**
     * Takes messages off the queue (the destination of a JMS endpoint), those the selector picks:
     * the first count of them, all where count is -1.
     */
    public void deleteQueueData(String queueName, String selector, int count, UserInfo userInfo) throws MXException, RemoteException
    {
        java.util.Properties env = new java.util.Properties();
        String[] names = jmsEndPoint(jmsEndPointOf(queueName), env);
        JMSConsumer consumer = new JMSConsumer(queueName, names[0], selector, 1, JMSConsumer.RECEIVEMODE_WAIT, RECEIVEWAIT,
            env.isEmpty() ? null : env);
        try
        {
            // Any negative count takes all messages. The loop also stops when no message arrives
            // within RECEIVEWAIT.
            for (int i = 0; count < 0 || i < count; i++)
                if (consumer.getMessage(false) == null)
                    break;
            // Everything taken is committed together. The consumer is closed even if the commit
            // throws.
            consumer.commitTx();
        }
        finally
        {
            consumer.close();
        }
    }

    /**
     * The consumer of the JMS endpoint's queue: takes each message off it and processes it as a
     * message of its SENDER to its INTERFACE (the enterprise service), as the user; one that fails
     * goes to the error queue. A message of a publish channel goes to its external system's
     * endpoint, unless that is this endpoint: there it stays, and the messages after it are taken.
     * Answers how many messages were taken.
     */
    public int processQueue(String endPointName, UserInfo userInfo) throws MXException, RemoteException
    {
        MaxEndPointInfo endPoint = EndPointCache.getInstance().getEndPointInfo(endPointName);
        if (endPoint == null)
            throw new MXApplicationException("iface", "invalidendpoint", new Object[] {endPointName});
        java.util.Properties env = new java.util.Properties();
        String[] names = jmsEndPoint(endPoint, env);
        JMSConsumer consumer = new JMSConsumer(names[1], names[0], null, 1, JMSConsumer.RECEIVEMODE_WAIT, RECEIVEWAIT,
            env.isEmpty() ? null : env);
        int count = 0;
        String selector = null;
        try
        {
            for (JMSData data; (data = consumer.getMessage(false)) != null; count++)
            {
                Map<String, String> props = data.getMessageProperties();
                // SENDER names the system of an inbound message. Without it, destination is used,
                // the target system that send and sendOnCommit set.
                String sender = props.get("SENDER") != null ? props.get("SENDER") : props.get("destination");
                PublishInfo channel = PublishChannelCache.getInstance().getPublishInfo(props.get("INTERFACE"));
                // out is looked up only for a message of a publish channel.
                MaxExtIfaceOutInfo out = channel == null ? null : MaxExtIfaceOut.getMaxExtIfaceOut().getExtIfaceOutInfo(sender, channel.getName());
                // Where this endpoint is the target system's own endpoint, the message belongs
                // there and is not sent again.
                if (out != null && endPointName.equals(out.getEndPoint()))
                {
                    // its system takes it from this endpoint: it stays there, and the consumer goes on past it
                    consumer.rollbackTx();
                    consumer.close();
                    // Each skipped message adds its id, so the selector grows: "JMSMessageID <>
                    // 'a' and JMSMessageID <> 'b'".
                    selector = (selector == null ? "" : selector + " and ") + "JMSMessageID <> '" + props.get("JMSMessageID") + "'";
                    consumer = new JMSConsumer(names[1], names[0], selector, 1, JMSConsumer.RECEIVEMODE_WAIT, RECEIVEWAIT,
                        env.isEmpty() ? null : env);
                    // Skipped messages are not counted.
                    count--;
                    continue;
                }
                // Outbound messages are sent to their system. A failure goes to the error queue,
                // and the loop goes on.
                if (channel != null)
                    try
                    {
                        send(sender, channel, data.getMessageBody());
                    }
                    catch (MXException | RuntimeException e)
                    {
                        MicUtil.INTEGRATIONLOGGER.error("Publishing through " + channel.getName() + " to " + sender + " failed", e);
                        writeError(data.getMessageBody(), sender, channel.getName(), userInfo, e);
                    }
                else
                    try
                    {
                        // The async call writes processing failures to the error queue itself. Its
                        // own system and service check throws, and that is caught below.
                        processExternalDataAsync(data.getMessageBody(), sender, props.get("INTERFACE"), userInfo);
                    }
                    catch (MXException e)
                    {
                        // refused by its system or service: to the error queue, as a message that fails
                        writeError(data.getMessageBody(), sender, props.get("INTERFACE"), userInfo, e);
                    }
                // Each message is committed after it is handled, failed ones included, since a
                // failure is now kept in the error queue.
                consumer.commitTx();
            }
        }
        finally
        {
            // Closes whichever consumer is current, including one remade for a skipped message.
            consumer.close();
        }
        return count;
    }
}
