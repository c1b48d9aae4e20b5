package psdi.webclient.beans.report;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class ReportProcTimezoneBean extends DataBean 
{
    public void initialize() throws MXException, RemoteException 
    {
        super.initialize();

        // Shows the description of the time zone from the first reserve row. With no reserve row,
        // nothing is changed.
        String appname = (String) app.get("appname");
        String reportname = (String) app.get("reportname");

        // look up the reserve records of this report
        MboSetRemote reportProcReserveSet = MXServer.getMXServer().getMboSet("REPORTPROCRESERVE",
                clientSession.getMXSession().getUserInfo());

        // set the where clause
        SqlFormat sqf = new SqlFormat("reportname =:1 and appname =:2");
        sqf.setObject(1, "REPORTPROCRESERVE", "REPORTNAME", reportname);
        sqf.setObject(2, "REPORTPROCRESERVE", "APPNAME", appname);
        reportProcReserveSet.setWhere(sqf.format());
        reportProcReserveSet.reset();

        // since reset has been done, bring the first record in
        MboRemote reportProcReserve = reportProcReserveSet.getMbo(0);

        if (reportProcReserve != null) 
        {
            MboRemote mbo = mboSetRemote.getMbo(0);
            if(mbo == null)
            {
                // Adds a row when the set is empty, so that there is a row to hold the
                // description.
                mbo = mboSetRemote.addAtIndex(0);
            }
            // Get the description of Timezone from the domains and put it to the UI
            MboSetRemote synonymDomainSet = MXServer.getMXServer().getMboSet("SYNONYMDOMAIN",
                    clientSession.getMXSession().getUserInfo());

            // set the where clause
            SqlFormat sqfDomain = new SqlFormat("domainid='TIMEZONE' and value=:1");
            sqfDomain.setObject(1, "SYNONYMDOMAIN", "VALUE", reportProcReserve.getString("timezone"));
            synonymDomainSet.setWhere(sqfDomain.format());
            synonymDomainSet.reset();

            // Next bring the timezone from the database
            MboRemote synonymDomain = synonymDomainSet.getMbo(0);
            // If the code has no TIMEZONE domain entry, the field is left unchanged.
            if(synonymDomain != null)
            {
                mbo.setValue("timezone", synonymDomain.getString("description"));
            }
            synonymDomainSet.close();
        }
        reportProcReserveSet.close();
    }
}
