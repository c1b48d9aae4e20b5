package psdi.iface.router;

import java.util.Map;

import psdi.util.MXException;

/**
 * What an HTTP endpoint's exit (its HTTPEXIT property) shapes of a post: the URL's query, the
 * headers, a form to send instead of the message, and what the answer comes back as.
 */
public interface HTTPExit
{
    /**
     * endPointPropVals holds the endpoint's properties by name.
     */
    public Map<String, String> getURLProperties(Map<String, ?> metaData, byte[] data, Map<String, String> endPointPropVals) throws MXException;

    public Map<String, String> getHeaderProperties(Map<String, ?> metaData, byte[] data, Map<String, String> endPointPropVals) throws MXException;

    public Map<String, String> transformPayloadToFormData(Map<String, ?> metaData, byte[] data, Map<String, String> endPointPropVals) throws MXException;

    /**
     * An exit may throw to make an answer an error, as the default does for any code other than
     * 2xx.
     */
    public byte[] processResponseData(int responseCode, String responseMsg, byte[] msgBodyData) throws MXException;
}
