/*
 * Builds, as JDOM documents, the XML schema and the WSDL of one registry service held in the
 * WSRegistryInfo it is given. The service's source decides their shape: getStructureName gives the
 * object structure of an enterprise service (through the enterprise service cache) or of an object
 * structure service, and null for any other source, which then gets a schema of two open action
 * elements. For a structure, generateSchema walks it from the primary object down through its
 * children, giving each object a named complexType built from its persistent attributes, then adds
 * the set, verb wrapper and query elements. generateWsdl places that schema in its types and adds
 * the messages, port type, SOAP 1.1 document/literal binding and service address, and getWsdl
 * turns the result into text. Nothing is cached, so each call reads the caches, the attribute
 * table and the server property again.
 */
package psdi.iface.webservices;

import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

import psdi.iface.mic.EnterpriseServiceCache;
import psdi.iface.mic.EnterpriseServiceInfo;
import psdi.iface.mic.MicUtil;
import psdi.iface.mic.ObjectStructureCache;
import psdi.iface.mic.ObjectStructureInfo;
import psdi.iface.mos.MosDetailInfo;
import psdi.iface.util.XMLUtils;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Makes the WSDL of a web service of the registry and the schema of the messages it takes: an
 * enterprise or object structure service's schema holds the objects of its structure with their
 * persistent attributes, a standard service's one element a method of the service.
 */
public class WSDLGenerator
{
	/**
	 * Prefixes shared by every element built here; the WSDL root declares SOAP and XSD so that
	 * type values such as "xsd:string" resolve.
	 */
	public static final Namespace WSDL = Namespace.getNamespace("wsdl", "http://schemas.xmlsoap.org/wsdl/");
	public static final Namespace SOAP = Namespace.getNamespace("soap", "http://schemas.xmlsoap.org/wsdl/soap/");
	public static final Namespace XSD = Namespace.getNamespace("xsd", "http://www.w3.org/2001/XMLSchema");

	/**
	 * Set once; every name, path and message below is derived from it.
	 */
	private final WSRegistryInfo info;

	public WSDLGenerator(WSRegistryInfo info)
	{
		this.info = info;
	}

	public WSRegistryInfo getRegistryInfo()
	{
		return info;
	}

	/**
	 * The object structure of an enterprise or object structure service; null for a standard
	 * service.
	 */
	public String getStructureName() throws MXException
	{
		// The source is compared exactly and case by case, so any other value, null included,
		// falls through to the standard service's null.
		if ("Enterprise Service".equals(info.getSource()))
		{
			// Example: service name "myes" is looked up as "MYES" and its object structure name is
			// returned; the service name must be set for these two sources.
			EnterpriseServiceInfo es = EnterpriseServiceCache.getInstance().getEnterpriseServiceInfo(info.getServiceName().toUpperCase());
			if (es == null)
				throw new MXApplicationException("iface", "invalidifacename", new String[] { info.getServiceName() });
			return es.getMosName();
		}
		if ("Object Structure Service".equals(info.getSource()))
			return info.getServiceName().toUpperCase();
		return null;
	}

	/**
	 * The path of the service's schema under /schema: service/STRUCTUREService.xsd or
	 * maxservice/SERVICEService.xsd.
	 */
	public String getSchemaPath() throws MXException
	{
		// Example: an object structure service "mxasset" gives "service/MXASSETService.xsd", a
		// standard service "asset" gives "maxservice/ASSETService.xsd"; WebServicesUtil.getSchema
		// matches a requested path against this ignoring case.
		String mos = getStructureName();
		if (mos != null)
			return "service/" + mos + "Service.xsd";
		return psdi.iface.webservices.action.MAXServiceSchemaGenerator.MAXSERVICESCHEMADIR + "/" + info.getServiceName().toUpperCase() + "Service.xsd";
	}

	/**
	 * The root elements of the messages of the operation, the request first.
	 */
	private String[] requestAndResponse() throws MXException
	{
		// Example: standard "asset" gives ASSETAction and ASSETActionResponse, object structure
		// MXASSET gives QueryMXASSET and QueryMXASSETResponse, and an enterprise service on
		// MXASSET gives SyncMXASSET and SyncMXASSETResponse; generateWsdl takes the first as input
		// and the second as output.
		String mos = getStructureName();
		if (mos == null)
			return new String[] { info.getServiceName().toUpperCase() + "Action", info.getServiceName().toUpperCase() + "ActionResponse" };
		if ("Object Structure Service".equals(info.getSource()))
			return new String[] { "Query" + mos, "Query" + mos + "Response" };
		return new String[] { "Sync" + mos, "Sync" + mos + "Response" };
	}

