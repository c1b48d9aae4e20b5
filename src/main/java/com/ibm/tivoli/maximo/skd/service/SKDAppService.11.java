package com.ibm.tivoli.maximo.skd.service;

import com.ibm.tivoli.maximo.skd.model.GanttConfigInfo;
import com.ibm.tivoli.maximo.skd.model.ISKDResourceViewInfo;
import com.ibm.tivoli.maximo.skd.model.ISKDUIInfo;
import com.ibm.tivoli.maximo.skd.model.MXActivityPropertyInfo;
import com.ibm.tivoli.maximo.skd.model.MXConstraintPropertyInfo;
import com.ibm.tivoli.maximo.skd.model.MXGanttPropertyInfo;
import com.ibm.tivoli.maximo.skd.model.MXReservationPropertyInfo;
import com.ibm.tivoli.maximo.skd.model.MXResourcePropertyInfo;
import com.ibm.tivoli.maximo.skd.model.SKDActionInfo;
import com.ibm.tivoli.maximo.skd.model.SKDResourceViewInfo;
import com.ibm.tivoli.maximo.skd.model.SKDResourceViewInfoIndexComparator;
import com.ibm.tivoli.maximo.skd.model.SKDUIInfo;
import com.ibm.tivoli.maximo.skd.model.SKDUserLocaleData;
import com.ibm.tivoli.maximo.skd.model.SKDViewerAppletExtensionInfo;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.ProfileRemote;
import psdi.security.SecurityServiceRemote;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.MXException;
import psdi.util.MXFormat;

public class SKDAppService extends AppService implements SKDAppServiceRemote
{

