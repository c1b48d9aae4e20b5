/*
 * Applies the person group picked in this lookup as the owner group of the record behind the owner
 * bean. Tickets and work orders use their own applyOwnerGroup; on the list tab this applies to
 * many results rows, with per-row failures collected as warnings. Any other object just gets its
 * ownergroup field set. The dialog is then closed and the screen refreshed. When the person-group
 * list is built, it is marked as a lookup and can be tied to the app's current record.
 */
package psdi.webclient.beans.common;

import java.rmi.RemoteException;

import psdi.app.persongroup.PersonGroupSetRemote;
import psdi.app.ticket.TicketRemote;
import psdi.app.ticket.TicketSet;
import psdi.app.workorder.WORemote;
import psdi.app.workorder.WOSet;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.beans.ResultsBean;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class OwnerGroupBean extends DataBean
{
    public int selectrecord() throws MXException, RemoteException
    {
        WebClientEvent event = sessionContext.getCurrentEvent();
        // The clicked row of this person-group list supplies the persongroup value written to each
        // target record.
        int row = getRowIndexFromEvent(event);
        psdi.webclient.system.beans.DataBean ownerBean = app.getDataBean("owner");
        psdi.webclient.system.beans.DataBean appBean = app.getAppBean();
        ResultsBean resultsBean = app.getResultsBean();
        // With no owner bean nothing changes and no dialog event is sent; the method still returns
        // 1.
        if (ownerBean != null)
        {
            MboRemote mbo = ownerBean.getMbo();
            if (mbo == null)
            {
                mbo = ownerBean.getMbo(0);
            }
            if (mbo.isBasedOn("TICKET"))
            {
                // if ownerbean sits on the result beans.
                if(app.onListTab())
                {
                	resultsBean.hasRecordsForAction();
                	// When table state flag 32768 is set, only rows marked selected are changed;
                	// otherwise every row the results bean returns is changed.
                	if(resultsBean.getTableStateFlags().isFlagSet(32768L))
                	{
                		int i=0;
                		// Walks rows by index until getMbo returns null, so the loop ends at the
                		// first index with no record.
                		for (MboRemote ticket = resultsBean.getMbo(i); ticket != null; ticket = resultsBean.getMbo(i))
                		{
                			if(ticket.isSelected())
                			{
                				try
                				{
                					// A failed option check or owner-group change becomes a
                					// warning on the set, so one bad ticket does not stop the
                					// rest; with three rows where the second fails, the first and
                					// third are still changed.
                					ticket.sigOptionAccessAuthorized("OWNER");
                					((TicketRemote) ticket).applyOwnerGroup(getMbo(row).getString("persongroup"));
                				}
                				catch(MXException e)
                				{
                					((TicketSet)ticket.getThisMboSet()).addWarning(e);
                				}
                			}
                			i++;
                		}
                	}
                	else
                	{
                		int i=0;
                		for (MboRemote ticket = resultsBean.getMbo(i); ticket != null; ticket = resultsBean.getMbo(i))
                		{
                			try
                			{
                				ticket.sigOptionAccessAuthorized("OWNER");
                				((TicketRemote) ticket).applyOwnerGroup(getMbo(row).getString("persongroup"));
                			}
                			catch(MXException e)
                			{
                				((TicketSet)ticket.getThisMboSet()).addWarning(e);
                			}
                			i++;
                		}                		
                	}                	
                	// Warnings gathered in the loop are shown together, then the whole results set
                	// is saved once.
                	TicketSet tkset = (TicketSet)resultsBean.getMboSet();
                	clientSession.addMXWarnings(tkset.getWarnings());
                	clientSession.handleMXWarnings(false);
                	resultsBean.save();
                }
                else
                {
                	((TicketRemote) mbo).applyOwnerGroup(getMbo(row).getString("persongroup"));
                	// On the detail tab only the current ticket is changed, and the app bean is
                	// saved right away.
                	appBean.save();
                }
            }
            else if (mbo.isBasedOn("WORKORDER"))
            {
            	if(app.onListTab())
                {
                	resultsBean.hasRecordsForAction();
                	// Uses the same selection rule and warning handling as the ticket branch,
                	// applied to work orders.
                	if(resultsBean.getTableStateFlags().isFlagSet(32768L))
                	{
                		int i=0;
                		for (MboRemote workorder = resultsBean.getMbo(i); workorder != null; workorder = resultsBean.getMbo(i))
                		{
                			if(workorder.isSelected())
                			{
                				try
                				{
                					workorder.sigOptionAccessAuthorized("OWNER");
                					((WORemote) workorder).applyOwnerGroup(getMbo(row).getString("persongroup"));
                				}
                				catch(MXException e)
                				{
                					((WOSet)workorder.getThisMboSet()).addWarning(e);
                				}
                			}
                			i++;
                		}
                	}
                	else
                	{
                		int i=0;
                		for (MboRemote workorder = resultsBean.getMbo(i); workorder != null; workorder = resultsBean.getMbo(i))
                		{
                			try
                			{
                				workorder.sigOptionAccessAuthorized("OWNER");
                				((WORemote) workorder).applyOwnerGroup(getMbo(row).getString("persongroup"));
                			}
                			catch(MXException e)
                			{
                				((WOSet)workorder.getThisMboSet()).addWarning(e);
                			}
                			i++;
                		}                		
                	}                	
                	WOSet woset = (WOSet)resultsBean.getMboSet();
                	clientSession.addMXWarnings(woset.getWarnings());
                	clientSession.handleMXWarnings(false);
                	resultsBean.save();
                }
                else
                {
                	((WORemote) mbo).applyOwnerGroup(getMbo(row).getString("persongroup"));
                	// For a work order on the detail tab the record is only validated here, not
                	// saved, unlike the ticket path.
                	appBean.validateMbo();
                }
            }
            else
            {
                // Any other object type just gets its ownergroup field set, with access checks
                // skipped; nothing is saved here.
                mbo.setValue("ownergroup", getMbo(row).getString("persongroup"), MboConstants.NOACCESSCHECK);
            }
            // Closes the dialog through a dialogok event on the current page and queues a refresh
            // of the screen.
            Utility.sendEvent(new WebClientEvent("dialogok", app.getCurrentPageId(), null, sessionContext));
            sessionContext.queueRefreshEvent();
        }
        return 1;
    }

    protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
    {
        MboSetRemote personset = super.getMboSetRemote();
        if (personset == null)
        {
            return personset;
        }
        // A person-group set is marked as a lookup. If it has neither an app nor an owner, it is
        // attached to the app bean's current record when there is one.
        if (personset instanceof PersonGroupSetRemote)
        {
            ((PersonGroupSetRemote) personset).setIsLookup(true);
            if (personset.getApp() == null && personset.getOwner() == null && app != null)
            {
                DataBean appBean = app.getAppBean();
                MboRemote mainRecord = appBean.getMbo();
                if (mainRecord != null)
                {
                    personset.setOwner(mainRecord);
                }
            }
        }
        
        return personset;
    }
}
