package psdi.iface.bidi.maximo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.DOMBuilder;
import org.jdom.output.DOMOutputter;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import psdi.iface.bidi.core.BidiTransformationException;
import psdi.iface.bidi.core.BidiTransformer;
import psdi.iface.mic.MicUtil;
import psdi.util.MXApplicationException;

/**
 * JDOM based static utility class for transforming and parsing between bidi formats string format and Maximo format.
 *
 */

public class MaximoBidiTransformer {

    // ===========================================================
    // -------------- Static Members & Constructor ---------------
    // ===========================================================

    // Maximo bidi format string attributes - public access
    public static final String MAXIMO_INBOUND_ILYNN = "ILYNN";
    /**
     * Fixed internal format strings: inbound transforms always target ILYNN and outbound
     * transforms always start from ICYNN, so the two directions do not share one constant.
     */
    public static final String MAXIMO_OUTBOUND_ICYNN = "ICYNN";

    // Exception message keys - public access
    public static final String ERR_KEY_INVALID_ATTRIBUTES = "invalid.bidi.attributes";
    /**
     * These keys, with the group "iface", select the message for the MXApplicationException;
     * getExceptionMessageKey maps transformer error codes onto them.
     */
    public static final String ERR_KEY_INVALID_IN_OUT_ATTRIBUTES = "invalid.bidi.attributes.pair";
    public static final String ERR_KEY_NULL_ATTRIBUTES = "null.attributes";

    /**
     * Fallback key for any error code that getExceptionMessageKey does not list.
     */
    private static final String ERR_KEY_UNKNOWN_ERROR = "error.unkown";

    public static final String ERR_KEY_NULL_XML_DOCUMENT = "null.xml";
    public static final String ERR_KEY_BAD_XML_DOCUMENT = "bad.xml";

    // Exception message key prefix - private access
    private static final String EXCEPTION_GROUP = "iface";

    // Private constructor!
    private MaximoBidiTransformer() {}


    // ===========================================================
    // ---------------- Public Static Methods --------------------
    // ===========================================================

    /**
     * Transforms the given String from a bidi format to the Maximo format.
     *
     * @param String text - The given String to be transformed
     * @param String inFormat - The bidi format of the String to be transformed
     * @return String - The transformed String
     * @throws MXApplicationException - Will wrap and throw a BidiTransformationException thrown in the methods stack
     *
     */
    public static String transformToMaximoFormat(String text, String inFormat) throws MXApplicationException {

        try {

        	MicUtil.INTEGRATIONLOGGER.debug("Enter: MaximoBidiTransformer.transformToMaximoFormat(String text: "+text+", String inFormat: "+inFormat);

            // A bad inFormat fails here, at construction, before any text is touched; the catch
            // below reports it with the same mapped key as a failure inside transform.
            BidiTransformer transformer = new BidiTransformer(inFormat, MAXIMO_INBOUND_ILYNN);
            
            MicUtil.INTEGRATIONLOGGER.debug("Success: BidiTransformer has been successfully created");
            
            String result = transformer.transform(text);
            
            MicUtil.INTEGRATIONLOGGER.debug("Success: Text has been successfully transformed");
            
            return result;

        }
        catch (BidiTransformationException e) {
        	
        	MicUtil.INTEGRATIONLOGGER.error("Failure: Internal Exception thrown");
        	
        	Object[] data = {e.getMessageData()};
            // Only the message data and the mapped key are kept; the original
            // BidiTransformationException is not attached as a cause.
            throw new MXApplicationException(EXCEPTION_GROUP, getExceptionMessageKey(e.getErrorCode()), data);
        }
    }


