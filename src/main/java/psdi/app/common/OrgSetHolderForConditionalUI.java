package psdi.app.common;

import java.rmi.RemoteException;

import psdi.app.site.OrganizationSetRemote;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;
import psdi.util.MXException;

/**
 * A record, kept in no table, that holds the organizations of the records listed in the
 * application, so that the user interface shows the parts that apply to them.
 */
public class OrgSetHolderForConditionalUI extends NonPersistentMbo implements OrgSetHolderForConditionalUIRemote
{
	/**
	 * This is null until a set is given; the holder keeps the set as passed and does not load it.
	 */
	private OrganizationSetRemote orgSet = null;

	public OrgSetHolderForConditionalUI(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}

	public void setOrgSetFromPmsOnResultList(OrganizationSetRemote orgSet)
	{
		this.orgSet = orgSet;
	}

	public OrganizationSetRemote getOrgSetFromPmsOnResultList()
	{
		return orgSet;
	}
}