	public Document generateSchema() throws MXException
	{
		Element schema = new Element("schema", XSD);
		schema.setAttribute("elementFormDefault", "unqualified");
		String mos = getStructureName();
		if (mos == null)
		{
			// a standard service's method: the element named after it holds its arguments in order
			Element any = new Element("sequence", XSD).addContent(new Element("any", XSD)
					.setAttribute("minOccurs", "0").setAttribute("maxOccurs", "unbounded").setAttribute("processContents", "lax"));
			String[] names = requestAndResponse();
			// Each element gets its own clone of the sequence, since a JDOM element can have only
			// one parent.
			for (String name : names)
				schema.addContent(new Element("element", XSD).setAttribute("name", name)
						.addContent(new Element("complexType", XSD).addContent((Element)any.clone())));
			return new Document(schema);
		}
		// A structure name the cache does not hold fails with invalidmos before anything is added.
		ObjectStructureInfo structure = ObjectStructureCache.getInstance().getStructure(mos);
		if (structure == null)
			throw new MXApplicationException("iface", "invalidmos", new String[] { mos });
		// Adds the types depth first, each child's type before its parent's, e.g.
		// MXASSET_ASSETMETERType before MXASSET_ASSETType.
		addObjectType(schema, mos, structure.getPrimary());
		// The set element holds zero or more primary objects, referring to the type by its name
		// mos_OBJECTType.
		Element set = element(mos + "Set", null);
		Element setSeq = new Element("sequence", XSD);
		set.addContent(new Element("complexType", XSD).addContent(setSeq));
		setSeq.addContent(element(structure.getPrimary().getObjectName(), mos + "_" + structure.getPrimary().getObjectName() + "Type")
				.setAttribute("minOccurs", "0").setAttribute("maxOccurs", "unbounded"));
		schema.addContent(set);
		// Request wrappers include Publish but not Query, response wrappers include Query but not
		// Publish; each refers to the set element, and the query request is built below because it
		// carries a query and maxItems.
		for (String verb : new String[] { "Sync", "Create", "Update", "Delete", "Publish" })
			schema.addContent(wrapper(verb + mos, mos + "Set"));
		for (String verb : new String[] { "Sync", "Create", "Update", "Delete", "Query" })
			schema.addContent(wrapper(verb + mos + "Response", mos + "Set"));
		// The query holds at most one primary object as its template, and maxItems is an int
		// attribute of QueryMOS.
		Element query = new Element("sequence", XSD).addContent(element(mos + "Query", null)
				.addContent(new Element("complexType", XSD).addContent(new Element("sequence", XSD)
						.addContent(element(structure.getPrimary().getObjectName(), mos + "_" + structure.getPrimary().getObjectName() + "Type")
								.setAttribute("minOccurs", "0")))));
		schema.addContent(element("Query" + mos, null).addContent(new Element("complexType", XSD).addContent(query)
				.addContent(new Element("attribute", XSD).setAttribute("name", "maxItems").setAttribute("type", "xsd:int"))));
		return new Document(schema);
	}

	/**
	 * With a null type the element is left untyped so the caller can give it an anonymous
	 * complexType.
	 */
	private static Element element(String name, String type)
	{
		Element e = new Element("element", XSD).setAttribute("name", name);
		if (type != null)
			e.setAttribute("type", type);
		return e;
	}

	private static Element wrapper(String name, String set)
	{
		return element(name, null).addContent(new Element("complexType", XSD).addContent(new Element("sequence", XSD)
				.addContent(new Element("element", XSD).setAttribute("ref", set))));
	}

