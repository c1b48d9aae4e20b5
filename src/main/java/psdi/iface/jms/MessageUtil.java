/*
 * Static helpers for the JMS layer, covering four jobs. They turn JMSData into BytesMessage
 * objects and back, compress and inflate bodies with zlib, work out e-mail settings for queue
 * errors, and write and read XML recovery files. On send, createMessage can deflate the body and
 * records the compressed and uncompressed_length string properties. On receive, createJMSData
 * reads those same properties through getMessageBody to decide whether to inflate, then gathers
 * every property plus delivery-count details. For recovery, getJMSREcoveryFileName makes a
 * per-queue path under the global directory, convertBytesToRecoveryData wraps the message XML and
 * six properties in a JMSRECOVERY document, and convertRecoveryDataToJMSData reverses that. The
 * random generator and file-name counter are static state shared by all threads.
 */
package psdi.iface.jms;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

import javax.jms.BytesMessage;
import javax.jms.Message;
import javax.jms.Session;

import org.jdom.Document;
import org.jdom.Element;

import psdi.iface.mic.MicUtil;
import psdi.iface.util.XMLUtils;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.Resolver;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * Utility class for Messaging operations support
 */
public class MessageUtil {

	/**
	 * One Random shared by all callers; java.util.Random is safe to call from several threads.
	 */
	private static Random random = new Random();
	/**
	 * Only changed while holding syncLockObject, so two names built in the same millisecond still
	 * get different counter parts.
	 */
	private static long jmsFileNameCounter = 1L;
	private static Object syncLockObject = new Object();
	
	protected static final MXLogger integrationLogger 
	  = MXLoggerFactory.getLogger("maximo.jms");

	/**
	 * Generates unique message key to identify message uniquely
	 * 
	 * @return Generated message MEAMessageID as String
	 */
	public static String generateUniqueID() {
		// get time to make unique MEAMessageID.
		long t1 = System.currentTimeMillis();
		
		// get random to make unique MEAMessageID.
		int t2 = random.nextInt(1000000);

		// Parts are joined with no separator and the random part has 1 to 6 digits; for example t1
		// = 123456 and t2 = 78 give "12345678".
		String uniqueId =  String.valueOf(t1) + String.valueOf(t2);
		return uniqueId;   
	}
    /**
     * Returns uncompress message body from compress message body
     * 
     * @param cdata the compressed message body
     * @return uncompressed message body as byte array
     */
    public static byte[] uncompressMessage(byte[] cdata, int uncompressedLength) throws MXException
    {
        try
        {
        	if (integrationLogger.isDebugEnabled())
        	{
        		integrationLogger.debug("compressed length " + cdata.length);
        	}
            // A negative length is rejected here; the catch below turns it into the
            // decompresserror application exception.
            if (uncompressedLength < 0)
            {
                throw new IllegalArgumentException("uncompressed length " + uncompressedLength);
            }
            Inflater inflater = new Inflater();
            inflater.setInput(cdata);
            ByteArrayOutputStream uncompOut = new ByteArrayOutputStream();
            byte [] buffer = new byte[4096];
            int n = 0;
            try
            {
                // Each pass asks for at most the bytes still owed, so output never exceeds
                // uncompressedLength; with 5000 declared, the first pass asks for min(4096, 5000)
                // = 4096 and the second for min(4096, 904) = 904, and any data past that is
                // dropped.
                while (n < uncompressedLength && !inflater.finished())
                {
                    int count = inflater.inflate(buffer, 0, Math.min(buffer.length, uncompressedLength - n));
                    // Zero bytes while needing input or a dictionary means the stream cannot
                    // progress, so the loop stops instead of spinning and returns what it has.
                    if (count == 0 && (inflater.needsInput() || inflater.needsDictionary()))
                    {
                        break;
                    }
                    uncompOut.write(buffer, 0, count);
                    n += count;
                }
            }
            finally
            {
                // Frees the inflater's native resources even when inflate throws.
                inflater.end();
            }
            if (integrationLogger.isDebugEnabled())
            {
            	integrationLogger.debug("actual length " + n);
            }
            // The result can be shorter than the declared length if the stream ended early; no
            // length check is made.
            return uncompOut.toByteArray(); 
        }
        catch (Exception e) 
        {
        	if (integrationLogger.isErrorEnabled())
        	{
        		integrationLogger.error(e.getMessage(), e);
        	}
            // Any exception above, including from a null input array, reaches the caller as this
            // single application error.
            throw new MXApplicationException("iface","decompresserror");
        }
    }
	
