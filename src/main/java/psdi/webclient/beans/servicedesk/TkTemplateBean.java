/*
 * Dialog bean listing ticket templates: selectrecord applies the clicked row's template to the
 * ticket held by the application's data source bean, closes the dialog, reports the template id in
 * a message box and refreshes the page. An MXException from this sequence is shown to the user
 * instead of being thrown.
 */
package psdi.webclient.beans.servicedesk;

import java.rmi.RemoteException;

import psdi.app.ticket.TKTemplateRemote;
import psdi.app.ticket.TicketRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class TkTemplateBean extends DataBean
{

    public TkTemplateBean() {}
/**
 *  apply the selected template to the current ticket
 * @return  onSuccess
 * @exception <code>MXException / @exception RemoteException</code> 
 *	   when there is an exception on the server/client
 */
    public int selectrecord()
        throws MXException, RemoteException
    {
        WebClientEvent event = sessionContext.getCurrentEvent();
        // The clicked row is taken from the current event, so this method only works as an event
        // handler for a row of this table.
        int row = getRowIndexFromEvent(event);
        DataBean appBean = Utility.getDataSource(sessionContext, app.getAppHandler());
        // With no data source bean, nothing is applied and the method still returns 1.
        if(appBean != null)
        {
            TicketRemote tk = (TicketRemote)appBean.getMbo();
            TKTemplateRemote templateMbo = (TKTemplateRemote)getMbo(row);
            try
            {
                tk.applyTemplate(templateMbo);
                // Raised right after applyTemplate so the application bean's controls redraw with
                // the values the template set.
                appBean.fireStructureChangedEvent();
                String parms[] = new String[1];
                // The template id is the single parameter of the ticket/Template message.
                parms[0] = templateMbo.getString("templateid");
				Utility.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), null, sessionContext));
                Utility.showMessageBox(event, "ticket", "Template", parms);
                structureChangedEvent(this);
				fireChildChangedEvent();
				sessionContext.queueRefreshEvent(); 
            }
            catch(MXException mxe)
            {
                // When applyTemplate throws, the dialogclose event is never sent and no refresh is
                // queued; only the error box appears.
                Utility.showMessageBox(sessionContext.getCurrentEvent(), mxe);
                return 1;
            }
        }
        return 1;
    }

}
