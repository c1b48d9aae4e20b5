package psdi.webclient.controls;

import java.rmi.RemoteException;

import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.PageInstance;

/**
 * A dialog: a page opened over the application page and closed again by its buttons. OK runs the
 * dialog bean's method (execute) and closes the dialog when that succeeds; cancel and close only close it.
 */
public class Dialog extends PageInstance
{
	/**
	 * Takes this dialog off the application's page stack.
	 */
	protected int closeDialog()
	{
		AppInstance app = getWebClientSession().getCurrentApp();
		// Only this dialog is popped; the page beneath stays as it is.
		app.popPage(this);
		return 1;
	}

	/**
	 * Runs the bean's method that the event's value names (execute by default, through the bean's
	 * callMethod, so a bean of selected rows hands in its set) and closes the dialog when that
	 * succeeds.
	 */
	public int dialogok() throws MXException
	{
		try
		{
			// The dialog closes only when the bean's method succeeds, so on failure it stays open
			// for correction.
			if (getWebClientSession().handleDialogOK(false))
				closeDialog();
		}
		catch (RemoteException e)
		{
			// Remote failures are rethrown as the system MXException this event method declares.
			throw new MXSystemException("system", "remoteexception", e);
		}
		return 1;
	}

	public int dialogcancel() throws MXException
	{
		try
		{
			// Cancel lets the bean undo its work first. A dialog without a bean just closes.
			if (getDataBean() != null)
				getDataBean().cancelDialog();
		}
		catch (RemoteException e)
		{
			throw new MXSystemException("system", "remoteexception", e);
		}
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