    /**
     * Returns compressed message body 
     * 
     * @param messageBody the message body 
     * @return compressed message body as byte array
     */
    public static byte[] compressMessage(byte[] messageBody) throws MXException
    {
        try
        {
        	if (integrationLogger.isDebugEnabled())
        	{
        		integrationLogger.debug("actual length " + messageBody.length);
        	}
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            // Uses the default zlib format, which the default Inflater in uncompressMessage
            // expects.
            DeflaterOutputStream dou = new DeflaterOutputStream(bo);
            dou.write(messageBody);
            // Closing finishes the deflate stream and flushes its trailer; reading bo before this
            // would give incomplete data.
            dou.close();
            byte [] cdata = bo.toByteArray();
            if (integrationLogger.isDebugEnabled())
            {
            	integrationLogger.debug("compressed length " + cdata.length);
            }
            return cdata; 
        }
        catch (Exception e) 
        {
        	if (integrationLogger.isErrorEnabled())
        	{
        		integrationLogger.error(e.getMessage(), e);
        	}
            throw new MXApplicationException("iface","compressionerror");
        }
    }
    
	/**
	 * extract message properties from JMS message object
	 * 
	 * @param msg JMS message object
	 * @return map of properties
	 */
	public static Map<String, String> getProperties(Message msg) throws MXException 
	{
		try {
			
			// Each property is stored in its string form through getStringProperty, whatever its
			// JMS type.
			Enumeration setEnum = msg.getPropertyNames();
			Map<String, String> map = new HashMap<String, String>();
			while (setEnum.hasMoreElements()) 
			{
				String property = (String)setEnum.nextElement();
				map.put(property, msg.getStringProperty(property));
				
			}
			// Add JMSMessageID as a property also
			map.put("JMSMessageID", msg.getJMSMessageID());
			
			// JMSXDeliveryCount is an optional JMS-defined property, so it may be null.
			String deliveryCount = msg.getStringProperty("JMSXDeliveryCount");
			// A redelivered message with no count is recorded as delivery 2 so retry limits still
			// apply; a first delivery is always recorded as 1, even if the provider set a count.
			if (msg.getJMSRedelivered()) 
			{
				map.put("redelivered", "true");
				if (deliveryCount == null)
				{
					// assume this is a consturcted JMS message from MEA that failed due to VM shutts or some oter issue, so that if beyond the max retry count
					// then we know not to keep resending.
					map.put("deliverycount", new Integer(2).toString());
				}
				else
				{
					// A non-numeric count throws NumberFormatException, reported as msgtodataerror
					// by the catch below.
					map.put("deliverycount", new Integer(deliveryCount).toString());
				}
			}
			else
			{
				map.put("deliverycount", new Integer(1).toString());
			}
			return map;
		}
		catch (Exception e) {
			if (integrationLogger.isErrorEnabled())
			{
				integrationLogger.error(e.getMessage(), e);
			}
			throw new MXApplicationException("iface", "msgtodataerror");
		}
	}
	    
	/**
     * extract message body from JMS message object
     * 
     * @param msg JMS message object
     * @return byte array message body
     */
    private static byte[] getMessageBody(Message msg) throws MXException
    {
        byte[] msgBody = null;
        boolean compressed = false;
        try
        {
        	// These are the properties createMessage writes on the sending side.
        	String asCompressed = msg.getStringProperty("compressed");
        	String asUncompressedLength = msg.getStringProperty("uncompressed_length");
        	if (asCompressed != null)
        	{
        		// Boolean parsing yields true only for "true" in any letter case; any other text
        		// means uncompressed.
        		compressed = new Boolean(asCompressed).booleanValue();
        	}
            if (compressed)
            {
                byte[] compressedMsgBody = readMessageBody(msg);
                // If compressed is true but uncompressed_length is missing, parseInt throws and
                // the catch reports msgtodataerror.
                msgBody = uncompressMessage(compressedMsgBody, Integer.parseInt(asUncompressedLength));
            }
            else
            {
            	msgBody = readMessageBody(msg); 
                ((BytesMessage)msg).readBytes(msgBody);
            }
        }     
        catch(Exception e)
        {
        	if (integrationLogger.isErrorEnabled())
        	{
        		integrationLogger.error(e.getMessage(), e);
        	}
            throw new MXApplicationException("iface", "msgtodataerror");
        }
        return msgBody;
    }
    
