package com.ibm.tivoli.maximo.skd.service;

import com.ibm.tivoli.maximo.skd.model.GanttConfigInfo;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXGanttPropertyInfo;
import com.ibm.tivoli.maximo.skd.model.SKDActionInfo;
import com.ibm.tivoli.maximo.skd.model.SKDCalendarInfo;
import com.ibm.tivoli.maximo.skd.model.SKDMultiShiftMerger;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;
import ilog.views.gantt.IlvGanttModel;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TimeZone;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.MboValueInfoStatic;
import psdi.mbo.RelationInfo;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

/**
 * Schedule Activity Detail Application Service.
 */
public class SKDAppService extends AppService implements SKDAppServiceRemote
{
	/// object names of the scheduler objects
	public static final String OBJECTNAME_SKDACTIVITY = "SKDACTIVITY";
	public static final String OBJECTNAME_SKDRESOURCE = "SKDRESOURCE";
	public static final String OBJECTNAME_SKDRESERVATION = "SKDRESERVATION";
	public static final String OBJECTNAME_SKDCONSTRAINT = "SKDCONSTRAINT";

	public static final String SCHEDULER_SQLLOGGER =  "maximo.scheduler.sql";
	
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
            MXServer mxServer = getMXServer();
            // SKDDD is registered in the Maximo cache before it is reloaded. A failure here is
            // only printed, so the service still starts.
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
        // A new bean is created on each call; its user info and owning service are set before init
        // runs.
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

        MXServer mxServer = getMXServer();
        MboSetRemote projectSetRemote = mxServer.getMboSet("SKDPROJECT",userInfo);
        projectSetRemote.setQbeExactMatch(true);
        // The lookup uses an exact match on SKDPROJECTID. An empty id or an id with no project
        // returns without populating anything.
        projectSetRemote.setQbe("SKDPROJECTID",projectId);
        projectSetRemote.reset();
        MboRemote projectRemote = projectSetRemote.getMbo(0);
        
        if (projectRemote == null)
            return;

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
        String createdByUserId = projectMbo.getString("CREATEBY");
        SecurityService securityService = (SecurityService)getMXServer().lookup("SECURITY");
        UserInfo createdByUserInfo = securityService.getUserInfo(createdByUserId);
        // The connection and every populate step below use the project creator's user info, not
        // the caller's, so the data is built under the creator's connection key.
        connection = dbManager.getConnection(createdByUserInfo.getConnectionKey());
        // in case there are too many records to be extracted from database, on each batch (each data object), limit the number of records to be fetched 
        int populateInt = 0; // by default, no limit
        // A missing or blank mxe.skd.populatecount leaves populateInt at 0, which is passed to
        // each populate step as "no limit".
        String populateCount = MXServer.getMXServer().getProperty("mxe.skd.populatecount", projectMbo.getUserInfo());
        if (populateCount != null && populateCount.trim().length() > 0)
        	populateInt = new Integer(populateCount).intValue();
        
