package psdi.app.scconfig;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.TreeMap;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * A start center (SCCONFIG): a user's own, or the template of a security group (GROUPNAME) that
 * users' start centers are copied from (SCTEMPLATEID). Its portlets are its LAYOUT rows.
 */
public class SCConfig extends Mbo implements SCConfigRemote
{
    public SCConfig(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * The portlets by column number, each column's in row order; a portlet is a Hashtable of
     * layoutid, portletid, columnnum, rownum, description, minormax ("true" when shown open),
     * rowstodisplay and showchart.
     */
    public TreeMap getAllPortletsByColumns() throws MXException, RemoteException
    {
        TreeMap columns = new TreeMap();
        MboSetRemote layouts = getMboSet("LAYOUT");
        // Setting the order only takes effect on the reset below; without it the lists per column
        // come in whatever order the rows were read.
        layouts.setOrderBy("columnnum, rownumber");
        layouts.reset();
        MboRemote layout;
        for (int i = 0; (layout = layouts.getMbo(i)) != null; i++)
        {
            Hashtable portlet = new Hashtable();
            portlet.put("layoutid", Long.toString(layout.getUniqueIDValue()));
            portlet.put("portletid", layout.getString("portletid"));
            portlet.put("columnnum", Integer.toString(layout.getInt("columnnum")));
            portlet.put("rownum", Integer.toString(layout.getInt("rownumber")));
            portlet.put("description", layout.getString("description"));
            portlet.put("minormax", Boolean.toString(layout.getBoolean("maximized")));
            portlet.put("rowstodisplay", Integer.toString(layout.getInt("rowstodisplay")));
            portlet.put("showchart", Boolean.toString(layout.getBoolean("showchart")));
            // The TreeMap keys are Integers, so columns come out in ascending number; for example,
            // portlets at (2,1), (1,2) and (1,1) give {1=[(1,1), (1,2)], 2=[(2,1)]}.
            Integer column = Integer.valueOf(layout.getInt("columnnum"));
            // The first portlet of a column makes that column's list; an empty start center gives
            // an empty map.
            ArrayList inColumn = (ArrayList) columns.get(column);
            if (inColumn == null)
            {
                inColumn = new ArrayList();
                columns.put(column, inColumn);
            }
            inColumn.add(portlet);
        }
        return columns;
    }

    /**
     * EQ (two equal columns), NW (narrow then wide) or WN (wide then narrow).
     */
    public String getPageLayout() throws MXException, RemoteException
    {
        return getString("pagelayout");
    }

    public boolean isTemplate() throws MXException, RemoteException
    {
        // Only templates name a group; a user's own start center has no GROUPNAME.
        return !isNull("groupname");
    }

    /**
     * Deletes the template that this start center was copied from, with its portlets.
     */
    public void deleteAssociatedTemplate() throws MXException, RemoteException
    {
        // A start center not copied from a template, or whose template is gone, is left as it is.
        if (isNull("sctemplateid"))
            return;
        MboSetRemote templates = getMboSet("$template", "SCCONFIG", "scconfigid = :sctemplateid");
        MboRemote template = templates.getMbo(0);
        if (template == null)
            return;
        // The template's portlets are deleted before the template itself.
        template.getMboSet("LAYOUT").deleteAll();
        template.delete();
    }
}
