package psdi.iface.webservices;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;

import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * The messages of the web services as bytes and back, and the WSDL and schemas of the
 * registry's services that the resource servlet serves.
 */
public class WebServicesUtil
{
	private WebServicesUtil()
	{
	}

	public static byte[] convertToBytes(OMElement element) throws MXException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			element.serialize(out);
			return out.toByteArray();
		}
		catch (Exception e)
		{
			// Any failure while writing the element, not only I/O, comes out as iface/ioexception.
			throw new MXSystemException("iface", "ioexception", e);
		}
	}

	public static OMElement convertToOMElement(byte[] data) throws MXException
	{
		try
		{
			OMElement element = new StAXOMBuilder(new ByteArrayInputStream(data)).getDocumentElement();
			// The tree is read from the stream only as far as it is used; build reads it all now,
			// so malformed bytes fail here and are wrapped.
			element.build();
			return element;
		}
		catch (Exception e)
		{
			throw new MXSystemException("iface", "ioexception", e);
		}
	}

	/**
	 * The WSDL of the registry's service of that name (".wsdl" at its end is left off); "" for
	 * a name the registry does not hold.
	 */
	public static String getWsdl(String name) throws MXException
	{
		// The suffix is matched without case: "Asset.WSDL" asks for "ASSET"; 5 is the length of
		// ".wsdl".
		if (name.toLowerCase().endsWith(".wsdl"))
			name = name.substring(0, name.length() - 5);
		// The registry is looked up by the upper-cased name.
		WSRegistryInfo info = WSRegistryCache.getInstance().getWSRegistryInfo(name.toUpperCase());
		if (info == null)
			return "";
		return new WSDLGenerator(info).getWsdl();
	}

	/**
	 * The schema at the path (service/STRUCTUREService.xsd, maxservice/SERVICEService.xsd) of a
	 * service of the registry; "" for a path that no service has.
	 */
	public static String getSchema(String path) throws MXException
	{
		// Builds a generator for every registry service until one's schema path matches without
		// case; the first match wins.
		for (WSRegistryInfo info : WSRegistryCache.getInstance().getWSRegistryMap().values())
		{
			WSDLGenerator generator = new WSDLGenerator(info);
			try
			{
				if (!generator.getSchemaPath().equalsIgnoreCase(path))
					continue;
			}
			catch (MXApplicationException e)
			{
				// A service whose schema path cannot be worked out is passed over instead of
				// failing the lookup.
				continue;
			}
			// The schema is returned as UTF-8 text.
			return new String(psdi.iface.util.XMLUtils.convertDocumentToBytes(generator.generateSchema()), StandardCharsets.UTF_8);
		}
		return "";
	}
}
