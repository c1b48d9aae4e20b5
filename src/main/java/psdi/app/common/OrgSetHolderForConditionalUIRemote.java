package psdi.app.common;

import java.rmi.RemoteException;

import psdi.app.site.OrganizationSetRemote;
import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * Remote view of a record that holds a set of organizations, on which the user interface shows
 * or hides its parts.
 */
public interface OrgSetHolderForConditionalUIRemote extends MboRemote
{
	public void setOrgSetFromPmsOnResultList(OrganizationSetRemote orgSet) throws MXException, RemoteException;

	/**
	 * Returns null until an organization set has been given.
	 */
	public OrganizationSetRemote getOrgSetFromPmsOnResultList() throws MXException, RemoteException;
}
