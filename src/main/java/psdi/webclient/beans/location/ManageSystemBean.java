package psdi.webclient.beans.location;

import java.rmi.RemoteException;

import psdi.app.location.LocationServiceRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

/**
 * Data bean for the manage systems dialog; it checks the primary systems before the changes are
 * applied.
 */
public class ManageSystemBean extends DataBean
{



    /**
     * Execute override that, when the location systems table has changes,
     * verifies that all sites of the organization have one primary system.
     * @return the result of the superclass execute
     * @throws MXException
     * @throws RemoteException
     */
    public int execute()
    throws MXException, RemoteException
    {

        DataBean workingLocSystemSetBean = this.app.getDataBean("managesystems_grid1_1_1_locsystem_table");
        // The check runs only when the location systems table has changes waiting to be saved.
        if (workingLocSystemSetBean.toBeSaved()) {
            // get the orgid of the application's mbo
            MboRemote appMbo = this.app.getAppBean().getMbo();
            String orgid = appMbo.getString("orgid");
            String whereClause = "orgid=:1";
            // The organization ID is bound as a parameter rather than joined into the where clause
            // text.
            SqlFormat sqlf = new SqlFormat(whereClause);
            sqlf.setObject(1, "LOCSYSTEM", "orgid", orgid);
            // A separate set of every system in the organization is checked, not only the rows
            // shown in the table.
            MboSetRemote workingLocSystemSet = this.getMbo().getMboSet("$LOCSYSTEM", "LOCSYSTEM", sqlf.format());

            LocationServiceRemote locService = (LocationServiceRemote) this.getMXSession().lookup("LOCATION");
            // Expected to throw if a site does not have exactly one primary system, which stops
            // the execute below.
            locService.verifyAllLocSystemSitesHaveOnePrimarySystem(this.mboSetRemote.getUserInfo(), workingLocSystemSet);

        }

        return super.execute();
    }
}
