package psdi.app.scconfig;

import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Set;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

/**
 * Start centers (SCCONFIG).
 */
public class SCConfigSet extends MboSet implements SCConfigSetRemote
{
    public SCConfigSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new SCConfig(ms);
    }

    /**
     * Narrows the set to the start centers of the signed-in user for a desktop browser.
     */
    public void getUserStartCenters() throws MXException, RemoteException
    {
        userStartCenters(false);
    }

    /**
     * Narrows the set to the start centers of the signed-in user for a mobile device.
     */
    public void getUserMobileStartCenters() throws MXException, RemoteException
    {
        userStartCenters(true);
    }

    private void userStartCenters(boolean mobile) throws MXException, RemoteException
    {
        // Start centers are per user and per device kind, so both conditions go in the where
        // clause.
        SqlFormat sqf = new SqlFormat(getUserInfo(), "userid = :1 and ismobile = :2");
        sqf.setObject(1, "SCCONFIG", "USERID", getUserInfo().getUserName());
        // ISMOBILE is bound as "1" for mobile and "0" for desktop.
        sqf.setObject(2, "SCCONFIG", "ISMOBILE", mobile ? "1" : "0");
        setWhere(sqf.format());
        // The reset makes the new where clause take effect before the next read.
        reset();
    }

    /**
     * Whether the user may change the start center templates of the security groups.
     */
    public boolean isSCAdmin() throws MXException, RemoteException
    {
        // Only the SAVE option on the SCCONFIG application grants this.
        return getProfile().getAppOptions("SCCONFIG").contains("SAVE");
    }

    /**
     * The portlets (PORTLETID, in upper case) that the user may place: those of no application
     * and those of an application the user may open.
     */
    public HashSet getAllowedPortlets() throws MXException, RemoteException
    {
        HashSet allowed = new HashSet();
        // The applications the user's profile grants.
        Set<String> apps = getProfile().getApps();
        MboSetRemote portlets = getMboServer().getMboSet("PORTLET", getUserInfo());
        MboRemote portlet;
        for (int i = 0; (portlet = portlets.getMbo(i)) != null; i++)
        {
            // Portlet and application names are compared in upper case, so stored case does not
            // matter.
            if (portlet.isNull("app") || apps.contains(portlet.getString("app").toUpperCase()))
                allowed.add(portlet.getString("portletid").toUpperCase());
        }
        // The portlet set is only read here, so it is closed once the ids are taken.
        portlets.close();
        return allowed;
    }

    /**
     * Whether the current start center was copied from a template, so that it can be made again
     * from the template's present layout.
     */
    public boolean canUpdateSC() throws MXException, RemoteException
    {
        MboRemote current = getMbo();
        // With no current start center this is false.
        return current != null && !current.isNull("sctemplateid");
    }
}
