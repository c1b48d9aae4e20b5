/*
 * Application bean for a password-reset page: submit saves the record, shows the
 * signature/pwResetDone message and queues a signout event, while initQuickFIndRemote returns
 * null.
 */
package psdi.webclient.beans.signature;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class ForgotPswdAppBean extends AppBean
{
    public int submit() throws MXException, RemoteException
    {
        // Fetches the current record before save; the returned object itself is not kept.
        getMbo();
        save();
        Utility.showMessageBox(sessionContext.getCurrentEvent(), "signature", "pwResetDone", null);
        // Signout is queued rather than sent directly, so it runs after this handler has raised
        // the message box.
        sessionContext.queueEvent(new WebClientEvent("signout", app.getId(), null, sessionContext));
        return 1;
    }

    public MboSetRemote initQuickFIndRemote()
        throws RemoteException, MXException
    {
        return null;
    }
}
