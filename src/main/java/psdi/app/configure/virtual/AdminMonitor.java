package psdi.app.configure.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * The admin mode monitor (ADMINMONITOR, in memory): the state of admin mode (STATUS) and the
 * properties that turning it on needs, the SMTP host (SMTPHOST) and the administrator's e-mail
 * (ADMINEMAIL), which saveProperties keeps in the server's properties.
 */
public class AdminMonitor extends Mbo implements AdminMonitorRemote
{
    public AdminMonitor(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    public void init() throws MXException
    {
        super.init();
        try
        {
            MXServer server = MXServer.getMXServer();
            // STATUS is ON or OFF, taken from the server's admin mode when the record is made.
            setValue("status", server.isAdminModeOn(false) ? "ON" : "OFF", NOACCESSCHECK);
            setValue("smtphost", server.getProperty("mail.smtp.host", getUserInfo()), NOACCESSCHECK);
            setValue("adminemail", server.getProperty("mxe.adminEmail", getUserInfo()), NOACCESSCHECK);
        }
        catch (RemoteException e)
        {
            // init may throw only MXException, so a remote failure is wrapped.
            throw new MXSystemException("system", "remote", e);
        }
    }

    /**
     * Keeps the record's SMTP host and administrator's e-mail as the server's properties; an
     * empty one removes the property.
     */
    public void saveProperties() throws MXException, RemoteException
    {
        // The two are written one after the other; if the second fails, the first stays written.
        setProperty("mail.smtp.host", getString("smtphost"));
        setProperty("mxe.adminEmail", getString("adminemail"));
    }

    private void setProperty(String name, String value) throws RemoteException
    {
        // An empty value removes the property rather than storing an empty string, so a blank
        // field unsets it.
        if (value == null || value.length() == 0)
            MXServer.getMXServer().getConfig().remove(name);
        else
            MXServer.getMXServer().getConfig().setProperty(name, value);
    }
}
