package psdi.iface.jms;

import java.util.Properties;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.naming.InitialContext;

import psdi.iface.mic.MicUtil;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

/**
 * A client of a JMS destination: the connection factory and the destination found through JNDI
 * in the environment given (its initial context factory and provider URL; the embedded broker's
 * vm:// URL starts the broker on its first connection), its connection and session, transacted
 * where txMode is 1. A client made in another's session shares its session and transaction.
 */
public abstract class JMSClient
{
    protected static final MXLogger jmsLogger = MicUtil.INTEGRATIONLOGGER;

    protected String destinationName;
    protected Properties env;
    protected Connection connection;
    protected Session session;
    protected Destination destinationHandle;
    protected boolean valid = true;
    private final boolean ownSession;

    protected JMSClient(String destinationName, String conFactoryName, int txMode, Properties env, String providerUserName,
        String providerPassword) throws MXException
    {
        this.destinationName = destinationName;
        this.env = env;
        this.ownSession = true;
        try
        {
            if (env != null && env.getProperty(javax.naming.Context.PROVIDER_URL, "").startsWith("vm://"))
                startBroker(env.getProperty(javax.naming.Context.PROVIDER_URL));
            InitialContext ctx = env == null ? new InitialContext() : new InitialContext(env);
            ConnectionFactory factory = (ConnectionFactory) ctx.lookup(conFactoryName);
            destinationHandle = (Destination) ctx.lookup(destinationName);
            // Without a user name, the factory's own credentials are used.
            connection = providerUserName == null ? factory.createConnection() : factory.createConnection(providerUserName, providerPassword);
            connection.start();
            // Only txMode 1 gives a transacted session, in which JMS ignores the acknowledge mode;
            // any other value gives auto-acknowledge.
            session = connection.createSession(txMode == 1, txMode == 1 ? Session.SESSION_TRANSACTED : Session.AUTO_ACKNOWLEDGE);
        }
        catch (Exception e)
        {
            jmsLogger.error(e.getMessage(), e);
            // Closing here releases whatever was opened before the failure.
            close();
            throw new MXApplicationException("iface", "jmssystemerr", e);
        }
    }

    protected JMSClient(String destinationName, Session session, Properties env) throws MXException
    {
        this.destinationName = destinationName;
        this.env = env;
        this.session = session;
        // A shared session belongs to the client that opened it: close leaves it open, and commits
        // act on the owner's transaction.
        this.ownSession = false;
        try
        {
            InitialContext ctx = env == null ? new InitialContext() : new InitialContext(env);
            destinationHandle = (Destination) ctx.lookup(destinationName);
        }
        catch (Exception e)
        {
            jmsLogger.error(e.getMessage(), e);
            throw new MXApplicationException("iface", "jmssystemerr", e);
        }
    }

    /**
     * Broker instances are kept by broker name; access is guarded by startBroker being
     * synchronized.
     */
    private static final java.util.Map<String, org.apache.activemq.broker.BrokerService> brokers = new java.util.HashMap<String, org.apache.activemq.broker.BrokerService>();

    /**
     * The broker in this process that a vm://name URL names, started on first use and kept while
     * the program runs (without it the broker would stop with its last connection and lose the
     * queued messages); persistent=true in the URL keeps the messages under activemq-data.
     */
    private static synchronized void startBroker(String url) throws Exception
    {
        String rest = url.substring("vm://".length());
        String name = rest.contains("?") ? rest.substring(0, rest.indexOf('?')) : rest;
        // A name that was started before is not started again, even where the URL's options
        // differ.
        if (brokers.containsKey(name))
            return;
        org.apache.activemq.broker.BrokerService broker = new org.apache.activemq.broker.BrokerService();
        broker.setBrokerName(name);
        broker.setPersistent(url.contains("broker.persistent=true"));
        broker.setUseJmx(false);
        // The hook stops the broker when the JVM exits.
        broker.setUseShutdownHook(true);
        broker.start();
        // Waiting here keeps the first connection from racing the broker's start.
        broker.waitUntilStarted();
        brokers.put(name, broker);
    }

    protected abstract void createClient() throws MXException;

    public abstract JMSClient createClientInSession() throws MXException;

    public abstract JMSClient createClientInSession(String queueName, Properties env) throws MXException;

    public String getDestinationName()
    {
        return destinationName;
    }

    public boolean isValid()
    {
        return valid;
    }

    public void commitTx() throws MXException
    {
        try
        {
            // On a session that is not transacted, sends are already final, so this does nothing.
            if (session != null && session.getTransacted())
                session.commit();
        }
        catch (JMSException e)
        {
            throw new MXApplicationException("iface", "jmssystemerr", e);
        }
    }

    public void rollbackTx() throws MXException
    {
        try
        {
            if (session != null && session.getTransacted())
                session.rollback();
        }
        catch (JMSException e)
        {
            throw new MXApplicationException("iface", "jmssystemerr", e);
        }
    }

    /**
     * Closes the session and connection that the client opened.
     */
    public void close()
    {
        // The client is marked invalid even where its session is shared and stays open.
        valid = false;
        if (!ownSession)
            return;
        try
        {
            if (session != null)
                session.close();
            if (connection != null)
                connection.close();
        }
        catch (Exception e)
        {
            // Errors while closing are logged only at debug level.
            jmsLogger.debug(e.getMessage(), e);
        }
    }
}
