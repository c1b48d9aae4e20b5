/*
 * Lists the report outputs a user may see and builds a download link for one of them. initialize
 * limits the set to rows the user owns, or whose job number is granted to the user in
 * REPORTOUTPUTAUTH, and fails when none match; only then does the superclass initialize.
 * downloadOutputFile needs exactly one REPORTOUTPUTCNT child of the current row. It opens a URL
 * built from the file name, the file type's extension, the job number and the UI session id.
 */
package psdi.webclient.beans.report;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.rmi.RemoteException;

import psdi.app.report.ReportConstants;
import psdi.app.report.ReportOutputCntRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationWarningException;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.webclient.system.beans.AppBean;

public class ReportOutputAppBean extends AppBean {
    protected void initialize() throws MXException, RemoteException {
        MboSetRemote reportOutputSet = getMboSet();
        UserInfo userInfo = reportOutputSet.getUserInfo();
        String userName = userInfo.getUserName();
        // The user name is bound twice, once for the owner test and once for the authorization
        // subquery, so both placeholders carry the same value.
        String sqlWhere = " ( userid=:1 or jobnum in (select jobnum from reportoutputauth where userid=:2) ) ";

        SqlFormat sqlFormat = new SqlFormat(reportOutputSet.getUserInfo(), sqlWhere);
        sqlFormat.setObject(1, "REPORTOUTPUT", "USERID", userName);
        sqlFormat.setObject(2, "REPORTOUTPUTAUTH", "USERID", userName);
        reportOutputSet.setWhere(sqlFormat.format());
        // The set is reset and counted before super.initialize, so with no matching rows the
        // exception is thrown before the bean finishes initializing.
        reportOutputSet.reset();
        if ( reportOutputSet.count() == 0) {
            throw new MXApplicationException("reports", "NoReportOutputFound");
        }
        super.initialize();
    }

	public int downloadOutputFile()	throws RemoteException, MXException {
		MboSetRemote reportOutputCntSet = getMbo().getMboSet("REPORTOUTPUTCNT");
        // Zero content rows and several content rows both end in a warning, since the link can
        // name only one file.
        if ( reportOutputCntSet.count() != 1) {
            throw new MXApplicationWarningException("reports", "NoReportOutputFound");
        }

        if ( reportOutputCntSet.getMbo(0) == null)
            throw new MXApplicationException("reports", "NoReportOutputFound");

        ReportOutputCntRemote reportOutputCnt = (ReportOutputCntRemote) reportOutputCntSet.getMbo(0);
        
        try {
            StringBuffer sb = new StringBuffer(clientSession.getContextPath());
            ReportConstants.EmailFileTypes filetype = reportOutputCnt.getFileType();

            sb.append("/downloadoutput/");
            // Each part taken from data is URL-encoded as UTF-8; for file name report1, extension
            // pdf and job 42, the link reads
            // <context>/downloadoutput/report1.pdf?jobnum=42&uisessionid=<id>.
            sb.append(URLEncoder.encode(reportOutputCnt.getString("filename"), "UTF-8"))
              .append('.')
              .append(URLEncoder.encode(filetype.getExtension(), "UTF-8"));

            sb.append("?jobnum=").append(URLEncoder.encode(reportOutputCnt.getString("jobnum"), "UTF-8"));
            sb.append("&uisessionid=").append(clientSession.getUISessionID());
            app.openURL(sb.toString(), true);
            return 1;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new MXSystemException("reports", "BadEmailUrl", e);
        }

		
	}
}
