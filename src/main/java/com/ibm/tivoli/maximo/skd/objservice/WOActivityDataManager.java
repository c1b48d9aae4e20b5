/*
 * Loads Maximo work orders into a scheduler's Gantt data and writes schedule edits back to them.
 * populateActivities builds SQL that picks the work orders matching each object's saved queries
 * and the user's access where clause. It then brings the project's SKDACTIVITY rows up to date
 * through a fixed sequence of updates, an insert, an optional delete and id and parent fixups,
 * committing after each statement; activityRecordCount runs the same selection as a count. Per
 * activity, initializeActivity fills the time interval from the Mbo, and the two loadActivity
 * variants add flags, status, constraint dates and app-link info. The Mbo variant stores the
 * _WOCLASS value that the model variant later reads, and applyActivityChange pushes edited start,
 * finish and duration back onto the work order.
 */
package com.ibm.tivoli.maximo.skd.objservice;

import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.SKDPropertyValue;
import com.ibm.tivoli.maximo.skd.service.AbstractActivityDataManager;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.service.SKDDD;
import com.ibm.tivoli.maximo.skd.service.SKDPropertyInfo;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModel;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import psdi.mbo.MaximoDD;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.mbo.Translate;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.BidiUtils;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

/**
 * Holds no instance fields. It relies on the base class for getUserInfo, getProjectMbo,
 * getObjectName and getSqlLogger, plus the static woClassMap shared by every instance. Each method
 * that runs raw SQL takes a pooled connection under the user's connection key and frees it in its
 * own finally block.
 */
public class WOActivityDataManager extends AbstractActivityDataManager { 	

    
	/**
	 * @param	activity	the activity that needs to be initialized.
	 * @param	objectName	the Mbo name of the object that this activity
	 * belongs to
     * @param mboObject the Mbo object to be used for initialize activity
	 * @throw SchedulerException an unexpected exception occurred.
	 */
	public void initializeActivity(MXActivity activity, String objectName, MboRemote mboObject) throws SchedulerException {
		// Captured before any other work so the error path can localise the object name; it stays
		// null when mboObject is null, and then the message is built without bidi handling.
		UserInfo ui = null;
        
		try {
            if (null != mboObject) {
                ui = mboObject.getUserInfo();
            }
			
			// set the start and finish times.  Note that during 
			// initialization, status and interruptible are not set.
			populateScheduleStartAndFinish(activity, mboObject);
		}
		catch (Exception ex){
			// Any failure, including a SchedulerException already thrown by
			// populateScheduleStartAndFinish, is wrapped once more with the object name as the
			// message parameter. A null mboObject reaches here as a NullPointerException from the
			// first getDate call.
			Object params[] = new Object[] {objectName};
			
			// With bidi support on, the name is passed through BidiUtils with the user's language
			// code so it shows correctly in a right-to-left message.
			if (BidiUtils.isBidiEnabled() && (null != ui)) {				
                params[0] = BidiUtils.buildAndPush("", "", (String)params[0], ui.getLangCode());					
			}
			
			throw new SchedulerException("failedtoinitactivity", params, ex);
		}	
	}
	
