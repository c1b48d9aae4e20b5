package psdi.iface.router;

import java.util.Map;

import psdi.util.MXException;

/**
 * Maximo Endpoint interface. This interface must be implemented by classes that want to inject a custom 
 * JMS properties into the message that the Maximo JMS Producer places on the destination queue.
 * 
 */
public interface JMSExit {
    
    /**
     * This method injects the JMS properties into the message that the JMS Producer from Maximo places on 
     * the destination queue. 
     * @param metaData - Basic information required by external system
     * @param data     - message that need to be sent to external system
     * @return - JMS message properties
     */  
    public Map<String, String> getMessageProperties(Map metaData, byte[] data) throws MXException;
}
