package psdi.iface.router;

import java.util.HashMap;
import java.util.Map;

import psdi.iface.bidi.maximo.BidiUtils;
import psdi.iface.mic.MaxEndPointInfo;
import psdi.util.MXException;

/**
 * What the handlers share: the properties of their endpoint, and the outbound message in the
 * bidi format of its destination (the BIDICONFIG of the message's metadata) where it has one.
 */
public abstract class BaseRouterHandler implements RouterHandler
{
    protected MaxEndPointInfo endPointInfo;
    protected Map<String, String> endPointPropVals;
    /** The metadata of the message being sent. */
    protected Map<String, ?> metaData;

    /**
     * No endpoint: no properties, so every property reads as unset.
     */
    public BaseRouterHandler()
    {
        endPointPropVals = new HashMap<String, String>();
    }

    public BaseRouterHandler(MaxEndPointInfo endPointInfo)
    {
        this.endPointInfo = endPointInfo;
        // A copy of the endpoint's properties, so changing these values leaves the endpoint's map
        // as it was.
        this.endPointPropVals = new HashMap<String, String>(endPointInfo.getProperties());
    }

    public byte[] invoke(Map<String, ?> metaData, byte[] data) throws MXException
    {
        // With no metadata or no BIDICONFIG, the data goes out as it is.
        String bidiConfig = metaData == null ? null : (String) metaData.get(BIDICONFIG);
        if (bidiConfig != null && data != null)
            return BidiUtils.bidiTransformOutboundData(data, bidiConfig);
        return data;
    }

    /**
     * The endpoint's value of the property, or null where it sets none.
     */
    public String getPropertyValue(String name)
    {
        String value = endPointPropVals.get(name);
        // A blank value counts as unset, and a set one is trimmed, so " 30 " reads as "30".
        return value == null || value.trim().length() == 0 ? null : value.trim();
    }

    /**
     * The property as a number; 0 where it is not set or not a number.
     */
    public int getIntPropertyValue(String name)
    {
        try
        {
            String value = getPropertyValue(name);
            return value == null ? 0 : Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
            // "abc" and "2147483648" both read as 0, the same as an unset property.
            return 0;
        }
    }

    public boolean getBooleanPropertyValue(String name)
    {
        String value = getPropertyValue(name);
        // Only 1, true or Y is true, the words in any case; anything else, unset included, is
        // false.
        return value != null && (value.equals("1") || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("Y"));
    }
}
