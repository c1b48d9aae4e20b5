/*
 * Keeps report records and builds the request dialog each report shows. add numbers a new report
 * one past the highest reportnum, whether saved in REPORT or still waiting to be added in this
 * set. generateXML takes the library XML, usually from getBaseReportXML, removes any dialog with
 * the report's id and appends a fresh one, built with the element and button helpers. Callers such
 * as ReportAdHoc.createReport save the report first, so reportnum is set before the dialog id is
 * made from it.
 */
package psdi.app.report;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.controller.PresentationLoader;
import psdi.webclient.system.runtime.WebClientRuntime;

/**
 * A report (REPORT): a new one takes the next report number. Its request page is a dialog
 * reportd&lt;reportnum&gt; of the report library (replibrary), that applications open to run it:
 * a table of the parameters (REPORT_LOOKUP) that are not hidden, where the user gives their
 * values, and the schedule of a run that is not run at once.
 */
public class Report extends Mbo implements ReportRemote
{
    public static final String REPORT_LIBRARY = "replibrary";

    public Report(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    public void add() throws MXException, RemoteException
    {
        // Reads every report with the highest number first, so row 0 holds the largest saved
        // reportnum. An empty table leaves next at 1.
        MboSetRemote all = getMboSet("$ALLREPORTS", "REPORT", "1=1");
        all.setOrderBy("reportnum desc");
        all.reset();
        int next = 1;
        MboRemote last = all.getMbo(0);
        if (last != null)
            next = last.getInt("reportnum") + 1;
        // Rows added in this set but not yet saved are missing from the query, so they are checked
        // as well. With 7 saved and a pending new row at 8, this report gets 9.
        for (int i = 0; i < getThisMboSet().count(); i++)
        {
            MboRemote other = getThisMboSet().getMbo(i);
            if (other != null && other != this && other.toBeAdded() && other.getInt("reportnum") >= next)
                next = other.getInt("reportnum") + 1;
        }
        // NOACCESSCHECK lets the number be set even where the field is read-only to the user.
        setValue("reportnum", next, MboConstants.NOACCESSCHECK);
    }

    /**
     * The report library as the client has it now.
     */
    public String getBaseReportXML() throws MXException, RemoteException
    {
        // The client runtime's copy of the library comes first. Only when it has none is the XML
        // exported through PresentationLoader.
        String xml = WebClientRuntime.getWebClientRuntime().getAppXML(REPORT_LIBRARY);
        if (xml != null)
            return xml;
        try
        {
            return new PresentationLoader().exportXML(null, REPORT_LIBRARY);
        }
        catch (java.io.IOException e)
        {
            // A failed export is reported as reports/xmlnotgenerated, with the IOException as its
            // cause.
            throw new MXApplicationException("reports", "xmlnotgenerated", e);
        }
    }

    /**
     * The library with the request page of the report in place of the one it had.
     */
    public String generateXML(ReportRemote report, MboSetRemote reportLookupSet, String presentationXML) throws MXException, RemoteException
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            // Entity references are not expanded, and a library with a DOCTYPE declaration fails
            // to parse; the catch below turns that failure into xmlnotgenerated.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            // The text is encoded as UTF-8 before parsing, which matches the output encoding set
            // below.
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(presentationXML.getBytes(StandardCharsets.UTF_8)));
            Element root = doc.getDocumentElement();
            // For report 42 the dialog id is reportd42.
            String dialogId = "reportd" + report.getInt("reportnum");
            NodeList dialogs = root.getElementsByTagName("dialog");
            // The loop walks backwards because getElementsByTagName gives a live list that shrinks
            // as dialogs are removed. Ids are compared without regard to case.
            for (int i = dialogs.getLength() - 1; i >= 0; i--)
                if (dialogId.equalsIgnoreCase(((Element) dialogs.item(i)).getAttribute("id")))
                    root.removeChild(dialogs.item(i));

            Element dialog = element(doc, root, "dialog", dialogId);
            // The dialog title is the description, or the report name when there is no
            // description.
            dialog.setAttribute("label", report.isNull("description") ? report.getString("reportname") : report.getString("description"));
            dialog.setAttribute("beanclass", "psdi.webclient.beans.report.ReportDialogBean");
            dialog.setAttribute("mboname", "REPORT");
            // A report without lookup rows gets no parameter table, only the schedule section and
            // the buttons.
            if (!reportLookupSet.isEmpty())
            {
                // reportLookupSet only decides whether this table appears; its rows come through
                // the REPORT_PARAMS relationship. It has a read-only name column that selects a
                // row, an editable value column shown 20 rows to a page, and a detail textbox for
                // the selected row's value.
                Element table = element(doc, dialog, "table", dialogId + "_params");
                table.setAttribute("relationship", "REPORT_PARAMS");
                table.setAttribute("label", "Parameters");
                Element body = element(doc, table, "tablebody", dialogId + "_params_tablebody");
                body.setAttribute("displayrowsperpage", "20");
                Element name = element(doc, body, "tablecol", dialogId + "_params_name");
                name.setAttribute("dataattribute", "parametername");
                name.setAttribute("label", "Parameter");
                name.setAttribute("inputmode", "readonly");
                name.setAttribute("mxevent", "selectrecord");
                Element value = element(doc, body, "tablecol", dialogId + "_params_value");
                value.setAttribute("dataattribute", "paramvalue");
                value.setAttribute("label", "Value");
                Element details = element(doc, table, "tabledetails", dialogId + "_params_details");
                Element detailSection = element(doc, details, "section", dialogId + "_params_details_section");
                Element valueBox = element(doc, detailSection, "textbox", dialogId + "_params_det_value");
                valueBox.setAttribute("dataattribute", "paramvalue");
                valueBox.setAttribute("label", "Value");
            }
            // Every dialog gets a schedule textbox bound to the schedule attribute.
            Element section = element(doc, dialog, "section", dialogId + "_schedule");
            section.setAttribute("label", "Schedule");
            Element schedule = element(doc, section, "textbox", dialogId + "_schedule_interval");
            schedule.setAttribute("dataattribute", "schedule");
            schedule.setAttribute("label", "Run every (e.g. 1d, 12h)");
            // The three buttons send the submit, schedule and dialogcancel events, and Submit is
            // the default.
            Element buttons = element(doc, dialog, "buttongroup", dialogId + "_buttons");
            button(doc, buttons, dialogId + "_submit", "Submit", "submit").setAttribute("default", "true");
            button(doc, buttons, dialogId + "_scheduleit", "Schedule", "schedule");
            button(doc, buttons, dialogId + "_cancel", "Cancel", "dialogcancel");

            // The whole changed library is serialized as UTF-8, not just the new dialog.
            StringWriter out = new StringWriter();
            javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        }
        catch (Exception e)
        {
            // Any failure to parse, build or transform surfaces as reports/xmlnotgenerated.
            throw new MXApplicationException("reports", "xmlnotgenerated", e);
        }
    }

    /**
     * Creates an element with the given id, appends it as parent's last child and returns it.
     * Calling it in order therefore fixes the order of the dialog's layout.
     */
    private static Element element(Document doc, Element parent, String tag, String id)
    {
        Element e = doc.createElement(tag);
        e.setAttribute("id", id);
        parent.appendChild(e);
        return e;
    }

    /**
     * Creates a pushbutton with its label and the event it sends when pressed.
     */
    private static Element button(Document doc, Element parent, String id, String label, String event)
    {
        Element b = element(doc, parent, "pushbutton", id);
        b.setAttribute("label", label);
        b.setAttribute("mxevent", event);
        return b;
    }
}