	/**
	 * The type of an object of the structure: its persistent attributes that the structure does
	 * not leave out, then the objects below it.
	 */
	private void addObjectType(Element schema, String mos, MosDetailInfo detail) throws MXException
	{
		Element seq = new Element("sequence", XSD);
		// Only persistent attributes, in attribute number order; the row map is read under the
		// upper-case column name, and every attribute is typed xsd:string and may be left out.
		List<Map<String, Object>> attrs = MicUtil.select("select attributename from maxattribute where objectname = ? and persistent = 1 order by attributeno",
				detail.getObjectName());
		for (Map<String, Object> row : attrs)
		{
			String attr = (String)row.get("ATTRIBUTENAME");
			if (!detail.isExcluded(attr))
				seq.addContent(element(attr, "xsd:string").setAttribute("minOccurs", "0"));
		}
		// Each child is listed in its parent's sequence as a repeatable optional element, then its
		// own type is built by recursion.
		for (MosDetailInfo child : detail.getChildren())
		{
			seq.addContent(element(child.getObjectName(), mos + "_" + child.getObjectName() + "Type")
					.setAttribute("minOccurs", "0").setAttribute("maxOccurs", "unbounded"));
			addObjectType(schema, mos, child);
		}
		// The object's type is added only after those of all objects below it; its action
		// attribute lets a message state an action per object.
		schema.addContent(new Element("complexType", XSD).setAttribute("name", mos + "_" + detail.getObjectName() + "Type")
				.addContent(seq).addContent(new Element("attribute", XSD).setAttribute("name", "action").setAttribute("type", "xsd:string")));
	}

	/**
	 * The WSDL: the schema in its types, the operation with its SOAP action, and the address of
	 * the service under the web application's URL (mxe.int.webappurl).
	 */
	public Document generateWsdl() throws MXException
	{
		String name = info.getWSName();
		// Example: web service MYWS gets target namespace "urn:MYWS", and its messages, port type
		// and binding are referred to through the tns prefix.
		String tns = "urn:" + name;
		Namespace tnsNs = Namespace.getNamespace("tns", tns);
		Element defs = new Element("definitions", WSDL).setAttribute("name", name).setAttribute("targetNamespace", tns);
		defs.addNamespaceDeclaration(SOAP);
		defs.addNamespaceDeclaration(XSD);
		defs.addNamespaceDeclaration(tnsNs);
		// Detaching frees the root from its Document so it can be placed under types.
		Element schema = generateSchema().detachRootElement();
		defs.addContent(new Element("types", WSDL).addContent(schema));
		// The first operation from addOperations, "action" or "processDocument"; an empty list
		// falls back to processDocument, and the SOAP action becomes "urn:" plus the operation.
		String oper = info.getOperations().isEmpty() ? "processDocument" : info.getOperations().get(0);
		String[] messages = requestAndResponse();
		for (String message : messages)
			defs.addContent(new Element("message", WSDL).setAttribute("name", message)
					.addContent(new Element("part", WSDL).setAttribute("name", "parameters").setAttribute("element", message)));
		Element portType = new Element("portType", WSDL).setAttribute("name", name + "PortType");
		portType.addContent(new Element("operation", WSDL).setAttribute("name", oper)
				.addContent(new Element("input", WSDL).setAttribute("message", "tns:" + messages[0]))
				.addContent(new Element("output", WSDL).setAttribute("message", "tns:" + messages[1])));
		defs.addContent(portType);
		Element binding = new Element("binding", WSDL).setAttribute("name", name + "SOAP11Binding").setAttribute("type", "tns:" + name + "PortType");
		binding.addContent(new Element("binding", SOAP).setAttribute("transport", "http://schemas.xmlsoap.org/soap/http").setAttribute("style", "document"));
		binding.addContent(new Element("operation", WSDL).setAttribute("name", oper)
				.addContent(new Element("operation", SOAP).setAttribute("soapAction", "urn:" + oper).setAttribute("style", "document"))
				.addContent(new Element("input", WSDL).addContent(new Element("body", SOAP).setAttribute("use", "literal")))
				.addContent(new Element("output", WSDL).addContent(new Element("body", SOAP).setAttribute("use", "literal"))));
		defs.addContent(binding);
		String url = null;
		try
		{
			url = MXServer.getMXServer().getProperty("mxe.int.webappurl");
		}
		catch (java.rmi.RemoteException e)
		{
			// no server: the default address
		}
		if (url == null || url.trim().length() == 0)
			url = "http://localhost:8080/maximo";
		defs.addContent(new Element("service", WSDL).setAttribute("name", name)
				.addContent(new Element("port", WSDL).setAttribute("name", name + "SOAP11Port").setAttribute("binding", "tns:" + name + "SOAP11Binding")
						.addContent(new Element("address", SOAP).setAttribute("location", url.trim() + "/services/" + name))));
		return new Document(defs);
	}

	public String getWsdl() throws MXException
	{
		// The serialized bytes are decoded as UTF-8.
		return new String(XMLUtils.convertDocumentToBytes(generateWsdl()), java.nio.charset.StandardCharsets.UTF_8);
	}
}
