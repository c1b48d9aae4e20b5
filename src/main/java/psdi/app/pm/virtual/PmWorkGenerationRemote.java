/*
 * Remote record interface adding methods to store and fetch an OrganizationSetRemote.
 */
package psdi.app.pm.virtual;

import java.rmi.RemoteException;

import psdi.app.site.OrganizationSetRemote;
import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface PmWorkGenerationRemote extends MboRemote 
{	
	void setOrgSetFromPmsOnResultList(OrganizationSetRemote orgSet) throws MXException, RemoteException;
	OrganizationSetRemote getOrgSetFromPmsOnResultList() throws MXException, RemoteException;
}
