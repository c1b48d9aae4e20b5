package psdi.iface.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.jdom.CDATA;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.EntityRef;
import org.jdom.ProcessingInstruction;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import psdi.iface.mic.MicUtil;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * Static helpers that convert between XML files, byte arrays, strings and JDOM Documents. Failures
 * are logged to the integration logger and rethrown as MXSystemException or
 * MXApplicationException.
 */
public class XMLUtils
{
  /**
   * Indent Char String
   */
  public static final String XML_INDENT_CHAR = "  ";

  /**
   * Move the cdata and other element type contents of the source Element to a
   * new list.
   *
   * @param parentElem
   * @return java.util.List
   */
  public static List copyContent(Element parentElem)
  {
    // we are going to copy the content and then remove it from parent
    // first take a snapshot of getContent() and then move the entries into the list
    List contentList = new ArrayList(parentElem.getContent());
    // The loop walks this copy, not the live content list, so removing entries from the parent
    // does not shift the indexes still to be visited.
    int size = contentList.size();
    List clonedList = new ArrayList(size);

    for (int i = 0; i < size; i++)
    {
      Object content = contentList.get(i);
      // remove from parent and add to the list
      boolean removed = false;
      // Only CDATA, Element, Comment, EntityRef and ProcessingInstruction are moved. Plain Text,
      // including whitespace between elements, stays on the parent and is left out of the result.
      if (content instanceof CDATA)
      {
        parentElem.removeContent((CDATA) content);
        clonedList.add(content);
      }
      else if (content instanceof Element)
      {
        System.out.println("got element" + ((Element)content).getName());
        parentElem.removeContent((Element) content);
        clonedList.add(content);
      }
      else if (content instanceof Comment)
      {
        parentElem.removeContent((Comment) content);
        clonedList.add(content);
      }
      else if (content instanceof EntityRef)
      {
        parentElem.removeContent((EntityRef) content);
        clonedList.add(content);
      }
      else if (content instanceof ProcessingInstruction)
      {
        parentElem.removeContent((ProcessingInstruction) content);
        clonedList.add(content);
      }
    }
    // Entries keep document order and have no parent, so they can be added to another element. The
    // list is empty when the parent held none of these types.
    return clonedList;
  }

  /**
   * Convert a given xml file into byte array.
   *
   * @param String
   *          filepath
   * @return a byte array containing xml content, null if the file does not exist.
   * @throws MXException
   */
  public static byte[] readXMLFileToBytes(String filepath) throws MXException
  {
    FileInputStream fis = null;
    byte[] byteData = null;
    try
    {
      File file = new File(filepath);
      // A missing path gives null rather than an exception; readXMLFileToDocument relies on this.
      if (file.exists())
      {
        fis = new FileInputStream(file);
        byteData = new byte[(int) file.length()];
        fis.read(byteData);
        // The finally block closes the stream again; a second close on a FileInputStream has no
        // effect.
        fis.close();
      }
    }
    catch (FileNotFoundException e)
    {
      MicUtil.INTEGRATIONLOGGER.error("File is not found: " + filepath, e);
      // This can still happen after exists() returns true, for example when the path is a
      // directory or cannot be read. It is reported as "nofile".
      throw new MXSystemException("iface", "nofile", e);
    }
    catch (IOException e)
    {
      MicUtil.INTEGRATIONLOGGER.error("IO Exception Reading file: " + filepath,
          e);
      throw new MXSystemException("iface", "ioerror", e);
    }
    catch (Exception e)
    {
      MicUtil.INTEGRATIONLOGGER.error(
          "Exception Reading file: " + filepath, e);
      // Any other failure, such as a runtime exception, becomes the generic system/major error.
      throw new MXSystemException("system", "major", e);
    }
    finally
    {
      try
      {
        if (fis != null)
          fis.close();
      }
      catch (Exception e)
      {
        // An exception thrown here replaces any exception already leaving the try block.
        throw new MXSystemException("system", "major", e);
      }
    }
    return byteData;
  }

