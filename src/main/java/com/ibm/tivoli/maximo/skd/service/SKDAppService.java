/*
 * Loads a scheduling project's activities, resources, reservations and constraints from the SKD
 * tables into a Gantt model, lets the registered data managers initialize and enrich each record
 * from the object it refers to, and writes changes back through JDBC. getModel runs the loads in a
 * fixed order, activities and resources before the reservations and constraints that point at
 * them, then scans that authorize, prune and sort records, then builds the Gantt configuration.
 * populateProjectData fills the SKD tables from saved queries, and commitModifiedModelChanges
 * pushes modified rows to their objects and repopulates. Data managers are created afresh for each
 * use from the SKDDD metadata registered in init.
 */
package com.ibm.tivoli.maximo.skd.service;

import com.ibm.tivoli.maximo.skd.model.GanttConfigInfo;
import com.ibm.tivoli.maximo.skd.model.ISKDResourceViewInfo;
import com.ibm.tivoli.maximo.skd.model.ISKDUIInfo;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXActivityFactory;
import com.ibm.tivoli.maximo.skd.model.MXActivityPropertyInfo;
import com.ibm.tivoli.maximo.skd.model.MXConstraint;
import com.ibm.tivoli.maximo.skd.model.MXConstraintFactory;
import com.ibm.tivoli.maximo.skd.model.MXConstraintPropertyInfo;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXGanttPropertyInfo;
import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.model.MXReservationFactory;
import com.ibm.tivoli.maximo.skd.model.MXReservationPropertyInfo;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.model.MXResourceFactory;
import com.ibm.tivoli.maximo.skd.model.MXResourcePropertyInfo;
import com.ibm.tivoli.maximo.skd.model.SKDActionInfo;
import com.ibm.tivoli.maximo.skd.model.SKDCalendarInfo;
import com.ibm.tivoli.maximo.skd.model.SKDMessage;
import com.ibm.tivoli.maximo.skd.model.SKDMultiShiftMerger;
import com.ibm.tivoli.maximo.skd.model.SKDPropertyValue;
import com.ibm.tivoli.maximo.skd.model.SKDResourceViewInfo;
import com.ibm.tivoli.maximo.skd.model.SKDResourceViewInfoIndexComparator;
import com.ibm.tivoli.maximo.skd.model.SKDUIInfo;
import com.ibm.tivoli.maximo.skd.model.SKDUserLocaleData;
import com.ibm.tivoli.maximo.skd.model.SKDViewerAppletExtensionInfo;
import com.ibm.tivoli.maximo.skd.model.SKDWorkTimeInfo;
import com.ibm.tivoli.maximo.skd.skdaction.SKDActionInterface;
import com.ibm.tivoli.maximo.skd.skdaction.SKDDefaultActionContext;
import com.ibm.tivoli.maximo.skd.util.SKDActivityAdjust;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvTimeInterval;
import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import psdi.app.calendar.Calendar;
import psdi.app.calendar.Shift;
import psdi.app.common.DateUtility;
import psdi.common.asyncjob.AsyncJobHandler;
import psdi.mbo.MaximoDD;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.MboValueInfoStatic;
import psdi.mbo.RelationInfo;
import psdi.mbo.SqlFormat;
import psdi.mbo.Translate;
import psdi.security.ProfileRemote;
import psdi.security.SecurityService;
import psdi.security.SecurityServiceRemote;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.AppServiceRemote;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.BidiUtils;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * Schedule Activity Detail Application Service.
 */
@SuppressWarnings("serial")
public class SKDAppService extends AppService implements SKDAppServiceRemote
{
	/// object names of the scheduler objects
	public static final String OBJECTNAME_SKDACTIVITY = "SKDACTIVITY";
	public static final String OBJECTNAME_SKDRESOURCE = "SKDRESOURCE";
	public static final String OBJECTNAME_SKDRESERVATION = "SKDRESERVATION";
	public static final String OBJECTNAME_SKDCONSTRAINT = "SKDCONSTRAINT";

	/**
	 * Name of the SQL trace logger. getSqlLogger looks up this same name as a literal rather than
	 * through the constant, and every statement this class builds by hand is written to that
	 * logger at info level before it runs, along with its bind values in the save methods.
	 */
	public static final String SCHEDULER_SQLLOGGER =  "maximo.scheduler.sql";
	
    /**
     * Keys of each property's app link map as read in setAuthourizeApplinkAppList: the object key
     * holds the linked object name and the app key holds a comma-separated list of application
     * names. That method uses the same strings as literals, so these constants and those literals
     * must stay in step.
     */
    public static final String APPLINK_OBJECTNAME = "SKDAPPLINKOBJ";
    public static final String APPLINK_APPNAME = "SKDAPPLINKAPP";

    /**
     * Constructor for SKDAppService
     */
    public SKDAppService(MXServer mxServer)
        throws RemoteException
    {
        super(mxServer);
    }
    