    /**
     * Transforms the given List of Strings from a bidi format to the Maximo format. Any errors that occur in the
     * transformation of a String will result in a null value in the output List.
     *
     * @param List <String> inStrs - The given List of Strings to be transformed
     * @param String inFormat - The bidi format of the List of Strings to be transformed
     * @return List<String> - The transformed List of Strings
     * @throws MXApplicationException - Will throw a MXAppException wrapping the internal exception if the transformer cannot be created
     *
     */
    public static List<String> transformToMaximoFormat(List <String> inStrs, String inFormat) throws MXApplicationException {
    	
    	MicUtil.INTEGRATIONLOGGER.debug("Enter: MaximoBidiTransformer.transformToMaximoFormat(List<String> inStrs: "+inStrs+", String inFormat: "+inFormat+")");

        // The cast picks the Map overload; passing null means per-string failures still produce
        // null entries but are not reported anywhere.
        return transformToMaximoFormat(inStrs, inFormat, (Map<Integer, MXApplicationException>)null);
    }


    /**
     * Transforms the given List of Strings from a bidi format to the Maximo format. Any errors that occur in the
     * transformation of the String will result in a null value in the output List and a MXAppException being inserted
     * into the supplied Map. The Integer keys to the supplied Map will correlate to the List of Strings index where
     * the error occurred.
     *
     * @param List <String> inStrs - The given List of Strings to be transformed
     * @param String inFormat - The bidi format of the List of Strings to be transformed
     * @param Map<Integer, MXApplicationException> errors - The Map containing the Exceptions for each String that fails transformation
     * @return List<String> - The transformed List of Strings
     * @throws MXApplicationException - Will throw a MXAppException wrapping the internal exception if the transformer cannot be created
     *
     */
    public static List<String> transformToMaximoFormat(List <String> inStrs, String inFormat, Map<Integer, MXApplicationException> errors) throws MXApplicationException {
    	
    	MicUtil.INTEGRATIONLOGGER.debug("Enter: MaximoBidiTransformer.transformToMaximoFormat(List<String> inStrs: "+inStrs+", String inFormat: "+inFormat+", Map<Integer, MXApplicationException>"+") errors: "+errors+")");

        return transform(inStrs, inFormat, MAXIMO_INBOUND_ILYNN, errors);
    }


    /**
     * Transforms the given Document from a bidi format to the Maximo format.
     *
     * @param Document inDoc - The given Document of data to be transformed
     * @param String inFormat - The bidi format of the Document to be transformed
     * @return Document - The transformed Document
     * @throws MXApplicationException - Will throw a MXAppException wrapping an exception if any error occurs in any part of the overall transformation.
     *
     */
    public static Document transformToMaximoFormat(Document inDoc, String inFormat) throws MXApplicationException {
    	
    	MicUtil.INTEGRATIONLOGGER.debug("Enter: MaximoBidiTransformer.transformToMaximoFormat(Document inDoc: "+inDoc+", String inFormat: "+inFormat+")");

        // Default: no exclusions, and attributes are left untouched; only text nodes are
        // transformed.
        return transformToMaximoFormat(inDoc, inFormat, (Set<String>)null, false);
    }


    /**
     * Transforms the given Document from a bidi format to the Maximo format.
     *
     * @param Document inDoc - The given Document of data to be transformed
     * @param String inFormat - The bidi format of the Document to be transformed
     * @param Set<String> exclusionsSet - The Set of exclusions - all tags with names corresponding to those supplied in the Set will not be transformed
     * @return Document - The transformed Document
     * @throws MXApplicationException - Will throw a MXAppException wrapping an exception if any error occurs in any part of the overall transformation.
     *
     */
    public static Document transformToMaximoFormat(Document inDoc, String inFormat, Set<String> exclusionsSet) throws MXApplicationException {
    	
    	MicUtil.INTEGRATIONLOGGER.debug("Enter: MaximoBidiTransformer.transformToMaximoFormat(Document inDoc: "+inDoc+", String inFormat: "+inFormat+", Set<String> exclusionsSet: "+exclusionsSet+")");

        return transformToMaximoFormat(inDoc, inFormat, exclusionsSet, false);
    }


