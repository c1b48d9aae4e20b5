/*
 * Backs a drilldown dialog where the user picks a location, asset, system or site, and returns the
 * choice to the bean of the control that opened it. initialize reads the opening control's
 * properties and works out a page type. It hands the originating set, attribute and page type to
 * the dialog's DrillDownSetRemote and stores the starting tab in the current page. execute then
 * returns the values whose bits were set through setflag: directly into the source bean or, when
 * the control has no dataattribute, by moving the asset or locations application to the matching
 * record. The setValue overrides keep locationsBean and assetBean in step with the dialog's
 * systemid, locationsid and siteid.
 */
package psdi.webclient.beans.common;

import java.rmi.RemoteException;

import psdi.app.asset.AssetRemote;
import psdi.app.asset.AssetService;
import psdi.app.asset.AssetServiceRemote;
import psdi.app.asset.AssetSetRemote;
import psdi.app.location.LocationRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.BitFlag;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.util.MXSystemException;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.beans.QbeBean;
import psdi.webclient.system.beans.ResultsBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.PageInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

public class AssetLocDrilldownBean extends DataBean
{
	/**
	 * Bit values for drilldownFlags. Each is a distinct power of two, so several can be combined,
	 * and execute tests each one on its own.
	 */
	public final static int DRILLDOWN_DIALOG_RETURN_NOTHING  = 0;
	public final static int DRILLDOWN_DIALOG_RETURN_LOCATION = 1;
	public final static int DRILLDOWN_DIALOG_RETURN_ASSET    = 2;
	public final static int DRILLDOWN_DIALOG_RETURN_SYSTEM   = 4;
	public final static int DRILLDOWN_DIALOG_RETURN_SITE     = 8;

	/**
	 * Union of the four bits above: 1 | 2 | 4 | 8 = 15.
	 */
	public final static int DRILLDOWN_DIALOG_RETURN_ALL      = 0x0F;


	private String srcControlId = null;  // Id of control that opened this dialog
	private ControlInstance sourceControl = null;  // The control instance that opened this dialog
	/**
	 * Fallback attribute, used when the opening control's dataattribute is null or empty.
	 */
	private String srcDataAttribute = "location";  // Set in initialize...
	/**
	 * Starts with no bits set, so execute writes nothing back until setflag has been called.
	 */
	private BitFlag drilldownFlags = new BitFlag(0);

	/**
	 * Tree beans for the location and asset tabs; setValue and setvalue test them for null before
	 * touching them.
	 */
	public DrilldownTreeBean locationsBean = null;
	public DrilldownTreeBean assetBean = null;

	/**
	 * Stays at the normal page unless initialize finds otherwise; execute uses it to choose
	 * between setQbe, setDefaultValue and setValue.
	 */
	public int pageType = 1;
	
	/**
	 * Filled by initialize from the set's startWithLocationOrAsset and stored lower-cased, with a
	 * drilldown_ prefix, as the page's starttab.
	 */
	public String whichTabToStart = "";

