/*
 * Dialog bean that creates a ticket from the current location. initialize inserts a row and passes
 * it to the location's createTicket. execute saves the ticket, shows a message matching its class,
 * then saves the location application and queues a refresh.
 */
package psdi.webclient.beans.location;

import java.rmi.RemoteException;

import psdi.app.location.LocationRemote;
import psdi.util.BidiUtils;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class TicketBean extends DataBean
{
    public void initialize()
        throws MXException, RemoteException
    {
        super.initialize();
        // The insert must come first so that getMbo returns the new row handed to createTicket.
        this.insert();
        LocationRemote loc = (LocationRemote) this.app.getAppBean().getMbo();
        loc.createTicket(this.getMbo());
        this.fireStructureChangedEvent();
    }

    public synchronized int execute()
        throws MXException, RemoteException
    {
        WebClientEvent event = this.sessionContext.getCurrentEvent();
        String[] parms = new String[1];
        parms[0] = this.getString("ticketid");
         // The ticket id is captured for the message and, when bidi is enabled, given bidi
         // attributes in the user's language.
         if (BidiUtils.isBidiEnabled()) {
           parms[0] = BidiUtils.applyBidiAttributes(this.getMboSet().getMboSetInfo(), "ticketid", parms[0], this.getMXSession().getUserInfo().getLangCode());
         }
        this.save();
        // The class is compared ignoring case, and a class other than SR, INCIDENT or PROBLEM
        // shows no message but is still saved.
        if (this.getString("class").equalsIgnoreCase("SR"))
        {
            Utility.showMessageBox(event, "locations", "ticketCreated", parms);
        }
        if (this.getString("class").equalsIgnoreCase("INCIDENT"))
        {
            Utility.showMessageBox(event, "locations", "IncidentCreated", parms);
        }
        if (this.getString("class").equalsIgnoreCase("PROBLEM"))
        {
            Utility.showMessageBox(event, "locations", "ProblemCreated", parms);
        }
        super.execute();
        this.app.getAppBean().save();
        this.sessionContext.queueRefreshEvent();
        return 1;
    }
}