    /**
     * Transforms the given Document from a bidi format to the Maximo format.
     *
     * @param Document inDoc - The given Document of data to be transformed
     * @param String inFormat - The bidi format of the Document to be transformed
     * @param Set<String> exclusionsSet - The Set of exclusions - all tags with names corresponding to those supplied in the Set will not be transformed
     * @param boolean transformAttributes - Specify is the attributes should be transformed. True for yes, false for no.
     * @return Document - The transformed Document
     * @throws MXApplicationException - Will throw a MXAppException wrapping an exception if any error occurs in any part of the overall transformation.
     *
     */
    public static Document transformToMaximoFormat(Document inDoc, String inFormat, Set<String> exclusionsSet, boolean transformAttributes) throws MXApplicationException {
    	
    	MicUtil.INTEGRATIONLOGGER.debug("Enter: MaximoBidiTransformer.transformToMaximoFormat(Document inDoc: "+inDoc+", String inFormat: "+inFormat+"Set<String> exclusionsSet: "+exclusionsSet+", boolean transformAttributes: "+transformAttributes+")");

        // Inbound: the caller's format is the source and ILYNN is the target.
        return transform(inDoc, inFormat, MAXIMO_INBOUND_ILYNN, exclusionsSet, transformAttributes);
    }


    /**
     * Transforms the given String from the Maximo format to a bidi format.
     *
     * @param String text - The given String to be transformed
     * @param String outFormat - The bidi format of the resulting transformed String
     * @return String - The transformed String
     * @throws MXApplicationException - Will wrap and throw a BidiTransformationException thrown in the methods stack
     *
     */
    public static String transformFromMaximoFormat(String text, String outFormat) throws MXApplicationException {

        try {

        	MicUtil.INTEGRATIONLOGGER.debug("Enter: MaximoBidiTransformer.transformFromMaximoFormat(String text: "+text+", String outFormat: "+outFormat);

            // Outbound: ICYNN is the source and the caller's outFormat is the target.
            BidiTransformer transformer = new BidiTransformer(MAXIMO_OUTBOUND_ICYNN, outFormat);
            
            MicUtil.INTEGRATIONLOGGER.debug("Success: BidiTransformer has been successfully created");
            
            String result = transformer.transform(text);
            
            MicUtil.INTEGRATIONLOGGER.debug("Success: Text has been successfully transformed");
            
            return result;

        }
        catch (BidiTransformationException e){
        	
        	MicUtil.INTEGRATIONLOGGER.error("Failure: Internal Exception thrown");
        	
        	Object[] data = {e.getMessageData()};
            throw new MXApplicationException(EXCEPTION_GROUP, getExceptionMessageKey(e.getErrorCode()), data);
        }
    }


    /**
     * Transforms the given List of Strings from the Maximo format to a bidi format. Any errors that occur in the
     * transformation of a String will result in a null value in the output List.
     *
     * @param List <String> inStrs - The given List of Strings to be transformed
     * @param String outFormat - The bidi format of the resulting transformed List of Strings
     * @return List<String> - The transformed List of Strings
     * @throws MXApplicationException - Will throw a MXAppException wrapping the internal exception if the transformer cannot be created
     *
     */
    public static List<String> transformFromMaximoFormat(List <String> inStrs, String outFormat) throws MXApplicationException {
    	
    	MicUtil.INTEGRATIONLOGGER.debug("Enter: MaximoBidiTransformer.transformFromMaximoFormat(List<String> inStrs: "+inStrs+", String outFormat: "+outFormat+")");

        return transformFromMaximoFormat(inStrs, outFormat, (Map<Integer, MXApplicationException>)null);
    }


