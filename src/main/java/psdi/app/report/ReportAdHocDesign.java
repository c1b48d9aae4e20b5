package psdi.app.report;

import java.util.ArrayList;
import java.util.List;

/**
 * The design that an ad hoc report keeps (REPORTDESIGN.DESIGN): its title, owner, the where
 * clause saved with it, its sort and its columns in order (attribute and label), one per line.
 */
public class ReportAdHocDesign
{
    /**
     * The first line of every design. parse rejects text that does not start with it.
     */
    public static final String MARK = "adhoc";

    public String title = "";
    public String owner = "";
    public String where = "";
    public String orderBy = "";
    public final List<String[]> columns = new ArrayList<String[]>();

    public String toText()
    {
        // Each value is kept on one line, so line breaks in it become spaces.
        StringBuilder sb = new StringBuilder(MARK).append('\n');
        sb.append("title=").append(oneLine(title)).append('\n');
        sb.append("owner=").append(oneLine(owner)).append('\n');
        sb.append("where=").append(oneLine(where)).append('\n');
        sb.append("orderby=").append(oneLine(orderBy)).append('\n');
        for (String[] column : columns)
            sb.append("column=").append(column[0]).append('|').append(oneLine(column[1])).append('\n');
        return sb.toString();
    }

    /**
     * The design read from its text, or null when the text is not an ad hoc design.
     */
    public static ReportAdHocDesign parse(String text)
    {
        if (text == null || !text.startsWith(MARK + "\n"))
            return null;
        ReportAdHocDesign d = new ReportAdHocDesign();
        for (String line : text.split("\n"))
        {
            // Splits at the first '=', so a value may itself hold '='. Lines without one, such as
            // the mark, are skipped.
            int eq = line.indexOf('=');
            if (eq < 0)
                continue;
            String key = line.substring(0, eq);
            String value = line.substring(eq + 1);
            // Unknown keys are ignored.
            if (key.equals("title"))
                d.title = value;
            else if (key.equals("owner"))
                d.owner = value;
            else if (key.equals("where"))
                d.where = value;
            else if (key.equals("orderby"))
                d.orderBy = value;
            else if (key.equals("column"))
            {
                // The label is everything after the first '|', so a label may hold '|'.
                int bar = value.indexOf('|');
                d.columns.add(new String[] {value.substring(0, bar), value.substring(bar + 1)});
            }
        }
        return d;
    }

    private static String oneLine(String s)
    {
        return s == null ? "" : s.replace('\n', ' ').replace('\r', ' ');
    }
}
