package psdi.iface.intertables;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * Flattens a message of an object structure to the rows of an interface table: a row for each
 * record of the top object, its values by upper-case name, with the record's action and the
 * message's language (the root's language attribute).
 */
public class StructureToFlat
{
    private final List<String> actions = new ArrayList<String>();
    private String transLanguage;

    public StructureToFlat()
    {
    }

    public List<Map<String, String>> convertToFlat(String mosName, byte[] data) throws MXException
    {
        Document doc;
        try
        {
            SAXBuilder builder = new SAXBuilder();
            // With this feature set, a message that carries a DOCTYPE fails to parse and is
            // reported as invalidxml.
            builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            doc = builder.build(new java.io.ByteArrayInputStream(data));
        }
        catch (Exception e)
        {
            throw new MXSystemException("iface", "invalidxml", e);
        }
        Element root = doc.getRootElement();
        // Null where the root has no language attribute.
        transLanguage = root.getAttributeValue("language");
        Element set = root.getChild(mosName + "Set");
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        // The actions list is cleared first so that action i always belongs to row i of this
        // message only.
        actions.clear();
        // Without a <mosName>Set element, the root's own children are taken as the records.
        for (Object o : (set == null ? root : set).getChildren())
        {
            Element record = (Element) o;
            Map<String, String> row = new LinkedHashMap<String, String>();
            for (Object v : record.getChildren())
            {
                Element value = (Element) v;
                // Only leaf elements become values, so the elements of child objects are left out.
                // A repeated name keeps its last value.
                if (value.getChildren().isEmpty())
                    row.put(value.getName().toUpperCase(), value.getTextTrim());
            }
            rows.add(row);
            // Null where the record has no action attribute.
            actions.add(record.getAttributeValue("action"));
        }
        return rows;
    }

    /**
     * The action of each row, in order.
     */
    public List<String> getActionsForPrimaryTable()
    {
        return actions;
    }

    public String getTransLanguage()
    {
        return transLanguage;
    }
}