    /**
     * Transforms the given List of Strings from the Maximo format to a bidi format. Any errors that occur in the
     * transformation of the String will result in a null value in the output List and a MXAppException being inserted
     * into the supplied Map. The Integer keys to the supplied Map will correlate to the List of Strings index where
     * the error occurred.
     *
     * @param List <String> inStrs - The given List of Strings to be transformed
     * @param String outFormat - The bidi format of the resulting transformed List of Strings
     * @param Map<Integer, MXApplicationException> errors - The Map containing the Exceptions for each String that fails transformation
     * @return List<String> - The transformed List of Strings
     * @throws MXApplicationException - Will throw a MXAppException wrapping the internal exception if the transformer cannot be created
     *
     */
    public static List<String> transformFromMaximoFormat(List <String> inStrs, String outFormat, Map<Integer, MXApplicationException> errors) throws MXApplicationException {
    	
    	MicUtil.INTEGRATIONLOGGER.debug("Enter: MaximoBidiTransformer.transformFromMaximoFormat(List<String> inStrs: "+inStrs+", String outFormat: "+outFormat+", Map<Integer, MXApplicationException>"+") errors: "+errors+")");

        return transform(inStrs, MAXIMO_OUTBOUND_ICYNN, outFormat, errors);
    }


    /**
     * Transforms the given Document from the Maximo format to a bidi format.
     *
     * @param Document inDoc - The given Document of data to be transformed
     * @param String outFormat - The bidi format of the resulting transformed Document
     * @return Document - The transformed Document
     * @throws MXApplicationException - Will throw a MXAppException wrapping an exception if any error occurs in any part of the overall transformation.
     *
     */
    public static Document transformFromMaximoFormat(Document inDoc, String outFormat) throws MXApplicationException {
    	
    	MicUtil.INTEGRATIONLOGGER.debug("Enter: MaximoBidiTransformer.transformFromMaximoFormat(Document inDoc: "+inDoc+", String outFormat: "+outFormat+")");

        // Same defaults as the inbound overload: no exclusions and no attribute transformation.
        return transformFromMaximoFormat(inDoc, outFormat, (Set<String>)null, false);
    }


    /**
     * Transforms the given Document from the Maximo format to a bidi format.
     *
     * @param Document inDoc - The given Document of data to be transformed
     * @param String outFormat - The bidi format of the resulting transformed Document
     * @param Set<String> exclusionsSet - The Set of exclusions - all tags with names corresponding to those supplied in the Set will not be transformed
     * @return Document - The transformed Document
     * @throws MXApplicationException - Will throw a MXAppException wrapping an exception if any error occurs in any part of the overall transformation.
     *
     */
    public static Document transformFromMaximoFormat(Document inDoc, String outFormat, Set<String> exclusionsSet) throws MXApplicationException {
    	
    	MicUtil.INTEGRATIONLOGGER.debug("Enter: MaximoBidiTransformer.transformFromMaximoFormat(Document inDoc: "+inDoc+", String outFormat: "+outFormat+", Set<String> exclusionsSet: "+exclusionsSet+")");

        return transformFromMaximoFormat(inDoc, outFormat, exclusionsSet, false);
    }


    /**
     * Transforms the given Document from the Maximo format to a bidi format.
     *
     * @param Document inDoc - The given Document of data to be transformed
     * @param String outFormat - The bidi format of the resulting transformed Document
     * @param Set<String> exclusionsSet - The Set of exclusions - all tags with names corresponding to those supplied in the Set will not be transformed
     * @param boolean transformAttributes - Specify is the attributes should be transformed. True for yes, false for no.
     * @return Document - The transformed Document
     * @throws MXApplicationException - Will throw a MXAppException wrapping an exception if any error occurs in any part of the overall transformation.
     *
     */
    public static Document transformFromMaximoFormat(Document inDoc, String outFormat, Set<String> exclusionsSet, boolean transformAttributes) throws MXApplicationException {
    	
    	MicUtil.INTEGRATIONLOGGER.debug("Enter: MaximoBidiTransformer.transformFromMaximoFormat(Document inDoc: "+inDoc+", String outFormat: "+outFormat+", Set<String> exclusionsSet: "+exclusionsSet+", boolean transformAttributes: "+transformAttributes+")");

        // Outbound: ICYNN is the source and outFormat is the target.
        return transform(inDoc, MAXIMO_OUTBOUND_ICYNN, outFormat, exclusionsSet, transformAttributes);
    }