    private static byte[] readMessageBody(Message msg) throws MXException
    {
        
        try
        {
        	// Reads the whole body from the current read position; a body longer than int range
        	// would not fit this cast.
        	int dataSize = (int) ((BytesMessage)msg).getBodyLength();
        	byte[] data = new byte[dataSize]; 
        	((BytesMessage)msg).readBytes(data);
        	return data;
        }
        catch(Exception e)
        {
        	if (integrationLogger.isErrorEnabled())
        	{
        		integrationLogger.error(e.getMessage(), e);
        	}
            throw new MXApplicationException("iface", "msgtodataerror");
        }
    }
    
	/**
	 * This method creates a JMSData object from a JMS message object
	 * 
	 * @param msg JMS message object
	 * @return JMSData object
	 */
	public static JMSData createJMSData(Message msg) throws MXException
    {
	    // A null msg also fails instanceof, so null is reported as an unsupported format here too.
	    if (!(msg instanceof BytesMessage)) throw new MXApplicationException("iface", "unsupportedmessageformat");
        if (msg == null)
        {
            return null;
        }

        byte[] msgBody = MessageUtil.getMessageBody(msg);
        
        Map<String, String> properties = getProperties(msg);
        
        return new JMSData(msgBody, properties); 
    }

	/**
	 * This method creates a JMS message object from a JMSData object
	 * 
	 * @param data object of JMSData
	 * @param session JMS session object
	 * @return JMS message object
	 */
	public static Message createMessage(JMSData data, Session session) throws MXException 
	{
		try
		{
			byte[] msgBody = data.getMessageBody();
			Map<String, String> properties = data.getMessageProperties();
			// Without properties a fresh map is used; otherwise the compression entries below are
			// put into the map returned by getMessageProperties.
			if (properties == null) {
				properties = new HashMap<String, String>();
			}
			
	        BytesMessage bm = session.createBytesMessage();
		    if (msgBody != null)
		    {
		    	boolean compress = data.isCompress();
		    	// Taken before compression so the receiver knows the inflated size; a 10000-byte
		    	// body deflated to 1200 bytes is sent with uncompressed_length "10000".
		    	int uncompressedLength = msgBody.length;
		    	
		    	if (compress)
		    	{
		    		properties.put("uncompressed_length", String.valueOf(uncompressedLength));
		    		msgBody = compressMessage(msgBody); 
		    	}
		    	
		    	// Written as "false" too when not compressing; with a null body neither property
		    	// is set and the receiver treats it as uncompressed.
		    	properties.put("compressed", String.valueOf(compress));
		    	bm.writeBytes(msgBody);
				
		    }

			if (properties != null) {
				Set<String> set = properties.keySet(); 
				Iterator<String> itr = set.iterator();
				while (itr.hasNext()) {
					String headerName = itr.next();
					// JMS rejects null or empty property names, so such keys are skipped rather
					// than failing the whole message.
					if (headerName == null || headerName.trim().length() == 0) continue;
					String headerValue = properties.get(headerName);
					bm.setStringProperty(headerName, headerValue);
				}
			}
		    return bm;
		}
		catch (Exception e)
		{
			if (integrationLogger.isErrorEnabled())
			{
				integrationLogger.error(e.getMessage(), e);
			}
			throw new MXApplicationException("iface", "datatomsgerror");
		}
	}
	
