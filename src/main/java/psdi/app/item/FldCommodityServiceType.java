package psdi.app.item;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SynonymDomain;
import psdi.util.MXException;

public class FldCommodityServiceType extends SynonymDomain
{
	public FldCommodityServiceType(MboValue mbv)
	{
		super(mbv);
		setDomainId("SERVICETYPE");
	}
	
	public void action() throws MXException, RemoteException
	{
		super.action();
		//When a top parent's service feature is selected,
		//Any child commodities should have the same service type
		if ( 	getMboValue().getMbo().getOwner() == null) {
			MboSetRemote services = getMboValue().getMbo().getMboSet("COMMODITYCHILDREN");
			String groupServiceType  = getMboValue().getString();
			int count = services.count();
			for (int i=0; i < count ; i++) {
				services.getMbo(i).setValue("servicetype",groupServiceType,11L);
			}			
		};
	}
}