  /**
   * Convert Document to pretty format XML file byte array.
   *
   * @param org.jdom.Document
   *          doc
   * @return byte array with XML string.
   * @throws MXException
   */
  public static byte[] convertDocumentToBytes(Document doc) throws MXException
  {
    ByteArrayOutputStream bo = null;
    try
    {
      bo = new ByteArrayOutputStream();
      // Pretty format indents by two spaces and puts each element on its own line, so the output
      // text can differ from the source even for the same document.
      XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
      outputter.output(doc, bo);
      return bo.toByteArray();
    }
    catch (Throwable th)
    {
      // Throwable is caught, so Errors are also logged and wrapped as system/major.
      if (MicUtil.INTEGRATIONLOGGER.isErrorEnabled())
        MicUtil.INTEGRATIONLOGGER.error(
            "Critical error encountered in convertDocumentToBytes", th);

      throw new MXSystemException("system", "major", th);
    }
    finally
    {
      try
      {
        // Closing a ByteArrayOutputStream has no effect; the bytes have already been copied out.
        bo.close();
      }
      catch (Exception e)
      {
        throw new MXSystemException("system", "major", e);
      }
    }
  }

  /**
   * Read in the resource and convert to a Document object
   *
   * @param String
   *          resource
   * @return org.jdom.Document
   * @throws Exception
   */
  public static Document getResourceAsDocument(String resource)
      throws Exception
  {
    // The name is resolved relative to this class's package unless it starts with "/".
    InputStream ip = XMLUtils.class.getResourceAsStream(resource);
    // A missing resource gives null; parse failures are thrown unwrapped.
    if (ip == null)
      return null;
    // Build a JDOM Document from the input stream
    SAXBuilder builder = new SAXBuilder();
    Document doc = builder.build(ip);
    return doc;
  }

  /**
   * This API creates a Document object from the XML file specified by the
   * filepath. Returns null if the file does not exist
   *
   * @param filepath
   *          fully qualified path of the XML file
   * @return Document in case of success, null if the file does not exist
   * @throws MXException
   *           on error
   */
  public static Document readXMLFileToDocument(String filepath)
      throws MXException
  {
    byte[] byteData = readXMLFileToBytes(filepath);
    // Null only when the file does not exist. An existing empty file gives a zero-length array,
    // which fails to parse and raises system/major.
    return byteData == null ? null : convertBytesToDocument(byteData) ;
    
  }

  /**
   * Create a Document from the given byted data
   *
   * @param byte[]
   *          byteData
   * @return org.jdom.Document
   * @throws MXException
   */
  public static Document convertBytesToDocument(byte[] byteData)
      throws MXException
  {
    try
    {
      SAXBuilder builder = new SAXBuilder();
      // do not resolve external entities
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      // Both features must be set before build() for them to take effect on this parse.
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      Document doc = builder.build(new ByteArrayInputStream(byteData));
      return doc;
    }
    catch (Exception e)
    {
      if (MicUtil.INTEGRATIONLOGGER.isErrorEnabled())
        MicUtil.INTEGRATIONLOGGER.error(
            "Problem converting bytes to document", e);
      // Every parse failure ends up here, including malformed input, an empty array and a null
      // array.
      throw new MXSystemException("system", "major", e);
    }
  }

  /**
   * Convert the given xml string to a document
   *
   * @return org.jdom.Document
   */
  public static Document convertXMLStringToDocument(String xmlStr,
      String encoding) throws MXException
  {
    byte[] xmlBytes = null;

    // Without an encoding, the platform default charset is used. A null xmlStr is reported as
    // bytetostringerror when an encoding is given, and throws NullPointerException when it is not.
    if (encoding != null)
    {
      try
      {
        xmlBytes = xmlStr.getBytes(encoding);
      }
      catch (Exception e)
      {
        // An unknown or unsupported charset name is reported with that name as the message
        // parameter. The original exception is not chained.
        Object[] param =
        { encoding };
        throw new MXApplicationException("iface", "bytetostringerror", param);
      }
    }
    else
      xmlBytes = xmlStr.getBytes();

    return convertBytesToDocument(xmlBytes);
  }

