package psdi.webclient.beans.signature;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.controller.WebClientEvent;

/**
 * The change-password application (webclient.changepwdapp), opened at sign-in when the user's
 * password has expired: the signed-in user's own record, whose new password is typed twice
 * (PASSWORDINPUT, PASSWORDCHECK) and kept by the user's save.
 */
public class ChangePswdAppBean extends AppBean
{
    public void initializeApp() throws MXException, RemoteException
    {
        // The set is narrowed to the signed-in user's own MAXUSER row, with the name bound as a
        // typed parameter.
        SqlFormat where = new SqlFormat("userid = :1");
        where.setObject(1, "MAXUSER", "USERID", getMXSession().getUserInfo().getUserName());
        setAppWhere(where.format());
        // The where is set first, so reset reads the set again under it before the application
        // starts.
        reset();
        super.initializeApp();
    }

    /**
     * Saves the new password, which the user chose and so does not expire at once, and goes on
     * to the start application.
     */
    public int changepswd() throws MXException, RemoteException
    {
        // NOACCESSCHECK lets the flag be cleared even where the user may not edit that field.
        getMbo().setValue("forceexpiration", false, MboConstants.NOACCESSCHECK);
        save();
        // The event is queued, so the start center opens after this event is handled.
        sessionContext.queueEvent(new WebClientEvent("startcenter", app.getId(), null, sessionContext));
        return 1;
    }
}
