package psdi.webclient.beans.common;

import java.rmi.RemoteException;

import psdi.util.MXException;

/**
 * Work and PM details of an asset; initialize sets its assetnum from the owner record.
 */
public class ViewWOPMsBeanAsset extends ViewWorkDetailsBean
{
	public void initialize() throws MXException, RemoteException
	{
		super.initialize();
		// This relies on owner, which the base initialize set up through getMboSet.
		setSiteValue();
		// When the opening control names no attribute, the owner's assetnum is used.
		if (dataattr == null || dataattr.equals(""))
			dataattr = "assetnum";
		setValue("assetnum", owner.getString(dataattr));
	}
}
