/*
 * Handles the action that opens the failurecodes dialog for a failure report. It first saves the
 * application's data bean and keeps both beans on the rows they were on before.
 */
package psdi.webclient.beans.servicedesk;

import java.rmi.RemoteException;

import psdi.app.workorder.FailureReportSetRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.RequestHandler;
import psdi.webclient.system.controller.Utility;

public class FailureBean extends DataBean
{

	public int LISTFAILURECODES() throws MXException, RemoteException
	{
		DataBean appBean = Utility.getDataSource(sessionContext, app.getAppHandler());
		MboSetRemote failRepSet = getMboSet();
		// Both row positions are captured before save and reset and are put back afterwards.
		int currentRow = getCurrentRow();
		int row = appBean.getCurrentRow();
		try
		{
			appBean.save();
			appBean.reset();
			setCurrentRow(currentRow);
			appBean.setCurrentRow(row);
		}
		catch(MXException mxe)
		{
			// A save error is shown to the user but does not stop the action.
			Utility.showMessageBox(sessionContext.getCurrentEvent(), mxe);
		}
		try
		{
			// A completed failure report shows a message, and the dialog is not opened.
			if(((FailureReportSetRemote)failRepSet).isComplete())
			{
				Utility.showMessageBox(sessionContext.getCurrentEvent(), "jspmessages", "completereport", null);
				return 1;
			}
		}
		catch(MXException mxe)
		{
			Utility.showMessageBox(sessionContext.getCurrentEvent(), mxe);
		}
		RequestHandler.showDialog(sessionContext, "failurecodes");
		return 1;
		
	}

}
