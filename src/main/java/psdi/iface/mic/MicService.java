package psdi.iface.mic;

import java.io.ByteArrayInputStream;
import java.rmi.RemoteException;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import psdi.iface.mos.MosDetailInfo;
import psdi.iface.router.Router;
import psdi.iface.router.RouterHandler;
import psdi.iface.util.XMLUtils;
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
 * MAXINTERRORMSG) and are processed again when an error is set to RETRY.
 */
public class MicService extends AppService implements MicServiceRemote
{
    public MicService(MXServer mxServer) throws RemoteException
    {
        super(mxServer);
        MXServer.getEventTopicTree().register("maximo.MAXINTERROR.update", new EventListener()
        {
            public void eventAction(String topic, Object eventObject) throws MXException, RemoteException
            {
                retryError((MboRemote) eventObject);
            }
        });
        MXServer.getEventTopicTree().register("maximo", new EventListener()
        {
            public void eventAction(String topic, Object eventObject) throws MXException, RemoteException
            {
                String[] parts = topic.split("\\.");
                if (parts.length == 3 && !parts[2].equalsIgnoreCase("init") && eventObject instanceof MboRemote)
                    publishEvent(parts[1], (MboRemote) eventObject);
            }
        });
    }

    /**
     * A record of an object added, changed or deleted as it is saved: published through each
     * channel whose listener is on, of a structure with the object on top. A channel that fails
     * to send does not stop the save: its message is kept in the error queue.
     */
    void publishEvent(String objectName, MboRemote mbo) throws MXException, RemoteException
    {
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
            out = (MicSetOut) Class.forName(className == null ? MicSetOut.class.getName() : className.trim()).getConstructor().newInstance();
        }
        catch (Exception e)
        {
            throw new MXSystemException("iface", "classinsterror", e);
        }
        Element record = out.makeRecord(mbo, structure.getPrimary(), event);
        if (record == null)
            return;
        byte[] data = XMLUtils.convertDocumentToBytes(new Document(new Element("Publish" + structure.getName())
            .addContent(new Element(structure.getName() + "Set").addContent(record))));
        for (MaxExtIfaceOutInfo target : MaxExtIfaceOut.getMaxExtIfaceOut().getExtIfaceOutInfos(channel.getName()))
        {
            if (target.getExtSysName().equals(INBOUND.get()))
                continue;
            try
            {
                send(target.getExtSysName(), channel, data);
            }
            catch (MXException | RuntimeException e)
            {
                if (!event)
                    throw e;
                MicUtil.INTEGRATIONLOGGER.error("Publishing through " + channel.getName() + " to " + target.getExtSysName() + " failed", e);
                writeError(data, target.getExtSysName(), channel.getName(), mbo.getUserInfo(), e);
            }
        }
    }

    private static void send(String extSysName, PublishInfo channel, byte[] data) throws MXException
    {
        java.util.Map<String, Object> metaData = new java.util.HashMap<String, Object>();
        metaData.put("destination", extSysName);
        metaData.put("INTERFACE", channel.getName());
        metaData.put("osname", channel.getMosName());
        metaData.put("JMSMessageID", java.util.UUID.randomUUID().toString());
        ExtSystemInfo extSys = ExtSystemCache.getInstance().getExtSystemInfo(extSysName);
        if (extSys != null && extSys.getBidiConfig() != null)
            metaData.put(RouterHandler.BIDICONFIG, extSys.getBidiConfig());
        Router.getHandler(extSysName, channel.getName()).invoke(metaData, data);
    }

    /**
     * The external system, enabled, and the enterprise service, enabled for it.
     */
    private EnterpriseServiceInfo checkService(String extSysName, String ifaceName) throws MXException
    {
        ExtSystemInfo extSys = ExtSystemCache.getInstance().getExtSystemInfo(extSysName);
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
        proc.init(structure, doc, extSysName.toUpperCase(), userInfo);
        String previous = INBOUND.get();
        INBOUND.set(extSysName.toUpperCase());
        List<MboRemote> records;
        try
        {
            records = proc.process();
        }
        finally
        {
            INBOUND.set(previous);
        }
        MosDetailInfo top = structure.getPrimary();
        String verb = doc.getRootElement().getName().equalsIgnoreCase(structure.getName()) ? "" : doc.getRootElement().getName().substring(0,
            doc.getRootElement().getName().length() - structure.getName().length());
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
     * The external system whose inbound message the thread is processing: its records' changes
     * are not published back to it.
     */
    static final ThreadLocal<String> INBOUND = new ThreadLocal<String>();

    private static MicSetIn makeProcess(ObjectStructureInfo structure) throws MXException
    {
        String className = structure.getProcessClass();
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
        checkService(extSysName, ifaceName);
        try
        {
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
        UserInfo system = getMXServer().getSystemUserInfo();
        MboSetRemote errors = getMboSet("MAXINTERROR", system);
        errors.setWhere("1=0");
        MboRemote error = errors.add();
        error.setValue("extsysname", extSysName.toUpperCase(), 2L);
        error.setValue("ifacename", ifaceName.toUpperCase(), 2L);
        error.setValue("statusdate", getMXServer().getDate(), 2L);
        error.setValue("userid", userInfo.getUserName(), 2L);
        MboRemote msg = error.getMboSet("MAXINTERRORMSG").add();
        msg.setValue("maxinterrorid", error.getLong("maxinterrorid"), 2L);
        msg.setValue("errordata", text(new String(data, java.nio.charset.StandardCharsets.UTF_8), 4000), 2L);
        msg.setValue("errormsg", text(e.getMessage(), 1000), 2L);
        msg.setValue("trycount", 1, 2L);
        msg.setValue("changedate", getMXServer().getDate(), 2L);
        msg.setValue("changeby", userInfo.getUserName(), 2L);
        errors.save();
    }

    private static String text(String s, int length)
    {
        if (s == null)
            return "";
        return s.length() > length ? s.substring(0, length) : s;
    }

    /**
     * An error set to RETRY as it is saved: its message is processed again, as the user whose
     * message it was (an outbound one sent again to its external system's endpoint); done, the error leaves the queue (DELETEFLAG); failed again, it goes back
     * on hold with the new error and one more try.
     */
    void retryError(MboRemote error) throws MXException, RemoteException
    {
        if (error.getBoolean("deleteflag") || !((StatefulMbo) error).getInternalStatus().equals("RETRY"))
            return;
        MboRemote msg = error.getMboSet("MAXINTERRORMSG").getMbo(0);
        if (msg == null || msg.isNull("errordata"))
            return;
        UserInfo userInfo;
        try
        {
            userInfo = MicUtil.getUserInfo(error.isNull("userid") ? getMXServer().getSystemUserInfo().getUserName() : error.getString("userid"));
        }
        catch (MXException e)
        {
            userInfo = getMXServer().getSystemUserInfo();
        }
        try
        {
            byte[] data = msg.getString("errordata").getBytes(java.nio.charset.StandardCharsets.UTF_8);
            PublishInfo channel = PublishChannelCache.getInstance().getPublishInfo(error.getString("ifacename"));
            if (channel != null)
                send(error.getString("extsysname"), channel, data);
            else
                processExternalData(data, error.getString("extsysname"), error.getString("ifacename"), userInfo);
            error.setValue("deleteflag", true, 2L);
        }
        catch (MXException | RuntimeException e)
        {
            error.setValue("status", ((StatefulMbo) error).getTranslator().toExternalDefaultValue("INTERRORSTATUS", "HOLD", error), 2L);
            msg.setValue("errormsg", text(e.getMessage(), 1000), 2L);
            msg.setValue("trycount", msg.getInt("trycount") + 1, 2L);
            msg.setValue("changedate", getMXServer().getDate(), 2L);
        }
    }
}