	/**
	 * Picks the activity's interval from up to three sources, in order: the scheduled dates, then
	 * the target dates, then the parent work order's dates. It then fills a single missing end
	 * from the estimated duration, so the activity always leaves with both ends set.
	 */
	private void populateScheduleStartAndFinish(MXActivity activity, MboRemote mboObject) throws SchedulerException {
		try {
	        Date activityStart = mboObject.getDate("SCHEDSTART");
		    Date activityEnd = mboObject.getDate("SCHEDFINISH");
            // The fallback is taken only when both scheduled dates are null; a single scheduled
            // date is kept and its partner is derived from EstDur below, not from the target
            // dates.
            if(( activityStart==null)&&(activityEnd ==null)) {
                activityStart = mboObject.getDate("targstartdate");
                activityEnd = mboObject.getDate("targcompdate");
                if(( activityStart==null)&&(activityEnd ==null)){
                    // Only reached when both target dates are null as well; the two nulls passed
                    // in come back unchanged if no parent row supplies dates.
                    Date [] newDates = getActivityStartAndEndFromParent(mboObject,activityStart,activityEnd);
                    activityStart = newDates[0];
                    activityEnd = newDates[1];
                }
                
            }
		    // EstDur is in hours. For example, 2.5 hours becomes 9000 seconds after the cast.
		    // Durations above Integer.MAX_VALUE seconds, about 596,523 hours, saturate at that
		    // limit under Java's double-to-int narrowing, and any fraction of a second is dropped.
		    double duration = mboObject.getDouble("EstDur");
		    int durationInSecond = (int)  (duration * 60 * 60);
		    // If start and finish times are not set, we will set them to default values.
		    if ((activityStart == null) && (activityEnd == null)) {
		    	// With no date from any source, the activity starts at the server's current time
		    	// and runs for EstDur; an EstDur of 0 gives a zero-length interval.
		    	activityStart = MXServer.getMXServer().getDate();
		        //Use duration to set implicitly the finish date.
		        Calendar cal = new GregorianCalendar();
		        cal.setTime(activityStart);
		        cal.add(Calendar.SECOND, durationInSecond);
		        activityEnd = cal.getTime();
		        
		        activity.setTimeInterval(activityStart, activityEnd);
		    }
		    else if ((activityStart == null) && (activityEnd != null)) {
		        //Use duration to set implicitly the start date.
		        Calendar cal = new GregorianCalendar();
		        // Only the finish is known, so the start is moved back by the duration. For
		        // example, a finish at 17:00 with EstDur 3 gives a start at 14:00.
		        cal.setTime(activityEnd);
		        cal.add(Calendar.SECOND, -durationInSecond);
		        activityStart = cal.getTime();
		        activity.setTimeInterval(activityStart, activityEnd);
		    }
		    else if ((activityStart != null) && (activityEnd == null)) {
		    	//Use duration to set implicitly the finish date.
		    	Calendar cal = new GregorianCalendar();
		        // Only the start is known, so the finish is moved forward by the duration.
		        cal.setTime(activityStart);
		        cal.add(Calendar.SECOND, durationInSecond);
		        activityEnd = cal.getTime();
		        
		        activity.setTimeInterval(activityStart, activityEnd);
		    } else if ((activityStart != null) && (activityEnd != null)) {
		        //Activity StartTime, EndTime OK.
		    	activity.setTimeInterval(activityStart, activityEnd);
		    }
		} catch (Exception e) {
			// All lookup and calendar failures leave here under one message key, which the caller
			// wraps again.
			throw new SchedulerException("failtopopulateschedstartend", e);
		}	
	}
    /**
     * Looks up the parent work order's dates with a direct SQL query and returns them as a
     * two-element array, index 0 for start and index 1 for end. If no parent row has any date, the
     * two arguments are returned unchanged.
     */
    private Date [] getActivityStartAndEndFromParent(MboRemote mboObject,Date activityStart,Date activityEnd) throws Exception{
        UserInfo userInfo = this.getUserInfo();
        java.sql.ResultSet rs = null;
		DBManager dbManager = null;
		java.sql.Connection connection = null;
		java.sql.Statement stmt = null;
        Date [] actDates = new Date[2];
        try {
			String wonum = mboObject.getString("wonum");
	        // The work order's unique id feeds the subquery that finds its parent wonum; it is
	        // numeric, so it is appended unquoted.
	        long woid = mboObject.getUniqueIDValue();
            dbManager = MXServer.getMXServer().getDBManager();
            // The connection is borrowed under the user's connection key and must be handed back
            // under that same key in the finally block.
            connection = dbManager.getConnection(userInfo.getConnectionKey());
            // Joins woancestor to workorder. The ancestor must be the parent wonum of this work
            // order and match on site and org, with hierarchylevels above 0, ordered by
            // hierarchylevels. The wonum literal is escaped through SqlFormat.getSQLString before
            // it is quoted.
            String sql = new StringBuilder().append( "select b.targstartdate,b.targcompdate,b.schedstart,b.schedfinish,b.wonum from  woancestor a, workorder b where a.wonum= ")
                                          .append("'").append(SqlFormat.getSQLString(wonum)).append("'")  
                                          .append(" and a.ancestor  in ")  
                                          .append(" (select parent from workorder where  workorderid =").append(woid).append(")") 
                                          .append(" and  a.ancestor = b.wonum and a.siteid = ") 
                                          .append(" b.siteid and a.orgid = b.orgid and hierarchylevels > 0 order by hierarchylevels") 
                                          .toString();
            
            // The SqlFormat pass turns the built text into the platform's SQL form before it runs.
            sql = new SqlFormat(sql).format();
            stmt = connection.createStatement();
			rs = stmt.executeQuery(sql);
            String waWonum = null;
            // Rows are scanned in hierarchy order and the first usable one wins. A row with both
            // scheduled and target dates empty is skipped.
            while (rs.next()) {
                Date targstartdate = rs.getTimestamp(1);
                Date targenddate = rs.getTimestamp(2);
                Date schedstartdate = rs.getTimestamp(3);
                Date schedenddate = rs.getTimestamp(4);
                waWonum = rs.getString(5);
                // Scheduled dates take priority over target dates. Either scheduled date being
                // non-null is enough to take the pair as it stands, so one end may come back null
                // and is then derived from EstDur by the caller.
                if((schedstartdate == null)&&(schedenddate == null)){
                    if((targstartdate == null )&&(targenddate == null)){
                    }else{
                        // Target dates are used only when the row's scheduled pair is entirely
                        // empty but a target date exists.
                        activityStart = targstartdate;
                        activityEnd = targenddate;
                        break;
                    }
                
                }else{
                    activityStart = schedstartdate;
                    activityEnd = schedenddate;
                    break;
                }
            }
		} catch (Exception ex) {
			throw new SchedulerException("failedtopopulateactprops", ex);		
		}
		finally {
			// Closing the statement also closes its result set under JDBC rules, and a close
			// failure is ignored so the connection is still freed.
			try {
				if(stmt != null) {
					stmt.close();
				}
			} catch (Exception ex2) {
				
			}
			if(connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
        
        // If the loop found nothing, these are the caller's original values, which are both null
        // at the only call site.
        actDates[0] = activityStart;
        actDates[1] = activityEnd;
        return actDates;
    }
	
    /**
     * Sets SNECONSTRAINT and FNLCONSTRAINT on the activity, inheriting missing ones from Gantt
     * ancestors. It then flags _SNEFLNCONSTRAINTVIOLATED when the current interval breaks either
     * constraint.
     */
    private void populateSNEAndFNL(MXActivity activity, String objectName, MXGanttModel model) throws SchedulerException {
		try {
		    Date esDate = null;
			Date lfDate = null;
			SKDPropertyValue skdPropSne = activity.getSKDPropertyValue("SNECONSTRAINT");
			SKDPropertyValue skdPropFln = activity.getSKDPropertyValue("FNLCONSTRAINT");
			// Both property values must exist on the activity, because they are dereferenced
			// without a null check. When both dates are set, no ancestor walk happens.
			if((skdPropSne.getDate() != null)&&(skdPropFln.getDate() != null)){
                esDate = skdPropSne.getDate();
			    lfDate = skdPropFln.getDate();
			}else{
                // The activity's own dates are passed in, so a date set on the activity itself is
                // kept and only the missing one is inherited.
                Date [] newDates = getSNEAndFNLFromParent(activity, model, skdPropSne.getDate(), skdPropFln.getDate());
                // Either returned date may still be null if no ancestor below a dummy parent
                // supplies it; a null date means that constraint is not checked.
                esDate = newDates[0];
                lfDate = newDates[1];
            }
			// check the new calculated activities against constraint
            activity.setProperty("SNECONSTRAINT", esDate);
			activity.setProperty("FNLCONSTRAINT", lfDate);
			// The activity's start and end are read as properties, so startTime must be non-null
			// when an SNE date exists, and endTime non-null when an FNL date exists.
			Date startDate = (Date)activity.getProperty("startTime");
			Date endDate = (Date)activity.getProperty("endTime");
			// The check is strict. For example, an SNE at day 10 with a start at day 8 is
			// violated, and a start exactly at day 10 is not; likewise, an end after the FNL is
			// violated.
			if(((esDate != null) && startDate.before(esDate)) || 
					((lfDate != null) && endDate.after(lfDate))) {		    	
				activity.setProperty("_SNEFLNCONSTRAINTVIOLATED", Boolean.TRUE);			
			} else {
				activity.setProperty("_SNEFLNCONSTRAINTVIOLATED", Boolean.FALSE);							
			}

		} catch (Exception e) {
			// Any failure, including a missing property value, is reported under one message key
			// for the caller to wrap.
			throw new SchedulerException("failtopopulateesandlf", e);
		}	
	}
    
	/**
	 * Walks up the model's parent chain and fills only the dates still null. A date already passed
	 * in is never replaced, and a nearer ancestor's date beats a farther one. For example, if the
	 * activity has an SNE but no FNL, the parent has neither and the grandparent has an FNL, the
	 * result is the activity's SNE with the grandparent's FNL.
	 */
	private Date[] getSNEAndFNLFromParent(MXActivity activity, MXGanttModel model, Date sneDate, Date fnlDate) throws Exception {
	    Date parentSneDate;
		Date parentFnlDate;
		SKDPropertyValue skdPropSne;
		SKDPropertyValue skdPropFln;
		MXActivity activityToCheck = activity;
        Date[] actDates = new Date[2];
		MXActivity parent;
		// The walk ends at the tree root, where getParent returns null, or earlier at a dummy
		// parent or once both dates are found.
		while( (parent = (MXActivity) model.getParent(activityToCheck)) != null ) {
			// A parent carrying the _DUMMY property stops the walk before any of its dates are
			// read, so nothing is inherited from it or from anything above it.
			if(parent.getProperty("_DUMMY") != null) {
				break;
			}
			skdPropSne = parent.getSKDPropertyValue("SNECONSTRAINT");
			skdPropFln = parent.getSKDPropertyValue("FNLCONSTRAINT");
			parentSneDate = null;
			// Parents may lack either property value, so both are null-checked here, unlike the
			// activity's own values in populateSNEAndFNL.
			if(skdPropSne != null) {
				parentSneDate = skdPropSne.getDate();
			}
			parentFnlDate = null;
			if(skdPropFln != null) {
				parentFnlDate = skdPropFln.getDate();
			}
			if(sneDate == null) {
				sneDate = parentSneDate;
			}
			if(fnlDate == null) {
				fnlDate = parentFnlDate;
			}
			// Both dates are known, so climbing further could not change the result.
			if(sneDate != null && fnlDate != null) {
				break;
			}
			activityToCheck = parent;
		}
		actDates[0] = sneDate;
		actDates[1] = fnlDate;
		return actDates;

	}
	
	/**
	 * Loads the constraint dates and the application link information of the activity.
	 * @param	activity the activity for which we are to load additional info.
	 * @throw SchedulerException an unexpected exception occurred.
	 */
	public void loadActivity(MXActivity activity, String objectName, MXGanttModel model) throws SchedulerException {
		// Constraints are loaded before app-link info; the two steps share no data, and any
		// failure in either one is wrapped with the object name.
		try {
			// load SNECONSTRAINT and FNLCONSTRAINT.			
			this.populateSNEAndFNL(activity, objectName, model);
			setAppLinkForActivity(activity, objectName, model);
		}
		catch (Exception e){
			Object params[] = new Object[] {objectName};
			
			// The user info comes from the base class here, because this variant has no Mbo to
			// ask.
			if (BidiUtils.isBidiEnabled() && null != getUserInfo()) {				
                params[0] = BidiUtils.buildAndPush("", "", (String)params[0], getUserInfo().getLangCode());					
			}
			
			throw new SchedulerException("failedtoLoadActivity", params, e);
		}	
	}
		
	/**
	 * Loads additional activity information from the Mbo object.  The additional
	 * information is retrieved from deduced properties or properties that are
	 * not part of SKDACTIVITY.
	 * @param	activity the activity for which we are to load additional info.
	 * @throw SchedulerException an unexpected exception occurred.
	 */
	public void loadActivity(MXActivity activity, String objectName, MboRemote mboObject) throws SchedulerException {
		UserInfo ui = null;
        
		try {
            if (null != mboObject) {
                ui = mboObject.getUserInfo();
            }
          
			// load readonly flag.
			
			this.setReadOnlyActivity(activity, mboObject);
			// Runs before the model-side loadActivity can use its results; the steps write
			// separate properties, and only setActualDatesForCompletedWork also changes the
			// interval.
			this.setActivityIsTask(activity, mboObject);
			this.setActivityInternalStatus(activity,mboObject);
			setInterruptible(activity, mboObject);
			setPriority(activity, mboObject);
            // In this class, _WOCLASS is set only here. setAppLinkForActivity does nothing while
            // it is unset, so this variant must run first for app links to be attached.
            activity.setProperty("_WOCLASS", mboObject.getString("woclass"));
            // Runs last, so for completed work the actual dates replace whatever interval
            // initializeActivity chose.
            this.setActualDatesForCompletedWork(activity, mboObject);
		}
		catch (Exception e){
			Object params[] = new Object[] {objectName};
			
			if (BidiUtils.isBidiEnabled() && (null != ui)) {			
                params[0] = BidiUtils.buildAndPush("", "", (String)params[0], ui.getLangCode());					
			}
			
			throw new SchedulerException("failedtoLoadActivity", params, e);
		}	
		
	}
	/**
	 * For a work order whose internal status is COMP, replaces the interval with the actual start
	 * and finish. Any other status, or a COMP work order with both actual dates empty, leaves the
	 * interval as it was.
	 */
	protected void setActualDatesForCompletedWork(MXActivity activity, MboRemote mboObject) throws Exception {
		String currentStatus = mboObject.getString("STATUS");
		Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();
		String currentInternalStatus = translate.toInternalString("WOSTATUS", currentStatus);		
		if(currentInternalStatus.equals("COMP")){
			Date actualStart = mboObject.getDate("ACTSTART");
			Date actualEnd = mboObject.getDate("ACTFINISH");
			// Both actual dates are present, so they become the interval exactly.
			if(!mboObject.isNull("ACTSTART") && !mboObject.isNull("ACTFINISH")){
				activity.setTimeInterval(actualStart,actualEnd);
			}else if(mboObject.isNull("ACTSTART") && !mboObject.isNull("ACTFINISH")){
				activity.setTimeInterval(actualEnd,actualEnd);
			}else if(!mboObject.isNull("ACTSTART") && mboObject.isNull("ACTFINISH")){
				activity.setTimeInterval(actualStart,actualStart);
			}
		}
	}
	
	private void setPriority(MXActivity activity, MboRemote mboObject) throws Exception {
		// Stored as the string form of wopriority; an empty priority is kept as whatever getString
		// returns for it.
		String priority = mboObject.getString("wopriority");
		activity.setProperty("_PRIORITY", priority);
	}
	
	/**
	 * Returns the absolute gap between the two dates in hours, so the argument order does not
	 * matter. For example, dates 90 minutes apart in either order give 1.5.
	 */
	public double calculateHours(Date date1, Date date2) {
		long resultTime = Math.abs(date1.getTime() - date2.getTime());
		double resultHours = resultTime / (60.0*60.0*1000.0);
		return resultHours;
	}
	
	private void setInterruptible(MXActivity activity, MboRemote mboObject) throws Exception {
		// Copies INTERRUPTIBLE into _INTERRUPTIBLE as a Boolean object, which is always set to
		// TRUE or FALSE.
		boolean isInterruptible = mboObject.getBoolean("INTERRUPTIBLE");
		if ( isInterruptible )
			activity.setProperty("_INTERRUPTIBLE", Boolean.TRUE);
		else
			activity.setProperty("_INTERRUPTIBLE", Boolean.FALSE);		
	}
	
	/**
	 * Marks the activity read-only when it is a history record, or when its internal status is
	 * CLOSE, CAN or COMP. These are the same three statuses that applyActivityChange refuses to
	 * update.
	 */
	private void setReadOnlyActivity (MXActivity activity, MboRemote mboObject) throws Exception {
		boolean isHistory =mboObject.getBoolean("historyflag");
		// History records return early, so their status is never translated.
		if (isHistory) {
			activity.setProperty("_READONLY", Boolean.TRUE);
			return;
		}
		Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();
		String currentStatus = mboObject.getString("STATUS");
		String currentInternalStatus = translate.toInternalString("WOSTATUS", currentStatus);
		
		// Status is compared in its internal form, so locally renamed status values that map to
		// these three are caught as well.
		if (currentInternalStatus.equals("CLOSE") || currentInternalStatus.equals("CAN") || currentInternalStatus.equals("COMP"))
			activity.setProperty("_READONLY", Boolean.TRUE);
		else
			activity.setProperty("_READONLY", Boolean.FALSE);

	}
	
	private void setActivityIsTask(MXActivity activity, MboRemote mboObject) throws Exception {
		// Copies istask into _ISTASK; ActivityComparator later unboxes this Boolean, so it must be
		// set on every activity that gets sorted.
		boolean isTask = mboObject.getBoolean("istask");
		if ( isTask )
			activity.setProperty("_ISTASK", Boolean.TRUE);
		else
			activity.setProperty("_ISTASK", Boolean.FALSE);
	}
	
	private void setActivityInternalStatus(MXActivity activity,MboRemote mboObject) throws Exception {
		
		String status = mboObject.getString("status");
		if (status != null) {
			// The no-exception translator variant is used with the Mbo as context; a null status
			// leaves _INTERNALSTATUS untouched.
			String statusStr = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalStringNoException("WOSTATUS",status,mboObject);
			activity.setProperty("_INTERNALSTATUS", statusStr);
		}
	}
	
	
	/**
	 * Attaches app-link info for the activity's work order class and caches it in the model per
	 * internal class, so later activities of the same class reuse the cached map.
	 */
	private void setAppLinkForActivity(MXActivity activity, String objectName, MXGanttModel model) throws Exception {
		HashMap<String,HashMap<String,String>> applinkMap = new HashMap<String,HashMap<String,String>>();
		String woClass = (String) activity.getProperty("_WOCLASS");
		if (woClass != null) {
			// The stored _WOCLASS is an external value; it is translated to the internal class so
			// the cache key and the class checks below do not depend on local names.
			String tempClass = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("WOCLASS",woClass);
			
			applinkMap = model.getActivityApplinkList(tempClass);

			// Only a non-empty cached map is reused. An empty map stored earlier fails this test,
			// so it is rebuilt and stored again on every call for that class.
			if (applinkMap != null && !applinkMap.isEmpty()) {
				activity.setProperty("_APPLINKINFO", applinkMap);
				return;
			}
			// Each known internal class maps to a default application and an object name. Any
			// other class leaves the empty map created above, which is still attached and cached.
			if (tempClass.equals("RELEASE")) {			
				applinkMap = getApplinkInfo("RELEASE", "WORELEASE", "WONUM");
			} else if (tempClass.equals("CHANGE")) {
				applinkMap = getApplinkInfo("CHANGE", "WOCHANGE", "WONUM");			
			} else if (tempClass.equals("WORKORDER")) {
				applinkMap = getApplinkInfo("WOTRACK", "WORKORDER", "WONUM");			
		    } else if (tempClass.equals("ACTIVITY")) {
				applinkMap = getApplinkInfo("ACTIVITY", "WOACTIVITY", "WONUM");			
			} 
						
			activity.setProperty("_APPLINKINFO", applinkMap);
			model.setActivityApplinkList(tempClass, applinkMap);
		}		
		return;		
	}
	
	/**
	 * Builds a map from propertyName to a map holding SKDAPPLINKOBJ and SKDAPPLINKAPP for the
	 * given object. If SKDDD has no property map for SKDACTIVITY and the object, the outer map
	 * comes back empty.
	 */
	private HashMap<String,HashMap<String,String>> getApplinkInfo(String defaultAppName, String objectName, String propertyName) throws Exception{
		HashMap<String,String> appAndObjectMap = new HashMap<String,String>();
		HashMap<String,HashMap<String,String>> applinkMap = new HashMap<String,HashMap<String,String>>();
		
		SKDDD skdDD = SKDDD.getSKDDD();		
		HashMap<String , SKDPropertyInfo> propertyInfoMap = skdDD.getPropertyInfoMap("SKDACTIVITY", objectName);		
		if(propertyInfoMap != null) {				
			// The property entry decides between configured links and the defaults passed in.
			SKDPropertyInfo pInfo = propertyInfoMap.get(propertyName);			
			
			if (pInfo != null) {
				String obj = pInfo.getApplinkObject();
				List<String> apps = pInfo.getApplinkAppList();
				StringBuffer appList = new StringBuffer();
				if (apps != null) {
					// The configured app names are joined with commas and no spaces. For example,
					// a list holding A and B becomes A,B.
					for (int i = 0; i < apps.size(); i++) {
						if (i > 0) {
							appList.append(",");
						}
						appList.append(apps.get(i));
					}
				}
						
				// The configured pair is kept only when both the object and the app list are
				// non-blank; otherwise the inner map stays empty, but it is still stored under
				// propertyName.
				if (obj != null && obj.trim().length() > 0 && appList.toString().length() > 0) {
					appAndObjectMap.put("SKDAPPLINKOBJ",obj);
					appAndObjectMap.put("SKDAPPLINKAPP",appList.toString());
				}			
			} else{
				// With no property info for propertyName, the caller's default application and
				// object name are used.
				appAndObjectMap.put("SKDAPPLINKAPP",defaultAppName);
				appAndObjectMap.put("SKDAPPLINKOBJ",objectName);
			}
			applinkMap.put(propertyName,appAndObjectMap);
		}
		return applinkMap;
	}
	
	/**
	 * Both arguments must be MXActivity instances; the casts throw a ClassCastException for
	 * anything else.
	 */
	protected void addObjectToModel(IlvGanttModel model, Object object, Object parentObject) {
		MXActivity generalActivity = (MXActivity) object;
		MXActivity parentActivity = (MXActivity) parentObject;
		model.addActivity(generalActivity, parentActivity);
	}
	
	/**
	 * Builds the history filter used in the selection SQL. Both branches require historyflag = 0,
	 * one for non-task and one for task rows, so the text admits any non-history row whose istask
	 * is 0 or 1.
	 */
	protected String getDefaultStatusRestriction() throws SchedulerException {
		StringBuffer restrictionBuf = new StringBuffer();
		try {
			restrictionBuf.append("(");
			restrictionBuf.append("( istask = 0 and historyflag = 0");
			restrictionBuf.append(")  or ");
			restrictionBuf.append("( istask = 1 and historyflag = 0");
			restrictionBuf.append(") ");
			restrictionBuf.append(")");
			return restrictionBuf.toString(); 
		} catch (Exception ex) {
			throw new SchedulerException("failedtogetdefaultrestriction", ex);		
		}		
	}
	
	/**
	 * Maps each object name to its internal work order class. getWOClassRestriction uses it to
	 * filter by class, and the SQL builders use it to pick refobjname through a CASE; it is
	 * static, so every instance shares it.
	 */
	protected static HashMap<String,String> woClassMap = new HashMap<String,String>();
	static {
		woClassMap.put("WORKORDER", "WORKORDER");
		woClassMap.put("WOCHANGE", "CHANGE");
		woClassMap.put("WORELEASE", "RELEASE");
		woClassMap.put("WOACTIVITY", "ACTIVITY");
	}
	
	/**
	 * Produces (woclass in (list)), where the list holds every external value of the object's
	 * internal class. The list is spliced in as returned, so its items must already be valid SQL
	 * literals.
	 */
	public String getWOClassRestriction(String objectName) throws SchedulerException {
		StringBuffer restrictionBuf = new StringBuffer();
		try {
			Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();
			String woClassInternal = woClassMap.get(objectName);
			String woClassList = translate.toExternalList("WOCLASS", woClassInternal);
			
			restrictionBuf.append("(");
			restrictionBuf.append("woclass in (");
			restrictionBuf.append(woClassList);
			restrictionBuf.append(")");
			restrictionBuf.append(")");
			return restrictionBuf.toString(); 
		} catch (Exception ex) {
			throw new SchedulerException("failedtogetdefaultrestriction", ex);		
		}		
	}
	
	/**
	 * ANDs the class filter with the status filter. For example, with a single external value X
	 * for the object's class, the result is ((woclass in (X)) and ((istask = 0 and historyflag =
	 * 0) or (istask = 1 and historyflag = 0))), with spacing as built.
	 */
	public String getDefaultRestriction(String objectName) throws SchedulerException {
		StringBuffer buf = new StringBuffer();
		String statusRestriction = getDefaultStatusRestriction();
		String woClassRestriction = getWOClassRestriction(objectName);	
		buf.append("(");
		buf.append(woClassRestriction);
		buf.append(" and ");
		buf.append(statusRestriction);
		buf.append(")");
		return buf.toString();
	}
	
	
	/**
	 * Builds the full where clause for one object: the Mbo set's own complete where ANDed with the
	 * default restriction, then ANDed with the OR of that object's saved queries. For example,
	 * queries a=1 and b=2 give (access) and ( (a=1) or (b=2) ).
	 */
	public String getCompleteQueryWhere(String objectName, HashMap<String, ArrayList<String>> queryMap) throws MXException, RemoteException {		
		UserInfo userInfo = getUserInfo();
		MXServer mxServer = MXServer.getMXServer();
		MboSetRemote msr = mxServer.getMboSet(objectName, userInfo);
		// The Mbo set's complete where carries the user's current restrictions for this object; it
		// is combined with, not replaced by, the default restriction.
		String defaultCompleteWhere = msr.getCompleteWhere();
		String defaultRestrictionWhere = this.getDefaultRestriction(objectName);
		
		String allWosAccessWhere = "";
		defaultCompleteWhere = defaultCompleteWhere.trim();
		defaultRestrictionWhere = defaultRestrictionWhere.trim();
		// Each part is wrapped in parentheses before joining, so an OR inside either part cannot
		// leak across the and.
		if (defaultCompleteWhere.length() > 0) {
			allWosAccessWhere = defaultCompleteWhere;
			if (defaultRestrictionWhere.length() > 0) {
				allWosAccessWhere = "("+allWosAccessWhere+") and ("+defaultRestrictionWhere+")"; 
			}
		} else {
			allWosAccessWhere = defaultRestrictionWhere;
		}
		
		StringBuffer tmpAccessBuf = new StringBuffer();
		StringBuffer tmpQueryBuf = new StringBuffer();
		// queryMap must hold a list for objectName, because size() is called on it directly; an
		// empty list is allowed.
		ArrayList<String> queries = queryMap.get(objectName);
		int queriesListSize = queries.size();
		if(allWosAccessWhere.trim().length() > 0) {
			tmpAccessBuf.append("(");
			tmpAccessBuf.append(allWosAccessWhere);
			tmpAccessBuf.append(") ");
		}
		// Without any access clause or queries, the clause becomes (1=2), so the object matches no
		// rows rather than every row.
		if(tmpAccessBuf.length() == 0 && queriesListSize == 0) {
			tmpAccessBuf.append(" (1=2) ");
		} else {
			// The saved queries are ORed, so a row matching any one of them qualifies.
			for(int i=0; i<queriesListSize; i++) {
				if(i>0) {
					tmpQueryBuf.append(" or ");
				}
				tmpQueryBuf.append("(");
				tmpQueryBuf.append(queries.get(i));
				tmpQueryBuf.append(")");
			}
			// An access clause with no queries still ends in and (1=2). Having no saved queries
			// selects nothing, rather than everything the user may see.
			if(tmpQueryBuf.length() == 0) {
				if(tmpAccessBuf.length() > 0) {
					tmpAccessBuf.append(" and (1=2) ");
				} else 	{
					tmpAccessBuf.append(" (1=2) ");
				}
			} else {
				tmpAccessBuf.append(" and ( ");
				tmpAccessBuf.append(tmpQueryBuf.toString());
				tmpAccessBuf.append(" ) ");
			}
		}
//		 Check through the query where clause and reformat.
		tmpAccessBuf = new StringBuffer(new SqlFormat(tmpAccessBuf.toString()).format(msr.getMboSetInfo(),msr));
		return tmpAccessBuf.toString();
	}
	
	/**
	 * Counts the work orders that populateActivities would insert, by running the same selection
	 * as a select count(*). Work orders already in SKDACTIVITY for this project are excluded, so
	 * the figure is the number of new rows.
	 */
	public int activityRecordCount(HashMap<String, ArrayList<String>> queryMap) throws SchedulerException { 
	    int count = 0;
		java.sql.ResultSet rs = null;
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		java.sql.Connection connection = null;
		MXLogger sqlLogger = getSqlLogger();
		java.sql.Statement stmt = null;		
		
		try {
			// The project's unique id is embedded as a numeric literal in every SKDACTIVITY
			// filter.
			String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
			MXServer mxServer = MXServer.getMXServer();
			MaximoDD maximoDD = mxServer.getMaximoDD();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());
			
            String skdOrgid = getProjectMbo().getString("orgid");
			String orgQuery = null;
			// A non-blank project orgid is escaped, quoted and used to restrict both the work
			// order and its ancestor row to that org. A blank orgid adds no org filter at all.
			if (null != skdOrgid && skdOrgid.trim().length() > 0) {
				skdOrgid = "'" + SqlFormat.getSQLString(skdOrgid)  + "'"; 
				orgQuery = " and wo.orgid = " + skdOrgid + " and wo.orgid = woan.orgid ";
			}
			
			StringBuffer queryBufCreate = new StringBuffer();
			
			StringBuffer caseStatement = new StringBuffer();
			Translate translate = maximoDD.getTranslator();
			Iterator woClassObjectNameIterator = woClassMap.keySet().iterator();
			while (woClassObjectNameIterator.hasNext()) {
				String woClassObjectName = (String)woClassObjectNameIterator.next();
				String woClassInternal = woClassMap.get(woClassObjectName);
				String woClassExternalList = translate.toExternalList("WOCLASS", woClassInternal);
				StringBuffer caseCondition = new StringBuffer();
				caseCondition.append("(");
				StringTokenizer tokenizer = new StringTokenizer(woClassExternalList, ",");
				while (tokenizer.hasMoreTokens()) {
					String externalValue = tokenizer.nextToken();
					caseCondition.append("wo.woclass = ");
					caseCondition.append(externalValue);
					if(tokenizer.hasMoreTokens()) {
						caseCondition.append(" or ");
					}
				}
				caseCondition.append(") then '");
				caseCondition.append(woClassObjectName);
				caseCondition.append("'");
				caseStatement.append("when ");
				caseStatement.append(caseCondition.toString());
				caseStatement.append(" ");
			}

			queryBufCreate.append("select count(*) ");
			queryBufCreate.append("from workorder ");
			queryBufCreate.append(" wo, woancestor woan ");
			// woancestor rows link each work order to itself and to its ancestors, and the filters
			// below pick the one row per work order that counts.
			queryBufCreate.append("where wo.wonum = woan.wonum ");
			if (null != orgQuery) {
				queryBufCreate.append(orgQuery);
			}
			queryBufCreate.append(" and wo.siteid = woan.siteid  and ");
			queryBufCreate.append(" ( (woan.wonum) in (select wonum from ");
			queryBufCreate.append(" workorder ");
			// Non-task work orders always qualify. A task qualifies only when its parent work
			// order has inctasksinsched = 1.
			queryBufCreate.append(" where siteid = woan.siteid and istask = 0 ) ");
			queryBufCreate.append("    or (woan.wonum) in (select wonum from ");
			queryBufCreate.append(" workorder ");
			queryBufCreate.append(" x where siteid = woan.siteid and istask = 1");
			queryBufCreate.append(" and parent in (select wonum from ");
			queryBufCreate.append(" workorder ");
			queryBufCreate.append(" where wonum = x.parent and siteid = woan.siteid and inctasksinsched = 1))");
			queryBufCreate.append(" )");
			
//		 Get queries for all the objects.
			StringBuffer queryBuf1 = new StringBuffer();
			StringBuffer queryBuf2 = new StringBuffer();
			StringBuffer queryBuf3 = new StringBuffer();
			
			// For every object in queryMap, the same where clause from getCompleteQueryWhere feeds
			// three unioned subquery sets.
			Iterator objNameIterator = queryMap.keySet().iterator();
			while(objNameIterator.hasNext()) {
				String objectName = (String)objNameIterator.next();			
				MboSetInfo mboSetInfo = maximoDD.getMboSetInfo(objectName);
				String entityName = mboSetInfo.getEntityName();
				entityName = entityName.toLowerCase();
				String tmpAccessBuf = this.getCompleteQueryWhere(objectName, queryMap);
				if(queryBuf1.length() > 0) {
					queryBuf1.append(" union ");
				}
				// queryBuf1 holds every wonum, in this object's table, that matches the object's
				// where clause.
				queryBuf1.append("(select wonum from ");
				queryBuf1.append(entityName);
				queryBuf1.append(" where siteid = woan.siteid and ");
				queryBuf1.append("(");
				queryBuf1.append(tmpAccessBuf);
				queryBuf1.append(")");
				queryBuf1.append(")");
				
				if(queryBuf2.length() > 0) {
					queryBuf2.append(" union ");
				}
				// queryBuf2 holds the wonums that have a matching ancestor above them, with
				// hierarchylevels above 0.
				queryBuf2.append("(select wonum from woancestor where hierarchylevels > 0 and ");
				queryBuf2.append(" ancestor in (select wonum from  ");
				queryBuf2.append(entityName);
				queryBuf2.append(" where siteid = woan.siteid and ");					
				queryBuf2.append("(");
				queryBuf2.append(tmpAccessBuf);
				queryBuf2.append(" )");
				queryBuf2.append(") ) ");
				
				if(queryBuf3.length() > 0) {
					queryBuf3.append(" union ");
				}
				// queryBuf3 holds the matching wonums that list woan.wonum as an ancestor with
				// hierarchylevels above 0.
				queryBuf3.append("(select wonum from woancestor where siteid = woan.siteid and ancestor = woan.wonum and hierarchylevels > 0 and ");
				queryBuf3.append(" wonum in (select wonum from ");
				queryBuf3.append(entityName);
				queryBuf3.append(" where siteid = woan.siteid and ");
				queryBuf3.append("(");
				queryBuf3.append(tmpAccessBuf);					
	            queryBuf3.append(" )");
	            queryBuf3.append(")) ");
			}
			
			if(queryBuf1.length() > 0) {
//	 Concatenate the complete queries to see which records will be retrieved.
				queryBufCreate.append(" and (");
				// The ancestor must match some query but have no matching ancestor of its own, so
				// each work order is reached through its highest matching ancestor, which may be
				// itself.
				queryBufCreate.append(" (woan.ancestor) in (");
				queryBufCreate.append(queryBuf1);
				queryBufCreate.append(" )");
				queryBufCreate.append(" and (woan.ancestor) not in (");
				queryBufCreate.append(queryBuf2);
				queryBufCreate.append(" )");
				queryBufCreate.append(" and (woan.wonum) not in (");
				queryBufCreate.append(queryBuf3);
				queryBufCreate.append(" ) ");
				queryBufCreate.append(" )");
			} else {
				// An empty queryMap adds (1=2), so the count is zero.
				queryBufCreate.append(" and (1=2)");
			}
			
			//adding default status restriction.
			queryBufCreate.append(" and (woan.wonum) in (select wonum from ");
			// The work order itself must pass the history filter, or it must have a child work
			// order that passes it.
			queryBufCreate.append(" workorder ");
			queryBufCreate.append(" where wonum = woan.wonum and siteid = woan.siteid ");
			queryBufCreate.append(" and ( ");
			queryBufCreate.append(" ( "); 
			queryBufCreate.append(getDefaultStatusRestriction());
			queryBufCreate.append(" ) ) ");
			queryBufCreate.append(" or exists (select * from ");
			queryBufCreate.append(" workorder ");
			queryBufCreate.append(" where parent = woan.wonum and siteid = woan.siteid and ");
			queryBufCreate.append(getDefaultStatusRestriction());
			queryBufCreate.append(" ) ");
			queryBufCreate.append(" ) ");
			// Rows already loaded for this project are left out, so the count covers only new
			// rows.
			queryBufCreate.append(" and (wo.workorderid not in (select objectid from skdactivity where skdprojectid = ");
			queryBufCreate.append(projectId);
			queryBufCreate.append(" and objectname = '");
			queryBufCreate.append("WORKORDER");
			queryBufCreate.append("'))");
//			 perform count.
			stmt = connection.createStatement();
			if(sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufCreate.toString());
			}
			long startTime = System.currentTimeMillis();
			rs = stmt.executeQuery(queryBufCreate.toString());
			// count(*) yields a single row; the loop keeps its value, and the count stays 0 if
			// there is no row.
			while (rs.next()) {
				count = rs.getInt(1);
			}
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;
			if(sqlLogger.isInfoEnabled()) {
				Object [] params = {userInfo.getLoginUserName(), DBManager.getSPID(connection), projectId, new Long(timeTaken), new Integer(count)};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actcount", params);
			}
			// Timing is logged after the SQL text and the row count.
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufCreate.toString());
		} catch (Exception ex) {
			throw new SchedulerException("failedtopopulateactivities", ex);		
		}
		finally {
			try {
				if(stmt != null) {
					stmt.close();
				}
			} catch (Exception ex2) {
				
			}
			if(connection != null) {
				// The connection is freed under the same key it was borrowed with, whether the
				// count succeeded or threw an exception.
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
		return count;
	}
	
	/**
	 * Brings the project's SKDACTIVITY rows in line with the current selection. The steps run in
	 * order: refresh changed rows, refresh descriptions, insert new rows, delete rows that no
	 * longer match unless preserveskddata is set, rebuild id, rebuild parentid, then clear
	 * dangling parentid. Each statement commits on its own, so a failure rolls back only the step
	 * in progress.
	 */
	@Override
	public void populateActivities(HashMap<String, ArrayList<String>> queryMap) throws SchedulerException {				
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		java.sql.Connection connection = null;
		MXLogger sqlLogger = getSqlLogger();
		java.sql.Statement stmt = null;	
		java.sql.Statement stmt1 = null;
		java.sql.Statement stmt2 = null;
		java.sql.Statement stmt3 = null;			
		java.sql.Statement stmt4 = null;
		java.sql.Statement stmt5 = null;
		java.sql.Statement stmt6 = null;
		try {
			String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
			// When set, the delete step is neither built nor run, so rows that no longer match the
			// queries stay in the project.
			boolean preserveSkdData = getProjectMbo().getBoolean("preserveskddata");
			MXServer mxServer = MXServer.getMXServer();
			int dbType = mxServer.getDBPlatform();
			MaximoDD maximoDD = mxServer.getMaximoDD();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());
						
            String skdOrgid = getProjectMbo().getString("orgid");
			String orgQuery = null;
			if (null != skdOrgid && skdOrgid.trim().length() > 0) {
				skdOrgid = "'" + SqlFormat.getSQLString(skdOrgid)  + "'"; 
				orgQuery = " and wo.orgid = " + skdOrgid + " and wo.orgid = woan.orgid ";
			}
 			
			StringBuffer queryBufCreate = new StringBuffer();
			
			// Platform code 2 concatenates strings with + while the others use ||; every id and
			// parentid expression below depends on this choice.
			String STRING_CONCATENATION_CHAR = "||";
			if (dbType == 2) {
				STRING_CONCATENATION_CHAR = "+";
			}
			
			StringBuffer caseStatement = new StringBuffer();
			Translate translate = maximoDD.getTranslator();
			// Builds one when clause per woClassMap entry, turning the work order's external
			// woclass into the object name stored as refobjname.
			Iterator woClassObjectNameIterator = woClassMap.keySet().iterator();
			while (woClassObjectNameIterator.hasNext()) {
				String woClassObjectName = (String)woClassObjectNameIterator.next();
				String woClassInternal = woClassMap.get(woClassObjectName);
				String woClassExternalList = translate.toExternalList("WOCLASS", woClassInternal);
				StringBuffer caseCondition = new StringBuffer();
				caseCondition.append("(");
				// The external list is split on commas and each value is compared with =. For
				// example, a class with values X and Y gives when (wo.woclass = X or wo.woclass =
				// Y) then 'WOCHANGE'.
				StringTokenizer tokenizer = new StringTokenizer(woClassExternalList, ",");
				while (tokenizer.hasMoreTokens()) {
					String externalValue = tokenizer.nextToken();
					caseCondition.append("wo.woclass = ");
					caseCondition.append(externalValue);
					if(tokenizer.hasMoreTokens()) {
						caseCondition.append(" or ");
					}
				}
				caseCondition.append(") then '");
				caseCondition.append(woClassObjectName);
				caseCondition.append("'");
				caseStatement.append("when ");
				caseStatement.append(caseCondition.toString());
				caseStatement.append(" ");
			}
													
			// Inserts each selected work order with initialized 0, its scheduled dates, estdur as
			// duration, its rowstamp, and objectname fixed to WORKORDER.
			queryBufCreate.append("insert into skdactivity (name, initialized, starttime, endtime, duration, skdprojectid, ");
			queryBufCreate.append("objectname, refobjname, objectid, objrowstamp, id, parentid) ");
			queryBufCreate.append("select wo.description, 0, wo.schedstart, wo.schedfinish, wo.estdur, ");
			queryBufCreate.append(projectId);
			queryBufCreate.append(", ");
			queryBufCreate.append("'WORKORDER',");
			// A woclass that no mapping matches falls back to the WORKORDER refobjname.
			queryBufCreate.append("(case ");
			queryBufCreate.append(caseStatement.toString());            
			queryBufCreate.append("  else 'WORKORDER' end) as refobject, ");
			queryBufCreate.append(" wo.workorderid, wo.rowstamp, ");
			// The id is WORKORDER_wonum_siteid_orgid. For example, wonum 1001 at site S1 in org O1
			// gives WORKORDER_1001_S1_O1.
			queryBufCreate.append("('WORKORDER'");
			queryBufCreate.append(" ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" wo.wonum ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" wo.siteid ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" wo.orgid) as id, ");
			queryBufCreate.append("");
			queryBufCreate.append("");
			queryBufCreate.append("");
			queryBufCreate.append("");
            // The work order's own woancestor row, at hierarchylevels 0, gets a null parentid; any
            // other row builds the parent's id in the same format as id.
            queryBufCreate.append("case when woan.hierarchylevels = 0  then null else  ");
			queryBufCreate.append("('WORKORDER'");
			queryBufCreate.append(" ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" wo.parent");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" wo.siteid ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" wo.orgid) end parentid ");
			queryBufCreate.append("from workorder ");
			queryBufCreate.append(" wo, woancestor woan ");
			queryBufCreate.append("where wo.wonum = woan.wonum ");
			if (null != orgQuery) {
				queryBufCreate.append(orgQuery);
			}
			queryBufCreate.append(" and wo.siteid = woan.siteid  and ");
			queryBufCreate.append(" ( (woan.wonum) in (select wonum from ");
			queryBufCreate.append(" workorder ");
			queryBufCreate.append(" where siteid = woan.siteid and istask = 0 ) ");
			queryBufCreate.append("    or (woan.wonum) in (select wonum from ");
			queryBufCreate.append(" workorder ");
			queryBufCreate.append(" x where siteid = woan.siteid and istask = 1");
			queryBufCreate.append(" and parent in (select wonum from ");
			queryBufCreate.append(" workorder ");
			queryBufCreate.append(" where wonum = x.parent and siteid = woan.siteid and inctasksinsched = 1))");
			queryBufCreate.append(" )");
			
//		 Get queries for all the objects.
			StringBuffer queryBuf1 = new StringBuffer();
			StringBuffer queryBuf2 = new StringBuffer();
			StringBuffer queryBuf3 = new StringBuffer();
			
			// This repeats the selection used by activityRecordCount, so the count there matches
			// the number of rows this insert creates.
			Iterator objNameIterator = queryMap.keySet().iterator();
			while(objNameIterator.hasNext()) {
				String objectName = (String)objNameIterator.next();			
				MboSetInfo mboSetInfo = maximoDD.getMboSetInfo(objectName);
				String entityName = mboSetInfo.getEntityName();
				entityName = entityName.toLowerCase();
				String tmpAccessBuf = this.getCompleteQueryWhere(objectName, queryMap);
				if(queryBuf1.length() > 0) {
					queryBuf1.append(" union ");
				}
				queryBuf1.append("(select wonum from ");
				queryBuf1.append(entityName);
				queryBuf1.append(" where siteid = woan.siteid and ");
				queryBuf1.append("(");
				queryBuf1.append(tmpAccessBuf);
				queryBuf1.append(")");
				queryBuf1.append(")");
				
				if(queryBuf2.length() > 0) {
					queryBuf2.append(" union ");
				}
				queryBuf2.append("(select wonum from woancestor where hierarchylevels > 0 and ");
				queryBuf2.append(" ancestor in (select wonum from  ");
				queryBuf2.append(entityName);
				queryBuf2.append(" where siteid = woan.siteid and ");					
				queryBuf2.append("(");
				queryBuf2.append(tmpAccessBuf);
				queryBuf2.append(" )");
				queryBuf2.append(") ) ");
				
				if(queryBuf3.length() > 0) {
					queryBuf3.append(" union ");
				}
				queryBuf3.append("(select wonum from woancestor where siteid = woan.siteid and ancestor = woan.wonum and hierarchylevels > 0 and ");
				queryBuf3.append(" wonum in (select wonum from ");
				queryBuf3.append(entityName);
				queryBuf3.append(" where siteid = woan.siteid and ");
				queryBuf3.append("(");
				queryBuf3.append(tmpAccessBuf);					
	            queryBuf3.append(" )");
	            queryBuf3.append(")) ");
			}
			
			if(queryBuf1.length() > 0) {
//	 Concatenate the complete queries to see which records will be retrieved.
				queryBufCreate.append(" and (");
				queryBufCreate.append(" (woan.ancestor) in (");
				queryBufCreate.append(queryBuf1);
				queryBufCreate.append(" )");
				queryBufCreate.append(" and (woan.ancestor) not in (");
				queryBufCreate.append(queryBuf2);
				queryBufCreate.append(" )");
				queryBufCreate.append(" and (woan.wonum) not in (");
				queryBufCreate.append(queryBuf3);
				queryBufCreate.append(" ) ");
				queryBufCreate.append(" )");
			} else {
				queryBufCreate.append(" and (1=2)");
			}
			
			//adding default status restriction.
			queryBufCreate.append(" and (woan.wonum) in (select wonum from ");
			queryBufCreate.append(" workorder ");
			queryBufCreate.append(" where wonum = woan.wonum and siteid = woan.siteid ");
			queryBufCreate.append(" and ( ");
			queryBufCreate.append(" ( "); 
			queryBufCreate.append(getDefaultStatusRestriction());
			queryBufCreate.append(" ) ) ");
			queryBufCreate.append(" or exists (select * from ");
			queryBufCreate.append(" workorder ");
			queryBufCreate.append(" where parent = woan.wonum and siteid = woan.siteid and ");
			queryBufCreate.append(getDefaultStatusRestriction());
			queryBufCreate.append(" ) ");
			queryBufCreate.append(" ) ");
			queryBufCreate.append(" and (wo.workorderid not in (select objectid from skdactivity where skdprojectid = ");
			queryBufCreate.append(projectId);
			queryBufCreate.append(" and objectname = '");
			queryBufCreate.append("WORKORDER");
			queryBufCreate.append("'))");
			//        for change				
			java.util.ArrayList<String> queryChangeList = new java.util.ArrayList<String>();
			
//			Updates for activities that already exist in SKDACTIVITY.
			java.util.TreeSet<String> refObjNameSet = new java.util.TreeSet<String>();
			// The TreeSet fixes the order of the update statements alphabetically, as WOACTIVITY,
			// WOCHANGE, WORELEASE then WORKORDER. It covers all four classes no matter what
			// queryMap holds.
			refObjNameSet.add("WORKORDER");
			refObjNameSet.add("WOCHANGE");
			refObjNameSet.add("WOACTIVITY");
			refObjNameSet.add("WORELEASE");
			objNameIterator = refObjNameSet.iterator();
			while(objNameIterator.hasNext()) {
				String objectName = (String)objNameIterator.next();			
				MboSetInfo mboSetInfo = maximoDD.getMboSetInfo(objectName);
				String entityName = mboSetInfo.getEntityName();
				entityName = entityName.toLowerCase();
				StringBuffer queryBufChange = new StringBuffer();
				// Platform 2 uses UPDATE ... FROM with an inner join; the other branch sets a
				// column tuple from a correlated subquery.
				if (dbType == 2) {
					queryBufChange.append("update skdactivity set objrowstamp = ");
					queryBufChange.append(entityName);
					queryBufChange.append(".rowstamp ,name = ");
					queryBufChange.append(entityName);
					queryBufChange.append(".description,starttime = ");
					queryBufChange.append(entityName);
					queryBufChange.append(".schedstart, ");
					queryBufChange.append("duration = ");
					queryBufChange.append(entityName);
					queryBufChange.append(".estdur, ");
					queryBufChange.append(" endtime = ");
					queryBufChange.append(entityName);
					queryBufChange.append(".schedfinish from skdactivity inner join ");
					queryBufChange.append(entityName);
					queryBufChange.append(" on skdactivity.objectid = ");
					queryBufChange.append(entityName);
					queryBufChange.append(".workorderid   ");
					queryBufChange.append("where skdprojectid = ");
					queryBufChange.append(projectId);
					queryBufChange.append(" and refobjname = '");
					queryBufChange.append(objectName);
					// The full refresh skips rows flagged as modified, so schedule changes saved
					// in the scheduler are not overwritten by the work order's dates.
					queryBufChange.append("'  and (modified is null or modified = 0)");
					// Only rows whose stored objrowstamp no longer matches the work order's
					// rowstamp are touched, which means only work orders that changed since they
					// were loaded.
					queryBufChange.append("  and skdactivity.objrowstamp not in (select rowstamp from ");
					queryBufChange.append(entityName);
					queryBufChange.append(" where workorderid = skdactivity.objectid) ");
				} else {
					queryBufChange.append("update skdactivity y1 ");
					queryBufChange.append("set (objrowstamp, name, starttime, endtime, duration) = (select rowstamp, description, schedstart, schedfinish, estdur from ");
					queryBufChange.append(entityName);
					queryBufChange.append(" where workorderid = y1.objectid) ");
					queryBufChange.append("where skdprojectid = ");
					queryBufChange.append(projectId);
					queryBufChange.append(" and refobjname = '");
					queryBufChange.append(objectName);
					queryBufChange.append("'  and (modified is null or modified = 0)");
					queryBufChange.append("  and y1.objrowstamp not in (select rowstamp from ");
					queryBufChange.append(entityName);
					queryBufChange.append(" where workorderid = y1.objectid) ");
				}
				queryChangeList.add(queryBufChange.toString());
			}
					
			// A second pass refreshes only the name and rowstamp, and includes modified rows.
			// Because the full pass runs first and already brings unmodified rows up to date, this
			// pass in effect reaches only the modified rows that are still stale.
			java.util.ArrayList<String> queryChangeDescList = new java.util.ArrayList<String>();
			objNameIterator = refObjNameSet.iterator();
			while(objNameIterator.hasNext()) {
				String objectName = (String)objNameIterator.next();			
				MboSetInfo mboSetInfo = maximoDD.getMboSetInfo(objectName);
				String entityName = mboSetInfo.getEntityName();
				entityName = entityName.toLowerCase();
				StringBuffer queryBufChangeDesc = new StringBuffer();
				if (dbType == 2) {
					queryBufChangeDesc.append("update skdactivity set objrowstamp = ");
					queryBufChangeDesc.append(entityName);
					queryBufChangeDesc.append(".rowstamp ,name = ");
					queryBufChangeDesc.append(entityName);
					queryBufChangeDesc.append(".description ");
					queryBufChangeDesc.append("from skdactivity inner join ");
					queryBufChangeDesc.append(entityName);
					queryBufChangeDesc.append(" on ");
					queryBufChangeDesc.append(entityName);
					queryBufChangeDesc.append(".workorderid = skdactivity.objectid ");
					queryBufChangeDesc.append("where skdprojectid = ");
					queryBufChangeDesc.append(projectId);
					queryBufChangeDesc.append(" and refobjname = '");
					queryBufChangeDesc.append(objectName);
					queryBufChangeDesc.append("' ");
					queryBufChangeDesc.append("  and skdactivity.objrowstamp not in (select rowstamp from ");
					queryBufChangeDesc.append(entityName);
					queryBufChangeDesc.append(" where workorderid = skdactivity.objectid) ");
				} else {
					queryBufChangeDesc.append("update skdactivity y1 ");
					queryBufChangeDesc.append("set (objrowstamp, name) = (select rowstamp, description from ");
					queryBufChangeDesc.append(entityName);
					queryBufChangeDesc.append(" where workorderid = y1.objectid) ");
					queryBufChangeDesc.append("where skdprojectid = ");
					queryBufChangeDesc.append(projectId);
					queryBufChangeDesc.append(" and refobjname = '");
					queryBufChangeDesc.append(objectName);
					queryBufChangeDesc.append("' ");
					queryBufChangeDesc.append("  and y1.objrowstamp not in (select rowstamp from ");
					queryBufChangeDesc.append(entityName);
					queryBufChangeDesc.append(" where workorderid = y1.objectid) ");
				}
				queryChangeDescList.add(queryBufChangeDesc.toString());
			}

						
					
//			 Delete wos not in complete query list but are present in the SKDACTIVITY.
			StringBuffer queryBufDelete = new StringBuffer();
			// The delete removes this project's WORKORDER rows that the current selection no
			// longer reaches. It uses no refobjname filter, so it covers every class.
			if (!preserveSkdData) {
				queryBufDelete.append("delete from skdactivity ");
				queryBufDelete.append("where skdprojectid = ");
				queryBufDelete.append(projectId);
				queryBufDelete.append(" and objectname = 'WORKORDER'");
				// The not exists repeats the insert's selection without the already-loaded
				// exclusion, and is correlated to each SKDACTIVITY row through its objectid.
				queryBufDelete.append(" and not exists ( ");					
				queryBufDelete.append(" select wo.rowstamp ");
				queryBufDelete.append("from workorder wo, woancestor woan ");
				queryBufDelete.append("where wo.wonum = woan.wonum and wo.siteid = woan.siteid ");
				if (null != orgQuery) {
					queryBufDelete.append(orgQuery);
				}
				queryBufDelete.append("and ");
				queryBufDelete.append(" ( (woan.wonum) in (select wonum ");
				queryBufDelete.append(" from workorder ");
				queryBufDelete.append(" where siteid = woan.siteid and istask = 0 ) ");
				queryBufDelete.append(" or (woan.wonum) in (select wonum from workorder ");
				queryBufDelete.append(" x where siteid = woan.siteid and istask = 1 and ");
				queryBufDelete.append(" parent in (select wonum from workorder ");
				queryBufDelete.append(" where wonum = x.parent and siteid = woan.siteid and inctasksinsched = 1)) ) ");				
				queryBufDelete.append("");
				// The three buffers are rebuilt from scratch, calling getCompleteQueryWhere again,
				// so the delete's selection matches the insert's.
				queryBuf1 = new StringBuffer();
				queryBuf2 = new StringBuffer();
				queryBuf3 = new StringBuffer();
//				 Get queries for all the objects.
				objNameIterator = queryMap.keySet().iterator();
				while(objNameIterator.hasNext()) {
					String objectName = (String)objNameIterator.next();			
					MboSetInfo mboSetInfo = maximoDD.getMboSetInfo(objectName);
					String entityName = mboSetInfo.getEntityName();
					entityName = entityName.toLowerCase();
					String tmpAccessBuf = this.getCompleteQueryWhere(objectName, queryMap);
					if(queryBuf1.length() > 0) {
						queryBuf1.append(" union ");
					}
					queryBuf1.append("(select wonum from ");
					queryBuf1.append(entityName);
					queryBuf1.append(" where siteid = woan.siteid and ");
					queryBuf1.append("(");
					queryBuf1.append(tmpAccessBuf);
					queryBuf1.append(")");
					queryBuf1.append(")");
					
					if(queryBuf2.length() > 0) {
						queryBuf2.append(" union ");
					}
					queryBuf2.append("(select wonum from woancestor where hierarchylevels > 0 and ");
					queryBuf2.append(" ancestor in (select wonum from  ");
					queryBuf2.append(entityName);
					queryBuf2.append(" where siteid = woan.siteid and ");					
					queryBuf2.append("(");
					queryBuf2.append(tmpAccessBuf);
					queryBuf2.append(" )");
					queryBuf2.append(") ) ");
					
					if(queryBuf3.length() > 0) {
						queryBuf3.append(" union ");
					}
					queryBuf3.append("(select wonum from woancestor where siteid = woan.siteid and ancestor = woan.wonum and hierarchylevels > 0 and ");
					queryBuf3.append(" wonum in (select wonum from ");
					queryBuf3.append(entityName);
					queryBuf3.append(" where siteid = woan.siteid and ");
					queryBuf3.append("(");
					queryBuf3.append(tmpAccessBuf);					
		            queryBuf3.append(" )");
		            queryBuf3.append(")) ");
				}
				
				if(queryBuf1.length() > 0) {
	//	 Concatenate the complete queries to see which records will be retrieved.
					queryBufDelete.append(" and (");
					queryBufDelete.append(" (woan.ancestor) in (");
					queryBufDelete.append(queryBuf1);
					queryBufDelete.append(" )");
					queryBufDelete.append(" and (woan.ancestor) not in (");
					queryBufDelete.append(queryBuf2);
					queryBufDelete.append(" )");
					queryBufDelete.append(" and (woan.wonum) not in (");
					queryBufDelete.append(queryBuf3);
					queryBufDelete.append(" ) ");
					queryBufDelete.append(" )");
				} else {
					queryBufDelete.append(" and (1=2)");
				}
				
				//adding default status restriction.
				queryBufDelete.append(" and (woan.wonum) in (select wonum from workorder ");
				queryBufDelete.append(" where wonum = woan.wonum and siteid = woan.siteid ");
				queryBufDelete.append(" and ( ");
				queryBufDelete.append(" ( "); 
				queryBufDelete.append(getDefaultStatusRestriction());
				queryBufDelete.append(" ) ) ");
				queryBufDelete.append(" or exists (select * from workorder ");
				queryBufDelete.append(" where parent = woan.wonum and siteid = woan.siteid and ");
				queryBufDelete.append(getDefaultStatusRestriction());
				queryBufDelete.append(" ) ");
				queryBufDelete.append(" ) ");
				queryBufDelete.append("and wo.workorderid = skdactivity.objectid) ");
			}
			
// perform updates.
			long startTime = 0;
			long endTime = 0;
			// Refresh statements run before the insert so that updates only touch rows that
			// existed before this call.
			Iterator<String> queryChangeIterator = queryChangeList.iterator();
			while(queryChangeIterator.hasNext()) {
				String queryChange = queryChangeIterator.next();
				stmt = connection.createStatement();
				if(sqlLogger.isInfoEnabled()) {
					sqlLogger.info(queryChange);
				}
				startTime = System.currentTimeMillis();
				int noOfRecordsUpdated = stmt.executeUpdate(queryChange);
				endTime = System.currentTimeMillis();
				long timeTaken = endTime - startTime;
				if(sqlLogger.isInfoEnabled()) {
					Object [] params = {userInfo.getLoginUserName(), DBManager.getSPID(connection), projectId, new Long(timeTaken), new Integer(noOfRecordsUpdated)};
					SKDAppService.logDebugStatementForInfo(sqlLogger, "actupdate", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryChange);
				stmt.close();
				// Setting the variable to null after close stops the finally block from closing it
				// again; only a statement left open by an exception is closed there.
				stmt = null;
				// Each statement commits at once, so earlier steps remain in place if a later one
				// fails.
				connection.commit();
			}
			
			Iterator<String> queryChangeDescIterator = queryChangeDescList.iterator();
			while(queryChangeDescIterator.hasNext()) {
				String queryChangeDesc = queryChangeDescIterator.next();
				startTime = System.currentTimeMillis();
				stmt1 = connection.createStatement();
				if(sqlLogger.isInfoEnabled()) {
					sqlLogger.info(queryChangeDesc.toString());
				}
				int noOfRecordsDescUpdated = stmt1.executeUpdate(queryChangeDesc.toString());
				endTime = System.currentTimeMillis();
				long timeTaken = endTime - startTime;
				if(sqlLogger.isInfoEnabled()) {
					Object [] params = {userInfo.getLoginUserName(), DBManager.getSPID(connection), projectId, new Long(timeTaken), new Integer(noOfRecordsDescUpdated)};
					SKDAppService.logDebugStatementForInfo(sqlLogger, "actdescupdate", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryChangeDesc.toString());
				stmt1.close();
				stmt1 = null;
				connection.commit();
			}
			
// 			 perform create.
			stmt2 = connection.createStatement();
			if(sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufCreate.toString());
			}
			startTime = System.currentTimeMillis();
			int noOfRecordsCreated = stmt2.executeUpdate(queryBufCreate.toString());
			endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;
			if(sqlLogger.isInfoEnabled()) {
				Object [] params = {userInfo.getLoginUserName(), DBManager.getSPID(connection), projectId, new Long(timeTaken), new Integer(noOfRecordsCreated)};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actcreate", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufCreate.toString());
			stmt2.close();
			stmt2 = null;
			connection.commit();
			// The delete runs after the insert, and removes rows whose work orders no longer
			// match.
			if (!preserveSkdData) {
				stmt3 = connection.createStatement();
				if(sqlLogger.isInfoEnabled()) {
					sqlLogger.info(queryBufDelete.toString());
				}
				startTime = System.currentTimeMillis();
				int noOfRecordsDeleted = stmt3.executeUpdate(queryBufDelete.toString());
				endTime = System.currentTimeMillis();
				timeTaken = endTime - startTime;
				if(sqlLogger.isInfoEnabled()) {
					Object [] params = {userInfo.getLoginUserName(), DBManager.getSPID(connection), projectId, new Long(timeTaken), new Integer(noOfRecordsDeleted)};
					SKDAppService.logDebugStatementForInfo(sqlLogger, "actdelete", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufDelete.toString());
				stmt3.close();
				stmt3 = null;
				connection.commit();
			}
							
//		 Update id of the workorder activities.
			StringBuffer queryBufUpdateId = new StringBuffer();
			// Every WORKORDER row in the project gets its id rebuilt from the current wonum,
			// siteid and orgid. Rows that predate this call then follow the same id format as new
			// ones.
			queryBufUpdateId.append("update skdactivity ");
			queryBufUpdateId.append("set id = ");
			queryBufUpdateId.append(" (select 'WORKORDER_' ");
			queryBufUpdateId.append(STRING_CONCATENATION_CHAR);
			queryBufUpdateId.append(" wonum ");
			queryBufUpdateId.append(STRING_CONCATENATION_CHAR);
			queryBufUpdateId.append(" '_' ");
			queryBufUpdateId.append(STRING_CONCATENATION_CHAR);
			queryBufUpdateId.append(" siteid ");
			queryBufUpdateId.append(STRING_CONCATENATION_CHAR);
			queryBufUpdateId.append(" '_' ");
			queryBufUpdateId.append(STRING_CONCATENATION_CHAR);
			queryBufUpdateId.append(" orgid ");
			queryBufUpdateId.append(" from workorder where workorderid = objectid and skdprojectid = ");
			queryBufUpdateId.append(projectId);
			queryBufUpdateId.append(") where skdprojectid = ");
			queryBufUpdateId.append(projectId);
			queryBufUpdateId.append(" and objectname = 'WORKORDER'");
			
			stmt4 = connection.createStatement();
			if(sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufUpdateId.toString());
			}
			startTime = System.currentTimeMillis();
			int noOfRecordsUpdated = stmt4.executeUpdate(queryBufUpdateId.toString());
			endTime = System.currentTimeMillis();
			timeTaken = endTime - startTime;
			if(sqlLogger.isInfoEnabled()) {
				Object [] params = {userInfo.getLoginUserName(), DBManager.getSPID(connection), projectId, new Long(timeTaken), new Integer(noOfRecordsUpdated)};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actidupdate", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdateId.toString());      
			stmt4.close();
			stmt4 = null;
			connection.commit();
			
//			adding parentid
			StringBuffer queryBufUpdateParentId = new StringBuffer();
			// Rebuilds parentid from each work order's current parent, using the id format; a null
			// parent gives a null parentid.
			queryBufUpdateParentId.append("update skdactivity ");
			queryBufUpdateParentId.append("set parentid = ");
			queryBufUpdateParentId.append(" (select case when parent is null then null else 'WORKORDER_'  ");
			queryBufUpdateParentId.append(STRING_CONCATENATION_CHAR);
			queryBufUpdateParentId.append(" parent ");
			queryBufUpdateParentId.append(STRING_CONCATENATION_CHAR);
			queryBufUpdateParentId.append(" '_' ");
			queryBufUpdateParentId.append(STRING_CONCATENATION_CHAR);
			queryBufUpdateParentId.append(" siteid ");
			queryBufUpdateParentId.append(STRING_CONCATENATION_CHAR);
			queryBufUpdateParentId.append(" '_' ");
			queryBufUpdateParentId.append(STRING_CONCATENATION_CHAR);
			queryBufUpdateParentId.append(" orgid end ");
			queryBufUpdateParentId.append(" from workorder where workorderid = objectid and skdprojectid = ");
			queryBufUpdateParentId.append(projectId);
			queryBufUpdateParentId.append(") where skdprojectid = ");
			queryBufUpdateParentId.append(projectId);
			queryBufUpdateParentId.append(" and objectname = 'WORKORDER'");
			
			stmt6 = connection.createStatement();
			if(sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufUpdateParentId.toString());
			}
			startTime = System.currentTimeMillis();
			noOfRecordsUpdated = stmt6.executeUpdate(queryBufUpdateParentId.toString());
			endTime = System.currentTimeMillis();
			timeTaken = endTime - startTime;
			if(sqlLogger.isInfoEnabled()) {
				Object [] params = {userInfo.getLoginUserName(), DBManager.getSPID(connection), projectId, new Long(timeTaken), new Integer(noOfRecordsUpdated)};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actparentupdate", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdateParentId.toString());      
			stmt6.close();
			stmt6 = null;
			connection.commit();
			
//			set parentid =  null if parent's are deleted
			StringBuffer queryBufUpdateParentIdNull = new StringBuffer();
			// Runs after the parentid rebuild. It clears parentid when the work order has no
			// parent, or when the parent wonum is not among this project's loaded work orders, so
			// no activity points at a parent missing from the project.
			queryBufUpdateParentIdNull.append("update skdactivity ");
			queryBufUpdateParentIdNull.append("set parentid = null ");
			queryBufUpdateParentIdNull.append("where skdprojectid = ");
			queryBufUpdateParentIdNull.append(projectId); 
			queryBufUpdateParentIdNull.append("  and objectname = 'WORKORDER' ");
			queryBufUpdateParentIdNull.append(" and objectid in (select workorderid from workorder ");
			queryBufUpdateParentIdNull.append(" where parent is null or ");
			queryBufUpdateParentIdNull.append(" parent not in (select wonum from workorder ");
			queryBufUpdateParentIdNull.append(" where workorderid in (select objectid from skdactivity where skdprojectid =  ");
			queryBufUpdateParentIdNull.append(projectId);
			queryBufUpdateParentIdNull.append(" and objectname = 'WORKORDER' ))) ");
			queryBufUpdateParentIdNull.append("");
			stmt5 = connection.createStatement();
			if(sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufUpdateParentIdNull.toString());
			}
			startTime = System.currentTimeMillis();
			noOfRecordsUpdated = stmt5.executeUpdate(queryBufUpdateParentIdNull.toString());
			endTime = System.currentTimeMillis();
			timeTaken = endTime - startTime;
			if(sqlLogger.isInfoEnabled()) {
				Object [] params = {userInfo.getLoginUserName(), DBManager.getSPID(connection), projectId, new Long(timeTaken), new Integer(noOfRecordsUpdated)};
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actparentnullupdate", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdateParentIdNull.toString());      
			stmt5.close();
			stmt5 = null;
			connection.commit();
			
		} catch (Exception ex) {
// rollback and re-throw exception.
			try {
				if(connection != null) {
					// Rollback undoes only the step in progress, because every earlier step has
					// already committed; a rollback failure is ignored so the original error is
					// the one reported.
					connection.rollback();
				}
			} catch (Exception ex1) {
				
			}
			throw new SchedulerException("failedtopopulateactivities", ex);		
		}
		finally {
			
			// Each statement is closed in its own try, so one failed close does not stop the
			// others or the connection release.
			try {
				if(stmt != null) {
					stmt.close();
				}
			} catch (Exception ex2) {
				
			}
			try {
				if(stmt1 != null) {
					stmt1.close();
				}
			} catch (Exception ex2) {
				
			}
			try {
				if(stmt2 != null) {
					stmt2.close();
				}
			} catch (Exception ex2) {
				
			}
			try {
				if(stmt3 != null) {
					stmt3.close();
				}
			} catch (Exception ex2) {
				
			}
			try {
				if(stmt4 != null) {
					stmt4.close();
				}
			} catch (Exception ex2) {
				
			}
			try {
				if(stmt5 != null) {
					stmt5.close();
				}
			} catch (Exception ex2) {
				
			}
			try {
				if(stmt6 != null) {
					stmt6.close();
				}
			} catch (Exception ex2) {
				
			}
			if(connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
	}
	
	
	//populate additional properties.
	@Override
	public void populateActivityPropertyDetails() throws SchedulerException {
		// For every object that SKDDD treats as the same as the current one, copies the mapped
		// source columns onto that object's SKDACTIVITY rows with one update, committed on its
		// own.
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		java.sql.Connection connection = null;
		String objectName = getObjectName();
		MXLogger sqlLogger = getSqlLogger();
		java.sql.Statement stmt = null;			
		
		try {
			String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
			MXServer mxServer = MXServer.getMXServer();
			MaximoDD dd = mxServer.getMaximoDD();
			SKDDD skdDD = SKDDD.getSKDDD();
			int dbType = mxServer.getDBPlatform();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());			
			
			// SKDDD supplies these same-as names; each name's rows are told apart by their
			// refobjname.
			Set<String> sameAsObjectNameSet =  skdDD.getAllSameAsObjectNames("SKDACTIVITY", objectName);
			Iterator<String> sameAsObjectNameIterator = sameAsObjectNameSet.iterator();
			while (sameAsObjectNameIterator.hasNext()) {
				String sameAsObjectName = sameAsObjectNameIterator.next();
				MboSetInfo msInfo = dd.getMboSetInfo(sameAsObjectName);
				String sameAsEntityName = msInfo.getEntityName();
                // Maps each property to its SKDACTIVITY attribute and its source attribute.
                HashMap < String, SKDPropertyInfo > actPropInfoMap = skdDD.getPropertyInfoMap("SKDACTIVITY", sameAsObjectName);
				MboSetInfo activitySetInfo = dd.getMboSetInfo("SKDACTIVITY");
				
				StringBuffer skdAttrBuf = new StringBuffer();
				StringBuffer attrBuf = new StringBuffer();
				int i = 0;
				// i counts the mappings kept so far and decides where commas go, so skipped
				// mappings leave no stray separators.
				Iterator keyIterator = actPropInfoMap.keySet().iterator();
				while(keyIterator.hasNext()) {
					String propertyName = (String)keyIterator.next();
	                String skdAttrName = actPropInfoMap.get(propertyName).getSKDAttrName();
	                String attrName = actPropInfoMap.get(propertyName).getAttrName();
					if (skdAttrName != null) {
						// A mapping whose SKDACTIVITY attribute is not defined on SKDACTIVITY is
						// skipped, so only real columns are named.
						MboValueInfo attrInfo = activitySetInfo.getAttribute(skdAttrName);
						if (attrInfo == null) {
							continue;
						}
						// Platform 2 builds pairs such as skdactivity.x = table.y for UPDATE ...
						// FROM; the other platforms build two parallel column lists for a tuple
						// assignment.
						if (dbType == 2) {
							if(i > 0) {
								attrBuf.append(", ");
							}
							attrBuf.append("skdactivity.");
							attrBuf.append(skdAttrName.toLowerCase());
							attrBuf.append(" = ");
							attrBuf.append(sameAsEntityName.toLowerCase());
							attrBuf.append(".");						
							attrBuf.append(attrName.toLowerCase());
							
						} else { //for the other databases
							if(i > 0) {
								skdAttrBuf.append(", ");
								attrBuf.append(", ");							
							}
							skdAttrBuf.append(skdAttrName.toLowerCase());
							attrBuf.append(attrName.toLowerCase());
						}
						i++;
					}
				}
				
				// With no usable mapping for this object, no statement is issued and the loop
				// moves on to the next object.
				if(attrBuf.length() == 0) {
					continue; //nothing to update
				}
				StringBuffer queryBufUpdate = new StringBuffer();
				
				// The platform 2 form joins the source table on workorderid = objectid and limits
				// rows by project and refobjname.
				if (dbType == 2) {
					queryBufUpdate.append("update skdactivity set  ");
					queryBufUpdate.append(attrBuf.toString());
					queryBufUpdate.append("  from ");
					queryBufUpdate.append(sameAsEntityName.toLowerCase());
					queryBufUpdate.append(" where ");
					queryBufUpdate.append(sameAsEntityName.toLowerCase());
					queryBufUpdate.append(".workorderid = objectid and skdprojectid = ");
					queryBufUpdate.append(projectId);
					queryBufUpdate.append(" and refobjname = '");
					queryBufUpdate.append(sameAsObjectName);
					queryBufUpdate.append("'");
				} else {
					// The tuple form fills the SKDACTIVITY columns from a correlated select on the
					// source table, with the outer where limiting rows to this project and
					// refobjname.
					queryBufUpdate.append("update skdactivity set ( ");
					queryBufUpdate.append(skdAttrBuf.toString());
					queryBufUpdate.append(" ) = (select ");
					queryBufUpdate.append(attrBuf.toString());
					queryBufUpdate.append("  from ");
					queryBufUpdate.append(sameAsEntityName);
					queryBufUpdate.append(" where workorderid = objectid and skdprojectid = ");
					queryBufUpdate.append(projectId);
					queryBufUpdate.append(" and refobjname = '");
					queryBufUpdate.append(sameAsObjectName);
					queryBufUpdate.append("'");
					queryBufUpdate.append(" )");
					queryBufUpdate.append(" where skdprojectid = ");
					queryBufUpdate.append(projectId);
					queryBufUpdate.append(" and refobjname = '");
					queryBufUpdate.append(sameAsObjectName);
					queryBufUpdate.append("'");
				}				
				stmt = connection.createStatement();
				if(sqlLogger.isInfoEnabled()) {
					sqlLogger.info(queryBufUpdate.toString());
				}
				long startTime = System.currentTimeMillis();
				int noOfRecordsUpdated = stmt.executeUpdate(queryBufUpdate.toString());
				long endTime = System.currentTimeMillis();
				long timeTaken = endTime - startTime;
				if(sqlLogger.isInfoEnabled()) {
					Object [] params = {userInfo.getLoginUserName(), DBManager.getSPID(connection), projectId, new Long(timeTaken), new Integer(noOfRecordsUpdated)};
					SKDAppService.logDebugStatementForInfo(sqlLogger, "actpropupdate", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdate.toString());
				stmt.close();
				stmt = null;
				// Each object's update commits on its own, so a later failure leaves the earlier
				// objects' copies in place.
				connection.commit();
			}
		} catch (Exception ex) {
			// rollback and re-throw exception.
			try {
				if(connection != null) {
					connection.rollback();
				}
			} catch (Exception ex1) {
				
			}
			throw new SchedulerException("failedtopopulateactprops", ex);		
		}
		finally {
			try {
				if(stmt != null) {
					stmt.close();
				}
			} catch (Exception ex2) {
				
			}
			if(connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
	}
	
	/**
	 * Writes an activity's start, end and duration back onto its work order through the Mbo layer
	 * and saves it. Work orders that are missing, or whose status is CLOSE, CAN or COMP, are left
	 * alone without error.
	 */
	public void applyActivityChange(MboRemote activityMboRemote, MXTransaction txn) throws SchedulerException {	
		UserInfo userInfo = getUserInfo();
		String objectName = getObjectName();
		
		try {
			Date startDate = activityMboRemote.getDate("STARTTIME");
			Date endDate = activityMboRemote.getDate("ENDTIME");
			long objectId = activityMboRemote.getLong("OBJECTID");
			double duration = activityMboRemote.getDouble("DURATION");
			MXServer mxServer = MXServer.getMXServer();
			MboSetRemote woSetRemote = mxServer.getMboSet(objectName, userInfo);
			// Exact-match QBE on WORKORDERID returns only the work order with this objectid, not
			// ids that merely contain it.
			woSetRemote.setQbeExactMatch(true);
			woSetRemote.setQbe("WORKORDERID", new Long(objectId).toString());
			woSetRemote.reset();
			MboRemote	wo = woSetRemote.getMbo(0);
			// A missing work order is not treated as an error; the change is silently dropped.
			if(wo == null) {
				//wo record with given objectid has been deleted.
				return;
			}
			Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();
			String currentStatus = wo.getString("STATUS");
			String currentInternalStatus = translate.toInternalString("WOSTATUS", currentStatus);
			// These are the same statuses that setReadOnlyActivity marks as read-only; the set is
			// reset before returning.
			if (currentInternalStatus.equals("CLOSE") || currentInternalStatus.equals("CAN") || currentInternalStatus.equals("COMP")) {
				woSetRemote.reset();
				return;
			} 
			
			// The interactive flag is saved so it can be restored exactly, whatever it was before.
			boolean userInt = userInfo.isInteractive();
				
			try {
			    userInfo.setInteractive(false);  
			    // Values are set while the user is non-interactive, and 36L is passed as the
			    // set-value flags on all three fields.
			    wo.setValue("SCHEDFINISH", endDate, 36L);
			    wo.setValue("SCHEDSTART", startDate, 36L);
				wo.setValue("ESTDUR", duration, 36L);
			} finally{
				// Restored in finally so that a failed setValue does not leave the user
				// non-interactive.
				userInfo.setInteractive(userInt);
			}								
		
			// The save goes through the set's own transaction, and the set is reset afterwards.
			woSetRemote.getMXTransaction().save();
			woSetRemote.reset();
		} catch (Exception ex) {
			throw new SchedulerException("failedtoapplyactchange", ex);
		}
	}
	
	/**
	 * Copies the model's children of the activity into a new list and sorts it with
	 * ActivityComparator; the model itself is not reordered.
	 */
	public List<IlvActivity> sortActivityChildren(IlvActivity activity, String objectName, MXGanttModel model) throws SchedulerException {
		int childActivityCount = model.getChildActivityCount(activity);
		List<IlvActivity> children = new ArrayList<IlvActivity>();
		for (int i = 0; i < childActivityCount; i++) {
			children.add(model.getChildActivity(activity,i));
		}
		Collections.sort(children, new ActivityComparator());
		return children;
	}
	
	/**
	 * Orders sibling activities. When WONUMs differ, task activities come before non-task ones,
	 * and activities of the same kind follow locale collation of WONUM. When WONUMs are equal, the
	 * lower TASKID comes first.
	 */
	class ActivityComparator implements Comparator<IlvActivity> {
		/**
		 * The collator uses the default locale, so the WONUM order follows that locale's rules
		 * rather than raw character codes.
		 */
		private java.text.Collator collator = java.text.Collator.getInstance();
		public int compare(IlvActivity a01, IlvActivity a02) 
		{
			MXActivity a1 = (MXActivity) a01;
			MXActivity a2 = (MXActivity) a02;
			
			// Collator compares the two WONUM property values as strings.
			int result = collator.compare(a1.getProperty("WONUM"),a2.getProperty("WONUM"));
			if (result == 0) {
				// Both activities must carry a TASKID property value, because it is read without a
				// null check.
				SKDPropertyValue skdPropTaskId1 = a1.getSKDPropertyValue("TASKID");
				long taskId1 = skdPropTaskId1.getLong();
				SKDPropertyValue skdPropTaskId2 = a2.getSKDPropertyValue("TASKID");
				long taskId2 =  skdPropTaskId2.getLong();
				if (taskId1 > taskId2)
					return 1;
				else if (taskId1 < taskId2)
					return -1;
				else
					return 0;
			} else {
				// Both _ISTASK values are unboxed, so every activity being sorted must have it
				// set, as loadActivity does for Mbo-backed ones.
				Boolean a1IsTask = (Boolean) a1.getProperty("_ISTASK");
				Boolean a2IsTask = (Boolean) a2.getProperty("_ISTASK");
				if (!a1IsTask && a2IsTask)
					return 1;
				else if (!a2IsTask && a1IsTask)
					return -1;
				else
					return result;
			}
		}
	}
}