	/**
	 * This method retrives all the email information from the from the given queue
	 * 
	 * @param queueConfig - The queue for which email addresses needs to be retrieved
	 * @return QueueEmailInfo - the objects that holds email details of the quue
	 */
	public static QueueEmailInfo getQueueEmailInfo(QueueConfig queueConfig){
		String recipients = null;
		QueueEmailInfo queueEmailInfo = new QueueEmailInfo();
		
		// A globally set recipient list takes precedence over the queue's own address; the queue
		// address is used only when the global one is null or blank.
		recipients = MicUtil.getToEmail();
		
		if (recipients == null || recipients.trim().length() == 0){
			recipients = queueConfig.getEmailAddr();
		}
		if(recipients == null || recipients.trim().length() == 0){
			queueEmailInfo.setSendEmail(false);
		}
		else{
			queueEmailInfo.setSendEmail(true);
		}
		
		if(queueEmailInfo.isSendEmail()){
			String[] toAddresses = null;
			// Commas split the list, and consecutive commas produce no empty entry; each entry is
			// trimmed, so "a, b" gives the two entries "a" and "b".
			if (recipients.indexOf(',') != -1)
			{
				StringTokenizer st = new StringTokenizer(recipients, ",",false);
				toAddresses = new String[st.countTokens()];
				int i = 0;  
				while (st.hasMoreTokens())
				{
					toAddresses[i] = new String(st.nextToken().trim());
					i++;
				}  
			}
			else
			{
				toAddresses = new String[] {new String(recipients.trim())};   
			}
			
			queueEmailInfo.setToAddresses(toAddresses);
			// Sender and subject are filled only when sending is enabled; otherwise they stay
			// unset.
			queueEmailInfo.setEmailFrom(MicUtil.getFromEmail());
			queueEmailInfo.setEmailSubject(Resolver.getResolver().getMessage("iface", "emailsubject").getMessage());
			
		}
		
		return queueEmailInfo;
	}
	
	/**
	 * This method verifies that email needs to be sent or not
	 * 
	 * @param msgProperties
	 * @return boolean
	 */
	public static boolean queueEmailToBeSent(Map msgProperties) throws java.rmi.RemoteException {
		// destjndiname must be present; slashes become dots so a name like "jms/q1" maps to the
		// folder "jms.q1".
		String queueNameFolder = ((String)msgProperties.get("destjndiname")).replace('/', '.');
		String fileDir = MicUtil.getMeaGlobalDir() + File.separator + "jmsrecovery" + File.separator + queueNameFolder;
		System.out.println("*********** queueEmailToBeSent() fileDir:" + fileDir);
		File dir = new File(fileDir);
		// listFiles gives null when the folder is missing; that case counts as empty, so an e-mail
		// is wanted only when no recovery file exists yet.
		File [] msgFiles = dir.listFiles();
		
		if (msgFiles != null && msgFiles.length > 0){
			return false;
		}
		
		return true;
	}
	
	/**
	 * This method send an email to the users with the given string message and exception object
	 * 
	 * @param QueueEmailInfo queueEmailInfo , Exception t, String errorMsgGroup , String errorMsgKey
	 */
	public static void emailQueueError(QueueEmailInfo queueEmailInfo , Exception t, String errorMsgGroup , String errorMsgKey, String queueName){
		String errorMessage = null;
		if (queueName != null){
			Object [] params = {queueName};
			// The queue name fills the message's parameter; a line separator and then the stack
			// trace of t are appended below, so t must not be null.
			errorMessage = Resolver.getResolver().getMessage(errorMsgGroup, errorMsgKey).getMessage(params) + System.getProperty("line.separator");;
		}else{
			errorMessage = Resolver.getResolver().getMessage(errorMsgGroup, errorMsgKey).getMessage() + System.getProperty("line.separator");;
		}
		
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		errorMessage = errorMessage  + writer.toString();
		try{
			// Sending errors are only logged, so the caller never sees a failure here.
			MXServer.sendEMail(queueEmailInfo.getToAddresses(), queueEmailInfo.getEmailFrom(), queueEmailInfo.getEmailSubject(), errorMessage);
		} catch (Exception e){
			MicUtil.INTEGRATIONLOGGER.error(e.getMessage(), e);
		}
	}
	