    /**
     * Initialize the instance of this service bean.
     */
    public void init()
    {
        super.init();
        try
        {
            // Registers the SKDDD metadata singleton in the server cache under the key SKDDD and
            // reloads it, so the object, property, data group and action lookups used throughout
            // this class see current metadata. Any failure is only printed, so the service still
            // starts, and later lookups then use whatever state the singleton holds.
            MXServer mxServer = getMXServer();
            mxServer.addToMaximoCache("SKDDD",SKDDD.getSKDDD());            
            SKDDD.getSKDDD().reload(); 
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
      
    /**
     * Get a reference to the SKDAppServiceBean remote
     * @param userInfo the userInfo of the current user
     * @throws MXException
     * @throws RemoteException
     */
    public SKDAppServiceBeanRemote getSKDAppServiceBean(UserInfo userInfo) throws MXException, RemoteException
    {
        // A new bean is built on every call and is not cached here; it is bound to the caller's
        // user and to this service, and both are set before the bean's own init runs.
        SKDAppServiceBean appServiceBean = new SKDAppServiceBean();
        appServiceBean.setUserInfo(userInfo);
        appServiceBean.setSKDAppService(this);
        appServiceBean.init();
        return appServiceBean;
    }


    /**
     * Populates the scheduling data for a project.
     * Looks up the project mbo for the given id and populates
     * its activity, resource, reservation and constraint data.
     * @param userInfo the userInfo of the current user
     * @param projectId the project id
     * @throws MXException
     * @throws RemoteException
     */
    public void populateProjectData(UserInfo userInfo, String projectId) 
        throws MXException,RemoteException
    {
        // get the project mbo for projectId
        if (projectId == null || projectId.trim().length() == 0)
            return;

        // Blank or missing ids have already returned above without any work. The project is found
        // by exact QBE match on SKDPROJECTID, read with the caller's user; reset applies the QBE
        // before getMbo(0) takes the first match, and when nothing matches the method returns
        // silently instead of raising an error.
        MXServer mxServer = getMXServer();
        MboSetRemote projectSetRemote = mxServer.getMboSet("SKDPROJECT",userInfo);
        projectSetRemote.setQbeExactMatch(true);
        projectSetRemote.setQbe("SKDPROJECTID",projectId);
        projectSetRemote.reset();
        MboRemote projectRemote = projectSetRemote.getMbo(0);
        
        if (projectRemote == null)
            return;

        // Delegates to the mbo overload, which switches to the project creator's user for all data
        // work, so the caller's user only decides whether the project can be found here.
        this.populateProjectData(userInfo, projectRemote);
    }
    
    /**
     * Populates the scheduling data for a project.
     * First removes the use of deleted resources, then populates
     * the activity, resource, reservation and constraint data and
     * their property details, using the user who created the project.
     * @param userInfo the userInfo of the current user
     * @param projectMbo the project mbo
     * @throws MXException
     * @throws RemoteException
     */
    public void populateProjectData(UserInfo userInfo, MboRemote projectMbo)
        throws MXException,RemoteException
    {
        Connection connection = null;
        MXServer mxServer = getMXServer();
        DBManager dbManager = mxServer.getDBManager();
        // All population work runs as the user who created the project, not as the caller. The
        // creator's UserInfo comes from the security service, and its connection key selects the
        // database connection that is committed or rolled back below and freed in the finally
        // block.
        String createdByUserId = projectMbo.getString("CREATEBY");
        SecurityService securityService = (SecurityService)getMXServer().lookup("SECURITY");
        UserInfo createdByUserInfo = securityService.getUserInfo(createdByUserId);
        connection = dbManager.getConnection(createdByUserInfo.getConnectionKey());
        // in case there are too many records to be extracted from database, on each batch (each data object), limit the number of records to be fetched 
        int populateInt = 0; // by default, no limit
        // mxe.skd.populatecount is read for the project mbo's user and parsed as an integer before
        // the try block, so a non-numeric value throws before any data is touched. The value goes
        // to each populate step, which throws its own count message when a data manager reports
        // more records than this number, for example 5001 records against a setting of 5000.
        String populateCount = MXServer.getMXServer().getProperty("mxe.skd.populatecount", projectMbo.getUserInfo());
        if (populateCount != null && populateCount.trim().length() > 0)
        	populateInt = new Integer(populateCount).intValue();
        
        // Resource use rows are cleared first, then records are populated kind by kind in the
        // order activities, resources, reservations, constraints, and then property details are
        // filled for each kind in the same order. The creator's connection is committed only after
        // every step succeeds; any exception rolls it back and is rethrown as
        // failedtopopulateprojectdata.
        try
        {
            // first remove the use of deleted resources
            cleanResourceUse(createdByUserInfo,projectMbo);
            // now proceed with creating the project data.
            populateActivities(createdByUserInfo,projectMbo, populateInt);
            populateResources(createdByUserInfo,projectMbo, populateInt);
            populateReservations(createdByUserInfo,projectMbo, populateInt);
            populateConstraints(createdByUserInfo,projectMbo, populateInt);
            populateActivityPropertyDetails(createdByUserInfo,projectMbo);
            populateResourcePropertyDetails(createdByUserInfo,projectMbo);
            populateReservationPropertyDetails(createdByUserInfo,projectMbo);
            populateConstraintPropertyDetails(createdByUserInfo,projectMbo);
            connection.commit();
        }
        catch(Exception ex)
        {
            // if rollback fails, simply ignore the rollback exception
            // we will report the populate failure and not the rollback
            // failure.
            try
            {
                if (connection != null)
                    connection.rollback();
            }catch(Exception rollbackEx)
            {}

            // The message parameter is the project name, passed through bidi formatting for the
            // project mbo's NAME attribute when bidi is enabled; the original exception is logged
            // at error level and kept as the cause of the thrown SchedulerException.
            Object[] params = {projectMbo.getString("name")};
			if (BidiUtils.isBidiEnabled()) {
				// Applying bidi to the message parameter
				params[0] = BidiUtils.buildAndPush(projectMbo
						.getThisMboSet().getMboSetInfo(),
						"name", (String) params[0], projectMbo
								.getUserInfo().getLangCode());
			}
            if (this.getServiceLogger().isErrorEnabled())
                this.getServiceLogger().error(ex);
            throw new SchedulerException("failedtopopulateprojectdata",params,ex);
        }
        finally
        {
            // The connection is freed in every path, including after a failed rollback; it is
            // freed by the creator's connection key, the same key used to obtain it above.
            if (connection != null)
                dbManager.freeConnection(createdByUserInfo.getConnectionKey());
        }
    }

    /**
     * Returns the Gantt model for the given project id.
     * 
     * @param userInfo the userInfo of the current user
     * @param projectId the project Id of the model
     * @return model the MXGanttModel for the projectId
     * @throws MXException
     * @throws RemoteException
     */
    public IlvGanttModel getModel(UserInfo userInfo, String projectId) 
        throws MXException,RemoteException
    {
        // Returns null for a blank id or when no project matches the exact QBE on SKDPROJECTID;
        // the project is looked up with the caller's user.
        if (projectId == null || projectId.trim().length() == 0)
            return null;
        MboSetRemote projectSet = getMXServer().getMboSet("SKDPROJECT",userInfo);
        projectSet.setQbeExactMatch(true);
        projectSet.setQbe("SKDPROJECTID",projectId);
        MboRemote project = projectSet.getMbo(0);
        
        if (project == null)
            return null;
        
        // The data is read and written with the creator's user, as in population, while the
        // caller's user drives localization, app link authorization and working hours in the
        // four-argument getModel. Passing false keeps the working hours and merged work periods on
        // the model returned to the caller.
        String createdByUserId = project.getString("CREATEBY");
        SecurityService securityService = (SecurityService)getMXServer().lookup("SECURITY");
        UserInfo createdByUserInfo = securityService.getUserInfo(createdByUserId);
        
        IlvGanttModel model = null;
        model = getModel(userInfo, project, createdByUserInfo, false);    
        return model;
    }
    
    /**
     * Returns the model for the given project.
     * 
     * @param userInfo the userInfo of the current user
     * @param project the project mbo
     * @param createdByUserInfo the userInfo of the user who created the project
     * @param getModelForCreatedUser when false, the merged working periods and the
     *        working hours of the project's calendar and shift are set on the model
     * @return an IlvGanttModel referring to the given project
     * @throws MXException
     * @throws RemoteException
     */
    protected IlvGanttModel getModel(UserInfo userInfo, MboRemote project, UserInfo createdByUserInfo, boolean getModelForCreatedUser) 
        throws MXException,RemoteException
    {   
        MXServer mxServer = getMXServer();
        Connection connection = null;
        DBManager dbManager = mxServer.getDBManager();
                
        // One connection under the creator's key spans the whole load. It is committed once after
        // the four loads and once after the scans and configuration build, rolled back on any
        // failure, and freed in finally.
        connection = dbManager.getConnection(createdByUserInfo.getConnectionKey());
        MXGanttModel model = null;

        // Start of the timing that is logged as modeltime, with login name, database session id,
        // project unique id and elapsed milliseconds, when SQL info logging is on.
        long startTime =  System.currentTimeMillis();
        
        try
        {
            // create the ganttmodel instance
            model = getNewMXGanttModelInstance();
            
            // set the project start date of the model if it exists
            Date startDate = project.getDate("startdate");
            // The model's project start date is set only when the project has one; otherwise the
            // model keeps whatever default MXGanttModel gives it.
            if (startDate != null)
            	model.setProjectStartDate(startDate);
            // The loads must run in this order: reservations are linked to their activity and
            // resource objects through the ID maps built by the first two loads, and constraints
            // to their activities through the activity map. Each load also initializes and saves
            // records that were not yet initialized before returning.
            ActivityData activityData = loadActivities(createdByUserInfo, model, project);
            ResourceData resourceData = loadResources(createdByUserInfo, model, project);
            ReservationData reservationData = loadReservations(createdByUserInfo, model, project, activityData, resourceData);
            ConstraintData constraintData = loadConstraints(createdByUserInfo, model, project, activityData);
            connection.commit();

            // populate the workhours and incalendar for the user
            if (!getModelForCreatedUser)
            {
                // Working hours are built only for the caller-facing model and only when the
                // project names both a calendar and a shift. The shifts are merged in the caller's
                // locale and the server's default time zone. scanActivities later adjusts each
                // activity against the merged periods stored here, so this must happen before the
                // scans.
                if (!project.isNull("calnum") && !project.isNull("shiftnum"))
                {
	                HashMap<String, SKDCalendarInfo> shiftCalMap = getWorkingHours(project);	                
	                
	                SKDMultiShiftMerger multiShiftMerger = new SKDMultiShiftMerger(userInfo.getLocale(),TimeZone.getDefault());
                	ArrayList<Date> mergedWorkPeriods = multiShiftMerger.mergeShifts(shiftCalMap, false);
                	model.setMergedWorkPeriod(mergedWorkPeriods);
	                model.setWorkHourList(shiftCalMap);
                }
            }
            /*Find the locale of user and based on it assign the localized description to action this will be used at client side */
            HashMap<String, HashMap<String, SKDActionInfo>> returnInfo = null;
            // Action titles are localized only when the user's language differs from BASELANGUAGE;
            // getActionTitle then returns copies of the cached action infos retitled from
            // SKDACTION rows read for the user, and the cached map is used unchanged otherwise.
            // The uid-to-action map always comes straight from the SKDDD cache.
            String baseLang = getMaxVar().getString("BASELANGUAGE", "");            																																				   
            String userLang = userInfo.getLangCode(); 
            if(baseLang != null && userLang != null && !userLang.equalsIgnoreCase(baseLang)) //get the localized string only for different locale
                returnInfo = getActionTitle(userInfo, SKDDD.getSKDDD().getActionInfo());
            if(returnInfo != null)
                model.setSkdActionInfo(returnInfo);//locale specific
            else    
                model.setSkdActionInfo(SKDDD.getSKDDD().getActionInfo());//default
            model.setSkdActionUidInfo(SKDDD.getSKDDD().getUidActionInfo());
            // Shared by all four scans and by the configuration build: getAuthAppDescMap stores
            // every application description it fetches from MAXAPPS here, so each application's
            // description is read at most once while this model is built.
            HashMap<String, String> appDescMap = new HashMap<String, String>();
            // Each scan reads, as the project mbo's user, the referenced objects of its records,
            // marks the records whose object came back as authorized, copies non-persistent
            // properties, lets the data managers load the record, records its authorized app
            // links, and finally removes records that stayed unauthorized.
            scanActivities(userInfo,model,project,activityData,appDescMap);
            scanResources(userInfo,model,project,resourceData,appDescMap);
            scanReservations(userInfo,model,project,reservationData,appDescMap);
            scanConstraints(userInfo,model,project,constraintData,appDescMap);
            // Checks the whole activity tree once more against the saved original times after all
            // four scans, and writes any activity whose start or end still differs; the save also
            // marks every project activity initialized.
            identifyAndSaveAdditionalModifiedActivities(createdByUserInfo,model,project);            

            // Built from the data already loaded, so object names come from the loaded records
            // rather than a fresh table read, and with the same appDescMap cache the scans filled.
            GanttConfigInfo ganttInfo = getGanttConfigInfo(userInfo,project,activityData,resourceData,reservationData,constraintData,appDescMap);
            model.setGanttConfigInfo(ganttInfo);
            connection.commit();

            // now lets debug the model retrieval
            long endTime =  System.currentTimeMillis();
            long timeTaken = endTime - startTime;

            String projectId = new Long(project.getUniqueIDValue()).toString();
            if (this.getSqlLogger().isInfoEnabled())
            {
            	Object[] params = {userInfo.getLoginUserName(),DBManager.getSPID(connection),projectId,timeTaken};
                logDebugStatementForInfo(this.getSqlLogger(),"modeltime",params);            	
            }
        }
        catch(Exception ex)
        {
            // if rollback fails, simply ignore the rollback exception
            // we will report the populate failure and not the rollback
            // failure.
            try
            {
                if (connection != null)
                    connection.rollback();
            }catch(Exception rollbackEx)
            {}

            Object[] params = {project.getString("name")};
            
			if (BidiUtils.isBidiEnabled()) {
				// Applying bidi to the message parameter
				params[0] = BidiUtils.buildAndPush(project.getThisMboSet()
						.getMboSetInfo(), "name", (String) params[0],
						project.getUserInfo().getLangCode());
			}
            
            
            if (this.getServiceLogger().isErrorEnabled())
                this.getServiceLogger().error(ex);
            throw new SchedulerException("failedtogetmodel",params,ex);
        }
        finally
        {
            if (connection != null)
                dbManager.freeConnection(createdByUserInfo.getConnectionKey());
        }         
        return model;        
    }
    /**
     * Makes a duplicate copy of the project data for the
     * scheduling objects.
     *
     * @param userInfo the userInfo of the current user
     * @param orgProjectId the original project id
     * @param duplicateProjectMbo the duplicated project mbo
     * @throws MXException
     * @throws RemoteException
     */
    public void duplicateProjectData(UserInfo userInfo, 
                                     String orgProjectId,
                                     MboRemote duplicateProjectMbo) 
        throws MXException,RemoteException
    {
        // SKD table rows are copied first, then each activity data manager copies its own object
        // data. duplicateObjectData finds the reference objects through the new project's
        // SKDACTIVITY rows, so the row copy has to run before it.
        duplicateSKDData(userInfo,orgProjectId,duplicateProjectMbo);
        duplicateObjectData(userInfo,orgProjectId,duplicateProjectMbo);
    }
    
    /**
     * Makes a duplicate copy of the scheduling object data
     * that is not in SKD tables, through the activity data managers
     * of the objects referenced by the project's activities.
     * 
     * @param userInfo the userInfo of the current user
     * @param orgProjectId the original project id
     * @param duplicateProjectMbo the duplicated project mbo
     * @throws MXException
     * @throws RemoteException
     */
    
    public void duplicateObjectData(UserInfo userInfo,
            String orgProjectId,
            MboRemote duplicateProjectMbo)
    	throws MXException,RemoteException
    {
    	// locate all the unique ref object names on the activities
    	MboSetRemote activitySet = duplicateProjectMbo.getMboSet(OBJECTNAME_SKDACTIVITY);
    	activitySet.setFlag(39L, true);
    	activitySet.reset();
    	// Collects each distinct REFOBJNAME of the new project's activities in first-seen order;
    	// the set is read until getMbo returns null past the last row.
    	int j = 0;
    	ArrayList<String> refList = new ArrayList<String>();
    	while(true)
    	{
    		MboRemote activity = activitySet.getMbo(j);
    		if (activity == null)
    			break;
    		String objectName = activity.getString("REFOBJNAME");
    		if (refList.contains(objectName) == false)
    			refList.add(objectName);
    		j++;
    	}

    	SKDDD skdDD = SKDDD.getSKDDD();            
		HashMap<String, SKDObjectInfo> objInfoMap = skdDD.getObjectInfoMapBySKDObjectName(OBJECTNAME_SKDACTIVITY);
    	for(int i=0; i < refList.size(); i++)
    	{
    		String objectName = refList.get(i);
			SKDObjectInfo skdObjectInfo = objInfoMap.get(objectName);
    		// Reference names come from the activity rows. The loop stops entirely at the first
    		// name that has no SKDACTIVITY object info, so names after it in refList get no data
    		// manager call.
    		if (skdObjectInfo == null)
    			break;
			Iterator<SKDObjectManagerInfo> objMgrInfoIterator = skdObjectInfo.getObjectManagerInfoIterator();
    		while(objMgrInfoIterator.hasNext())
    		{
    			SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();
    			// A fresh data manager is created for each registration; a class that is not an
    			// ActivityDataManager aborts the duplication with invalidclass, naming the class,
    			// after the managers before it have already run.
    			Object dmgr = getDataManagerInstance(objectManagerInfo);
    			if (dmgr == null)
    				continue;
    			if (!(dmgr instanceof ActivityDataManager))
    			{
					Object[] params = {dmgr.getClass().getName()};
					if (BidiUtils.isBidiEnabled()) {
						// Applying bidi to the message parameter
						params[0] = BidiUtils.buildAndPush("", "",
								(String) params[0], userInfo.getLangCode());
					}
					throw new SchedulerException("invalidclass",params);
    			}
    			ActivityDataManager actDataMgr = (ActivityDataManager)dmgr;
    			// The manager gets the new project mbo through its context and the original
    			// project id as the call argument, together with the reference object name, so it
    			// has both ends of the copy.
    			DataManagerContext context = createDataManagerContext(userInfo, duplicateProjectMbo, objectName);
    			actDataMgr.setDataManagerContext(context);
    			actDataMgr.duplicateProjectData(orgProjectId);
    		}
    	}
    }
    /**
     * Makes a duplicate copy of the project data for the
     * scheduling objects from SKD tables.
     *
     * @param userInfo the userInfo of the current user
     * @param orgProjectId the original project id
     * @param duplicateProjectMbo the duplicated project mbo
     * @throws MXException
     * @throws RemoteException
     */
    public void duplicateSKDData(UserInfo userInfo, 
    						 String orgProjectId,
    						 MboRemote duplicateProjectMbo)
    
    	throws MXException,RemoteException
    {
        // The new project's unique id is appended to the SQL as a numeric literal, while the
        // original id is bound as a parameter. The four SKD tables are copied in the order listed,
        // each with a single insert-select statement.
        String duplicateProjectId = new Long(duplicateProjectMbo.getUniqueIDValue()).toString();
        String[] skdTableNames = {"skdactivity","skdresource","skdreservation","skdconstraint"                                 
                                 };
        MXLogger sqlLogger = getSqlLogger();
        MXServer mxServer = getMXServer();
        Connection connection = null;
        DBManager dbManager = mxServer.getDBManager();
        connection = dbManager.getConnection(userInfo.getConnectionKey());
        PreparedStatement stmt = null;
        try
        {
        	long beginTime = System.currentTimeMillis();
            for(int i=0; i < skdTableNames.length; i++)
            {
                String skdTableName = skdTableNames[i];
                MboSetInfo msInfo = this.getMaximoDD().getMboSetInfo(skdTableName);
                StringBuffer insertStmtBuf = new StringBuffer();
                insertStmtBuf.append("insert into ");
                insertStmtBuf.append(skdTableName);
                insertStmtBuf.append(" (");
                StringBuffer attrBuf = new StringBuffer();
                // The column list holds every persistent attribute of the table except
                // skdprojectid, by lowercase entity column name. The same list serves as the
                // insert target and the select source, so each column is copied into itself and
                // only the project id changes.
                Iterator attrIterator = msInfo.getAttributes();
                while(attrIterator.hasNext())
                {
                    MboValueInfo mvInfo = (MboValueInfo) attrIterator.next();
                    if (mvInfo.isPersistent() && mvInfo.getAttributeName().equalsIgnoreCase("skdprojectid") == false)
                    {
                        if (attrBuf.length() > 0)
                            attrBuf.append(", ");
                        attrBuf.append(mvInfo.getEntityColumnName().toLowerCase());
                    }
                }
                insertStmtBuf.append(attrBuf);
                // The finished statement has this shape, for columns a and b and new id 1234:
                // insert into skdactivity (a, b, skdprojectid) select a, b, 1234 from skdactivity
                // where skdprojectid = ? , with the original project id bound to the placeholder.
                insertStmtBuf.append(", ");
                insertStmtBuf.append("skdprojectid");
                insertStmtBuf.append(")");
                insertStmtBuf.append(" select ");
                insertStmtBuf.append(attrBuf);
                insertStmtBuf.append(", ");
                insertStmtBuf.append(duplicateProjectId);
                insertStmtBuf.append(" from ");
                insertStmtBuf.append(skdTableName);
                // the original project id is bound as a parameter
                insertStmtBuf.append(" where skdprojectid = ?");
                if (sqlLogger.isInfoEnabled())
                    sqlLogger.info(insertStmtBuf.toString());
                
                long startTime =  System.currentTimeMillis();
                // Each statement is closed and set to null after use, so the finally block only
                // closes one that failed midway; the inserted row count feeds the duptime message.
                stmt = connection.prepareStatement(insertStmtBuf.toString());
                stmt.setString(1, orgProjectId);
                int noOfRecordsInserted = stmt.executeUpdate();
                long endTime =  System.currentTimeMillis();
                long timeTaken = endTime - startTime;
                if (sqlLogger.isInfoEnabled())
                {
                	Object[] params = {userInfo.getLoginUserName(),DBManager.getSPID(connection),orgProjectId,skdTableName,timeTaken,noOfRecordsInserted};
                    logDebugStatementForInfo(sqlLogger,"duptime",params);                	
                }
                // Logs the statement as a warning only when DBManager's time-limit logging is on
                // and this insert took longer than its limit.
                logDebugStatementForTime(sqlLogger,userInfo,connection,orgProjectId,timeTaken,insertStmtBuf.toString());
                stmt.close();
                stmt = null;
            }
            long finishTime = System.currentTimeMillis();
        	long timeTaken = finishTime - beginTime;
        	// The total duplication time is gated on the service logger's info level but written
        	// to the SQL logger as the duptotaltime message.
        	if (this.getServiceLogger().isInfoEnabled())
            {
        		Object[] params = {userInfo.getLoginUserName(),DBManager.getSPID(connection),orgProjectId,timeTaken};
                logDebugStatementForInfo(sqlLogger,"duptotaltime",params);            	
            }
        }
        catch(Exception ex)
        {
            // if rollback fails, simply ignore the rollback exception
            // we will report the populate failure and not the rollback
            // failure.
        	try
        	{
        		if (connection != null)
        			connection.rollback();
        	}catch(Exception rollbackEx)
        	{}

        	Object[] params = {orgProjectId};
			if (BidiUtils.isBidiEnabled()) {
				// Applying bidi to the message parameter
				params[0] = BidiUtils.buildAndPush("", "",
						(String) params[0], userInfo.getLangCode());
			}
        	
        	if (this.getServiceLogger().isErrorEnabled())
        		this.getServiceLogger().error(ex);
        	throw new SchedulerException("failedtoduplicateprojectdata",params,ex);
        }
        finally
        {
            try
            {
                if (stmt != null)
                    stmt.close();
            }catch(Exception stmtex)
            {}
            if (connection != null)
                dbManager.freeConnection(userInfo.getConnectionKey());
        }
    }

    /**
     * Returns an object of class MXGanttmodel
     * @return the model
     */
    protected MXGanttModel getNewMXGanttModelInstance()
    {
        // Protected factory hook used by getModel; returns a fresh model on every call, so a
        // subclass can supply its own MXGanttModel subclass by overriding it.
        return new MXGanttModel();
    }
    
    /**
     * Identifies and saves any additionally modified activities.
     * @param userInfo the userInfo of the current user
     * @param model the MXGanttModel model
     * @param project the project mbo
     * @throws MXException
     * @throws RemoteException
     */
    protected void identifyAndSaveAdditionalModifiedActivities(UserInfo userInfo, MXGanttModel model, MboRemote project) 
        throws MXException,RemoteException
    {
        // Walks the whole activity tree from the root, collecting children whose start or end
        // differs from the saved _ORIGINALSTARTTIME and _ORIGINALENDTIME, then writes them. The
        // save also sets initialized = 1 on every activity of the project, even when the list is
        // empty.
        ArrayList<MXActivity> modifiedActivities = new ArrayList<MXActivity>();
        identifyAdditionalModifiedActivities(model,(MXActivity) model.getRootActivity(),modifiedActivities);
        saveInitializedActivityChanges(userInfo, project, modifiedActivities);
    }
    
    /**
     * Copies the MboValueInfo data to MXGanttPropertyInfo
     * @param userInfo the userInfo of the current user
     * @param objectName the mbo object name
     * @param attributeName the attribute name
     * @param mxgInfo the MXGanttPropertyInfo object
     * @throws MXException
     * @throws RemoteException
     */
    protected void copyMboValueInfo(UserInfo userInfo, String objectName, String attributeName, MXGanttPropertyInfo mxgInfo) 
        throws MXException,RemoteException
    {
        // Resolves the attribute against the object's relationships; an attribute name without
        // dots leaves object and attribute exactly as given.
        String relObjectName = objectName;
    	HashMap<String, RelationInfo> relationships = getMXServer().getMaximoDD().getRelationships(objectName);
    	RelationInfo relationInfo = null;
    	String relAttributeName = attributeName;
        // A dotted name is followed hop by hop: for A.B.C on object X, relationship A of X gives
        // object Y, relationship B of Y gives object Z, and C is then looked up as an attribute of
        // Z. Each hop reloads the relationship map of the new destination object.
        StringTokenizer tokenizer = new StringTokenizer(attributeName,".");
        while(tokenizer.hasMoreTokens())
        {
            String token = tokenizer.nextToken();
            if (tokenizer.hasMoreTokens()) // we have another level of tokens so get data page of relation
            {
                String relationshipName = token;
                relationInfo = relationships.get(relationshipName);
                relObjectName = relationInfo.getDest();
                relationships = getMXServer().getMaximoDD().getRelationships(relObjectName);
            } else
                relAttributeName = token ; // iterate till the last one
        }
    	// The title from the multilanguage dictionary, read with the user's info, is used only
    	// when mxgInfo has no non-blank title yet, so a title set earlier by the caller wins;
    	// under bidi it is formatted for the resolved object and attribute.
    	MboValueInfoStatic mvInfoStatic = getMXServer().getMaximoMLDD().getMboValueInfoStatic(userInfo,relObjectName,relAttributeName);
    	if (mvInfoStatic != null && (mxgInfo.getTitle() == null || mxgInfo.getTitle().trim().length() == 0))
    	{
    		String title = mvInfoStatic.getTitle();    		
   			if(BidiUtils.isBidiEnabled())
   				title = BidiUtils.applyBidiAttributes(relObjectName, relAttributeName, title, userInfo.getLangCode());
    		mxgInfo.setTitle(title);
    	}
        //also set the datatype and length attribute
        MboSetInfo msi = getMXServer().getMaximoDD().getMboSetInfo(relObjectName);
        // Numeric flag, type code, length and scale come from the resolved attribute. Text
        // direction is set to empty unless bidi is enabled, and nothing here is set when the
        // object or attribute is unknown to the dictionary.
        if (msi != null)
        {
            MboValueInfo mvi = msi.getMboValueInfo(relAttributeName);
            if (mvi != null)
            {
                mxgInfo.setNumeric(mvi.isNumeric());
                mxgInfo.setDataType(mvi.getTypeAsInt());
                mxgInfo.setLength(mvi.getLength());
                mxgInfo.setScale(mvi.getScale());
                String dir ="";
                if(BidiUtils.isBidiEnabled())
                	dir = BidiUtils.getMboTextDirection(msi, relAttributeName, true);
				mxgInfo.setTextDirection(dir);
            }
        }
    }
    
    /**
     * Loads the activities of the project and initializes their properties
     * @param userInfo the userInfo of the current user
     * @param model the MXGanttModel
     * @param project the project mbo
     * @return activities the ActivityData of the project mbo
     * @throws MXException
     * @throws RemoteException
     */
    protected ActivityData loadActivities(UserInfo userInfo, MXGanttModel model, MboRemote project) 
        throws MXException,RemoteException
    {
        // Builds the activity tree and indexes from SKDACTIVITY rows. When any row was not
        // initialized, the data managers initialize those activities, the whole tree is checked
        // for further time changes, and the combined list is saved before the data is returned.
        ActivityData activityData = createActivityDataFromDB(userInfo,model,project);
        boolean initializationNeeded = activityData.isInitializationNeeded();
        if (initializationNeeded)
        {
            ArrayList<MXActivity> modifiedActivities = initializeActivities(userInfo,project,activityData);
            identifyAdditionalModifiedActivities(model,(MXActivity) model.getRootActivity(),modifiedActivities);
            saveInitializedActivityChanges(userInfo, project, modifiedActivities);
        }
        return activityData;
    }

    /**
     * Container class for storing all activity data from db and other intermediate
     * data structures.
     *
     */
    class ActivityData {
        /**
         * Holds what createActivityDataFromDB read for one model load, shared by initialization,
         * the scans, the reservation and constraint loads and the configuration build. This map
         * goes from SKD object name to the reference object names seen on its rows; the creator
         * replaces it with sets sorted by GroupAndObjectSeqComparator.
         */
        HashMap<String, TreeSet<String>> objectNames = new HashMap<String, TreeSet<String>>();
        /**
         * Activities keyed by their SKDACTIVITY ID; reservations and constraints find their
         * activities through it.
         */
        HashMap<String, MXActivity> activityMap = new HashMap<String, MXActivity>();
        /**
         * True when at least one row had INITIALIZED off, which makes loadActivities run
         * initialization.
         */
        boolean initializationNeeded = false;

        /**
         * Lazy index from reference object name to object id to activity, built on the first
         * getActivities call and kept afterwards.
         */
        HashMap<String, HashMap<Long, MXActivity>> dataByObjectName = null;

        /**
         *
         * @return the objectNames
         */
        public HashMap<String, TreeSet<String>> getObjectNames() {
            return objectNames;
        }

        /**
         *
         * @return the object names together with all their referenced object names
         */
        public Set<String> getAllObjectNames() {
            // Union of the SKD object names and all their reference object names, in natural
            // string order. A new set is built on every call, so callers may change or clear it
            // freely.
            TreeSet<String> allObjectNames = new TreeSet<String>();
            Iterator<String> objNameIterator = objectNames.keySet().iterator();
            while (objNameIterator.hasNext()) {
                String objectName = objNameIterator.next();
                allObjectNames.add(objectName);
                TreeSet<String> refObjectNameSet = objectNames.get(objectName);
                Iterator<String> refObjNameIterator = refObjectNameSet.iterator();
                while (refObjNameIterator.hasNext()) {
                    String refObjectName = refObjNameIterator.next();
                    allObjectNames.add(refObjectName);
                }
            }
            return allObjectNames;
        }

        /**
         *
         * @param objectNames the objectNames to set.
         */
        public void setObjectNames(HashMap<String, TreeSet<String>> objectNames) {
            this.objectNames = objectNames;
        }

        /**
         *
         * @return the activityMap
         */
        public HashMap<String, MXActivity> getActivityMap() {
            return activityMap;
        }

        /**
         *
         * @param activityMap the activityMap to set
         */
        public void setActivityMap(HashMap<String, MXActivity> activityMap) {
            this.activityMap = activityMap;
        }

        /**
         *
         * @return the initializationNeeded
         */
        public boolean isInitializationNeeded() {
            return initializationNeeded;
        }

        /**
         *
         * @param initializationNeeded the initializationNeeded to set
         */
        public void setInitializationNeeded(boolean initializationNeeded) {
            this.initializationNeeded = initializationNeeded;
        }

        /**
         * Get all activities in this activity data for the given activity object name
         * indexed by the object Id.
         *
         * @param activityObjectName
         * @return HashMap<Long, MXActivity>
         */
        public HashMap<Long, MXActivity> getActivities(String activityObjectName) {
            // The index is built once, on the first call, from activityMap and reused afterwards,
            // so activities added to the map later are not indexed. When two activities share
            // reference object and object id, the first one met in HashMap order wins. Returns
            // null for a reference object name that no activity has.
            if (dataByObjectName == null) {
                dataByObjectName = new HashMap<String, HashMap<Long, MXActivity>>();
                Iterator<MXActivity> valueIterator = activityMap.values().iterator();
                while (valueIterator.hasNext()) {
                    MXActivity object = valueIterator.next();
                    String objectName = (String)object.getProperty("_REFOBJECTNAME");
                    Long objectId = (Long)object.getProperty("_OBJECTID");
                    HashMap<Long, MXActivity> objActivities = dataByObjectName.get(objectName);
                    if (objActivities == null) {
                        objActivities = new HashMap<Long, MXActivity>();
                        objActivities.put(objectId, object);
                        dataByObjectName.put(objectName, objActivities);
                    } else {
                        MXActivity activity = objActivities.get(objectId);
                        if (activity == null) {
                            objActivities.put(objectId, object);
                        }
                    }
                }

            }
            HashMap<Long, MXActivity> objActivities = dataByObjectName.get(activityObjectName);
            return objActivities;
         }

    }

    /**
     * Create maximo activities from the skd activities in the database.
     *
     * @param userInfo
     * @param model
     * @param project
     * @return ActivityData
     * @throws MXException
     * @throws RemoteException
     */
    protected ActivityData createActivityDataFromDB(UserInfo userInfo, MXGanttModel model, MboRemote project) throws MXException, RemoteException {

        HashMap<String, MXActivity> activityMap = new HashMap<String, MXActivity>();
        HashMap<String, TreeSet<String>> objectNames = new HashMap<String, TreeSet<String>>();
        MXActivityFactory activityFactory = getNewMXActivityFactoryInstance();

        // Every defaulted time and every dummy group activity uses the server's current date read
        // once here, so they all share the same instant.
        Date currentDate = null;
        currentDate = mxServer.getDate();

        // The root activity spans zero time at that instant; its name joins project name and
        // description with two spaces, so a project PRJ1 described Shutdown becomes "PRJ1
        // Shutdown".
        MXActivity rootActivity = activityFactory.createActivity(new IlvTimeInterval(currentDate, currentDate));
        rootActivity.setID("ROOT");
        String projectDescription = project.getString("DESCRIPTION");
        String projectName = project.getString("NAME");
        if (BidiUtils.isBidiEnabled()) {
        	projectDescription = BidiUtils.applyBidiAttributes(project.getName(), "DESCRIPTION", projectDescription, project.getUserInfo().getLangCode());
        	projectName = BidiUtils.applyBidiAttributes(project.getName(), "NAME", projectName, project.getUserInfo().getLangCode());
        }
        rootActivity.setName(projectName + "  " + projectDescription);

        model.setRootActivity(rootActivity);

        // Get project activities from database
        MboSetRemote activitySet = project.getMboSet("SKDACTIVITY");
        // Rows are ordered by OBJECTNAME so that activities of one object arrive together; a dummy
        // group activity is added whenever a row's data group differs from the previous row's,
        // compared ignoring case.
        activitySet.setOrderBy("OBJECTNAME");
        activitySet.setFlag(39L, true);
        activitySet.reset();

        // Hierarchy nodes keyed by activity ID, kept until all rows are read because a child row
        // may come before its parent's row.
        HashMap<String, MXHierarchyNode> unjoinedNodes = new HashMap<String, MXHierarchyNode>();

        SKDDD skdDD = SKDDD.getSKDDD();
        HashMap<String, SKDObjectInfo> objInfoMap = skdDD.getObjectInfoMapBySKDObjectName("SKDACTIVITY");


        // Get the sequence of  groups from the DD
        HashMap<String, SKDDataGroupInfo> dataGroupInfoMap = skdDD.getDataGroupInfoList("SKDACTIVITY");

        String currentGroupName = null;

        // The data group map starts as the one from SKDDD and then gets the groups read for this
        // project, with localized titles when the user's language differs from BASELANGUAGE;
        // lookups by group name below use the result.
        TreeSet<SKDDataGroupInfo>  groupInfoSet = getDataGroupInfoSet(userInfo, project.getUniqueIDValue()+"", "SKDACTIVITY");

        // get group title in proper language if required
        HashMap<String, String> propTitle = null;
        String baseLang = getMaxVar().getString("BASELANGUAGE", "");
        String userLang = userInfo.getLangCode();
        if (baseLang != null && userLang != null && !userLang.equalsIgnoreCase(baseLang)) {
        	// user language differs from the base language: look up the group titles
        	propTitle = getSKDDataGroupTitle(project.getUserInfo(), project.getUniqueIDValue()+"", "SKDACTIVITY");
        }

        Iterator<SKDDataGroupInfo> groupNameIterator = groupInfoSet.iterator();

        while (groupNameIterator.hasNext()) {
        	SKDDataGroupInfo groupInfo = groupNameIterator.next();
			String title = null;
			if (propTitle != null && propTitle.get(groupInfo.getGroupName()) != null) {
				title = propTitle.get(groupInfo.getGroupName());
				if (title != null && title.trim().length() > 0) {
					groupInfo.setTitle(title);
				}
			}
            dataGroupInfoMap.put(groupInfo.getGroupName(), groupInfo);
        }

        HashMap<String, MXActivity> dataGroupActivityMap = new HashMap<String, MXActivity>();

        TreeSet<String> groupNameSet = new TreeSet<String>();
        boolean initializationNeeded = false;
        MXActivity generalActivity = null;
        // Reads until getMbo returns null past the last row.
        for (int j = 0; ; j++) {
            MboRemote activity = activitySet.getMbo(j);
            if (activity == null) {
                break;
            }

            // Values are read before any defaulting: PARENTID becomes null when the column is
            // null, and missing times are replaced further down.
            String id = activity.getString("ID");
            String name = activity.getString("NAME");
            Date startTime = activity.getDate("STARTTIME");
            Date endTime = activity.getDate("ENDTIME");
            String parentId = activity.getString("PARENTID");
            boolean parentIdIsNull = activity.isNull("PARENTID");
            String objectName = activity.getString("OBJECTNAME");
            String refObjectName = activity.getString("REFOBJNAME");
            Long objectId = activity.getLong("OBJECTID");
            boolean activityInitialized = activity.getBoolean("INITIALIZED");
            double duration = activity.getDouble("DURATION");

            // The reference-name sets are sorted by data group sequence, then object sequence, so
            // two reference names whose groups and objects share the same sequences count as one
            // entry.
            TreeSet<String> refObjectNames = objectNames.get(objectName);
            if (refObjectNames == null) {
                refObjectNames = new TreeSet<String>(new GroupAndObjectSeqComparator(dataGroupInfoMap, objInfoMap));
                objectNames.put(objectName, refObjectNames);
            }
            refObjectNames.add(refObjectName);

            // One uninitialized row is enough to run initialization for the whole set;
            // initializeActivities then skips rows already initialized.
            if (!activityInitialized) {
                initializationNeeded = true; /* activities need initialization */
            }
            // a null PARENTID means the activity has no parent
            if (parentIdIsNull) {
                parentId = null;
            }
            boolean markStartTimeModified = false;
            boolean markEndTimeModified = false;
            // A null start or end is replaced by the shared current date and marked modified on
            // the activity; with both null the activity spans zero time at that instant.
            if (activity.isNull("STARTTIME")) {
                startTime = currentDate;
                markStartTimeModified = true;
            }
            if (activity.isNull("ENDTIME")) {
                endTime = currentDate;
                markEndTimeModified = true;
            }

            SKDObjectInfo objectInfo = objInfoMap.get(objectName);
            generalActivity = activityFactory.createActivity(new IlvTimeInterval(startTime, endTime));
            if (BidiUtils.isBidiEnabled()) {
            	name = BidiUtils.applyBidiAttributes("SKDACTIVITY", "NAME", name, project.getUserInfo().getLangCode());
            }
            generalActivity.setName(name);
            generalActivity.setID(id);
            // Underscore properties are bookkeeping read elsewhere: _OBJECTID with _REFOBJECTNAME
            // keys the getActivities index, the _ORIGINAL times let
            // identifyAdditionalModifiedActivities spot time changes, _DATAGROUPNAME places
            // top-level activities under their group, and _INITIALIZED tells initializeActivities
            // which activities still need it.
            generalActivity.setProperty("_PARENTID", parentId);
            generalActivity.setProperty("_OBJECTNAME", objectName);
            generalActivity.setProperty("_REFOBJECTNAME", refObjectName);
            generalActivity.setProperty("_OBJECTID", objectId);
            generalActivity.setProperty("_INITIALIZED", new Boolean(activityInitialized));
            generalActivity.setProperty("_ORIGINALSTARTTIME", startTime);
            generalActivity.setProperty("_ORIGINALENDTIME", endTime);
            generalActivity.setProperty("_READONLY", Boolean.valueOf(false));
            generalActivity.setProperty("_DATAGROUPNAME", objectInfo.getDataGroupName());
            generalActivity.setProperty("MXDURATION", new Double(duration));
            // Mark modified where the start or end time was defaulted
            if (markStartTimeModified) {
                generalActivity.markStartTimeModified();
            }
            if (markEndTimeModified) {
                generalActivity.markEndTimeModified();
            }

            groupNameSet.add(objectInfo.getDataGroupName());

            // Add skd schedule attributes
            // Iterate over the properties and set them on the activity
            HashMap<String, SKDPropertyInfo> propertyInfoMap = skdDD.getPropertyInfoMap("SKDACTIVITY", objectName);
            // Persistent properties come from the SKDACTIVITY column named by each property's SKD
            // attribute; properties with no SKD attribute, or whose attribute is not in the
            // dictionary, are skipped. Each value is stored twice: as a string property and as a
            // typed SKDPropertyValue in the value hash, reusing one already there.
            Iterator<String> propertyIterator = propertyInfoMap.keySet().iterator();
            while (propertyIterator.hasNext()) {
                String propertyName = propertyIterator.next();
                SKDPropertyInfo propertyInfo = propertyInfoMap.get(propertyName);
                if (propertyInfo.isPersistent()) {
                    String skdAttributeName = propertyInfo.getSKDAttrName();
                    if ((skdAttributeName != null) && !skdAttributeName.equals("")) {
                        MboSetInfo mboSetInfo = getMaximoDD().getMboSetInfo("SKDACTIVITY");
                        MboValueInfo mboValueInfo = mboSetInfo.getMboValueInfo(skdAttributeName);
                        if (mboValueInfo == null) {
                            continue;
                        }
                        String propVal = activity.getString(propertyInfo.getSKDAttrName());
                        if (BidiUtils.isBidiEnabled()) {
	                        // Bidi attributes are applied only for the type codes listed; values
	                        // of any other type keep the raw string from the column.
	                        switch (mboValueInfo.getTypeAsInt()) {
	                        case 0:
	                        case 1:
	                        case 2:
	                        case 3:
	                        case 4:
	                        case 5:
	                        case 13:
	                        case 14:
	                        	propVal = BidiUtils.applyBidiAttributes("SKDACTIVITY", propertyInfo.getSKDAttrName(), propVal, project.getUserInfo().getLangCode());
	                        	break;
	                        default:
	                        	break;
	                        }
                        }
                        generalActivity.setProperty(propertyName, propVal);
                        // also store as SKDPropertyValue
                        SKDPropertyValue skdPropValue = generalActivity.getValueHash().get(propertyName);
                        if(skdPropValue == null)
                        	skdPropValue = new SKDPropertyValue();
                        populateSKDPropValue(skdPropValue, propertyName, mboValueInfo.getTypeAsInt(), activity, propertyInfo.getSKDAttrName());
                        generalActivity.getValueHash().put(propertyName, skdPropValue);

                    }
                }
            }
            activityMap.put(id, generalActivity);
            // The dummy group activity carries the group's name as ID and its title as name, is
            // marked _DUMMY and already authorized so the authorization pass keeps it, and is
            // attached directly under the root.
            if ((currentGroupName == null) || !currentGroupName.equalsIgnoreCase(objectInfo.getDataGroupName())) {
                // a new data group starts here
                currentGroupName = objectInfo.getDataGroupName();
                // Add dummy group parent activity
                SKDDataGroupInfo groupInfo = dataGroupInfoMap.get(currentGroupName);
                MXActivity groupDummyActivity = activityFactory.createActivity(new IlvTimeInterval(currentDate, currentDate));
                groupDummyActivity.setID(groupInfo.getGroupName());
                String grpTitle = groupInfo.getTitle();
                if (BidiUtils.isBidiEnabled()) {
                	grpTitle = BidiUtils.applyBidiAttributes("SKDDATAGROUP", "TITLE", grpTitle, project.getUserInfo().getLangCode());
                }
                groupDummyActivity.setName(grpTitle);
                groupDummyActivity.setProperty("_DUMMY", Boolean.TRUE);
                groupDummyActivity.setProperty("_AUTHORIZED", Boolean.TRUE);
                groupDummyActivity.setProperty("_DATAGROUPNAME", groupInfo.getGroupName());
                dataGroupActivityMap.put(currentGroupName, groupDummyActivity);
                model.addActivity(groupDummyActivity, rootActivity);
            }
            // Links this activity to its parent's node, or records it as a possible top-level node
            // when it has no parent.
            addToUnjoinedNodes(unjoinedNodes, id, parentId, generalActivity);
        }
        // After all rows are read, nodes that never got a parent are attached under their data
        // group's dummy activity, and their descendants beneath them recursively.
        populateActivityNode(unjoinedNodes, rootActivity, dataGroupActivityMap, model);
        ActivityData activityData = new ActivityData();
        activityData.setObjectNames(objectNames);
        activityData.setActivityMap(activityMap);
        activityData.setInitializationNeeded(initializationNeeded);

        return activityData;
    }

	/**
	 * Returns group name to TITLE for data groups of the given SKD object whose SKDOBJECT entries
	 * name an object used in the project's rows of that table. The table name and project id are
	 * put into the where clause as text, and the set is read with the given user.
	 */
	public HashMap<String, String> getSKDDataGroupTitle(UserInfo userInfo, String projectId, String skdObjectName) throws MXException, RemoteException {

		HashMap<String, String> grpTitle = new HashMap<String, String>();

		MXServer mxServer = getMXServer();
		MboSetRemote dataGroupSetRemote = mxServer.getMboSet("SKDDATAGROUP", userInfo);

		StringBuffer whereBuf = new StringBuffer();
		whereBuf.append("groupname in (select datagroupname from skdobject where ");
		whereBuf.append("objectname in (select objectname from ");
		whereBuf.append(skdObjectName.toLowerCase());
		whereBuf.append(" where skdprojectid = ");
		whereBuf.append(projectId);
		whereBuf.append(" ))");

		dataGroupSetRemote.setQbeExactMatch(true);
		dataGroupSetRemote.setQbe("SKDOBJECTNAME", skdObjectName);
		dataGroupSetRemote.setWhere(whereBuf.toString());
		dataGroupSetRemote.setOrderBy("groupseq");

		// Rows are ordered by groupseq, but the result is a HashMap, so that order is not kept in
		// what is returned.
		for (int i = 0; ; i++) {
			MboRemote dataGroupRemote = dataGroupSetRemote.getMbo(i);
			if (dataGroupRemote == null) {
				break;
			}
			String dataGroupName = dataGroupRemote.getString("GROUPNAME");
			String title = dataGroupRemote.getString("TITLE");
			grpTitle.put(dataGroupName, title);
		}
		return grpTitle;
	}

	/**
	 * Fills propValue by type code: the first group sets the string, bidi formatted when enabled;
	 * the date group sets the string and then the Date; the integer, decimal and boolean groups
	 * set the string then the typed value; any other code sets only the string. For a decimal
	 * attribute holding 2.5, setValue gets its string and then 2.5.
	 */
	public void populateSKDPropValue(SKDPropertyValue propValue, String propertyName, int maxtype, MboRemote mbo, String attributeName) throws MXException, RemoteException{

		switch(maxtype) {

			case 0:
			case 1:
			case 2:
			case 13:
			case 14:
				String val = mbo.getString(attributeName);
				if (BidiUtils.isBidiEnabled()) {
					val = BidiUtils.applyBidiAttributes(mbo.getName(), attributeName, val, mbo.getUserInfo().getLangCode());
				}
				propValue.setValue(val);
				break;

			case 3:
			case 4:
			case 5:
				String dateval = mbo.getString(attributeName);
				if (BidiUtils.isBidiEnabled()) {
					dateval = BidiUtils.applyBidiAttributes(mbo.getName(), attributeName, dateval, mbo.getUserInfo().getLangCode());
				}
				propValue.setValue(dateval);
				propValue.setValue(mbo.getDate(attributeName));
				break;

			case 6:
			case 7:
				propValue.setValue(mbo.getString(attributeName));
				propValue.setValue(mbo.getLong(attributeName));
				break;
			case 8:
			case 9:
			case 10:
			case 11:
				propValue.setValue(mbo.getString(attributeName));
				propValue.setValue(mbo.getDouble(attributeName));
				break;
			case 12:
				propValue.setValue(mbo.getString(attributeName));
				propValue.setValue(mbo.getBoolean(attributeName));
				break;
			default:
				propValue.setValue(mbo.getString(attributeName));
				break;
			}

	}

    /**
     * Used to get a new instance of the MXActivity Factory.
     */
    protected MXActivityFactory getNewMXActivityFactoryInstance() {
        // Protected factory hook for the activity objects created while loading, so a subclass can
        // supply its own activity class.
        return new MXActivity.Factory();
    }


    /**
     * Iterates through all activities that are not initialized and initializes
     * them by calling the activity data managers of the corresponding object.
     *
     * @param userInfo
     * @param project
     * @param activityData
     * @return the activities that have been initialized.
     * @throws MXException
     * @throws RemoteException
     */
    protected ArrayList<MXActivity> initializeActivities(UserInfo userInfo, MboRemote project, ActivityData activityData) throws MXException, RemoteException {
        // For each reference object, loads the referenced mbos whose unique id is among the
        // project's SKDACTIVITY object ids for that reference name, matches them to activities by
        // id, and hands each match that is still uninitialized to every data manager of its SKD
        // object, in registration order.
        HashMap<String, TreeSet<String>> objectNames = activityData.getObjectNames();

        // Initialize the skd activities. This is driven by the objects
        MXServer mxServer = getMXServer();
        MaximoDD dd = getMaximoDD();
        SKDDD skdDD = SKDDD.getSKDDD();
        HashMap<String, SKDObjectInfo> objInfoMap = skdDD.getObjectInfoMapBySKDObjectName("SKDACTIVITY");
        ArrayList<MXActivity> modifiedActivities = new ArrayList<MXActivity>();

        Iterator objNameIterator = objectNames.keySet().iterator();
        while (objNameIterator.hasNext()) {
            // get the corresponding object name
            String objectName = (String)objNameIterator.next();
            SKDObjectInfo skdObjectInfo = objInfoMap.get(objectName);
            // Get the referenced object names from this set
            TreeSet<String> refObjectNameSet = objectNames.get(objectName);
            Iterator<String> refObjIterator = refObjectNameSet.iterator();
            while (refObjIterator.hasNext()) {
                String refObjName = refObjIterator.next();

                // get a mbo set for this object
                // set a where clause based on the project
                MboSetRemote objectSet = mxServer.getMboSet(refObjName, project.getUserInfo());
                // The referenced objects are read as the project mbo's user; the unique id column
                // name comes from the dictionary entry of the reference object.
                String uniqueIdName = dd.getMboSetInfo(refObjName).getUniqueIDName();

                // where uniqueName in (select objectid from skdactivity where skdprojectid = ? and refobjname = ?)
                StringBuffer whereBuf = new StringBuffer();
                // For reference name WORKORDER with unique id column WORKORDERID and project 12,
                // the clause reads WORKORDERID in (select objectid from skdactivity where
                // skdprojectid = 12 and refobjname = 'WORKORDER').
                whereBuf.append(uniqueIdName);
                whereBuf.append(" in (select objectid from skdactivity where skdprojectid = ");
                whereBuf.append(project.getUniqueIDValue());
                whereBuf.append(" and refobjname = '");
                whereBuf.append(refObjName);
                whereBuf.append("')");
                objectSet.setWhere(whereBuf.toString());
                objectSet.setFlag(39L, true);

                // Index from ActivityData, built on its first use; referenced objects with no
                // matching activity are skipped below.
                HashMap<Long, MXActivity> activitiesByObjectId = activityData.getActivities(refObjName);
                for (int i=0; ; i++ ) {
                    MboRemote object = objectSet.getMbo(i);
                    if (object == null) {
                        break;
                    }
                    Long objectId = new Long(object.getUniqueIDValue());
                    MXActivity activity = activitiesByObjectId.get(objectId);
                    if (activity != null) {
                        Boolean actInitialized = (Boolean)activity.getProperty("_INITIALIZED");
                        if (!actInitialized.booleanValue()) {
                            // not initialized yet, get the objectmgr

                            Iterator<SKDObjectManagerInfo> objMgrInfoIterator = skdObjectInfo.getObjectManagerInfoIterator();
                            while (objMgrInfoIterator.hasNext()) {
                                // get the dmgr
                                SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();
                                Object dmgr = getDataManagerInstance(objectManagerInfo);
                                if (dmgr == null) {
                                    continue;
                                }
                                if (!(dmgr instanceof ActivityDataManager)) {
                                    Object[] params = {dmgr.getClass().getName()};
                                    if (BidiUtils.isBidiEnabled()) {
                                    	params[0] = BidiUtils.buildAndPush("", "", (String)params[0], userInfo.getLangCode());
                                    }
                                    throw new SchedulerException("invalidclass", params);
                                }

                                ActivityDataManager admgr = (ActivityDataManager)dmgr;
                                // Here the context names the SKD object name, while the scans pass
                                // the reference object name.
                                DataManagerContext context = createDataManagerContext(userInfo, project, objectName);
                                admgr.setDataManagerContext(context);
                                admgr.initializeActivity(activity, refObjName, object);
                                // The original times are reset after each manager runs, so
                                // identifyAdditionalModifiedActivities does not see what
                                // initialization changed; such activities reach the save only
                                // through the isModified check below.
                                activity.setProperty("_ORIGINALSTARTTIME", activity.getStartTime());
                                activity.setProperty("_ORIGINALENDTIME", activity.getEndTime());

                            }
                            // isModified is read after all managers ran, so an activity is added
                            // once however many managers changed it.
                            if (activity.isModified()) {
                                modifiedActivities.add(activity);
                            }
                        }
                    }
                }
            }
        }
        return modifiedActivities;
    }

	
	/**
	 * Writes modified activities with one update each, then marks every activity of the project
	 * initialized and commits. STARTTIME and ENDTIME are taken whenever modified; other modified
	 * properties only when they are persistent SKD properties whose attribute exists on
	 * SKDACTIVITY. An activity with none of these gets no update of its own.
	 */
	protected void saveInitializedActivityChanges(UserInfo userInfo, 
			MboRemote project, ArrayList<MXActivity> modifiedActivities) throws MXException, RemoteException{
		
		SKDDD skdDD = SKDDD.getSKDDD();
		MXServer mxServer = getMXServer();
		MaximoDD maximoDD = getMaximoDD();
		Connection connection=null;
		
        DBManager dbManager = mxServer.getDBManager();
        connection = dbManager.getConnection(userInfo.getConnectionKey());		
        PreparedStatement pStmt = null;
        PreparedStatement pStmt1 = null;
		
		try{
			
			Iterator modifiedActivityIterator = modifiedActivities.iterator();
			
			while(modifiedActivityIterator.hasNext()){
				MXActivity activity = (MXActivity)modifiedActivityIterator.next();
				// Dummy group activities have no SKDACTIVITY row, so they are skipped.
				if( activity.getProperty("_DUMMY") != null){
					continue;
				}
				
				ArrayList<String> modifiedPersistentAttributes = new ArrayList<String> ();
						
				String objectName = (String)activity.getProperty("_OBJECTNAME");
				Iterator modifiedPropIterator = activity.getModifiedProperties();
				while(modifiedPropIterator.hasNext()){
					String propertyName =(String) modifiedPropIterator.next();
					
					if(propertyName.equalsIgnoreCase("STARTTIME") || 
							propertyName.equalsIgnoreCase("ENDTIME")){
						modifiedPersistentAttributes.add(propertyName);
						continue;
					}
					SKDPropertyInfo propertyInfo = skdDD.getPropertyInfo(
							"SKDACTIVITY", objectName, propertyName);
					
					if (propertyInfo == null ||
							!propertyInfo.isPersistent()) {
						continue;
					}
					
					String skdAttributeName = propertyInfo.getSKDAttrName();
					if (skdAttributeName != null && 
							!skdAttributeName.equals("")) {

	                    MboSetInfo mboSetInfo = maximoDD.getMboSetInfo("SKDACTIVITY");
	                    MboValueInfo mboValueInfo = mboSetInfo.getMboValueInfo(skdAttributeName);
	                    if (mboValueInfo == null) {
	                        continue;
	                    }
	                    modifiedPersistentAttributes.add(skdAttributeName);
					}
				}
				
				if(modifiedPersistentAttributes.size()>0){

					StringBuffer updateSqlBuf = new StringBuffer();
					// For two changed attributes the statement reads: update skdactivity set
					// modified = 1, initialized = 1, starttime = ? , endtime = ?  where
					// skdprojectid = ? and objectname = ? and objectid = ? , with attribute names
					// lowercased.
					updateSqlBuf.append("update skdactivity set modified = 1, initialized = 1, ");
					
					for (int i = 0; i < modifiedPersistentAttributes.size(); i ++) {
						if (i > 0) {
							updateSqlBuf.append(", ");
						}
						String attrName = modifiedPersistentAttributes.get(i);
						updateSqlBuf.append(attrName.toLowerCase());
						updateSqlBuf.append(" = ? ");
					}
					updateSqlBuf.append(" where skdprojectid = ? and objectname = ? and objectid = ? ");

					MXLogger sqlLogger = getSqlLogger();
					if (sqlLogger.isInfoEnabled()) {
						sqlLogger.info(updateSqlBuf.toString());
					}
					
					pStmt = connection.prepareStatement(updateSqlBuf.toString());
					// Placeholders are bound in list order, then project id, object name and
					// object id, matching the statement text. Values other than times are read
					// from the activity under the SKD attribute name.
					int pStmtIndex = 1;
					for (int i = 0; i < modifiedPersistentAttributes.size(); i ++) {
						String attrName = modifiedPersistentAttributes.get(i);
						Object propValue = activity.getProperty(attrName);
						
						// Times are bound from the activity's current interval as Timestamp,
						// whatever is stored under the property name.
						if (attrName.equalsIgnoreCase("STARTTIME")){
							propValue = activity.getStartTime();
		                    propValue = new Timestamp(activity.getStartTime().getTime());
						}

						if (attrName.equalsIgnoreCase("ENDTIME")){
							propValue = activity.getEndTime();
		                    propValue = new Timestamp(activity.getEndTime().getTime());
						}
						
						if (sqlLogger.isInfoEnabled()) {
							sqlLogger.info("Bind value for " + attrName + ": " + propValue);
						}
						pStmt.setObject(pStmtIndex, propValue);
						
						pStmtIndex ++;
					}
					
					if (sqlLogger.isInfoEnabled()) {
						sqlLogger.info("Bind value for skdprojectid:" + 
							project.getUniqueIDValue());
					}
					pStmt.setLong(pStmtIndex ++, project.getUniqueIDValue());
					
					if (sqlLogger.isInfoEnabled()) {
						sqlLogger.info("Bind value for objectname:" + 
							activity.getProperty("_OBJECTNAME") );
					}
					pStmt.setString(pStmtIndex ++, (String)activity.getProperty("_OBJECTNAME"));
					
					if (sqlLogger.isInfoEnabled()) {
						sqlLogger.info("Bind value for objectid:" + 
							activity.getProperty("_OBJECTID"));
					}
					pStmt.setLong(pStmtIndex ++, (Long)activity.getProperty("_OBJECTID"));
					
					pStmt.executeUpdate();
					pStmt.close();
					pStmt = null;
				}
				
			}
			
			

			// Runs even when no activity needed its own update, so after any successful save every
			// SKDACTIVITY row of the project is initialized.
			StringBuffer updateSqlBuf = new StringBuffer();
			updateSqlBuf.append("update skdactivity set initialized = 1 ");
			
			updateSqlBuf.append(" where skdprojectid = ? ");
			
			pStmt1 = connection.prepareStatement(updateSqlBuf.toString());
			int pStmtIndex = 1;
			MXLogger sqlLogger = getSqlLogger();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info("Bind value for skdprojectid:" + 
					project.getUniqueIDValue());
			}
			pStmt1.setLong(pStmtIndex ++, project.getUniqueIDValue());
			
			pStmt1.executeUpdate();
			pStmt1.close();
			pStmt1 = null;
			connection.commit();			
			
		} catch(Exception ex){
			// Both statements are closed and the connection rolled back, each step ignoring its
			// own errors, before the failure is rethrown as failedtosaveinitactivities with the
			// project name.
			try{
				if (pStmt != null) {
                    pStmt.close();
                }
			}catch(Exception ex1){
				;// do nothing
			}
			
			try{
				if (pStmt1 != null) {
                    pStmt1.close();
                }
			}catch(Exception ex1){
				;// do nothing
			}
			
			try{
				if (connection != null) {
                    connection.rollback();
                }
			}catch(Exception ex1){
				;// do nothing
			}
			
			Object[] params = new Object[] {
					project.getString("name")
			};
			
            if (BidiUtils.isBidiEnabled()) {
                    params[0] = BidiUtils.buildAndPush(project.getThisMboSet().getMboSetInfo(), "name", (String) params[0], project.getUserInfo().getLangCode());
            }

	        if (getServiceLogger().isErrorEnabled()) {
	                getServiceLogger().error(ex);
	        }
			
			throw new SchedulerException("failedtosaveinitactivities", 
					params, ex);						
		}finally{
			if(connection != null){
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
		
	}
	
	
	/**
	 * Runs after loadActivities. Reads referenced objects as the project mbo's user, authorizes
	 * and enriches the matching activities, adjusts them to working time, removes unauthorized
	 * ones, runs a model-level load and a child sorting pass through the data managers, and saves
	 * time changes found at the end.
	 */
	protected void scanActivities(UserInfo userInfo, MXGanttModel model, 
			MboRemote project, ActivityData activityData, HashMap<String, String> appDescMap) 
		throws MXException, RemoteException{

		HashMap<String, TreeSet<String>> objectNames = activityData.getObjectNames();
		MXServer mxServer = getMXServer();
		MaximoDD dd = getMaximoDD();
		SKDDD skdDD = SKDDD.getSKDDD();
		
		HashMap<String, SKDObjectInfo> objInfoMap = skdDD.getObjectInfoMapBySKDObjectName("SKDACTIVITY");
		HashMap<String, LinkedHashMap<String, SKDPropertyInfo>> propInfoMapByObjectName = skdDD.getPropertyInfoMapBySKDObjectName("SKDACTIVITY");
		
		
		// Reference names are visited in the order of each set, which follows data group and
		// object sequence because of the comparator the sets were built with.
		Iterator objNameIterator = objectNames.keySet().iterator();
		while( objNameIterator.hasNext()){
			
			String objectName = (String)objNameIterator.next();
			TreeSet<String> refObjectNameSet = objectNames.get(objectName);
			Iterator<String> refObjIterator = refObjectNameSet.iterator();
			while( refObjIterator.hasNext()){
				String refObjName = refObjIterator.next();
				MboSetRemote objectSet = mxServer.getMboSet(refObjName, project.getUserInfo());
				String uniqueIdName = dd.getMboSetInfo(refObjName).getUniqueIDName();
				StringBuffer whereBuf = new StringBuffer();
				whereBuf.append(uniqueIdName);
				whereBuf.append(" in (select objectid from skdactivity where skdprojectid = ");
				whereBuf.append(project.getUniqueIDValue());
				whereBuf.append(" and refobjname = '");
				whereBuf.append(refObjName);
				whereBuf.append("')");	
				
		        objectSet.setWhere(whereBuf.toString());
		        objectSet.setFlag(39L, true);
				
				SKDObjectInfo skdObjectInfo = objInfoMap.get(objectName);
				
				HashMap<String, SKDPropertyInfo> propInfoMap = null;
				if( propInfoMapByObjectName != null){
					propInfoMap = propInfoMapByObjectName.get(refObjName);
				}
				
				HashMap<Long, MXActivity> activitiesByObjectId = 
					activityData.getActivities(refObjName);

				// One adjuster per reference object, in the caller's locale and time zone, fits
				// each activity to the merged work periods getModel set on the model; when no
				// calendar and shift were used, the model's merged periods were never set.
				SKDActivityAdjust actAdjust = new SKDActivityAdjust(
						userInfo.getLocale(), userInfo.getTimeZone() );

				
				for( int i=0;;i++){
					MboRemote object = objectSet.getMbo(i);
					if( object == null){
						break;
					}
					
					Long objectId = new Long(object.getUniqueIDValue());
					MXActivity activity = activitiesByObjectId.get(objectId);
					// Objects returned here without an activity are skipped. Only activities whose
					// referenced object came back from the query are marked authorized and
					// enriched; removeUnauthorizedActivities later drops those left unmarked.
					if(activity == null){
						continue;
					}
					
		    		// set the authorized flag to true
		    		activity.setProperty("_AUTHORIZED", Boolean.TRUE);
					
					// Copies the project's PRESERVESTARTDATE onto the activity before the managers
					// load it.
					setProjectPropertiesToActivity(activity, project);
					
					if( propInfoMap != null){
						Iterator propInfoIterator = propInfoMap.values().iterator();
						while( propInfoIterator.hasNext()){
							SKDPropertyInfo propertyInfo = 
								(SKDPropertyInfo)propInfoIterator.next();
							
							// populate all properties not persistent
							if(  !propertyInfo.isPersistent()){
								// Non-persistent properties are read from the referenced object's
								// own attribute. The type code stays 0 when the attribute is not
								// in that object's dictionary, which takes the string path in both
								// the bidi switch and populateSKDPropValue.
								String propValue = object.getString(propertyInfo.getAttrName());

								MboValueInfo mvi = object.getThisMboSet().getMboSetInfo().
									getMboValueInfo(propertyInfo.getAttrName()); 
								
								int type = 0;
								if( mvi != null){
									type = mvi.getTypeAsInt();
								}
								
								if(BidiUtils.isBidiEnabled()){
									switch(type){
										case 0:
										case 1:
										case 2:
										case 3:
										case 4:
										case 5:
										case 13:
										case 14:
		                                    propValue = BidiUtils.applyBidiAttributes(object.getName(), propertyInfo.getAttrName(), propValue, project.getUserInfo().getLangCode());
											break;
										default:
											break;
									}	
				                }
			                
								activity.setProperty(propertyInfo.getPropertyName(), propValue);

								//populate gantt attribute 
				    			SKDPropertyValue skdPropValue = activity.getValueHash().
				    				get(propertyInfo.getPropertyName());
				    			if( skdPropValue == null){
				    				skdPropValue = new SKDPropertyValue();
				    			}
				    			populateSKDPropValue(skdPropValue, propertyInfo.getPropertyName(), 
				    					type, object, propertyInfo.getAttrName());
				    			activity.getValueHash().put(propertyInfo.getPropertyName(), skdPropValue);								
							}
						}
					}
					
					//
					// Let the object's data managers load the activity
					//
			    	Iterator<SKDObjectManagerInfo> objMgrInfoIterator = 
			    		skdObjectInfo.getObjectManagerInfoIterator();
			    	while(objMgrInfoIterator.hasNext()){

			    		// Managers run in registration order; each gets a fresh context naming the
			    		// reference object. A null manager passes the type check and the null
			    		// check skips it.
			    		SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();

			    		Object dmgr = getDataManagerInstance (objectManagerInfo);
						if (dmgr != null && 
								!(dmgr instanceof ActivityDataManager)) {
							Object[] params = new Object[] {
									dmgr.getClass().getName()
							};
		                    if (BidiUtils.isBidiEnabled()) {
		                            params[0] = BidiUtils.buildAndPush("", "", (String) params[0], userInfo.getLangCode());
		                    }

							throw new SchedulerException("invalidclass", params);						
						}

						ActivityDataManager admgr = (ActivityDataManager) dmgr;
						if (admgr != null) {
							DataManagerContext context = createDataManagerContext(
									userInfo, project, refObjName);
							admgr.setDataManagerContext(context);
							admgr.loadActivity(activity, refObjName, object);
							
					    }					      		
					    	
			    	}
			    	
					try{
						// Any adjustment failure is reported as failedtogetmodel with the project
						// name, aborting the whole scan.
						actAdjust.adjustActivityForMergedShiftList(activity, model.getMergedWorkPeriod());
								
					}catch(Exception e){
						Object[] params = new Object[] {
								project.getString("name")
						};
		                if (BidiUtils.isBidiEnabled()) {
		                        params[0] = BidiUtils.buildAndPush(project.getThisMboSet().getMboSetInfo(), "name", (String) params[0], project.getUserInfo().getLangCode());
		                }

				        if (getServiceLogger().isErrorEnabled()) {
				                getServiceLogger().error(e);
				        }

						throw new SchedulerException("failedtogetmodel", 
								params, e);						
					}

					// Original times are reset after loading and adjustment, so later change
					// detection only reports changes made from this point on.
					activity.setProperty("_ORIGINALSTARTTIME", activity.getStartTime());
					activity.setProperty("_ORIGINALENDTIME", activity.getEndTime());
					
				}
			}
		}

		//
		// Remove unauthorized activities from the model.
		//
		removeUnauthorizedActivities(model, (MXActivity)model.getRootActivity());

		// Unauthorized activities have just been removed, so both passes below see only authorized
		// activities and dummy groups. This map holds applications already found authorized for
		// this user, shared across all activities so each is checked once; unauthorized ones are
		// not cached and are checked again.
		HashMap<String, String> authAppList = new HashMap<String, String> ();
		
		// Second pass, in preorder over the pruned tree: every non-dummy activity that has an
		// object name gets each manager's model-level loadActivity, and its authorized app links
		// are recorded. The root has no _OBJECTNAME and is skipped.
		Iterator<IlvActivity> iterator = IlvGanttModelUtil.activityPreorderIterator(model);
		while(iterator.hasNext()){
			MXActivity activity = (MXActivity) iterator.next();
			if( activity.getProperty("_DUMMY") != null){
				continue;
			}
			String objectName = (String)activity.getProperty("_OBJECTNAME");
			if( objectName == null){
				continue;
			}
			
			String refObjName = (String)activity.getProperty("_REFOBJECTNAME");
			SKDObjectInfo skdObjectInfo = objInfoMap.get(objectName);
			Iterator<SKDObjectManagerInfo> objMgrInfoIterator = skdObjectInfo.getObjectManagerInfoIterator();
			while(objMgrInfoIterator.hasNext()){

				SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();
				Object dmgr = getDataManagerInstance (objectManagerInfo);
				if (dmgr != null) {
					if (!(dmgr instanceof ActivityDataManager)) {
						Object[] params = new Object[] {
								dmgr.getClass().getName() };

						if (BidiUtils.isBidiEnabled()) {
							params[0] = BidiUtils.buildAndPush("", "",
									(String) params[0], userInfo.getLangCode());
						}

						throw new SchedulerException("invalidclass", params);
					}

					ActivityDataManager admgr = (ActivityDataManager) dmgr;
					if (admgr != null) {
						DataManagerContext context = createDataManagerContext(userInfo, project, refObjName);
						admgr.setDataManagerContext(context);
						admgr.loadActivity(activity, refObjName, model);
					}
				}
			}
			
			setAuthourizeApplinkAppList(activity, userInfo, appDescMap, authAppList);
		}
		
		// Third pass, breadth first: for each non-root activity with at least two children, each
		// manager may return a sorted child list, cached by parent on the model. A parent with no
		// object name, such as a dummy group, uses its first child's object name and is skipped
		// when that child is a dummy too.
		Map<IlvActivity, List<IlvActivity>> sortedActivityChildrenCache = null;
		iterator = IlvGanttModelUtil.breadthFirstIterator(model, model.getRootActivity());
		while(iterator.hasNext()){
			MXActivity activity = (MXActivity) iterator.next();
			if (model.getRootActivity() == activity) {
				continue;
			}
			
			int childActivityCount = model.getChildActivityCount(activity);
			
			if (childActivityCount <= 1) {
				continue;
			}
			
			String objectName = (String)activity.getProperty("_OBJECTNAME");
			if (objectName == null) {
				MXActivity childActivity = (MXActivity) model.getChildActivity(activity, 0);
				if (childActivity.getProperty("_DUMMY") != null) {
					continue;
				}
				objectName = (String) childActivity.getProperty("_OBJECTNAME");
			}
			
			String refObjName = (String)activity.getProperty("_REFOBJECTNAME");
			SKDObjectInfo skdObjectInfo = objInfoMap.get(objectName);
			Iterator<SKDObjectManagerInfo> objMgrInfoIterator = skdObjectInfo.getObjectManagerInfoIterator();
			while(objMgrInfoIterator.hasNext()){
				SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();
				Object dmgr = getDataManagerInstance (objectManagerInfo);
				
				if (dmgr != null) {
					if (!(dmgr instanceof ActivityDataManager)) {
						Object[] params = new Object[] {
								dmgr.getClass().getName() };

						if (BidiUtils.isBidiEnabled()) {
							params[0] = BidiUtils.buildAndPush("", "",
									(String) params[0], userInfo.getLangCode());
						}

						throw new SchedulerException("invalidclass", params);
					}

					ActivityDataManager admgr = (ActivityDataManager) dmgr;
					if (admgr != null) {
						DataManagerContext context = createDataManagerContext(userInfo, project, refObjName);
						admgr.setDataManagerContext(context);
						List<IlvActivity> sortedActivityChildren = admgr.sortActivityChildren(activity, refObjName, model); 
						if (sortedActivityChildren != null) {
							if (sortedActivityChildrenCache == null) {
								sortedActivityChildrenCache = new HashMap<IlvActivity, List<IlvActivity>> ();
							}
							sortedActivityChildrenCache.put(activity, sortedActivityChildren);
						}
				    }
				}
			}
		}
		// Empty dummy groups directly under the root are removed only now, after sorting; the
		// sorting cache stays null when no manager returned a list.
		removeDummyActivitiesIfNoChild(model, (MXActivity)model.getRootActivity());
		model.setSortedActivityChildren(sortedActivityChildrenCache);
		
		
		// Time changes since the originals were last reset, such as from the model-level load, are
		// detected and saved; the save also marks every project activity initialized.
		ArrayList<MXActivity> modifiedActivities = new ArrayList<MXActivity>();
		identifyAdditionalModifiedActivities(model, (MXActivity)model.getRootActivity(), modifiedActivities);
		
		//
		// bulk process the update of skdactivity
		//
		saveInitializedActivityChanges(userInfo, project, modifiedActivities);
	}
	
	private void setProjectPropertiesToActivity(MXActivity activity, 
			MboRemote project) throws RemoteException, MXException{
		
		// Stores the flag as an explicit Boolean either way, so the property is present on every
		// scanned activity.
		boolean preserve = project.getBoolean("PRESERVESTARTDATE");
		if ( preserve ){
    		activity.setProperty("_PRESERVESTARTDATE", Boolean.TRUE);
		}else{
    		activity.setProperty("_PRESERVESTARTDATE", Boolean.FALSE);
		}
	}
	
	/**
	 * Sets up authorization information about the AppLink.
	 */
	private void setAuthourizeApplinkAppList(Object obj, UserInfo userInfo, HashMap<String, String> appDescMap, HashMap<String, String> authAppList) throws MXException {
		// Reads _APPLINKINFO, a map from property name to its SKDAPPLINKAPP and SKDAPPLINKOBJ
		// entries, from an activity, resource, reservation or constraint; any other type leaves
		// the map null and nothing is set. Any exception is logged and rethrown as
		// failedtosetauthapplinkapps.
		try {
			HashMap<String, HashMap<String, String>> applinkInfoMap = null;
			if (obj instanceof MXActivity) {
				applinkInfoMap = (HashMap<String, HashMap<String, String>>) ((MXActivity)obj).getProperty("_APPLINKINFO");
			} else if (obj instanceof MXResource) {
				applinkInfoMap = (HashMap<String, HashMap<String, String>>) ((MXResource)obj).getProperty("_APPLINKINFO");
			} else if (obj instanceof MXReservation) {
				applinkInfoMap = (HashMap<String, HashMap<String, String>>) ((MXReservation)obj).getProperty("_APPLINKINFO");
			} else if (obj instanceof MXConstraint) {
				applinkInfoMap = (HashMap<String, HashMap<String, String>>) ((MXConstraint)obj).getProperty("_APPLINKINFO");
			}
			
			if (applinkInfoMap!=null && !applinkInfoMap.isEmpty()) {
				HashMap<String, String> objMap = new HashMap<String, String>();
				HashMap<String, HashMap<String, String>> appMap = new HashMap<String, HashMap<String, String>>();
				Iterator<String> propertyIterator = applinkInfoMap.keySet().iterator();			
				while (propertyIterator.hasNext()) {
					String propertyName = propertyIterator.next();
					HashMap<String, String> appInfo = applinkInfoMap.get(propertyName);
					String appStr = appInfo.get("SKDAPPLINKAPP");
					if (appStr != null && appStr.trim().length() > 0) {
						// The app list is comma separated; applications already in authAppList are
						// reused and the rest are checked together in one call. With 'A,B' and A
						// already cached, only B is checked, and if B passes the property keeps
						// both A and B.
						StringTokenizer stk = new StringTokenizer(appStr, ",");
						List<String> appList = new ArrayList<String>();
						boolean appAuth = true;
						HashMap<String, String> authList = new HashMap<String, String>();
						while (stk.hasMoreTokens()) {
							String app = stk.nextToken();
							if (authAppList.containsKey(app)) {
								authList.put(app, authAppList.get(app));
							} else {
								appAuth = false;
								appList.add(app);
							}
						}
						if (!appAuth) {
							HashMap<String, String> newAuthList = getAuthAppDescMap(userInfo, appList, appDescMap);
							authList.putAll(newAuthList);
						}
						// A property with no authorized application is left out of both result
						// maps; authorized ones join authAppList for the next records.
						if (!authList.isEmpty()) {
							appMap.put(propertyName, authList);
							objMap.put(propertyName, appInfo.get("SKDAPPLINKOBJ"));
							
							authAppList.putAll(authList);
						}
					}
				}
				
				// The two result maps are set whenever _APPLINKINFO had entries, even when no
				// property kept an authorized application and both maps are empty.
				if (obj instanceof MXActivity) {
					((MXActivity)obj).setProperty("_APPLINKOBJ", objMap);
					((MXActivity)obj).setProperty("_APPLINKAPP", appMap);
				} else if (obj instanceof MXResource) {
					((MXResource)obj).setProperty("_APPLINKOBJ", objMap);
					((MXResource)obj).setProperty("_APPLINKAPP", appMap);
				} else if (obj instanceof MXReservation) {
					((MXReservation)obj).setProperty("_APPLINKOBJ", objMap);
					((MXReservation)obj).setProperty("_APPLINKAPP", appMap);
				} else if (obj instanceof MXConstraint) {
					((MXConstraint)obj).setProperty("_APPLINKOBJ", objMap);
					((MXConstraint)obj).setProperty("_APPLINKAPP", appMap);
				}
			}
		} catch (Exception e) {
	        if (getServiceLogger().isErrorEnabled()) {
	                getServiceLogger().error(e);
	        }
			throw new SchedulerException("failedtosetauthapplinkapps", e);
		}
	}

	

	/**
	 * Depth-first walk below parentActivity: start and end are compared with the saved originals
	 * and marked modified separately. A child is appended only if it was not modified before this
	 * check. With no stored original, equals fails and the time counts as changed. Original start
	 * 08:00 against current 09:00 marks only the start.
	 */
	protected void identifyAdditionalModifiedActivities(MXGanttModel model, MXActivity parentActivity, ArrayList<MXActivity> modifiedActivities)
	{
		int noOfChildren = model.getChildActivityCount(parentActivity);
		for(int i = 0; i < noOfChildren; i++)
		{
			MXActivity child = (MXActivity) model.getChildActivity(parentActivity, i);
			Date startTimeOriginal = (Date) child.getProperty("_ORIGINALSTARTTIME");
			Date endTimeOriginal = (Date) child.getProperty("_ORIGINALENDTIME");
			Date startTime = child.getStartTime();
			Date endTime = child.getEndTime();
			boolean isAlreadyModified = child.isModified();
			if(!startTime.equals(startTimeOriginal) || !endTime.equals(endTimeOriginal))
			{
				if(!startTime.equals(startTimeOriginal))
				{
					child.markStartTimeModified();
				}
				if(!endTime.equals(endTimeOriginal))
				{
					child.markEndTimeModified();
				}
				if(!isAlreadyModified)
				{
					modifiedActivities.add(child);
				}
			}
			identifyAdditionalModifiedActivities(model, child, modifiedActivities);
		}
	}

	
	/**
	 * Children are first sorted into keep and remove, recursing into authorized ones, and removed
	 * afterwards so child indexes stay valid during the loop. A missing _AUTHORIZED counts as
	 * unauthorized, but dummy groups are never removed here. A non-root parent left without
	 * children gets its saved original interval back.
	 */
	protected void removeUnauthorizedActivities(MXGanttModel model, MXActivity parentActivity)
	{
		ArrayList<MXActivity> unauthorizedChildActivities = new ArrayList<MXActivity>();
		int noOfChildren = model.getChildActivityCount(parentActivity);
		for(int i = 0; i < noOfChildren; i++)
		{
			MXActivity child = (MXActivity) model.getChildActivity(parentActivity, i);
			Object propertyValue = child.getProperty("_AUTHORIZED");
			if(propertyValue == null)
			{
				unauthorizedChildActivities.add(child);
			}
			else
			{
				Boolean allowed = (Boolean) propertyValue;
				if(allowed.booleanValue() == false)
				{
					unauthorizedChildActivities.add(child);
				}
				else
				{
					removeUnauthorizedActivities(model, child);
				}
			}
		}
		Iterator<MXActivity> actvityIterator = unauthorizedChildActivities.iterator();
		while(actvityIterator.hasNext())
		{
			MXActivity activity = actvityIterator.next();
			if(activity.getProperty("_DUMMY") != null)
			{
				continue;
			}
			model.removeActivity(activity);
		}
		int childActivityCount = model.getChildActivityCount(parentActivity);
		if(childActivityCount == 0 && model.getRootActivity() != parentActivity)
		{
			Date startTime = (Date) parentActivity.getProperty("_ORIGINALSTARTTIME");
			Date endTime = (Date) parentActivity.getProperty("_ORIGINALENDTIME");
			if(startTime != null && endTime != null)
			{
				parentActivity.setTimeInterval(startTime, endTime);
			}
		}
	}
	
	/**
	 * Only direct children of the given parent are examined; getModel's scan passes the root, so
	 * empty dummy groups under it are collected first and removed after the loop.
	 */
	protected void removeDummyActivitiesIfNoChild(MXGanttModel model, MXActivity parentActivity)
	{
		ArrayList<MXActivity> dummyActivities = new ArrayList<MXActivity>();
		int noOfChildren = model.getChildActivityCount(parentActivity);
		for(int i = 0; i < noOfChildren; i++)
		{
			MXActivity child = (MXActivity) model.getChildActivity(parentActivity, i);
			if(child == null || child.getProperty("_DUMMY") != null)
			{
				int dummyChildren = model.getChildActivityCount(child);
				if(dummyChildren == 0)
				{
					dummyActivities.add(child);
				}
			}
		}
		Iterator<MXActivity> actvityIterator = dummyActivities.iterator();
		while(actvityIterator.hasNext())
		{
			MXActivity activity = actvityIterator.next();
			model.removeActivity(activity);
		}
	}
	
	/**
	 * removeUnnecessaryNodes leaves only nodes without a parent; each is attached under the dummy
	 * activity of its own data group, and its subtree follows.
	 */
	protected void populateActivityNode(HashMap<String, MXHierarchyNode> unjoinedNodes, Object rootObject, HashMap<String, MXActivity> dataGroupActivityMap, MXGanttModel model)
	{
		removeUnnecessaryNodes(unjoinedNodes);
		Iterator keyIterator = unjoinedNodes.keySet().iterator();
		while(keyIterator.hasNext())
		{
			String id = (String) keyIterator.next();
			MXHierarchyNode node = unjoinedNodes.get(id);
			Object object = node.getNodeElement().getElement();
			MXActivity generalActivity = (MXActivity) object;
			String dataGroupName = (String) generalActivity.getProperty("_DATAGROUPNAME");
			MXActivity dataGroupActivity = dataGroupActivityMap.get(dataGroupName);
			populateActivityNode(node, dataGroupActivity, model);
		}
	}
	
	/**
	 * Adds the node's activity under the parent, then its children; reverseChildOrder flips the
	 * order in which the children were added to the node before they are attached.
	 */
	protected void populateActivityNode(MXHierarchyNode node, Object parentObject, MXGanttModel model)
	{
		Object object = node.getNodeElement().getElement();
		MXActivity generalActivity = (MXActivity) object;
		MXActivity parentActivity = (MXActivity) parentObject;
		model.addActivity(generalActivity, parentActivity);
		node.reverseChildOrder();
		int childCount = node.getChildCount();
		for(int i = 0; i < childCount; i++)
		{
			MXHierarchyNode childNode = node.getChild(i);
			populateActivityNode(childNode, object, model);
		}
	}
	
	/**
	 * Joins an ID to its parent while rows arrive in any order. An unseen parent gets a
	 * placeholder node whose element is this row's value; when the parent's own row comes, the
	 * first branch replaces that element. Child C with parent P read first creates C and a
	 * placeholder P linked to C; reading P later sets P's value. Every ID stays in the map.
	 */
	protected void addToUnjoinedNodes(HashMap<String, MXHierarchyNode> unjoinedNodes, String id, String parentId, Object nodeValue)
	{
		Object obj = unjoinedNodes.get(id);
		if(obj != null)
		{
			MXHierarchyNode currentNode = (MXHierarchyNode) obj;
			currentNode.getNodeElement().setElement(nodeValue);
			if(parentId != null)
			{
				Object pObj = unjoinedNodes.get(parentId);
				if(pObj != null)
				{
					MXHierarchyNode parentNode = (MXHierarchyNode) pObj;
					parentNode.addChild(currentNode);
					currentNode.setParent(parentNode);
				}
				else
				{
					MXNodeElement pElement = new MXNodeElement(parentId, nodeValue);
					MXHierarchyNode parentNode = new MXHierarchyNode(pElement, null);
					parentNode.addChild(currentNode);
					currentNode.setParent(parentNode);
					unjoinedNodes.put(parentId, parentNode);
				}
			}
		}
		else
		{
			MXNodeElement nElement = new MXNodeElement(id, nodeValue);
			MXHierarchyNode currentNode = new MXHierarchyNode(nElement, null);
			if(parentId != null)
			{
				Object pObj = unjoinedNodes.get(parentId);	
				if(pObj != null)
				{
					MXHierarchyNode parentNode = (MXHierarchyNode) pObj;
					parentNode.addChild(currentNode);
					currentNode.setParent(parentNode);
				}
				else
				{
					MXNodeElement pElement = new MXNodeElement(parentId, nodeValue);
					MXHierarchyNode parentNode = new MXHierarchyNode(pElement, null);
					parentNode.addChild(currentNode);
					currentNode.setParent(parentNode);
					unjoinedNodes.put(parentId, parentNode);
				}
			}
			unjoinedNodes.put(id, currentNode);
		}
	}
	
	/**
	 * Keys are collected first and removed afterwards, since removing during the key iteration
	 * would fail; what remains are the top-level nodes.
	 */
	protected void removeUnnecessaryNodes(HashMap<String, MXHierarchyNode> unjoinedNodes)
	{
		ArrayList<String> idsToRemove = new ArrayList<String>();
		Iterator keyIterator = unjoinedNodes.keySet().iterator();
		while(keyIterator.hasNext())
		{
			String id = (String) keyIterator.next();
			MXHierarchyNode node = unjoinedNodes.get(id);
			if(node.getParent() != null)
			{
				idsToRemove.add(id);
			}
		}
		for(int k = 0; k < idsToRemove.size(); k++)
		{
			unjoinedNodes.remove(idsToRemove.get(k));
		}
	}

	/**
	 * Same shape as loadActivities, without the extra walk over the tree for time changes:
	 * uninitialized resources are initialized by their managers and the changes saved before
	 * returning.
	 */
	protected ResourceData loadResources(UserInfo userInfo, MXGanttModel model, MboRemote project) throws MXException, RemoteException 
	{
		ResourceData resourceData = createResourceDataFromDB(userInfo, model, project);
		boolean initializationNeeded = resourceData.isInitializationNeeded();
		if(initializationNeeded)
		{
			ArrayList<MXResource> modifiedResources = initializeResources(userInfo, project, resourceData);
			saveInitializedResourceChanges(userInfo, project, modifiedResources);
		}
		return resourceData;
	}

	/**
	 * Resource counterpart of ActivityData; its reference-name sets use plain string order, not
	 * the group comparator used for activities.
	 */
	class ResourceData
	{
		HashMap<String, TreeSet<String>> objectNames;
		HashMap<String, MXResource> resourceMap;
		boolean initializationNeeded;
		HashMap<String, HashMap<Long, MXResource>> dataByObjectName;
		
		ResourceData()
		{
			objectNames = new HashMap<String, TreeSet<String>>();
			resourceMap = new HashMap<String, MXResource>();
			initializationNeeded = false;
			dataByObjectName = null;
		}
		
		public HashMap<String, TreeSet<String>> getObjectNames() {
			return objectNames;
		}
		
		public Set<String> getAllObjectNames()
		{
			TreeSet<String> allObjectNames = new TreeSet<String>();
			Iterator<String> objNameIterator = objectNames.keySet().iterator();
			while(objNameIterator.hasNext())
			{
				String objectName = objNameIterator.next();
				allObjectNames.add(objectName);
				TreeSet<String> refObjectNameSet = objectNames.get(objectName);
				Iterator<String> refObjNameIterator = refObjectNameSet.iterator();
				while(refObjNameIterator.hasNext())
				{
					String refObjectName = refObjNameIterator.next();
					allObjectNames.add(refObjectName);
				}
			}
			return allObjectNames;
		}
		
		public void setObjectNames(HashMap<String, TreeSet<String>> objectNames) {
			this.objectNames = objectNames;
		}
		public HashMap<String, MXResource> getResourceMap() {
			return resourceMap;
		}
		public void setResourceMap(HashMap<String, MXResource> resourceMap) {
			this.resourceMap = resourceMap;
		}
		public boolean isInitializationNeeded() {
			return initializationNeeded;
		}
		public void setInitializationNeeded(boolean initializationNeeded) {
			this.initializationNeeded = initializationNeeded;
		}
		
		/**
		 * Indexed once on the first call, keeping the first resource met for a given reference
		 * object and id; later calls and later map changes reuse that index, and an unknown
		 * reference name returns null.
		 */
		public HashMap<Long, MXResource> getResources(String resObjectName)
		{
			if(dataByObjectName == null)
			{
				dataByObjectName = new HashMap<String, HashMap<Long, MXResource>>();
				Iterator<MXResource> valueIterator = resourceMap.values().iterator();
				while(valueIterator.hasNext())
				{
					MXResource object = valueIterator.next();
					String objectName = (String) object.getProperty("_REFOBJECTNAME");
					Long objectId = (Long) object.getProperty("_OBJECTID");
					HashMap<Long, MXResource> objResources = dataByObjectName.get(objectName);
					if(objResources == null)
					{
						objResources = new HashMap<Long, MXResource>();
						objResources.put(objectId,object);
						dataByObjectName.put(objectName, objResources);
						continue;
					}
					MXResource resource = objResources.get(objectId);
					if(resource == null)
					{
						objResources.put(objectId,object);
					}
				}
			}
			HashMap<Long, MXResource> objResources = dataByObjectName.get(resObjectName);
			return objResources;
		}
		
	}
	
	protected ResourceData createResourceDataFromDB(UserInfo userInfo, MXGanttModel model, MboRemote project) throws MXException, RemoteException
	{
		HashMap<String, MXResource> resourceMap = new HashMap<String, MXResource>();
		HashMap<String, TreeSet<String>> objectNames = new HashMap<String, TreeSet<String>>();

		// Unlike the root activity, the root resource is named by the project description alone.
		String projectDescription = project.getString("DESCRIPTION");

		/*
		 * Create Root Resources
		 */
		MXResourceFactory resourceFactory = getNewMXResourceFactory();
		MXResource rootResource = resourceFactory.createResource();
		rootResource.setID("ROOT");
		if (BidiUtils.isBidiEnabled())
			projectDescription = BidiUtils.applyBidiAttributes(project.getName(), "DESCRIPTION", projectDescription, project
					.getUserInfo().getLangCode());
		rootResource.setName(projectDescription);
		model.setRootResource(rootResource);

		/*
		 * Get Resources from DB
		 */
		MboSetRemote resourceSet = project.getMboSet("SKDRESOURCE");
		resourceSet.setOrderBy("OBJECTNAME");
		resourceSet.setFlag(39L, true);
		resourceSet.reset();
		
		HashMap<String, MXHierarchyNode> unjoinedNodes = new HashMap<String, MXHierarchyNode>();
		
		SKDDD skdDD = SKDDD.getSKDDD();
		HashMap<String, SKDObjectInfo> objInfoMap = skdDD.getObjectInfoMapBySKDObjectName("SKDRESOURCE");
		// A local map holds only the groups read for this project, with localized titles when the
		// user's language differs from BASELANGUAGE.
		HashMap<String, SKDDataGroupInfo> dataGroupInfoMap = new HashMap<String, SKDDataGroupInfo>();
		String currentGroupName = null;
		TreeSet<SKDDataGroupInfo> groupInfoSet = getDataGroupInfoSet(userInfo, project.getUniqueIDValue()+"", "SKDRESOURCE");
		HashMap<String, String> propTitle = null;
		String baseLang = getMaxVar().getString("BASELANGUAGE", "");
		String userLang = userInfo.getLangCode();
		if (baseLang != null && userLang != null && !userLang.equalsIgnoreCase(baseLang)) {
			propTitle = getSKDDataGroupTitle(
					project.getUserInfo(), project.getUniqueIDValue()+"", "SKDRESOURCE");
		}
		String title = null;
		Iterator<SKDDataGroupInfo> groupNameIterator = groupInfoSet.iterator();
		while(groupNameIterator.hasNext())
		{
			SKDDataGroupInfo groupInfo = groupNameIterator.next();
			title = null;
			if (propTitle != null && propTitle.get(groupInfo.getGroupName()) != null) {
				title = propTitle.get(groupInfo.getGroupName());
				if (title != null && title.trim().length() > 0) {
					groupInfo.setTitle(title);
				}	
			}
			dataGroupInfoMap.put(groupInfo.getGroupName(), groupInfo);
		}
		HashMap<String, MXResource> dataGroupResourceMap = new HashMap<String, MXResource>();
		MXResource groupDummyResource = null;
		SKDDataGroupInfo groupInfo = null;
		
		boolean initializationNeeded = false;
		
		MXResource generalResource = null;
		int j = 0;
		// j is advanced at the top of the body, so the update expression fetches the next row; the
		// loop ends when getMbo returns null.
		for(MboRemote resource = resourceSet.getMbo(j); resource != null; resource = resourceSet.getMbo(j))
		{
			j++;
			String id = resource.getString("ID");
			String name = resource.getString("NAME");
			if (BidiUtils.isBidiEnabled())
				name = BidiUtils.applyBidiAttributes("SKDRESOURCE", "NAME", name, project
						.getUserInfo().getLangCode());
			String parentId = resource.getString("PARENTID");
			boolean parentIdIsNull = resource.isNull("PARENTID");
			String objectName = resource.getString("OBJECTNAME");
			String refObjectName = resource.getString("REFOBJNAME");
			Long objectId = resource.getLong("OBJECTID");
			boolean resourceInitialized = resource.getBoolean("INITIALIZED");
			
			TreeSet<String> refObjectNames = objectNames.get(objectName);
			
			if (refObjectNames == null)
			{ 
				refObjectNames = new TreeSet<String>(); 
				objectNames.put(objectName, refObjectNames);
			}
			
			refObjectNames.add(refObjectName);
			
			if(resourceInitialized == false)
			{
				initializationNeeded = true;
			}
			
			if(parentIdIsNull)
			{
				parentId = null;
			}
			
			SKDObjectInfo objectInfo = objInfoMap.get(objectName);
			
			generalResource = resourceFactory.createResource();
			generalResource.setName(name);
			generalResource.setID(id);
			generalResource.setProperty("_PARENTID", parentId);
			generalResource.setProperty("_OBJECTNAME", objectName);
			generalResource.setProperty("_REFOBJECTNAME", refObjectName);
			generalResource.setProperty("_OBJECTID", objectId);
			generalResource.setProperty("_INITIALIZED", new Boolean(resourceInitialized));
			generalResource.setProperty("_DATAGROUPNAME", objectInfo.getDataGroupName());

			// Persistent properties are copied as for activities, from SKDRESOURCE columns named
			// by each property's SKD attribute, both as string and as typed value.
			HashMap<String, SKDPropertyInfo> propertyInfoMap = skdDD.getPropertyInfoMap("SKDRESOURCE", objectName);
			Iterator<String> propertyIterator = propertyInfoMap.keySet().iterator();
			while(propertyIterator.hasNext())
			{
				String propertyName = propertyIterator.next();
				SKDPropertyInfo propertyInfo = propertyInfoMap.get(propertyName);
				if(propertyInfo.isPersistent() == false)
				{
					continue;
				}
				String skdAttributeName = propertyInfo.getSKDAttrName();
				if(skdAttributeName != null && !skdAttributeName.equals(""))
				{
					MboSetInfo mboSetInfo = getMaximoDD().getMboSetInfo("SKDRESOURCE");
					MboValueInfo mboValueInfo = mboSetInfo.getMboValueInfo(skdAttributeName);
					if(mboValueInfo == null)
					{
						continue;
					}
					String propVal = resource.getString(propertyInfo.getSKDAttrName());
					
					if (BidiUtils.isBidiEnabled()) {
						switch (mboValueInfo.getTypeAsInt()) {
						case 0: case 1: case 2: case 3: case 4: case 5:
						case 13: case 14:
							propVal = BidiUtils.applyBidiAttributes("SKDRESOURCE", propertyInfo.getSKDAttrName(), propVal, project
									.getUserInfo().getLangCode());
							break;
						default: 
							break;
						}
					}
					
					generalResource.setProperty(propertyName, propVal);
					SKDPropertyValue skdPropValue = generalResource.getValueHash().get(propertyName);
					if (skdPropValue == null)
					{ skdPropValue = new SKDPropertyValue(); }
					populateSKDPropValue(skdPropValue, propertyName, mboValueInfo.getTypeAsInt(), resource, propertyInfo.getSKDAttrName());
					generalResource.getValueHash().put(propertyName, skdPropValue);
				}
			}
			resourceMap.put(id, generalResource);
			
			/*
			 * Check data group status and add a dummy resource for each new data group
			 */
			if(currentGroupName == null || currentGroupName.equalsIgnoreCase(objectInfo.getDataGroupName()) == false)
			{
				// A dummy group resource, authorized and marked _DUMMY, is added under the root
				// each time the data group changes from the previous row's; its name is the group
				// title.
				currentGroupName = objectInfo.getDataGroupName();
				groupInfo = dataGroupInfoMap.get(currentGroupName);

				groupDummyResource = resourceFactory.createResource();
				groupDummyResource.setID(groupInfo.getGroupName());
				groupDummyResource.setName(groupInfo.getTitle());
				
				groupDummyResource.setProperty("_DUMMY", Boolean.TRUE);
				groupDummyResource.setProperty("_AUTHORIZED", Boolean.TRUE);
				groupDummyResource.setProperty("_DATAGROUPNAME", groupInfo.getGroupName());
				
				dataGroupResourceMap.put(currentGroupName, groupDummyResource);
		
				model.addResource(groupDummyResource, rootResource);
			}
			addToUnjoinedNodes(unjoinedNodes, id, parentId, generalResource);
		}
		populateResourceNode(unjoinedNodes, rootResource, dataGroupResourceMap, model);
		ResourceData resourceData = new ResourceData();
		resourceData.setObjectNames(objectNames);
		resourceData.setResourceMap(resourceMap);
		resourceData.setInitializationNeeded(initializationNeeded);
		return resourceData;
	}

	protected MXResourceFactory getNewMXResourceFactory() 
	{
		return new MXResource.Factory();
	}

    /**
     * Initializes uninitialized resources through their data managers, matching referenced objects
     * to resources by unique id. Unlike activities, no original values are reset; only resources
     * that report isModified after all managers ran are returned.
     */
    protected ArrayList<MXResource> initializeResources( UserInfo userInfo,
                                                         MboRemote project,
                                                         ResourceData resourceData )
        throws MXException, RemoteException
    {
        HashMap<String, TreeSet<String>> objectNames = resourceData.getObjectNames();
    
        MXServer mxServer = getMXServer();
        MaximoDD dd = getMaximoDD();
    
        SKDDD skdDD = SKDDD.getSKDDD();
    
        HashMap<String, SKDObjectInfo> objInfoMap = skdDD.getObjectInfoMapBySKDObjectName( "SKDRESOURCE" );
    
        ArrayList<MXResource> modifiedResources = new ArrayList<MXResource>();
    
        Iterator objNameIterator = objectNames.keySet().iterator();
        while ( objNameIterator.hasNext() )
        {
            String objectName = (String)objNameIterator.next();

            SKDObjectInfo skdObjectInfo = objInfoMap.get( objectName );

            TreeSet<String> refObjectNameSet = objectNames.get( objectName );

            Iterator<String> refObjIterator = refObjectNameSet.iterator();
            while ( refObjIterator.hasNext() )
            {
                String refObjName = refObjIterator.next();

                MboSetRemote objectSet = mxServer.getMboSet(refObjName, project.getUserInfo());

                String uniqueIdName = dd.getMboSetInfo( refObjName ).getUniqueIDName();

                StringBuffer whereBuf = new StringBuffer();

                whereBuf.append( uniqueIdName );
                // Same clause shape as for activities, against skdresource, restricted to this
                // project and reference name.
                whereBuf.append( " in (select objectid from skdresource where skdprojectid = " );
                whereBuf.append( project.getUniqueIDValue() );
                whereBuf.append( " and refobjname = '" );
                whereBuf.append( refObjName );
                whereBuf.append( "')" );

                objectSet.setWhere( whereBuf.toString() );
                objectSet.setFlag( 39L, true );

                HashMap<Long, MXResource> resourcesByObjectId = resourceData.getResources( refObjName );

                int i = 0;
                MboRemote object;
                while ( (object = objectSet.getMbo( i )) != null )
                {
                    i++;

                    Long objectId = new Long( object.getUniqueIDValue() );

                    MXResource resource = resourcesByObjectId.get( objectId );

                    // initialize data for new record

                    Boolean actInitialized = (Boolean)resource.getProperty( "_INITIALIZED" );
                    if ( !actInitialized )
                    {
                        Iterator<SKDObjectManagerInfo> objMgrInfoIterator = skdObjectInfo.getObjectManagerInfoIterator();
                        while ( objMgrInfoIterator.hasNext() )
                        {
                            SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();

                            Object dmgr = getDataManagerInstance( objectManagerInfo );

                            if ( dmgr == null )
                            {
                                continue;
                            }

                            if ( !(dmgr instanceof ResourceDataManager) )
                            {
                                Object[] params = { dmgr.getClass().getName() };
                                if(psdi.util.BidiUtils.isBidiEnabled()){
                                 params[0] = psdi.util.BidiUtils.buildAndPush("", "", (String)params[0], userInfo.getLangCode());
                                }
                                throw new SchedulerException( "invalidclass", params );
                            }

                            ResourceDataManager rdmgr = (ResourceDataManager)dmgr;

                            // The context names the SKD object name, as in initializeActivities.
                            DataManagerContext context = createDataManagerContext( userInfo, project, objectName );

                            rdmgr.setDataManagerContext( context );

                            rdmgr.initializeResource( resource, refObjName, object );
                        }

                        if ( resource.isModified() )
                        {
                            modifiedResources.add( resource );
                        }
                    }
                }
            }
        }

        return modifiedResources;
    }

    /**
     * Returns at once for an empty list, so unlike activities the blanket initialized update then
     * does not run. Otherwise one update per resource sets modified, initialized and its modified
     * persistent attributes, bound in list order, then project id, object name and object id;
     * attribute names are used as stored, not lowercased.
     */
    protected void saveInitializedResourceChanges( UserInfo userInfo,
                                                   MboRemote project,
                                                   ArrayList<MXResource> modifiedResources )
        throws MXException, RemoteException
    {
        if ( modifiedResources.size() <= 0 )
        {
            return;
        }

        SKDDD skdDD = SKDDD.getSKDDD();

        MXServer mxServer = getMXServer();
        MaximoDD maximoDD = getMaximoDD();
    
        Connection connection = null;
        DBManager dbManager = mxServer.getDBManager();
        connection = dbManager.getConnection( userInfo.getConnectionKey() );

        PreparedStatement pStmt = null;
        PreparedStatement pStmt1 = null;

        try
        {
            // Build SQL Statement of the Form:
            // update skdresource set modified = 1, initialized = 1, attr1 = ?, attr2 = ?, attr3 = ? where skdprojectid = ? 
            // and objectname = ? and objectid = ?

            Iterator modifiedResourceIterator = modifiedResources.iterator();
            while ( modifiedResourceIterator.hasNext() )
            {
                MXResource resource = (MXResource)modifiedResourceIterator.next();

                // Dummy group resources have no SKDRESOURCE row, so they are skipped.
                if ( resource.getProperty( "_DUMMY" ) != null )
                {
                    continue;
                }

                ArrayList<String> modifiedPersistentAttributes = new ArrayList<String>();

                String objectName = (String)resource.getProperty( "_OBJECTNAME" );

                Iterator modifiedPropIterator = resource.getModifiedProperties();
                while ( modifiedPropIterator.hasNext() )
                {
                   String propertyName = (String)modifiedPropIterator.next();

                   SKDPropertyInfo propertyInfo = skdDD.getPropertyInfo( "SKDRESOURCE", objectName, propertyName );
                   if ( propertyInfo == null )
                   {
                       continue;
                   }

                   if ( !propertyInfo.isPersistent() )
                   {
                       continue;
                   }

                   String skdAttributeName = propertyInfo.getSKDAttrName();
                   if ( skdAttributeName == null || skdAttributeName.equals( "" ) )
                   {
                       continue;
                   }

                   // make sure persistent attribute exists on skdresource
                   MboSetInfo mboSetInfo = maximoDD.getMboSetInfo( "SKDRESOURCE" );
                   MboValueInfo mboValueInfo = mboSetInfo.getMboValueInfo( skdAttributeName );
                   if ( mboValueInfo == null )
                   {
                       continue;
                   }

                   modifiedPersistentAttributes.add( skdAttributeName );
                }

                if ( modifiedPersistentAttributes.size() <= 0 )
                {
                    continue;
                }

                StringBuffer updateSqlBuf = new StringBuffer();
                updateSqlBuf.append( "update skdresource set modified = 1, initialized = 1, " );

                for ( int i = 0; i < modifiedPersistentAttributes.size(); i++ )
                {
                    if ( i > 0 )
                    {
                        updateSqlBuf.append( ", " );
                    }

                    String attrName = modifiedPersistentAttributes.get( i );
                    updateSqlBuf.append( attrName );
                    updateSqlBuf.append( " = ? " );
                }

                updateSqlBuf.append( " where skdprojectid = ? and objectname = ? and objectid = ? " );

                MXLogger sqlLogger = getSqlLogger();

                if( sqlLogger.isInfoEnabled() )
                    sqlLogger.info( updateSqlBuf.toString() );

                pStmt = connection.prepareStatement( updateSqlBuf.toString() );
                int pStmtIndex = 1;
    
                for ( int i = 0; i < modifiedPersistentAttributes.size(); i++ )
                {
                    String attrName = modifiedPersistentAttributes.get( i );
                    Object propValue = resource.getProperty( attrName );

                    if( sqlLogger.isInfoEnabled() )
                        sqlLogger.info( "Bind value for " + attrName + ": " + propValue );
    
                    pStmt.setObject( pStmtIndex, propValue );
                    pStmtIndex++;
                }
    
                if( sqlLogger.isInfoEnabled() )
                    sqlLogger.info( "Bind value for skdprojectid:" + project.getUniqueIDValue() );
    
                pStmt.setLong( pStmtIndex++, project.getUniqueIDValue() );
    
                if( sqlLogger.isInfoEnabled() )
                    sqlLogger.info( "Bind value for objectname:" + resource.getProperty( "_OBJECTNAME" ) );
    
                pStmt.setString( pStmtIndex++, (String)resource.getProperty( "_OBJECTNAME" ) );
    
                if( sqlLogger.isInfoEnabled() )
                    sqlLogger.info( "Bind value for objectid:" + resource.getProperty( "_OBJECTID" ) );
    
                pStmt.setLong( pStmtIndex++, (Long)resource.getProperty( "_OBJECTID" ) );

                pStmt.executeUpdate();
    
                pStmt.close();

                pStmt = null;
            }

            // Marks every resource row of the project initialized once all per-resource updates
            // have run.
            StringBuffer updateSqlBuf = new StringBuffer();
            updateSqlBuf.append( "update skdresource set initialized = 1 " );
            updateSqlBuf.append( " where skdprojectid = ? " );
    
            pStmt1 = connection.prepareStatement( updateSqlBuf.toString() );
            int pStmtIndex = 1;
    
            MXLogger sqlLogger = getSqlLogger();

            if( sqlLogger.isInfoEnabled() )
                sqlLogger.info( "Bind value for skdprojectid:" + project.getUniqueIDValue() );
    
            pStmt1.setLong( pStmtIndex++, project.getUniqueIDValue() );
    
            pStmt1.executeUpdate();
    
            pStmt1.close();

            pStmt1 = null;
        }
        catch ( Exception ex )
        {
            // Both statements are closed, ignoring errors, and the failure is rethrown as
            // failedtosaveinitresources with the project name.
            try
            {
                if ( pStmt != null )
                {
                    pStmt.close();
                }
            }
            catch( Exception ex1 )
            {
                // ignore
            }
            try
            {
                if ( pStmt1 != null )
                {
                    pStmt1.close();
                }
            }
            catch( Exception ex1 )
            {
                // ignore
            }

            Object[] params = { project.getString( "name" ) };
            if(psdi.util.BidiUtils.isBidiEnabled()){
               params[0] = psdi.util.BidiUtils.buildAndPush(project.getThisMboSet().getMboSetInfo(), "name", (String)params[0], project.getUserInfo().getLangCode());
            }

            if ( getServiceLogger().isErrorEnabled() )
            {
                getServiceLogger().error( ex );
            }

            throw new SchedulerException( "failedtosaveinitresources", params, ex );
        }
        finally
        {
            if ( connection != null )
            {
                dbManager.freeConnection( userInfo.getConnectionKey() );
            }
        }
    }

    /**
     * Resource counterpart of scanActivities without time adjustment, model-level pass or dummy
     * cleanup: resources whose referenced object the project mbo's user can read are authorized,
     * enriched with non-persistent properties, loaded by each manager and given app links; the
     * rest are removed, then managers may sort children.
     */
    protected void scanResources( UserInfo userInfo,
                                  MXGanttModel model,
                                  MboRemote project,
                                  ResourceData resourceData, HashMap<String, String> appDescMap )
        throws MXException, RemoteException
    {
        HashMap<String, TreeSet<String>> objectNames = resourceData.getObjectNames();
    
        MXServer mxServer = getMXServer();
        MaximoDD dd = getMaximoDD();
    
        SKDDD skdDD = SKDDD.getSKDDD();
    
        HashMap<String, SKDObjectInfo> objInfoMap = skdDD.getObjectInfoMapBySKDObjectName( "SKDRESOURCE" );
        HashMap<String, LinkedHashMap<String, SKDPropertyInfo>> propInfoMapByObjectName =
                          skdDD.getPropertyInfoMapBySKDObjectName( "SKDRESOURCE" );
    
        Iterator objNameIterator = objectNames.keySet().iterator();
        
        // Authorized application cache shared across all resources of this scan.
        HashMap<String, String> authAppList = new HashMap<String, String>();
      
        while ( objNameIterator.hasNext() )
        {
            String objectName = (String)objNameIterator.next();
    
            TreeSet<String> refObjectNameSet = objectNames.get( objectName );
    
            Iterator<String> refObjIterator = refObjectNameSet.iterator();
            while ( refObjIterator.hasNext() )
            {
                String refObjName = refObjIterator.next();

                MboSetRemote objectSet = mxServer.getMboSet(refObjName, project.getUserInfo());

                String uniqueIdName = dd.getMboSetInfo( refObjName ).getUniqueIDName();

                StringBuffer whereBuf = new StringBuffer();

                whereBuf.append( uniqueIdName );
                whereBuf.append( " in (select objectid from skdresource where skdprojectid = " );
                whereBuf.append( project.getUniqueIDValue() );
                whereBuf.append( " and refobjname = '" );
                whereBuf.append( refObjName );
                whereBuf.append( "')" );

                objectSet.setWhere( whereBuf.toString() );
                objectSet.setFlag( 39L, true );
   
                SKDObjectInfo skdObjectInfo = objInfoMap.get( objectName );

                LinkedHashMap<String, SKDPropertyInfo> propInfoMap = null;

                if ( propInfoMapByObjectName != null )
                {
                    propInfoMap = propInfoMapByObjectName.get( refObjName );
                }
    
                HashMap<Long, MXResource> resourcesByObjectId = resourceData.getResources( refObjName );

                int i = 0;
                MboRemote object;
                while ( (object = objectSet.getMbo( i )) != null )
                {
                    i++;

                    Long objectId = new Long( object.getUniqueIDValue() );
    
                    MXResource resource = resourcesByObjectId.get( objectId );
                    
                    // Referenced objects with no resource in the index are skipped.
                    if(resource == null){     
                      continue;
                    }         
                    
                    resource.setProperty( "_AUTHORIZED", Boolean.TRUE);
    
                    if ( propInfoMap != null )
                    {
                        Iterator propInfoIterator = propInfoMap.values().iterator();
                        while ( propInfoIterator.hasNext() )
                        {
                            SKDPropertyInfo propertyInfo = (SKDPropertyInfo)propInfoIterator.next();

                            // Only non-persistent properties are read here; persistent ones came
                            // from SKDRESOURCE when the data was created.
                            if ( propertyInfo.isPersistent() )
                            {
                                continue;
                            }

                            String propValue = object.getString( propertyInfo.getAttrName() );

                            MboValueInfo mvi = object.getThisMboSet().getMboSetInfo().getMboValueInfo( propertyInfo.getAttrName() );
                            int type = 0;
                
                            if ( mvi != null )
                            {
                                type = mvi.getTypeAsInt();
                            }

                            // apply bidi attributes to text-like attribute types only
                            if(psdi.util.BidiUtils.isBidiEnabled()){
                                switch (type) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 13:
                                    case 14:
                                        propValue = psdi.util.BidiUtils.applyBidiAttributes(object.getName(), propertyInfo.getAttrName(), propValue, project.getUserInfo().getLangCode());
                                        break;
                                }
                            }

                            resource.setProperty( propertyInfo.getPropertyName(), propValue );
                        
                            SKDPropertyValue skdPropValue = resource.getValueHash().get(propertyInfo.getPropertyName());
                            if(skdPropValue == null) skdPropValue = new SKDPropertyValue();

                            populateSKDPropValue(skdPropValue, propertyInfo.getPropertyName(), type , object , propertyInfo.getAttrName());       
                        
                            resource.getValueHash().put(propertyInfo.getPropertyName(), skdPropValue);
                        }
                    }
                
                    // Each registered manager loads the resource with its own fresh context naming
                    // the reference object.
                    Iterator<SKDObjectManagerInfo> objMgrInfoIterator = skdObjectInfo.getObjectManagerInfoIterator();
                    while ( objMgrInfoIterator.hasNext() )
                    {
                        SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();

                        Object dmgr = getDataManagerInstance( objectManagerInfo );

                        if ( dmgr == null )
                        {
                            continue;
                        }

                        if ( !(dmgr instanceof ResourceDataManager) )
                        {
                            Object[] params = { dmgr.getClass().getName() };
                            if(psdi.util.BidiUtils.isBidiEnabled()){
                                params[0] = psdi.util.BidiUtils.buildAndPush("", "", (String)params[0], userInfo.getLangCode());
                            }
                            throw new SchedulerException( "invalidclass", params );
                        }

                        ResourceDataManager rdmgr = (ResourceDataManager)dmgr;

                        if ( rdmgr != null )
                        {
                            DataManagerContext context = createDataManagerContext( userInfo, project, refObjName );

                            rdmgr.setDataManagerContext( context );

                            rdmgr.loadResource( resource, refObjName, object );
                        }
                    }
                    
                    setAuthourizeApplinkAppList(resource, userInfo ,appDescMap , authAppList );
                }

            }
        }
     
        // Removal runs before the sorting pass, so only kept resources and dummy groups can be
        // sorted.
        removeUnauthorizedResources(model,(MXResource)model.getRootResource());
    
        // sort resources if desired
             
        Map<IlvResource, List<IlvResource>> sortedResourceChildrenCache = null;

        // Breadth first over the resource tree: a non-root resource with two or more children may
        // get a sorted child list from each manager. A parent without an object name takes it from
        // its first child and is skipped if that child is a dummy. The cache stays null when no
        // manager sorts.
        Iterator iterator = IlvGanttModelUtil.breadthFirstIterator( model, model.getRootResource() );
        while ( iterator.hasNext() )
        {
            MXResource resource = (MXResource)iterator.next();
    
            if ( model.getRootResource() == resource )
            {
                continue;
            }

            int childResourceCount = model.getChildResourceCount( resource );
            if ( childResourceCount <= 1 )
            {
                continue;
            }
    
            String objectName = (String)resource.getProperty( "_OBJECTNAME" );
            if ( objectName == null )
            {
                MXResource childResource = (MXResource)model.getChildResource( resource, 0 );
                if ( childResource.getProperty( "_DUMMY" ) != null )
                {
                    continue;
                }
    
                objectName = (String)childResource.getProperty( "_OBJECTNAME" );
            }
    
            String refObjName = (String)resource.getProperty( "_REFOBJECTNAME" );
    
            SKDObjectInfo skdObjectInfo = objInfoMap.get( objectName );
        
            Iterator<SKDObjectManagerInfo> objMgrInfoIterator = skdObjectInfo.getObjectManagerInfoIterator();
            while ( objMgrInfoIterator.hasNext() )
            {
                SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();

                Object dmgr = getDataManagerInstance( objectManagerInfo );

                if ( dmgr == null )
                {
                    continue;
                }

                if ( !(dmgr instanceof ResourceDataManager) )
                {
                    Object[] params = { dmgr.getClass().getName() };
                    if(psdi.util.BidiUtils.isBidiEnabled()){
                      params[0] = psdi.util.BidiUtils.buildAndPush("", "", (String)params[0], userInfo.getLangCode());
                    }
                    throw new SchedulerException( "invalidclass", params );
                }

                ResourceDataManager rdmgr = (ResourceDataManager)dmgr;

                if ( rdmgr != null )
                {
                    DataManagerContext context = createDataManagerContext( userInfo, project, refObjName );

                    rdmgr.setDataManagerContext( context );
   
                    List<IlvResource> sortedResourceChildren = rdmgr.sortResourceChildren( resource, refObjName, model );
                    if ( sortedResourceChildren != null )
                    {
                        if ( sortedResourceChildrenCache == null )
                        {
                            sortedResourceChildrenCache = new HashMap<IlvResource, List<IlvResource>>();
                        }
                 
                        sortedResourceChildrenCache.put( resource, sortedResourceChildren );
                    }
                }
            }
        }
    

        model.setSortedResourceChildren( sortedResourceChildrenCache );
    }

    /**
     * Like removeUnauthorizedActivities: children without a true authorized flag are collected and
     * removed after the loop, dummies are kept, and authorized children are processed recursively;
     * unlike activities, no interval is restored on the parent.
     */
    protected void removeUnauthorizedResources(MXGanttModel model, MXResource parentResource){
                
        ArrayList<MXResource> unauthorizedChildResources = new ArrayList<MXResource>();
        
        int noOfChildren = model.getChildResourceCount(parentResource);
        for(int i = 0; i< noOfChildren; i++){
           MXResource child = (MXResource)model.getChildResource(parentResource,i);
           Object propertyValue = child.getProperty("_AUTHORIZED");
           if(propertyValue == null){
              unauthorizedChildResources.add(child);
           } else{
               Boolean allowed = (Boolean) propertyValue;
               if(!allowed.booleanValue()){
                  unauthorizedChildResources.add(child);
               } else {
                  removeUnauthorizedResources(model,child); 
               }
           }            
        }   
        Iterator<MXResource> resourceIterator = unauthorizedChildResources.iterator();  
        while(resourceIterator.hasNext()){
           MXResource resource = resourceIterator.next();     
           if ( resource.getProperty( "_DUMMY" ) != null )
           {
               continue;
           }       
           model.removeResource(resource);       
        }                           
    }
     

    // This class defines those methods used to interact with the scheduler.
	/** 
	 * This method scans all of the reservations for the specified project,
	 * loads the non-persistent properties from the referenced objects and
	 * calls the data managers registered to load those reservations. The
	 * authorized application links are registered for each reservation
	 * through appDescMap. Reservations that weren't authorized during the
	 * scan are removed from the model afterwards.
	 * 
	 * @param userInfo - the connected Maximo user.
	 * @param model - the application model required by the scheduler.
	 * @param project - MBO representing the project to access.
	 * @param reservationData - the reservation data stored so far.
	 * @param appDescMap - mapping between application descriptions and authorized
	 * 		application links.
	 *  @throws MXException
	 *  @throws RemoteException
	 */	
	protected void scanReservations(UserInfo userInfo, MXGanttModel model, MboRemote project,
		                            ReservationData reservationData, 
		                            HashMap<String, String> appDescMap) throws MXException, RemoteException {
		// Get the list of objects to process, as well as their reference objects.
		HashMap<String, TreeSet<String>> objectNames = reservationData.getObjectNames();
		// Obtain the MXServer object for use by the application.
		MXServer mxServer = getMXServer();
		// Get a reference to the MaximoDD manager for use in checking the 
		// existence of attributes, etc.
		MaximoDD dd = getMaximoDD();
		// Get a reference to the SKDDD manager for use in determining the mapping
		// for the attributes.
		SKDDD skdDD = SKDDD.getSKDDD();		
		// Obtain the SKDObjectInfo for each of the reservation objects defined.
		HashMap<String, SKDObjectInfo> objInfoMap = 
				         skdDD.getObjectInfoMapBySKDObjectName("SKDRESERVATION");
		// Obtain the property map for the defined object.
		HashMap<String, LinkedHashMap<String, SKDPropertyInfo>> propInfoMapByObjectName = 
			                skdDD.getPropertyInfoMapBySKDObjectName("SKDRESERVATION");
		// Iterate through each of the objects to see if there are any objects for 
		// the object that are reserved.
		Iterator objNameIterator = objectNames.keySet().iterator();
		// Map used to keep track of the authorized application links registered
		// for the reservations.
		HashMap<String, String> authAppList = new HashMap<String, String>();
		
		while (objNameIterator.hasNext()) {
			// Get a set of all of the objects for this particular object type (e.g., workorder).
			String objectName = (String) objNameIterator.next();
			// Get all of the reference objects associated with this base object.
			TreeSet<String> refObjectNameSet = objectNames.get(objectName);
			// Now iterate through each of the subclasses of this object.
			Iterator<String> refObjIterator = refObjectNameSet.iterator();
			
			while (refObjIterator.hasNext()) {
				// Obtain the Maximo object that serves as a key.
				String refObjName = refObjIterator.next();
				// Get the MboSetRemote for the specific object type (e.g., WORKORDER)
				MboSetRemote objectSet = mxServer.getMboSet(refObjName, project.getUserInfo());
				// Obtain the MboSetInfo definition for this object from the DD information.
				// Extract the name of the unique identifier and build a where clause
				// that grabs all reserved objects for this schedule.
				String uniqueIdName = dd.getMboSetInfo(refObjName).getUniqueIDName();
				StringBuffer whereBuf = new StringBuffer();
				whereBuf.append(uniqueIdName);
				whereBuf.append(" in (select objectid from ");
				whereBuf.append("skdreservation");
				whereBuf.append(" where skdprojectid = ");
				whereBuf.append(project.getUniqueIDValue());
				whereBuf.append(" and refobjname = '");
				whereBuf.append(refObjName);
				whereBuf.append("')");
				// Now that we have the where clause, set it up to retrieve
				// the objects.
				objectSet.setWhere(whereBuf.toString());
				objectSet.setFlag(39, true);
				// Obtain the object information holding the data managers for this object.
				SKDObjectInfo skdObjectInfo = objInfoMap.get(objectName);
				// Obtain the map of properties defined for this object.
				LinkedHashMap<String, SKDPropertyInfo> propInfoMap = null;
				// Obtain the set of property information object related to this
				// reservation object.
				if (propInfoMapByObjectName != null) {
					// Get the set of properties that have been defined.
					propInfoMap = propInfoMapByObjectName.get(refObjName);
				}
				// Grab the set of reservations for this particular reference
				// object type.
				HashMap<Long, ArrayList<MXReservation>> reservationsByObjectId =
					                                 reservationData.getReservations(refObjName);
				// Now that we have the objects we're interested in, iterate through
				// each of these and build the actual reservation data itself.				
				int i = 0;
				MboRemote object;
				
				// getMbo(i++) reads row i and then advances, so the loop stops at the first
				// missing row. Several reservations can refer to one object, so the index yields a
				// list and every entry in it is processed.
				while ((object = objectSet.getMbo(i++)) != null) {
					// Obtain the object KEY value for this object.
					Long objectId = new Long(object.getUniqueIDValue());
					// See if a list of reservations already exists for this object.
					ArrayList<MXReservation> resList = 
							      reservationsByObjectId.get(objectId);

					// If there are reservations for this object, then process them.
					if (resList != null) {
						// Iterate through each reservation to update it.
						for (int k = 0; k < resList.size(); k++) {
							// Get the reservation for this object.
							MXReservation reservation = resList.get(k);
							// Go process the reservation.
							if (reservation != null) {
								// The object was returned for this user, so mark the
								// reservation as authorized.
								reservation.setProperty("_AUTHORIZED", Boolean.TRUE);
								// If there are any additional properties that have been defined,
								// then load the properties from the object.
								if (propInfoMap != null) {
									// Obtain the iterator for all of the defined properties.
									Iterator propInfoIterator = propInfoMap.values().iterator();
									// Get each of the properties and populate the reservation with its data
									while (propInfoIterator.hasNext()) {
										// Get the property information for the attribute.
										SKDPropertyInfo propertyInfo =
											(SKDPropertyInfo) propInfoIterator.next();
										// Only process non-persistent properties at this point.
										if (propertyInfo.isPersistent() == false) {											
											// Retrieve the value of this property from the object.
											String propValue = object.getString(propertyInfo.getAttrName());
											// See if there is an MboValueInfo reference for this attribute.
											MboValueInfo mvi = object.getThisMboSet().getMboSetInfo().getMboValueInfo(propertyInfo.getAttrName());
											// Determine the attribute type; it stays 0 if there is no definition.
											int type = 0;
											
											if (mvi != null)	
												type = mvi.getTypeAsInt();
											
											if (BidiUtils.isBidiEnabled()) {
												// If the information returned needs to be processed as BiDi, then do the appropriate step.
												switch (type) {
													case 0:
													case 1:
													case 2:
													case 3:
													case 4:
													case 5:
													case 13:
													case 14:
														// Get the value associated with this property, taking into account BiDi processing.
														propValue = BidiUtils.applyBidiAttributes(object.getName(), 
																								  propertyInfo.getAttrName(),
																								  propValue, 
																								  project.getUserInfo().getLangCode());
														break;
												}
											}
					
											// Now assign the attribute to this reservation.
											reservation.setProperty(propertyInfo.getPropertyName(), propValue);
											// Grab the value of the attribute and add it to the value map.
											SKDPropertyValue skdPropValue = reservation.getValueHash().get(propertyInfo.getPropertyName());
											// If no prop value was present, create one.
											if (skdPropValue == null) {
												skdPropValue = new SKDPropertyValue();
											}
					
											// Now populate this property with the appropriate data.
											populateSKDPropValue(skdPropValue, 
																 propertyInfo.getPropertyName(),
																 type,
																 object, 
																 propertyInfo.getAttrName());
											// Associate this property object with the
											// reservation.
											reservation.getValueHash().put(propertyInfo.getPropertyName(), 
																		   skdPropValue);
										}
									}
								}
								// Obtain the iterator for the object managers associated with this
								// object and process each of them in the order they were defined.
								Iterator<SKDObjectManagerInfo> objMgrInfoIterator = skdObjectInfo.getObjectManagerInfoIterator();
					
								while (objMgrInfoIterator.hasNext()) {
									// Get the MXObjectManager for this object.
									SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();
									// Obtain the data manager instance for this manager.
									Object dmgr = getDataManagerInstance(objectManagerInfo);
					
									// A null manager passes this check and is then skipped by the
									// null check before loading.
									if ((dmgr != null) && (dmgr instanceof ReservationDataManager == false)) {
										Object [] params = { dmgr.getClass().getName()};
					
										if (BidiUtils.isBidiEnabled()) {
											// Apply BiDi formatting to the class name.
											params[0] = BidiUtils.buildAndPush("", "", (String) params[0], userInfo.getLangCode());
										}
					
										throw new SchedulerException("invalidclass", params);
									}
					
									// Now that we have the data manager, run the processing for this object.
									ReservationDataManager rdmgr = (ReservationDataManager) dmgr;
					
									if (rdmgr != null) {
										// Create the datamanager context object in order to pass it to 
										// the object reference.
										DataManagerContext context = createDataManagerContext(userInfo, project, refObjName);
										// Set the attributes for the data context and have the object load what's needed.
										rdmgr.setDataManagerContext(context);
										// Now process the reservation.
										rdmgr.loadReservation(reservation, refObjName, object);	
									}
								}
								// Register the authorized application links for this reservation.
								setAuthourizeApplinkAppList(reservation, userInfo, appDescMap, authAppList);
							}
						}
					}
				}
			}
		}
		
		// Now remove any reservation that wasn't authorized during the scan.
		removeUnauthorizedReservations(model);		
	}
	
	/**
	 * This method scans the reservations associated with the schedule and 
	 * removes those that weren't marked as authorized.
	 * 
	 * @param model - application model required by the scheduler.
	 */
	protected void removeUnauthorizedReservations(MXGanttModel model) {
		// List to hold those reservations that are not to be
		// used.
		ArrayList<MXReservation> unauthorizedReservations = new ArrayList<MXReservation>();
		// Obtain the reservation iterator for this object.
		Iterator reservationIterator = model.reservationIterator();
		// Now iterate through all of the reservations in the model.
		while (reservationIterator.hasNext()) {
			// Get the reservation reference for this reservation.
			MXReservation reservation = (MXReservation) reservationIterator.next();
			// Obtain the authorized property flag to determine if this reservation
			// should be cleared or not
			Object propertyValue = reservation.getProperty("_AUTHORIZED");
			// If there's no property value defined, the reservation wasn't
			// authorized, so fail it.
			if (propertyValue == null) {
				unauthorizedReservations.add(reservation); 
			}
			else {
				Boolean allowed = (Boolean) propertyValue;
				// The AUTHORIZED flag wasn't set, which means that the reservation should be removed.
				if (allowed.booleanValue() == false) {
					unauthorizedReservations.add(reservation);
				}
			}
		}
		// Now remove the reservations that were collected.
		
		Iterator<MXReservation> unauthReservationIterator = unauthorizedReservations.iterator();
		// Removal waits until the model's reservation iterator is done, so the model is not
		// changed while being iterated.
		while (unauthReservationIterator.hasNext()) {
			// Get the reservation to be unregistered.
			MXReservation reservation = unauthReservationIterator.next();
			// Now remove all information related to the reservation from the model.
			model.removeReservation(reservation);				
		}	
	}
	
	/**
	 * This method scans all of the constraints for the specified project,
	 * loads the non-persistent properties from the referenced objects and
	 * calls the data managers registered to load those constraints, including
	 * the new constraints that have no object yet. The authorized application
	 * links are registered for each constraint through appDescMap. Constraints
	 * that weren't authorized during the scan are removed from the model
	 * afterwards.
	 * 
	 * @param userInfo - the connected Maximo user.
	 * @param model - the application model required by the scheduler.
	 * @param project - MBO representing the project to access.
	 * @param constraintData - the constraint data stored so far.
	 * @param appDescMap - mapping between application descriptions and authorized
	 * 		application links.
	 * @throws MXException
	 * @throws RemoteException
	 */
	protected void scanConstraints(UserInfo userInfo, MXGanttModel model, MboRemote project,
                                   ConstraintData constraintData,
                                   HashMap<String, String> appDescMap) throws MXException, RemoteException {
		// Get the list of objects to process, as well as their reference objects.
		HashMap<String, TreeSet<String>> objectNames = constraintData.getObjectNames();
		// Obtain the MXServer object for use by the application.
		MXServer mxServer = getMXServer();
		// Get a reference to the MaximoDD manager for use in checking the 
		// existence of attributes, etc.
		MaximoDD dd = getMaximoDD();
		// Get a reference to the SKDDD manager for use in determining the mapping
		// for the attributes.
		SKDDD skdDD = SKDDD.getSKDDD();		
		// Obtain the SKDObjectInfo for each of the constraint objects defined.
		HashMap<String, SKDObjectInfo> objInfoMap = 
			skdDD.getObjectInfoMapBySKDObjectName("SKDCONSTRAINT");
		// Obtain the property map for the defined object.
		HashMap<String, LinkedHashMap<String, SKDPropertyInfo>> propInfoMapByObjectName = 
			                            skdDD.getPropertyInfoMapBySKDObjectName("SKDCONSTRAINT");
		// Iterate through each of the objects to see if there are any objects for 
		// the object that are constrained.
		Iterator objNameIterator = objectNames.keySet().iterator();
		// Map used to keep track of the authorized application links registered
		// for the constraints.
		HashMap<String, String> authAppList = new HashMap<String, String>();
		
		while (objNameIterator.hasNext()) {
			// Get a set of all of the objects for this particular object type (e.g., workorder).
			String objectName = (String) objNameIterator.next();
			// Get all of the reference objects associated with this base object.
			TreeSet<String> refObjectNameSet = objectNames.get(objectName);
			// Now iterate through each of the subclasses of this object.
			Iterator<String> refObjIterator = refObjectNameSet.iterator();
			
			while (refObjIterator.hasNext()) {
				// Obtain the Maximo object that serves as a key.
				String refObjName = refObjIterator.next();
				// Get the MboSetRemote for the specific object type (e.g., WORKORDER)
				MboSetRemote objectSet = mxServer.getMboSet(refObjName, project.getUserInfo());
				// Obtain the MboSetInfo definition for this object from the DD information.
				// Extract the name of the unique identifier and build a where clause
				// that grabs all constraint objects for this schedule.
				String uniqueIdName = dd.getMboSetInfo(refObjName).getUniqueIDName();
				StringBuffer whereBuf = new StringBuffer();
				whereBuf.append(uniqueIdName);
				whereBuf.append(" in (select objectid from ");
				whereBuf.append("skdconstraint");
				whereBuf.append(" where skdprojectid = ");
				whereBuf.append(project.getUniqueIDValue());
				whereBuf.append(" and refobjname = '");
				whereBuf.append(refObjName);
				whereBuf.append("')");
				// Now that we have the where clause, set it up to retrieve
				// the objects.
				objectSet.setWhere(whereBuf.toString());
				objectSet.setFlag(39, true);
				// Obtain the object information holding the data managers for this object.
				SKDObjectInfo skdObjectInfo = objInfoMap.get(objectName);
				// Obtain the map of properties defined for this object.
				LinkedHashMap<String, SKDPropertyInfo> propInfoMap = null;
				// Obtain the set of property information object related to this
				// constraint object.
				if (propInfoMapByObjectName != null) {
					// Get the set of properties that have been defined.
					propInfoMap = propInfoMapByObjectName.get(refObjName);
				}
				// Grab the set of constraints for this particular reference
				// object type.
				HashMap<Long, MXConstraint> constraintsByObjectId =
					                                 constraintData.getConstraints(refObjName);
				// Now iterate through each of the objects and process the constraints.				
				int i = 0;
				MboRemote object;
				
				// Constraints are indexed one per object id, unlike reservations, so when several
				// constraints share an object only the first one indexed is authorized and loaded
				// here.
				while ((object = objectSet.getMbo(i++)) != null) {
					// Obtain the object KEY value for this object.
					Long objectId = new Long(object.getUniqueIDValue());
					// See if a constraint already exists for this object.
					MXConstraint constraint = 
							      constraintsByObjectId.get(objectId);

					// If there is a constraint for this object, then process it.
					if (constraint != null) {
						// The object was returned for this user, so mark the
						// constraint as authorized.
						constraint.setProperty("_AUTHORIZED", Boolean.TRUE);
						// If there are any additional properties that have been defined,
						// then load the properties from the object.
						if (propInfoMap != null) {
							// Obtain the iterator for all of the defined properties.
							Iterator propInfoIterator = propInfoMap.values().iterator();
							// Get each of the properties and populate the constraint with its data
							while (propInfoIterator.hasNext()) {
								// Get the property information for the attribute.
								SKDPropertyInfo propertyInfo =
									        (SKDPropertyInfo) propInfoIterator.next();
								// Only process non-persistent properties at this point.
								if (propertyInfo.isPersistent() == false) {							
									
									// Retrieve the value of this property from the object.
									String propValue = object.getString(propertyInfo.getAttrName());
									// See if there is an MboValueInfo reference for this attribute.
									MboValueInfo mvi = object.getThisMboSet().getMboSetInfo().getMboValueInfo(propertyInfo.getAttrName());
									// Determine the attribute type; it stays 0 if there is no definition.
									int type = 0;
										
									if (mvi != null)
										type = mvi.getTypeAsInt();
									
									if (BidiUtils.isBidiEnabled()) {
										// If the information returned needs to be processed as BiDi, then do the appropriate step.
										switch (type) {
											case 0:
											case 1:
											case 2:
											case 3:
											case 4:
											case 5:
											case 13:
											case 14:
												// Get the value associated with this property, taking into account BiDi processing.
												propValue = BidiUtils.applyBidiAttributes(object.getName(), 
																						  propertyInfo.getAttrName(),
																						  propValue, 
																						  project.getUserInfo().getLangCode());
												break;
										}
									}
		
									// Now assign the attribute to this constraint.
									constraint.setProperty(propertyInfo.getPropertyName(), propValue);
									// Grab the value of the attribute and add it to the value map.
									SKDPropertyValue skdPropValue = constraint.getValueHash().get(propertyInfo.getPropertyName());
									// If no prop value was present, create one.
									if (skdPropValue == null) {
										skdPropValue = new SKDPropertyValue();
									}
		
									// Now populate this property with the appropriate data.
									populateSKDPropValue(skdPropValue, 
																 propertyInfo.getPropertyName(),
																 type,
																 object, 
																 propertyInfo.getAttrName());
									// Associate this property object with the
									// constraint.
									constraint.getValueHash().put(propertyInfo.getPropertyName(), 
																		   skdPropValue);
								}
							}
						}
						// Obtain the iterator for the object managers associated with this
						// object and process each of them in the order they were defined.
						Iterator<SKDObjectManagerInfo> objMgrInfoIterator = skdObjectInfo.getObjectManagerInfoIterator();
		
						while (objMgrInfoIterator.hasNext()) {
							// Get the MXObjectManager for this object.
							SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();
							// Obtain the data manager instance for this manager.
							Object dmgr = getDataManagerInstance(objectManagerInfo);
			
							if ((dmgr != null) && (dmgr instanceof ConstraintDataManager == false)) {
								Object [] params = { dmgr.getClass().getName()};
			
								if (BidiUtils.isBidiEnabled()) {
									// Apply BiDi formatting to the class name.
									params[0] = BidiUtils.buildAndPush("", "", (String) params[0], userInfo.getLangCode());
								}
			
								throw new SchedulerException("invalidclass", params);
							}
			
							// Now that we have the data manager, run the processing for this object.
							ConstraintDataManager cdmgr = (ConstraintDataManager) dmgr;
			
							if (cdmgr != null) {
								// Create the datamanager context object in order to pass it to 
								// the object reference.
								DataManagerContext context = createDataManagerContext(userInfo, project, refObjName);
								// Set the attributes for the data context and have the object load what's needed.
								cdmgr.setDataManagerContext(context);
								// Now process the constraint.
								cdmgr.loadConstraint(constraint, refObjName, object);	
							}
						}
						// Register the authorized application links for this constraint.
						setAuthourizeApplinkAppList(constraint, userInfo, appDescMap, authAppList);
					}	
				}
				
				// Now obtain all of the new constraints that were registered for this object type
				// and process those for initial load.
				ArrayList<MXConstraint> newConstraintList = constraintData.getNewConstraints(refObjName);
								
				// If there are no new constraints for this, then there is nothing to do.
				if (newConstraintList == null) {
					// getConstraints already filled the new-constraint index while building its
					// own, so the lookup above only reads it; a reference name with no new
					// constraints moves on to the next name.
					continue;
				}
				
				// There are new constraints to process. They are passed a null object
				// reference since there is no object for them.
				
				// Obtain the iterator for the object managers associated with this
				// object and process each of them in the order they were defined.
				Iterator<SKDObjectManagerInfo> objMgrInfoIterator = skdObjectInfo.getObjectManagerInfoIterator();
				
				// New constraints have no object, so each manager loads them with a null object.
				// They are never marked authorized, and removeUnauthorizedConstraints keeps them
				// because it skips constraints without _OBJECTID.
				while (objMgrInfoIterator.hasNext()) {
					// Get the MXObjectManager for this object.
					SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();
					// Obtain the data manager instance for this manager.
					Object dmgr = getDataManagerInstance(objectManagerInfo);
		
					if ((dmgr != null) && (dmgr instanceof ConstraintDataManager == false)) {
						Object [] params = { dmgr.getClass().getName()};
		
						if (BidiUtils.isBidiEnabled()) {
							// Apply BiDi formatting to the class name.
							params[0] = BidiUtils.buildAndPush("", "", (String) params[0], userInfo.getLangCode());
						}
		
						throw new SchedulerException("invalidclass", params);
					}
					
					// Now that we have the data manager, run the processing for this object.
					ConstraintDataManager cdmgr = (ConstraintDataManager) dmgr;
		
					if (cdmgr != null) {
						// Create the data context object in order to pass it to the object reference.
						DataManagerContext context = createDataManagerContext(userInfo, project, refObjName);
						// Set the attributes for the data context and have the object load what's needed.
						cdmgr.setDataManagerContext(context);
						// Loop through all of the new constraints and load them.
						Iterator<MXConstraint> newCIterator = newConstraintList.iterator();
						
						while (newCIterator.hasNext()) {
							// Get the next entry in the list for processing.
							MXConstraint newConstraint = newCIterator.next(); 
							// Load it without an object reference.
							cdmgr.loadConstraint(newConstraint, refObjName, null);
						}
					}
				}				
			}
		}
		// Now remove any constraint that wasn't authorized during the scan.
		removeUnauthorizedConstraints(model);
	}
	
	/**
	 * This method scans the constraints associated with the schedule and 
	 * removes those that have an object id but weren't marked as authorized.
	 * 
	 * @param model - application model required by the scheduler.
	 */
	protected void removeUnauthorizedConstraints(MXGanttModel model) {
		// List to hold those constraints that are not to be
		// used.
		ArrayList<MXConstraint> unauthorizedConstraints = new ArrayList<MXConstraint>();
		// Obtain the constraint iterator for this object.
		Iterator constraintIterator = model.constraintIterator();
		// Now iterate through all of the constraints in the model.
		while (constraintIterator.hasNext()) {
			// Get the constraint reference for this constraint.
			MXConstraint constraint = (MXConstraint) constraintIterator.next();
			// Obtain the object id property to determine if this object id is 
			// null. If it is, then don't process it.
			if (constraint.getProperty("_OBJECTID") == null) {
				continue;
			}
			// Obtain the authorized property flag to determine if this constraint
			// should be cleared or not
			Object propertyValue = constraint.getProperty("_AUTHORIZED");
			// If there's no property value defined, the constraint wasn't
			// authorized, so fail it.
			if (propertyValue == null) {
				unauthorizedConstraints.add(constraint); 
			}
			else {
				Boolean allowed = (Boolean) propertyValue;
				// The AUTHORIZED flag wasn't set, which means that the constraint should 
				// be removed.
				if (allowed.booleanValue() == false) {
					unauthorizedConstraints.add(constraint);
				}
			}
		}
		// Now remove the constraints that were collected.
		
		Iterator<MXConstraint> unauthReservationIterator = unauthorizedConstraints.iterator();
		while (unauthReservationIterator.hasNext()) {
			// Get the constraint to be unregistered.
			MXConstraint constraint = unauthReservationIterator.next();
			// Now remove all information related to the constraint from the model.
			model.removeConstraint(constraint);				
		}	
	}
	
	/**
	 * This method takes the unjoined node tree, removes the nodes that are not
	 * needed, then adds the remaining nodes to the resource hierarchy associated
	 * with the model under the resource of their data group.
	 * 
	 * @param unjoinedNodes - map of unjoined nodes by their ID.
	 * @param rootObject - the root object of the tree.
	 * @param dataGroupResourceMap - resources by data group name.
	 * @param model - application model required by the scheduler.
	 */
	protected void populateResourceNode(HashMap<String, MXHierarchyNode> unjoinedNodes, 
			                            Object rootObject, 
			                            HashMap<String, MXResource> dataGroupResourceMap, MXGanttModel model) {
		// Remove the nodes that don't need to be processed.
		removeUnnecessaryNodes(unjoinedNodes);
		
		// Create an iterator of the hash map so that we can process the nodes.
		Iterator keyIterator = unjoinedNodes.keySet().iterator();
		
		while (keyIterator.hasNext()) {
			// Grab the id attribute so we can grab the tree node.
			String id = (String) keyIterator.next();
			// Get the hierarchy node associated with the resource.
			MXHierarchyNode node = unjoinedNodes.get(id);
			// Grab the resource object from this node.
			Object object = node.getNodeElement().getElement();
						
			// Cast the object to a resource so we can grab its data group.
			MXResource generalResource = (MXResource) object;
			// Obtain the data group for this node and from this get the parent resource for
			// the tree.
			String dataGroupName = (String) generalResource.getProperty("_DATAGROUPNAME");
			MXResource dataGroupActivity = dataGroupResourceMap.get(dataGroupName);
			// Now go process the resource node. We have to do this recursively since
			// the children of this could also be nodes in the system.
			populateResourceNode(node, dataGroupActivity, model);
		}				
	}
	
	/**
	 * This helper method adds the resource of the node to the parent resource
	 * specified, then does the same recursively for the children of the node.
	 * 
	 * @param node - Hierarchy node containing the resource to be added.
	 * @param parentObject - The parent resource.
	 * @param model - Gantt model used to update the resource hierarchy.
	 */
	protected void populateResourceNode(MXHierarchyNode node, Object parentObject, MXGanttModel model) {
		// This is a resource node, so extract the object and call the method to
		// add it.
		Object object = node.getNodeElement().getElement();
		// Cast the object so we can add it to the model.
		MXResource generalResource = (MXResource) object;
		MXResource parentResource = (MXResource) parentObject;
		model.addResource(generalResource, parentResource);
		// Now go process each of the children from this parent node.
		node.reverseChildOrder();
		int childCount = node.getChildCount();
		
		for (int i = 0; i < childCount; i++) {
			MXHierarchyNode childNode = node.getChild(i);
			populateResourceNode(childNode, object, model);
		}
	}
	
	/**
	 * This method obtains all of the reservation information for this project from
	 * the database, adds the reservations to the model and builds the reservation
	 * data for use by later processes. Persistent properties are loaded from the
	 * reservation records.
	 *
	 * @param userInfo - the connected Maximo user.
	 * @param model - the application model required by the scheduler.
	 * @param project - MBO representing the project to access.
	 * @param activityMap - map of activities loaded for hierarchy building.
	 * @param resourceMap - map of resources loaded for hierarchy building.
	 * @return reservationData - the reservation data loaded so far.
	 */
	@SuppressWarnings({ "unchecked", "null" })
	protected ReservationData createReservationDataFromDB(UserInfo userInfo, MXGanttModel model, MboRemote project,
                                                          HashMap<String, MXActivity> activityMap,
                                                          HashMap<String, MXResource> resourceMap) throws MXException, RemoteException {
		// Hash map for all of the reservations that grouped by object name for the object type.
		HashMap<String, TreeSet<String>> objectNames = new HashMap<String, TreeSet<String>>();
		// List to hold all of the reservations after their creation
		ArrayList<MXReservation> reservationList = new ArrayList<MXReservation>();
		// Get a new instance of the reservation factory to create reservations.
		MXReservationFactory reservationFactory = getNewMXReservationFactoryInstance();
		// Get the MboSetRemote for the SKDRESERVATION object.	
		MboSetRemote reservationSet = project.getMboSet("SKDRESERVATION");
		// Retrieve all of the fields for the reservation set so we can grab the 
		// specific data properties we're interested in.
		reservationSet.setFlag(39, true);
		int i = 0;
		MboRemote reservation;
		boolean initializationNeeded = false;
		MXReservation generalReservation = null;
		
		// No order is set on the set, so reservations are read in its default order, which also
		// sets the order within each per-object list of the index.
		while ((reservation = reservationSet.getMbo(i++)) != null) {
			// Grab the activity and resource for this reservation.
			String activityId = reservation.getString("SKDACTIVITYID");
			// Activity and resource IDs are looked up in the maps built by the activity and
			// resource loads; an ID not loaded there yields null, which is passed to the factory
			// as is.
			String resourceId = reservation.getString("SKDRESOURCEID");
			String objectName = reservation.getString("OBJECTNAME");		
			String refObjectName = reservation.getString("REFOBJNAME");	
	
			// The object id and initialized flag are kept on the reservation so the
			// ReservationData index and initializeReservations can match it to its referenced
			// object.
			Long objectId = new Long(reservation.getLong("OBJECTID"));
			boolean reservationInitialized = reservation.getBoolean("INITIALIZED");
	
			// Record the reference object name under the object name so we know
			// which reservations to load with which type.
			TreeSet<String> refObjectNames = objectNames.get(objectName);
			
			if (refObjectNames == null) {
				refObjectNames = new TreeSet<String>();
				objectNames.put(objectName, refObjectNames);
			}
			
			refObjectNames.add(refObjectName);
			
			if (reservationInitialized == false) {
				initializationNeeded = true;
			}
			
			// Grab the activity object referenced by this reservation.
			MXActivity activity = activityMap.get(activityId);				
			// Grab the resource object referenced by this reservation.
			MXResource resource = resourceMap.get(resourceId);
			// Create the reservation for this resource and activity.
			generalReservation = reservationFactory.createReservation(resource, activity);
			// Save the object name for later processing.
			generalReservation.setProperty("_OBJECTNAME", objectName);
			// Save the reference object name to use when storing the reservation information
			// back in the DB.
			generalReservation.setProperty("_REFOBJECTNAME", refObjectName);
			// Save the unique key ID value for the data and initialized flag for later
			// processing.
			generalReservation.setProperty("_OBJECTID", objectId); 
			generalReservation.setProperty("_INITIALIZED", new Boolean(reservationInitialized));
			// Obtain the list of additional properties and map them accordingly.
			SKDDD skdDD = SKDDD.getSKDDD();
			// Now grab a reference to MaximoDD in order to grab the metadata type for
			// the attribute in use.
			MaximoDD maximoDD = getMaximoDD();			
			// Now we can retrieve the property information.
			HashMap<String, SKDPropertyInfo> propertyInfoMap = skdDD.getPropertyInfoMap("SKDRESERVATION", objectName);
			// Iterate through the map and add all of the persistent properties to the object.
			Iterator<String> propertyIterator = propertyInfoMap.keySet().iterator();
				
			while (propertyIterator.hasNext()) {
				// Obtain the property name for this object.
				String propertyName = propertyIterator.next();
				// Now retrieve the property information for this property.
				SKDPropertyInfo propertyInfo = propertyInfoMap.get(propertyName);
				// If this is a persistent property, then we'll grab the information
				// for it from the reservation record.
				if (propertyInfo.isPersistent() == true) {
					String skdAttributeName = propertyInfo.getSKDAttrName();
					// Skip the property if no skd attribute is defined for it.
					if ((skdAttributeName == null) || (skdAttributeName.equals(""))) {
						continue;
					}	
					
					// Verify that the skd attribute exists in the DD. If not, then
					// don't add it.
					MboSetInfo mboSetInfo = maximoDD.getMboSetInfo("SKDRESERVATION");
				
					MboValueInfo mboValueInfo = mboSetInfo.getMboValueInfo(skdAttributeName);
				
					// If the attribute isn't in the DD, skip it and move on. 
					if (mboValueInfo == null) {
						continue;
					}
					
					// Grab the attributes from this MBO that the property name maps to.
					String propVal = reservation.getString(propertyInfo.getSKDAttrName());
					
					if (BidiUtils.isBidiEnabled()) {
						// If the information returned needs to be processed as BiDi, then do the appropriate step.
						switch (mboValueInfo.getTypeAsInt()) {
							case 0:
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
							case 13:
							case 14:
								// Get the value associated with this property, taking into account BiDi processing.
								propVal = BidiUtils.applyBidiAttributes("SKDRESERVATION", 
																		propertyInfo.getSKDAttrName(),
																		propVal, 
																		project.getUserInfo().getLangCode());
								break;	
						}
					}
							
					generalReservation.setProperty(propertyName, propVal);
					// Grab the value of the attribute and add it to the value map.
					SKDPropertyValue skdPropValue = generalReservation.getValueHash().get(propertyName);
					// If no prop value was present, create one.
					if (skdPropValue == null) {
						skdPropValue = new SKDPropertyValue();
					}
					
					// Now populate this property with the appropriate data.
					populateSKDPropValue(skdPropValue, 
										 propertyName,
										 mboValueInfo.getTypeAsInt(),
										 reservation, 
										 propertyInfo.getSKDAttrName());
					// Associate this property object with the
					// reservation.
					generalReservation.getValueHash().put(propertyName, 
							skdPropValue);
				}
			}
			// Now add the reservation to the model.
			model.addReservation(generalReservation);						
			// Add the reservation to the list of new reservations.
			reservationList.add(generalReservation);
		}	
						
		// Now create the reservation data.
		ReservationData reservationData = new ReservationData();		
		// Set the object names onto the object.
		reservationData.setObjectNames(objectNames);
		// Set the reservation list onto the object.
		reservationData.setReservationList(reservationList);
		// Set the flag indicating whether or not initialization is required.
		reservationData.setInitializationNeeded(initializationNeeded);
		
		return reservationData;
	}
	
	// Helper method to obtain an instance of the reservation factory for object
	// creation.
	@SuppressWarnings("null")
	protected MXReservationFactory getNewMXReservationFactoryInstance() {
		return new MXReservation.Factory();
	}

	
	
	/**
	 * This class provides a representation of Reservation data that is
	 * extracted from the skdreservation table into objects that can be manipulated
	 * within the application.
	 */
	class ReservationData {
		HashMap<String, TreeSet<String>> objectNames = new HashMap<String, TreeSet<String>>();
		ArrayList<MXReservation> reservationList = new ArrayList<MXReservation>();
		boolean initializationNeeded = false;
		/**
		 * Lazy index from reference object name to object id to the list of reservations on that
		 * object, built on the first getReservations call.
		 */
		HashMap<String, HashMap<Long, ArrayList<MXReservation>>> dataByObjectName = null;
		
		/**
		 * @return Returns the objectNames.
		 */
		public HashMap<String, TreeSet<String>> getObjectNames() {
			return objectNames;
		}
		
		/**
		 * Returns all reserved object names, including reference object names.
		 * 
		 * @return the object names and reference object names
		 */
		public Set<String> getAllObjectNames() {
			TreeSet<String> allObjectNames = new TreeSet<String>();
			
			Iterator<String> objNameIterator = objectNames.keySet().iterator();
			while (objNameIterator.hasNext()) {
				String objectName = objNameIterator.next();
				allObjectNames.add(objectName);
				
				TreeSet<String> refObjectNameSet = objectNames.get(objectName);
				Iterator<String> refObjNameIterator = refObjectNameSet.iterator();
				while (refObjNameIterator.hasNext()) {
					String refObjectName = refObjNameIterator.next();
					
					allObjectNames.add(refObjectName);
				}
			}
			
			return allObjectNames;
		}
		
		/**
		 * @param objectNames The objectNames to set.
		 */
		public void setObjectNames(HashMap<String, TreeSet<String>> objectNames) {
			this.objectNames = objectNames;
		}
		
		/**
		 * @return Returns the reservationList.
		 */
		public ArrayList<MXReservation> getReservationList() {
			return reservationList;
		}
		
		/**
		 * @param reservationList The reservationList to set.
		 */
		public void setReservationList(ArrayList<MXReservation> reservationList) {
			this.reservationList = reservationList;
		}
		
		/**
		 * @return Returns the initializationNeeded.
		 */
		public boolean isInitializationNeeded() {
			return initializationNeeded;
		}
		
		/**
		 * @param initializationNeeded The initializationNeeded to set.
		 */
		public void setInitializationNeeded(boolean initializationNeeded) {
			this.initializationNeeded = initializationNeeded;
		}
		
		public HashMap<Long, ArrayList<MXReservation>> getReservations(String reservationObjectName) {
			
			// Unlike the activity and resource indexes, no reservation is dropped: all
			// reservations with the same reference object and id share one list, in reading order.
			// Two reservations on object 42 of WORKORDER give WORKORDER to 42 to [r1, r2].
			if (dataByObjectName == null) {
				dataByObjectName = new HashMap<String, HashMap<Long, ArrayList<MXReservation>>>();
				Iterator<MXReservation> valueIterator = reservationList.iterator();
				while (valueIterator.hasNext()) {
					MXReservation object = valueIterator.next();
					
					String objectName = (String)object.getProperty("_REFOBJECTNAME");
					Long objectId = (Long)object.getProperty("_OBJECTID");
				
					HashMap<Long, ArrayList<MXReservation>> objReservations = dataByObjectName.get(objectName);
					if (objReservations == null) {
						objReservations = new HashMap<Long, ArrayList<MXReservation>>();
						ArrayList<MXReservation> resList = new ArrayList<MXReservation>();
						resList.add(object);
						objReservations.put(objectId, resList);
						dataByObjectName.put(objectName, objReservations);
					} else {
						ArrayList<MXReservation> resList = objReservations.get(objectId);
						if (resList == null) {
							resList = new ArrayList<MXReservation>();
							resList.add(object);
							objReservations.put(objectId, resList);
						} else {
							resList.add(object);
							// The list is already in the map, so this put changes nothing.
							objReservations.put(objectId, resList);
						}
					}
				}
			}
			
			HashMap<Long, ArrayList<MXReservation>> objReservations = dataByObjectName.get(reservationObjectName);
			
			return objReservations;
		}
	}
	/**
	 * Initializes uninitialized reservations like initializeActivities, except that every
	 * reservation in an object's list is handed to the managers with the same referenced object,
	 * and the context names the SKD object name.
	 */
	protected ArrayList<MXReservation> initializeReservations(UserInfo userInfo, MboRemote project, ReservationData reservationData) 
	      throws MXException, RemoteException {
		HashMap<String, TreeSet<String>> objectNames = reservationData.getObjectNames();
		MXServer mxServer = getMXServer();
		MaximoDD dd = getMaximoDD();
		SKDDD skdDD = SKDDD.getSKDDD();
		HashMap<String, SKDObjectInfo> objInfoMap = skdDD.getObjectInfoMapBySKDObjectName("SKDRESERVATION");
		ArrayList<MXReservation> modifiedReservations = new ArrayList<MXReservation>();
		
		Iterator objNameIterator = objectNames.keySet().iterator();
		while (objNameIterator.hasNext()) {
			String objectName = (String)objNameIterator.next();
			
			SKDObjectInfo skdObjectInfo = objInfoMap.get(objectName);
			
			TreeSet<String> refObjectNameSet = objectNames.get(objectName);
			
			Iterator<String> refObjIterator = refObjectNameSet.iterator();
			while (refObjIterator.hasNext()) {
				String refObjName = refObjIterator.next();

				MboSetRemote objectSet = mxServer.getMboSet(refObjName, project.getUserInfo());
				String uniqueIdName = dd.getMboSetInfo(refObjName).getUniqueIDName();
				StringBuffer whereBuf = new StringBuffer();
				whereBuf.append(uniqueIdName);
				whereBuf.append(" in (select objectid from skdreservation where skdprojectid = ");
				whereBuf.append(project.getUniqueIDValue());
				whereBuf.append(" and refobjname = '");
				whereBuf.append(refObjName);
				whereBuf.append("')");
				objectSet.setWhere(whereBuf.toString());
				objectSet.setFlag(39L, true);
				
				HashMap<Long, ArrayList<MXReservation>> reservationsByObjectId = 
					reservationData.getReservations(refObjName);
				
				// Loops until getMbo returns null; the else branch at the bottom breaks out.
				for (int i = 0;true; i++) {
					MboRemote object = objectSet.getMbo(i);
					
					if (object != null) {
						Long objectId = new Long(object.getUniqueIDValue());
						ArrayList<MXReservation> resList = reservationsByObjectId.get(objectId);
						if (resList != null) {
							for (int k = 0; k < resList.size(); k++) {
								MXReservation reservation = resList.get(k);
								if (reservation != null) {
									
									Boolean reservationInitialized = 
											(Boolean)reservation.getProperty("_INITIALIZED");
									
									//if the reservation is not already initialized, we want to 
									//initialize it.
									if (! reservationInitialized.booleanValue()) {
										Iterator<SKDObjectManagerInfo> objMgrInfoIterator = 
											skdObjectInfo.getObjectManagerInfoIterator();
										
										//iterate through and process the reservation with each 
										//of the business logic classes that are registered 
										//with the object type.
										while (objMgrInfoIterator.hasNext()) {
											SKDObjectManagerInfo objectManagerInfo = 
												objMgrInfoIterator.next();
											
											Object dmgr = getDataManagerInstance(objectManagerInfo);
											if (dmgr == null) continue;
											
											if (!(dmgr instanceof ReservationDataManager)) {
												Object[] params = {dmgr.getClass().getName()};
												if (BidiUtils.isBidiEnabled())
													params[0] = BidiUtils.buildAndPush("", "", (String)params[0], userInfo.getLangCode());
												throw new SchedulerException("invalidclass", params);
											}

		  									ReservationDataManager rdmgr = (ReservationDataManager)dmgr;
		  									DataManagerContext context = createDataManagerContext(userInfo, 
		  											project, objectName);
		  									rdmgr.setDataManagerContext(context);
		  									
		  									rdmgr.initializeReservation(reservation, refObjName, 
		  											object);
		  								}
										
										// Checked after all managers ran, so each modified
										// reservation is listed once.
										if (reservation.isModified()) {
		  									modifiedReservations.add(reservation);
										}
		  							}
			 					}
		  					}
						}
					} else break;
				}

			}
		}
		
		return modifiedReservations;
	}

	/**
	 * Returns for an empty list, writes one update per reservation with modified persistent
	 * attributes, then marks all project reservations initialized. On failure only the statements
	 * are closed before rethrowing failedtosaveinitreservations; the connection is freed in
	 * finally.
	 */
	public void saveInitializedReservationChanges(UserInfo userInfo, MboRemote project, 
			ArrayList<MXReservation> modifiedReservations) throws MXException, RemoteException {
		
		if (modifiedReservations.size() <= 0) return;
		
		SKDDD skdDD = SKDDD.getSKDDD();
		MXServer mxServer = getMXServer();
		MaximoDD maximoDD = getMaximoDD();
		Connection connection = null;
		DBManager dbManager = mxServer.getDBManager();
		connection = dbManager.getConnection(userInfo.getConnectionKey());
		PreparedStatement pStmt = null;
      	PreparedStatement pStmt1 = null;
		
		try {
			Iterator modifiedReservationIterator = modifiedReservations.iterator();
			while (modifiedReservationIterator.hasNext()) {
				MXReservation reservation = (MXReservation)modifiedReservationIterator.next();
								
				// Reservations have no dummy entries, so none are skipped before collecting
				// attributes.
				ArrayList<String> modifiedPersistentAttributes = new ArrayList<String>();
				String objectName = (String)reservation.getProperty("_OBJECTNAME");
				
				Iterator modifiedPropIterator = reservation.getModifiedProperties();
				while (modifiedPropIterator.hasNext()) {
					String propertyName = (String)modifiedPropIterator.next();
					
					// If property is persisted, add attribute to update
					
					SKDPropertyInfo propertyInfo = 
						skdDD.getPropertyInfo("SKDRESERVATION", objectName, 
								propertyName);
					if (propertyInfo == null) {
						continue;
					}

					if (propertyInfo.isPersistent()) {
						
						String skdAttributeName = propertyInfo.getSKDAttrName();
						if (skdAttributeName == null || skdAttributeName.equals("")){
							continue;
						}
						
						MboSetInfo mboSetInfo = maximoDD.getMboSetInfo("SKDRESERVATION");
						MboValueInfo mboValueInfo = mboSetInfo.getMboValueInfo(skdAttributeName);
						if (mboValueInfo == null) {
							continue;
						}
					
						modifiedPersistentAttributes.add(skdAttributeName);
					}
					
				}
				
				if (modifiedPersistentAttributes.size() <= 0) {
					continue;
				}
				
				// construct update statement for the modified persistent attributes
				StringBuffer updateSqlBuf = new StringBuffer();
				updateSqlBuf.append("update skdreservation set modified = 1, initialized = 1, ");
				for (int i=0; i< modifiedPersistentAttributes.size(); i++) {
					
					if (i > 0) {
						updateSqlBuf.append(", ");
					}
					
					String attrName = modifiedPersistentAttributes.get(i);
					updateSqlBuf.append(attrName);
					updateSqlBuf.append(" = ? ");
				}
				
				updateSqlBuf.append(" where skdprojectid = ? and objectname = ? and objectid = ? ");
				
				MXLogger sqlLogger = getSqlLogger();
		      	if (sqlLogger.isInfoEnabled()) {
		      		sqlLogger.info(updateSqlBuf.toString());
		      	}
		      	pStmt = connection.prepareStatement(updateSqlBuf.toString());
		      	
		      	// Bind order follows the statement text: attribute values in list order, then
		      	// project id, object name and object id.
		      	int pStmtIndex = 1;
		      	for (int i=0; i< modifiedPersistentAttributes.size(); i++) {
					String attrName = modifiedPersistentAttributes.get(i);
					Object propValue = reservation.getProperty(attrName);
					if (sqlLogger.isInfoEnabled()) {
						sqlLogger.info("Bind value for " + attrName + ": " + propValue);
	      			}
					pStmt.setObject(pStmtIndex, propValue);
					pStmtIndex ++;
				}
		      	
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info("Bind value for skdprojectid:" + project.getUniqueIDValue());
      			}
				pStmt.setLong(pStmtIndex++, project.getUniqueIDValue());
				
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info("Bind value for objectname:" + reservation.getProperty("_OBJECTNAME"));
      			}
				pStmt.setString(pStmtIndex++, (String)reservation.getProperty("_OBJECTNAME"));
				
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info("Bind value for objectid:" + reservation.getProperty("_OBJECTID"));
      			}
				pStmt.setLong(pStmtIndex++, (Long)reservation.getProperty("_OBJECTID"));
				
				pStmt.executeUpdate();
				pStmt.close();
				pStmt = null;
			}
			
			StringBuffer updateSqlBuf = new StringBuffer();
			updateSqlBuf.append("update skdreservation set initialized = 1 ");
			updateSqlBuf.append(" where skdprojectid = ? ");

			pStmt1 = connection.prepareStatement(updateSqlBuf.toString());

			int pStmtIndex = 1;
			MXLogger sqlLogger = getSqlLogger();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info("Bind value for skdprojectid:" + project.getUniqueIDValue());
			}
			pStmt1.setLong(pStmtIndex++, project.getUniqueIDValue());

