package com.ibm.tivoli.maximo.skd.service;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import psdi.common.asyncjob.AsyncJobHandler;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.BidiUtils;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

public class SKDAppService extends AppService implements SKDAppServiceRemote
{
	/**
	 * Deletes the SKDResourceUse rows of the project
	 */
	protected void cleanResourceUse(UserInfo userInfo,MboRemote projectMbo) throws Exception {

		Connection connection = null;
		Statement stmt = null;

		try {

			MXServer mxServer = MXServer.getMXServer();
			DBManager dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());
			stmt = connection.createStatement();

			MXLogger sqlLogger = getSqlLogger();

			long projectId = projectMbo.getUniqueIDValue();

			// The project id comes from getUniqueIDValue as a long and is written into the SQL as
			// a numeric literal.
			String deleteQry = "delete from skdresourceuse where skdprojectid = " + projectId;

	  		if(sqlLogger.isInfoEnabled()) {
				sqlLogger.info(deleteQry);
			}

			stmt.executeUpdate(deleteQry);

			// The statement is closed and nulled before the commit, so the finally block does not
			// close it again.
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
			// The connection is freed only when one was obtained.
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
			// The exception is rethrown unchanged; this try exists only so the statement is closed
			// in finally.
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

		SKDDD skdDD = SKDDD.getSKDDD();
		ArrayList<SKDObjectInfo> objInfoList = skdDD.getObjectInfoListBySKDObjectName("SKDRESOURCE");

		// populate the resources for each of the object
		Iterator objIterator = objInfoList.iterator();
		while(objIterator.hasNext()) {

			SKDObjectInfo objInfo = (SKDObjectInfo)objIterator.next();
			String objName = objInfo.getObjectName();

			// Get resqueries for the object
			MboSetRemote resQuerySet = projectMbo.getMboSet("SKDRESQUERY");
			// The same relationship set is refiltered for each object, and reset re-runs it with
			// the new filter.
			resQuerySet.setQbe("OBJECTNAME", objName);
			resQuerySet.reset();
			ArrayList<String> resQueries = getQueryList(resQuerySet);

			// invoke the populate resource method of each data manager
			Iterator<SKDObjectManagerInfo> objMgrInfoIterator = objInfo.getObjectManagerInfoIterator();
			while(objMgrInfoIterator.hasNext()) {

				SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator.next();

				// create the data manager instance. if not created continue 
				Object dmgr = this.getDataManagerInstance(objectManagerInfo);
				// A manager that could not be instantiated is skipped without error.
				if (dmgr == null) {
					continue;
				}
				// A manager of the wrong type aborts the whole run with invalidclass. Its class
				// name is the message parameter, bidi-wrapped when bidi is enabled.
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
				// Only a count strictly above populateInt fails. With populateInt 500, a count of
				// 500 passes and 501 throws populaterescount with the project name.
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
			// The activity queries are read with no OBJECTNAME filter and rebuilt for every
			// reservation object.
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

				// The reservation count is checked against populateInt using both the activity and
				// the resource queries before any reservations are populated by this manager.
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
	 * Populates constraints through the SKDCONSTRAINT data managers using only the activity
	 * queries. It throws populateconcount when a manager's count exceeds populateInt, and
	 * invalidclass for a manager that is not a ConstraintDataManager.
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

			// This empty map is replaced by getAllQueryList below.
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
	 * Loads the project as the caller only to read CREATEBY, then does all further work as the
	 * creating user, using that user's info and connection. It returns quietly if the project is
	 * missing under either user, or if no activity or constraint has MODIFIED = 1.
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

		// COMMITINPRG is read before getModel runs. When it is 1, progress messages go to the
		// async job named by the project's JOBNUM, keyed on the caller's user info.
		int commitInPrg = project.getInt("COMMITINPRG");

		// Get the model
		getModel(createdByUserInfo,project,createdByUserInfo,true);

		// The set is reset and the project re-fetched after getModel, so the checks below use a
		// freshly loaded row rather than the earlier reference.
		projectSetWithCreateUser.reset();

		// Project with user who created project
		project = projectSetWithCreateUser.getMbo(0);

		if(project == null) {
			return;
		}

		boolean modifiedModel = false; 
		//Check whether any chnage in activities
		MboSetRemote activitySet = project.getMboSet("SKDACTIVITY");
		activitySet.setQbe("MODIFIED","1");
		activitySet.setFlag(39L,true);
		activitySet.reset();
		// Only the first row is fetched, since one modified row is enough to mark the model as
		// changed.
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

			// Activities are applied and saved before constraints, and the progress messages
			// asynccommit1 and asynccommit2 are written in that order.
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

			// MODIFIED is reset only after both apply steps and both txn.save calls have
			// succeeded. If either apply step throws, this update never runs and the same rows are
			// found as modified on the next call.
			String updateActQry = "update skdactivity set modified = 0 where skdprojectid = ?";
			stmt = connection.prepareStatement(updateActQry);
			stmt.setString(1, projectId);

	  		if(sqlLogger.isInfoEnabled()) {
				sqlLogger.info(updateActQry);
			}
			int updateActQryCount = stmt.executeUpdate();
			// log the commit count
	  		if(sqlLogger.isInfoEnabled()) {
				// The parameters are the caller's login name (not the creator's), the connection
				// SPID, the project id, the SQL text and the affected row count.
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
			
			// Constraints with no objectid are removed as well.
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
			// Elapsed time in milliseconds covers the apply steps through the last delete, not the
			// commits. For example, a start of 1000 and an end of 3500 logs 2500.
			long timeTaken = endTime - startTime;

			if(sqlLogger.isInfoEnabled()) {
				Object [] params = { userInfo.getLoginUserName() , DBManager.getSPID(connection) ,projectId, timeTaken } ;
				SKDAppService.logDebugStatementForInfo(sqlLogger, "committime", params);
			}

			// The raw connection is committed before COMMITTIME is saved and txn is committed. A
			// failure after this line rolls back txn, but the activity and constraint updates and
			// deletes above stay committed.
			connection.commit();

			// Set the commit time to project
			project.setValue("COMMITTIME",mxServer.getDate(), 2L);
			projectSetWithCreateUser.save();

			txn.commit();

			// reload the project data
			populateProjectData(createdByUserInfo,projectId);
		}
		catch (Exception ex) {
			// A rollback failure is swallowed so that the original exception is the one wrapped
			// and rethrown.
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

		  // The connection is freed with the creator's key, the same key it was obtained with.
		  dbManager.freeConnection(createdByUserInfo.getConnectionKey());
	    }
	}
	
}
