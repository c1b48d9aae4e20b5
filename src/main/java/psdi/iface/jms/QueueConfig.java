/*
 * Holds one queue's settings as loaded by MaxQueueCache. The constructor also builds a JNDI
 * environment and computes the queue's e-mail settings once. Only the e-mail address and the
 * e-mail settings can be changed afterwards.
 */
package psdi.iface.jms;

import java.util.Properties;

import javax.naming.Context;

/**
 * Storage class for Queue parameters for a given named Queue in
 * Maximo
 */
public class QueueConfig {
	/**
	 * Stays null unless a provider URL, a factory, or both user id and password are given.
	 */
	private Properties env = null;
	private String queueName = null;
	private String confactName = null;
	private String initialCtxFactory = null;
	private String providerURL = null;
	private boolean sequential = false;
	private boolean inbound = false;
	private String emailAddr;
	private String userid;
	private String password;
	/**
	 * The constructor always overwrites this default.
	 */
	private boolean isCompress = true;
	private QueueEmailInfo queueEmailInfo = null;
	private int maxtryCount = 1;

	/**
	 * Constructor
	 * 
	 * @param queueName
	 * @param initialCtxFactory
	 * @param confactName
	 * @param providerURL
	 * @param emailAddr
	 * @param sequential
	 * @param inbound
	 * @param maxtryCount
	 * @param userid
	 * @param password
	 * @param isCompress
	 */
	public QueueConfig(String queueName, String initialCtxFactory
			, String confactName, String providerURL
			, String emailAddr, boolean sequential, boolean inbound, int maxtryCount
			, String userid, String password, boolean isCompress)
	{
		this.queueName = queueName;
		this.initialCtxFactory = initialCtxFactory;
		this.confactName = confactName;
		this.providerURL = providerURL;
		this.emailAddr = emailAddr;
		this.sequential = sequential;
		this.inbound = inbound;
		this.maxtryCount = maxtryCount;
		this.userid = userid;
		this.password = password;
		this.isCompress = isCompress;
		// Credentials go in only when both user id and password are non-null; with only a user id
		// and no URL or factory, env stays null.
		if (initialCtxFactory != null || providerURL != null || (userid != null && password != null)) {
			env = new Properties();
			if (providerURL != null) {
				env.put(Context.PROVIDER_URL, providerURL);
			}
			if (initialCtxFactory != null) {
				env.put(Context.INITIAL_CONTEXT_FACTORY, initialCtxFactory);
			}
			
			if(userid != null && password != null)
			{
				env.put(Context.SECURITY_CREDENTIALS, password);
				env.put(Context.SECURITY_PRINCIPAL, userid);
			}
	
		}	
		// Runs after every field is set, because getQueueEmailInfo reads getEmailAddr from this
		// object; it is not recomputed later.
		this.queueEmailInfo = MessageUtil.getQueueEmailInfo(this);
	}
	
	public String getQueueName()
	{
		return this.queueName;
	}
	public String getInitialCtxFactory()
	{
		return this.initialCtxFactory;
	}
	public String getConfactName()
	{
		return this.confactName;
	}
	public String getProviderURL()
	{
		return this.providerURL;
	}
	public boolean isSequential()
	{
		return this.sequential;
	}
	public boolean isCompress()
	{
		return this.isCompress;
	}
	public boolean isInbound()
	{
		return this.inbound;
	}
	public String getEmailAddr()
	{
		return this.emailAddr;
	}
	public int getMaxTryCount()
	{
		return this.maxtryCount;
	}
	/**
	 * Does not rebuild queueEmailInfo; pass new settings to setQueueEmailInfo for the change to
	 * affect e-mails.
	 */
	public void setEmailAddr(String string)
	{
		this.emailAddr = string;
	}
	public Properties getEnv()
	{
		return this.env;
	}
	
	/**
	 * Entries are separated by "~"; user id, password, try count and compression are left out.
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("queueName=").append(queueName).append("~");
		buffer.append("confactName=").append(confactName).append("~");
		buffer.append("initialCtxFactory").append(initialCtxFactory).append("~");
		buffer.append("providerURL=").append(providerURL).append("~");
		buffer.append("emailaddr=").append(emailAddr).append("~");
		buffer.append("sequential=").append(sequential).append("~");
		buffer.append("inbound=").append(inbound);
		
		return buffer.toString();
	}

	public QueueEmailInfo getQueueEmailInfo() {
		return queueEmailInfo;
	}

	public void setQueueEmailInfo(QueueEmailInfo queueEmailInfo) {
		this.queueEmailInfo = queueEmailInfo;
	}	
}