	private void orderPropertyInfoAndSet(final String skdObjectName,final HashMap<String,MXGanttPropertyInfo> ganttPropInfoMap,GanttConfigInfo ganttConfigInfo) throws MXException, RemoteException
	{
		// Names are matched case-insensitively. Any other name adds nothing to ganttConfigInfo.
		if(skdObjectName.equalsIgnoreCase("SKDACTIVITY"))
		{
			ArrayList<MXActivityPropertyInfo> OpArray = new ArrayList<MXActivityPropertyInfo>();
			
			for (Iterator<MXGanttPropertyInfo> valueIterator = ganttPropInfoMap.values().iterator(); valueIterator.hasNext();) {
				// Every value in the map must be of the subtype that matches skdObjectName, or
				// this cast throws ClassCastException.
				MXActivityPropertyInfo object = (MXActivityPropertyInfo) valueIterator.next();
				OpArray.add(object);
			}
			
			// Ascending by getOrder. Collections.sort is stable, so entries with equal order keep
			// the HashMap's iteration order, which is unspecified.
			Collections.sort(OpArray,new Comparator<Object>() {
			         @Override
			         public int compare(Object o1, Object o2) {
			        	 MXActivityPropertyInfo p1=(MXActivityPropertyInfo) o1;
			        	 MXActivityPropertyInfo p2=(MXActivityPropertyInfo) o2;
			        	 
			        	 Integer in1 = new Integer(p1.getOrder());
			        	 Integer in2 = new Integer(p2.getOrder());
			            return in1.compareTo(in2);
			         }});
			
			Iterator i = OpArray.iterator();
			while (i.hasNext()) {
				MXActivityPropertyInfo mxi = (MXActivityPropertyInfo) i.next();
				ganttConfigInfo.addActivityPropertyInfo(mxi);

			}

		}
			
		else if(skdObjectName.equalsIgnoreCase("SKDRESOURCE"))
		{
			ArrayList<MXResourcePropertyInfo> OpArray = new ArrayList<MXResourcePropertyInfo>();
			
			for (Iterator<MXGanttPropertyInfo> valueIterator = ganttPropInfoMap.values().iterator(); valueIterator.hasNext();) {
				MXResourcePropertyInfo object = (MXResourcePropertyInfo) valueIterator.next();
				OpArray.add(object);
			}
			
			Collections.sort(OpArray,new Comparator<Object>() {
			         @Override
			         public int compare(Object o1, Object o2) {
			        	 MXResourcePropertyInfo p1=(MXResourcePropertyInfo) o1;
			        	 MXResourcePropertyInfo p2=(MXResourcePropertyInfo) o2;
			        	 
			        	 Integer in1 = new Integer(p1.getOrder());
			        	 Integer in2 = new Integer(p2.getOrder());
			            return in1.compareTo(in2);
			         }});
			
			Iterator i = OpArray.iterator();
			while (i.hasNext()) {
				MXResourcePropertyInfo mxi = (MXResourcePropertyInfo) i.next();
				ganttConfigInfo.addResourcePropertyInfo(mxi);

			}

		}
			
		else if(skdObjectName.equalsIgnoreCase("SKDRESERVATION"))
		{
			ArrayList<MXReservationPropertyInfo> OpArray = new ArrayList<MXReservationPropertyInfo>();
			
			for (Iterator<MXGanttPropertyInfo> valueIterator = ganttPropInfoMap.values().iterator(); valueIterator.hasNext();) {
				MXReservationPropertyInfo object = (MXReservationPropertyInfo) valueIterator.next();
				OpArray.add(object);
			}
			
			Collections.sort(OpArray,new Comparator<Object>() {
			         @Override
			         public int compare(Object o1, Object o2) {
			        	 MXReservationPropertyInfo p1=(MXReservationPropertyInfo) o1;
			        	 MXReservationPropertyInfo p2=(MXReservationPropertyInfo) o2;
			        	 
			        	 Integer in1 = new Integer(p1.getOrder());
			        	 Integer in2 = new Integer(p2.getOrder());
			            return in1.compareTo(in2);
			         }});
			
			Iterator i = OpArray.iterator();
			while (i.hasNext()) {
				MXReservationPropertyInfo mxi = (MXReservationPropertyInfo) i.next();
				ganttConfigInfo.addReservationPropertyInfo(mxi);

			}

		}
			
		else if(skdObjectName.equalsIgnoreCase("SKDCONSTRAINT"))
		{
			ArrayList<MXConstraintPropertyInfo> OpArray = new ArrayList<MXConstraintPropertyInfo>();
			
			for (Iterator<MXGanttPropertyInfo> valueIterator = ganttPropInfoMap.values().iterator(); valueIterator.hasNext();) {
				MXConstraintPropertyInfo object = (MXConstraintPropertyInfo) valueIterator.next();
				OpArray.add(object);
			}
			
			Collections.sort(OpArray,new Comparator<Object>() {
			         @Override
			         public int compare(Object o1, Object o2) {
			        	 MXConstraintPropertyInfo p1=(MXConstraintPropertyInfo) o1;
			        	 MXConstraintPropertyInfo p2=(MXConstraintPropertyInfo) o2;
			        	 
			        	 Integer in1 = new Integer(p1.getOrder());
			        	 Integer in2 = new Integer(p2.getOrder());
			            return in1.compareTo(in2);
			         }});
			
			Iterator i = OpArray.iterator();
			while (i.hasNext()) {
				MXConstraintPropertyInfo mxi = (MXConstraintPropertyInfo) i.next();
				ganttConfigInfo.addConstraintPropertyInfo(mxi);

			}

		}
			
		
		
	}