  /**
   * Writes the content of a Document to a file. If an existing
   * file is supplied, data in the file is overwritten
   *
   * @param doc
   *          org.jdom.Document
   * @param filepath
   *          fully qualified path of the destination XML file
   * @throws MXException
   *           on error
   *
  ***********************************************************************
  ** Prefer to use writeDocumentToXMLFile(Document doc,String filepath)*
  ***********************************************************************
   */
  @Deprecated
  public static void writeDocumentToXMLFile(Document doc, String filepath,
      String filebackup) throws MXException
  {
    // Behaves the same as the two-argument overload.
    FileOutputStream fos = null;
    File outFile = new File(filepath);
    if (outFile.exists())
      outFile.delete();

    try
    {
      fos = new FileOutputStream(filepath);
      XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
      outputter.output(doc, fos);
    }
    catch (Exception e)
    {
      if (MicUtil.INTEGRATIONLOGGER.isErrorEnabled())
        MicUtil.INTEGRATIONLOGGER.error("IO Exception writing to file: "
            + filepath, e);

      throw new MXSystemException("system", "major", e);
    }
    finally
    {
      try
      {
        if (fos != null)
          fos.close();
      }
      catch (Exception e)
      {
        MicUtil.INTEGRATIONLOGGER.error("IO Exception closing the file: "
            + filepath);
        throw new MXSystemException("system", "major", e);
      }
    }
  }

  /**
   * Writes the content of a Document to a file. If an existing
   * file is supplied, data in the file is overwritten
   *
   * @param doc
   *          org.jdom.Document
   * @param filepath
   *          fully qualified path of the destination XML file
   * @throws MXException
   *           on error
   */
  public static void writeDocumentToXMLFile(Document doc, String filepath)
      throws MXException
  {
    FileOutputStream fos = null;
    File outFile = new File(filepath);
    // The old file is deleted before the new one is opened, so if the write fails there is no
    // previous content left at that path.
    if (outFile.exists())
      outFile.delete();

    try
    {
      fos = new FileOutputStream(filepath);
      XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
      outputter.output(doc, fos);
    }
    catch (Exception e)
    {
      if (MicUtil.INTEGRATIONLOGGER.isErrorEnabled())
        MicUtil.INTEGRATIONLOGGER.error("IO Exception writing to file: "
            + filepath, e);

      throw new MXSystemException("system", "major", e);
    }
    finally
    {
      try
      {
        if (fos != null)
          fos.close();
      }
      catch (Exception e)
      {
        // The close failure is logged without its exception; the exception is chained into the
        // MXSystemException instead.
        MicUtil.INTEGRATIONLOGGER.error("IO Exception closing the file: "
            + filepath);
        throw new MXSystemException("system", "major", e);
      }
    }
  }

  /**
   * Writes the content of a byte array to a file. If an existing file is
   * supplied, data in the file is overwritten
   *
   * @param in
   *          byte[] xml to write.
   * @param filepath
   *          fully qualified path of the destination XML file
   * @throws MXException
   *           on error
   *
  ******************************************************************************
  **  If it is already known that the supplied byte[] is in xml format prefered*
  **  to use writeBytesToXMLFile(byte[] in, String filepath)                   *
  **  unless the XML is known to have good formatting next method pretty prints*
  **  the byte[] prior to writing                                              *
  ******************************************************************************
   */
  @Deprecated
  public static void writeBytesToXMLFile(byte[] in, String filepath,
      String top) throws MXException
  {
    // Delegates to the two-argument form, so the bytes are written as they are, not pretty
    // printed.
    writeBytesToXMLFile(in, filepath);
  }

