package psdi.app.item;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Set of commodities; the where-building methods below replace the current where clause and reset,
 * so whatever filter was applied before is lost.
 */
public class CommoditySet extends MboSet implements CommoditySetRemote 
{
	//  App name under which mbos are added to this set.
	private String parentApp = "SRVCOMMOD";
	// constructor
	public CommoditySet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}
	/**
	* returns the Mbo for the set 
	*/
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new Commodity(ms);
	}

	/**
	* returns whether this is being called from a Service or not
	*/
	public boolean isService() throws MXException, RemoteException
	{
		// With no app name the set is never treated as a service set.
		String appname = getApp();
		if (appname == null)
		{
			return false;
		}
		// Follows cloned apps back to their root, so a copy of SRVCOMMOD also counts as a service
		// app.
		String originalapp = originalAppName(appname);
		if ((appname.equalsIgnoreCase("srvcommod")) ||
				(originalapp.equalsIgnoreCase("srvcommod")))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	* returns the original app name
	*/
	private String originalAppName(String appName) throws MXException, RemoteException
	{
		MboSetRemote maxAppsSet = null;
		// Recursive lookup: it stops only when an app has an empty originalapp, and it expects a
		// MAXAPPS row for every name it meets.
		maxAppsSet = MXServer.getMXServer().getMboSet("MAXAPPS",getUserInfo());
		maxAppsSet.resetQbe();
		maxAppsSet.setQbeExactMatch(true);
		maxAppsSet.setQbe("app",appName);
		maxAppsSet.reset();
		String originalapp = maxAppsSet.getMbo(0).getString("originalapp");
		if ((originalapp == null) || (originalapp.length() == 0))
			return appName;
		else
			return originalAppName(maxAppsSet.getMbo(0).getString("originalapp"));
	}
	
	/**
	* returns parentApp - this is the app name from underneath which we add an MBO to this set
	*/
	public String getParentApp() throws MXException, RemoteException
	{
		return parentApp;
	}
	
	/**
	* restricts the set to commodities which are commodity groups only
	*/
	
	public void getCommodityGroupSet() throws MXException, RemoteException
	{		
		// Groups are the commodities with no parent, limited to the item set the user inserts
		// into.
		String sql = "parent is null and itemsetid = :1";
		String itemSetId = getProfile().getInsertItemSet();
		SqlFormat sqf = new SqlFormat(getUserInfo(),sql);
		sqf.setObject(1,"SETS","SETID",itemSetId);
		setWhere(sqf.format());
		reset();
	}
	
	/**
	* restricts the set to commodity codes belonging to a 
	* particular commodity group
	*/
	
	public void getCommodityCodeSet(String parent) throws MXException, RemoteException
	{
		String sql = "parent =:1 and itemsetid = :2";
		String itemSetId = getProfile().getInsertItemSet();
		SqlFormat sqf = new SqlFormat(getUserInfo(),sql);
		sqf.setObject(1,"COMMODITIES","PARENT",parent);
		sqf.setObject(2,"SETS","SETID",itemSetId);
		setWhere(sqf.format());
		reset();
	}

	
	/**
	* restricts the commoditySet to the codes of the given group
	* which are not yet assigned to the company supplied
	*/
	
	public void getCompCommodityCodeSet(String company, String parent) throws MXException, RemoteException
	{
		String itemSetId = getProfile().getInsertItemSet();
		// Parameter 1 is used twice, so the same group value filters both the codes and the
		// existing company assignments.
		String sql = "parent = :1 and itemsetid = :2 "+
		" and commodity not in (select commodity from compcommodity where commoditygroup=:1 "+
		" and commodity is not null and company=:3) "+ 
		" and itemsetid = :2";
				SqlFormat sqf = new SqlFormat(getUserInfo(),sql);
				sqf.setObject(1,"COMMODITIES","PARENT",parent);
				sqf.setObject(2,"SETS","SETID",itemSetId);
				sqf.setObject(3,"COMPANIES","COMPANY",company);	
				setWhere(sqf.format());
				reset();
	}

	/**
	* restricts the commodityset to the groups which are not yet assigned to a particular company
	* also checks parent is null to make sure it only checks for a group
	*/
	
	public void getCompCommodityGroupCodeSet(String company) throws MXException, RemoteException
	{
		String itemSetId = getProfile().getInsertItemSet();
		// Company rows with a null commodity are group-level assignments, so this excludes groups
		// already given to the company.
		String sql = " parent is null and itemsetid = :1"+
		" and commodity not in (select commoditygroup from compcommodity where"+ 
		" company= :2 "+
		" and itemsetid = :1 and commodity is null)";
		SqlFormat sqf = new SqlFormat(getUserInfo(),sql);
		sqf.setObject(1,"SETS","SETID",itemSetId);
		sqf.setObject(2,"COMPANIES","COMPANY",company);
		setWhere(sqf.format());
		reset();
	}

	/**
	* neutralizes the set by adding 1=2 to where clause
	*/
	public void emptyCommoditySet() throws MXException, RemoteException
	{
		// A where clause that is always false, so the set comes back empty without needing a real
		// filter.
		setWhere("1=2");
		reset();	
	}

	/**
	* sets the parentApp
	*/
	public void setParentApp(String parentApplication) throws MXException, RemoteException
	{
		parentApp = parentApplication;
	}

	/**
	* canAdd... does not allow adding children under a commodity
	* which itself has a parent
	*/
	public void canAdd() throws MXException 
	{
		MboRemote owner = getOwner();
		if(owner != null && 
			owner instanceof Commodity)
		{
			// Adding is refused unless parent is both null and an empty string, so any owner
			// commodity with a parent value blocks new children.
			if(!(((Mbo)owner).getMboValue("parent").isNull() && ((Mbo)owner).getMboValue("parent").getString().equals("")))
			{
				Object params[] = {((Mbo)owner).getMboValue("commodity").getString()};
				throw new MXApplicationException("commodity","childcommoditycannotbeparent", params);
			}
		}
	}
}
