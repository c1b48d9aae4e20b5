package psdi.iface.router;

import java.util.Map;

import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The exit of an HTTP endpoint that names none: the message posted as it is, and an answer
 * other than 2xx an error.
 */
public class DefaultHTTPExit implements HTTPExit
{
    /**
     * None of the three shapers adds anything: each gives null.
     */
    public Map<String, String> getURLProperties(Map<String, ?> metaData, byte[] data, Map<String, String> endPointPropVals) throws MXException
    {
        return null;
    }

    public Map<String, String> getHeaderProperties(Map<String, ?> metaData, byte[] data, Map<String, String> endPointPropVals) throws MXException
    {
        return null;
    }

    public Map<String, String> transformPayloadToFormData(Map<String, ?> metaData, byte[] data, Map<String, String> endPointPropVals) throws MXException
    {
        return null;
    }

    public byte[] processResponseData(int responseCode, String responseMsg, byte[] msgBodyData) throws MXException
    {
        // 199 and 300 are errors; 200 to 299 pass with their body unchanged.
        if (responseCode < 200 || responseCode >= 300)
            throw new MXApplicationException("iface", "httperror", new Object[] {String.valueOf(responseCode), responseMsg});
        return msgBodyData;
    }
}
