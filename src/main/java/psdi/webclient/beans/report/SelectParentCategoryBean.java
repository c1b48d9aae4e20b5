/*
 * Lookup for choosing the integration object structure (MAXINTOBJECT) behind an ad hoc report. The
 * lookup set is limited to structures that reportosauth grants to the parent's app and the user's
 * security groups. If none qualify, a one-row placeholder set whose description carries the
 * parent's current category is shown instead; otherwise blank descriptions are filled with the
 * structure name. Selecting a row is refused in edit mode. When the choice differs from the
 * current reportobject and fields are already selected, the user is asked to confirm; the selected
 * attributes are then cleared, the object tree reset, and parentcategory and reportobject
 * rewritten before the dialog closes.
 */
package psdi.webclient.beans.report;

import java.rmi.RemoteException;

import psdi.app.report.ReportAdHoc;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetEnumeration;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.ProfileRemote;
import psdi.util.MXAccessException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.util.MXSystemException;
import psdi.webclient.beans.common.TreeControlBean;
import psdi.webclient.system.beans.LookupBean;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

public class SelectParentCategoryBean extends LookupBean
{

    @Override
    public MboSetRemote getMboSetRemote() throws MXException, RemoteException
    {
        MboSetRemote maxintobjectSet = super.getMboSetRemote();
        maxintobjectSet.setFlag(8L, true);
        ProfileRemote sr = maxintobjectSet.getProfile();
        // The groups string is concatenated straight into the IN clause, so it has to be a
        // ready-made SQL list; only the app name is a bound parameter.
        String reportopt6 = sr.getGroupsString();
        String query = " exists (select 1 from reportosauth where intobjectname = maxintobject.intobjectname and app = :1 and groupname in "
                + reportopt6 + ")";
        SqlFormat sqf = new SqlFormat(query);
        sqf.setObject(1, "MAXINTOBJECT", "APP", parent.getString("appname"));
        maxintobjectSet.setWhere(sqf.format());
        maxintobjectSet.reset();
        // An empty result means no structure is authorized for this app and these groups, so a
        // placeholder is tried instead.
        if (maxintobjectSet.isEmpty())
        {
            MboSetRemote dummyMboset = getDummySet();
            if (dummyMboset != null)
                maxintobjectSet = getDummySet();
        } else
        {
            MboSetEnumeration mse = new MboSetEnumeration(maxintobjectSet);
            while (mse.hasMoreElements())
            {
                MboRemote maxintobject = mse.nextMbo();
                // Fills blank descriptions with the structure name, so every row has a label to
                // show.
                if (maxintobject.isNull("description"))
                    maxintobject.setValue("description", maxintobject.getString("intobjectname"));
            }
        }

        return maxintobjectSet;
    }

    public int selectrecord() throws MXException
    {
        WebClientEvent event = clientSession.getCurrentEvent();
        int row = getRowIndexFromEvent(event);

        try
        {
            // In edit mode the dialog is closed first, then an access error naming the
            // parentcategory field's title is raised.
            if (parent.getBoolean("ineditmode"))
            {
                WebClientRuntime.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), null, clientSession));
                String attrTitle = parent.getMboSet().getMboSetInfo().getAttribute("parentcategory").getTitle();
                Object[] params = {attrTitle};
                throw new MXAccessException("access", "field", params);
            }
        String rptObject = parent.getString("reportobject");
        // No change is seen when no object has been chosen yet (empty reportobject) or when the
        // names match ignoring case; either way the code skips to closing the dialog.
        boolean hasChanged = !rptObject.equals("") && !rptObject.equalsIgnoreCase(getMbo(row).getString("intobjectname"));
        if (hasChanged)
        {
            int msgRet = clientSession.getCurrentEvent().getMessageReturn();
            // A negative return is treated as no reply yet, and the yes/no/cancel prompt is raised
            // only if fields are already selected. A reply of 4 closes the dialog with nothing
            // changed, and any other reply carries on to apply the change.
            if (msgRet < 0)
            {
                if (app.getDataBean("selected_field_table").count() > 0)
                    throw new MXApplicationYesNoCancelException("changeParentCategory", "reports", "changeParentCategory");
            } else
            if (msgRet == 4)
            {
                WebClientRuntime.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), null, clientSession));
                return 1;
            }
            // Attributes picked from the old structure are removed and the table is refreshed so
            // it no longer shows them.
            if (app.getDataBean("selected_field_table").count() > 0)
            {
                ((ReportAdHoc)parent.getMbo()).removeAllAttributes();
                app.getDataBean("selected_field_table").refreshTable();
            }
            ((TreeControlBean)app.getDataBean("ojbecttree")).setuniqueidvalue(null);
            // NOACCESSCHECK lets both fields be written regardless of access rules; after both are
            // set, the parent record is reinitialized for the new structure.
            parent.setValue("parentcategory", getMbo(row).getString("description"), MboConstants.NOACCESSCHECK);
            parent.setValue("reportobject", getMbo(row).getString("intobjectname"), MboConstants.NOACCESSCHECK);
            ((ReportAdHoc)parent.getMbo()).initializeObjectStructureInfo();
        }
        WebClientRuntime.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), null, clientSession));
        return 1;
        }
        catch(RemoteException ex)
        {
        // Remote failures are rethrown as a system remoteexception error.
        throw new MXSystemException("system", "remoteexception", ex);
        }
    }

    /**
     * Builds the placeholder set: it opens an unfiltered MAXINTOBJECT set, takes the id of its
     * first row, requeries by that id, and sets that row's description to the parent's current
     * parentcategory. It returns null when there is no session or no row, and the caller then
     * keeps the empty filtered set.
     */
    private MboSetRemote getDummySet() throws MXException, RemoteException
    {
        MXSession mxSession = getMXSession();
        if (mxSession == null)
            return null;
        MboSetRemote maxintobjectSet = mxSession.getMboSet("MAXINTOBJECT");
        maxintobjectSet.setFlag(8L, true);
        MboRemote maxintobject = maxintobjectSet.getMbo(0);
        if (maxintobject == null)
            return null;
        String maxintobjectid = maxintobject.getString("maxintobjectid");
        SqlFormat sqf = new SqlFormat("maxintobjectid = :1");
        sqf.setObject(1, "MAXINTOBJECT", "MAXINTOBJECTID", maxintobjectid);
        maxintobjectSet.setWhere(sqf.format());
        maxintobjectSet.reset();
        maxintobject = maxintobjectSet.getMbo(0);
        if (maxintobject == null)
            return null;
        maxintobject.setValue("description", parent.getMbo().getString("parentcategory"), MboConstants.NOACCESSCHECK);
        return maxintobjectSet;

    }
}
