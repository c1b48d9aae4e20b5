/*
 * Backs the dialog that picks a new parent work order, either for the record open on the main tab
 * or for the rows on the list tab. getMboSetRemote narrows the candidates by site, history flag,
 * work order class and task flag; on the main tab it also excludes the current record's
 * descendants. selectrecord turns the current event into "execute" and passes it on, as a long
 * operation on the list tab or through the dialog OK handling otherwise. execute then calls
 * changeWorkOrderParent with the chosen row and saves through the app bean.
 */
package psdi.webclient.beans.workorder;

import java.rmi.RemoteException;

import psdi.app.workorder.WOActivityRemote;
import psdi.app.workorder.WOChangeRemote;
import psdi.app.workorder.WOReleaseRemote;
import psdi.app.workorder.WORemote;
import psdi.app.workorder.WOSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.ControlHandler;
import psdi.webclient.system.controller.SessionContext;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class AsgnNewPrntBean extends DataBean
{

    public void initialize() throws MXException, RemoteException
    {
        super.initialize();
    }

    protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
    {
        MboRemote mbo = app.getAppBean().getMbo();
        String parentCrit = "( siteid=:1 and historyflag = :no) ";

        // On the main tab, work orders below the current one in woancestor are left out, so a
        // record cannot be given one of its own descendants as its parent.
        if (!app.onListTab())
            parentCrit = parentCrit + " and wonum not in (select wonum from WOAncestor where ancestor = :2 and siteid = :1)";

        SqlFormat sqf = new SqlFormat(parentCrit);
        sqf.setObject(1, "SITE", "SITEID", mbo.getString("siteid"));
        // :2 is bound only when the criteria string contains it, which keeps the placeholders in
        // step with the clause.
        if (!app.onListTab())
            sqf.setObject(2, "WORKORDER", "WONUM", mbo.getString("wonum"));


        // The where clause goes on the set returned by the superclass, and reset() re-queries it
        // before the QBE values are added.
        MboSetRemote set = super.getMboSetRemote();
        set.setWhere(sqf.format());
        set.reset(); 

        // The subtype checks come before WORemote so that the more specific class wins. A record
        // matching none of them leaves woclass empty.
        String woclass = "";
        if (mbo instanceof WOChangeRemote)
            woclass = "CHANGE";
        else if (mbo instanceof WOReleaseRemote)
            woclass = "RELEASE";
        else if (mbo instanceof WOActivityRemote)
            woclass = "ACTIVITY";
        else if (mbo instanceof WORemote)
            woclass = "WORKORDER";

        // Translates the internal class into its external synonym values; a null entry ends the
        // list.
        String classArray[] = MXServer.getMXServer().getMaximoDD().getTranslator().getExternalValues("WOCLASS", woclass, mbo);
        String expression = "";
        // Builds an exact-match QBE list; for example, the values CHANGE and CHG give
        // =CHANGE,=CHG.
        for (int i = 0; i < classArray.length; i++)
        {
            String synonymStatus = classArray[i];
            if (classArray[i] == null)
                break;
            if (i > 0)
                expression = expression + ",";
            expression = expression +"="+ synonymStatus;

        }
        // With no synonyms the class filter is left off, so only the site, history and task
        // criteria apply.
        if (!expression.equals(""))
            set.setQbe("woclass", expression);
        set.setQbe("istask", MXFormat.getDisplayNoValue(set.getUserInfo().getLocale()));         
        return set;
    }


    public int selectrecord() throws MXException, RemoteException
    {
        WebClientEvent currentEvent = sessionContext.getCurrentEvent();
        currentEvent.setValue("execute");
        sessionContext.setCurrentEvent(currentEvent);
        if (app.onListTab())
        {
            // If the long operation has already started, it is not run again and control goes
            // straight to closing the dialog. If it has just started and is not yet complete, the
            // handler returns without closing.
            if (!(sessionContext.haslongOpStarted()))
            {
                ControlHandler control = sessionContext.getCurrentEventHandler();
                DataBean bean = Utility.getDataSource(sessionContext, control);
                // The e-signature check for the triggering control runs before the long operation
                // starts.
                bean.checkESigAuthenticated(control.getId());
                sessionContext.runLongOp(bean, currentEvent);
                if (!(sessionContext.haslongOpCompleted()))
                    return 1;
            }
        }  else
            Utility.handleDialogOK(sessionContext);

        // Sends dialogclose for the current page and queues a refresh whether the work ran as a
        // long operation or through the dialog OK handling.
        Utility.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), null, sessionContext));

        sessionContext.queueRefreshEvent();
        return 1;
    }

    public int execute() throws MXException, RemoteException
    {
        SessionContext sc = sessionContext;
        WebClientEvent event = sessionContext.getCurrentEvent();
        // The row clicked in the event becomes the new parent.
        int row = getRowIndexFromEvent(event);
        MboRemote newparent = getMbo(row);
        DataBean woDataBean = app.getAppBean();

        if (app.onListTab())
        {
            app.getResultsBean().hasRecordsForAction();

            // When flag 32768 is set on the results table, the set is used as it is. Otherwise
            // each row the results bean returns is selected first, up to the null that ends the
            // loop, before changeWorkOrderParent is called on the set.
            if (app.getResultsBean().getTableStateFlags().isFlagSet(32768L))
            {
                WOSetRemote woset = (WOSetRemote) app.getResultsBean().getMboSet();
                //call the changeworkorderparent and set the newparent value
                woset.changeWorkOrderParent(newparent);
            } else
            {
                MboRemote wo = null;
                for (int i = 0; (wo = app.getResultsBean().getMbo(i)) != null; i++)
                {
                    wo.select();
                }
                WOSetRemote woset = (WOSetRemote) app.getResultsBean().getMboSet();
                woset.changeWorkOrderParent(newparent);

            }
        } 
        else
        {
            WORemote wo = (WORemote) woDataBean.getMbo();
            wo.changeWorkOrderParent(newparent);
        }
        // Changes from either path are committed by saving through the app bean.
        woDataBean.save();

        return 1;
    }

}