	private MXGanttPropertyInfo copyPropertyInfoToGnattPropertyInfo(UserInfo userInfo,String propertyName, MXGanttPropertyInfo mxgInfo, SKDPropertyInfo pInfo, MboRemote userPropMbo, String objectName,
			HashMap<String, String> appDescMap, HashMap<String, String> propTitleMap) throws MXException, RemoteException {
		// Get the application and user settings for each property
		if ((objectName != null) && (objectName.trim().length() > 0)) {

			if(userPropMbo!=null)
			{
				 mxgInfo.setShowTable(userPropMbo.getBoolean("showtable"));
				 mxgInfo.setOrder(userPropMbo.getInt("PROPERTYORDER"));
				 mxgInfo.setFilterable(userPropMbo.getBoolean("FILTERABLE"));
				 mxgInfo.setCanBeSorted(userPropMbo.getBoolean("canbesorted"));
				 
				
			}

			else
			{
				// No user settings, so take the settings from the application metadata
				mxgInfo.setShowTable(pInfo.showTable());
				mxgInfo.setFilterable(pInfo.isFilterable());
				mxgInfo.setOrder(pInfo.getOrder());
				mxgInfo.setCanBeSorted(pInfo.canBeSorted());

			}

			mxgInfo.setPropertyName(propertyName);

			String attributeName = pInfo.getAttrName();
			String title = pInfo.getTitle();

			// A title from propTitleMap (the SKDPROPERTY TITLE column) overrides the title in the
			// property metadata. Bidi attributes are applied after that choice.
			if ((propTitleMap != null) && (propTitleMap.get(propertyName) != null))
				title = (String) propTitleMap.get(propertyName);

			if (BidiUtils.isBidiEnabled()) {
				title = BidiUtils.applyBidiAttributes("SKDPROPERTY", "TITLE", title, userInfo.getLangCode());
			}

			mxgInfo.setTitle(title);
			mxgInfo.setAttrName(objectName, attributeName);

			mxgInfo.setApplink(pInfo.hasApplink());
			mxgInfo.setInternal(pInfo.isInternal());
			mxgInfo.setCanBeSorted(pInfo.canBeSorted());

			List<String> appList = pInfo.getApplinkAppList();
			HashMap<String, String> authList = getAuthAppDescMap(userInfo,
			 appList, appDescMap);

			// The applink target is set only when the user may open at least one of the linked
			// applications.
			if ((authList != null) && (!authList.isEmpty())) {
				mxgInfo.setApplinkAppList(objectName,authList);
				mxgInfo.setApplinkObject(objectName,pInfo.getApplinkObject());
			}

			mxgInfo.setAlwaysVisible(pInfo.isAlwaysVisible());
			copyMboValueInfo(userInfo,objectName, attributeName, mxgInfo);

		}

		// Build the property info object for a property
		// that has no object associated with it
		else {

			// Get the property information into simple variables from the
			// SKDPropertyInfo to be processed later
			 mxgInfo.setPropertyName(propertyName);
			 
			boolean isPersistent = pInfo.isPersistent();
			String skdObjectName = pInfo.getSKDObjectName();
			String title = pInfo.getTitle();

			if ((propTitleMap != null) && (propTitleMap.get(propertyName) != null))
				title = (String) propTitleMap.get(propertyName);

			
			if (BidiUtils.isBidiEnabled())
				title = BidiUtils.applyBidiAttributes("SKDPROPERTY","TITLE",title,userInfo.getLangCode());
			
			mxgInfo.setTitle(title);

			// Only persistent properties with a scheduler object name have an MBO attribute, named
			// by the upper-cased property name, to copy from.
			if (isPersistent && (skdObjectName != null) && (skdObjectName.trim().length() > 0))
				copyMboValueInfo(userInfo, skdObjectName, propertyName.toUpperCase(),mxgInfo);

			// If neither the metadata nor the MBO attribute gave a non-blank title, the property
			// name itself is shown.
			if ((mxgInfo.getTitle() == null) || (mxgInfo.getTitle().trim().length() == 0)) {
				String propTitle = propertyName;

				if (BidiUtils.isBidiEnabled())
					propTitle = BidiUtils.applyBidiAttributes("SKDPROPERTY", "PROPERTYNAME", propTitle,userInfo.getLangCode());
				
				mxgInfo.setTitle(propTitle);
			}

			mxgInfo.setApplink(pInfo.hasApplink());
			mxgInfo.setInternal(pInfo.isInternal());
			mxgInfo.setAlwaysVisible(pInfo.isAlwaysVisible());
			mxgInfo.setCanBeSorted(pInfo.canBeSorted());

			// A blank text direction becomes "" when bidi is off, or the instance direction when
			// it is on.
			if((mxgInfo.getTextDirection()==null) || (mxgInfo.getTextDirection().trim().length()==0))
			{
				String dir = "";

				if (BidiUtils.isBidiEnabled())
					dir = BidiUtils.getInstanceTextDirection();
				
				mxgInfo.setTextDirection(dir);
			}

			// In this branch the user's settings are applied after the metadata values above, so
			// they override them. Without a user row the SKDPROPERTY metadata is used.
			if(userPropMbo!=null)
			{
				
				 mxgInfo.setShowTable(userPropMbo.getBoolean("showtable"));
                                 mxgInfo.setOrder(userPropMbo.getInt("PROPERTYORDER"));
                                 mxgInfo.setFilterable(userPropMbo.getBoolean("FILTERABLE"));
                                 mxgInfo.setCanBeSorted(userPropMbo.getBoolean("canbesorted"));
			}

			else
			{
				// No user settings, so take the settings from the application metadata
			
				 mxgInfo.setShowTable(pInfo.showTable());
				 mxgInfo.setFilterable(pInfo.isFilterable());
				 mxgInfo.setOrder(pInfo.getOrder());
				 mxgInfo.setCanBeSorted(pInfo.canBeSorted());

			}

		}
		return mxgInfo;
	}

