package psdi.iface.mic;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The records of a message of an object structure:
 * &lt;verb+STRUCTURE&gt;&lt;STRUCTURESet&gt;&lt;OBJECT action=".."&gt;&lt;ATTRIBUTE&gt;value&lt;/ATTRIBUTE&gt;..
 * &lt;CHILDOBJECT&gt;..&lt;/CHILDOBJECT&gt;&lt;/OBJECT&gt;..&lt;/STRUCTURESet&gt;&lt;/verb+STRUCTURE&gt;, the verb one of
 * Sync, Create, Update, Delete, Publish or none. The data of the current record is what the
 * processing classes read.
 */
public class StructureData
{
    /**
     * VERBS and VERBACTIONS pair by index, so both must keep the same length and order. Sync and
     * Publish give AddChange, Query gives none.
     */
    private static final String[] VERBS = {"Sync", "Create", "Update", "Delete", "Publish", "Query"};
    private static final String[] VERBACTIONS = {"AddChange", "Add", "Change", "Delete", "AddChange", null};

    private final Document doc;
    private final String mosName;
    private final String verb;
    private Element current;

    public StructureData(Document doc, String mosName) throws MXException
    {
        this.doc = doc;
        this.mosName = mosName.toUpperCase();
        String root = doc.getRootElement().getName();
        String v = null;
        // The root must be exactly a verb plus the upper-cased structure name. For MXASSET,
        // SyncMXASSET matches but syncMXASSET does not.
        for (String candidate : VERBS)
            if (root.equals(candidate + this.mosName))
                v = candidate;
        // A root that is just the structure name, in any case, has no verb. Any other root is
        // rejected.
        if (v == null && !root.equalsIgnoreCase(this.mosName))
            throw new MXApplicationException("iface", "wrongmessage", new Object[] {root, this.mosName});
        this.verb = v;
    }

    public String getVerb()
    {
        return verb;
    }

    /**
     * The records of the top object: the elements of the structure's Set element, or those
     * directly under the root where there is none.
     */
    public List<Element> getPrimaryRecords(String objectName)
    {
        Element set = null;
        // The Set element is matched ignoring case. Where there are several, the last is taken.
        for (Object o : doc.getRootElement().getChildren())
            if (((Element) o).getName().equalsIgnoreCase(mosName + "Set"))
                set = (Element) o;
        return children(set == null ? doc.getRootElement() : set, objectName);
    }

    /**
     * The records of the child object within the current record.
     */
    public List<Element> getChildRecords(String objectName)
    {
        // A current record must be set first.
        return children(current, objectName);
    }

    private static List<Element> children(Element parent, String name)
    {
        List<Element> list = new ArrayList<Element>();
        for (Object o : parent.getChildren())
            if (((Element) o).getName().equalsIgnoreCase(name))
                list.add((Element) o);
        return list;
    }

    public Element getCurrentElement()
    {
        return current;
    }

    public void setCurrentElement(Element current)
    {
        this.current = current;
    }

    /**
     * Only elements without elements count as values, so a child record of the same name is never
     * read as one. The first match wins.
     */
    private Element field(String name)
    {
        for (Object o : current.getChildren())
        {
            Element e = (Element) o;
            if (e.getName().equalsIgnoreCase(name) && e.getChildren().isEmpty())
                return e;
        }
        return null;
    }

    /**
     * The names (upper case) of the current record's values: its elements without elements.
     */
    public List<String> getCurrentDataNames()
    {
        List<String> names = new ArrayList<String>();
        for (Object o : current.getChildren())
        {
            Element e = (Element) o;
            if (e.getChildren().isEmpty())
                names.add(e.getName().toUpperCase());
        }
        return names;
    }

    public boolean isInCurrentData(String name)
    {
        return field(name) != null;
    }

    public boolean isCurrentDataNull(String name)
    {
        Element e = field(name);
        // A value of only whitespace counts as null.
        return e == null || e.getTextTrim().length() == 0;
    }

    /**
     * The value of the current record, or null where it is not there or empty.
     */
    public String getCurrentData(String name)
    {
        Element e = field(name);
        return e == null || e.getTextTrim().length() == 0 ? null : e.getTextTrim();
    }

    public boolean getCurrentDataAsBoolean(String name)
    {
        return MicUtil.isTrue(getCurrentData(name));
    }

    /**
     * The action of the current record: its action attribute, else the one of the message's verb.
     */
    public String getAction()
    {
        // An action attribute of blanks counts as none. Without a current record only the verb
        // decides.
        String action = current == null ? null : current.getAttributeValue("action");
        if (action != null && action.trim().length() > 0)
            return action.trim();
        // With no verb, or with Query, there is no action.
        for (int i = 0; i < VERBS.length; i++)
            if (VERBS[i].equals(verb))
                return VERBACTIONS[i];
        return null;
    }

    public boolean isActionNull()
    {
        return getAction() == null;
    }
}
