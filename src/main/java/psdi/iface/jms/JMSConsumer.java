/*
 * Reads messages from a JMS destination through a MessageConsumer built on the session and
 * destination handle that the JMSClient superclass provides. Every constructor runs the superclass
 * constructor, stores the selector and receive settings, then calls createClient, which needs
 * those fields already set. getMessage calls getJMSMessage(autoCommit), which receives through the
 * package-level getJMSMessage either without waiting or with waitTimeOut, commits when asked, and
 * the result is turned into JMSData by MessageUtil. A receive or commit failure rolls back when
 * autoCommit is set, closes the consumer and throws an MXApplicationException.
 */
package psdi.iface.jms;

import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;

import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class JMSConsumer extends JMSClient
{
	
	/** field MessageConsumer */
	protected MessageConsumer consumer = null;

	/** field selector */
	protected String selector = null;
	
	protected String subscriptionName = null;
	
	/**
	 * Receiver modes
	 *
	 */
	public static final int RECEIVEMODE_NOWAIT = 1;
	/**
	 * The validating constructor accepts only these two values; any other receive mode is rejected
	 * there.
	 */
	public static final int RECEIVEMODE_WAIT = 2;	
	
	/** field receiveMode */
	protected int receiveMode = RECEIVEMODE_NOWAIT;
	
	/** field waitTimeOut */
	protected long waitTimeOut = 0; 

	/**
	 * Constructor JMSConsumer
	 *
	 * @param queueName
	 * @param conFactoryName
	 * @param selector
	 * @param txMode
	 * @param env
	 * @throws MXException 
	 */
	public JMSConsumer(String queueName, String conFactoryName, String selector, int txMode,
			Properties env) throws MXException 
	{
		// Chains to the validating constructor with no-wait receive, a zero timeout and, further
		// down the chain, null provider credentials.
		this(queueName, conFactoryName, selector, txMode, RECEIVEMODE_NOWAIT, 0, env);
	}
	
	public JMSConsumer(String queueName, String conFactoryName, String selector, int txMode,
			Properties env, String providerUserName, String providerPassword) throws MXException 
	{
		this(queueName, conFactoryName, selector, txMode, RECEIVEMODE_NOWAIT, 0, env, providerUserName, providerPassword);
	}

	public JMSConsumer(String queueName,String conFactoryName,String selector,
			int txMode,int receiveMode,long waitTimeOut,
			Properties env)  throws MXException 
	{
		// Passes null provider user name and password to the full constructor.
		this(queueName, conFactoryName, selector, txMode, receiveMode, waitTimeOut, env, null, null);
	}

	public JMSConsumer(String queueName,String conFactoryName,String selector,
						int txMode,int receiveMode,long waitTimeOut,
						Properties env, String providerUserName, String providerPassword)  throws MXException 
	{
		super(queueName, conFactoryName, txMode, env, providerUserName, providerPassword);
		
		this.selector = selector;
	    // Only 1 or 2 pass; for example receiveMode 3 throws invalidrecmode with the parameter
	    // "3", before createClient runs.
	    if (receiveMode == RECEIVEMODE_NOWAIT || receiveMode == RECEIVEMODE_WAIT) 
			this.receiveMode = receiveMode;
		else 
		{
			String[] params = { String.valueOf(receiveMode) };
			throw new MXApplicationException("iface","invalidrecmode",params);
		}
		this.waitTimeOut = waitTimeOut;
		// Runs last because createClient reads selector and the inherited session and
		// destinationHandle.
		createClient();
	}
	
	/**
	 * Subscription constructors leave receiveMode at RECEIVEMODE_NOWAIT and waitTimeOut at 0.
	 */
	public JMSConsumer(String queueName,String conFactoryName,String selector,
			int txMode,String subscriptionName,
			Properties env, String providerUserName, String providerPassword) throws MXException  {

		super(queueName, conFactoryName, txMode, env, providerUserName, providerPassword);
		this.selector = selector;
		this.subscriptionName  = subscriptionName;
		createClient();
}
	
	public JMSConsumer(String queueName,String conFactoryName,String selector,
			int txMode,String subscriptionName,
			Properties env) throws MXException  {
		this(queueName, conFactoryName, selector, txMode, subscriptionName, env, null, null);
}

	/**
	 * Constructor JMSConsumer
	 *
	 * @param queueName
	 * @param selector
	 * @param session
	 * @param env
	 * @throws MXException 
	 */
	public JMSConsumer(String queueName, String selector, Session session,
					   Properties env) throws MXException {
		// Takes an existing Session instead of a connection factory name, so the new consumer
		// works inside that session.
		super(queueName, session,env);
		this.selector = selector;
		createClient(); 
	}
	
	public JMSConsumer(String queueName, String selector, Session session,String subscriptionName,
			Properties env) throws MXException {
super(queueName, session,env);
this.selector = selector;
this.subscriptionName  = subscriptionName;
createClient(); 
}

	/**
	 * Method createClient
	 *
	 * @throws MXException 
	 */
	@Override
	protected void createClient () throws MXException 
	{
	
		try 
		{
			// A null, empty or whitespace-only selector creates an unfiltered consumer; for
			// example "  " trims to length 0.
			if (selector != null && selector.trim().length() > 0)
				consumer = session.createConsumer (destinationHandle,selector);
			else
				consumer = session.createConsumer (destinationHandle);
			
		} 
		catch (JMSException e) 
		{
			if (jmsLogger.isErrorEnabled()) 
			{
				jmsLogger.error (e.getMessage(),e);
			}
			// Releases what the superclass opened before the error is raised; close copes with the
			// null consumer because its exception is caught there.
			close();
			throw new MXApplicationException ("iface","jmssystemerr");
		}
	}

	/**
	 * Method getMessage
	 *
	 * @param autoCommit
	 * @return JMSData
	 * @throws MXException 
	 */
	public JMSData getMessage(boolean autoCommit) throws MXException 
	{
		Message msg = getJMSMessage(autoCommit);
		
		// Null means nothing arrived: receiveNoWait found no message or receive timed out.
		if (msg == null)
			return null;

		JMSData data = MessageUtil.createJMSData(msg);
		
		return data;
	}

	/**
	 * probably thread safety is required on this close method
	 */
	@Override
	public void close() 
	{
		// Marks the client unusable first; a failure closing the consumer, including a null
		// consumer left by a failed createClient, is only logged at debug so super.close() still
		// runs.
		valid = false;
		try 
		{
			consumer.close();
		} catch (Exception e) 
		{
			if (jmsLogger.isDebugEnabled()) 
			{
				jmsLogger.debug (e.getMessage(),e);
			}
		}
		super.close();
	}
	
	/**
	 * Method getJMSMessage
	 *
	 * @return Message
	 * @throws MXException 
	 */
	protected Message getJMSMessage(boolean autoCommit) throws MXException
	{
		Message msg = null;
		try 
		{
			msg = getJMSMessage();    
 
  		   if(msg == null)
			   return null;

	   		// The commit is skipped when no message arrived, since the method returns null
	   		// earlier.
	   		if (autoCommit)
			   commitTx();

			return msg;
		} catch (Exception e) 
		{
			if (jmsLogger.isErrorEnabled()) 
			{
				jmsLogger.error (e.getMessage(),e);
			}

			// Rollback is attempted only for autoCommit calls; a rollback failure is logged at
			// info and the original error is still reported.
			if (autoCommit) 
			{
				 try 
				 {
					 rollbackTx();
				 } catch (Exception e1) 
				 {
					if (jmsLogger.isInfoEnabled()) 
					{
						jmsLogger.info (e.getMessage(),e);
					}
				}
			}
			// After any failure the consumer is closed, so this instance cannot receive again; the
			// error names the destination.
			close();
			String[] params = { getDestinationName() };	
			throw new MXApplicationException ("iface","errorgettingmessage",params);
		}
	}
	
	Message getJMSMessage() throws JMSException
	{
	   // In WAIT mode waitTimeOut goes to MessageConsumer.receive, where under JMS a timeout of 0
	   // blocks until a message arrives.
	   if(receiveMode == RECEIVEMODE_NOWAIT) return consumer.receiveNoWait();
	   else return consumer.receive(waitTimeOut);
	   
	}


	@Override
	public JMSClient createClientInSession() throws MXException {
		// Uses this client's own destination name and environment.
		return createClientInSession(destinationName, env);
	}
	
	/**
	 * Method createClientInSession
	 *
	 * @param queueName
	 * @param env
	 * @return JMSClient
	 * @throws MXException 
	 */
	@Override
	public JMSClient createClientInSession(String queueName,
											  Properties env) throws MXException {
		// The new consumer shares this session and selector; its receive mode is not carried over,
		// so it receives without waiting.
		return new JMSConsumer(queueName, selector, session,env);
	}
	
	/**
	 * Creates a producer in the same session as this consumer
	 * @return
	 * @throws MXException
	 */
	public JMSProducer createJMSProducerInSession() throws MXException {
		// Producer on the same session and destination name as this consumer.
		return new JMSProducer(destinationName, session,env);
	}
}
