package psdi.security;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import psdi.mbo.MaximoCache;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * The server's admin mode (ADMINMODE cache): a reload with ADMIN_ON or ADMIN_OFF turns it on or
 * off, ADMIN_CANCEL stops a change still pending; the records that listen get their STATUS set
 * (ON, OFF, PENDING) as the mode changes.
 */
public class AdminModeManager implements MaximoCache
{
    public static final String ADMIN_ON = "ADMIN_ON";
    public static final String ADMIN_OFF = "ADMIN_OFF";
    public static final String ADMIN_CANCEL = "ADMIN_CANCEL";

    private MXServer server;
    private boolean pending = false;
    private boolean turningOff = false;
    private final List<MboRemote> listeners = new ArrayList<MboRemote>();

    public String getName()
    {
        return "ADMINMODE";
    }

    public void init()
    {
    }

    public void init(MXServer mxs)
    {
        server = mxs;
    }

    public void reload()
    {
    }

    /**
     * A change asked for: ADMIN_ON and ADMIN_OFF are pending until done, unless cancelled
     * meanwhile (done takes the key back through finish).
     */
    public void reload(String key) throws MXException
    {
        synchronized (this)
        {
            // ON and OFF set separate flags, so both can be pending at once, and CANCEL clears
            // both. Any other key changes nothing but still refreshes the listeners.
            if (ADMIN_CANCEL.equals(key))
            {
                pending = false;
                turningOff = false;
            }
            else if (ADMIN_ON.equals(key))
                pending = true;
            else if (ADMIN_OFF.equals(key))
                turningOff = true;
        }
        // Listeners are told outside the lock, so no record's setValue runs while the lock is
        // held.
        tellListeners();
    }

    /**
     * Ends the change of the key: the mode is set unless the change was cancelled; true where it
     * was set.
     */
    public boolean finish(String key) throws MXException
    {
        synchronized (this)
        {
            // A key whose change was cancelled, or never asked for, returns false and tells no
            // one.
            if (ADMIN_ON.equals(key) && pending)
            {
                server.setAdminModeOn(true);
                pending = false;
            }
            else if (ADMIN_OFF.equals(key) && turningOff)
            {
                server.setAdminModeOn(false);
                turningOff = false;
            }
            else
                return false;
        }
        tellListeners();
        return true;
    }

    public synchronized boolean isAdminModePending()
    {
        return pending;
    }

    public synchronized boolean isAdminModeTurningOffThisInstance()
    {
        return turningOff;
    }

    public void listen(MboRemote mbo, boolean on) throws MXException
    {
        synchronized (this)
        {
            // The record is removed first so it is listed at most once. With on false, it is only
            // removed.
            listeners.remove(mbo);
            if (on)
                listeners.add(mbo);
        }
        // A new listener is given the current status at once.
        if (on)
            setStatus(mbo);
    }

    /**
     * The status that the records show: PENDING while a change runs, else ON or OFF.
     */
    public synchronized String getStatus()
    {
        // PENDING shows instead of the server's actual mode while either change is unfinished.
        if (pending || turningOff)
            return "PENDING";
        return server.isAdminModeOn(false) ? "ON" : "OFF";
    }

    private void tellListeners() throws MXException
    {
        List<MboRemote> copy;
        synchronized (this)
        {
            // The list is copied so listen can change it while the records are being updated.
            copy = new ArrayList<MboRemote>(listeners);
        }
        for (MboRemote mbo : copy)
            setStatus(mbo);
    }

    private void setStatus(MboRemote mbo) throws MXException
    {
        try
        {
            mbo.setValue("status", getStatus(), MboConstants.NOACCESSCHECK);
        }
        catch (RemoteException e)
        {
            // RemoteException is turned into an MXSystemException, so reload, finish and listen
            // declare only MXException.
            throw new psdi.util.MXSystemException("system", "remote", e);
        }
    }
}