  /**
   * Prints the byte[] as properly formatted xml
   *
   * @throws MXException
   *
   */
  public static byte[] prettyPrintXML(byte[] xml) throws MXException
  {
    // The input must be well-formed XML because it is parsed into a Document first. For example,
    // <a><b/></a> comes back with an XML declaration, then <b /> on its own line indented by two
    // spaces.
    return convertDocumentToBytes(convertBytesToDocument(xml));
  }

  /**
   * Writes the content of a byte array to a file as is, without pretty printing
   *
   * @param in
   *          byte[] the xml to write
   * @param filepath
   *          String file where to write the xml
   * @throws MXException
   *
   */
  public static void writeBytesToXMLFile(byte[] in, String filepath)
      throws MXException
  {
    // Writes the raw bytes without parsing them.
    writeBytesToXMLFile(in, filepath, false);
  }

  /**
   * Writes the content of a byte array to a file in XML format. If the indicate
   * argument is true then the raw bytes will be pretty printed as XML if the
   * raw bytes are valid XML content.
   *
   * @param in
   *          byte[] data to write
   * @param filepath
   *          fully qualified path of the destination XML file
   * @param prettyPrint
   *          boolean indicating if the raw data should be pretty printed
   * @throws MXException
   */
  public static void writeBytesToXMLFile(byte[] in, File filepath,
      boolean prettyPrint) throws MXException
  {
    // Null input is skipped and no file is created or truncated. An empty array produces an empty
    // file, unless prettyPrint is true, in which case parsing fails.
    if (in == null)
      return;

    FileOutputStream fo = null;

    // Prep the output
    if (prettyPrint)
    {
      // Build the XML Document if indention is requested
      Document doc = convertBytesToDocument(in);
      // Output the XML Doc as bytes that are pretty printed
      in = convertDocumentToBytes(doc);
    }

    // Pretty printing runs before the file is opened, so a parse failure leaves any existing file
    // untouched.
    try
    {
      // An existing file is truncated here rather than deleted first.
      fo = new FileOutputStream(filepath);
      fo.write(in);
    }
    catch (Exception e)
    {
      if (MicUtil.INTEGRATIONLOGGER.isErrorEnabled())
        MicUtil.INTEGRATIONLOGGER.error("IO Exception writing to file: "
            + filepath, e);

      throw new MXSystemException("system", "major", e);
    }
    finally
    {
      try
      {
        if (fo != null)
          fo.close();
      }
      catch (Exception e)
      {
        MicUtil.INTEGRATIONLOGGER.error("IO Exception closing the file: "
            + filepath);
        throw new MXSystemException("system", "major", e);
      }
    }
  }

  /**
   * Writes the content of a byte array to a file in XML format. If the indicate
   * argument is true then the raw bytes will be pretty printed as XML if the
   * raw bytes are valid XML content.
   *
   * @param in
   *          byte[] data to write
   * @param filepath
   *          fully qualified path of the destination XML file
   * @param prettyPrint
   *          boolean indicating if the raw data should be pretty printed
   * @throws MXException
   */
  public static void writeBytesToXMLFile(byte[] in, String filepath,
      boolean prettyPrint) throws MXException
  {
    // Same rules as the File overload.
    writeBytesToXMLFile(in, new File(filepath), prettyPrint);
  }

  /**
   * Returns the string representation of an XML Element
   *
   * @param element
   *          org.jdom.Element
   * @return String
   * @throws MXException
   *           on error
   */
  public static String prettyPrintXML(Element element) throws MXException
  {
    ByteArrayOutputStream bo = null;
    try
    {
      bo = new ByteArrayOutputStream();
      // An Element is written without an XML declaration.
      XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
      outputter.output(element, bo);
      return new String(bo.toByteArray());
    }
    catch (Throwable th)
    {
      // Failures are reported as dm/ParseXMLError, unlike the system/major used elsewhere in this
      // class.
      throw new MXApplicationException("dm", "ParseXMLError", th);
    }
    finally
    {
      try
      {
        bo.close();
      }
      catch (Exception e)
      {
        throw new MXSystemException("system", "major", e);
      }
    }
  }
}
