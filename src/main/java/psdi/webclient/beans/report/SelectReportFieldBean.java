/*
 * Lookup for picking a report field for a numbered group, sort or filter slot of an ad hoc report.
 * The source control's dataattribute picks the slot: its prefix gives the kind and its last
 * character the level, so sortattributename2 gives "sort" and level 2. getMboSetRemote checks the
 * slot and copies eligible fields from the selected_field_table bean into the lookup set.
 * selectrecord writes the chosen field into the parent's four per-slot attributes and, for
 * filters, into the matching REPORTADHOCPARAM row. selectrecord builds attribute names from the
 * fieldType that getMboSetRemote sets.
 */
package psdi.webclient.beans.report;

import java.rmi.RemoteException;

import psdi.app.report.ReportAdHocRemote;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.webclient.system.beans.LookupBean;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

public class SelectReportFieldBean extends LookupBean
{

    public SelectReportFieldBean()
    {
        // Stays empty until getMboSetRemote runs.
        fieldType = "";
    }

    public MboSetRemote getMboSetRemote() throws MXException, RemoteException
    {
        String returnField = creatingEvent.getSourceControlInstance().getProperty("dataattribute");
        // The level is a single trailing character, so only slots 1 to 9 parse, and a non-digit
        // makes Integer.valueOf throw.
        String level = returnField.substring(returnField.length() - 1);
        // A name that starts with neither "group" nor "sort" is treated as a filter.
        if (returnField.substring(0, 5).equalsIgnoreCase("group"))
            fieldType = "group";
        else
        if (returnField.substring(0, 4).equalsIgnoreCase("sort"))
            fieldType = "sort";
        else
            fieldType = "filter";
        // Grouping is rejected for DETAIL-style reports.
        if (parent.getMbo().getString("style").equals("DETAIL") && fieldType.equalsIgnoreCase("group"))
            throw new MXApplicationException("reports", "groupingDisabled");
        // Slots are filled in order. For example, filterattributename3 is refused while
        // filterattributename2 is null.
        if (Integer.valueOf(level).intValue() > 1)
        {
            String previousFieldName = fieldType + "attributename" + (Integer.valueOf(level).intValue() - 1);
            if (parent.getMbo().isNull(previousFieldName))
            {
                String msgName = "";
                if (fieldType.equalsIgnoreCase("group"))
                    msgName = "selectPreviousGroup";
                else
                if (fieldType.equalsIgnoreCase("sort"))
                    msgName = "selectPreviousSort";
                else
                    msgName = "selectPreviousFilter";
                throw new MXApplicationException("reports", msgName);
            }
        }
        ReportAdHocRemote reportAdHoc = (ReportAdHocRemote)parent.getMbo();
        int mainObjectID = reportAdHoc.getInt("objectid");
        MboSetRemote lookupSet = super.getMboSetRemote();
        lookupSet.setFlag(8L, true);
        MboSetRemote fieldSet = app.getDataBean("selected_field_table").getMboSet();
        // Each selected field not already used in this kind of slot is copied into the lookup. For
        // filters, only fields whose objectid equals the report's main objectid qualify.
        for (int i = 0; i < fieldSet.getSize(); i++)
        {
            MboRemote mbo = fieldSet.getMbo(i);
            if (mbo != null)
            {
                boolean isMainObject = true;
                if (fieldType.equalsIgnoreCase("filter") && mbo.getInt("objectid") != mainObjectID)
                    isMainObject = false;
                boolean isSelected = reportAdHoc.isGroupOrSortField(mbo, fieldType);
                if (!isSelected && isMainObject)
                    mbo.copy(lookupSet);
            }
        }

        return lookupSet;
    }

    public int selectrecord() throws MXException
    {
        WebClientEvent event = clientSession.getCurrentEvent();
        int row = getRowIndexFromEvent(event);
        String returnField = creatingEvent.getSourceControlInstance().getProperty("dataattribute");
        String level = returnField.substring(returnField.length() - 1);
        try
        {
        String attributeName = getMbo(row).getString("attributename");
        String reportLabel = getMbo(row).getString("reportlabel");
        // Sets four attributes named kind, property and level, for example groupreportlabel1 and
        // groupcategory1.
        parent.setValue(fieldType + "attributename" + level, attributeName, 11L);
        parent.setValue(fieldType + "objectid" + level, getMbo(row).getString("objectID"), 11L);
        parent.setValue(fieldType + "reportlabel" + level, reportLabel, 11L);
        parent.setValue(fieldType + "category" + level, getMbo(row).getString("category"), 11L);
        if (fieldType.equalsIgnoreCase("filter"))
        {
            MboSetRemote paramSet = parent.getMbo().getMboSet("REPORTADHOCPARAM");
            // Filter level n maps to parameter row n-1. If that row is missing, a new row is
            // appended, and it lands at that index only if every earlier row already exists.
            MboRemote param = paramSet.getMbo(Integer.valueOf(level).intValue() - 1);
            if (param == null)
                param = paramSet.addAtEnd(2L);
            param.setValue("attributename", attributeName, MboConstants.NOACCESSCHECK);
            param.setValue("description", reportLabel, MboConstants.NOACCESSCHECK);
            // singlevalue is taken from the parent's filtersinglevalue flag for the same level.
            param.setValue("singlevalue", parent.getMbo().getBoolean("filtersinglevalue" + level), MboConstants.NOACCESSCHECK);
            app.getDataBean("params_table").refreshTable();
        }
            WebClientRuntime.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), null, clientSession));
            return 1;
        }
        catch (RemoteException ex)
        {
        throw new MXSystemException("system", "remoteexception", ex);
        }
    }
    /**
     * Moves the current row only for a non-negative row that differs from the current one; remote
     * errors go to handleRemoteException instead of being thrown, and the method returns 1 in
     * every case.
     */
    public int highlightrow(int row) throws MXException
    {
        try
        {
        if (row >= 0 && currentRow != row)
            setCurrentRow(row);
        }
        catch (RemoteException e)
        {
        handleRemoteException(e);
        }
        return 1;
    }

    private String fieldType;
}