	protected void initialize() throws MXException, RemoteException
	{
		super.initialize();
		String inputmode = "";

		String lookuptype = "locations";

		// The control that raised the current event is the one that opened this dialog.
		sourceControl = clientSession.getCurrentEvent().getSourceControlInstance();
		srcControlId = sourceControl.getId();
		if (sourceControl != null)
		{
			// Each of the three properties falls back to location when it is missing or empty.
			srcDataAttribute = sourceControl.getProperty("dataattribute");
			if ((srcDataAttribute == null) || (srcDataAttribute.equals("")))
				srcDataAttribute = "location";

			lookuptype = sourceControl.getProperty("lookup");
			if ((lookuptype == null) || (lookuptype.equals("")))
				lookuptype = "location";
			inputmode = sourceControl.getProperty("inputmode");
			if ((inputmode == null) || (inputmode.equals("")))
				inputmode = "location";
		}
		psdi.app.common.virtual.DrillDownSetRemote mboSetRemote = (psdi.app.common.virtual.DrillDownSetRemote) getMboSet();

		MboSetRemote orginatingMboSet = null;
		// The datasrc property names the bean whose set the selection came from and which later
		// receives the returned values.
		DataBean originatingBean = clientSession.getDataBean(sourceControl.getProperty("datasrc"));

		// page types: 1 normal, 2 query, 3 default values, 4 list tab
		if ( (originatingBean instanceof QbeBean) || ( (inputmode != null) && (inputmode.equalsIgnoreCase("query"))) )
			pageType = 2;
		else if ( (inputmode != null) && (inputmode.equalsIgnoreCase("default")))
			pageType = 3;
		
		else if (app.onListTab())
		{
			// On the list tab the results bean's set is the origin; without a results bean the
			// page is treated as normal and the datasrc bean's set is used instead.
			pageType = 4;
			if (app.getResultsBean() != null)
				orginatingMboSet = app.getResultsBean().getMboSet();
			else
				pageType = 1;
		}

		if (orginatingMboSet == null)
			orginatingMboSet = originatingBean.getMboSet();
		// The dialog's set is set up before it is given the originating set, attribute and page
		// type.
		mboSetRemote.setup();

		// An asset drilldown from the asset application returns the asset number
		if ((originatingBean instanceof AppBean) &&
		    (orginatingMboSet instanceof AssetSetRemote) &&
		    (app.getId().equalsIgnoreCase("asset")) &&
		    (srcDataAttribute.equalsIgnoreCase("location")))
		{
			// Example: in the asset application, with the main bean on an asset set and the
			// control's dataattribute empty (so defaulted to location), the value returned becomes
			// assetnum.
			srcDataAttribute = "assetnum";
		}

		mboSetRemote.setOriginatingInfo(orginatingMboSet, srcDataAttribute, pageType);

		// Row 0 is the single dialog record read below.
		setCurrentRow(0);
		whichTabToStart = mboSetRemote.startWithLocationOrAsset();

		// If the dialog has no LOCVALUE but the set's first record has one, it is copied in;
		// locvalue is neither systemid nor locationsid, so the override only calls super.setValue.
		String locvalue = getString("LOCVALUE");
		String drilldownLocValue = getMboSet().getMbo(0).getString("locvalue");
		if (locvalue.equals("") && !drilldownLocValue.equals(""))
		{
			setValue("locvalue", drilldownLocValue);
		}

		getString("siteid");
		getString("locationsid");

		// tell the page instance which tab to start with
		AppInstance currentApp = clientSession.getCurrentApp();
		PageInstance currentPage = currentApp.getCurrentPage();
		// Example: a start value of Asset is stored as drilldown_asset.
		currentPage.put("starttab", "drilldown_" + whichTabToStart.toLowerCase());
	}
	public String getStartingTab()
	{
		return whichTabToStart;
	}

