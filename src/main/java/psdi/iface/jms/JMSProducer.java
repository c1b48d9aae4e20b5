/*
 * Sends messages to a JMS destination through a MessageProducer built on a session. The session is
 * either the one JMSClient opens for this client or one borrowed from another client. Each
 * constructor runs the JMSClient constructor first, so session and destinationHandle are set
 * before createClient makes the producer. createClientInSession makes a sibling producer on the
 * same session, so its sends commit or roll back in the same transaction as this one.
 */
package psdi.iface.jms;

import java.util.Properties;

import javax.jms.MessageProducer;
import javax.jms.Session;

import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Puts messages on a JMS destination.
 */
public class JMSProducer extends JMSClient
{
    protected MessageProducer producer;

    public JMSProducer(String queueName, String conFactoryName, int txMode, Properties env) throws MXException
    {
        this(queueName, conFactoryName, txMode, env, null, null);
    }

    public JMSProducer(String queueName, String conFactoryName, int txMode, Properties env, String providerUserName,
        String providerPassword) throws MXException
    {
        super(queueName, conFactoryName, txMode, env, providerUserName, providerPassword);
        createClient();
    }

    public JMSProducer(String queueName, Session session, Properties env) throws MXException
    {
        super(queueName, session, env);
        createClient();
    }

    protected void createClient() throws MXException
    {
        try
        {
            producer = session.createProducer(destinationHandle);
        }
        catch (Exception e)
        {
            // Releases what the JMSClient constructor opened before the error is thrown, so a
            // failed producer leaves no connection behind; for a borrowed session only the client
            // is marked invalid.
            close();
            throw new MXApplicationException("iface", "jmssystemerr", e);
        }
    }

    /**
     * Puts the message on the destination; autoCommit commits a transacted session at once.
     */
    public void sendMessage(JMSData data, boolean autoCommit) throws MXException
    {
        try
        {
            producer.send(MessageUtil.createMessage(data, session));
            // Without autoCommit, a message sent in a transacted session waits for a later
            // commitTx or rollbackTx; in a non-transacted session commitTx does nothing.
            if (autoCommit)
                commitTx();
        }
        catch (MXException e)
        {
            // Rethrown as is, so a failing commit keeps its own error instead of being wrapped as
            // errorsendingmessage.
            throw e;
        }
        catch (Exception e)
        {
            jmsLogger.error(e.getMessage(), e);
            throw new MXApplicationException("iface", "errorsendingmessage", new Object[] {destinationName}, e);
        }
    }

    public JMSClient createClientInSession() throws MXException
    {
        return createClientInSession(destinationName, env);
    }

    public JMSClient createClientInSession(String queueName, Properties env) throws MXException
    {
        // The new producer never closes this session or its connection, because its client does
        // not own them.
        return new JMSProducer(queueName, session, env);
    }

    public void close()
    {
        try
        {
            if (producer != null)
                producer.close();
        }
        catch (Exception e)
        {
            jmsLogger.debug(e.getMessage(), e);
        }
        // The producer is closed before the session under it; a failure closing it is only logged
        // at debug, so close never throws.
        super.close();
    }
}