    // ===========================================================
    // --------------- Private Static Methods --------------------
    // ===========================================================

    /**
     * Transforms the given List of Strings from the given inFormat to the given outFormat. Any errors that occur in the
     * transformation of the String will result in a null value in the output List and a MXAppException being inserted
     * into the supplied Map. The Integer keys to the supplied Map will correlate to the List of Strings index where
     * the error occurred.
     *
     * @param List <String> inStrs - The given List of Strings to be transformed
     * @param String inFormat - The bidi format of the List of Strings to be transformed
     * @param String outFormat - outFormat - The bidi format of the resulting transformed List of Strings
     * @param Map<Integer, MXApplicationException> errors - The Map containing the Exceptions for each String that fails transformation
     * @return List<String> - The transformed List of Strings
     * @throws MXApplicationException - Will throw a MXAppException wrapping the internal exception if the transformer cannot be created
     *
     */
    private static List<String> transform(List <String> inStrs, String inFormat, String outFormat,
    		Map<Integer, MXApplicationException> errors) throws MXApplicationException {
    	
    	MicUtil.INTEGRATIONLOGGER.debug("Enter: MaximoBidiTransformer.transform(List<String> inStrs: "+inStrs+", String inFormat: "+inFormat+", String outFormat: "+outFormat+", Map<Integer, MXApplicationException>"+") errors: "+errors+")");

        // A null list gives null, but an empty list gives a new empty list, and the transformer is
        // never built for either, so an invalid format raises no error for these inputs.
        if (inStrs == null) {
            return null;
        }

        List<String> outStrs = new ArrayList<String>();

        if (inStrs.isEmpty()) {
            return outStrs;
        }

        // The outer catch covers only failures that escape the loop, such as building the
        // transformer; per-string failures are caught inside and do not stop the loop.
        try {

            // Instantiate the BidiTransformer
            BidiTransformer bidiTransformer = new BidiTransformer(inFormat,  outFormat);

            MicUtil.INTEGRATIONLOGGER.debug("Success: BidiTransformer has been successfully created");

            // i counts every element, failed or not, so it stays equal to the element's index in
            // inStrs and to its position in outStrs, and error map keys line up with both.
            int i = 0;
            int errs = 0;
            // Iterate through each String and transform it
            for (String s : inStrs) {
                try {
                    // Elements are transformed in order and the output list always ends up the
                    // same size as the input list.
                    outStrs.add(bidiTransformer.transform(s));
                }
                catch (BidiTransformationException e) {

                	MicUtil.INTEGRATIONLOGGER.debug("Error: String: ("+s+") has failed in transformation");

                    errs++;

                    // Add a null value for the string and the exception
                    // to the map, keyed by the index of the string
                    outStrs.add(null);

                    // Without a map the failure is visible only as the null entry and the debug
                    // log line.
                    if (errors != null) {
                         Object[] data = {e.getMessageData()};
                         errors.put(i, new MXApplicationException(EXCEPTION_GROUP, getExceptionMessageKey(e.getErrorCode()), data));
                    }
                }
                i++;
            } // for

            MicUtil.INTEGRATIONLOGGER.debug("Transformed: "+i+"String(s)");
            MicUtil.INTEGRATIONLOGGER.debug("Error in: "+errs+"String(s)");


        }
        catch (BidiTransformationException e){

        	MicUtil.INTEGRATIONLOGGER.error("Failure: Internal Exception thrown");

        	Object[] data = {e.getMessageData()};
        	// The internal exception was thrown - wrap it in a MXAppException
            throw new MXApplicationException(EXCEPTION_GROUP, getExceptionMessageKey(e.getErrorCode()), data);
        }

        return outStrs;
    }


