package psdi.iface.app.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import psdi.iface.mic.MicUtil;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.NonPersistentMbo;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The import or export of records through an object structure (MAXINTOBJECT): the records are
 * those of the structure's top object (its MAXINTOBJDETAIL row without a parent). An XML file has
 * the structure's name as its root element and an element named after the object for each record,
 * holding an element for each attribute; a flat file has the structure's name on its first line,
 * the attribute names on the second and a record on each further line, its fields separated by
 * the delimiter.
 */
public class MaxIfaceLoad extends NonPersistentMbo implements MaxIfaceLoadRemote
{
    public MaxIfaceLoad(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    // the top object of the object structure named by intobjectname
    private String topObject() throws MXException, RemoteException
    {
        String structure = getString("intobjectname");
        MboSetRemote details = getMboServer().getMboSet("MAXINTOBJDETAIL", getUserInfo());
        // The top object is the structure's detail row without a parent; the structure name is
        // bound as a parameter, not pasted into the clause.
        SqlFormat sqf = new SqlFormat("intobjectname = :1 and parentobjname is null");
        sqf.setString(1, structure);
        details.setWhere(sqf.format());
        MboRemote top = details.getMbo(0);
        // A structure with no top object refuses both import and export.
        if (top == null)
            throw new MXApplicationException("iface", "nointobject", new Object[] {structure});
        return top.getString("objectname");
    }

    private boolean isXml() throws MXException, RemoteException
    {
        // FILETYPE is compared by its internal value, so any synonym of XML in INTFILEFORMAT
        // counts as XML; every other value is read as a flat file.
        return getTranslator().toInternalString("INTFILEFORMAT", getString("filetype"), this).equals("XML");
    }

    private String delimiter() throws MXException, RemoteException
    {
        // A comma unless the record names a delimiter.
        return isNull("delimiter") ? "," : getString("delimiter");
    }

    /**
     * Adds the records of the file to the top object of the structure, all saved together, or,
     * for a preview, none; a file of another structure or an attribute the object lacks refuses
     * the whole file. Answers the row of the last record (one less than their count).
     */
    public int importData(InputStream in) throws MXException, RemoteException
    {
        String structure = getString("intobjectname");
        String objectName = topObject();
        List<List<String[]>> records = new ArrayList<List<String[]>>();
        String head;
        try
        {
            // The whole file is read into memory before any record is added, so a bad line refuses
            // the file with nothing added.
            head = isXml() ? readXml(in, objectName, records) : readFlat(in, records);
        }
        catch (MXException e)
        {
            // Application errors pass through unchanged; only other failures, such as XML parsing
            // or I/O, become invalidfile.
            throw e;
        }
        catch (Exception e)
        {
            throw new MXApplicationException("iface", "invalidfile", new Object[] {getString("filename")}, e);
        }
        // The head must match the structure name, ignoring letter case.
        if (!structure.equalsIgnoreCase(head))
            throw new MXApplicationException("iface", "wrongintobject", new Object[] {head, structure});

        MboSetRemote target = getMboServer().getMboSet(objectName, getUserInfo());
        // A where clause that matches nothing, so the set holds only the records added here and
        // fetches no existing rows.
        target.setWhere("1=0");
        for (List<String[]> record : records)
        {
            // setValue runs the usual validation; a value it refuses stops the import before
            // anything is saved.
            MboRemote mbo = target.add();
            for (String[] value : record)
                mbo.setValue(value[0], value[1]);
        }
        // A preview validates every record but saves none.
        if (!getBoolean("ispreview"))
            target.save();
        // A file with no records gives -1.
        return records.size() - 1;
    }

    // the records of an XML file; answers the name of its root element
    private static String readXml(InputStream in, String objectName, List<List<String[]>> records) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Refusing a DOCTYPE keeps the parser from reading external entities or expanding declared
        // ones.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(null);
        Document doc = builder.parse(in);
        Element root = doc.getDocumentElement();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
        {
            // Text and comments between record elements are skipped.
            if (n.getNodeType() != Node.ELEMENT_NODE)
                continue;
            // Every record element must be named after the top object, ignoring letter case.
            if (!n.getNodeName().equalsIgnoreCase(objectName))
                throw new MXApplicationException("iface", "wrongobject", new Object[] {n.getNodeName(), objectName});
            List<String[]> record = new ArrayList<String[]>();
            // Only child elements become fields, named by their element; getTextContent joins the
            // text of anything nested inside.
            for (Node a = n.getFirstChild(); a != null; a = a.getNextSibling())
                if (a.getNodeType() == Node.ELEMENT_NODE)
                    record.add(new String[] {a.getNodeName(), a.getTextContent()});
            records.add(record);
        }
        return root.getNodeName();
    }

