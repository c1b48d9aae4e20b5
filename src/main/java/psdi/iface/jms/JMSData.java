/*
 * Holds one JMS message as a byte array body, a map of string properties and a compression flag.
 * JMSConsumer receives it from MessageUtil.createJMSData, and JMSMXTransactable passes it to
 * JMSProducer.sendMessage and reads MESSAGE_UNIQUEID from its properties.
 */
package psdi.iface.jms;

import java.util.Map;

public class JMSData 
{
	static final String MESSAGE_UNCOMPRESSED_LENGTH = "uncompressed_length";
	static final String MESSAGE_COMPRESSED = "compressed";
	/**
	 * JMSMXTransactable uses the value under this key as the id whose tracking log is rolled back
	 * after a failed commit.
	 */
	public static final String MESSAGE_UNIQUEID = "MEAMessageID";
	public static final String JMS_MESSAGEID = "JMSMessageID";
	public static final String DESTINATION_JNDI_NAME = "destjndiname";
	public static final String MESSAGE_REDELIVERED = "redelivered";
	public static final String DELIVERY_COUNT = "deliverycount";
	public static final String EXTRACTFILEID = "extractfileid";
	public static final String EXTRACTFILESEQ = "extractfileseq";

	private Map<String, String> msgHeaders = null;
	private byte[] msgBody = null;

	/**
	 * Defaults to true; the two-argument constructor also passes true.
	 */
	private boolean compress = true;
		
	/**
	 * Stores the body array and header map references as given, without copying, so later changes
	 * by the caller show through the getters.
	 */
	public JMSData(byte[] msgBody, Map<String,String> msgHeaders, boolean compress) {
		this.msgBody = msgBody;
		this.msgHeaders = msgHeaders;
		this.compress = compress;
	}

	public JMSData(byte[] msgBody, Map<String,String> msgHeaders) {
		this(msgBody, msgHeaders, true);
	}

	
	public Map<String, String> getMessageProperties()
	{
		return msgHeaders;
	}
	
	public byte[] getMessageBody()
	{
		return msgBody;
	}
	
	public boolean isCompress() {
		return compress;
	}
}