        try
        {
            // first remove the use of deleted resources
            cleanResourceUse(createdByUserInfo,projectMbo);
            // now proceed with creating the project data.
            populateActivities(createdByUserInfo,projectMbo, populateInt);
            populateResources(createdByUserInfo,projectMbo, populateInt);
            populateReservations(createdByUserInfo,projectMbo, populateInt);
            populateConstraints(createdByUserInfo,projectMbo, populateInt);
            // Property details are populated only after all four base data sets, and the single
            // commit after them keeps the whole populate in one unit: any failure rolls back every
            // step.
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
            // The failure is reported with the project name as the message parameter; the original
            // exception is kept as the cause.
            throw new SchedulerException("failedtopopulateprojectdata",params,ex);
        }
        finally
        {
            // The connection is freed by the creator's connection key, the same key it was
            // obtained with.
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
        if (projectId == null || projectId.trim().length() == 0)
            return null;
        MboSetRemote projectSet = getMXServer().getMboSet("SKDPROJECT",userInfo);
        projectSet.setQbeExactMatch(true);
        projectSet.setQbe("SKDPROJECTID",projectId);
        // An empty or whitespace project id, or an id matching no project, returns null instead of
        // a model.
        MboRemote project = projectSet.getMbo(0);
        
        if (project == null)
            return null;
        
        String createdByUserId = project.getString("CREATEBY");
        SecurityService securityService = (SecurityService)getMXServer().lookup("SECURITY");
        UserInfo createdByUserInfo = securityService.getUserInfo(createdByUserId);
        
        IlvGanttModel model = null;
        // Passing false makes the full model load set the working hours and merged work periods
        // for the requesting user.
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
                
        connection = dbManager.getConnection(createdByUserInfo.getConnectionKey());
        MXGanttModel model = null;

        long startTime =  System.currentTimeMillis();
        
        try
        {
            // create the ganttmodel instance
            model = getNewMXGanttModelInstance();
            
            // set the project start date of the model if it exists
            Date startDate = project.getDate("startdate");
            if (startDate != null)
            	model.setProjectStartDate(startDate);
            ActivityData activityData = loadActivities(createdByUserInfo, model, project);
            ResourceData resourceData = loadResources(createdByUserInfo, model, project);
            ReservationData reservationData = loadReservations(createdByUserInfo, model, project, activityData, resourceData);
            ConstraintData constraintData = loadConstraints(createdByUserInfo, model, project, activityData);
            // This first commit makes permanent any changes saved while the activities were
            // initialized during loading.
            connection.commit();

            // populate the workhours and incalendar for the user
            if (!getModelForCreatedUser)
            {
                if (!project.isNull("calnum") && !project.isNull("shiftnum"))
                {
	                HashMap<String, SKDCalendarInfo> shiftCalMap = getWorkingHours(project);	                
	                
	                // Shifts are merged in the user's locale and the server's default time zone.
	                SKDMultiShiftMerger multiShiftMerger = new SKDMultiShiftMerger(userInfo.getLocale(),TimeZone.getDefault());
                	ArrayList<Date> mergedWorkPeriods = multiShiftMerger.mergeShifts(shiftCalMap, false);
                	model.setMergedWorkPeriod(mergedWorkPeriods);
	                model.setWorkHourList(shiftCalMap);
                }
            }
            /*Find the locale of user and based on it assign the localized description to action this will be used at client side */
            HashMap<String, HashMap<String, SKDActionInfo>> returnInfo = null;
            String baseLang = getMaxVar().getString("BASELANGUAGE", "");            																																				   
            String userLang = userInfo.getLangCode(); 
            // Localized action titles are fetched only when the user's language differs from the
            // base language, ignoring case. In every other case the shared default action info is
            // used.
            if(baseLang != null && userLang != null && !userLang.equalsIgnoreCase(baseLang)) //get the localized string only for different locale
                returnInfo = getActionTitle(userInfo, SKDDD.getSKDDD().getActionInfo());
            if(returnInfo != null)
                model.setSkdActionInfo(returnInfo);//locale specific
            else    
                model.setSkdActionInfo(SKDDD.getSKDDD().getActionInfo());//default
            model.setSkdActionUidInfo(SKDDD.getSKDDD().getUidActionInfo());
            // One description map is shared by all four scans and then passed to the Gantt config,
            // so entries added by one scan are visible to the later ones.
            HashMap<String, String> appDescMap = new HashMap<String, String>();
            scanActivities(userInfo,model,project,activityData,appDescMap);
            scanResources(userInfo,model,project,resourceData,appDescMap);
            scanReservations(userInfo,model,project,reservationData,appDescMap);
            scanConstraints(userInfo,model,project,constraintData,appDescMap);
            // Activities changed by the scans are found and saved here, under the creator's user
            // info; the second commit below covers them.
            identifyAndSaveAdditionalModifiedActivities(createdByUserInfo,model,project);            

            GanttConfigInfo ganttInfo = getGanttConfigInfo(userInfo,project,activityData,resourceData,reservationData,constraintData,appDescMap);
            model.setGanttConfigInfo(ganttInfo);
            connection.commit();

            // now lets debug the model retrieval
            long endTime =  System.currentTimeMillis();
            long timeTaken = endTime - startTime;

            // The timing entry is logged only when the SQL logger is at info level; timeTaken is
            // in milliseconds.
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
        // SKD table rows are copied before the data held by the referenced objects' data managers.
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
    	// The activity set is read from the duplicated project; it is reset so the flag applies
    	// before the first fetch.
    	activitySet.setFlag(39L, true);
    	activitySet.reset();
    	int j = 0;
    	ArrayList<String> refList = new ArrayList<String>();
    	while(true)
    	{
    		MboRemote activity = activitySet.getMbo(j);
    		if (activity == null)
    			break;
    		String objectName = activity.getString("REFOBJNAME");
    		// Each REFOBJNAME is kept once, in first-seen order, so each object's data managers
    		// run once per duplicate.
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
    		// This break ends the loop, so the object names after this one are not processed.
    		if (skdObjectInfo == null)
    			break;
			Iterator<SKDObjectManagerInfo> objMgrInfoIterator = skdObjectInfo.getObjectManagerInfoIterator();
    		while(objMgrInfoIterator.hasNext())
    		{
    			SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();
    			Object dmgr = getDataManagerInstance(objectManagerInfo);
    			// A manager entry that yields no instance is skipped.
    			if (dmgr == null)
    				continue;
    			// Only ActivityDataManager instances can duplicate project data; any other class
    			// stops the duplicate with an invalidclass error naming that class.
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
    			// Each manager gets a context built for the duplicated project and the current
    			// object name before duplicateProjectData is called.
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
        String duplicateProjectId = new Long(duplicateProjectMbo.getUniqueIDValue()).toString();
        // Each table is copied with one insert-select, so rows from the original project are
        // copied as stored.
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
                Iterator attrIterator = msInfo.getAttributes();
                while(attrIterator.hasNext())
                {
                    MboValueInfo mvInfo = (MboValueInfo) attrIterator.next();
                    // Only persistent attributes are copied, and skdprojectid is left out here so
                    // it can be appended last with the new project id.
                    if (mvInfo.isPersistent() && mvInfo.getAttributeName().equalsIgnoreCase("skdprojectid") == false)
                    {
                        if (attrBuf.length() > 0)
                            attrBuf.append(", ");
                        attrBuf.append(mvInfo.getEntityColumnName().toLowerCase());
                    }
                }
                insertStmtBuf.append(attrBuf);
                insertStmtBuf.append(", ");
                insertStmtBuf.append("skdprojectid");
                insertStmtBuf.append(")");
                insertStmtBuf.append(" select ");
                // The same column list is used for the insert and the select, so column positions
                // always match. The duplicate id is a number, so it is appended as a literal in
                // place of skdprojectid. For example, columns a and b with new id 123 give "insert
                // into skdactivity (a, b, skdprojectid) select a, b, 123 from skdactivity where
                // skdprojectid = ?".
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
                logDebugStatementForTime(sqlLogger,userInfo,connection,orgProjectId,timeTaken,insertStmtBuf.toString());
                // The statement is closed and cleared on each pass so the finally block only
                // closes one that a failure left open.
                stmt.close();
                stmt = null;
            }
            long finishTime = System.currentTimeMillis();
        	long timeTaken = finishTime - beginTime;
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
        // Subclasses can override this to supply their own MXGanttModel subclass for getModel.
        return (MXGanttModel)new MXGanttModel();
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
        ArrayList<MXActivity> modifiedActivities = new ArrayList<MXActivity>();
        // The search starts at the model's root activity, and everything collected is saved under
        // the given user info.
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
        String relObjectName = objectName;
    	HashMap<String, RelationInfo> relationships = getMXServer().getMaximoDD().getRelationships(objectName);
    	RelationInfo relationInfo = null;
    	String relAttributeName = attributeName;
        // A dotted name is resolved through relationships: every token but the last names a
        // relationship on the current object, and the last is the attribute. For example,
        // "ASSET.DESCRIPTION" reads DESCRIPTION on the destination object of the ASSET
        // relationship.
        StringTokenizer tokenizer = new StringTokenizer(attributeName,".");
        while(tokenizer.hasMoreTokens())
        {
            String token = tokenizer.nextToken();
            if (tokenizer.hasMoreTokens()) // we have another level of tokens so get data page of relation
            {
                String relationshipName = token;
                relationInfo = (RelationInfo)relationships.get(relationshipName);
                relObjectName = relationInfo.getDest();
                relationships = getMXServer().getMaximoDD().getRelationships(relObjectName);
            } else
                relAttributeName = token ; // iterate till the last one
        }
    	MboValueInfoStatic mvInfoStatic = getMXServer().getMaximoMLDD().getMboValueInfoStatic(userInfo,relObjectName,relAttributeName);
    	// A title already set on the property info is kept; the data dictionary title is only used
    	// when it is null or blank.
    	if (mvInfoStatic != null && (mxgInfo.getTitle() == null || mxgInfo.getTitle().trim().length() == 0))
    	{
    		String title = mvInfoStatic.getTitle();    		
   			if(BidiUtils.isBidiEnabled())
   				title = BidiUtils.applyBidiAttributes(relObjectName, relAttributeName, title, userInfo.getLangCode());
    		mxgInfo.setTitle(title);
    	}
        //also set the datatype and length attribute
        MboSetInfo msi = getMXServer().getMaximoDD().getMboSetInfo(relObjectName);
        if (msi != null)
        {
            MboValueInfo mvi = msi.getMboValueInfo(relAttributeName);
            if (mvi != null)
            {
                mxgInfo.setNumeric(mvi.isNumeric());
                mxgInfo.setDataType(mvi.getTypeAsInt());
                mxgInfo.setLength(mvi.getLength());
                mxgInfo.setScale(mvi.getScale());
                // The text direction stays an empty string unless bidi is enabled.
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
        ActivityData activityData = createActivityDataFromDB(userInfo,model,project);
        // Initialization runs only when the loaded data asks for it. The activities it changes,
        // plus any others found from the root activity, are saved at once.
        boolean initializationNeeded = activityData.isInitializationNeeded();
        if (initializationNeeded)
        {
            ArrayList<MXActivity> modifiedActivities = initializeActivities(userInfo,project,activityData);
            identifyAdditionalModifiedActivities(model,(MXActivity) model.getRootActivity(),modifiedActivities);
            saveInitializedActivityChanges(userInfo, project, modifiedActivities);
        }
        return activityData;
    }
}