	/*Gets the titles of the properties of the given scheduler object*/
	public HashMap<String, String> getPropertyTitle(UserInfo userInfo,String skdObjectName) throws MXException, RemoteException {
		HashMap<String, String> propTitle = new HashMap<String, String>();
		MXServer mxServer = 	getMXServer();
		MboSetRemote propSetRemote=mxServer.getMboSet("SKDPROPERTY", userInfo);
		// Exact match keeps names like the given object from also being returned. If two rows
		// share a property name, the later one wins.
		propSetRemote.setQbeExactMatch(true);
		propSetRemote.setQbe("SKDOBJECTNAME",skdObjectName);
		// getMbo returns null past the last row, which ends the loop.
		for(int i=0; ;i++)
		{
			MboRemote propRemote=propSetRemote.getMbo(i);
			if(propRemote==null)
				break;
			String propName = propRemote.getString("PROPERTYNAME");
			String title = propRemote.getString("TITLE");
			propTitle.put(propName, title);	
		}
		return propTitle;
	}

	public HashMap<String, HashMap<String, SKDActionInfo>> getActionTitle(UserInfo userInfo,HashMap<String, HashMap<String, SKDActionInfo>> actionInfo) throws MXException, RemoteException {
		HashMap<String, HashMap<String, SKDActionInfo>> returnInfo = new HashMap<String, HashMap<String, SKDActionInfo>>();
		MboSetRemote msr = mxServer.getMboSet("SKDACTION", userInfo);
		msr.setFlag(39L, true);
		for (int i = 0; ; i++) {
			MboRemote mr = msr.getMbo(i);
			if (mr == null) {
				break;
			}
			String objectName = mr.getString("OBJECTNAME");
			String skdObjectName = mr.getString("SKDOBJECTNAME");
			String actionName = mr.getString("ACTIONNAME");
			String title = mr.getString("TITLE");
			if (actionInfo != null) {
				HashMap<String, SKDActionInfo> objectMap = null;
				objectMap = returnInfo.get(skdObjectName);
				if (objectMap == null) {
					objectMap = new HashMap<String, SKDActionInfo>();
				}
				HashMap<String, SKDActionInfo> infoMap = actionInfo.get(skdObjectName);
				if (infoMap != null) {
					// The key must match how the caller built the keys of each inner actionInfo
					// map: object name, the two-character separator, then action name. A different
					// format makes every lookup miss and no action is returned.
					String key = objectName + "\ufffd\ufffd" + actionName;
					SKDActionInfo info = infoMap.get(key);
					// Only actions already present in actionInfo are returned. Each one is a fresh
					// SKDActionInfo that keeps the caller's data but takes its title from the
					// SKDACTION row.
					if (info != null) {

						SKDActionInfo object = new SKDActionInfo();
						object.setObjectName(info.getObjectName());
						object.setSKDObjectName(info.getSKDObjectName());
						object.setActionName(info.getActionName());
						object.setAppletClassName(info.getAppletClassName());
						object.setSkdClassName(info.getSkdClassName());
						object.setTitle(title);
						object.setUid(info.getUid());

						objectMap.put(key, object);
						// An object map is stored only once it holds a match, so returnInfo never
						// holds empty inner maps. A null actionInfo yields an empty result.
						returnInfo.put(skdObjectName, objectMap);
					}
				}
			}
		}
		return returnInfo;
	}
	