	public static String getJMSREcoveryFileName(Map msgProperties) throws java.rmi.RemoteException {
		String fileDir = null;
		// Uses the same folder rule as queueEmailToBeSent, so files written here are the ones that
		// check counts.
		String queueNameFolder = ((String)msgProperties.get("destjndiname")).replace('/', '.');
		fileDir = MicUtil.getMeaGlobalDir() + File.separator + "jmsrecovery" + File.separator + queueNameFolder;

		File dir = new File(fileDir);
		if (!dir.exists()) {		
			// A failed mkdirs is logged only; the path is still returned.
			if(!dir.mkdirs()){
				MicUtil.INTEGRATIONLOGGER.error(Resolver.getResolver().getMessage("iface", "errorinerror").getMessage());
			}
		}
		
		StringBuffer fileName = null;
		// The name is the time, then the counter, then the server name, built under the lock; time
		// 5000, counter 7 and server "S" give "50007S".
		synchronized(syncLockObject){
			fileName = new StringBuffer();
			fileName.append( new Long(System.currentTimeMillis()).toString());
			fileName.append(new Long(jmsFileNameCounter).toString());
			fileName.append(MXServer.getMXServer().getName());
			
			jmsFileNameCounter += 1;
			MicUtil.INTEGRATIONLOGGER.info("jmsFileNameCounter and Generated JMSRecovery File name: " + jmsFileNameCounter + ":" + fileName);
		}
		return fileDir + File.separator + fileName;
	}
	
	
	public static Document convertBytesToRecoveryData(byte[] data, Map msgProperties) throws MXException , RemoteException{
		Document jmsRecoveryDocument = null;
		Element jmsRecoveryTopElement = null;
		Element msgPropElement = null;
		Element inputMsgRootElement = null;

		
		jmsRecoveryTopElement = new Element("JMSRECOVERY");
		jmsRecoveryDocument = new Document(jmsRecoveryTopElement);
		
		
		msgPropElement = new Element("MSGPROP");
		jmsRecoveryTopElement.addContent(msgPropElement);
		
		msgPropElement.setAttribute("INTERFACE", (String) msgProperties.get("INTERFACE"));
		msgPropElement.setAttribute("SENDER", (String) msgProperties.get("SENDER"));
		msgPropElement.setAttribute("destination", (String) msgProperties.get("destination"));
		msgPropElement.setAttribute("interfacetype", (String) msgProperties.get("interfacetype"));
		msgPropElement.setAttribute("destjndiname", (String) msgProperties.get("destjndiname"));
		msgPropElement.setAttribute("MEAMessageID", (String) msgProperties.get("MEAMessageID"));
		
		// The body must be well-formed XML; its root is detached because a JDOM element can have
		// only one parent.
		inputMsgRootElement = (XMLUtils.convertBytesToDocument(data)).getRootElement();
		inputMsgRootElement.detach();
		
		Element msgDataElement = new Element("MSGDATA");
		msgDataElement.addContent(inputMsgRootElement);
		jmsRecoveryTopElement.addContent(msgDataElement);

		
		return jmsRecoveryDocument;
	}
	
	public static JMSData convertRecoveryDataToJMSData(String filename, boolean isCompress) throws MXException {
		Document doc = XMLUtils.readXMLFileToDocument(filename);
		if ( doc == null ) return null;
		
		Element root = doc.getRootElement();
		
		// The attribute names read here must match those written by convertBytesToRecoveryData.
		Element msgProp = root.getChild("MSGPROP");
		String iface = msgProp.getAttributeValue("INTERFACE");
		String sender = msgProp.getAttributeValue("SENDER");
		String destination = msgProp.getAttributeValue("destination");
		String ifaceType = msgProp.getAttributeValue("interfacetype");
		String queueName = msgProp.getAttributeValue("destjndiname");
		String msgId = msgProp.getAttributeValue("MEAMessageID");
		
		
		Map<String, String> msgProperties = new HashMap<String, String>();
		msgProperties.put("INTERFACE", iface);
		msgProperties.put("SENDER", sender);
		msgProperties.put("destination", destination);
		msgProperties.put("interfacetype", ifaceType);
		msgProperties.put("destjndiname", queueName);
		msgProperties.put("MEAMessageID", msgId);
		
		// The first child of MSGDATA is the original message root, detached so it can become the
		// root of a new document.
		Element msgData = (Element)root.getChild("MSGDATA").getChildren().get(0);
		byte[] bytesData = XMLUtils.convertDocumentToBytes(new Document((Element)msgData.detach()));
		
		// The compress flag comes from the caller, not from the file.
		JMSData jmsData = new JMSData(bytesData, msgProperties, isCompress);
		
		return jmsData;
	}
}