    /**
     * Transforms the given Document from the given inFormat to the given outFormat.
     *
     * @param Document inDoc - The given Document of data to be transformed
     * @param String inFormat - The bidi format of the Document to be transformed
     * @param String outFormat - outFormat - The bidi format of the resulting transformed Document
     * @param Set<String> exclusionsSet - The Set of exclusions - all tags with names corresponding to those supplied in the Set will not be transformed
     * @param boolean transformAttributes - Specify is the attributes should be transformed. True for yes, false for no.
     * @return Document - The transformed Document
     * @throws MXApplicationException - Will throw a MXAppException wrapping an exception if any error occurs in any part of the overall transformation.
     *
     */
    private static Document transform(Document inDoc, String inFormat, String outFormat,
    		Set<String> exclusionsSet, boolean transformAttributes) throws MXApplicationException {

    	MicUtil.INTEGRATIONLOGGER.debug("Enter: MaximoBidiTransformer.transform(Document inDoc: "+inDoc+", String inFormat: "+inFormat+", String outFormat: "+outFormat+", Set<String> exclusionsSet: "+exclusionsSet+", boolean transformAttributes: "+transformAttributes+")");

        // A null document is rejected before a transformer is built, so it reports the
        // null-document key even if the formats are also invalid.
        if (inDoc == null) {
            // Throw the exception for a null XML document
            throw new MXApplicationException(EXCEPTION_GROUP, ERR_KEY_NULL_XML_DOCUMENT);
        }
        try {
            // Instantiate the BidiTransformer
            BidiTransformer bidiTransformer = new BidiTransformer(inFormat, outFormat);
            MicUtil.INTEGRATIONLOGGER.debug("Success: BidiTransformer has been successfully created");
            // Output this JDOM document as DOM and use the DOM traversal/visitor pattern to
            // perform the transformation

            DOMOutputter domOutputter = new DOMOutputter();
            // The JDOM document is converted to W3C DOM so the tree can be edited in place through
            // Node.setTextContent and setNodeValue.
            org.w3c.dom.Document domDoc = domOutputter.output(inDoc);

            MicUtil.INTEGRATIONLOGGER.debug("Success: JDOM document has been successfully converted to DOM document");

            Element current = domDoc.getDocumentElement();

            MicUtil.INTEGRATIONLOGGER.debug("Step-in: Calling MaximoBidiTransformer.parseChildren(Element current: "+current+")");
            // The DOM tree is changed in place; inDoc itself is not modified, and the result is a
            // new JDOM document rebuilt from the edited DOM.
            parseChildren(current, bidiTransformer, exclusionsSet, transformAttributes);

            DOMBuilder domBuilder = new DOMBuilder();
            Document resultDoc = domBuilder.build(domDoc);

            MicUtil.INTEGRATIONLOGGER.debug("Success: DOM document has been successfully converted back to JDOM document");

            MicUtil.INTEGRATIONLOGGER.debug("Success: Document has been successfully transformed");
            // Return the resulting JDOM document
            return  resultDoc;
        }
        catch (JDOMException e){
        	
        	MicUtil.INTEGRATIONLOGGER.error("Failure: JDOMException thrown");
        	
            // The JDOM exception was thrown - wrap it in a MXAppException
            throw new MXApplicationException(EXCEPTION_GROUP, ERR_KEY_BAD_XML_DOCUMENT, e);
        }
        catch (BidiTransformationException e){
        	
        	MicUtil.INTEGRATIONLOGGER.error("Failure: Internal Exception thrown");
        	
        	Object[] data = {e.getMessageData()};
            // The internal exception was thrown - wrap it in a MXAppException
            throw new MXApplicationException(EXCEPTION_GROUP, getExceptionMessageKey(e.getErrorCode()), data);
        }
    }