	private TreeSet<String> getObjectsNameFromSKDObject(MboRemote project,String skdObjectName) throws MXException, RemoteException
	{
		MboSetRemote skdObjectSet =  project.getMboSet(skdObjectName);
		// reset() re-runs the query so the OBJECTNAME ordering takes effect.
		skdObjectSet.setOrderBy("OBJECTNAME");
		skdObjectSet.setFlag(39L,true);
		
		skdObjectSet.reset();

		TreeSet<String> objectNames = new TreeSet<String>();
		
		
		
		for(int j=0;;j++)
		{
		    MboRemote skdObject = skdObjectSet.getMbo(j);
		    if(skdObject==null) break;

		    // Collect the object name and the referenced object name
		    String objectName = skdObject.getString("OBJECTNAME");
		    String refObjectName = skdObject.getString("REFOBJNAME");

		    // Both the object and its referenced object are collected. The TreeSet removes
		    // duplicates and returns the names sorted.
		    objectNames.add(objectName);
		    objectNames.add(refObjectName);
		    
		}

		return objectNames;
    	
    }

	private HashMap<String, String> getAuthAppDescMap(UserInfo userInfo,List<String> appList, HashMap<String, String> appDescMap) throws MXException, RemoteException
	{
		HashMap<String, String> authList = new HashMap<String, String>();
		
		SecurityServiceRemote securityServiceRemote = (SecurityServiceRemote) MXServer.getMXServer().lookup("SECURITY");
	
		if(securityServiceRemote!=null)
		{
			ProfileRemote p = securityServiceRemote.getProfile(userInfo);

			// With no security service, no profile or no app list, the result is an empty map and
			// the caller sets no applink list.
			if (p != null && appList != null) {
					for(int i=0;i<appList.size();i++){
						String app= appList.get(i);
						if (p.getAppAuth(app)) 
						{
							// appDescMap is a cache shared across calls and is filled in here, so
							// it must not be null once any app is authorized. A null description
							// (unknown app) is stored, but it still tests as missing, so that app
							// is looked up again on every call.
							String desc=(String) appDescMap.get(app);

							if(desc==null)
							{
								desc=getAppDescForApp(app,userInfo);
								appDescMap.put(app,desc);
							}

							authList.put(app, desc);
						}
					}	
			}
			
		}
		return authList;
	}

	public String getAppDescForApp(String appName,UserInfo userInfo) throws MXException,RemoteException {
		String desc = null;

		// Returns null for a null or blank name, or when no MAXAPPS row matches.
		if ((appName != null) && (appName.trim().length() > 0)) {
			MboSetRemote appsSet = MXServer.getMXServer().getMboSet("MAXAPPS", userInfo);
			
			String where = "app=:1";
			
			// The application name is bound as a MAXAPPS.APP value through SqlFormat rather than
			// joined into the where clause.
			SqlFormat sqlFormat = new SqlFormat(where);
			sqlFormat.setObject(1, "MAXAPPS", "APP", appName);
			
			where = sqlFormat.format();
			appsSet.setWhere(where);
			appsSet.reset();
			
			MboRemote appMbo = appsSet.getMbo(0);
			
			if (appMbo != null)
			{
				desc = appMbo.getString("description");
			}
		}
		return desc;

	}

	
	/**
	 * Orders property infos by ascending getOrder. The instanceof test fails only for a null obj1,
	 * which then compares as equal.
	 */
	class comparePropertyInfo implements java.util.Comparator<MXGanttPropertyInfo> {

