package psdi.webclient.beans.configur;

import java.rmi.RemoteException;

import psdi.app.configure.MaxObjectCfgRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboValueInfo;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;

/**
 * Data bean for the attribute rows of an object configuration. Adding a row or toggling its delete
 * also refreshes "columns_columns_table" so that table stays in step.
 */
public class AttributesBean extends DataBean
{
    public int addrow() throws MXException
    {
        int r = super.addrow();

        // refresh the columns table so the new row shows up there
        DataBean child = app.getDataBean("columns_columns_table");
        child.refreshTable();

        return r;
    }

    public int toggledeleterow() throws MXException
    {
        WebClientEvent event = sessionContext.getCurrentEvent();
        try
        {
            int arrayRow = getRowIndexFromEvent(event);
            int saverow = currentRow;
            MboRemote mbo = getMbo(arrayRow);
            if (mbo != null)
            {
                // A row whose changed value is "R", or that is already marked for deletion, is
                // restored instead, so the same action toggles both ways.
                if (mbo.getString("changed").equals("R") || mbo.toBeDeleted())
                {
                    undelete(arrayRow);
                }
                else
                {
                   // A refused delete returns here, before the row state or the columns table is
                   // refreshed.
                   if (okToDelete(mbo))
                       delete(arrayRow);
                   else
                       return 1;
                }
            }
            // Keeps the toggled row selected when it was also the current row.
            if (saverow == arrayRow)
            {
                tableStateFlags.setFlag(64L, alwaysSelected);
            }
            sessionContext.queueRefreshEvent();
        }
        catch (java.rmi.RemoteException e)
        {
            handleRemoteException(e);
        }

        // refresh the columns table so the change shows up there
        DataBean child = app.getDataBean("columns_columns_table");
        child.refreshTable();

        return 1;
    }

    public void validateMbo() throws MXException, RemoteException
    {
    	try {
    		// If validation fails, related sets are cleared and the original exception is
    		// rethrown. Errors from the cleanup are swallowed so they never replace the validation
    		// error.
    		super.validateMbo();
    	} catch (MXException e) {
            // prevent an unhandled exception from leaving behind related
            // sets that might contain MAXATTRIBUTECFG mbos that have since attained
            // an invalid state
            try
            {
                MboRemote thisMbo = getMbo();
                if (thisMbo != null)
                {
                    MboRemote owner = getMbo().getOwner();
                    if (owner != null && owner instanceof MaxObjectCfgRemote)
                    {
                        ((MaxObjectCfgRemote) owner).clearNonEssentialRelatedSets();
                    }
                }
            }
            catch (Exception e1)
            {
            }
    		throw e;
    	}
    }
    
    /**
     * Moving to another row drops an earlier yes, so the delete question is asked again for the
     * new row.
     */
    protected synchronized boolean moveTo(int newRow) throws MXException, java.rmi.RemoteException
    {
        // any row move resets the delete confirmation
        bypassQ1 = false;
        return super.moveTo(newRow);
        
    }
    
    // set once the first delete question was answered yes, so it is not asked again
    boolean bypassQ1 = false;

    /**
     * Asks questions only for an existing attribute of an existing object when both the object and
     * the attribute have e-audit enabled. Every other case deletes without asking.
     */
    private boolean okToDelete(MboRemote mbo) throws MXException, RemoteException
    {        
         // for 'new' mbo, ok to delete without any checks
        if (mbo.toBeAdded() || mbo.getString("changed").equals("I"))
            return true;
        
        // for 'existing' mbo, check if its owning object was just added
        MboRemote owner = mbo.getOwner();
        // The owner is read without a null check, so an attribute mbo here must always have an
        // owner.
        if (owner.toBeAdded() || owner.getString("changed").equals("I"))
            return true;

        MboSetInfo msi = MXServer.getMXServer().getMaximoDD().getMboSetInfo(mbo.getString("objectname"));
        if (!msi.isEAuditEnabled())
            return true;
        
        // get mboinfo from this attribute
        MboValueInfo mvi = msi.getMboValueInfo(mbo.getString("attributename"));
        if (!mvi.isEAuditEnabled())
            return true;

        // ok, time to ask about deleting it and out of the eaudit table
        if (!areYouSureDelete(mbo))
            return false;

        if (!deleteFromAuditTable(mbo, owner))
            return false;

        return true;
    }

    /**
     * Two-pass prompt. The first call throws the question, and the framework calls again once the
     * answer is stored. 8 is taken as yes and sets bypassQ1, so the next call returns true once
     * and clears it. 16 and any other answer refuse.
     */
    public boolean areYouSureDelete(MboRemote mbo) throws MXException, RemoteException
    {
        if (bypassQ1)
        {
            bypassQ1 = false;
            return true;
        }

        boolean result = false;
        // check if we've already asked this question
        int answer = MXApplicationYesNoCancelException.getUserInput("areYouSureDeleteQ1", MXServer.getMXServer(), mbo.getUserInfo());
        switch (answer)
        {
        case -1: // we haven't, so ask it
            Object[] params = new String[] { mbo.getString("attributename") };

            // special case for bidi support
            if (BidiUtils.isBidiEnabled())
                params[0] = BidiUtils.applyBidiAttributes("MAXATTRIBUTECFG", "ATTRIBUTENAME", (String) params[0], mbo.getUserInfo().getLangCode());

            throw new MXApplicationYesNoCancelException("areYouSureDeleteQ1", "configure", "deleteAuditedAttrQuestion", params);

        case 16:
            result = false;
            break;
        case 8:
            bypassQ1 = true;
            result = true;
            break;

        default:
            result = false;
        }

        return result;
    }

    /**
     * Second prompt, asked after the first was answered yes. 8 deletes from the audit table, 4
     * declines, and 16 cancels the whole delete by throwing mustChangeAuditTbname.
     */
    public boolean deleteFromAuditTable(MboRemote mbo, MboRemote owner) throws MXException, RemoteException
    {
        boolean result = false;
        boolean cancel = false;
        // check if we've already asked this question
        int answer = MXApplicationYesNoCancelException.getUserInput("deleteFromAuditTableQ2", MXServer.getMXServer(), mbo.getUserInfo());
        switch (answer)
        {
        case -1: // we haven't, so ask it
            Object[] params = new String[] { mbo.getString("attributename"), owner.getString("eaudittbname") };

            if (BidiUtils.isBidiEnabled())
                params[0] = BidiUtils.applyBidiAttributes("MAXATTRIBUTECFG", "ATTRIBUTENAME", (String) params[0], mbo.getUserInfo().getLangCode());
            if (BidiUtils.isBidiEnabled())
                params[1] = BidiUtils.applyBidiAttributes("MAXOBJECTCFG", "EAUDITTBNAME", (String) params[1], mbo.getUserInfo().getLangCode());

            throw new MXApplicationYesNoCancelException("deleteFromAuditTableQ2", "configure", "deleteAttrFromAuditQuestion", params);

        case 4:
            result = false;
            break;
        case 8:
            result = true;
            break;

        case 16:
            cancel = true;
            break;

        default:
            result = false;
        }

        // make sure this gets reset between validate times
        bypassQ1 = false;

        // bypassQ1 has already been cleared, so after a cancel the first question is asked again
        // next time.
        if (cancel)
            throw new MXApplicationException("configure", "mustChangeAuditTbname");

        return result;
    }

}
