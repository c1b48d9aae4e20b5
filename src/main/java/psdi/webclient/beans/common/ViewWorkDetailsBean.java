package psdi.webclient.beans.common;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.mbo.MboRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.ControlInstance;

/**
 * The work details (work orders and PMs) of a record: its VIEWWOPMS record holds the keys that
 * the dialog's tables are related on. The owner is the record of the control that opened the
 * view (dataattr its attribute), else the application's record.
 */
public class ViewWorkDetailsBean extends DataBean
{
	protected MboRemote owner = null;
	protected DataBean ownerBean = null;
	protected String dataattr = null;

	protected void setupOwner() throws RemoteException, MXException
	{
		// The owner is found once; later calls keep the first one.
		if (owner != null)
			return;
		ControlInstance source = creatingEvent == null ? null : creatingEvent.getSourceControlInstance();
		if (source != null)
		{
			dataattr = source.getProperty("dataattribute");
			String datasrc = source.getProperty("datasrc");
			// An empty datasrc leaves ownerBean null, so the application bean is used.
			if (datasrc != null && datasrc.length() > 0)
				ownerBean = clientSession.getDataBean(datasrc);
		}
		if (ownerBean == null)
			ownerBean = app.getAppBean();
		// The owner is the bean's current record at this moment, and can be null.
		owner = ownerBean.getMbo();
	}

	protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
	{
		setupOwner();
		// The owner's related VIEWWOPMS set, which needs a non-null owner.
		return owner.getMboSet("VIEWWOPMS");
	}

	protected void initialize() throws MXException, RemoteException
	{
		super.initialize();
		// One record is added when none exists, so the dialog always has a record to hold its
		// keys.
		if (getMboSet().isEmpty())
			insert();
	}

	protected void setSiteValue() throws MXException, RemoteException
	{
		setValue("siteid", owner.getString("siteid"));
	}
}