        public comparePropertyInfo() {
        }

        @Override
        public int compare(MXGanttPropertyInfo obj1, MXGanttPropertyInfo obj2) {
            if (obj1 instanceof MXGanttPropertyInfo) {
                if (obj1.getOrder() > obj2.getOrder())
                    return 1;
                else if (obj1.getOrder() < obj2.getOrder())
                    return -1;
            }
            return 0;
        }

    }
	
	@Override
	public SKDUserLocaleData getSKDUserLocaleData (UserInfo userInfo) throws MXException, RemoteException
	{
		SKDUserLocaleData skdData = new SKDUserLocaleData();
		skdData.setUserLocale(userInfo.getLocale());
		// The server zone is the JVM default, sent next to the user's zone so the client can
		// convert between them.
		skdData.setServerTimeZoneId(TimeZone.getDefault().getID());
		skdData.setUserTimeZoneId(userInfo.getTimeZone().getID());
		skdData.setMessageMap(getSKDMaxMessages(userInfo));
		skdData.setDisplayTimePattern(MXFormat.getDisplayTimePattern(userInfo.getLocale()));
		skdData.setParseTimePattern(MXFormat.getTimePattern(userInfo.getLocale()));
		skdData.setDatePattern(MXFormat.getDatePattern(userInfo.getLocale()));
		skdData.setParseDateTimePattern(MXFormat.getDateTimePattern(userInfo.getLocale()));
		skdData.setDisplayDateTimePattern(getDisplayDateTimePattern(userInfo));
		skdData.setDisplayYes(MXFormat.getDisplayYesValue(userInfo.getLocale()));
		skdData.setDisplayNo(MXFormat.getDisplayNoValue(userInfo.getLocale()));
		skdData.setBIDIEnabled(BidiUtils.isBidiEnabled());
		
		String langcode = userInfo.getLangCode();
		
		// Arabic and Hebrew users get a mirrored layout. For other languages the mirrored flag is
		// left at its default.
		if (langcode.equalsIgnoreCase("AR") || langcode.equalsIgnoreCase("HE"))
            skdData.setGUIMirrored(true);
	
		skdData.setInstanceTextDirection(BidiUtils.getInstanceTextDirection());
			
		return skdData;
	}
	
	@Override
	public ISKDUIInfo getSKDUIInfo (UserInfo userInfo) throws MXException, RemoteException
	{
		SKDUIInfo skdUIInfo = new SKDUIInfo();
		skdUIInfo.setSKDUserLocaleData(getSKDUserLocaleData(userInfo));
		skdUIInfo.setSKDResourceViewInfoMap(getResourceViewInfoSet(userInfo));
		skdUIInfo.setSKDAppletExtensionInfoSet(getAppletExtensionInfoSet(userInfo));
		skdUIInfo.setEAMSchedulerLicensePresen(isEAMSchedulerLicensePresent());
		
		return skdUIInfo;
	}
	
