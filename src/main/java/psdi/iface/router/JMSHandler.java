/*
 * Publishes an outbound payload to a JMS destination named by endpoint properties and returns no
 * response. invoke runs the base transform, keeps the metadata in the inherited field and removes
 * JMSMessageID from it. It builds a JNDI environment only when a context factory and provider URL
 * are both set. Message properties come from a configured JMSExit or are copied from known
 * metadata keys, and the payload is wrapped in JMSData with the compression flag. A JMSProducer
 * then sends and commits, rolls back on failure, and is closed in every case once created.
 */
package psdi.iface.router;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;

import psdi.iface.jms.JMSData;
import psdi.iface.jms.JMSProducer;
import psdi.iface.mic.MaxEndPointInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class JMSHandler extends BaseRouterHandler {

    /**
     * Eleven static descriptors shared by every instance and returned by getProperties; the list
     * grows past its initial capacity of nine.
     */
    private static List<RouterPropsInfo> props = new ArrayList<RouterPropsInfo>(9);

    public static final String JMSEXIT = "JMSEXIT";

    public static final String CONFACTORYJNDINAME = "CONFACTORYJNDINAME";

    public static final String DESTJNDINAME = "DESTJNDINAME";

    /**
     * The stored property name is "CONTEXTFACTORY", not the constant's name; getIniConFactory
     * reads this key.
     */
    public static final String INITIALCNTXFACTORY = "CONTEXTFACTORY";

    public static final String PROVIDERURL = "PROVIDERURL";

    public static final String ISCOMPRESS = "ISCOMPRESS";

    public static final String DESTINATIONTYPE = "DESTINATIONTYPE";

    public static final String PROVIDERUSER = "PROVIDERUSER";

    public static final String PROVIDERPASSWORD = "PROVIDERPASSWORD";

    static {
        props.add(new RouterPropsInfo(JMSEXIT));
        props.add(new RouterPropsInfo(CONFACTORYJNDINAME));
        props.add(new RouterPropsInfo(DESTJNDINAME));
        props.add(new RouterPropsInfo(INITIALCNTXFACTORY));
        props.add(new RouterPropsInfo(PROVIDERURL));
        props.add(new RouterPropsInfo(ISCOMPRESS));
        props.add(new RouterPropsInfo(DESTINATIONTYPE));
        props.add(new RouterPropsInfo(USERNAME));
        props.add(new RouterPropsInfo(PASSWORD, true));
        props.add(new RouterPropsInfo(PROVIDERUSER));
        props.add(new RouterPropsInfo(PROVIDERPASSWORD, true));
    }

    public JMSHandler(MaxEndPointInfo endPointInfo) {
        super(endPointInfo);
    }

    public JMSHandler() {
    }

    public byte[] invoke(Map<String, ?> metaData, byte[] data) throws MXException {

        try {
            data = super.invoke(metaData, data);
            if (metaData != null || (endPointPropVals != null)) {
                // The removal acts on the caller's own map, so JMSMessageID is gone for the caller
                // too and never reaches the exit.
                this.metaData = metaData;
                if (metaData != null) {
                    metaData.remove("JMSMessageID");
                }
            } else {
                throw new MXApplicationException("iface", "noendpointprops");
            }

            Properties env = null;

            // With either value unset, env stays null and is passed to JMSProducer as null.
            if (getIniConFactory() != null && getProviderUrl() != null) {

                env = new Properties();
                env.setProperty(Context.INITIAL_CONTEXT_FACTORY, getIniConFactory());
                env.setProperty(Context.PROVIDER_URL, getProviderUrl());
                String userid = getUsername();
                String password = getPassword();

                // JNDI credentials come from USERNAME and PASSWORD and are added only when both
                // are set; PROVIDERUSER and PROVIDERPASSWORD go to the producer instead.
                if (userid != null && password != null) {
                    env.put(Context.SECURITY_CREDENTIALS, password);
                    env.put(Context.SECURITY_PRINCIPAL, userid);
                }
            }

            String exitClass = getJMSExit();
            Map<String, String> msgProps = null;
            // The exit class is loaded and instantiated per call; a missing class, failed
            // instantiation or a class that isn't a JMSExit ends in the outer catch as
            // could_not_send.
            if (exitClass != null) {
                JMSExit jmsExit = (JMSExit) Class.forName(exitClass)
                        .newInstance();
                msgProps = jmsExit.getMessageProperties(metaData, data);
            } else {
                // setting the default properties
                if (metaData != null && !metaData.isEmpty()) {
                    // Only the six listed keys are copied, each only when present; with null or
                    // empty metadata msgProps stays null, and a non-String value throws
                    // ClassCastException.
                    msgProps = new HashMap<String, String>();
                    if (metaData.containsKey("INTERFACE")) {
                        msgProps.put("INTERFACE", (String) metaData
                                .get("INTERFACE"));
                    }
                    if (metaData.containsKey("SENDER")) {
                        msgProps.put("SENDER", (String) metaData
                                .get("SENDER"));
                    }
                    if (metaData.containsKey("destination")) {
                        msgProps.put("destination",
                                (String) metaData
                                        .get("destination"));
                    }
                    if (metaData.containsKey("interfacetype")) {
                        msgProps.put("interfacetype", (String) metaData
                                .get("interfacetype"));
                    }
                    if (metaData.containsKey("destjndiname")) {
                        msgProps.put("destjndiname", (String) metaData
                                .get("destjndiname"));
                    }
                    if (metaData.containsKey("MEAMessageID")) {
                            msgProps.put("MEAMessageID",
                                    (String) metaData
                                            .get("MEAMessageID"));
                    }
                }
            }

            // isCompress reads ISCOMPRESS as a boolean and can throw, which the outer catch wraps.
            JMSData jmsdata = new JMSData(data, msgProps, isCompress());

            JMSProducer producer = null;
            try {
                // The destination and connection factory are JNDI names from the endpoint, and the
                // provider credentials are passed separately from env.
                producer = new JMSProducer(getDestinationName(),
                        getConFactoryName(), 0, env,
                        getProviderUsername(), getProviderPassword());

                if (producer == null) {
                    throw new MXSystemException("iface", "noproducersavailable");
                }

                producer.sendMessage(jmsdata, false);

                // Commit happens only after sendMessage returns, so a failed send never commits.
                producer.commitTx();

            } catch (Exception e) {
                if (producer != null) {
                    // Rollback is attempted only when the constructor succeeded; the original
                    // exception is then rethrown or wrapped as could_not_send.
                    producer.rollbackTx();
                }

                if (e instanceof MXException)
                    throw (MXException) e;

                throw new MXSystemException("iface", "could_not_send", e);

            } finally {
                // The producer is closed after both commit and rollback paths.
                if (producer != null)
                    producer.close();
            }

            return null;
        } catch (Exception e) {
            // Catches failures raised before the producer stage, such as missing endpoint
            // properties or exit errors, with the same mapping as the inner catch.
            if (e instanceof MXException)
                throw (MXException) e;
            throw new MXSystemException("iface", "could_not_send", e);
        }
    }

    public List<RouterPropsInfo> getProperties() {
        return props;
    }

    public String getJMSExit() {
        return getPropertyValue(JMSEXIT);
    }

    public String getConFactoryName() {
        return getPropertyValue(CONFACTORYJNDINAME);
    }

    public String getDestinationName() {
        return getPropertyValue(DESTJNDINAME);
    }

    public String getIniConFactory() {
        return getPropertyValue(INITIALCNTXFACTORY);
    }

    public String getProviderUrl() {
        return getPropertyValue(PROVIDERURL);
    }

    public boolean isCompress() throws Exception {
        return getBooleanPropertyValue(ISCOMPRESS);
    }

    public String getDestinationType() {
        return getPropertyValue(DESTINATIONTYPE);
    }

    public String getUsername() {
        return getPropertyValue(USERNAME);
    }

    public String getPassword() {
        return getPropertyValue(PASSWORD);
    }

    public String getProviderUsername() {
        return getPropertyValue(PROVIDERUSER);
    }

    public String getProviderPassword() {
        return getPropertyValue(PROVIDERPASSWORD);
    }



}