			pStmt1.executeUpdate();
			pStmt1.close();
			pStmt1 = null;
		} catch (Exception ex) {
      		// free statement
      		try {
      			if (pStmt != null) pStmt.close();
      		} catch (Exception ex1) {}
      		
      	  	try {
      			if (pStmt1 != null) pStmt1.close();
      	  	} catch (Exception ex1) {}

      
			Object[] params = {project.getString("name")};
			if (BidiUtils.isBidiEnabled())
				params[0] = BidiUtils.buildAndPush(project.getThisMboSet().getMboSetInfo(), "name",(String)params[0],project.getUserInfo().getLangCode());
			if (getServiceLogger().isErrorEnabled()) {
				getServiceLogger().error(ex);
			}
			throw new SchedulerException("failedtosaveinitreservations", params, ex);
		} finally {
			
			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
	}
	
	/**
	 * Creates a ReservationData object, which contains MXReservation objects for all of
	 * the activities defined on the project.
	 * 
	 * @param userInfo
	 * @param model
	 * @param project
	 * @param activityData
	 * @param resourceData
	 * @return
	 * @throws MXException
	 * @throws RemoteException
	 */
	protected ReservationData loadReservations(UserInfo userInfo, MXGanttModel model, 
			MboRemote project,ActivityData activityData, ResourceData resourceData) 
			throws MXException, RemoteException {
		
		HashMap<String, MXActivity> activityMap = activityData.getActivityMap();
		HashMap<String, MXResource> resourceMap = resourceData.getResourceMap();
		
		// The activity and resource maps link each reservation to its objects by ID, which is why
		// getModel loads activities and resources before reservations.
		ReservationData reservationData = createReservationDataFromDB(userInfo, model, project, 
				activityMap, resourceMap);
		
		boolean initializationNeeded = reservationData.isInitializationNeeded();
		
		//initialize uninitialized reservations and save the changes
		if (initializationNeeded) {
			
			ArrayList<MXReservation> modifiedReservations = initializeReservations(userInfo, 
					project, reservationData);
			
			saveInitializedReservationChanges(userInfo, project, 
					modifiedReservations);

		}
		
		return reservationData;
	}	
	
	/**
	 * Creates a ConstraintData object, which contains MXConstraint objects for all
	 * of the constraints defined on the project.
	 * 
	 * @param userInfo
	 * @param model
	 * @param project
	 * @return
	 * @throws MXException
	 * @throws RemoteException
	 */
	protected ConstraintData createConstraintDataFromDB(UserInfo userInfo, MXGanttModel model, 
			MboRemote project, HashMap<String, MXActivity> activityMap) 
			throws MXException, RemoteException {
	
		HashMap<String, TreeSet<String>> objectNames = new HashMap<String, TreeSet<String>>();
		ArrayList<MXConstraint> constraintList = new ArrayList<MXConstraint>();
		MXConstraintFactory constraintFactory = getNewMXConstraintFactoryInstance();
		
		MboSetRemote constraintSet = project.getMboSet("SKDCONSTRAINT");
		// Rows flagged deleted are left out; commitModifiedModelChanges removes them from the
		// table later.
		constraintSet.setWhere("(deleted is null or deleted = 0)");
		constraintSet.setFlag(39L, true);
	
		boolean initializationNeeded = false;
		MXConstraint generalConstraint = null;
		for (int j = 0;true; j++) {
			MboRemote constraint = constraintSet.getMbo(j);
			if (constraint != null) {
				String fromActivityId = constraint.getString("FROMACTIVITYID");
				String toActivityId = constraint.getString("TOACTIVITYID");
				String type = constraint.getString("TYPE");
				String objectName = constraint.getString("OBJECTNAME");
				String refObjectName = constraint.getString("REFOBJNAME");
				// OBJECTID is read for every row but stored only when the column is not null; a
				// constraint without _OBJECTID counts as new in ConstraintData and is loaded
				// without an object.
				Long objectId = constraint.getLong("OBJECTID");
				boolean constraintInitialized = constraint.getBoolean("INITIALIZED");
				
				TreeSet<String> refObjectNames = objectNames.get(objectName);
				if (refObjectNames == null) {
					refObjectNames = new TreeSet<String>();
					objectNames.put(objectName, refObjectNames);
				}
				
				refObjectNames.add(refObjectName);
				
				if (!constraintInitialized) {
					initializationNeeded = true;
				}
				
	      		MXActivity fromActivity = activityMap.get(fromActivityId);
	      		MXActivity toActivity = activityMap.get(toActivityId);
	      		IlvConstraintType cType = null;
	      		// The saved TYPE is matched ignoring case to the four constraint types; any other
	      		// text leaves the type null, and the raw text is always kept in
	      		// _SAVEDCONSTRAINTTYPE.
	      		if (type.equalsIgnoreCase("END_END")) {
	      			cType = IlvConstraintType.END_END;
	      		} else if (type.equalsIgnoreCase("END_START")) {
	      			cType = IlvConstraintType.END_START;
	      		} else if (type.equalsIgnoreCase("START_END")) {
	      			cType = IlvConstraintType.START_END;
	      		} else if (type.equalsIgnoreCase("START_START")) {
	      			cType = IlvConstraintType.START_START;
	      		}
	      		generalConstraint = constraintFactory.createConstraint(fromActivity, toActivity, cType);
	      		generalConstraint.setProperty("_OBJECTNAME", objectName);
	      		generalConstraint.setProperty("_REFOBJECTNAME", refObjectName);
	      		generalConstraint.setProperty("_SAVEDCONSTRAINTTYPE", type);
	      		if (!constraint.isNull("OBJECTID")) {
	      			generalConstraint.setProperty("_OBJECTID", objectId);
	      		}
	      		generalConstraint.setProperty("_INITIALIZED", new Boolean(constraintInitialized));
	      		
	      		// Persistent properties are copied from SKDCONSTRAINT columns as for the other
	      		// record kinds, both as string and as typed value.
	      		SKDDD skdDD = SKDDD.getSKDDD();
	      		MaximoDD maximoDD = getMaximoDD();
	      		// copy persistent property values from the constraint record
	      		HashMap<String, SKDPropertyInfo> propertyInfoMap = 
	      			skdDD.getPropertyInfoMap("SKDCONSTRAINT", objectName);
	      		Iterator<String> propertyIterator = propertyInfoMap.keySet().iterator();
	      		while (propertyIterator.hasNext()) {
	      			String propertyName = propertyIterator.next();
	      			
	      			SKDPropertyInfo propertyInfo = propertyInfoMap.get(propertyName);
	      			if (propertyInfo.isPersistent()) {
	      				String skdAttributeName = propertyInfo.getSKDAttrName();
	      				if (skdAttributeName == null || skdAttributeName.equals("")) {
	      					continue;
	      				}
						
						MboSetInfo mboSetInfo = maximoDD.getMboSetInfo("SKDCONSTRAINT");
						MboValueInfo mboValueInfo = mboSetInfo.getMboValueInfo(skdAttributeName);
						if (mboValueInfo == null) {
							continue;
						}
						
	      				String propVal = constraint.getString(propertyInfo.getSKDAttrName());
	      				if (BidiUtils.isBidiEnabled()) {
	   						int type1 = mboValueInfo.getTypeAsInt();
	   						// apply bidi attributes to character typed values
	   						switch (type1) {
	   							case 0:
	   							case 1:
	   							case 2:
	   							case 3:
	   							case 4:
	   							case 5:
	   							case 13:
	   							case 14:
	   								propVal = BidiUtils.applyBidiAttributes("SKDCONSTRAINT",propertyInfo.getSKDAttrName(),propVal,project.getUserInfo().getLangCode());
	   								break;
	   							default:
	   								break;
	   						}
	   					}
	      				generalConstraint.setProperty(propertyName, propVal);
		      			SKDPropertyValue skdPropValue = generalConstraint.getValueHash().get(propertyName);
		      			
		      			if (skdPropValue == null) {
		      				skdPropValue = new SKDPropertyValue();
		      			}
	      				populateSKDPropValue(skdPropValue, propertyName, mboValueInfo.getTypeAsInt(), constraint, propertyInfo.getSKDAttrName());
	  	   				generalConstraint.getValueHash().put(propertyName, skdPropValue);
	      			}
	      		}
	      		
				// Each constraint joins the model at once and also the list that ConstraintData
				// indexes later.
				model.addConstraint(generalConstraint);
				constraintList.add(generalConstraint);
			} else break;
		}
		
		ConstraintData constraintData = new ConstraintData();
		constraintData.setObjectNames(objectNames);
		constraintData.setConstraintList(constraintList);
		constraintData.setInitializationNeeded(initializationNeeded);
		
		return constraintData;
	}	
	
	protected MXConstraintFactory getNewMXConstraintFactoryInstance() {
		return new MXConstraint.Factory();
	}

	/**
	 * Constraint counterpart of the other data holders, with a second index for constraints that
	 * have no object id.
	 */
	class ConstraintData {
		HashMap<String, TreeSet<String>> objectNames = new HashMap<String, TreeSet<String>>();
		ArrayList<MXConstraint> constraintList = new ArrayList<MXConstraint>();
		boolean initializationNeeded = false;
		HashMap<String, HashMap<Long, MXConstraint>> dataByObjectName = null;
		/**
		 * Reference object name to the constraints lacking _OBJECTID, filled by whichever of
		 * getConstraints or getNewConstraints runs first.
		 */
		HashMap<String, ArrayList<MXConstraint>> newConstraints = null;

		public HashMap<String, TreeSet<String>> getObjectNames() {
			return objectNames;
		}

		public Set<String> getAllObjectNames() {
			TreeSet<String> allObjectNames = new TreeSet<String>();
			Iterator<String> objNameIterator = objectNames.keySet().iterator();
			while (objNameIterator.hasNext()) {
				String objectName = objNameIterator.next();
				allObjectNames.add(objectName);
				TreeSet<String> refObjectNameSet = objectNames.get(objectName);
				Iterator<String> refObjNameIterator = refObjectNameSet
						.iterator();
				while (refObjNameIterator.hasNext()) {
					String refObjectName = refObjNameIterator.next();
					allObjectNames.add(refObjectName);
				}
			}
			return allObjectNames;
		}

		public void setObjectNames(HashMap<String, TreeSet<String>> objectNames) {
			this.objectNames = objectNames;
		}

		public ArrayList<MXConstraint> getConstraintList() {
			return constraintList;
		}

		public void setConstraintList(ArrayList<MXConstraint> constraintList) {
			this.constraintList = constraintList;
		}

		public boolean isInitializationNeeded() {
			return initializationNeeded;
		}

		public void setInitializationNeeded(boolean initializationNeeded) {
			this.initializationNeeded = initializationNeeded;
		}

		/**
		 * Get a list of constraints indexed by ID for a specific object name.
		 */
		public HashMap<Long, MXConstraint> getConstraints(
				String constraintObjectName) {
			// Builds both indexes on the first call. Constraints without an object id go into
			// newConstraints and also into the by-id map under a null key; for a shared reference
			// object and id the first constraint met wins. c1 with id 7 and c2 without id, both on
			// WORKORDER, give {7: c1, null: c2} and new list [c2].
			if (dataByObjectName == null) {
				dataByObjectName = new HashMap<String, HashMap<Long, MXConstraint>>();
				Iterator<MXConstraint> valueIterator = constraintList
						.iterator();
				while (valueIterator.hasNext()) {
					MXConstraint object = valueIterator.next();
					String objectName = (String) object
							.getProperty("_REFOBJECTNAME");
					Long objectId = (Long) object.getProperty("_OBJECTID");
					if (objectId == null) {
						if (newConstraints == null) {
							newConstraints = new HashMap<String, ArrayList<MXConstraint>>();
						}
						ArrayList<MXConstraint> cList = newConstraints
								.get(objectName);
						if (cList == null) {
							cList = new ArrayList<MXConstraint>();
							newConstraints.put(objectName, cList);
						}
						cList.add(object);
					}
					HashMap<Long, MXConstraint> objConstraints = dataByObjectName
							.get(objectName);
					if (objConstraints == null) {
						objConstraints = new HashMap<Long, MXConstraint>();
						objConstraints.put(objectId, object);
						dataByObjectName.put(objectName, objConstraints);
					} else {
						MXConstraint constraint = objConstraints.get(objectId);
						if (constraint == null) {
							objConstraints.put(objectId, object);
						}
					}
				}
			}

			HashMap<Long, MXConstraint> objConstraints = dataByObjectName
					.get(constraintObjectName);
			return objConstraints;
		}

		public ArrayList<MXConstraint> getNewConstraints(
				String constraintObjectName) {
			// Builds only the new-constraint index when getConstraints has not already done so;
			// scanConstraints calls getConstraints first.
			if (newConstraints == null) {
				newConstraints = new HashMap<String, ArrayList<MXConstraint>>();
				Iterator<MXConstraint> valueIterator = constraintList
						.iterator();
				while (valueIterator.hasNext()) {
					MXConstraint object = valueIterator.next();
					String objectName = (String) object
							.getProperty("_REFOBJECTNAME");
					Long objectId = (Long) object.getProperty("_OBJECTID");
					if (objectId == null) {
						ArrayList<MXConstraint> cList = newConstraints
								.get(objectName);
						if (cList == null) {
							cList = new ArrayList<MXConstraint>();
							newConstraints.put(objectName, cList);
						}
						cList.add(object);
					}
				}
			}
			ArrayList<MXConstraint> cList = newConstraints
					.get(constraintObjectName);
			return cList;
		}
	}

	/**
	 * Initializes uninitialized constraints through their managers, with contexts naming the SKD
	 * object name. Constraints without an object id never match a referenced object here, so this
	 * method never initializes them.
	 */
	protected ArrayList<MXConstraint> initializeConstraints(
			UserInfo userInfo, MboRemote project, ConstraintData constraintData)
			throws MXException, RemoteException {
		HashMap<String, TreeSet<String>> objectNames = constraintData
				.getObjectNames();
		MXServer mxServer = getMXServer();
		MaximoDD dd = getMaximoDD();
		SKDDD skdDD = SKDDD.getSKDDD();
		HashMap<String, SKDObjectInfo> objInfoMap = skdDD
				.getObjectInfoMapBySKDObjectName("SKDCONSTRAINT");
		ArrayList<MXConstraint> modifiedConstraints = new ArrayList<MXConstraint>();
		Iterator objNameIterator = objectNames.keySet().iterator();
		while (objNameIterator.hasNext()) {
			String objectName = (String) objNameIterator.next();
			SKDObjectInfo skdObjectInfo = objInfoMap.get(objectName);
			TreeSet<String> refObjectNameSet = objectNames.get(objectName);
			Iterator<String> refObjIterator = refObjectNameSet.iterator();
			while (refObjIterator.hasNext()) {
				String refObjName = refObjIterator.next();
				MboSetRemote objectSet = mxServer.getMboSet(refObjName, project
						.getUserInfo());
				String uniqueIdName = dd.getMboSetInfo(refObjName)
						.getUniqueIDName();
				StringBuffer whereBuf = new StringBuffer();
				whereBuf.append(uniqueIdName);
				whereBuf
						.append(" in (select objectid from skdconstraint where skdprojectid = ");
				whereBuf.append(project.getUniqueIDValue());
				whereBuf.append(" and refobjname = '");
				whereBuf.append(refObjName);
				whereBuf.append("')");
				objectSet.setWhere(whereBuf.toString());
				objectSet.setFlag(39L, true);
				HashMap<Long, MXConstraint> constraintsByObjectId = constraintData
						.getConstraints(refObjName);
				int i = 0;
				while (true) {
					MboRemote object = objectSet.getMbo(i);
					if (object == null) {
						break;
					}
					i++;
					Long objectId = new Long(object.getUniqueIDValue());
					MXConstraint constraint = constraintsByObjectId
							.get(objectId);
					if (constraint != null) {
						Boolean constraintInitialized = (Boolean) constraint
								.getProperty("_INITIALIZED");
						if (!constraintInitialized) {
							Iterator<SKDObjectManagerInfo> objMgrInfoIterator = skdObjectInfo
									.getObjectManagerInfoIterator();
							while (objMgrInfoIterator.hasNext()) {
								SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator
										.next();
								Object dmgr = getDataManagerInstance(objectManagerInfo);
								if (dmgr == null) {
									continue;
								}
								if (!(dmgr instanceof ConstraintDataManager)) {
									Object[] params = { dmgr.getClass()
											.getName() };
									if (BidiUtils.isBidiEnabled()) {
										params[0] = BidiUtils.buildAndPush("",
												"", (String) params[0],
												userInfo.getLangCode());
									}
									throw new SchedulerException(
											"invalidclass", params);
								}
								ConstraintDataManager cdmgr = (ConstraintDataManager) dmgr;
								DataManagerContext context = createDataManagerContext(
										userInfo, project, objectName);
								cdmgr.setDataManagerContext(context);
								cdmgr.initializeConstraint(constraint,
										refObjName, object);
							}
							if (constraint.isModified()) {
								modifiedConstraints.add(constraint);
							}
						}
					}
				}
			}
		}

		return modifiedConstraints;
	}

	/**
	 * Saves modified persistent constraint attributes with one update per constraint, then marks
	 * all project constraints initialized; an empty list returns before anything runs.
	 */
	protected void saveInitializedConstraintChanges(UserInfo userInfo,
			MboRemote project, ArrayList<MXConstraint> modifiedConstraints)
			throws MXException, RemoteException {
		if (modifiedConstraints.size() <= 0) {
			return;
		}

		SKDDD skdDD = SKDDD.getSKDDD();

		MXServer mxServer = getMXServer();
		MaximoDD maximoDD = getMaximoDD();
		Connection connection = null;
		DBManager dbManager = mxServer.getDBManager();
		connection = dbManager.getConnection(userInfo.getConnectionKey());
		PreparedStatement pStmt = null;
		PreparedStatement pStmt1 = null;
		try {
			Iterator modifiedConstraintIterator = modifiedConstraints
					.iterator();
			while (modifiedConstraintIterator.hasNext()) {
				MXConstraint constraint = (MXConstraint) modifiedConstraintIterator
						.next();
				ArrayList<String> modifiedPersistentAttributes = new ArrayList<String>();
				String objectName = (String) constraint
						.getProperty("_OBJECTNAME");
				Iterator modifiedPropIterator = constraint
						.getModifiedProperties();
				while (modifiedPropIterator.hasNext()) {
					String propertyName = (String) modifiedPropIterator.next();
					SKDPropertyInfo propertyInfo = skdDD.getPropertyInfo(
							"SKDCONSTRAINT", objectName, propertyName);
					// Only persistent properties whose SKD attribute exists on SKDCONSTRAINT reach
					// the update.
					if (propertyInfo == null || !propertyInfo.isPersistent()) {
						continue;
					}
					String skdAttributeName = propertyInfo.getSKDAttrName();
					if (skdAttributeName == null
							|| skdAttributeName.equals("")) {
						continue;
					}
					MboSetInfo mboSetInfo = maximoDD
							.getMboSetInfo("SKDCONSTRAINT");
					MboValueInfo mboValueInfo = mboSetInfo
							.getMboValueInfo(skdAttributeName);
					if (mboValueInfo == null) {
						continue;
					}
					modifiedPersistentAttributes.add(skdAttributeName);
				}
				if (modifiedPersistentAttributes.size() <= 0) {
					continue;
				}

				StringBuffer updateSqlBuf = new StringBuffer();
				updateSqlBuf
						.append("update skdconstraint set modified = 1, initialized = 1, ");
				for (int i = 0; i < modifiedPersistentAttributes.size(); i++) {
					if (i > 0) {
						updateSqlBuf.append(", ");
					}
					String attrName = modifiedPersistentAttributes
							.get(i);
					updateSqlBuf.append(attrName);
					updateSqlBuf.append(" = ? ");
				}
				updateSqlBuf
						.append(" where skdprojectid = ? and objectname = ? and objectid = ? ");

				MXLogger sqlLogger = getSqlLogger();

				if (sqlLogger.isInfoEnabled())
					sqlLogger.info(updateSqlBuf.toString());
				pStmt = connection.prepareStatement(updateSqlBuf.toString());
				int pStmtIndex = 1;
				for (int i = 0; i < modifiedPersistentAttributes.size(); i++) {
					String attrName = modifiedPersistentAttributes
							.get(i);
					Object propValue = constraint.getProperty(attrName);
					if (sqlLogger.isInfoEnabled())
						sqlLogger
								.info("Bind value for " + attrName + ": " + propValue);
					pStmt.setObject(pStmtIndex, propValue);
					pStmtIndex++;
				}
				if (sqlLogger.isInfoEnabled())
					sqlLogger.info("Bind value for skdprojectid:"
							+ project.getUniqueIDValue());
				pStmt.setLong(pStmtIndex++, project.getUniqueIDValue());
				if (sqlLogger.isInfoEnabled())
					sqlLogger.info("Bind value for objectname:"
							+ constraint.getProperty("_OBJECTNAME"));
				pStmt
						.setString(pStmtIndex++, (String) constraint
								.getProperty("_OBJECTNAME"));
				if (sqlLogger.isInfoEnabled())
					sqlLogger.info("Bind value for objectid:"
							+ constraint.getProperty("_OBJECTID"));
				pStmt.setLong(pStmtIndex++, (Long) constraint
						.getProperty("_OBJECTID"));
				pStmt.executeUpdate();
				pStmt.close();
				pStmt = null;
			}

			StringBuffer updateSqlBuf = new StringBuffer();
			updateSqlBuf.append("update skdconstraint set initialized = 1 ");
			updateSqlBuf.append(" where skdprojectid = ? ");
			pStmt1 = connection.prepareStatement(updateSqlBuf.toString());
			int pStmtIndex = 1;
			MXLogger sqlLogger = getSqlLogger();
			if (sqlLogger.isInfoEnabled())
				sqlLogger.info("Bind value for skdprojectid:"
						+ project.getUniqueIDValue());
			pStmt1.setLong(pStmtIndex++, project.getUniqueIDValue());
			pStmt1.executeUpdate();
			pStmt1.close();
			pStmt1 = null;
		} catch (Exception ex) {
			try {
				if (pStmt != null) {
					pStmt.close();
				}
			} catch (Exception ex1) {
				// Ignore exceptions here
			}

			try {
				if (pStmt1 != null) {
					pStmt1.close();
				}
			} catch (Exception ex1) {
				// Ignore exceptions at this point
			}

			Object[] params = { project.getString("name") };
			if (BidiUtils.isBidiEnabled()) {
				params[0] = BidiUtils.buildAndPush(
						project.getThisMboSet().getMboSetInfo(), "name",
						(String) params[0], project.getUserInfo().getLangCode());
			}

			if (getServiceLogger().isErrorEnabled()) {
				getServiceLogger().error(ex);
			}
			throw new SchedulerException("failedtosaveinitconstraints", params,
					ex);
		} finally {
			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
	}

	/**
	 * Needs the activity data so each constraint can be linked to its from and to activities by
	 * ID.
	 */
	protected ConstraintData loadConstraints(UserInfo userInfo,
			MXGanttModel model, MboRemote project, ActivityData activityData)
			throws MXException, RemoteException {
		HashMap<String, MXActivity> activityMap = activityData.getActivityMap();
		ConstraintData constraintData = createConstraintDataFromDB(userInfo,
				model, project, activityMap);
		boolean initializationNeeded = constraintData.isInitializationNeeded();
		if (initializationNeeded) {
			ArrayList<MXConstraint> modifiedConstraints = initializeConstraints(
					userInfo, project, constraintData);
			saveInitializedConstraintChanges(userInfo, project,
					modifiedConstraints);
		}
		return constraintData;
	}

	/**
	 * Groups WHERECLAUSE values by OBJECTNAME, keeping set order within each group. Rows
	 * (WORKORDER, a), (ASSET, b), (WORKORDER, c) give WORKORDER to [a, c] and ASSET to [b]; an
	 * empty set gives an empty map.
	 */
	protected HashMap<String, ArrayList<String>> getAllQueryList(
			MboSetRemote querySet) throws MXException, RemoteException {
		HashMap<String, ArrayList<String>> queryListMap = new HashMap<String, ArrayList<String>>();
		int j = 0;
		while (true) {
			MboRemote actQuery = querySet.getMbo(j);
			if (actQuery == null) {
				break;
			}
			String objectName = actQuery.getString("objectname");
			String whereClause = actQuery.getString("whereclause");
			ArrayList<String> queryList = queryListMap.get(objectName);
			if (queryList == null) {
				queryList = new ArrayList<String>();
				queryListMap.put(objectName, queryList);
			}
			queryList.add(whereClause);
			j++;
		}

		return queryListMap;
	}

	/**
	 * Flat list of the WHERECLAUSE values in set order, for callers that already filtered the set
	 * to one object.
	 */
	protected ArrayList<String> getQueryList(MboSetRemote querySet)
			throws MXException, RemoteException {
		ArrayList<String> queryList = new ArrayList<String>();

		int j = 0;
		while (true) {
			MboRemote actQuery = querySet.getMbo(j);
			if (actQuery == null) {
				break;
			}
			String whereClause = actQuery.getString("whereclause");
			queryList.add(whereClause);
			j++;
		}

		return queryList;
	}

	/**
	 * Creates a new instance of the registered class through its no-argument constructor on every
	 * call. Any Throwable, such as a missing constructor or a linkage error, is logged and
	 * rethrown as failedtoinstantiateclass, so a value is returned only when creation succeeds.
	 */
	protected Object getDataManagerInstance(SKDObjectManagerInfo skdObject)
			throws MXException {
		try {
			Class dataManagerClass = skdObject.getSKDObjectClass();
			Object dmgr = dataManagerClass.newInstance();
			return dmgr;
		} catch (Throwable t) {
			if (getServiceLogger().isErrorEnabled()) {
				getServiceLogger().error(t);
			}
			throw new SchedulerException("failedtoinstantiateclass", t);
		}
	}

	/**
	 * A fresh context per data manager call, carrying the user, both loggers, the project mbo and
	 * an object name; callers pass either the SKD object name or the reference object name.
	 */
	protected DataManagerContext createDataManagerContext(UserInfo userInfo,
			MboRemote project, String objectName) throws MXException,
			RemoteException {
		DefaultDataManagerContext context = new DefaultDataManagerContext();
		context.setUserInfo(userInfo);
		context.setLogger(getServiceLogger());
		context.setSqlLogger(getSqlLogger());
		context.setProjectMbo(project);
		context.setObjectName(objectName);
		return context;
	}

	/**
	 * Looks the logger up by name on every call instead of keeping it in a field.
	 */
	public MXLogger getSqlLogger() {
		MXLogger SqlLogger = MXLoggerFactory
				.getLogger("maximo.scheduler.sql");
		return SqlLogger;
	}

	/**
	 * Populates SKDACTIVITY through each object's activity managers. Objects declared same as
	 * another are skipped; each remaining one reads SKDACTQUERY rows for itself and every name
	 * getAllSameAsObjectNames returns, so one call covers the family. Each manager counts records
	 * against populateInt first and throws populateactcount when the count exceeds it.
	 */
	protected void populateActivities(UserInfo userInfo, MboRemote projectMbo,
			int populateInt) throws MXException, RemoteException {
		SKDDD skdDD = SKDDD.getSKDDD();
		ArrayList<SKDObjectInfo> objInfoList = skdDD
				.getObjectInfoListBySKDObjectName("SKDACTIVITY");
		Iterator objIterator = objInfoList.iterator();
		while (objIterator.hasNext()) {
			SKDObjectInfo objInfo = (SKDObjectInfo) objIterator.next();
			if (objInfo.getSameAsObjectName() != null
					&& !objInfo.getSameAsObjectName().equals("")) {
				continue; // don't fetch records for objects set up to be same as some other object
			}
			String objName = objInfo.getObjectName();
			Set<String> sameAsObjectNames = skdDD.getAllSameAsObjectNames(
					"SKDACTIVITY", objName);
			// Names are quoted and comma joined for an in clause, so WORKORDER and PM give
			// 'WORKORDER','PM'; the names come from SKDDD metadata.
			StringBuffer buf = new StringBuffer();
			Iterator<String> sameAsObjNameIterator = sameAsObjectNames
					.iterator();
			while (sameAsObjNameIterator.hasNext()) {
				String sameAsObjectName = sameAsObjNameIterator.next();
				if (buf.length() > 0) {
					buf.append(",");
				}
				buf.append("'");
				buf.append(sameAsObjectName);
				buf.append("'");
			}
			MboSetRemote actQuerySet = projectMbo.getMboSet("SKDACTQUERY");
			actQuerySet.setWhere("objectname in (" + buf.toString() + ")");
			actQuerySet.reset();
			HashMap<String, ArrayList<String>> actQueries = getAllQueryList(actQuerySet);

			Iterator<SKDObjectManagerInfo> objMgrInfoIterator = objInfo
					.getObjectManagerInfoIterator();
			while (objMgrInfoIterator.hasNext()) {
				SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator
						.next();
				Object dmgr = getDataManagerInstance(objectManagerInfo);
				if (dmgr == null) {
					continue;
				}
				if (!(dmgr instanceof ActivityDataManager)) {
					Object[] params = { dmgr.getClass().getName() };
					if (BidiUtils.isBidiEnabled()) {
						params[0] = BidiUtils.buildAndPush("", "",
								(String) params[0], userInfo.getLangCode());
					}
					throw new SchedulerException("invalidclass", params);
				}
				ActivityDataManager actDataMgr = (ActivityDataManager) dmgr;
				DataManagerContext context = createDataManagerContext(userInfo,
						projectMbo, objName);
				actDataMgr.setDataManagerContext(context);
				int count = actDataMgr.activityRecordCount(actQueries);
				if (count > populateInt) {
					Object[] params = { projectMbo.getString("name") };
					if (BidiUtils.isBidiEnabled()) {
						params[0] = BidiUtils.buildAndPush(projectMbo
								.getThisMboSet().getMboSetInfo(), "name",
								(String) params[0], projectMbo.getUserInfo()
										.getLangCode());
					}
					throw new SchedulerException("populateactcount", params);
				}
				actDataMgr.populateActivities(actQueries);
			}
		}
	}

	/**
	 * Asks every activity manager of every SKDACTIVITY object, same-as objects included, to fill
	 * its property details; populateProjectData runs it after all four kinds are populated.
	 */
	protected void populateActivityPropertyDetails(UserInfo userInfo,
			MboRemote projectMbo) throws MXException, RemoteException {
		SKDDD skdDD = SKDDD.getSKDDD();
		ArrayList<SKDObjectInfo> objInfoList = skdDD
				.getObjectInfoListBySKDObjectName("SKDACTIVITY");
		Iterator objIterator = objInfoList.iterator();
		while (objIterator.hasNext()) {
			SKDObjectInfo objInfo = (SKDObjectInfo) objIterator.next();
			Iterator<SKDObjectManagerInfo> objMgrInfoIterator = objInfo
					.getObjectManagerInfoIterator();
			while (objMgrInfoIterator.hasNext()) {
				SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator
						.next();
				String objName = objInfo.getObjectName();
				Object dmgr = getDataManagerInstance(objectManagerInfo);
				if (dmgr == null) {
					continue;
				}
				if (!(dmgr instanceof ActivityDataManager)) {
					Object[] params = { dmgr.getClass().getName() };
					if (BidiUtils.isBidiEnabled()) {
						params[0] = BidiUtils.buildAndPush("", "",
								(String) params[0], userInfo.getLangCode());
					}
					throw new SchedulerException("invalidclass", params);
				}
				ActivityDataManager actDataMgr = (ActivityDataManager) dmgr;
				DataManagerContext context = createDataManagerContext(userInfo,
						projectMbo, objName);
				actDataMgr.setDataManagerContext(context);
				actDataMgr.populateActivityPropertyDetails();
			}
		}
	}

	/**
	 * Deletes the SKDResourceUse rows of the project
	 */
	protected void cleanResourceUse(UserInfo userInfo,MboRemote projectMbo) throws Exception {

		// Deletes the project's skdresourceuse rows and commits on the user's connection; on
		// failure it rolls back and rethrows the original exception, and the connection is freed
		// either way.
		Connection connection = null;
		Statement stmt = null;

		try {

			MXServer mxServer = MXServer.getMXServer();
			DBManager dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());
			stmt = connection.createStatement();

			MXLogger sqlLogger = getSqlLogger();

			long projectId = projectMbo.getUniqueIDValue();

			// The project id is a long taken from the mbo, so it is appended to the statement as a
			// number.
			String deleteQry = "delete from skdresourceuse where skdprojectid = " + projectId;

	  		if(sqlLogger.isInfoEnabled()) {
				sqlLogger.info(deleteQry);
			}

			stmt.executeUpdate(deleteQry);

			stmt.close();
			stmt = null;

			connection.commit();
		}
		catch (Exception e) {
			try{ if(connection != null)connection.rollback(); } catch (Exception ex1) {}
			throw e;
		}
	 	finally {
			try { if (stmt != null) {stmt.close();} } catch (Exception ex) {}
			if (connection != null) {
				this.dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
	}

	/**
	 * Populate the skdresourceuse from skdresource with the rows
	 * of the project that are not there yet
	 */
	public static void populateResourceUse(Connection conn,
											UserInfo userInfo,
											String projectId,
											MXLogger sqlLogger)

	throws Exception {

		// Copies into skdresourceuse each (skdprojectid, objectname, objectid) of the project's
		// skdresource rows not already there, on the caller's connection and without committing.
		// With resource rows for objects 5 and 6 and a use row for 5 only, one row for 6 is
		// inserted.
		PreparedStatement stmt = null;

		try {

			StringBuffer qry = new StringBuffer();
			qry.append("insert into skdresourceuse(skdprojectid,objectname,objectid) ");
			qry.append(" select skdprojectid,objectname,objectid from skdresource " +
					   "where skdprojectid = ");
			qry.append("?");
			qry.append(" and not exists (select skdprojectid,objectname,objectid from skdresourceuse ");
			qry.append(" where skdresource.skdprojectid = skdresourceuse.skdprojectid and  ");
			qry.append(" skdresource.objectname = skdresourceuse.objectname and  skdresource.objectid = skdresourceuse.objectid) ");

			if(sqlLogger.isInfoEnabled()) {
				sqlLogger.info(qry);
			}

			stmt = conn.prepareStatement(qry.toString());
			stmt.setString(1, projectId);
			stmt.executeUpdate();

			stmt.close();
			stmt = null;
		}
		catch (Exception e) {
			throw e;
		}
	 	finally {
			try { if (stmt != null) {stmt.close();} } catch (Exception ex) {}
		}
	}

	/**
	 * Populate the resources through the SKDRESOURCE data managers
	 */
    protected void populateResources(UserInfo userInfo, MboRemote projectMbo, int populateInt)
    	throws MXException, RemoteException {

		// Populates SKDRESOURCE per resource object: its SKDRESQUERY rows are selected by QBE on
		// OBJECTNAME and passed as a flat list; each manager counts first and throws
		// populaterescount above populateInt.
		SKDDD skdDD = SKDDD.getSKDDD();
		ArrayList<SKDObjectInfo> objInfoList = skdDD.getObjectInfoListBySKDObjectName("SKDRESOURCE");

		// populate the resources for each of the object
		Iterator objIterator = objInfoList.iterator();
		while(objIterator.hasNext()) {

			SKDObjectInfo objInfo = (SKDObjectInfo)objIterator.next();
			String objName = objInfo.getObjectName();

			// Get resqueries for the object
			MboSetRemote resQuerySet = projectMbo.getMboSet("SKDRESQUERY");
			resQuerySet.setQbe("OBJECTNAME", objName);
			resQuerySet.reset();
			ArrayList<String> resQueries = getQueryList(resQuerySet);

			// invoke the populate resource method of each data manager
			Iterator<SKDObjectManagerInfo> objMgrInfoIterator = objInfo.getObjectManagerInfoIterator();
			while(objMgrInfoIterator.hasNext()) {

				SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();

				// create the data manager instance. if not created continue 
				Object dmgr = this.getDataManagerInstance(objectManagerInfo);
				if (dmgr == null) {
					continue;
				}
				if (!(dmgr instanceof ResourceDataManager)) {
					Object[] params = {dmgr.getClass().getName()};
					if(BidiUtils.isBidiEnabled()){
						params[0] = BidiUtils.buildAndPush("", "", (String)params[0], userInfo.getLangCode() );
					}
					throw new SchedulerException("invalidclass",params);
				}

				ResourceDataManager resDataMgr = (ResourceDataManager)dmgr;

				// create the data manager context and set it to the resource data manager
				DataManagerContext context = this.createDataManagerContext(userInfo,projectMbo,objName);
				resDataMgr.setDataManagerContext(context);

				int count = resDataMgr.resourceRecordCount(resQueries);
				if(count > populateInt) {
					Object[] params = {projectMbo.getString("name")}; 
					if(BidiUtils.isBidiEnabled()){
						params[0] = BidiUtils.buildAndPush(projectMbo.getThisMboSet().getMboSetInfo(),"name", (String)params[0], projectMbo.getUserInfo().getLangCode() );
					}
					throw new SchedulerException("populaterescount",params);
				}

				resDataMgr.populateResources(resQueries);

			}
		}
    }

	/**
	 * This populates the property details of the resources
	 */
    protected void populateResourcePropertyDetails(UserInfo userInfo, MboRemote projectMbo)
    	throws MXException, RemoteException {

		// Asks each resource data manager to fill the property details of its object, with a
		// context naming that object.
		SKDDD skdDD = SKDDD.getSKDDD();
		ArrayList<SKDObjectInfo> objInfoList = skdDD.getObjectInfoListBySKDObjectName("SKDRESOURCE");

		// populate the resource property details for each of the object
		Iterator objIterator = objInfoList.iterator();
		while(objIterator.hasNext()) {

			SKDObjectInfo objInfo = (SKDObjectInfo)objIterator.next();
			String objName = objInfo.getObjectName();

			// invoke the populate resource property details method of each data manager
			Iterator<SKDObjectManagerInfo> objMgrInfoIterator = objInfo.getObjectManagerInfoIterator();
			while(objMgrInfoIterator.hasNext()) {

				SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();

				// create the data manager instance. if not created continue 
				Object dmgr = this.getDataManagerInstance(objectManagerInfo);
				if (dmgr == null) {
					continue;
				}
				if (!(dmgr instanceof ResourceDataManager)) {
					Object[] params = {dmgr.getClass().getName()};
					if(BidiUtils.isBidiEnabled()){
						params[0] = BidiUtils.buildAndPush("", "", (String)params[0], userInfo.getLangCode() );
					}
					throw new SchedulerException("invalidclass",params);
				}

				ResourceDataManager resDataMgr = (ResourceDataManager)dmgr;

				// create the data manager context and set it to the resource data manager
				DataManagerContext context = this.createDataManagerContext(userInfo,projectMbo,objName);
				resDataMgr.setDataManagerContext(context);

				resDataMgr.populateResourcePropertyDetails();
			}
		}
    }
    
    /**
	 * This populates the property details of the reservations
	 */
    protected void populateReservationPropertyDetails(UserInfo userInfo, MboRemote projectMbo)
    	throws MXException, RemoteException {

		// Asks each reservation data manager to fill the property details of its object, with a
		// context naming that object.
		SKDDD skdDD = SKDDD.getSKDDD();
		ArrayList<SKDObjectInfo> objInfoList = skdDD.getObjectInfoListBySKDObjectName("SKDRESERVATION");

		// populating reservation property details of all the objects 
		Iterator objIterator = objInfoList.iterator();
		while(objIterator.hasNext()) {

			SKDObjectInfo objInfo = (SKDObjectInfo)objIterator.next();
			String objName = objInfo.getObjectName();

			// iterate thru all data managers of the object
			Iterator<SKDObjectManagerInfo> objMgrInfoIterator = objInfo.getObjectManagerInfoIterator();
			while(objMgrInfoIterator.hasNext()) {

				SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();

				// create the data manager instance. if not created continue 
				Object dmgr = this.getDataManagerInstance(objectManagerInfo);
				if (dmgr == null) {
					continue;
				}
				if (!(dmgr instanceof ReservationDataManager)) {
					Object[] params = {dmgr.getClass().getName()};
					if(BidiUtils.isBidiEnabled()){
						params[0] = BidiUtils.buildAndPush("", "", (String)params[0], userInfo.getLangCode() );
					}
					throw new SchedulerException("invalidclass",params);
				}

				ReservationDataManager resDataMgr = (ReservationDataManager)dmgr;

				// create the data manager context and set it to the reservation data manager
				DataManagerContext context = this.createDataManagerContext(userInfo,projectMbo,objName);
				resDataMgr.setDataManagerContext(context);

				resDataMgr.populateReservationPropertyDetails();
			}
		}
	}

	/**
	 * This populates the property details of the constraints
	 */
    protected void populateConstraintPropertyDetails(UserInfo userInfo, MboRemote projectMbo)
    	throws MXException, RemoteException {

		// Asks each constraint data manager to fill the property details of its object, with a
		// context naming that object.
		SKDDD skdDD = SKDDD.getSKDDD();
		ArrayList<SKDObjectInfo> objInfoList = skdDD.getObjectInfoListBySKDObjectName("SKDCONSTRAINT");

		// populating constraint property details of all the objects 
		Iterator objIterator = objInfoList.iterator();
		while(objIterator.hasNext()) {

			SKDObjectInfo objInfo = (SKDObjectInfo)objIterator.next();
			String objName = objInfo.getObjectName();

			// iterate thru all data managers of the object
			Iterator<SKDObjectManagerInfo> objMgrInfoIterator = objInfo.getObjectManagerInfoIterator();
			while(objMgrInfoIterator.hasNext()) {

				SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();

				// create the data manager instance. if not created continue 
				Object dmgr = this.getDataManagerInstance(objectManagerInfo);
				if (dmgr == null) {
					continue;
				}
				if (!(dmgr instanceof ConstraintDataManager)) {
					Object[] params = {dmgr.getClass().getName()};
					if(BidiUtils.isBidiEnabled()){
						params[0] = BidiUtils.buildAndPush("", "", (String)params[0], userInfo.getLangCode() );
					}
					throw new SchedulerException("invalidclass",params);
				}

				ConstraintDataManager constraintDataMgr = (ConstraintDataManager)dmgr;

				// create the data manager context and set it to the constraint data manager
				DataManagerContext context = this.createDataManagerContext(userInfo,projectMbo,objName);
				constraintDataMgr.setDataManagerContext(context);

				constraintDataMgr.populateConstraintPropertyDetails();
			}
		}
	}
	    
    /**
	 * Populate the reservations through the SKDRESERVATION data managers
	 */
    protected void populateReservations(UserInfo userInfo, MboRemote projectMbo, int populateInt)
    	throws MXException, RemoteException {

		// Populates SKDRESERVATION per reservation object. All activity and resource queries of
		// the project, grouped by object name and not filtered to this object, are read on each
		// pass of the outer loop and passed to the managers, which count first and throw
		// populateresvcount above populateInt.
		SKDDD skdDD = SKDDD.getSKDDD();
		ArrayList<SKDObjectInfo> objInfoList = skdDD.getObjectInfoListBySKDObjectName("SKDRESERVATION");

		// populating reservations of all the objects 
		Iterator objIterator = objInfoList.iterator();
		while(objIterator.hasNext()) {

			SKDObjectInfo objInfo = (SKDObjectInfo)objIterator.next();

			HashMap<String, ArrayList<String>> refObjActQueryList = new HashMap<String, ArrayList<String>>();
			HashMap<String, ArrayList<String>> refObjResQueryList = new HashMap<String, ArrayList<String>>();
 
			// Get all the activity queries
			MboSetRemote actQuerySet = projectMbo.getMboSet("SKDACTQUERY");
			actQuerySet.reset(); 

			refObjActQueryList = getAllQueryList(actQuerySet);

			// Get all the resource queries
			MboSetRemote resQuerySet = projectMbo.getMboSet("SKDRESQUERY");
			resQuerySet.reset();

			refObjResQueryList = getAllQueryList(resQuerySet);

			String objName = objInfo.getObjectName();
					 
			Iterator<SKDObjectManagerInfo> objMgrInfoIterator = objInfo.getObjectManagerInfoIterator();
			while(objMgrInfoIterator.hasNext()) {

				SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();

				// create the data manager instance. if not created continue 
				Object dmgr = this.getDataManagerInstance(objectManagerInfo);
				if (dmgr == null) {
					continue;
				}
				if (!(dmgr instanceof ReservationDataManager)) {
					Object[] params = {dmgr.getClass().getName()};
					if(BidiUtils.isBidiEnabled()){
						params[0] = BidiUtils.buildAndPush("", "", (String)params[0], userInfo.getLangCode() );
					}
					throw new SchedulerException("invalidclass",params);
				}

				ReservationDataManager reservationDataMgr = (ReservationDataManager)dmgr;

				// create the data manager context and set it to the reservation data manager
				DataManagerContext context = this.createDataManagerContext(userInfo,projectMbo,objName);
				reservationDataMgr.setDataManagerContext(context);

				int count = reservationDataMgr.reservationRecordCount(refObjActQueryList,refObjResQueryList);
				if(count > populateInt) {
					Object[] params = {projectMbo.getString("name")}; 
					if(BidiUtils.isBidiEnabled()){
						params[0] = BidiUtils.buildAndPush(projectMbo.getThisMboSet().getMboSetInfo(),"name", (String)params[0], projectMbo.getUserInfo().getLangCode() );
					}
					throw new SchedulerException("populateresvcount",params);
				}

				reservationDataMgr.populateReservations(refObjActQueryList,refObjResQueryList);

			}

		}
	}

	/**
	 * Populates SKDCONSTRAINT per constraint object using only the activity queries, grouped by
	 * object name; managers count first and throw populateconcount above populateInt.
	 */
	protected void populateConstraints(UserInfo userInfo, MboRemote projectMbo, int populateInt)
	throws MXException, RemoteException {

		SKDDD skdDD = SKDDD.getSKDDD();
		ArrayList<SKDObjectInfo> objInfoList = skdDD.getObjectInfoListBySKDObjectName("SKDCONSTRAINT");

		// populating constraints of all the objects 
		Iterator objIterator = objInfoList.iterator();
		while(objIterator.hasNext()) {

			SKDObjectInfo objInfo = (SKDObjectInfo)objIterator.next();
			String objName = objInfo.getObjectName();

			HashMap<String, ArrayList<String>> refObjQueryList = new HashMap<String, ArrayList<String>>();
 
			// get all the activity queries
			MboSetRemote actQuerySet = projectMbo.getMboSet("SKDACTQUERY");
			actQuerySet.reset();

			refObjQueryList = getAllQueryList(actQuerySet);

			Iterator<SKDObjectManagerInfo> objMgrInfoIterator = objInfo.getObjectManagerInfoIterator();
			while(objMgrInfoIterator.hasNext()) {

				SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();

				// create the data manager instance. if not created continue 
				Object dmgr = this.getDataManagerInstance(objectManagerInfo);
				if (dmgr == null) {
					continue;
				}

				if (!(dmgr instanceof ConstraintDataManager)) {
					Object[] params = {dmgr.getClass().getName()};
					if(BidiUtils.isBidiEnabled()){
						params[0] = BidiUtils.buildAndPush("", "", (String)params[0], userInfo.getLangCode() );
					}
					throw new SchedulerException("invalidclass",params);
				}

				ConstraintDataManager constraintDataMgr = (ConstraintDataManager)dmgr;

				// create the data manager context and set it to the constraint data manager
				DataManagerContext context = this.createDataManagerContext(userInfo,projectMbo,objName);
				constraintDataMgr.setDataManagerContext(context);

				int count = constraintDataMgr.constraintRecordCount(refObjQueryList);
				if(count > populateInt) {
					Object[] params = {projectMbo.getString("name")};
					if(BidiUtils.isBidiEnabled()){
						params[0] = BidiUtils.buildAndPush(projectMbo.getThisMboSet().getMboSetInfo(),"name", (String)params[0], projectMbo.getUserInfo().getLangCode() );
					}
					throw new SchedulerException("populateconcount",params);
				}
				constraintDataMgr.populateConstraints(refObjQueryList);

			}

		}

	}

	/**
	 * Pushes modified activity and constraint rows to their objects. The caller's project lookup
	 * only supplies CREATEBY; everything else runs as the creator. The model is loaded first so
	 * pending initialization is saved, and nothing changes unless some activity or constraint has
	 * MODIFIED = 1.
	 */
	@Override
	public void commitModifiedModelChanges(UserInfo userInfo,String projectId) throws MXException, RemoteException {

		// Get Project Mbo
		MXServer mxServer = getMXServer();
		MboSetRemote projectSet = mxServer.getMboSet("SKDPROJECT", userInfo);
		projectSet.setQbeExactMatch(true);
		projectSet.setQbe("SKDPROJECTID", projectId);
		MboRemote projectorg = projectSet.getMbo(0);

		if(projectorg == null) {
			return;
		}

		String createdByUserId = projectorg.getString("CREATEBY");
		// The caller's set is closed once the creator is known; the project is read again below
		// under the creator's user.
		projectSet.close();

		SecurityService securityService = (SecurityService)getMXServer().lookup("SECURITY");

		// Get user info of created by user
		UserInfo createdByUserInfo = securityService.getUserInfo(createdByUserId);

		MboSetRemote projectSetWithCreateUser = mxServer.getMboSet("SKDPROJECT", createdByUserInfo);
		projectSetWithCreateUser.setQbeExactMatch(true);
		projectSetWithCreateUser.setQbe("SKDPROJECTID", projectId);
		MboRemote project = projectSetWithCreateUser.getMbo(0);

		if(project == null) {
			return;
		}

		// COMMITINPRG is read before the model load; when it is 1, progress messages are written
		// for the SKDCOMMITJOB async job named by the project's JOBNUM.
		int commitInPrg = project.getInt("COMMITINPRG");

		// Get the model
		getModel(createdByUserInfo,project,createdByUserInfo,true);

		// Loading with getModelForCreatedUser true runs initialization and its saves without
		// building working hours, and the model itself is discarded. The set is then reset and the
		// project read again so the checks below see the rows as written by the load.
		projectSetWithCreateUser.reset();

		// Project with user who created project
		project = projectSetWithCreateUser.getMbo(0);

		if(project == null) {
			return;
		}

		boolean modifiedModel = false; 
		//Check whether any chnage in activities
		MboSetRemote activitySet = project.getMboSet("SKDACTIVITY");
		// This filtered activity set is the one handed to applyActivityChanges, so only rows with
		// MODIFIED = 1 are applied.
		activitySet.setQbe("MODIFIED","1");
		activitySet.setFlag(39L,true);
		activitySet.reset();
		MboRemote activity = activitySet.getMbo(0);
		if(activity != null) {
			modifiedModel = true;
		}

		// Check in constraints
		MboSetRemote constraintSet = project.getMboSet("SKDCONSTRAINT");
		constraintSet.setQbe("MODIFIED","1");
		constraintSet.setFlag(39L,true);
		constraintSet.reset();
		MboRemote constraint = constraintSet.getMbo(0);
		if(constraint != null) {
			modifiedModel = true;
		}

		// If not modified return with out changing anything
		if(!modifiedModel) {
			return;
		}

		// Mbo changes from the data managers go into one transaction, saved after activities and
		// again after constraints, and committed only after the JDBC updates below are committed.
		MXTransaction txn = mxServer.createMXTransaction();

		DBManager dbManager = mxServer.getDBManager();
		Connection connection = null;
		connection = dbManager.getConnection(createdByUserInfo.getConnectionKey());

		PreparedStatement stmt = null,
				  stmt1 = null,
				  stmt2 = null,
				  stmt3 = null;
		try {
			long startTime = System.currentTimeMillis();

			// Apply changes to activities
			applyActivityChanges(createdByUserInfo,connection,project,activitySet,txn);

			txn.save();

			if(commitInPrg == 1) {
				String jobNum = project.getString("JOBNUM");
				AsyncJobHandler.writeAsyncJobMsg(MXServer.getMXServer(),false,null,userInfo,"SKDCOMMITJOB",jobNum,"INFO","scheduler","asynccommit1",null);
			}

			// Apply changes to the constraints
			applyConstraintChanges(createdByUserInfo,connection,project,constraintSet,txn);

			txn.save();

			if(commitInPrg == 1) {
				String jobNum = project.getString("JOBNUM");
				AsyncJobHandler.writeAsyncJobMsg(MXServer.getMXServer(),false,null,userInfo,"SKDCOMMITJOB",jobNum,"INFO","scheduler","asynccommit2",null);
			}

			MXLogger sqlLogger = getSqlLogger();

			// After applying, modified flags are cleared on both tables, constraints flagged
			// deleted are removed, then constraints without an object id; each count is logged as
			// commitcount or commitdelcount. The caller's project id string is bound to each
			// statement.
			String updateActQry = "update skdactivity set modified = 0 where skdprojectid = ?";
			stmt = connection.prepareStatement(updateActQry);
			stmt.setString(1, projectId);

	  		if(sqlLogger.isInfoEnabled()) {
				sqlLogger.info(updateActQry);
			}
			int updateActQryCount = stmt.executeUpdate();
			// log the commit count
	  		if(sqlLogger.isInfoEnabled()) {
				Object [] params = { userInfo.getLoginUserName() , DBManager.getSPID(connection) ,projectId,
									updateActQry, updateActQryCount };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "commitcount", params);

			}
							
			stmt.close();
			stmt = null;

			String updateConQry = "update skdconstraint set modified = 0 where skdprojectid = ?";
			stmt1 = connection.prepareStatement(updateConQry);
			stmt1.setString(1, projectId);

	  		if(sqlLogger.isInfoEnabled()) {
				sqlLogger.info(updateConQry);
			}
			int updateConQryCount = stmt1.executeUpdate();
			// log the commit count
	  		if(sqlLogger.isInfoEnabled()) {
				Object [] params = { userInfo.getLoginUserName() , DBManager.getSPID(connection) ,projectId,
									updateConQry, updateConQryCount };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "commitcount", params);
			}
			stmt1.close();
			stmt1 = null;

			// Remove empty constraints and deleted ones
			String deleteConQry1= "delete from skdconstraint where skdprojectid = ? and deleted = 1";
			stmt2 = connection.prepareStatement(deleteConQry1);
			stmt2.setString(1, projectId);

	  		if(sqlLogger.isInfoEnabled()) {
				sqlLogger.info(deleteConQry1);
			}
			int deleteConQry1Count = stmt2.executeUpdate();
			// log the delete count
	  		if(sqlLogger.isInfoEnabled()) {
				Object [] params = { userInfo.getLoginUserName() , DBManager.getSPID(connection) ,projectId,
									deleteConQry1, deleteConQry1Count };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "commitdelcount", params);
			}
			stmt2.close();
			stmt2 = null;
			
			String deleteConQry2 = "delete from skdconstraint where skdprojectid = ? and objectid is null";
			stmt3 = connection.prepareStatement(deleteConQry2);
			stmt3.setString(1, projectId);

	  		if(sqlLogger.isInfoEnabled()) {
				sqlLogger.info(deleteConQry2);
			}
			int deleteConQry2Count = stmt3.executeUpdate();
			// log the delete count
	  		if(sqlLogger.isInfoEnabled()) {
				Object [] params = { userInfo.getLoginUserName() , DBManager.getSPID(connection) ,projectId,
									deleteConQry2, deleteConQry2Count };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "commitdelcount", params);
			}
			stmt3.close();
			stmt3 = null;

			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;

			if(sqlLogger.isInfoEnabled()) {
				Object [] params = { userInfo.getLoginUserName() , DBManager.getSPID(connection) ,projectId, timeTaken } ;
				SKDAppService.logDebugStatementForInfo(sqlLogger, "committime", params);
			}

			// Order of completion: JDBC commit, then COMMITTIME set without access checks and
			// saved through the creator's set, then the transaction commit, and finally the
			// project data repopulated as the creator.
			connection.commit();

			// Set the commit time to project
			project.setValue("COMMITTIME",mxServer.getDate(), MboConstants.NOACCESSCHECK);
			projectSetWithCreateUser.save();

			txn.commit();

			// reload the project data
			populateProjectData(createdByUserInfo,projectId);
		}
		catch (Exception ex) {
			// On failure only the transaction is rolled back; the error is logged and rethrown as
			// commitModifiedModelChanges, and statements and connection are released in finally.
			try{txn.rollback();}catch(Exception ex1){}
			if (getServiceLogger().isErrorEnabled()) {
				getServiceLogger().error(ex);
			}
			throw new SchedulerException("commitModifiedModelChanges",ex);
		}

	    finally
	    {
	      try { if(stmt != null)   stmt.close(); } catch(Exception ex) {}
	      try { if(stmt1 != null)  stmt1.close(); } catch(Exception ex) {}
	      try { if(stmt2 != null)  stmt2.close(); } catch(Exception ex) {}
	      try { if(stmt3 != null)  stmt3.close(); } catch(Exception ex) {}

		  dbManager.freeConnection(createdByUserInfo.getConnectionKey());
	    }
	}
	

	/**
	 * Hands each modified activity row to every data manager of its reference object's SKDACTIVITY
	 * info, which apply the change inside the transaction; rows whose REFOBJNAME has no info are
	 * skipped but still counted toward progress.
	 */
	protected void applyActivityChanges(UserInfo userInfo, Connection con, MboRemote project, MboSetRemote activitySet,
			MXTransaction transaction) throws MXException, RemoteException {
		SKDDD skdDD = SKDDD.getSKDDD();
		HashMap<String, SKDObjectInfo> objInfoMap = skdDD.getObjectInfoMapBySKDObjectName("SKDACTIVITY");
		int i = 0;
		MboRemote activity;
		int totalRec = activitySet.count();
		int commitInPrg = project.getInt("COMMITINPRG")  ;
		while (true) {
			activity = activitySet.getMbo(i);

			if (activity == null) {
				//this is the last one
				break;
			}
			String objectName = activity.getString("REFOBJNAME");
			SKDObjectInfo skdObjectInfo = objInfoMap.get(objectName);
			if (skdObjectInfo == null) {
				i++;
				continue;
			}

			Iterator<SKDObjectManagerInfo> objMgrInfoIterator = skdObjectInfo.getObjectManagerInfoIterator();
			while(objMgrInfoIterator.hasNext()) {
				SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();
				Object dmgr = this.getDataManagerInstance(objectManagerInfo);
				if (dmgr == null) continue;
				if( ! (dmgr instanceof ActivityDataManager)) {
					Object msginfo[] = new Object[1];
					msginfo[0] = dmgr.getClass().getName();
					if (BidiUtils.isBidiEnabled()) msginfo[0] = BidiUtils.buildAndPush("", "", (String)msginfo[0], userInfo.getLangCode());
					SchedulerException se = new SchedulerException("invalidclass",msginfo);
					throw se;
				}
				ActivityDataManager actDataMgr = (ActivityDataManager) dmgr ;
				DataManagerContext context = createDataManagerContext(userInfo, project, objectName);
				actDataMgr.setDataManagerContext(context);
				actDataMgr.applyActivityChange(activity, transaction);

			}
			i ++;
			// With COMMITINPRG 1, a progress message with rows done and total goes out after every
			// 50th row, skipped rows included; for 120 rows, messages go out at 50 and 100.
			if (commitInPrg == 1 && i % 50 == 0) {
				String jobNum = project.getString("JOBNUM");
				Object msginfo[] = new Object[2];
				msginfo[0] = i;
				msginfo[1] = totalRec;
				AsyncJobHandler.writeAsyncJobMsg(MXServer.getMXServer(), false, null, userInfo, "SKDCOMMITJOB", jobNum, "INFO", "scheduler", "asynccommit3", msginfo);
			}

		}
	}

	/**
	 * Constraint counterpart of applyActivityChanges, reporting progress as asynccommit4 with the
	 * same every-50-rows rule.
	 */
	protected void applyConstraintChanges(UserInfo userInfo, Connection con, MboRemote project, MboSetRemote constraintSett,
			MXTransaction transaction) throws MXException, RemoteException {
		SKDDD skdDD = SKDDD.getSKDDD();
		HashMap<String, SKDObjectInfo> objInfoMap = skdDD.getObjectInfoMapBySKDObjectName("SKDCONSTRAINT");
		int i = 0;
		MboRemote constraintMbo;
		int totalRec = constraintSett.count();
		int commitInPrg = project.getInt("COMMITINPRG");
		while (true) {
			constraintMbo = constraintSett.getMbo(i);

			if (constraintMbo == null) {
				//this is the last one
				break;
			}
			String objectName = constraintMbo.getString("REFOBJNAME");
			SKDObjectInfo skdObjectInfo = objInfoMap.get(objectName);
			if (skdObjectInfo == null) {
				i++;
				continue;
			}

			Iterator<SKDObjectManagerInfo> objMgrInfoIterator = skdObjectInfo.getObjectManagerInfoIterator();
			while(objMgrInfoIterator.hasNext()) {
				SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();
				Object dmgr = this.getDataManagerInstance(objectManagerInfo);
				if (dmgr == null) continue;
				if( ! (dmgr instanceof ConstraintDataManager)) {
					Object msginfo[] = new Object[1];
					msginfo[0] = dmgr.getClass().getName();
					if (BidiUtils.isBidiEnabled()) msginfo[0] = BidiUtils.buildAndPush("", "", (String)msginfo[0], userInfo.getLangCode());
					SchedulerException se = new SchedulerException("invalidclass",msginfo);
					throw se;
				}
				ConstraintDataManager constraintDataMgr = (ConstraintDataManager) dmgr ;
				DataManagerContext context = createDataManagerContext(userInfo, project, objectName);
				constraintDataMgr.setDataManagerContext(context);
				constraintDataMgr.applyConstraintChange(constraintMbo, transaction);

			}
			i ++;
			if (commitInPrg == 1 && i % 50 == 0) {
				String jobNum = project.getString("JOBNUM");
				Object msginfo[] = new Object[2];
				msginfo[0] = i;
				msginfo[1] = totalRec;
				AsyncJobHandler.writeAsyncJobMsg(MXServer.getMXServer(), false, null, userInfo, "SKDCOMMITJOB", jobNum, "INFO", "scheduler", "asynccommit4", msginfo);
			}

		}
	}

	/**
	 * The project is found by exact QBE on SKDPROJECTID as the caller; when none matches, the
	 * project is null and the result is null.
	 */
	@Override
	public GanttConfigInfo getGanttConfigInfo(UserInfo userInfo, String projectId) throws MXException, RemoteException {
		MboSetRemote projectSet = this.getMXServer().getMboSet("SKDPROJECT", userInfo);
		projectSet.setQbeExactMatch(true);
		projectSet.setQbe("SKDPROJECTID", projectId);
		MboRemote project = projectSet.getMbo(0);
		return getGanttConfigInfo(userInfo, project);
	}

	@Override
	public GanttConfigInfo getGanttConfigInfo(UserInfo userInfo, MboRemote project)
			throws MXException, RemoteException {
		// With no loaded data, object names are read from the four SKD tables and a new app
		// description cache is used.
		return getGanttConfigInfo(userInfo, project,
				null, null,null, null, null);
	}

	/**
	 * Returns null for a null project. Otherwise collects the user's saved property settings,
	 * builds property infos for activities, resources, reservations and constraints in that order,
	 * and applies the user's Gantt view preferences.
	 */
	protected GanttConfigInfo getGanttConfigInfo(UserInfo userInfo, MboRemote project,
			ActivityData activityData, ResourceData resourceData, ReservationData reservationData, ConstraintData constraintData,
			HashMap<String, String> appDescMap)
			throws MXException, RemoteException {
		if (project == null)
			return null;
		GanttConfigInfo ganttConfigInfo = new GanttConfigInfo();
		//get user property settings for this project
		MboSetRemote projectUerPropSet = project.getMboSet("SKDUSERPROP");
		projectUerPropSet.setFlag(39L, true);
		String where = "userid=:1";
		SqlFormat sqlFormat = new SqlFormat(where);
		// The user name is bound through SqlFormat against SKDUSERPROP.USERID rather than
		// concatenated into the where clause.
		sqlFormat.setObject(1, "SKDUSERPROP","USERID", userInfo.getUserName());
		where = sqlFormat.format();
		projectUerPropSet.setWhere(where);

		projectUerPropSet.setOrderBy("SKDOBJECTNAME");
		projectUerPropSet.reset();
		int i = 0;
		MboRemote userProp = null;
		// User settings keyed by SKD object name, then property name, to the SKDUSERPROP mbo; when
		// two rows share both names the later one wins.
		HashMap<String, HashMap<String,Object>> userPropMap = new HashMap<String, HashMap<String,Object>>();
		while (true) {
			userProp = projectUerPropSet.getMbo(i);

			if (userProp == null) {
				break;
			}
			i ++;
			String skdObjectName = userProp.getString("SKDOBJECTNAME");
			String propName = userProp.getString("PROPERTYNAME");
			HashMap<String,Object> obj = userPropMap.get(skdObjectName);
			if (obj == null) {
				HashMap<String, Object> userPropNames  = new HashMap<String, Object>();
				userPropNames.put(propName, userProp);
				userPropMap.put(skdObjectName, userPropNames);
			} else {
				obj.put(propName, userProp);
				userPropMap.put(skdObjectName, obj);
			}

		}

		//handle the activity object firstly
		Set<String> objectNames = new TreeSet<String>();
		// Object names come from the loaded data when given, otherwise from a fresh read of the
		// SKD table.
		if (activityData == null)
			objectNames = getObjectsNameFromSKDObject(project, "SKDACTIVITY");
		else
			objectNames = activityData.getAllObjectNames();

		if (appDescMap == null)
			appDescMap = new HashMap<String, String>();

		this.createGanttPropertyInfoForSKDObject(userInfo,"SKDACTIVITY",objectNames, userPropMap, ganttConfigInfo,appDescMap);

		// Each set cleared here was built for this call alone, so clearing it changes no data
		// holder before the next kind reassigns the variable.
		objectNames.clear();
		if (resourceData == null)
			objectNames = getObjectsNameFromSKDObject(project, "SKDRESOURCE");
		else
			objectNames = resourceData.getAllObjectNames();

		this.createGanttPropertyInfoForSKDObject(userInfo,"SKDRESOURCE",objectNames, userPropMap, ganttConfigInfo,appDescMap);

		objectNames.clear();
		if (reservationData == null)
			objectNames = getObjectsNameFromSKDObject(project, "SKDRESERVATION");
		else
			objectNames = reservationData.getAllObjectNames();

		this.createGanttPropertyInfoForSKDObject(userInfo,"SKDRESERVATION",objectNames, userPropMap, ganttConfigInfo,appDescMap);

		objectNames.clear();
		if (constraintData == null)
			objectNames = getObjectsNameFromSKDObject(project, "SKDCONSTRAINT");
		else
			objectNames = constraintData.getAllObjectNames();

		this.createGanttPropertyInfoForSKDObject(userInfo,"SKDCONSTRAINT", objectNames, userPropMap, ganttConfigInfo,appDescMap);



		// Only the first SKDGVPREF row for the user is read; it restores divider positions, the
		// visible window and selections. The user id is bound against SKDUSERPROP.USERID as above.
		MboSetRemote gvPrefSet = project.getMboSet("SKDGVPREF");
		gvPrefSet.setFlag(39L, true);
		where = "userid=:1";
		sqlFormat = new SqlFormat(where);
		sqlFormat.setObject(1, "SKDUSERPROP","USERID", userInfo.getUserName());
		where = sqlFormat.format();
		gvPrefSet.setWhere(where);

		MboRemote gvPref = gvPrefSet.getMbo(0);
		if (gvPref != null) {
			int hSplitDivLocation = gvPref.getInt("HSPLITDIVLOC");
			int vSplitDivLocation = gvPref.getInt("VSPLITDIVLOC");
			Date visibleStartTime = gvPref.getDate("VISIBLESTART");
			long visibleInterval = gvPref.getLong("VISIBLEINTERVAL");
			String selectedActivities = gvPref.getString("SELACTIVITIES");
			String selectedResources = gvPref.getString("SELRESOURCES");
			ganttConfigInfo.setHSplitPaneDividerLocation(hSplitDivLocation);
			ganttConfigInfo.setVSplitPaneDividerLocation(vSplitDivLocation);
			ganttConfigInfo.setVisibleStartTime(visibleStartTime.getTime());
			ganttConfigInfo.setVisibleInterval(visibleInterval);
			ArrayList<String> selectedActivityList = new ArrayList<String>();
			// Selections are comma-separated strings, so '3,7,12' gives ["3", "7", "12"]; an empty
			// string gives an empty list.
			StringTokenizer tokenizer = new StringTokenizer(selectedActivities,",");
			while (tokenizer.hasMoreTokens()) {
				String selIndex = tokenizer.nextToken();
				selectedActivityList.add(selIndex);
			}
			ganttConfigInfo.setSelectedActivities(selectedActivityList);

			ArrayList<String> selectedResourceList = new ArrayList<String>();
			tokenizer = new StringTokenizer(selectedResources,",");
			while (tokenizer.hasMoreTokens()) {
				String selIndex = tokenizer.nextToken();
				selectedResourceList.add(selIndex);
			}
			ganttConfigInfo.setSelectedResources(selectedResourceList);

			//optionally we have the property settings saved in the database,
			//then we also read it and transfer it to the gantt config
			try {
				// PROPERTYDATA, when present and non-empty, is read back with Java serialization
				// as a map of saved property settings; any failure is printed and the rest of the
				// configuration is still returned.
				if (!gvPref.isNull("PROPERTYDATA")) {
					HashMap<String, Object>  propertyData = null;
					byte[] pDataBytes = gvPref.getBytes("PROPERTYDATA");
					if (pDataBytes.length > 0) {
						ByteArrayInputStream bis = new ByteArrayInputStream(pDataBytes);
						ObjectInputStream ois = new ObjectInputStream(bis);
						propertyData  = (HashMap<String, Object>)ois.readObject();
						ganttConfigInfo.setPropertyData(propertyData);
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}

		}
		return ganttConfigInfo;

	}

	/**
	 * Builds property infos for one SKD object kind in two passes: properties without an object
	 * name first, then each object's own; a name already present only gains that object's app
	 * links and attribute name. Titles are localized when the user's language differs from
	 * BASELANGUAGE, and the result is sorted into ganttConfigInfo.
	 */
	private void createGanttPropertyInfoForSKDObject(UserInfo userInfo,String skdObjectName,Set<String> objectNames,
			HashMap<String, HashMap<String, Object>> userPropMap, GanttConfigInfo ganttConfigInfo,
			HashMap<String,String> appDescMap)
			throws MXException, RemoteException {
		SKDDD skdDD = SKDDD.getSKDDD();
		HashMap<String,MXGanttPropertyInfo> ganttPropInfoMap =  new HashMap<String,MXGanttPropertyInfo>();
		LinkedHashMap<String,SKDPropertyInfo> pInfoMap = skdDD.getPropertyInfoMap(skdObjectName);
		HashMap<String,Object> userProps = null;
		// User settings apply only for this SKD object kind; an empty outer map, or none for this
		// kind, leaves them null.
		if (!userPropMap.isEmpty())
			userProps = userPropMap.get(skdObjectName);

		HashMap<String,String> propTitleMap = null;
		String baseLang = this.getMaxVar().getString("BASELANGUAGE", "");
		String userLang = userInfo.getLangCode();
		if (baseLang != null && userLang != null) {
			if (!userLang.equalsIgnoreCase(baseLang)) {
				propTitleMap = getPropertyTitle(userInfo,skdObjectName);
			}
		}
		if (pInfoMap != null && !pInfoMap.isEmpty()) {
			Iterator<String> pNameIterator = pInfoMap.keySet().iterator();
			while (pNameIterator.hasNext()) {
				String pName = pNameIterator.next();
				SKDPropertyInfo pInfo = pInfoMap.get(pName);
				MboRemote userPropMbo = null;
				if (userProps != null && userProps.containsKey(pName))
					userPropMbo = (MboRemote) userProps.get(pName);
				if (pInfo != null) {
					String pObjectName = pInfo.getObjectName();
					// A property without an object name is common to all objects of the kind and
					// is built without per-object attribute or app links.
					if (pObjectName == null) {
						if (skdObjectName.equalsIgnoreCase("SKDACTIVITY")) {
							//this is the common property for activity
							MXActivityPropertyInfo activityPropertyInfo = new MXActivityPropertyInfo();
							activityPropertyInfo = (MXActivityPropertyInfo) copyPropertyInfoToGnattPropertyInfo(userInfo,pName, activityPropertyInfo,pInfo,
									userPropMbo,null, null, propTitleMap);
							ganttPropInfoMap.put(pName, activityPropertyInfo);
						} else if (skdObjectName.equalsIgnoreCase("SKDRESOURCE")) {
							MXResourcePropertyInfo resourcePropertyInfo = new MXResourcePropertyInfo();
							resourcePropertyInfo = (MXResourcePropertyInfo) copyPropertyInfoToGnattPropertyInfo(userInfo,pName, resourcePropertyInfo,pInfo, userPropMbo, null, null, propTitleMap);
							ganttPropInfoMap.put(pName, resourcePropertyInfo);
						} else if( skdObjectName.equalsIgnoreCase("SKDRESERVATION")) {
							MXReservationPropertyInfo reservationPropertyInfo = new MXReservationPropertyInfo();
							reservationPropertyInfo = (MXReservationPropertyInfo) copyPropertyInfoToGnattPropertyInfo(userInfo,pName, reservationPropertyInfo,pInfo, userPropMbo,
									null, null, propTitleMap);
							ganttPropInfoMap.put(pName, reservationPropertyInfo);
						} else if (skdObjectName.equalsIgnoreCase("SKDCONSTRAINT")) {
							MXConstraintPropertyInfo constraintPropertyInfo = new MXConstraintPropertyInfo();
							constraintPropertyInfo = (MXConstraintPropertyInfo) copyPropertyInfoToGnattPropertyInfo(userInfo,pName, constraintPropertyInfo,pInfo, userPropMbo,
									null, null, propTitleMap);
							ganttPropInfoMap.put(pName, constraintPropertyInfo);
						}


					}
				}

			}

		}


		Iterator objNameIterator = objectNames.iterator();
		while (objNameIterator.hasNext()) {
			String objectName = (String)objNameIterator.next();
			HashMap<String,SKDPropertyInfo> propertyInfoMap = skdDD.getPropertyInfoMap(skdObjectName, objectName);

			if (propertyInfoMap != null && !propertyInfoMap.isEmpty()) {
				Iterator<String> pNameIterator = propertyInfoMap.keySet().iterator();
				while (pNameIterator.hasNext()) {
					String pName = pNameIterator.next();
					SKDPropertyInfo pInfo = propertyInfoMap.get(pName);
					MboRemote userPropMbo = null;
					if (userProps != null && userProps.containsKey(pName))
						userPropMbo = (MboRemote)userProps.get(pName);
					if (pInfo != null) {

							if (skdObjectName.equalsIgnoreCase("SKDACTIVITY")) {
								// The first object to define a property fixes its display
								// settings; later objects with the same property name only add
								// their per-object entries. A STATUS property on both WORKORDER
								// and PM is built from WORKORDER's info when that name comes
								// first, then PM adds its attribute and links.
								if (ganttPropInfoMap.containsKey(pName)) {
									//if exist we just do incremental change
									MXActivityPropertyInfo mxInfo = (MXActivityPropertyInfo)ganttPropInfoMap.get(pName);
									//add this objectName and no property need to be changed
									List<String> appList = pInfo.getApplinkAppList();
									HashMap<String,String> authList = getAuthAppDescMap(userInfo,appList, appDescMap);
									mxInfo.setApplinkAppList(objectName, authList);
									mxInfo.setApplinkObject(objectName, pInfo.getApplinkObject());
									mxInfo.setAttrName(objectName, pInfo.getAttrName());
									ganttPropInfoMap.put(pName, mxInfo);
								} else{
									//add new property
									MXActivityPropertyInfo activityPropertyInfo = new MXActivityPropertyInfo();
									activityPropertyInfo = (MXActivityPropertyInfo) copyPropertyInfoToGnattPropertyInfo(userInfo,pName, activityPropertyInfo,pInfo,
											userPropMbo,objectName, appDescMap, propTitleMap);
									ganttPropInfoMap.put(pName, activityPropertyInfo);

								}
						} else if (skdObjectName.equalsIgnoreCase("SKDRESOURCE")) {
							if (ganttPropInfoMap.containsKey(pName)) {
								//if exist we just do incremental change
								MXResourcePropertyInfo mxInfo = (MXResourcePropertyInfo)ganttPropInfoMap.get(pName);
								//add this objectName and no property need to be changed
								List<String> appList = pInfo.getApplinkAppList();
								HashMap<String,String> authList = getAuthAppDescMap(userInfo,appList, appDescMap);
								mxInfo.setApplinkAppList(objectName, authList);
								mxInfo.setApplinkObject(objectName, pInfo.getApplinkObject());
								mxInfo.setAttrName(objectName, pInfo.getAttrName());
								ganttPropInfoMap.put(pName, mxInfo);
							} else{
								//add new property
								MXResourcePropertyInfo resourcePropertyInfo = new MXResourcePropertyInfo();
								resourcePropertyInfo = (MXResourcePropertyInfo) copyPropertyInfoToGnattPropertyInfo(userInfo,pName, resourcePropertyInfo,pInfo, userPropMbo,
										objectName, appDescMap, propTitleMap);
								ganttPropInfoMap.put(pName, resourcePropertyInfo);
							}
						} else if( skdObjectName.equalsIgnoreCase("SKDRESERVATION")) {
							if (ganttPropInfoMap.containsKey(pName)) {
								//if exist we just do incremental change
								MXReservationPropertyInfo mxInfo = (MXReservationPropertyInfo)ganttPropInfoMap.get(pName);
								//add this objectName and no property need to be changed
								List<String> appList = pInfo.getApplinkAppList();
								HashMap<String,String> authList = getAuthAppDescMap(userInfo,appList, appDescMap);
								mxInfo.setApplinkAppList(objectName, authList);
								mxInfo.setApplinkObject(objectName, pInfo.getApplinkObject());
								mxInfo.setAttrName(objectName, pInfo.getAttrName());
								ganttPropInfoMap.put(pName, mxInfo);
							} else{
								//add new property
								MXReservationPropertyInfo reservationPropertyInfo = new MXReservationPropertyInfo();
								reservationPropertyInfo = (MXReservationPropertyInfo) copyPropertyInfoToGnattPropertyInfo(userInfo,pName, reservationPropertyInfo,pInfo, userPropMbo,
										objectName, appDescMap, propTitleMap);
								ganttPropInfoMap.put(pName, reservationPropertyInfo);
							}

						} else if (skdObjectName.equalsIgnoreCase("SKDCONSTRAINT")) {
							if (ganttPropInfoMap.containsKey(pName)) {
								//if exist we just do incremental change
								MXConstraintPropertyInfo mxInfo = (MXConstraintPropertyInfo)ganttPropInfoMap.get(pName);
								//add this objectName and no property need to be changed
								List<String> appList = pInfo.getApplinkAppList();
								HashMap<String,String> authList = getAuthAppDescMap(userInfo,appList, appDescMap);
								mxInfo.setApplinkAppList(objectName, authList);
								mxInfo.setApplinkObject(objectName, pInfo.getApplinkObject());
								mxInfo.setAttrName(objectName, pInfo.getAttrName());
								ganttPropInfoMap.put(pName, mxInfo);
							} else{
								//add new property
								MXConstraintPropertyInfo constraintPropertyInfo = new MXConstraintPropertyInfo();
								constraintPropertyInfo = (MXConstraintPropertyInfo) copyPropertyInfoToGnattPropertyInfo(userInfo,pName, constraintPropertyInfo,pInfo, userPropMbo,
										objectName, appDescMap, propTitleMap);
								ganttPropInfoMap.put(pName, constraintPropertyInfo);
							}

						}
					}
				}
			}

		}


		orderPropertyInfoAndSet(skdObjectName, ganttPropInfoMap, ganttConfigInfo);
	}

	/**
	 * Sorts each kind's property infos by ascending order and appends them to the configuration.
	 * Collections.sort is stable, so equal orders keep the HashMap's iteration order, which is
	 * unspecified. Every value must be this kind's property info subclass or the cast fails.
	 */
	private void orderPropertyInfoAndSet(final String skdObjectName,final HashMap<String,MXGanttPropertyInfo> ganttPropInfoMap,GanttConfigInfo ganttConfigInfo) throws MXException, RemoteException
	{
		if(skdObjectName.equalsIgnoreCase("SKDACTIVITY"))
		{
			ArrayList<MXActivityPropertyInfo> OpArray = new ArrayList<MXActivityPropertyInfo>();
			
			for (Iterator<MXGanttPropertyInfo> valueIterator = ganttPropInfoMap.values().iterator(); valueIterator.hasNext();) {
				MXActivityPropertyInfo object = (MXActivityPropertyInfo) valueIterator.next();
				OpArray.add(object);
			}
			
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

	/**
	 * With an object name, user or metadata settings come first, then title, attribute, link
	 * flags, authorized app links and dictionary data for the object's attribute. Without one, the
	 * SKD table column named by the upper-cased property name supplies dictionary data for
	 * persistent properties, the title falls back to the property name, and settings come last.
	 */
	private MXGanttPropertyInfo copyPropertyInfoToGnattPropertyInfo(UserInfo userInfo,String propertyName, MXGanttPropertyInfo mxgInfo, SKDPropertyInfo pInfo, MboRemote userPropMbo, String objectName,
			HashMap<String, String> appDescMap, HashMap<String, String> propTitleMap) throws MXException, RemoteException {
		// Get the application and user settings for each property
		if ((objectName != null) && (objectName.trim().length() > 0)) {

			// A saved SKDUSERPROP row overrides the metadata for table visibility, order,
			// filterability and sorting.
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

			// A localized title replaces the metadata title when the user's language has one;
			// copyMboValueInfo then keeps it, since it only fills a blank title.
			if ((propTitleMap != null) && (propTitleMap.get(propertyName) != null))
				title = propTitleMap.get(propertyName);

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

			// App links are recorded only when at least one application is authorized for the
			// user.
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
				title = propTitleMap.get(propertyName);

			
			if (BidiUtils.isBidiEnabled())
				title = BidiUtils.applyBidiAttributes("SKDPROPERTY","TITLE",title,userInfo.getLangCode());
			
			mxgInfo.setTitle(title);

			// Dictionary data is taken only for persistent properties with an SKD object; a title
			// still blank afterwards falls back to the property name.
			if (isPersistent && (skdObjectName != null) && (skdObjectName.trim().length() > 0))
				copyMboValueInfo(userInfo, skdObjectName, propertyName.toUpperCase(),mxgInfo);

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

			// A text direction not set by copyMboValueInfo defaults to the instance direction
			// under bidi, or to empty otherwise.
			if((mxgInfo.getTextDirection()==null) || (mxgInfo.getTextDirection().trim().length()==0))
			{
				String dir = "";

				if (BidiUtils.isBidiEnabled())
					dir = BidiUtils.getInstanceTextDirection();
				
				mxgInfo.setTextDirection(dir);
			}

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
		// Reads SKDPROPERTY rows of the SKD object as the given user into property name to TITLE;
		// callers use it only when the user's language differs from the base language.
		HashMap<String, String> propTitle = new HashMap<String, String>();
		MXServer mxServer = 	getMXServer();
		MboSetRemote propSetRemote=mxServer.getMboSet("SKDPROPERTY", userInfo);
		propSetRemote.setQbeExactMatch(true);
		propSetRemote.setQbe("SKDOBJECTNAME",skdObjectName);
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

	/**
	 * Returns copies of the cached action infos retitled from SKDACTION rows read as the user,
	 * grouped by SKD object name; each copy keeps the cached class names and uid. The key joins
	 * object name and action name with the fixed separator literal, and only rows whose key is in
	 * actionInfo are returned; null actionInfo gives an empty map.
	 */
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
					String key = objectName + "\ufffd\ufffd" + actionName;
					SKDActionInfo info = infoMap.get(key);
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
						returnInfo.put(skdObjectName, objectMap);
					}
				}
			}
		}
		return returnInfo;
	}
	
	/**
	 * Object names and reference object names of the project's rows in one sorted set, the same
	 * content getAllObjectNames gives for loaded data.
	 */
	private TreeSet<String> getObjectsNameFromSKDObject(MboRemote project,String skdObjectName) throws MXException, RemoteException
	{
		MboSetRemote skdObjectSet =  project.getMboSet(skdObjectName);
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

		    objectNames.add(objectName);
		    objectNames.add(refObjectName);
		    
		}

		return objectNames;
    	
    }

	/**
	 * Keeps the applications the user's profile authorizes, each mapped to its MAXAPPS
	 * description, fetched once and cached in appDescMap. Returns an empty map when the security
	 * service, profile or list is missing. List [A, B] with only B authorized gives {B:
	 * description of B}.
	 */
	private HashMap<String, String> getAuthAppDescMap(UserInfo userInfo,List<String> appList, HashMap<String, String> appDescMap) throws MXException, RemoteException
	{
		HashMap<String, String> authList = new HashMap<String, String>();
		
		SecurityServiceRemote securityServiceRemote = (SecurityServiceRemote) MXServer.getMXServer().lookup("SECURITY");
	
		if(securityServiceRemote!=null)
		{
			ProfileRemote p = securityServiceRemote.getProfile(userInfo);

			if (p != null && appList != null) {
					for(int i=0;i<appList.size();i++){
						String app= appList.get(i);
						if (p.getAppAuth(app)) 
						{
							String desc=appDescMap.get(app);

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

	/**
	 * Returns the DESCRIPTION of the MAXAPPS row for the application, with the name bound through
	 * SqlFormat, or null for a blank name or when no row matches.
	 */
	public String getAppDescForApp(String appName,UserInfo userInfo) throws MXException,RemoteException {
		String desc = null;

		if ((appName != null) && (appName.trim().length() > 0)) {
			MboSetRemote appsSet = MXServer.getMXServer().getMboSet("MAXAPPS", userInfo);
			
			String where = "app=:1";
			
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
	 * Orders property infos by ascending order value, returning 0 for equal values.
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
	
	/**
	 * Bundles the user's locale, server and user time zone ids, scheduler messages and the date,
	 * time and yes/no display formats for the client. The GUI is set mirrored only for AR and HE
	 * language codes; any other code leaves the default of SKDUserLocaleData.
	 */
	@Override
	public SKDUserLocaleData getSKDUserLocaleData (UserInfo userInfo) throws MXException, RemoteException
	{
		SKDUserLocaleData skdData = new SKDUserLocaleData();
		skdData.setUserLocale(userInfo.getLocale());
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
		
		if (langcode.equalsIgnoreCase("AR") || langcode.equalsIgnoreCase("HE"))
            skdData.setGUIMirrored(true);
	
		skdData.setInstanceTextDirection(BidiUtils.getInstanceTextDirection());
			
		return skdData;
	}
	
	@Override
	public ISKDUIInfo getSKDUIInfo (UserInfo userInfo) throws MXException, RemoteException
	{
		// Collects locale data, resource views, applet extensions and the license check into one
		// object for the client.
		SKDUIInfo skdUIInfo = new SKDUIInfo();
		skdUIInfo.setSKDUserLocaleData(getSKDUserLocaleData(userInfo));
		skdUIInfo.setSKDResourceViewInfoMap(getResourceViewInfoSet(userInfo));
		skdUIInfo.setSKDAppletExtensionInfoSet(getAppletExtensionInfoSet(userInfo));
		skdUIInfo.setEAMSchedulerLicensePresen(isEAMSchedulerLicensePresent());
		
		return skdUIInfo;
	}
	
	/**
	 * Resource views are sorted by SKDResourceViewInfoIndexComparator; a TreeSet drops any view
	 * the comparator ranks equal to one already added, so of two such views only the first read is
	 * kept.
	 */
	protected Set<ISKDResourceViewInfo> getResourceViewInfoSet(UserInfo userInfo) throws MXException, RemoteException
	{
		MboSetRemote skdResViewSet = getMboSet("SKDRESOURCEVIEW", userInfo);
		
	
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
	      int index = skdResView.getInt("VIEWINDEX");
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
	
	/**
	 * Applet extensions go into a TreeSet without comparator, so SKDViewerAppletExtensionInfo must
	 * be Comparable and entries comparing equal collapse into one.
	 */
	protected Set<SKDViewerAppletExtensionInfo> getAppletExtensionInfoSet(UserInfo userInfo) throws MXException, RemoteException
	{
	    MboSetRemote appletExtSet = getMboSet("SKDAPPLETEXT",userInfo);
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
	
	/**
	 * Joins the configured display date and time patterns for the user's language with a space; a
	 * missing or empty setting falls back to the SHORT pattern of the user's locale. Patterns
	 * d/M/yy and HH:mm give "d/M/yy HH:mm".
	 */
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
	    
	    if(dateFormat == null || dateFormat.equals(""))
	    {
	        dateFormat = ((SimpleDateFormat)
	               DateFormat.getDateInstance(DateFormat.SHORT, l)).toPattern();  
	    }
	    
	    if(timeFormat == null || timeFormat.equals(""))
	    {
	        timeFormat = ((SimpleDateFormat)
	               DateFormat.getTimeInstance(DateFormat.SHORT, l)).toPattern();   
	    }
	    
		String format = dateFormat + " " + timeFormat;  
		
	    return format;
	   
	   }


 

    /**
     * Orders data groups by ascending group sequence; a TreeSet using it keeps only the first of
     * two groups with the same sequence.
     */
    class SKDDataGroupInfoComparator implements Comparator <SKDDataGroupInfo>  {
        public int compare(SKDDataGroupInfo o1, SKDDataGroupInfo o2 ) {

            if ( o1.getGroupSequence() < o2.getGroupSequence() )
                return -1;
            if ( o1.getGroupSequence() > o2.getGroupSequence() )
                return 1;
            return 0;
        }
    }

    /**
     * Get the Maximo messages of the scheduler message group, keyed by message key.
     * 
     */
     
     public HashMap<String, SKDMessage> getSKDMaxMessages(UserInfo userInfo) throws MXException, RemoteException {
        // Reads messages whose msggroup lowercases to scheduler, keyed by msgkey. Each value goes
        // through MessageFormat with no arguments, which turns doubled single quotes into one and
        // leaves placeholders as written: Can''t save {0} becomes Can't save {0}. With the prefix
        // flag on, the tagged value is the message id, a dash and the value.
        HashMap<String, SKDMessage> msgMap = new HashMap<String, SKDMessage>();     
       
        
        AppServiceRemote appService = (AppServiceRemote)
        MXServer.getMXServer().lookup("SYSTEM");
        MboSetRemote msgSet = appService.getMboSet("maxmessages", userInfo);
        SqlFormat where = new SqlFormat("lower(msggroup)=:1");
        where.setObject(1, "MAXMESSAGES","MSGGROUP", "scheduler");
        msgSet.setWhere(where.format());
        MboRemote record = null;
        int i =0;
        for (i = 0; (record = msgSet.getMbo(i)) != null ; i++) {
        /*
        * Some messages might need parameters.  Need to pass those in.
        * For now just handle messages with no parameters.
        */
            String key = record.getString("msgkey");
            SKDMessage skdMsg = new SKDMessage();
            skdMsg.setMessageKey(key);
            String value = record.getString("value");
            if (value != null) {
                MessageFormat fmt = new MessageFormat(value,userInfo.getLocale());
                value = fmt.format(new Object[0]);
            }
            skdMsg.setMessageValue(value);
            skdMsg.setButtonText(record.getString("buttontext"));
            String id = record.getString("msgid");
            skdMsg.setMessageId(id);
            skdMsg.setDisplayMethod(record.getString("displaymethod"));
            skdMsg.setOptions(record.getInt("options"));
            boolean prefix = record.getBoolean("prefix");
            skdMsg.setMessagePrefix(prefix);
            if (prefix) {
                skdMsg.setTaggedMessageValue(id + " - " + value);
            } else {
                skdMsg.setTaggedMessageValue(value);
            }
            msgMap.put(key, skdMsg);
        }

     
        return msgMap;
    }
 
    
	/**
	 * Builds one SKDCalendarInfo per project shift from the project's calendar, keyed by shift
	 * number; shifts with no work periods in the calendar's date range are left out. Without a
	 * calendar an empty map is returned; any failure is rethrown as loadcalendarfail with the
	 * project name.
	 */
	private HashMap<String, SKDCalendarInfo> getWorkingHours(MboRemote project) throws SchedulerException,
			RemoteException {

		HashMap<String, SKDCalendarInfo> shiftCalMap = new HashMap<String, SKDCalendarInfo>();
		String projectName = null;
		try {
			projectName = project.getString("name");

			MboRemote calMbo = getCalendarMbo(project);

			if (calMbo != null) {
				ArrayList<MboRemote> shiftList = getShiftMbos(project);
				Iterator it = shiftList.iterator();
				while (it.hasNext()) {
					MboRemote shift = (MboRemote) it.next();
					if (shift != null) {
						SKDCalendarInfo calInfo = new SKDCalendarInfo();

						String shiftDesc = shift.getString("description");
						if (BidiUtils.isBidiEnabled()) {
							shiftDesc = BidiUtils.applyBidiAttributes(shift
									.getName(), "DESCRIPTION", shiftDesc, shift
									.getUserInfo().getLangCode());
						}

						calInfo.setShiftDescription(shiftDesc);
						Date startdate = MXFormat.getDateOnly(calMbo.getDate("startdate"));
						Date enddate = MXFormat.getDateOnly(calMbo.getDate("enddate"));

						MboSetRemote workPeriodSet = project.getMboSet("SKDWORKPERIOD");
						workPeriodSet.setOrderBy("workdate asc");
						workPeriodSet.setFlag(39L, true);
						// Work periods between the calendar's start and end dates that belong to
						// this shift or to any NONWORK domain value, ordered by date, with the
						// dates and shift bound through SqlFormat.
						String where = "workdate between :1 and :2 and (shiftnum=:3 or shiftnum in (select value from synonymdomain where domainid = 'NONWORK'))";
						SqlFormat sqf = new SqlFormat(where);
						sqf.setDate(1, startdate);
						sqf.setDate(2, enddate);
						sqf.setObject(3, "WORKPERIOD", "SHIFTNUM", shift.getString("shiftnum"));

						where = sqf.format();

						workPeriodSet.setWhere(where);
						workPeriodSet.reset();
						if (!workPeriodSet.isEmpty()) {
							HashMap<Integer, MboRemote> patternMap = getPatternSet(project, shift);
							fetchWorkPeriodData(workPeriodSet, shift, calMbo, patternMap, calInfo);
							String shiftname = shift.getString("shiftnum");
							if (BidiUtils.isBidiEnabled()) {
								shiftname = BidiUtils.applyBidiAttributes(shift
										.getName(), "SHIFTNUM", shiftname, shift
										.getUserInfo().getLangCode());
							}  
							shiftCalMap.put(shiftname, calInfo);
						}
					}
				}
			}

			return shiftCalMap;
		} catch (Exception e) {
			Object[] params = { projectName };
			if (BidiUtils.isBidiEnabled()) {
				params[0] = BidiUtils.buildAndPush(project.getThisMboSet()
						.getMboSetInfo(), "name", (String) params[0], project
						.getUserInfo().getLangCode());
			}

			if (getServiceLogger().isErrorEnabled()) {
				getServiceLogger().error(e);
			}
			throw new SchedulerException("loadcalendarfail", params, e);
		}
	}

	private MboRemote getCalendarMbo(MboRemote project) throws MXException,
			RemoteException {

		// Returns the first SKDCALENDAR row of the project, or null when there is none.
		MboSetRemote projectCalSet = project.getMboSet("SKDCALENDAR");
		projectCalSet
				.setFlag(39L,
						true);
		MboRemote calMbo = null;

		if (!projectCalSet.isEmpty()) {
			calMbo = projectCalSet.getMbo(0);
		}

		return calMbo;
	}

	/*
	 * get a list of shift mbos for that project
	 */
	private ArrayList<MboRemote> getShiftMbos(MboRemote project)
			throws MXException, RemoteException {
		// Builds a quoted, comma-separated list of the project's SKDPRJSHIFT shift numbers and
		// reads the matching SKDSHIFT rows. Shifts DAY and O'NITE give 'DAY','O''NITE'.
		MboSetRemote prjShiftSet = project.getMboSet("SKDPRJSHIFT");
		int j = 0;
		MboRemote prjShift = prjShiftSet.getMbo(j);
		StringBuffer shiftStr = new StringBuffer();
		while (prjShift != null) {
			if (j > 0)
				shiftStr.append(",");
			String prjShiftName = prjShift.getString("shiftnum");

			// escape quotes so the shift name stays a single SQL literal
			shiftStr.append("'" + prjShiftName.replace("'", "''") + "'");
			j++;
			prjShift = prjShiftSet.getMbo(j);
		}

		MboSetRemote shiftSet = project.getMboSet("SKDSHIFT");
		shiftSet.setFlag(39L,
				true);

		String shiftwhere = "shiftnum in (" + shiftStr + ")";
		SqlFormat sqlFormat = new SqlFormat(shiftwhere);
		shiftwhere = sqlFormat.format();
		shiftSet.setWhere(shiftwhere);
		shiftSet.reset();

		int i = 0;
		ArrayList<MboRemote> shiftList = new ArrayList <MboRemote> ();
		MboRemote shift = shiftSet.getMbo(i);
		while (shift != null) {
			shiftList.add(shift);
			i++;
			shift = shiftSet.getMbo(i);
		}
		return shiftList;
	}

	/**
	 * Walks the shift's work periods in date order, recording hours and times per date, and
	 * matches working days against the shift's weekly pattern so runs of pattern days can be
	 * stored compactly by groupWorkDateList.
	 */
	private void fetchWorkPeriodData(MboSetRemote workPeriodSet,
			MboRemote shiftMbo, MboRemote calMbo,
			HashMap<Integer, MboRemote> patternMap, SKDCalendarInfo calInfo)
			throws Exception {
		TreeMap<Date, SKDWorkTimeInfo> workDateMap = new TreeMap<Date, SKDWorkTimeInfo>();

		MboRemote workPeriodMbo = null;

		int i = 0;
		double workHours = 0;
		// fetch start date
		Date startDate = MXFormat.getDateOnly(calMbo.getDate("startdate"));

		String shiftType = shiftMbo.getString("shiftnum");

		workPeriodMbo = workPeriodSet.getMbo(i);
		int patternIndex = 0;
		Date patternStartDate = null;
		// Pattern tracking starts only when the shift has pattern days; the first pattern date and
		// index come from the calendar start and the shift's start weekday.
		if (!patternMap.isEmpty()) {
			PatternStartInfo patStartInfo = getCalStartDateAndStartPatternIndex(
					startDate, shiftMbo, patternMap);
			patternStartDate = patStartInfo.getPatternStartDate();
			patternIndex = patStartInfo.getPatternStartIndex();
			setCalendarPatternInfo(startDate, patternMap, calInfo, patStartInfo);
		}

		// The translator maps a period's shift number to its NONWORK internal value; a non-null
		// result marks a non-working period, which gets zero hours below.
		Translate t = (MXServer.getMXServer().getMaximoDD()).getTranslator();
		int patternIndexForWorkDate=0;

		while (workPeriodMbo != null) {

			Date workDate = MXFormat.getDateOnly(workPeriodMbo
					.getDate("workdate"));

			Date wpStartTime = workPeriodMbo.getDate("starttime");
			Date wpEndTime = workPeriodMbo.getDate("endtime");
			wpStartTime = DateUtility.combineDate(workDate, wpStartTime);
			wpEndTime = DateUtility.combineDate(workDate, wpEndTime);

			Date retStartDate = wpStartTime;
			Date retEndDate = wpEndTime;
			
			String wpShift = workPeriodMbo.getString("shiftnum");
			String shiftStr = t.toInternalStringNoException("NONWORK", wpShift, workPeriodMbo);

			// A period ending earlier in the day than it starts runs overnight, as 22:00 to 06:00
			// does, so its end moves to the next day. Non-working periods keep the unadjusted
			// times and zero hours.
			if (wpStartTime.after(wpEndTime)) {
				wpEndTime = DateUtility.addDays(wpEndTime, 1);
			}

			if (shiftStr != null) {
				workHours = 0;
			} else {
				workHours = workPeriodMbo.getDouble("workhours");
				retStartDate = wpStartTime;
				retEndDate = wpEndTime;
			}

			boolean patternApplied = false;

			//check if working day that has no workhours is matching the pattern
			//in that date.  if it is, then ignore that date
			if (patternStartDate != null && wpShift.equalsIgnoreCase(shiftType)) {
				// Only this shift's own periods are matched against the pattern. The pattern date
				// moves on by whole weeks until it is not before the work date: from the 1st with
				// work date the 10th it goes to the 8th, then the 15th, so the 10th is no match.
				while (true) {
					if (patternStartDate.compareTo(workDate) < 0)
						patternStartDate = ((Calendar) calMbo).addDates(patternStartDate, 7);
					else
						break;
				}
				if (workDate.equals(patternStartDate)) {
					MboRemote patternMbo = patternMap.get(new Integer(patternIndex));

					patternApplied = isPatternApplied(workPeriodMbo, patternMbo,
								workHours);

					// On a match the pattern index advances, wrapping to 0 at the end, and the
					// pattern date moves one day; pattern days without work hours are then
					// skipped, each moving the date one more day.
					if (patternApplied) {
						patternIndexForWorkDate = patternIndex;
						patternIndex++;
						if (patternIndex >= patternMap.size())
							patternIndex = 0;
						
						//when we find the workdate match the pattern date
						//the next startdate for the pattern should be either
						//pattern+1
						patternStartDate = ((Calendar) calMbo).addDates(patternStartDate, 1);
						MboRemote pattern = patternMap.get(new Integer(
								patternIndex));
						//if pattern+1 is null, need to find next valid pattern
						if (pattern.isNull("workhours")) {
							while (pattern != null
									&& pattern.isNull("workhours")) {
								patternIndex++;
								if (patternIndex >= patternMap.size())
									patternIndex = 0;

								pattern = patternMap.get(new Integer(
										patternIndex));
								patternStartDate = ((Calendar) calMbo).addDates(
										patternStartDate, 1);
							}
						}
					}
				}
			}

			populateWorkDateMap(workDateMap, workDate, workHours, retStartDate,
					retEndDate, patternApplied, patternIndexForWorkDate);
			i++;
			workPeriodMbo = workPeriodSet.getMbo(i);
		}

		groupWorkDateList(workDateMap, calInfo);

	}
	
	/**
	 * The first entry for a date wins, except that a later zero-hour entry, such as a non-working
	 * period, zeroes a date that had hours and clears its pattern flag: 8 hours then a 0-hour row
	 * on the same date leave 0 hours, not pattern-applied.
	 */
	private void populateWorkDateMap(TreeMap<Date, SKDWorkTimeInfo> workDateMap, Date workDate,
			double workHours, Date retStartDate, Date retEndDate, boolean shiftApplied, int patternIndexForWorkDate) throws Exception {
		if (workDateMap.containsKey(workDate)) {
				//combine if any other entries is 0 hour
				SKDWorkTimeInfo workInfo = workDateMap.get(workDate);
				if (workInfo != null) {
					double hour = workInfo.getWorkHour();
					if (hour != 0 && workHours == 0) {
						workInfo.setPatternApplied(false);
						workInfo.setWorkHour(workHours);
						workDateMap.put(workDate, workInfo);
					}
				}
		} else {
			SKDWorkTimeInfo workInfo = new SKDWorkTimeInfo();
			workInfo.setStartTime(retStartDate);
			workInfo.setEndTime(retEndDate);
			workInfo.setWorkHour(workHours);
			workInfo.setPatternApplied(shiftApplied);
			workInfo.setPatternIndexForWorkDay(patternIndexForWorkDate);
			workDateMap.put(workDate, workInfo);
		}
		
	}
	
	/**
	 * Dates where the pattern applied are reduced to their first and last date, with the pattern
	 * index of the first; every other date is stored individually. The TreeMap's date order makes
	 * the first applied date the earliest one.
	 */
	private void groupWorkDateList (TreeMap<Date, SKDWorkTimeInfo> workDateMap, SKDCalendarInfo calInfo) throws Exception {
		TreeSet <Date> shiftAppliedWorkdateList = new TreeSet<Date>();
		Iterator it = workDateMap.keySet().iterator();
		int patternIndexForStartPatternWorkDate = 0;
		while (it.hasNext()) {
			Date wd = (Date) it.next();
			SKDWorkTimeInfo obj = workDateMap.get(wd);
			if (obj != null) {
				boolean shiftApply = obj.isPatternApplied();
				if (shiftApply) {
					if (shiftAppliedWorkdateList.isEmpty()) {
						patternIndexForStartPatternWorkDate = obj.getPatternIndexForWorkDay();
					}
					shiftAppliedWorkdateList.add(wd);
				} else {
					SKDWorkTimeInfo workInfo = workDateMap.get(wd);
					if (workInfo != null)
					calInfo.setPatternNotAppliedWorkDayList(wd, workInfo);
				}
			}
		}

		if (!shiftAppliedWorkdateList.isEmpty()) {
			Date firstDate = shiftAppliedWorkdateList.first();
			Date lastDate = shiftAppliedWorkdateList.last();
			ArrayList <Date> firstLast = new ArrayList <Date> ();
			if (firstDate != null && lastDate != null) {
				firstLast.add(firstDate);
				firstLast.add(lastDate);
				calInfo.setPatternIndexForStartWorkDay(patternIndexForStartPatternWorkDate);
				calInfo.setPatternAppliedWorkDayList(firstLast);
			}
		}
		
	}
	
	/**
	 * Records each pattern day's start and end time and hours on the calendar info, with a null
	 * work hours value stored as 0 plus a flag, together with the weekday the pattern starts on.
	 */
	private void setCalendarPatternInfo (Date startDate, HashMap<Integer, MboRemote> patternMap, SKDCalendarInfo calInfo, PatternStartInfo patternInfo) throws Exception {
		Iterator itp = patternMap.keySet().iterator();
		while (itp.hasNext()) {
			int pInt = ((Integer) itp
					.next()).intValue();
			MboRemote patternMbo = patternMap
					.get( new Integer(pInt));
			if (patternMbo != null) {
				Date patternStartTime = patternMbo
						.getDate("starttime");
				Date patternEndTime = patternMbo
						.getDate("endtime");
				double pWH = 0;
				boolean nullWorkHour = false;
				if (patternMbo.isNull("workhours")) {
					pWH = 0;
					nullWorkHour = true;
				} else
					pWH = patternMbo
							.getDouble("workhours");

				calInfo.setPatternInfo(pInt,
						patternStartTime,
						patternEndTime, pWH,
						nullWorkHour,
						patternInfo.getPatternStartDay());
			}

		}
	}

	/**
	 * Load the shift pattern days of the shift in the project's organization,
	 * keyed by their position in pattern day sequence order.
	 * 
	 * @throws MXException
	 * @throws RemoteException
	 */
	private HashMap<Integer, MboRemote> getPatternSet(MboRemote project, MboRemote shift)
			throws MXException, RemoteException {
		// Shift pattern days of the shift in the project's organization, read through a
		// $SHIFTPATTERNDAY relationship and keyed 0 to n-1 in patterndayseq order, so three
		// pattern days give keys 0, 1 and 2.
		HashMap<Integer, MboRemote> patternMap = new HashMap<Integer, MboRemote>();

		MboSetRemote patternSet = null;

			SqlFormat sqf = new SqlFormat(project.getUserInfo(),
					"shiftnum = :1 and orgid = :2 ");
			sqf.setObject(1, "SHIFTPATTERNDAY", "shiftnum", shift.getString("shiftnum"));
			sqf.setObject(2, "SHIFT", "orgid", project.getString("orgid"));

			patternSet = project.getMboSet("$SHIFTPATTERNDAY", "shiftpatternday",
					sqf.format());
			patternSet.setOrderBy("patterndayseq");

			int currentIndex = 0;
			MboRemote patternMbo = patternSet
					.getMbo(currentIndex);

			while (patternMbo != null) {
				patternMap.put(new Integer(currentIndex), patternMbo);
				currentIndex++;
				patternMbo = patternSet.getMbo(currentIndex);
			}

		return patternMap;
	}

	/**
	 * Moves forward from the calendar start, in the server's default time zone, to the shift's
	 * starting weekday, then past leading pattern days without work hours, one day each. Calendar
	 * start Wednesday, shift start Monday, day 0 without hours and day 1 with 8: the date becomes
	 * the following Tuesday and the index 1.
	 */
	private PatternStartInfo getCalStartDateAndStartPatternIndex(
			Date calStartDate, MboRemote shift, HashMap<Integer, MboRemote> patternMap)
			throws MXException, RemoteException {
		
		PatternStartInfo ret = new PatternStartInfo();
		GregorianCalendar cal = new GregorianCalendar();

		cal.setTime(calStartDate);

		int dayOfStartDate = cal.get(java.util.Calendar.DAY_OF_WEEK);

		int dayPatternStarts = ((Shift) shift).startDayToInt();

		Date currentDate = calStartDate;
		while (dayOfStartDate != dayPatternStarts) {
			cal.add(java.util.Calendar.DATE, 1);

			currentDate = cal.getTime();

			dayOfStartDate = cal.get(java.util.Calendar.DAY_OF_WEEK);
		}

		int patternStartIndex = 0;
		for (int i = 0; i < patternMap.size(); i++) {
			MboRemote pattern = patternMap.get(new Integer(i));
			if (pattern != null && pattern.isNull("workhours")) {

				cal.add(java.util.Calendar.DATE, 1);
				currentDate = cal.getTime();
				patternStartIndex++;
			} else {
				patternStartIndex = i;
				break;
			}
		}
		ret.setPatternStartDate(currentDate);
		ret.setPatternStartIndex(patternStartIndex);
		ret.setPatternStartDay(dayPatternStarts);

		return ret;

	}

	/**
	 * A work period follows the pattern only when the pattern day has both times and non-zero
	 * hours, its start and end match the period's by time of day, and its hours equal the
	 * period's. Pattern 08:00 to 16:00 for 8 hours matches a period 08:00 to 16:00 with 8 hours,
	 * but not one with 7.5.
	 */
	private boolean isPatternApplied(MboRemote workPeriod, MboRemote pattern,
			double workHours) throws MXException, RemoteException {
		boolean applied = false;

		if (pattern == null || workPeriod == null)
			return applied;

		Date patternStartTime = pattern.getDate("starttime");
		Date patternEndTime = pattern.getDate("endtime");
		double patternWH = pattern.getDouble("workhours");

		if (patternStartTime == null || patternEndTime == null
				|| patternWH == 0)
			return false;

		Date wpStartTime = workPeriod.getDate("starttime");
		Date wpEndTime = workPeriod.getDate("endtime");

		int start = DateUtility.compareTime(patternStartTime, wpStartTime);
		int end = DateUtility.compareTime(patternEndTime, wpEndTime);

		if (start == 0 && end == 0) {
			if (patternWH == workHours)
				applied = true;
		}

		return applied;
	}

	/**
	 * Holds where pattern tracking begins: the first pattern date, the pattern index at that date
	 * and the weekday the shift pattern starts on.
	 */
	private class PatternStartInfo {
		Date startDate;
		int patternIndex = 0;
		int dayPatternStarts = 0;

		public void setPatternStartDate(Date date) {
			startDate = date;
		}

		public Date getPatternStartDate() {
			return startDate;
		}

		public void setPatternStartIndex(int index) {
			patternIndex = index;
		}

		public int getPatternStartIndex() {
			return patternIndex;
		}

		public void setPatternStartDay(int dayInt) {
			dayPatternStarts = dayInt;
		}

		public int getPatternStartDay() {
			return dayPatternStarts;
		}
	}
	
    /**
     * This method returns the set of data group info found in the skddatagroup table
     * @param skdObjectName - Name of the Maximo mbo this method will search on:  SKDACTIVITY, SCHEDULELINK, etc.
     * @return - TreeSet of SKDDataGroupInfo objects holding data group properties, ordered by group sequence
     * @throws psdi.util.MXException
     * @throws java.rmi.RemoteException
     */
    public TreeSet <SKDDataGroupInfo> getDataGroupInfoSet (UserInfo userInfo, String projectId, String skdObjectName) throws MXException, RemoteException {
        // Data groups of the SKD object used by the project's rows, ordered by group sequence;
        // groups sharing a sequence keep only the first read. The object name is checked as an
        // identifier because it is concatenated as a table name, while the project id is bound.
        TreeSet <SKDDataGroupInfo> dataGroupInfoSet =
                new TreeSet <SKDDataGroupInfo> (
                new SKDDataGroupInfoComparator() );
        
        if (!isIdentifier(skdObjectName)) {
            throw new IllegalArgumentException(skdObjectName);
        }
        MXServer mxServer = getMXServer();
        MboSetRemote dataGroupSetRemote =  mxServer.getMboSet("SKDDATAGROUP", userInfo);
        StringBuffer whereBuf = new StringBuffer();
        /***
         * Returns only those classes that are specified within the skdobject table
         */
        whereBuf.append("groupname in (select datagroupname from skdobject where ");
        whereBuf.append("objectname in (select objectname from ");
        whereBuf.append(skdObjectName.toLowerCase());
        whereBuf.append(" where skdprojectid = :1 ))");
        SqlFormat sqf = new SqlFormat(userInfo, whereBuf.toString());
        sqf.setObject(1, "SKDPROJECT", "SKDPROJECTID", projectId);
        dataGroupSetRemote.setQbeExactMatch(true);
        dataGroupSetRemote.setQbe("SKDOBJECTNAME", skdObjectName);
        dataGroupSetRemote.setWhere(sqf.format());
        dataGroupSetRemote.setOrderBy("groupseq");
        int i = 0;
        while (true) {
            MboRemote dataGroupRemote = dataGroupSetRemote.getMbo(i);
            if (dataGroupRemote == null) break;
            String dataGroupName = dataGroupRemote.getString("GROUPNAME");
            String className = dataGroupRemote.getString("CLASSNAME");
            int groupSequence = dataGroupRemote.getInt("GROUPSEQ");
            String title = dataGroupRemote.getString("TITLE");
            SKDDataGroupInfo dataGroupInfo = new SKDDataGroupInfo();
            dataGroupInfo.setGroupName(dataGroupName);
            dataGroupInfo.setSKDObjectName (skdObjectName);
            dataGroupInfo.setClassName(className);
            dataGroupInfo.setGroupSequence(groupSequence);
            if (BidiUtils.isBidiEnabled()) {
		        title = BidiUtils.applyBidiAttributes(dataGroupRemote.getName(),
		          "TITLE", title, dataGroupRemote.getUserInfo().getLangCode());
		    }
            dataGroupInfo.setTitle(title);

            dataGroupInfoSet.add(dataGroupInfo);
            i ++;
        }
        return dataGroupInfoSet;
    }

    /**
     * Accepts only letters, digits and underscores, so SKDACTIVITY passes while skd activity, an
     * empty name or null fails.
     */
    private static boolean isIdentifier(String name) {
        if (name == null || name.length() == 0) {
            return false;
        }
        for (int k = 0; k < name.length(); k++) {
            char c = name.charAt(k);
            if (!(Character.isLetterOrDigit(c) || c == '_')) {
                return false;
            }
        }
        return true;
    }

    /*
     * Decide whether the count of modified activity and constraint records
     * is over the threshold set in mxe.skd.changecount, in which case
     * the commit is done asynchronously
     */
    @Override
    public boolean asyncCommitNeeded(MboRemote projectMbo) throws MXException, RemoteException {

        // Counts modified activities, adds each activity manager's own async count when at least
        // one activity is modified, then adds modified constraints. Async is chosen only when
        // mxe.skd.changecount is set and the total exceeds it, so 30 plus 10 plus 5 is 45, above a
        // setting of 40.
        boolean async = false;
        MboSetRemote activitySet = projectMbo.getMboSet(
                "SKDACTIVITY");
        activitySet.setQbe("MODIFIED", "1");
        activitySet.setFlag(39L,
                true);
        activitySet.reset();

        int count = activitySet.count();

        if (count > 0) {
            int actDataManagerCount = getAsyncCount(projectMbo, activitySet);
            if (actDataManagerCount > 0)
                count = count + actDataManagerCount;

        }

        MboSetRemote constraintSet = projectMbo.getMboSet(
                "SKDCONSTRAINT");
        constraintSet.setQbe("MODIFIED", "1");
        constraintSet.setFlag(39L,
                true);
        constraintSet.reset();

        count = count + constraintSet.count();

        String changeCount = MXServer.getMXServer().getProperty(
                "mxe.skd.changecount", projectMbo.getUserInfo());
        if (changeCount != null && changeCount.trim().length() > 0) {
            int changeInt = new Integer(changeCount).intValue();
            if (count > changeInt)
                async = true;
        }

        return async;

    }

	/**
	 * Orders object infos by ascending object sequence.
	 */
	class SKDObjectInfoComparator implements Comparator<SKDObjectInfo> {

		public int compare(SKDObjectInfo info1, SKDObjectInfo info2) {

			if (info1.getObjectSequence() < info2.getObjectSequence()) {
				return -1;
			}

			if (info1.getObjectSequence() > info2.getObjectSequence()) {
				return 1;
			}
			return 0;
		}
	}

	/**
	 * Orders object names by their data group's sequence, then by object sequence. Names tied on
	 * both count as equal, so a TreeSet built with it keeps only one of them. Names in groups with
	 * sequences 1 and 2 sort by group; within one group, object sequences 3 and 5 decide.
	 */
	class GroupAndObjectSeqComparator implements Comparator<String> {

		HashMap<String, SKDObjectInfo> objInfoMap = null;

		HashMap<String, SKDDataGroupInfo> groupInfoMap = null;

		public GroupAndObjectSeqComparator(HashMap<String, SKDDataGroupInfo> groupInfoMap,
				HashMap<String, SKDObjectInfo> objInfoMap) {
			this.objInfoMap = objInfoMap;
			this.groupInfoMap = groupInfoMap;
		}

		public int compare(String objectName1, String objectName2) {
			SKDObjectInfo objInfo1 = objInfoMap.get(objectName1);
			SKDObjectInfo objInfo2 = objInfoMap.get(objectName2);
			String act1DataGroupName = objInfo1.getDataGroupName();
			String act2DataGroupName = objInfo2.getDataGroupName();

			SKDDataGroupInfo act1GroupInfo = groupInfoMap.get(act1DataGroupName);
			SKDDataGroupInfo act2GroupInfo = groupInfoMap.get(act2DataGroupName);

			// First Compare the group sequence of objects .If the sequence of the group is less the the object is less
			if (act1GroupInfo.getGroupSequence() < act2GroupInfo.getGroupSequence()) {

				return -1;
			}
			if (act1GroupInfo.getGroupSequence() > act2GroupInfo.getGroupSequence()) {

				return 1;
			}
			// If the sequence of both the group is same then compare objects in group
			if (objInfo1.getObjectSequence() < objInfo2.getObjectSequence()) {

				return -1;
			}
			if (objInfo1.getObjectSequence() > objInfo2.getObjectSequence()) {

				return 1;
			}
			return 0;

		}
	}

	/**
	 * Orders activities by the object sequence of their reference object.
	 */
	class ObjectSeqComparator implements Comparator<MXActivity> {

		HashMap<String, SKDObjectInfo> objInfoMap = null;

		public ObjectSeqComparator(HashMap<String, SKDObjectInfo> objInfoMap) {
			this.objInfoMap = objInfoMap;
		}

		public int compare(MXActivity act1, MXActivity act2) {

			String act1RefObjectName = (String) act1.getProperty("_REFOBJECTNAME");
			String act2RefObjectName = (String) act2.getProperty("_REFOBJECTNAME");

			SKDObjectInfo act1ObjectInfo = objInfoMap.get(act1RefObjectName);
			SKDObjectInfo act2ObjectInfo = objInfoMap.get(act2RefObjectName);

			if (act1ObjectInfo.getObjectSequence() < act2ObjectInfo.getObjectSequence()) {
				return -1;
			}

			if (act1ObjectInfo.getObjectSequence() > act2ObjectInfo.getObjectSequence()) {
				return 1;
			}
			return 0;
		}

	}

	/**
	 * Warns only when DBManager's time-limit logging is on and the time exceeds its limit; when
	 * the scheduler exceedtimelimit message cannot be built, a fixed English text with the same
	 * details is logged.
	 */
	public static void logDebugStatementForTime(MXLogger sqlLogger, UserInfo userInfo, Connection connection,
			String projectId, long timeTaken, String query) {

		if (DBManager.needToLogSQLOnTimeLimit() && timeTaken > DBManager.getSQLTimeLimit()) {
			Object[] params = { userInfo.getLoginUserName(), DBManager.getSPID(connection), projectId, timeTaken, query };
			String msg = "";
			try {
				msg = MXServer.getMXServer().getMaxMessageCache().getTaggedMessage("scheduler", "exceedtimelimit").getMessage(params);
			} catch (Throwable e) {
				msg = "BMXAT0165I - User:" + userInfo.getLoginUserName() + " SPID: " + DBManager.getSPID(connection) + "  Scheduler project with unique identifier "
						+ projectId + " takes " + timeTaken + " milliseconds and exceeds the time limit , the query is " + query;
			}
			sqlLogger.warn(msg);
		}

	}

	/**
	 * Logs the scheduler message for msgId with params; when it cannot be built, the text is
	 * scheduler followed directly by the id, such as schedulermodeltime.
	 */
	public static void logDebugStatementForInfo(MXLogger sqlLogger, String msgId, Object[] params) {

		String msg = "";
		try {
			msg = MXServer.getMXServer().getMaxMessageCache().getTaggedMessage("scheduler", msgId).getMessage(params);
		} catch (Throwable e) {
			msg = "scheduler" + msgId;
		}
		sqlLogger.info(msg);

	}

	
	/**
	 * Execute SKD Action
	 * 
	 * @return - null if no action matches the id, otherwise the value returned by the action
	 */
	@Override
	public Object performSkdAction(String projectId, UserInfo ui, String actionId, Object actionObject,
			boolean saveBeforeAction,SKDAppServiceBeanRemote serviceBean) throws MXException,
			RemoteException {

		// Optionally saves pending model changes through the service bean, then runs the action
		// registered under the numeric uid. A new action instance gets a context for the user,
		// project, object, SKD object and action name. Returns null when there is no uid map or no
		// action for the id.
		Object returnObj = null;
		String actionName = "";
		try {

			// The bean passed in must be an SKDAppServiceBean for the cast inside this branch to
			// succeed; a null bean skips the save.
			if (saveBeforeAction) {

				// Push the pending model changes before the action runs
				if (serviceBean != null)
					((SKDAppServiceBean)serviceBean).saveModelChangesFromAction(true);
			}

			HashMap<Integer, SKDActionInfo> uidInfo = SKDDD.getSKDDD().getUidActionInfo();
			if (uidInfo != null) {

				// The id is parsed as an integer, so "17" looks up uid 17; a non-numeric id
				// throws, which the catch turns into performskdactionfail with an empty action
				// name.
				SKDActionInfo skdInfo = uidInfo.get(new Integer(actionId).intValue());

				if (skdInfo != null) {
					actionName = skdInfo.getActionName();
					Class skdClass = skdInfo.getSKDActionClass();
					SKDActionInterface skdAction = (SKDActionInterface) skdClass.newInstance();
					SKDDefaultActionContext context = createSKDActionContext(ui, projectId, skdInfo.getObjectName(),
							skdInfo.getSKDObjectName(), skdInfo.getActionName());
					skdAction.setSKDActionContext(context);
					returnObj = skdAction.executeAction(actionObject);

				}
			}
			return returnObj;
		} catch (Throwable t) {
			// Any Throwable, including class loading and instantiation failures, is logged and
			// rethrown with the action name if the action was found.
			Object params[] = { actionName };
			if (getServiceLogger().isErrorEnabled()) {
				getServiceLogger().error(t);
			}
			throw new SchedulerException("performskdactionfail", params, t);
		}

	}

	protected SKDDefaultActionContext createSKDActionContext(UserInfo userInfo, String projectId, String objectName,
			String skdObjectName, String actionName) throws MXException, RemoteException {
		SKDDefaultActionContext context = new SKDDefaultActionContext();
		context.setUserInfo(userInfo);
		context.setObjectName(objectName);
		context.setSKDObjectName(skdObjectName);
		context.setActionName(actionName);
		context.setProjectId(projectId);
		context.setLogger(getServiceLogger());
		return context;
	}

	/**
	 * Delete all Project Data
	 */
	@Override
	public void deleteProjectData(UserInfo userInfo, MboRemote projectMbo) throws MXException, RemoteException {
		// Object data goes first because deleteObjectData finds the reference objects through the
		// project's SKDACTIVITY rows, which deleteSKDData removes.
		deleteObjectData(userInfo, projectMbo);
		deleteSKDData(userInfo, projectMbo);

	}

	/**
	 * delete SKD data in the project
	 */
	public void deleteSKDData(UserInfo userInfo, MboRemote projectMbo) throws MXException, RemoteException {
		// Deletes the project's rows from the four SKD tables by unique id and its Gantt view
		// preferences by project name, on the user's connection; the name is escaped with
		// SqlFormat.getSQLString and quoted. A failure rolls back and is rethrown as
		// failedtodeleteprojectdata with the project id.
		Connection connection = null;
		MXServer mxServer = MXServer.getMXServer();
		DBManager dbManager = mxServer.getDBManager();
		connection = dbManager.getConnection(userInfo.getConnectionKey());
		String projectId = new Long(projectMbo.getUniqueIDValue()).toString();
		String name = projectMbo.getString("name");

		Statement stmt1 = null;
		Statement stmt2 = null;
		Statement stmt3 = null;
		Statement stmt4 = null;
		Statement stmt5 = null;

		try {
			// Delete activities belonging to the project
			stmt1 = connection.createStatement();
			stmt1.executeUpdate("delete from skdactivity where skdprojectid = " + projectId);
			stmt1.close();
			stmt1 = null;

			// Delete resources belonging to the project
			stmt2 = connection.createStatement();
			stmt2.executeUpdate("delete from skdresource where skdprojectid = " + projectId);
			stmt2.close();
			stmt2 = null;

			// Delete constraints belonging to the project
			stmt3 = connection.createStatement();
			stmt3.executeUpdate("delete from skdconstraint where skdprojectid = " + projectId);
			stmt3.close();
			stmt3 = null;

			stmt4 = connection.createStatement();
			stmt4.executeUpdate("delete from skdreservation where skdprojectid = " + projectId);
			stmt4.close();
			stmt4 = null;

			stmt5 = connection.createStatement();
			name = "'" + SqlFormat.getSQLString(name) + "'";
			stmt5.executeUpdate("delete from skdgvpref where projectname = " + name);
			stmt5.close();
			stmt5 = null;

		} catch (Exception ex) {
			try {
				if (connection != null)
					connection.rollback();
			} catch (Exception ex1) {
			}
			Object params[] = { projectId };
			if (BidiUtils.isBidiEnabled())
				params[0] = BidiUtils.buildAndPush("", "", (String) params[0], userInfo.getLangCode());
			if (getServiceLogger().isErrorEnabled()) {
				getServiceLogger().error(ex);
			}
			throw new SchedulerException("failedtodeleteprojectdata", params, ex);
		} finally {
			try {
				if (stmt1 != null)
					stmt1.close();
			} catch (Exception ex) {
			}
			try {
				if (stmt2 != null)
					stmt2.close();
			} catch (Exception ex) {
			}
			try {
				if (stmt3 != null)
					stmt3.close();
			} catch (Exception ex) {
			}

			try {
				if (stmt4 != null)
					stmt4.close();
			} catch (Exception ex) {
			}
			try {
				if (stmt5 != null)
					stmt5.close();
			} catch (Exception ex) {
			}
			dbManager.freeConnection(userInfo.getConnectionKey());
		}

	}

	/**
	 * Delete object data in the project
	 */
	public void deleteObjectData(UserInfo userInfo, MboRemote projectMbo) throws MXException, RemoteException {
		// Get all unique objects in the project
		MboSetRemote activitySet = projectMbo.getMboSet("SKDACTIVITY");
		// Each distinct reference object of the project's activities gets every activity manager's
		// deleteProjectData; the method returns at the first reference name without SKDACTIVITY
		// info, so names after it get no call.
		activitySet.setFlag(39, true);
		activitySet.reset();

		ArrayList<String> refList = new ArrayList<String>();
		int index = 0;
		while (true) {
			MboRemote activity = activitySet.getMbo(index);

			if (activity == null) {
				break;
			}
			String objectName = activity.getString("REFOBJNAME");
			if (!refList.contains(objectName)) {
				refList.add(objectName);
			}
			index++;
		}

		SKDDD skdDD = SKDDD.getSKDDD();
		HashMap<String, SKDObjectInfo> objInfoMap = skdDD.getObjectInfoMapBySKDObjectName("SKDACTIVITY");
		for (int i = 0; i < refList.size(); i++) {
			String objectName = refList.get(i);
			SKDObjectInfo skdObjectInfo = objInfoMap.get(objectName);
			if (skdObjectInfo == null) {
				return;
			}

			Iterator<SKDObjectManagerInfo> objMgrInfoIterator = skdObjectInfo.getObjectManagerInfoIterator();

			while (objMgrInfoIterator.hasNext()) {
				SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();
				Object dmgr = getDataManagerInstance(objectManagerInfo);
				if (dmgr == null) {
					continue;
				}
				if (!(dmgr instanceof ActivityDataManager)) {

					Object params[] = { dmgr.getClass().getName() };
					if (BidiUtils.isBidiEnabled())
						params[0] = BidiUtils.buildAndPush("", "", (String) params[0], userInfo.getLangCode());
					throw new SchedulerException("invalidclass", params);
				}

				ActivityDataManager actDataMgr = (ActivityDataManager) dmgr;

				DataManagerContext context = createDataManagerContext(userInfo, projectMbo, objectName);
				actDataMgr.setDataManagerContext(context);
				actDataMgr.deleteProjectData();
			}

		}
	}

	
	@Override
	public Date getServerDate() throws MXException, RemoteException {
		return getMXServer().getDate();
	}

	
	/**
	 * Sums getAsyncCount over every activity manager of each distinct reference object in the
	 * given set, which asyncCommitNeeded passes as the modified activities. Returns the sum so far
	 * at the first reference name without info, and wraps any failure as
	 * commitModifiedModelChanges.
	 */
	public int getAsyncCount(MboRemote projectMbo, MboSetRemote activitySet) throws MXException, RemoteException {
		int count = 0;

		Connection connection = null;
		try {
			ArrayList<String> refList = new ArrayList<String>();
			int index = 0;
			while (true) {
				MboRemote activity = activitySet.getMbo(index);

				if (activity == null) {
					break;
				}
				String objectName = activity.getString("REFOBJNAME");
				if (!refList.contains(objectName)) {
					refList.add(objectName);
				}
				index++;
			}

			MXServer mxServer = getMXServer();
			DBManager dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(projectMbo.getUserInfo().getConnectionKey());

			SKDDD skdDD = SKDDD.getSKDDD();
			HashMap<String, SKDObjectInfo> objInfoMap = skdDD.getObjectInfoMapBySKDObjectName("SKDACTIVITY");
			for (int i = 0; i < refList.size(); i++) {
				String objectName = refList.get(i);
				SKDObjectInfo skdObjectInfo = objInfoMap.get(objectName);
				if (skdObjectInfo == null) {
					return count;
				}

				Iterator<SKDObjectManagerInfo> objMgrInfoIterator = skdObjectInfo.getObjectManagerInfoIterator();

				while (objMgrInfoIterator.hasNext()) {
					SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();
					Object dmgr = getDataManagerInstance(objectManagerInfo);
					if (dmgr == null) {
						continue;
					}
					if (!(dmgr instanceof ActivityDataManager)) {

						Object params[] = { dmgr.getClass().getName() };
						if (BidiUtils.isBidiEnabled())
							params[0] = BidiUtils.buildAndPush("", "", (String) params[0], projectMbo.getUserInfo().getLangCode());
						throw new SchedulerException("invalidclass", params);
					}

					ActivityDataManager actDataMgr = (ActivityDataManager) dmgr;

					DataManagerContext context = createDataManagerContext(projectMbo.getUserInfo(), projectMbo,
							objectName);
					actDataMgr.setDataManagerContext(context);
					count = count + actDataMgr.getAsyncCount();
				}

			}
		} catch (Exception ex) {
			try {
				if (connection != null)
					connection.rollback();
			} catch (Exception ex1) {
			}
			throw new SchedulerException("commitModifiedModelChanges", ex);
		} finally {
			if (connection != null)
				this.dbManager.freeConnection(projectMbo.getUserInfo().getConnectionKey());
		}

		return count;
	}

	/**
	 * Check whether the EAM scheduler license key is present
	 */
	private boolean isEAMSchedulerLicensePresent() throws MXException, RemoteException {
		// True only when the server's license key set contains the scheduler key checked here.
		HashSet<String> licenseKeys = MXServer.getMXServer().getLicenseKeys();
		if (licenseKeys.contains("EAMVISSCHED")) {
			return true;
		}
		return false;
	}
}
