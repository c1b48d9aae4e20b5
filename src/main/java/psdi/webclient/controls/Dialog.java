package psdi.webclient.controls;

import java.rmi.RemoteException;

import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.PageInstance;

/**
 * A dialog: a page opened over the application page and closed again by its buttons. OK runs the
 * dialog bean's execute and closes the dialog when that succeeds; cancel and close only close it.
 */
public class Dialog extends PageInstance
{
	/**
	 * Takes this dialog off the application's page stack.
	 */
	protected int closeDialog()
	{
		AppInstance app = getWebClientSession().getCurrentApp();
		app.popPage(this);
		return 1;
	}

	public int dialogok() throws MXException
	{
		DataBean bean = getDataBean();
		int ret = 1;
		if (bean != null)
		{
			try
			{
				ret = bean.execute();
			}
			catch (RemoteException e)
			{
				bean.handleRemoteException(e);
			}
		}
		if (ret == 1)
			closeDialog();
		return 1;
	}

	public int dialogcancel() throws MXException
	{
		return closeDialog();
	}

	public int dialogclose()
	{
		return closeDialog();
	}

	public int dialogyes()
	{
		return closeDialog();
	}

	public int dialogno()
	{
		return closeDialog();
	}
}
