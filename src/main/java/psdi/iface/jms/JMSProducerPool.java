package psdi.iface.jms;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.jms.ConnectionFactory;
import javax.naming.InitialContext;

import psdi.iface.mic.MicUtil;

/**
 * The connection factories of the outbound queues, found through JNDI once per factory name and
 * environment; closeAll forgets them, so that a reload of the queues finds them again.
 */
public class JMSProducerPool
{
    private static final Map<String, JMSProducerPool> pools = new HashMap<String, JMSProducerPool>();

    private final ConnectionFactory factory;

    private JMSProducerPool(ConnectionFactory factory)
    {
        this.factory = factory;
    }

    /**
     * The pool of the connection factory, looked up on first use; null where JNDI does not find it
     * (the queue's producers then fail as they are made).
     */
    public static synchronized JMSProducerPool getInstance(String confactName, Properties env)
    {
        // Two environments share a pool only where their string forms are equal; a null env gives
        // "null".
        String key = confactName + "|" + env;
        JMSProducerPool pool = pools.get(key);
        if (pool == null)
        {
            try
            {
                InitialContext ctx = env == null ? new InitialContext() : new InitialContext(env);
                pool = new JMSProducerPool((ConnectionFactory) ctx.lookup(confactName));
                pools.put(key, pool);
            }
            catch (Exception e)
            {
                // A failed lookup is not cached, so the next call tries again; until then null is
                // returned.
                MicUtil.INTEGRATIONLOGGER.error("The connection factory " + confactName + " is not found", e);
            }
        }
        return pool;
    }

    public ConnectionFactory getConnectionFactory()
    {
        return factory;
    }

    public static synchronized void closeAll()
    {
        // Only the cached factories are forgotten; connections made from them are not closed here.
        pools.clear();
    }
}
