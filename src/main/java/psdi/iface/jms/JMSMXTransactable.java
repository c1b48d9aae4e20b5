/*
 * Sends outbound integration messages, one per external system, inside an MXTransaction, and
 * commits or rolls back the JMS sends when the transaction does. The caller fills the map with
 * setMessages; saveTransaction sends each message through a producer kept in a static map keyed by
 * the current thread id and then by connection factory name, so all instances on one thread share
 * one producer per factory. commitTransaction records message tracking, commits every producer
 * and, on failure, undoes tracking and for events writes recovery files; rollbackTransaction rolls
 * the producers back. Both clear the messages and close the thread's producers, after which the
 * instance ignores further calls.
 */
package psdi.iface.jms;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom.Document;

import psdi.iface.mic.ExtSystemCache;
import psdi.iface.mic.IntegrationContext;
import psdi.iface.mic.MicUtil;
import psdi.iface.mic.MsgTrackerFactory;
import psdi.iface.util.XMLUtils;
import psdi.txn.MXTransaction;
import psdi.txn.Transactable;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.MXSystemException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class JMSMXTransactable implements Transactable
{
	/**
	 * Keyed by external system name with one message each; it is the caller's own map and is
	 * cleared after commit or rollback.
	 */
	private Map<String, JMSData> mapOfMessages = null;
	/**
	 * Becomes false once producers are committed, rolled back or closed; after that the save,
	 * commit and rollback calls return at once.
	 */
	private boolean isValid = true;
	
	/**
	 * Static and concurrent because it is shared by every instance; the inner per-thread map is a
	 * plain HashMap used only by its own thread.
	 */
	private static Map<Object, Map<String, JMSProducer>> sessionMXTransactionMap = new ConcurrentHashMap<Object, Map<String, JMSProducer>>();
	
	private boolean isEvent = false;
	
	protected static final MXLogger integrationLogger = MXLoggerFactory.getLogger("maximo.jms");
	
	public JMSMXTransactable() {
		super();
	}
	
	/**
	 * Transactable holds a single JMS Message per external system name 
	 * @param mapOfMessages
	 */
	public void setMessages(Map<String, JMSData> mapOfMessages) 
	{
		this.mapOfMessages = mapOfMessages;
	}

	/**
	 * Use this method with care
	 * @return
	 */
	public Map getMessages() {
		return mapOfMessages;
	}

	/* (non-Javadoc)
	 * @see psdi.txn.Transactable#saveTransaction(psdi.txn.MXTransaction)
	 */
	@Override
	public void saveTransaction(MXTransaction txn) throws MXException, RemoteException {

		// setMessages must have been called before this point, because the map is read without a
		// null check.
		if(!isValid)
			return;
		
		// The thread id boxes to a Long key, so a later call on the same thread finds the same
		// producers until closeAllTXProducers removes the entry.
		Object id = Thread.currentThread().getId();
		String queueName = null;
		QueueConfig config = null;
		/**
		 * One transacted producer per connection factory for this thread; further messages
		 * for the same connection factory are sent by producers created in its session 
		 */
		Iterator itr = mapOfMessages.keySet().iterator();
		Map<String, JMSProducer> txProducerMap = sessionMXTransactionMap.get(id);
		if(txProducerMap == null)
		{
			txProducerMap = new HashMap<String, JMSProducer>();
			sessionMXTransactionMap.put(id, txProducerMap);
		}
		JMSProducer producerNOTX = null;
		while(itr.hasNext())
		{
			String extSysName = (String) itr.next();
			JMSData messageData = mapOfMessages.get(extSysName);
			queueName = getQueueToWrite(extSysName);
			config = MaxQueueCache.getInstance().getQueueConfig(queueName);
			String qConfactoryName = config.getConfactName();
			Properties env = config.getEnv();
			// Example: systems A and B whose queues both use factory F; A creates and stores
			// producer P and sends through it, while B finds P and sends through a short-lived
			// producer in P's session.
			JMSProducer txProducer = txProducerMap.get(qConfactoryName);
			if(txProducer == null)
			{
				//xa tx
				if(IntegrationContext.getCurrentContext() != null  && IntegrationContext.getCurrentContext().getProperty("jta") != null && IntegrationContext.getCurrentContext().getIntegerProperty("jta").intValue() == 1)
					txProducer = new JMSProducer(queueName ,qConfactoryName ,0 ,env);
				else
					txProducer = new JMSProducer(queueName ,qConfactoryName ,1 ,env);
				txProducerMap.put(qConfactoryName, txProducer);
				txProducer.sendMessage(messageData, false);
			}
			else
			{

				// The send belongs to txProducer's session, so it is committed or rolled back with
				// txProducer; only this extra producer is closed right away.
				producerNOTX = (JMSProducer) txProducer.createClientInSession(queueName, env);
				try
				{
					producerNOTX.sendMessage(messageData, false);
				}
				finally
				{
					producerNOTX.close();
				}
			}
		}
	}

	/**
	 * close and remove all the TX mapped producers
	 */
	private void closeAllTXProducers()
	{
		Object id = Thread.currentThread().getId();
		Map<String, JMSProducer> txProducerMap = sessionMXTransactionMap.get(id);
		// Also marks the instance spent, so later calls are ignored even when this thread had no
		// producers.
		isValid = false;
		if(txProducerMap != null)
		{
			JMSProducer txProducer = null;
			Iterator<String> connFactories = txProducerMap.keySet().iterator();
			while(connFactories.hasNext())
			{
				String factoryName = connFactories.next();
				txProducer = txProducerMap.get(factoryName);
				txProducer.close();
			}
			txProducerMap.clear();
			// Removing the entry lets the next transaction on this thread create fresh producers.
			sessionMXTransactionMap.remove(id);
		}
		
	}
	
	/**
	 * rollback all TX producers in this session
	 */
	private void rollbackAllTXProducers() throws MXException
	{
		Object id = Thread.currentThread().getId();
		Map<String, JMSProducer> txProducerMap = sessionMXTransactionMap.get(id);
		isValid = false;
		if(txProducerMap != null)
		{
			JMSProducer txProducer = null;
			Iterator<String> connFactories = txProducerMap.keySet().iterator();
			while(connFactories.hasNext())
			{
				String factoryName = connFactories.next();
				txProducer = txProducerMap.get(factoryName);
				// An exception from one rollback ends the loop and reaches rollbackTransaction's
				// catch, whose finally still closes every producer.
				txProducer.rollbackTx();
			}
		}
		
	}

	/**
	 * Commit all TX producers in this session  
	 */
	private void commitAllTXProducers() throws MXException
	{
		JMSProducer txProducer = null;
		Object id = Thread.currentThread().getId();
		Map<String, JMSProducer> txProducerMap = sessionMXTransactionMap.get(id);
		isValid = false;
		if(txProducerMap != null)
		{
			Iterator<String> connFactories = txProducerMap.keySet().iterator();
			while(connFactories.hasNext())
			{
				String factoryName = connFactories.next();
				txProducer = txProducerMap.get(factoryName);
				// When the system property read here holds a positive integer, each commit is
				// delayed by that many seconds; for example 3 gives a 3000 ms sleep, logged before
				// and after.
				String val = System.getProperty("tsetyrevocersmj");
				if(val !=null)
                {
                    int valNum = MXFormat.stringToInt(val);
                    if(valNum > 0)
                    {
                            int sleepTime = valNum*1000;
                            try {
                                    MicUtil.INTEGRATIONLOGGER.info("*********** In JMS commit, now Sleeping for: "+sleepTime);
                            Thread.sleep(sleepTime);
                                    MicUtil.INTEGRATIONLOGGER.info("*********** In JMS commit, done Sleeping for: "+sleepTime);
                            } catch (InterruptedException e) {
                                    e.printStackTrace();
                            }
                    }
                }
				// An exception from one commit ends the loop and reaches the catch in
				// commitTransaction.
				txProducer.commitTx();
			}
		}
	}

	/* (non-Javadoc)
	 * @see psdi.txn.Transactable#commitTransaction(psdi.txn.MXTransaction)
	 */
	@Override
	public void commitTransaction(MXTransaction txn) throws MXException, RemoteException {
		
		if(!isValid)
			return;
		
		try
		{
			Iterator itr = mapOfMessages.keySet().iterator();
			Set<String> messageIds = new HashSet<String>();
			while(itr.hasNext())
			{
				String extSysName = (String) itr.next();
				JMSData messageData = mapOfMessages.get(extSysName);
				byte[] data = messageData.getMessageBody();
				Map<String, String> properties = messageData.getMessageProperties();
				// Tracking happens before the JMS commit; only ids of messages the tracker
				// accepted are kept, so with three messages of which two are tracked, a failed
				// commit rolls back two tracking logs.
				boolean msgTracked = MsgTrackerFactory.getMsgTracker().trackMessage(properties, data);
				if(msgTracked)
				{
					messageIds.add(properties.get(JMSData.MESSAGE_UNIQUEID));
				}
			}
			try
			{
				commitAllTXProducers();
			}
			catch(MXException e)
			{
				for(String messageId : messageIds)
				{
					MicUtil.INTEGRATIONLOGGER.error("Rolling back message tracking log for messageId " + messageId);
					boolean msgTrackRollback  = MsgTrackerFactory.getMsgTracker().rollbackTrackingLog(messageId);
					
					if(MicUtil.INTEGRATIONLOGGER.isDebugEnabled())
					{
						MicUtil.INTEGRATIONLOGGER.debug("Rollback status for message tracking log for messageId " + messageId + " is " + msgTrackRollback);
					}
				}
				// Only event messages get recovery handling; others just have their tracking
				// undone before the error is rethrown.
				if(isEvent)
				{
					itr = mapOfMessages.keySet().iterator();
					while(itr.hasNext()) 
					{
						String extSysName = (String) itr.next();
						JMSData messageData = mapOfMessages.get(extSysName);
						String queueName = getQueueToWrite(extSysName);
						QueueConfig config = MaxQueueCache.getInstance().getQueueConfig(queueName);
						byte[] data = messageData.getMessageBody();
						Map<String, String> properties = messageData.getMessageProperties();		
						// Marks the transaction so rollbackTransaction also writes recovery files.
						txn.put("JMSRECOVERY", true);
						// Email is sent only when the queue configuration enables it and
						// MessageUtil.queueEmailToBeSent agrees for these properties.
						if(config.getQueueEmailInfo().isSendEmail() && MessageUtil.queueEmailToBeSent(properties))
							MessageUtil.emailQueueError(config.getQueueEmailInfo(), e, "iface","jmserrorrecovery", queueName);
						String fullFileName = MessageUtil.getJMSREcoveryFileName(properties);
						Document jmsRecoveryDocument = MessageUtil.convertBytesToRecoveryData(data, properties); 
						// One recovery XML file per message, named from that message's properties.
						XMLUtils.writeDocumentToXMLFile(jmsRecoveryDocument, fullFileName); 
					}
				}
				// The rethrown error reaches the outer catch, which logs it and replaces it with
				// the iface jmserror system exception.
				throw e;
			}
		}
		catch (Exception e)
		{
			if(integrationLogger.isErrorEnabled())
			{
				integrationLogger.error(e.getMessage(), e);
			}
			throw new MXSystemException("iface", "jmserror");
		}
		finally
		{
			// Runs on success and failure alike, emptying the caller's map and closing this
			// thread's producers.
			mapOfMessages.clear();
			closeAllTXProducers();
		}
		
	}

	/* (non-Javadoc)
	 * @see psdi.txn.Transactable#rollbackTransaction(psdi.txn.MXTransaction)
	 */
	@Override
	public void rollbackTransaction(MXTransaction txn) throws MXException,
			RemoteException {

		if(!isValid)
			return;
	
		try
		{
			rollbackAllTXProducers();
			// True only after a failed event commit set JMSRECOVERY on this transaction.
			if(txn.getBoolean("JMSRECOVERY"))
			{
				if(mapOfMessages != null)
				{
					Iterator itr = mapOfMessages.keySet().iterator();
					while(itr.hasNext()) 
					{
						String extSysName = (String) itr.next();
						JMSData messageData = mapOfMessages.get(extSysName);
						byte[] data = messageData.getMessageBody();
						Map<String, String> properties = messageData.getMessageProperties();		
						String fullFileName = MessageUtil.getJMSREcoveryFileName(properties); 
						Document jmsRecoveryDocument = MessageUtil.convertBytesToRecoveryData(data, properties); 
						XMLUtils.writeDocumentToXMLFile(jmsRecoveryDocument, fullFileName); 
					}
				}
				else
				{
					System.out.println("****** This is strange situation - should not occur - rollbackTransaction mapOfMessages:" + mapOfMessages);
				}
			}
		}
		catch (Exception e)
		{
			if(integrationLogger.isErrorEnabled())
			{
				integrationLogger.error(e.getMessage(), e);
			}
			throw new MXSystemException("iface", "jmserror");
		}
		finally
		{
			mapOfMessages.clear();
			closeAllTXProducers();
		}

	}

	/* (non-Javadoc)
	 * @see psdi.txn.Transactable#undoTransaction(psdi.txn.MXTransaction)
	 */
	@Override
	public void undoTransaction(MXTransaction txn) throws MXException,
			RemoteException {
		
	}

	/* (non-Javadoc)
	 * @see psdi.txn.Transactable#validateTransaction(psdi.txn.MXTransaction)
	 */
	@Override
	public boolean validateTransaction(MXTransaction txn) throws MXException,
			RemoteException {
		
		// Never vetoes the transaction.
		return true;
	}

	/* (non-Javadoc)
	 * @see psdi.txn.Transactable#fireEventsAfterDB(psdi.txn.MXTransaction)
	 */
	@Override
	public void fireEventsAfterDB(MXTransaction txn) throws MXException,
			RemoteException {
		
	}

	/* (non-Javadoc)
	 * @see psdi.txn.Transactable#fireEventsAfterDBCommit(psdi.txn.MXTransaction)
	 */
	@Override
	public void fireEventsAfterDBCommit(MXTransaction txn)
			throws MXException, RemoteException {
	
	}

	/* (non-Javadoc)
	 * @see psdi.txn.Transactable#fireEventsBeforeDB(psdi.txn.MXTransaction)
	 */
	@Override
	public void fireEventsBeforeDB(MXTransaction txn) throws MXException,
			RemoteException {
		
	}
	
	//queueName/topicName
	private String getQueueToWrite(String extSysName) throws MXException 
	{
		// Messages for an external system go to the outbound queue or topic configured for it in
		// ExtSystemCache.
		return ExtSystemCache.getInstance().getExtSystemInfo(extSysName).getQueueNameOut();
	}

	public boolean isEvent() {
		return isEvent;
	}
	
	/**
	 * Set to true for event messages so a failed commit writes recovery files and may send an
	 * error email.
	 */
	public void setIsEvent(boolean isEvent) {
		this.isEvent = isEvent;
	}

}
