/*
 * Drives the main record of a configuration application: saving object definitions, deleting them,
 * and running server-wide actions through the CONFIGURE service. save() notes which newly saved
 * view to check, delegates to the parent save, then asks the service to verify that view; if the
 * save fails it clears related sets and refreshes a filtered columns table. The remove, statistics
 * and refresh-index actions share one pattern: a first call with no message answer shows a
 * question box, and a repeat call carrying answer 2 starts a long operation that calls the
 * service. initializeApp builds a single order-by from the changed flag and shares it with this
 * bean, the results bean and quick find.
 */
package psdi.webclient.beans.configur;

import java.rmi.RemoteException;

import psdi.app.configure.ConfigureServiceRemote;
import psdi.app.configure.MaxObjectCfg;
import psdi.app.configure.MaxObjectCfgRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.server.MaxVarServiceRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.MXSession;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.beans.ResultsBean;
import psdi.webclient.system.controller.RequestHandler;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class ConfigurBean extends AppBean
{

    // name of a newly saved view to verify after the save
    private String viewToVerify = "";

    /**
     * Returns without saving when there is no result set or no current record; a RemoteException
     * during that check is handled and also ends the save.
     */
    public synchronized void save() throws MXException
    {
        try
        {
            if (noResultSet || mboSetRemote == null)
                return;
            if (getMbo() == null)
                return;
        }
        catch (RemoteException re)
        {
            handleRemoteException(re);
            return;
        }

        // Reset on each save so a view name from an earlier save is never verified again.
        viewToVerify = "";
        try
        {
            MboRemote mbo = getMbo();
            if (mbo.toBeSaved() && mbo.getBoolean("isview") && !mbo.getBoolean("imported"))
            {
                // only process concerns when it's the only one being counted
                if (mbo.getThisMboSet().count(16) == 1)
                {
                    // A record whose changed flag is R, the flag initializeApp labels as to be
                    // deleted, is not queued for verification.
                    if ((!mbo.getString("changed").equals("R")))
                    {
                        viewToVerify = mbo.getString("objectname");
                    }
                }
            }
        }
        catch (RemoteException e)
        {
            // ignore
        }

        // check if the columns table already had a filter applied
        boolean attrHadQbe = false;
        // The filter state is read before saving because the catch block below needs it after the
        // related sets have been cleared.
        DataBean attrBean = null;
        try
        {
            attrBean = app.getDataBean("columns_columns_table");
            if (attrBean != null)
            {
                MboSetRemote attrSet = attrBean.getMboSet();
                if (attrSet != null)
                    attrHadQbe = attrSet.hasQbe();
            }
        }
        catch (RemoteException re)
        {
            // ignore
        }
        try
        {
            super.save();
        }
        catch (MXException e)
        {

            // prevent an unhandled exception from leaving behind
            // related sets that might contain MAXATTRIBUTECFG mbos that have
            // since attained an invalid state
            try
            {
                ((MaxObjectCfgRemote) getMbo()).clearNonEssentialRelatedSets();
            }
            catch (Exception e1)
            {
            }

            // if the attribute bean was already filtered - refresh the table
            if (attrHadQbe)
                attrBean.refreshTable();

            // The original save error is rethrown after cleanup. attrBean cannot be null when
            // attrHadQbe is true, since the flag is only set after a non-null check.
            throw e;
        }

        // Verification runs only after the parent save has succeeded. A RemoteException from the
        // service becomes a CheckViewMeta application error that names the view.
        if (!viewToVerify.equals(""))
        {
            try
            {
                ConfigureServiceRemote csr = ((ConfigureServiceRemote) MXServer.getMXServer().lookup("CONFIGURE"));
                csr.verifyView(viewToVerify);
            }
            catch (RemoteException e)
            {
                Object[] params =
                { viewToVerify };
                throw new MXApplicationException("configure", "CheckViewMeta", params);
            }
        }

    }

    /**
     * Wraps save in a long operation: runLongOp returns true on the pass that should do the work.
     * Once haslongOpCompleted reports true, the save message box is shown and a page refresh is
     * queued.
     */
    public int SAVE() throws MXException, RemoteException
    {
        WebClientEvent mc = null;
        if (!sessionContext.haslongOpStarted())
            mc = sessionContext.getCurrentEvent();
        if (sessionContext.runLongOp(this, "SAVE"))
            save();
        if (sessionContext.haslongOpCompleted())
        {
            Utility.showMessageBox(sessionContext.getCurrentEvent(), "system", "saverecord", null);
            sessionContext.queueRefreshEvent();
        }
        return 1;
    }

    /**
     * A dialog is chosen only when the service reports no running configuration and the
     * CONFIGURING variable is false; otherwise the in-progress dialog is shown.
     */
    public int CONFIGURE() throws MXException, RemoteException
    {
        WebClientEvent mc = sessionContext.getCurrentEvent();
        ConfigureServiceRemote csr = ((ConfigureServiceRemote) MXServer.getMXServer().lookup("CONFIGURE"));
        MaxVarServiceRemote maxvarService = ((MaxVarServiceRemote) MXServer.getMXServer().lookup("MAXVARS"));

        if (!csr.configIsRunning() && !maxvarService.getBoolean("CONFIGURING", null))
        {
            // 0: nothing to configure, 1: non-structural changes, 2: structural changes
            int configLevel = csr.getConfigLevel();
            // For example, level 2 with admin mode off shows AdminModeRequired and opens no
            // dialog, while level 2 with admin mode on reaches the structural dialog.
            if (configLevel == 0)
            {
                Utility.showMessageBox(mc, "configure", "ConfigdbNotNeeded", null);
            }
            else if (configLevel == 2 && !MXServer.getMXServer().isAdminModeOn(true))
            {
                Utility.showMessageBox(mc, "configure", "AdminModeRequired", null);
            }
            else if (configLevel == 1)
            {
                RequestHandler.showDialog(sessionContext, "configdb_nonstruct");
            }
            else if (configLevel == 2)
            {
                RequestHandler.showDialog(sessionContext, "configdb_struct");
            }
        }
        else
        {
            RequestHandler.showDialog(sessionContext, "configdb_configuring");
        }
        return 1;
    }

    /**
     * The first call has a message return below 0 and shows removeDialog; the repeat call with
     * answer 2 starts the long operation. Any other answer does nothing.
     */
    public int REMOVE() throws MXException, RemoteException
    {
        WebClientEvent mc = sessionContext.getCurrentEvent();
        int msgRet = mc.getMessageReturn();
        if (msgRet < 0)
        {
            Utility.showMessageBox(mc, "configure", "removeDialog", null);
        }
        else if (msgRet == 2)
        {
            return remove_longOp();
        }
        return 1;
    }

    public int remove_longOp() throws MXException, RemoteException
    {
        WebClientEvent mc = null;
        if (!sessionContext.haslongOpStarted())
            mc = sessionContext.getCurrentEvent();
        if (sessionContext.runLongOp(this, "remove_longOp"))
        {
            ConfigureServiceRemote csr = ((ConfigureServiceRemote) MXServer.getMXServer().lookup("CONFIGURE"));
            csr.removeChanges();
        }
        if (sessionContext.haslongOpCompleted())
        {
            // After the pending changes are removed, the results bean is reset so the list
            // reloads.
            resultsBean.reset();
            sessionContext.queueRefreshEvent();
        }
        return 1;
    }

    /**
     * Same question-then-long-operation flow as REMOVE, using statisticsDialog.
     */
    public int STATISTICS() throws MXException, RemoteException
    {
        WebClientEvent mc = sessionContext.getCurrentEvent();
        int msgRet = mc.getMessageReturn();
        if (msgRet < 0)
        {
            Utility.showMessageBox(mc, "configure", "statisticsDialog", null);
        }
        else if (msgRet == 2)
        {
            return statistics_longOp();
        }
        return 1;
    }

    public int statistics_longOp() throws MXException, RemoteException
    {
        WebClientEvent mc = null;
        if (!sessionContext.haslongOpStarted())
            mc = sessionContext.getCurrentEvent();
        if (sessionContext.runLongOp(this, "statistics_longOp"))
        {
            ConfigureServiceRemote csr = ((ConfigureServiceRemote) MXServer.getMXServer().lookup("CONFIGURE"));

            // a typed null keeps the call unambiguous
            String nullStr = null;
            csr.updateStatistics(nullStr);
        }
        // Completion needs no follow-up here, so unlike the other long operations no refresh is
        // queued.
        if (sessionContext.haslongOpCompleted())
        {
            // nothing to do once completed
        }
        return 1;
    }

    /**
     * Same question-then-long-operation flow as REMOVE, using refreshindDialog.
     */
    public int REFRESHIND() throws MXException, RemoteException
    {
        WebClientEvent mc = sessionContext.getCurrentEvent();
        int msgRet = mc.getMessageReturn();
        if (msgRet < 0)
        {
            Utility.showMessageBox(mc, "configure", "refreshindDialog", null);
        }
        else if (msgRet == 2)
        {
            return refreshind_longOp();
        }
        return 1;
    }

    public int refreshind_longOp() throws MXException, RemoteException
    {
        WebClientEvent mc = null;
        if (!sessionContext.haslongOpStarted())
            mc = sessionContext.getCurrentEvent();
        if (sessionContext.runLongOp(this, "refreshind_longOp"))
        {
            ConfigureServiceRemote csr = ((ConfigureServiceRemote) MXServer.getMXServer().lookup("CONFIGURE"));

            // a typed null keeps the call unambiguous
            String nullStr = null;
            csr.refreshIndexMetadata(nullStr);
        }
        if (sessionContext.haslongOpCompleted())
        {
            // reload the indexes table with the refreshed metadata
            DataBean bean = app.getDataBean("indexes_indexes_table");
            // The bean may be absent, so the reset is guarded, but the refresh is queued either
            // way.
            if (bean != null)
                bean.reset();
            sessionContext.queueRefreshEvent();
        }
        return 1;
    }

    public int DELETE() throws MXException, RemoteException
    {

        ConfigureServiceRemote csr = ((ConfigureServiceRemote) MXServer.getMXServer().lookup("CONFIGURE"));

        // Only a persistent, non-view object whose native table already exists gets
        // DeleteQuestion, and answer 8 lets it proceed; every other object is deleted without a
        // question.
        if (!getMbo().getBoolean("isview") && getMbo().getBoolean("persistent") && csr.nativeTableExists(getMbo().getString("entityname")))
        {
            WebClientEvent mc = sessionContext.getCurrentEvent();
            int msgRet = mc.getMessageReturn();
            if (msgRet < 0)
            {
                Utility.showMessageBox(mc, "configure", "DeleteQuestion", null);
            }
            else if (msgRet == 8)
            {
                // A record that is already stored is marked deleted and saved at once. One that
                // was only just added is dropped by clearing the results bean. Both paths then
                // return to the list tab.
                if (!getMbo(getCurrentRow()).toBeAdded())
                {
                    delete();
                    save();
                    Utility.showMessageBox(sessionContext.getCurrentEvent(), "configure", "MarkedForDeletion", null);
                }
                else
                {
                    resultsBean.clearBean();
                    Utility.showMessageBox(sessionContext.getCurrentEvent(), "system", "deleterecord", null);
                }
                gotoTab(sessionContext, "list");
            }
        }
        else
        {
            if (!getMbo(getCurrentRow()).toBeAdded())
            {
                delete();
                save();
                Utility.showMessageBox(sessionContext.getCurrentEvent(), "configure", "MarkedForDeletion", null);
            }
            else
            {
                resultsBean.clearBean();
                Utility.showMessageBox(sessionContext.getCurrentEvent(), "system", "deleterecord", null);
            }
            gotoTab(sessionContext, "list");
        }
        return 1;
    }

    public int TAXDATA() throws MXException, RemoteException, Exception
    {
        MaxObjectCfgRemote ncdata = null;
        if (app.onListTab())
        {
            // On the list tab the app bean's first record is used rather than the current one.
            ncdata = (MaxObjectCfgRemote) app.getAppBean().getMbo(0);
        }
        else
        {
            ncdata = (MaxObjectCfgRemote) getMbo();
        }

        ncdata.setTaxData();

        WebClientEvent ce = clientSession.getCurrentEvent();
        clientSession.showMessageBox(ce, "configure", "settaxdata", null);
        return 1;
    }

    public int NUMTAX() throws MXException, RemoteException
    {
        MboRemote object = null;

        if (app.onListTab())
        {
            ResultsBean resBean = app.getResultsBean();
            // On the list tab the results bean's current row is used, or null when the list is
            // empty, so canNumTax is skipped.
            object = resBean.isEmpty() ? null : resBean.getMbo(resBean.getCurrentRow());
        }
        else
        {
            object = getMbo();
        }

        if (object != null)
            ((MaxObjectCfg) object).canNumTax(object);

        // Returns 2, while the other actions here return 1.
        return 2;
    }

    // cached order-by on the changed column, applied to this bean, the
    // results bean and quick find
    private String viewChangedOrderBy = null;

    /**
     * The order-by is built once and cached in the field, then applied on every call. Any
     * MXException is shown to the user in a message box instead of being thrown.
     */
    public void initializeApp() throws MXException, RemoteException
    {
        try
        {

            MXSession s = getMXSession();
            if (s == null)
                return; // no session - nothing to do at this point

            if (viewChangedOrderBy == null)
            {
                String add = new MXApplicationException("configure", "ToBeAdded").getMessage();
                String change = new MXApplicationException("configure", "ToBeChanged").getMessage();
                String delete = new MXApplicationException("configure", "ToBeDeleted").getMessage();

                // Each translated label is formatted as a SQL literal through SqlFormat before it
                // is spliced into the CASE expression below.
                SqlFormat sqf = new SqlFormat(getZombie(), ":1");
                sqf.setObject(1, "MAXMESSAGES", "VALUE", add);
                add = sqf.format();
                sqf.setObject(1, "MAXMESSAGES", "VALUE", change);
                change = sqf.format();
                sqf.setObject(1, "MAXMESSAGES", "VALUE", delete);
                delete = sqf.format();

                viewChangedOrderBy = "(CASE WHEN changed = 'I' THEN " + add + " ELSE " + " (CASE WHEN changed = 'R' THEN " + delete + " ELSE "
                        + "(CASE WHEN changed != 'N' THEN " + change + " ELSE null END) END) END) ";

                viewChangedOrderBy += " , objectname";
            }

            setDefaultOrderBy(viewChangedOrderBy);
            setOrderBy(viewChangedOrderBy);

            reset();

            if (resultsBean != null)
            {
                resultsBean.setDefaultOrderBy(viewChangedOrderBy);
                resultsBean.setOrderBy(viewChangedOrderBy);

                // list only non-internal objects - and load with new values
                MXSession mxsession = sessionContext.getMXSession();
                // The no value is given in its display form for the session locale.
                resultsBean.setQbe("internal", psdi.util.MXFormat.getDisplayNoValue(mxsession.getLocale()));
                resultsBean.reset();
            }

            if (quickFindRemote != null)
            {
                quickFindRemote.setOrderBy(viewChangedOrderBy);
                quickFindRemote.reset();
            }

            // Parent initialization runs last, after order and filter have been set on each bean.
            super.initializeApp();
        }
        catch (MXException e)
        {
            Utility.showMessageBox(sessionContext.getCurrentEvent(), e);
        }
    }

}
