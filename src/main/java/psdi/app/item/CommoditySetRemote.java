/*
 * Remote operations on a set of commodities; Commodity asks the concrete set for isService to
 * classify its rows.
 */
package psdi.app.item;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * A set of commodities, as its callers see it.
 */
public interface CommoditySetRemote extends MboSetRemote
{
	/**
	 * When a CommoditySet answers true, each of its commodities is a service commodity, whatever
	 * its own isservice flag.
	 */
	public boolean isService() throws MXException, RemoteException;

	public String getParentApp() throws MXException, RemoteException;

	public void setParentApp(String parentApplication) throws MXException, RemoteException;

	public void getCommodityGroupSet() throws MXException, RemoteException;

	public void getCommodityCodeSet(String parent) throws MXException, RemoteException;

	public void getCompCommodityCodeSet(String company, String parent) throws MXException, RemoteException;

	public void getCompCommodityGroupCodeSet(String company) throws MXException, RemoteException;

	public void emptyCommoditySet() throws MXException, RemoteException;
}