	protected Set<ISKDResourceViewInfo> getResourceViewInfoSet(UserInfo userInfo) throws MXException, RemoteException
	{
		MboSetRemote skdResViewSet = getMboSet("SKDRESOURCEVIEW", userInfo);
		
	
	    // A TreeSet keeps only one of any views its comparator calls equal, so two views that
	    // compare equal by index leave just the first one read.
	    TreeSet<ISKDResourceViewInfo> resViewInfoSet =
	        new TreeSet<ISKDResourceViewInfo>(new SKDResourceViewInfoIndexComparator());
	    
	    for (int i = 0; ;i++)
	    {
	      MboRemote skdResView = skdResViewSet.getMbo(i);
	      if (skdResView == null)
	        break;
	      // get the name for the resource view
	      String name = skdResView.getString("VIEWNAME");
	      // get the title for the resource view
	      String title = skdResView.getString("TITLE");
	      // get the class name for the resource view
	      String className = skdResView.getString("CLASSNAME");
	      // get the index for the resource view
	      int index = (int)skdResView.getInt("VIEWINDEX");
	      // get the tooptip for the resource view
	      String toolTip = skdResView.getString("VIEWTOOLTIP");
	      // get the iconname for the resource view
	      String iconName = skdResView.getString("VIEWICON");
	      
	      // create the instance of SKDResourceViewInfo with above values.
	      SKDResourceViewInfo resViewInfo = new SKDResourceViewInfo();
	      resViewInfo.setName(name);
	      resViewInfo.setTitle(title);
	      resViewInfo.setClassName(className);
	      resViewInfo.setIndex(index);
	      resViewInfo.setToolTip(toolTip);
	      resViewInfo.setIconName(iconName);
	      
	      // Now add this to the resViewInfoSet.
	      resViewInfoSet.add(resViewInfo);
	    }
	    return resViewInfoSet;					
	}
	
	protected Set<SKDViewerAppletExtensionInfo> getAppletExtensionInfoSet(UserInfo userInfo) throws MXException, RemoteException
	{
	    MboSetRemote appletExtSet = getMboSet("SKDAPPLETEXT",userInfo);
	    // With no comparator, SKDViewerAppletExtensionInfo must be Comparable or add throws
	    // ClassCastException. Extensions that compare equal are dropped.
	    TreeSet<SKDViewerAppletExtensionInfo> appletExtInfoSet =  
	        new TreeSet<SKDViewerAppletExtensionInfo>();
	    
	    // iterate through all applet extension mbo's and
	    // populate the appletExtInfoSet. 
	    for (int i=0; ;i++)
	    {
	      MboRemote appletExt = appletExtSet.getMbo(i);
	      if (appletExt == null)
	        break;
	      // get the name
	      String name = appletExt.getString("EXTNAME");
	      // get the classname
	      String className = appletExt.getString("CLASSNAME");
	      
	      // create a SKDViewerAppletExtensionInfo object
	      SKDViewerAppletExtensionInfo appletExtInfo = new SKDViewerAppletExtensionInfo();
	      // set the name and className of the above created instance
	      appletExtInfo.setName(name); 
	      appletExtInfo.setClassName(className); 
	      
	      // add this to appletExtInfoSet
	      appletExtInfoSet.add(appletExtInfo);
	    }
	    return appletExtInfoSet;
	}
	
	public String getDisplayDateTimePattern(UserInfo userInfo)
	           throws MXException, RemoteException
	   {
		 String langCode = userInfo.getLangCode();
	   Locale l = userInfo.getLocale();
			
	      
	    String dateFormat;  
	    String timeFormat;  
	    
	    dateFormat = 
	    		MXServer.getMXServer().getProperty("setting.DISPLAYDATE", langCode);
	    
	    timeFormat = 
	    		MXServer.getMXServer().getProperty("setting.DISPLAYTIME", langCode);
	    
	    // A missing or empty DISPLAYDATE setting for the language falls back to the locale's SHORT
	    // date pattern. The time pattern below falls back the same way.
	    if(dateFormat == null || dateFormat.equals(""))
	    {
	        // The cast assumes the JDK returns a SimpleDateFormat for this locale.
	        dateFormat = ((SimpleDateFormat)
	               DateFormat.getDateInstance(DateFormat.SHORT, l)).toPattern();  
	    }
	    
	    if(timeFormat == null || timeFormat.equals(""))
	    {
	        timeFormat = ((SimpleDateFormat)
	               DateFormat.getTimeInstance(DateFormat.SHORT, l)).toPattern();   
	    }
	    
		// Date and time are joined by one space, e.g. "M/d/yy" and "h:mm a" give "M/d/yy h:mm a".
		String format = dateFormat + " " + timeFormat;  
		
	    return format;
	   
	   }


 }
