/*
 * Records a status change on the current bulletin board record, writes a matching status history
 * row, and then saves in a way that depends on which tab is shown. execute copies the record's
 * status value back onto it and adds a BBSTATUSHISTORY child holding the status, the poster, the
 * server date and the bulletin board id. On the list tab it saves through the first results row,
 * chosen by a table flag; elsewhere it does a plain save.
 */
package psdi.webclient.beans.bboard;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * <p>
 * This bean handles changing the status field of a bulletin board record.
 * </p>
 */
public class PmChangeStatusBean extends BBoardAppBean
{

    /**
     * Constructor
     */
    public PmChangeStatusBean()
    {
    }

    /**
     * changing the status of selected record.
     */
    public int execute() throws MXException, RemoteException
    {
        setValue("status", getString("status"));

        // The history row is added to the current record's own BBSTATUSHISTORY set, and its values
        // are read from that same record's status, postby and bulletinboardid fields.
        MboSetRemote bbStHist = getMbo().getMboSet("BBSTATUSHISTORY");
        MboRemote nr = bbStHist.add();

        // The change date comes from the server, not from the client's clock.
        Date dt = MXServer.getMXServer().getDate();
        nr.setValue("status", getString("status"), 11L);
        nr.setValue("changedby", getString("postby"), 11L);
        nr.setValue("changedate", dt, 11L);
        nr.setValue("bulletinboardid", getString("bulletinboardid"), 11L);

        MboRemote remy = null;
        if (app.onListTab())
        {
            if (app.getResultsBean().getTableStateFlags().isFlagSet(32768L))
            {
                if (app.getResultsBean().hasRecordsForAction())
                {
                    remy = app.getResultsBean().getMbo(0);
                    save(remy);
                }
            }
            else
            {
                int i = 0;
                // Rows are selected from index 0 until getMbo returns null; with no results
                // nothing is selected and the save below is skipped.
                for (remy = app.getResultsBean().getMbo(i); remy != null; remy = app.getResultsBean().getMbo(i))
                {
                    remy.select();
                    i++;
                }
                if (app.getResultsBean().getMbo(0) != null)
                {
                    save(app.getResultsBean().getMbo(0));
                }
            }
        }
        else
        {
            save();
        }
        return 1;
    }

}
