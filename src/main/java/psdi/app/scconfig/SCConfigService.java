package psdi.app.scconfig;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * The start center service (SCCONFIG): the user's start centers, the portlets' controls, and
 * start centers made from the templates of the security groups.
 */
public class SCConfigService extends AppService implements SCConfigServiceRemote
{
    public SCConfigService() throws RemoteException
    {
    }

    public SCConfigService(MXServer mx) throws RemoteException
    {
        super(mx);
    }

    /**
     * The user's start centers: element 0 a list of Hashtables of scconfigid, description and
     * istemplate ("true" for a group's template), in id order.
     */
    public Object[] getStartCenters(UserInfo userInfo) throws MXException, RemoteException
    {
        ArrayList startCenters = new ArrayList();
        SCConfigSetRemote set = (SCConfigSetRemote) getMboSet("SCCONFIG", userInfo);
        // This sets the where clause and resets; the order below needs its own reset to apply.
        set.getUserStartCenters();
        set.setOrderBy("scconfigid");
        set.reset();
        MboRemote sc;
        for (int i = 0; (sc = set.getMbo(i)) != null; i++)
        {
            Hashtable info = new Hashtable();
            info.put("scconfigid", Long.toString(sc.getUniqueIDValue()));
            info.put("description", sc.getString("description"));
            info.put("istemplate", Boolean.toString(((SCConfigRemote) sc).isTemplate()));
            startCenters.add(info);
        }
        // The set is only read here, so it is closed before the lists are returned.
        set.close();
        // A one-element array; the list is element 0.
        return new Object[] {startCenters};
    }

    /**
     * Puts the portlets of the start center in place of those of the template it was copied
     * from.
     */
    public void saveAsTemplate(String scconfigId, UserInfo userInfo) throws MXException, RemoteException
    {
        // The id is bound through SqlFormat as an SCCONFIGID value, not pasted into the clause.
        MboSetRemote set = getMboSet("SCCONFIG", userInfo);
        SqlFormat sqf = new SqlFormat(userInfo, "scconfigid = :1");
        sqf.setObject(1, "SCCONFIG", "SCCONFIGID", scconfigId);
        set.setWhere(sqf.format());
        MboRemote sc = set.getMbo(0);
        // A start center not copied from a template has nothing to save into.
        if (sc == null || sc.isNull("sctemplateid"))
            return;
        MboRemote template = sc.getMboSet("$template", "SCCONFIG", "scconfigid = :sctemplateid").getMbo(0);
        if (template == null)
            return;
        // The template's old portlets are cleared first, so that it ends up with exactly this
        // start center's portlets.
        template.getMboSet("LAYOUT").deleteAll();
        copyLayouts(sc, template);
        set.save();
    }

    /**
     * Makes the user's start center again from its template: a new start center with the
     * template's portlets; the old one is deleted. Returns the new one's id.
     */
    public long updateStartCenter(MboRemote startCenter) throws MXException, RemoteException
    {
        MboSetRemote set = getMboSet("SCCONFIG", startCenter.getUserInfo());
        SqlFormat sqf = new SqlFormat(startCenter.getUserInfo(), "scconfigid = :1");
        // The template is read into the same set that the copy is added to, so one save writes the
        // copy with its portlets.
        sqf.setObject(1, "SCCONFIG", "SCCONFIGID", startCenter.getString("sctemplateid"));
        set.setWhere(sqf.format());
        MboRemote template = set.getMbo(0);
        // Without its template the start center stays as it is, and its own id comes back.
        if (template == null)
            return startCenter.getUniqueIDValue();
        MboRemote copy = set.add();
        copy.setValue("userid", startCenter.getString("userid"));
        copy.setValue("description", template.getString("description"));
        copy.setValue("pagelayout", template.getString("pagelayout"));
        copy.setValue("sctemplateid", template.getUniqueIDValue());
        // The template's portlets are copied before the old start center goes, so a failing copy
        // leaves the old one in place.
        copyLayouts(template, copy);
        startCenter.getMboSet("LAYOUT").deleteAll();
        startCenter.delete();
        // The old start center's own set is saved apart from the set holding the copy.
        startCenter.getThisMboSet().save();
        set.save();
        return copy.getUniqueIDValue();
    }

    private void copyLayouts(MboRemote from, MboRemote to) throws MXException, RemoteException
    {
        // An empty source copies nothing; the target keeps the portlets it has.
        MboSetRemote layouts = from.getMboSet("LAYOUT");
        MboSetRemote target = to.getMboSet("LAYOUT");
        MboRemote layout;
        for (int i = 0; (layout = layouts.getMbo(i)) != null; i++)
        {
            MboRemote copy = layout.copy(target);
            // Each copy is pointed at the target start center, so it does not stay with the
            // source's id.
            copy.setValue("scconfigid", to.getUniqueIDValue());
        }
    }

    /**
     * The control (presentation tag) of each portlet, by PORTLETID.
     */
    public Hashtable getPortletControlNameMap(UserInfo userInfo) throws MXException, RemoteException
    {
        Hashtable map = new Hashtable();
        MboSetRemote portlets = getMboSet("PORTLET", userInfo);
        MboRemote portlet;
        // Where two portlets share a PORTLETID, the later one read wins.
        for (int i = 0; (portlet = portlets.getMbo(i)) != null; i++)
            map.put(portlet.getString("portletid"), portlet.getString("controlname"));
        portlets.close();
        return map;
    }
}
