/*
 * Contract every router handler implements: invoke delivers a payload with its metadata,
 * getProperties lists configurable endpoint properties.
 */
package psdi.iface.router;

import java.util.List;
import java.util.Map;

import psdi.util.MXException;

public interface RouterHandler {

    public static final String BIDICONFIG = "BIDICONFIG";
    public static final String USERNAME = "USERNAME";
    public static final String PASSWORD = "PASSWORD";

    public byte[] invoke(Map<String, ?> metaData, byte[] data) throws MXException;

    public List<RouterPropsInfo> getProperties();

}
