package psdi.webclient.beans.designer;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.ControlInstance;

/**
 * Designer equivalent of the ControlProperties bean for advanced properties
 * dialog
 * 
 * TODO: consider just using the ControlProperties bean.
 * 
 * 
 */
public class ConditionalPropertiesBean extends DataBean
{
	/**
	 * Set in getMboSetRemote; the other methods assume it is already there.
	 */
	private DataBean originalBean = null;
	/**
	 * Holds the SIGOPTION from before the first setvalue, so cancelDialog can put it back; null
	 * means nothing to restore.
	 */
	private String sigOption = null;

	/**
	 * Uses the MboSet of the data source of the control that opened the dialog.
	 */
	@Override
	protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
	{
		ControlInstance originalControl = creatingEvent.getSourceControlInstance();
		// The control that opened the dialog must have a datasrc naming a bean in this app.
		originalBean = app.getDataBean(originalControl.getProperty("datasrc"));
		MboSetRemote originalSet = originalBean.getMboSet();
		return originalSet;
	}

	/**
	 * save the security_groups_TableDataBean and then save
	 * ConditionalPropertiesBean
	 */
	@Override
	public synchronized int execute() throws MXException, RemoteException
	{
		DataBean security_groups_TableDataBean = app.getDataBean("security_groups_Table");
		// Security groups are saved before this bean's own save.
		security_groups_TableDataBean.save();
		super.save();

		// set the originalAttribute to the sigOption value
		originalBean.setValue("SIGOPTION", this.getString("SIGOPTION"));
		return 1;
	}

	/**
	 * resets the Security_Groups_TableDataBean and restores the saved sigoption
	 * on the original bean
	 */
	@Override
	public int cancelDialog() throws MXException, RemoteException
	{
		DataBean security_groups_TableDataBean = app.getDataBean("security_groups_Table");
		security_groups_TableDataBean.reset();
		// If setvalue never ran, the original bean keeps its current value.
		if (sigOption != null)
		{
			originalBean.setValue("SIGOPTION", sigOption);
		}
		return 1;
	}

	/**
	 * Only cleans up once no dialog references this bean any more.
	 */
	@Override
	public synchronized void close()
	{
		// Each open dialog holds one reference; cleanup only runs on the close that finds none
		// left.
		if (dialogReferences > 0)
		{
			dialogReferences--;
		}
		else
		{
			this.cleanup();
		}
	}

	/**
	 * remember the current sigoption of the original dataBean and pass the
	 * setvalue on to it
	 */
	@Override
	public int setvalue() throws MXException, RemoteException
	{
		// Captured before the first change is passed on, so cancel restores the value held before
		// any edit.
		if (sigOption == null)
		{
			sigOption = originalBean.getString("SIGOPTION");
		}
		int ret = originalBean.setvalue();
		fireDataChangedEvent();
		return ret;
	}

}