    /**
     * Iterates through all the Nodes of the given DOM Element and performs transformations
     * on all TEXT nodes and the transformable attribute nodes
     *
     * @param Element current - The Element on which bidi transformations should be performed
     * @param BidiTransformer bidiTransformer - The BidiTransformer that will perform the transformations
     * @param Set<String> exclusionsSet - The Set of exclusions - all tags with names corresponding to those supplied in the Set will not be transformed
     * @param boolean transformAttributes - Specify is the attributes should be transformed. True for yes, false for no.
     * @throws MXApplicationException - Will be thrown if the BidiTransformationException is encountered in the transformations.
     *
     */
    private static void parseChildren(Element current, BidiTransformer bidiTransformer,
    		Set<String> exclusionsSet, boolean transformAttributes) throws MXApplicationException {

        // Recursion stops here, but callers only pass elements; a document with no root element
        // ends the walk immediately.
        if (current == null) {
            return;
        }

        // Any transformer failure aborts the whole walk, so a document comes back either fully
        // transformed or not at all, unlike the list method that returns partial results.
        try {
            NodeList children = current.getChildNodes();
            // The length is read once; transforming text in place does not add or remove child
            // nodes, so the index loops stay valid.
            int length = children.getLength();

            // If the tag is not in the exclusions set - perform the required transformations
            if (exclusionsSet == null || !exclusionsSet.contains(current.getTagName())) {
                for (int i = 0; i < length; i++) {
                    Node tmp = children.item(i);
                    // We only want w3c.dom.Node.TEXT_NODE Nodes - if we have one then transform it's content
                    if (tmp.getNodeType() == Node.TEXT_NODE) {
                        String text = tmp.getTextContent();
                        // Empty text nodes are skipped so the transformer is never called with an
                        // empty string.
                        if (text != null && text.length() != 0) {
                            tmp.setTextContent(bidiTransformer.transform(text));
                        }
                    }
                }
                // If we are to transform the attributes of the current element and it has some
                if (transformAttributes && current.hasAttributes()) {
                    NamedNodeMap attributes = current.getAttributes();
                    int attrLength = attributes.getLength();
                    for (int i = 0; i < attrLength; i++) {
                        // All attribute nodes are ATTRIBUTE Type - no need to check type
                        Node attribute = attributes.item(i);
                        // Every attribute is transformed regardless of name, including namespace
                        // declarations, and the exclusion set is the only way to protect them.
                        attribute.setNodeValue(bidiTransformer.transform(attribute.getNodeValue()));
                    }
                }
            }

            // Now actually continue parsing the tree
            for (int i = 0; i < length; i++) {
                Node tmp = children.item(i);
                // We only want Element Nodes - proceed down the tree
                if (tmp.getNodeType() == Node.ELEMENT_NODE) {
                    parseChildren((Element)tmp, bidiTransformer, exclusionsSet, transformAttributes);
                }
            }
        }
        catch (BidiTransformationException e) {
        	MicUtil.INTEGRATIONLOGGER.error("Failure: Internal Exception thrown");
            Object[] data = {e.getMessageData()};
            throw new MXApplicationException(EXCEPTION_GROUP, getExceptionMessageKey(e.getErrorCode()), data);
        }
    }


    /**
     * Returns the key that should be used to get a message from the bundle for the given BidiTransformationException error code.
     * Will map the given error code onto one of the exception message keys used by the MXAppExcpetion
     *
     * @param errorCode - The error code of the BidiTransformationException to be mapped to a exception message key
     *
     * @return String - the key that should be used to get a message from the bundle for the given error code
     *
     */
    private static String getExceptionMessageKey(int errorCode) {
        String key = ERR_KEY_UNKNOWN_ERROR;
        switch(errorCode) {
            case 1:
            case 2:
            case 4:
            case 8:
            case 16:
            case 31:
            case 102:
                key = ERR_KEY_INVALID_ATTRIBUTES;
                break;
            case 100:
            case 101:
                key = ERR_KEY_INVALID_IN_OUT_ATTRIBUTES;
                break;
            case 103:
                key = ERR_KEY_NULL_ATTRIBUTES;
                break;
            case 104:
                key = ERR_KEY_NULL_XML_DOCUMENT;
                break;

        }
        return key;

    }

}