	public int execute() throws MXException, RemoteException
	{
		// May be a zombie record when the application has no current record.
		MboRemote appMbo = app.getAppBean().getMboOrZombie();
		if (sourceControl != null)
		{
			DataBean sourceDataBean = clientSession.getDataBean(sourceControl.getProperty("datasrc"));
			ResultsBean resultsBean = app.getResultsBean();
			// Read from the web client properties, defaulting to false when the property is
			// absent.
			String dataAttribute = sourceControl.getProperty("dataattribute");
			// Only applies to location and asset.
			boolean returnsLikeLookup = WebClientRuntime
					.getWebClientProperty("webclient.drilldownlikelookup", "false").equalsIgnoreCase("true");

			//-----------------
			// Location Section
			//-----------------

			if (getflag(DRILLDOWN_DIALOG_RETURN_LOCATION))
			{
				String locattribute = getString("LOCATTRIBUTE");
				String locvalue = getString("LOCVALUE");
				MboRemote location = locationsBean.getMbo();

				// Append the qbe character "=" to the front of the value
				if(returnsLikeLookup && (pageType == 2 || dataAttribute == null || dataAttribute.equals("")))
				{
					// When the control has no dataattribute, the prefix is added on every page
					// type, because the value then goes into the results bean's qbe below.
					locvalue = "=" + locvalue;
				}
				
				// If the dataattribute property on the drilldown control is set
				// return the location attribute & value directly to the parent's bean
				if ((dataAttribute != null) && (!dataAttribute.equals("")))
				{
					if ((locattribute == null) || (locattribute.equals("")) &&
					    (dataAttribute != null) && (!dataAttribute.equals("")))
					{
						// An empty LOCATTRIBUTE falls back to the control's own dataattribute.
						locattribute = dataAttribute;
					}
					// check if locattribute datasrc has locattribute as one of its attributes
                    if ( sourceDataBean.isAttribute(locattribute) )
					{
						// stop if the selected tree location is not the dialog's location
						if (!location.getString("locationsid").equals(getString("locationsid")))
							return 0;
						// Query pages get a qbe value and default-value pages a default taken from
						// the location record. A location-based source bean either moves to a
						// record or gets a plain value. Any other bean gets the location record
						// itself.
						if(pageType == 2)
							sourceDataBean.setQbe(locattribute, locvalue);
						else if(pageType == 3)
							sourceDataBean.setDefaultValue(locattribute, location);
						else if (sourceDataBean.getMbo() instanceof LocationRemote)
						{
							// For the location attribute itself, the source bean is moved to the
							// record with the dialog's locationsid instead of having a field
							// changed.
							if (locattribute.equalsIgnoreCase("location"))
								sourceDataBean.getMboForUniqueId(getMbo().getLong("locationsid"));
							else
								sourceDataBean.setValue(locattribute, locvalue);
						}
						else
							sourceDataBean.setValue(locattribute, location);
					}
				}
				// Else do the default page processing....
				else
				{
					// Without a dataattribute, the dialog drives the host application directly
					// instead of filling a field.
					if (appMbo.isBasedOn("ASSET"))
					{
						// The results are re-filtered on the chosen location and requeried before
						// the dialog is closed.
						resultsBean.resetQbe();
						resultsBean.setQbe(locattribute, locvalue);
						resultsBean.reset();
						// go to the insert tab if the result is only 1
						WebClientRuntime.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), null, clientSession));
						// Exactly one match means row 0 exists and row 1 does not; that case opens
						// the insert tab, any other count opens the list.
						if (resultsBean.getMbo(0) != null && resultsBean.getMbo(1) == null)
							clientSession.queueEvent(new WebClientEvent("gototab", clientSession.getCurrentAppId(), "insert", clientSession));
						else
							clientSession.queueEvent(new WebClientEvent("gototab", clientSession.getCurrentAppId(), "list", clientSession));
					}
					else if (appMbo.isBasedOn("LOCATIONS"))
					{
						WebClientRuntime.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), null, clientSession));
						// Selects the location record by the dialog's locationsid, then shows it
						// on the insert tab.
						resultsBean.getMboForUniqueId(getMbo().getLong("locationsid"));
						clientSession.queueEvent(new WebClientEvent("gototab", clientSession.getCurrentAppId(), "insert", clientSession));
					}
				}
			}

			//-------------------
			// Asset Section
			//-------------------

			if (getflag(DRILLDOWN_DIALOG_RETURN_ASSET))
			{

				String assetattribute = getString("ASSETATTRIBUTE");
				String assetvalue = getString("ASSETVALUE");
				MboRemote asset = assetBean.getMbo();
				// Unlike the location section, the asset value gets the = prefix only on query
				// pages.
				if(returnsLikeLookup && pageType == 2)
				{
					assetvalue = "=" + assetvalue;
				}
				// If the dataattribute property on the drilldown control is set
				// return the asset attribute & value directly to the parent's
				// bean
				if ((dataAttribute != null) && (!dataAttribute.equals("")))
				{
					if (sourceDataBean.isAttribute(assetattribute))
					{
						// With no current record in the asset tree, the asset is fetched by the
						// dialog's assetuid through the ASSET service. If that also finds nothing,
						// execute returns 0 and skips the system and site sections too.
						if( asset == null )
						{
							AssetServiceRemote lsr = (AssetServiceRemote)MXServer.getMXServer().lookup("ASSET");
							asset = ((AssetService)lsr).getAsset(getMXSession().getUserInfo(), "assetuid", getString("assetuid"));
						}
						if ( asset == null )
							return 0;
						if(pageType == 2)
							sourceDataBean.setQbe(assetattribute, assetvalue);
						else if(pageType == 3)
						{
							if (asset != null)
								sourceDataBean.setDefaultValue(assetattribute, asset);
							else
								sourceDataBean.setDefaultValue(assetattribute,assetvalue);
						}
						else if (sourceDataBean.getMbo() instanceof AssetRemote)
						{
							// For the asset attribute itself, the source bean is moved to the
							// record with the dialog's assetuid.
							if (assetattribute.equalsIgnoreCase("asset"))
								sourceDataBean.getMboForUniqueId(getMbo().getLong("assetuid"));
							else
								sourceDataBean.setValue(assetattribute, assetvalue);
						}
						else
						{
							// passing back the siteid of selected asset
							if ((appMbo != null) && (appMbo.isBasedOn("TICKET")) && (asset != null))
								sourceDataBean.setValue("assetsiteid", asset.getString("siteid"));
							sourceDataBean.setValue(assetattribute, assetvalue);
						}
					}
				}
				// Do the default page processing....
				else
				{
					if (appMbo.isBasedOn("ASSET"))
					{
						WebClientRuntime.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), null, clientSession));
						resultsBean.getMboForUniqueId(getMbo().getLong("assetuid"));
						clientSession.queueEvent(new WebClientEvent("gototab", clientSession.getCurrentAppId(), "insert", clientSession));

					}
					else if (appMbo.isBasedOn("LOCATIONS"))
					{
						// In the locations application, an asset choice opens the asset's
						// location, found through the LOCATION relationship; with no location the
						// dialog stays open.
						AssetServiceRemote lsr = (AssetServiceRemote)MXServer.getMXServer().lookup("ASSET");
						asset = ((AssetService)lsr).getAsset(getMXSession().getUserInfo(), "assetuid", getString("assetuid"));
						MboRemote loc = null;
						MboSetRemote locSet = null;
						locSet = asset.getMboSet("LOCATION");
						loc = locSet.getMbo(0);
						if (loc != null)
						{
							WebClientRuntime.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), null, clientSession));
							resultsBean.getMboForUniqueId(loc.getLong("locationsid"));
							clientSession.queueEvent(new WebClientEvent("gototab", clientSession.getCurrentAppId(), "insert", clientSession));
						}
					}
				}
			}

			//-------------------
			// SystemId
			//-------------------
			if (getflag(DRILLDOWN_DIALOG_RETURN_SYSTEM))
			{
				// SYSTEMID is copied only when the source bean has that attribute.
				String systemid = getString("SYSTEMID");
				if (sourceDataBean.isAttribute("SYSTEMID"))
				{
					sourceDataBean.setValue("SYSTEMID", systemid);
				}
			}

			//-------------------
			// SiteId
			//-------------------
			if (getflag(DRILLDOWN_DIALOG_RETURN_SITE) && (sourceDataBean.isAttribute("SITEID")))
			{
				sourceDataBean.setValue("SITEID", getString("SITEID"));
			}
		}

		// Returns 1 once every flagged section has run; the early exits above return 0.
		return 1;
	}


	/**
	 * After storing the value, a systemid change resyncs both trees. The server-side hierarchy is
	 * also rebuilt: locations rooted at the new systemid, and assets rooted at the location tree's
	 * current unique id. A locationsid change resyncs only the asset tree and fires change events.
	 */
	public synchronized void setValue(String attribute, String value) throws MXException
	{
		super.setValue(attribute, value);

		if ((attribute == null) || (attribute.equalsIgnoreCase("systemid")))
		{
			if (assetBean != null)
			{
				// asset Bean's systemid field changed
				assetBean.syncUniqueIdWithParent();
				assetBean.setRefreshTree(true);
			}
			if (locationsBean != null)
			{ // location Bean's systemid field changed
				if (attribute.equalsIgnoreCase("SYSTEMID") && locationsBean != null)
				{
					// we need to do relationship on the server side because of hierarchy tree in mboset
					try
					{
						psdi.mbo.HierarchicalMboSetRemote locationSetRemote = (psdi.mbo.HierarchicalMboSetRemote) (this.getMbo()).getMboSet("LOCATIONS");
						psdi.mbo.HierarchicalMboSetRemote assetSetRemote = (psdi.mbo.HierarchicalMboSetRemote) (this.getMbo()).getMboSet("ASSET");
						locationSetRemote.setHierarchy(locationsBean.getobjectname(), locationsBean.getuniqueidvalue(), value);

						if (assetBean != null)
						{
							assetSetRemote.setHierarchy(assetBean.getobjectname(), assetBean.getuniqueidvalue(),
									locationsBean.getuniqueidvalue());
						}
					}
					catch (RemoteException e)
					{
						// A RemoteException here is printed and not passed on, so the tree resync
						// below still runs.
						e.printStackTrace();
					}
				}
				locationsBean.syncUniqueIdWithParent();
				locationsBean.setRefreshTree(true);
			}
		}

		else if ((attribute != null) && (attribute.equalsIgnoreCase("locationsid")))
		{
			if (assetBean != null)
			{
				assetBean.syncUniqueIdWithParent();
				assetBean.setRefreshTree(true);
				fireDataChangedEvent();
				fireStructureChangedEvent(assetBean);
			}
		}

		return;
	}

	/**
	 * Handles a setvalue event. The request's property parameter, defaulting to dataattribute,
	 * names which handler property holds the attribute. A SYSTEMID change rebuilds both
	 * hierarchies with the event's new value. Both trees are resynced whatever the attribute, and
	 * super's result is returned.
	 */
	public int setvalue() throws MXException, RemoteException
	{
		int returnvalue = 1;

		String property = null;
		returnvalue = super.setvalue();

		property = clientSession.getRequest().getParameter("property");
		if (WebClientRuntime.isNull(property))
			property = "dataattribute";
		ControlInstance handler = clientSession.getCurrentEventHandler();
		String dataAttribute = handler.getProperty(property);

		String newsystemid = clientSession.getCurrentEvent().getValueString();
		if (dataAttribute.equalsIgnoreCase("SYSTEMID"))
		{
			if (locationsBean != null)
			{
				// we need to do relationship on the server side because of hierarchy tree in mboset
				psdi.mbo.HierarchicalMboSetRemote locationSetRemote = (psdi.mbo.HierarchicalMboSetRemote) (this.getMbo()).getMboSet("LOCATIONS");
				psdi.mbo.HierarchicalMboSetRemote assetSetRemote = (psdi.mbo.HierarchicalMboSetRemote) (this.getMbo()).getMboSet("ASSET");
				locationSetRemote.setHierarchy(locationsBean.getobjectname(), locationsBean.getuniqueidvalue(), newsystemid);

				if (assetBean != null)
				{
					assetSetRemote.setHierarchy(assetBean.getobjectname(), assetBean.getuniqueidvalue(),
							locationsBean.getuniqueidvalue());
				}
			}
		}
		if (assetBean != null)
		{
			// asset bean's systemid field changed
			assetBean.syncUniqueIdWithParent();
			assetBean.setRefreshTree(true);
		}
		if (locationsBean != null)
		{
			// location bean's systemid field changed
			locationsBean.syncUniqueIdWithParent();
			locationsBean.setRefreshTree(true);
		}
		return returnvalue;
	}

	/**
	 * Sets a field from a record; for siteid the change also resyncs both tree beans.
	 */
	public synchronized void setValue(String attribute, MboRemote mboRemote) throws MXException
	{
		//Do not propagate key values when the site value is set in the
		//drilldown dialog.

				if (attribute.equalsIgnoreCase("siteid"))
				{
					try{
					// Key propagation is switched off only while siteid is set and is always
					// switched back on afterwards. Errors are passed on to the caller.
					this.getMbo().setPropagateKeyFlag(false);
					try{
					super.setValue(attribute, mboRemote);
					}finally{
					this.getMbo().setPropagateKeyFlag(true);
					}
					}catch(RemoteException e){
					throw new MXSystemException("system", "remote", e);
					}
				}
				else
					super.setValue(attribute, mboRemote);



		// A new site changes what both trees can show, so both are resynced and marked for
		// refresh.
		if ((attribute != null) && (attribute.equalsIgnoreCase("siteid")))
		{
			if (assetBean != null)
			{
				assetBean.syncUniqueIdWithParent();
				assetBean.setRefreshTree(true);
			}

			if (locationsBean != null)
			{
				locationsBean.syncUniqueIdWithParent();
				locationsBean.setRefreshTree(true);
			}
		}
	}

	/**
	 * Tests, sets or clears one of the DRILLDOWN_DIALOG_RETURN bits.
	 */
	public boolean getflag(long flag)
	{
		return drilldownFlags.isFlagSet(flag);
	}
	public void setflag(long flag)
	{
		drilldownFlags.setFlag(flag, true);
	}
	public void clearflag(long flag)
	{
		drilldownFlags.setFlag(flag, false);
	}
	/**
	 * A named object takes priority over a parent relationship; with neither, or with no session
	 * or parent record, null is returned.
	 */
	protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
	{
		MboSetRemote setReturn = null;

		if (mboName != null)
		{
			MXSession s = getMXSession();
			if (s != null)
			{
				setReturn = s.getMboSet(mboName);
			}
		}
		else if ((parent != null) && (parentRelationship != null))
		{
			MboRemote mboRemote = parent.getMboOrZombie();
			if (mboRemote != null)
			{
				setReturn = mboRemote.getMboSet(parentRelationship);
			}
		}
		return setReturn;
	}

	/**
	 * Both queries are answered by the dialog's DrillDownSetRemote.
	 */
	public boolean wasAssetNull() throws MXException, RemoteException
	{
		psdi.app.common.virtual.DrillDownSetRemote mboSetRemote = (psdi.app.common.virtual.DrillDownSetRemote) getMboSet();
		return mboSetRemote.wasAssetNull();
	}

	public boolean wasLocNull() throws MXException, RemoteException
	{
		psdi.app.common.virtual.DrillDownSetRemote mboSetRemote = (psdi.app.common.virtual.DrillDownSetRemote) getMboSet();
		return mboSetRemote.wasLocNull();
	}

}