    // the records of a flat file; answers the name on its first line
    private String readFlat(InputStream in, List<List<String[]>> records) throws Exception
    {
        String delimiter = delimiter();
        // Read as UTF-8, the encoding write uses.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String first = reader.readLine();
        String names = reader.readLine();
        // A file shorter than two lines lacks the structure name or the header and is refused.
        if (first == null || names == null)
            throw new MXApplicationException("iface", "invalidfile", new Object[] {getString("filename")});
        // Pattern.quote makes the delimiter literal, so "|" or "." are not read as regex; the
        // limit -1 keeps trailing empty fields, so "a,b," gives three fields.
        String[] columns = names.split(java.util.regex.Pattern.quote(delimiter), -1);
        for (String line; (line = reader.readLine()) != null; )
        {
            // Blank lines are skipped rather than read as a record of empty fields.
            if (line.trim().length() == 0)
                continue;
            String[] fields = line.split(java.util.regex.Pattern.quote(delimiter), -1);
            // Every line must have exactly as many fields as the header; e.g. a header of 3 names
            // and the line "x,y" refuse the file.
            if (fields.length != columns.length)
                throw new MXApplicationException("iface", "invalidfile", new Object[] {getString("filename")});
            List<String[]> record = new ArrayList<String[]>();
            for (int i = 0; i < columns.length; i++)
                record.add(new String[] {columns[i].trim(), fields[i]});
            records.add(record);
        }
        // Only the first field of the first line is the structure name; anything after a delimiter
        // there is ignored.
        return first.split(java.util.regex.Pattern.quote(delimiter), -1)[0].trim();
    }

    public String exportData(MboSetRemote set, String appName) throws MXException, RemoteException
    {
        List<MboRemote> mbos = new ArrayList<MboRemote>();
        // Walks the set until getMbo answers null, fetching every record into the list.
        for (int i = 0; set.getMbo(i) != null; i++)
            mbos.add(set.getMbo(i));
        return write(mbos, set.getMboSetInfo().getMboValuesInfo());
    }

    public String exportData(MboRemote mbo, String appName) throws MXException, RemoteException
    {
        List<MboRemote> mbos = new ArrayList<MboRemote>();
        mbos.add(mbo);
        // A single record is written in the same layout as a set.
        return write(mbos, mbo.getThisMboSet().getMboSetInfo().getMboValuesInfo());
    }

    /**
     * Writes the records, with their persistent attributes, to a file under appexport/xmlfiles
     * (or flatfiles) of the integration global directory and answers its name.
     */
    private String write(List<MboRemote> mbos, java.util.Enumeration<MboValueInfo> infos) throws MXException, RemoteException
    {
        String structure = getString("intobjectname");
        String objectName = topObject();
        boolean xml = isXml();
        String delimiter = delimiter();
        List<String> names = new ArrayList<String>();
        // Persistent attributes only, in the dictionary's order; this fixes the column order of
        // every record.
        for (MboValueInfo info : java.util.Collections.list(infos))
            if (info.isPersistent())
                names.add(info.getName());
        StringBuilder text = new StringBuilder();
        // The XML root is the structure name, which readXml answers as the head; a flat file's
        // first line names the structure and the second lists the columns.
        if (xml)
            text.append('<').append(structure).append(">\n");
        else
            text.append(structure).append('\n').append(String.join(delimiter, names)).append('\n');
        for (MboRemote mbo : mbos)
        {
            if (xml)
                text.append("<").append(objectName).append('>');
            for (int i = 0; i < names.size(); i++)
            {
                // In XML, '&', '<' and '>' are escaped; in a flat file the delimiter and line
                // breaks become spaces, so "a,b" with a comma delimiter is written "a b" and the
                // column count holds.
                String value = mbo.getString(names.get(i));
                if (xml)
                    text.append('<').append(names.get(i)).append('>').append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                        .append("</").append(names.get(i)).append('>');
                else
                    text.append(i == 0 ? "" : delimiter).append(value.replace(delimiter, " ").replace('\n', ' ').replace('\r', ' '));
            }
            text.append(xml ? "</" + objectName + ">\n" : "\n");
        }
        if (xml)
            text.append("</").append(structure).append(">\n");
        // The name is the structure, an underscore and a millisecond stamp of the server's date,
        // ending .xml or .txt.
        String fileName = structure + "_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(MXServer.getMXServer().getDate()) + (xml ? ".xml" : ".txt");
        // Under the integration global directory: appexport/xmlfiles or appexport/flatfiles.
        File dir = new File(new File(MicUtil.getGlobalDir(), "appexport"), (xml ? "xml" : "flat") + "files");
        File file = new File(dir, fileName);
        try
        {
            // Creates the folders on first use; Files.write replaces an existing file of the same
            // name.
            Files.createDirectories(dir.toPath());
            Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            throw new MXApplicationException("iface", "exportfailed", new Object[] {file.getPath()}, e);
        }
        // The file name, not its path, is kept on the record and returned.
        setValue("filename", fileName, NOACCESSCHECK);
        return fileName;
    }
}
