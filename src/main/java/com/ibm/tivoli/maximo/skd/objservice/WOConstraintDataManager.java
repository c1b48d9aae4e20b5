package com.ibm.tivoli.maximo.skd.objservice;

import com.ibm.tivoli.maximo.skd.model.MXConstraint;
import com.ibm.tivoli.maximo.skd.service.AbstractConstraintDataManager;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.service.SKDDD;
import com.ibm.tivoli.maximo.skd.service.SKDPropertyInfo;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
import psdi.util.MXFormat;
import psdi.util.logging.MXLogger;

public class WOConstraintDataManager extends AbstractConstraintDataManager {

	public WOConstraintDataManager() {}
	
	/**
	 * initializes the constraint
	 *
	 * @param constraint constraint to be initialized
	 * @param objectName referenced business object name
	 * @param mboObject mbo corresponding to the referenced business object
	 * @throws SchedulerException
	 */
	@Override
	public void initializeConstraint(MXConstraint constraint, String objectName, MboRemote mboObject) throws SchedulerException
	{
		return;
	}
	
	/************************************************************************
	 * checks if there are any constraints that needs to be created in DB,
	 * called as part of the conversion process
	 * 
	 * @params Map with prepopulated refrenced object information keyed in on
	 *         referenced object names (object name to attribute list mapping)
	 *         
	 * @return count of constraints found to be created
	 * 
	 * @throws SchedulerException
	 * @subcomponent schedulerservice
	 ***********************************************************************/
	@Override
	public int constraintRecordCount(HashMap<String, ArrayList<String>> refObjQueries)
	throws SchedulerException
	{
		int count = 0;
		
		// get user info and connection information
		UserInfo userInfo = this.getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = this.getSqlLogger();
		Statement stmt = null;
		
		// read project and constraint information
		try 
		{
			String projectId = new Long(this.getProjectMbo().getUniqueIDValue()).toString();
			MXServer mxServer = MXServer.getMXServer();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());
			
			// build statement to count constraints from work order task
			// relationships
			StringBuffer queryBufCreate = new StringBuffer();
			String skdOrgid = this.getProjectMbo().getString("orgid");
			String orgQuery = null;
			// A blank or null project orgid leaves the organization filter out, so relationships
			// from every organization are counted.
			if (skdOrgid != null && skdOrgid.trim().length() > 0)
			{
				// The orgid is escaped with SqlFormat.getSQLString and quoted, because it is
				// embedded directly in the SQL text.
				skdOrgid = "'" + SqlFormat.getSQLString(skdOrgid) + "'";
				orgQuery = " and wo.orgid = " + skdOrgid + " and wo.orgid = wotrel.orgid ";
			}

			// This query repeats the FROM/WHERE of the insert in populateConstraints. The two must
			// stay in step, or the reported count will not match what gets created.
			queryBufCreate.append("select count(*) ");
			queryBufCreate.append("from ");
			queryBufCreate.append(" workorder ");
			queryBufCreate.append(" wo, ");
			queryBufCreate.append("wotaskrelation ");
			queryBufCreate.append("wotrel, synonymdomain synd ");
			queryBufCreate.append("where wotrel.predwonum = wo.wonum ");
			if (orgQuery != null)
				queryBufCreate.append(orgQuery);
			queryBufCreate.append(" and wo.siteid = wotrel.siteid ");
			queryBufCreate.append(" and synd.domainid = 'PRECRELTYPE' and wotrel.reltype = synd.value ");
			queryBufCreate.append(" and (wotrel.predwonum) in (select wonum from workorder where siteid=wo.siteid ");
			queryBufCreate.append(" and workorderid in (select objectid from skdactivity where skdprojectid = ");
			queryBufCreate.append(projectId);
			queryBufCreate.append(" and objectname = 'WORKORDER' and objectid=workorder.workorderid) ) ");
			queryBufCreate.append(" and (wotrel.predrefwonum) in (select wonum from workorder where siteid=wo.siteid ");
			queryBufCreate.append(" and workorderid in (select objectid from skdactivity where skdprojectid = ");
			queryBufCreate.append(projectId);
			queryBufCreate.append(" and objectname = 'WORKORDER' and objectid=workorder.workorderid) ) ");
			queryBufCreate.append(" and (wotrel.wonum) in (select wonum from workorder where siteid=wo.siteid ");
			queryBufCreate.append(" and workorderid in (select objectid from skdactivity where skdprojectid = ");
			queryBufCreate.append(projectId);
			queryBufCreate.append(" and objectname = 'WORKORDER' and objectid=workorder.workorderid) ) ");
			queryBufCreate.append(" and wotrel.wotaskrelationid not in (select objectid from skdconstraint where skdprojectid = ");
			queryBufCreate.append(projectId);
			queryBufCreate.append(" and objectname = 'WOTASKRELATION'  and objectid is not null)");

			// create statement
			stmt = connection.createStatement();
			if (sqlLogger.isInfoEnabled())
			{
				sqlLogger.info(queryBufCreate.toString());
			}
			
			// execute statement counting constraints to be created for project
			long startTime = System.currentTimeMillis();
			ResultSet rs = stmt.executeQuery(queryBufCreate.toString());
			
			// count(*) returns exactly one row. The loop just reads that single value, and count
			// stays 0 if no row comes back.
			while (rs.next())
			{
				count = rs.getInt(1);
			}
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;

			// log statistics 
			if (sqlLogger.isInfoEnabled())
			{
				Object[] params = {userInfo.getLoginUserName(), DBManager.getSPID(connection), projectId, timeTaken, count };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "concreate", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufCreate.toString());
		}
		
		// catch any exception in process
		catch (Exception ex)
		{
			throw new SchedulerException("failedtopopulateconstraints", ex);
		}
		
		// cleanup allocated connections and statement
		finally
		{
			// A failure while closing is ignored, so it cannot hide the original exception. The
			// connection is still freed even if the query fails.
			try { if (stmt != null) stmt.close(); } catch (Exception ex) {}
			if (connection != null) dbManager.freeConnection(userInfo.getConnectionKey());
		}
		
		return count;
	}

	/************************************************************************
	 * populate the constraints from referenced business objects to SKDCONSTRAINT
	 * table as part of the conversion process from old scheduler
	 * 
	 * @param Map with prepopulated refrenced object information keyed in on
	 *         referenced object names (object name to attribute list mapping)
	 *         
	 * @throws SchedulerException
	 * @subcomponent schedulerservice
	 ***********************************************************************/
	@Override
	public void populateConstraints(HashMap<String, ArrayList<String>> refObjQueries)
	throws SchedulerException
	{
		// get user info and connection information
		UserInfo userInfo = this.getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		String objectName = this.getObjectName();
		MXLogger sqlLogger = this.getSqlLogger();
		Statement stmt = null;
		Statement stmt1 = null;
		Statement stmt2 = null;
		Statement stmtConType[] = null;
		
		// read project and constraint information
		try 
		{
			String projectId = new Long(this.getProjectMbo().getUniqueIDValue()).toString();
			boolean preserveSkdData = this.getProjectMbo().getBoolean("preserveskddata");
			
			MXServer mxServer = MXServer.getMXServer();
			int dbType = mxServer.getDBPlatform();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());
			// Activity ids are concatenated inside SQL, so the operator must match the database
			// platform.
			String STRING_CONCATENATION_CHAR = "||";
			StringBuffer queryBufCreate = new StringBuffer();
			// platform 2 concatenates strings with '+'
			if (dbType == 2)
				STRING_CONCATENATION_CHAR = "+";
			
			// restrict to the project's organization if one is set
			String skdOrgid = this.getProjectMbo().getString("orgid");
			String orgQuery = null;
			if (skdOrgid != null && skdOrgid.trim().length() > 0)
			{
				skdOrgid = "'" + SqlFormat.getSQLString(skdOrgid) + "'";
				orgQuery = " and wo.orgid = " + skdOrgid + " and wo.orgid = wotrel.orgid ";
			}


			// build statement to create constraints from work order task relationships
			queryBufCreate.append("insert into skdconstraint (initialized, type, fromactivityid, toactivityid, skdprojectid, objectid, objrowstamp, objectname, refobjname) ");
			// New rows start with initialized = 0.
			queryBufCreate.append("select 0, ");
			queryBufCreate.append("(case when synd.maxvalue = 'FS' then 'END_START' ");
			queryBufCreate.append("when synd.maxvalue = 'SF' then 'START_END' ");
			queryBufCreate.append("when synd.maxvalue = 'FF' then 'END_END' ");
			queryBufCreate.append("when synd.maxvalue = 'SS' then 'START_START' ");
			// Reltypes whose synonym maxvalue is not one of the four known values default to
			// END_START, the same default applyConstraintChange uses.
			queryBufCreate.append("else 'END_START' end) as constrainttype, ");
			
			// from activity id is built from the predecessor work order number,
			// site and organization
			queryBufCreate.append("('");
			queryBufCreate.append("WORKORDER");
			queryBufCreate.append("' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" wotrel.predrefwonum "); 
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" wo.siteid ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" wo.orgid) as fromactivity, ");

			// to activity id is built from the successor work order number,
			// site and organization
			queryBufCreate.append("('");
			queryBufCreate.append("WORKORDER");
			queryBufCreate.append("' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" wotrel.wonum ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" wo.siteid ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" wo.orgid) as toactivityid, ");

			queryBufCreate.append(projectId);
			queryBufCreate.append(", wotrel.wotaskrelationid, wotrel.rowstamp, 'WOTASKRELATION', 'WOTASKRELATION' ");
			queryBufCreate.append("from ");
			queryBufCreate.append(" workorder ");
			queryBufCreate.append(" wo, ");
			queryBufCreate.append("wotaskrelation ");
			queryBufCreate.append("wotrel, synonymdomain synd ");
			queryBufCreate.append("where wotrel.predwonum = wo.wonum ");
			if (orgQuery != null)
				queryBufCreate.append(orgQuery);
			queryBufCreate.append(" and wo.siteid = wotrel.siteid ");
			queryBufCreate.append(" and synd.domainid = 'PRECRELTYPE' and wotrel.reltype = synd.value ");
			// Both the predecessor and the successor work order must already be activities of this
			// project. Relationships that cross into other projects are never turned into
			// constraints.
			queryBufCreate.append(" and (wotrel.predwonum) in (select wonum from workorder where siteid=wo.siteid ");
			queryBufCreate.append(" and workorderid in (select objectid from skdactivity where skdprojectid = ");
			queryBufCreate.append(projectId);
			queryBufCreate.append(" and objectname = 'WORKORDER' and objectid=workorder.workorderid) ) ");
			queryBufCreate.append(" and (wotrel.predrefwonum) in (select wonum from workorder where siteid=wo.siteid ");
			queryBufCreate.append(" and workorderid in (select objectid from skdactivity where skdprojectid = ");
			queryBufCreate.append(projectId);
			queryBufCreate.append(" and objectname = 'WORKORDER' and objectid=workorder.workorderid) ) ");
			queryBufCreate.append(" and (wotrel.wonum) in (select wonum from workorder where siteid=wo.siteid ");
			queryBufCreate.append(" and workorderid in (select objectid from skdactivity where skdprojectid = ");
			queryBufCreate.append(projectId);
			queryBufCreate.append(" and objectname = 'WORKORDER' and objectid=workorder.workorderid) ) ");
			// Relationships that already have a constraint row for this project are skipped, so
			// rerunning the conversion adds no duplicates.
			queryBufCreate.append(" and wotrel.wotaskrelationid not in (select objectid from skdconstraint where skdprojectid = ");
			queryBufCreate.append(projectId);
			queryBufCreate.append(" and objectname = 'WOTASKRELATION'  and objectid is not null)");

			// build statement to update changed constraints from work order task relationships
			StringBuffer queryBufChange = new StringBuffer();
			// Platform 2 does not use the row-value SET form, so it needs an UPDATE ... FROM join
			// with '+' concatenation.
			if (dbType == 2)
			{
				queryBufChange.append("update skdconstraint  ");
				queryBufChange.append(" set objectid = wotaskrelation.wotaskrelationid, objrowstamp = wotaskrelation.rowstamp, ");
				queryBufChange.append("fromactivityid = ");
				queryBufChange.append("'");
				queryBufChange.append("WORKORDER");
				queryBufChange.append("' + '_' + ");
				queryBufChange.append("wotaskrelation.predrefwonum + '_' + wotaskrelation.siteid + '_' + wotaskrelation.orgid,");
				queryBufChange.append("toactivityid=  ");
				queryBufChange.append("'");
				queryBufChange.append("WORKORDER");
				queryBufChange.append("' + '_' + ");
				queryBufChange.append("wotaskrelation.wonum + '_' + wotaskrelation.siteid + '_' + wotaskrelation.orgid ");

				queryBufChange.append(" from skdconstraint inner join wotaskrelation on ");
				queryBufChange.append(" skdconstraint.objectid = wotaskrelation.wotaskrelationid ");
				queryBufChange.append(" where skdprojectid = ");
				queryBufChange.append(projectId);
				queryBufChange.append(" and objectname = 'WOTASKRELATION'  and (modified is null or modified = 0) ");
				// Here the stored rowstamp is compared with the rowstamp of the joined
				// relationship.
				queryBufChange.append(" and objrowstamp <> wotaskrelation.rowstamp ");
				queryBufChange.append(" and skdconstraint.objectid is not null ");
			}
			else
			{
				// On the other platforms a row-value subquery correlated through alias y1
				// recomputes the ids from the current relationship. It yields nulls when the
				// relationship row no longer exists.
				queryBufChange.append("update skdconstraint y1 ");
				queryBufChange.append(" set (objectid, objrowstamp, fromactivityid, toactivityid) = (select wotaskrelationid, rowstamp, ");
				queryBufChange.append("'");
				queryBufChange.append("WORKORDER");
				queryBufChange.append("' || '_' || ");
				queryBufChange.append("predrefwonum || '_' || siteid || '_' || orgid, ");
				queryBufChange.append("'");
				queryBufChange.append("WORKORDER");
				queryBufChange.append("' || '_' || ");
				queryBufChange.append("wonum || '_' || siteid || '_' || orgid from wotaskrelation where wotaskrelationid = y1.objectid) ");
				queryBufChange.append("where skdprojectid = ");
				queryBufChange.append(projectId);
				queryBufChange.append(" and objectname = 'WOTASKRELATION'  and (modified is null or modified = 0) ");
				queryBufChange.append(" and objrowstamp not in (select rowstamp from wotaskrelation where wotaskrelationid = y1.objectid) ");
				queryBufChange.append(" and y1.objectid is not null ");
			}
			
			// create statement
			stmt = connection.createStatement();
			if (sqlLogger.isInfoEnabled())
			{
				sqlLogger.info(queryBufChange.toString());
			}
			
			// execute statement change constraints for project
			long startTime = System.currentTimeMillis();
			// The change update runs before the insert. Rows the insert is about to create
			// therefore cannot be rewritten in the same pass.
			int noOfRecordsUpdated = stmt.executeUpdate(queryBufChange.toString());
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;
			
			// log statistics
			if (sqlLogger.isInfoEnabled())
			{
				Object[] params = {userInfo.getLoginUserName(), DBManager.getSPID(connection), projectId, timeTaken, noOfRecordsUpdated };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "conupdate", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufChange.toString());
						
			// cleanup statement
			stmt.close();
			stmt = null;
			connection.commit();
				
			// Each pair maps a scheduler constraint type to the PRECRELTYPE internal value it is
			// derived from. It must agree with the CASE expression in the insert statement and
			// with the mapping in applyConstraintChange.
			String[][] constraintTypes = { {"END_START", "FS"}, {"START_END", "SF"}, {"END_END", "FF"}, {"START_START", "SS"} };
			stmtConType = new Statement[constraintTypes.length];
			// Type resets run one type at a time, with a commit after each. Rows whose
			// relationship reltype matches none of the four values keep their current type.
			for (int i = 0; i < constraintTypes.length; i++)
			{
				// set or reset constraint types from the relationship types
				StringBuffer updateConTypeQryBuf = new StringBuffer();
				updateConTypeQryBuf.append("update skdconstraint ");
				updateConTypeQryBuf.append(" set type = '");
				updateConTypeQryBuf.append(constraintTypes[i][0]);
				updateConTypeQryBuf.append("' ");
				updateConTypeQryBuf.append("where skdprojectid = ");
				updateConTypeQryBuf.append(projectId);
				updateConTypeQryBuf.append(" and exists (select wotaskrelationid");
				updateConTypeQryBuf.append(" from wotaskrelation where wotaskrelationid = skdconstraint.objectid");
				updateConTypeQryBuf.append(" and reltype in (select value from synonymdomain where domainid = 'PRECRELTYPE' and maxvalue = '");
				updateConTypeQryBuf.append(constraintTypes[i][1]);
				updateConTypeQryBuf.append("'");
				updateConTypeQryBuf.append("))");
				// Rows the user has marked as modified are left alone, so edits made in the
				// scheduler are not overwritten by the source relationships.
				updateConTypeQryBuf.append(" and (modified is null or modified = 0) ");
				
				if (sqlLogger.isInfoEnabled())
				{
					sqlLogger.info(updateConTypeQryBuf.toString());
				}
	
				stmtConType[i] = connection.createStatement();
				startTime = System.currentTimeMillis();
				noOfRecordsUpdated = stmtConType[i].executeUpdate(updateConTypeQryBuf.toString());
				endTime = System.currentTimeMillis();
				timeTaken = endTime - startTime;
				
				if (sqlLogger.isInfoEnabled())
				{
					Object[] params = { userInfo.getLoginUserName(), DBManager.getSPID(connection), projectId, constraintTypes[i][0], timeTaken, noOfRecordsUpdated };
					SKDAppService.logDebugStatementForInfo(sqlLogger, "contypeupdate", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, updateConTypeQryBuf.toString());
				
				// cleanup conType statement
				stmtConType[i].close();
				stmtConType[i] = null;
				connection.commit();
			}
				
			// create statement
			stmt2 = connection.createStatement();
			if (sqlLogger.isInfoEnabled())
			{
				sqlLogger.info(queryBufCreate.toString());
			}
			
			// execute statement create constraints for project
			startTime = System.currentTimeMillis();
			int noOfRecordsCreated = stmt2.executeUpdate(queryBufCreate.toString());
			endTime = System.currentTimeMillis();
			timeTaken = endTime - startTime;

			// log statistics 
			if (sqlLogger.isInfoEnabled())
			{
				Object[] params = {userInfo.getLoginUserName(), DBManager.getSPID(connection), projectId, timeTaken, noOfRecordsCreated };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "concreate", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufCreate.toString());
			
			// cleanup create statement
			stmt2.close();
			stmt2 = null;
			connection.commit();

			// Stale constraints are only removed when the project does not preserve scheduler
			// data.
			if (!preserveSkdData)
			{
				// build statement to delete constraints
				StringBuffer queryBufDelete = new StringBuffer();			
				// A row is deleted in three cases. Its source relationship no longer links two
				// work orders that are project activities matching the row's from and to ids. Or
				// its from activity no longer exists in the project. Or its to activity no longer
				// exists in the project. The last two also catch rows whose objectid is null.
				queryBufDelete.append("delete from skdconstraint ");
				queryBufDelete.append("where (skdprojectid = ");
				queryBufDelete.append(projectId);
				queryBufDelete.append(" and objectname = '");
				queryBufDelete.append(objectName);
				queryBufDelete.append("' and objectid is not null ");
				queryBufDelete.append("and not exists ( ");
					// relationship whose predecessor and successor work orders are still activities of the project
					queryBufDelete.append("select wtrel.wotaskrelationid ");
					queryBufDelete.append("from wotaskrelation wtrel ");
				queryBufDelete.append("where wtrel.wotaskrelationid = skdconstraint.objectid and wtrel.predrefwonum in (select wonum from ");
				queryBufDelete.append(" workorder ");
				queryBufDelete.append(", skdactivity act where ");
				queryBufDelete.append("workorderid = act.objectid and act.skdprojectid =  ");
				queryBufDelete.append(projectId);
				queryBufDelete.append("  and act.objectname = '");
				queryBufDelete.append("WORKORDER");
				queryBufDelete.append("' and (act.id = skdconstraint.fromactivityid)) ");
				queryBufDelete.append("and wtrel.wonum in (select wonum from ");
				queryBufDelete.append(" workorder ");
				queryBufDelete.append(", skdactivity act where ");
				queryBufDelete.append("workorderid = act.objectid and act.skdprojectid = ");
				queryBufDelete.append(projectId);
				queryBufDelete.append(" and act.objectname = '");
				queryBufDelete.append("WORKORDER");
				queryBufDelete.append("' and (act.id = skdconstraint.toactivityid))");
					queryBufDelete.append(")");
				queryBufDelete.append(")");
				
				queryBufDelete.append(" or (");
				queryBufDelete.append("skdprojectid = ");
				queryBufDelete.append(projectId);
				queryBufDelete.append(" and objectname = '");
				queryBufDelete.append(objectName);
				queryBufDelete.append("'");
				queryBufDelete.append(" and not exists (select id from skdactivity act where act.id = skdconstraint.fromactivityid and act.skdprojectid = ");
				queryBufDelete.append(projectId);
				queryBufDelete.append("))");
				queryBufDelete.append(" or (");
				queryBufDelete.append("skdprojectid = ");
				queryBufDelete.append(projectId);
				queryBufDelete.append(" and objectname = '");
				queryBufDelete.append(objectName);
				queryBufDelete.append("'");
				queryBufDelete.append(" and not exists (select id from skdactivity act where act.id = skdconstraint.toactivityid and act.skdprojectid = ");
				queryBufDelete.append(projectId);
				queryBufDelete.append(") )");
				
				// create statement
				stmt1 = connection.createStatement();
				if (sqlLogger.isInfoEnabled())
				{
					sqlLogger.info(queryBufDelete.toString());
				}
				
				// execute statement delete constraints for project
				startTime = System.currentTimeMillis();
				int noOfRecordsDeleted = stmt1.executeUpdate(queryBufDelete.toString());
				endTime = System.currentTimeMillis();
				timeTaken = endTime - startTime;
				
				// log statistics
				if (sqlLogger.isInfoEnabled())
				{
					Object[] params = {userInfo.getLoginUserName(), DBManager.getSPID(connection), projectId, timeTaken, noOfRecordsDeleted };
					SKDAppService.logDebugStatementForInfo(sqlLogger, "condelete", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufDelete.toString());
				
				// cleanup delete statement
				stmt1.close();
				stmt1 = null;
				connection.commit();
			}
		}
		
		// catch any exception in process
		catch (Exception ex)
		{
			// Each step commits on its own, so a rollback here only undoes the step that failed.
			// Earlier steps stay committed.
			try { if (connection != null) connection.rollback(); } catch (Exception ex1) {}
			throw new SchedulerException("failedtopopulateconstraints", ex);
		}
		
		// cleanup allocated connections and statement
		finally
		{
			try { if (stmt != null) stmt.close(); } catch (Exception ex) {}
			try { if (stmt1 != null) stmt1.close(); } catch (Exception ex) {}
			try { if (stmt2 != null) stmt2.close(); } catch (Exception ex) {}
			
			// Slots are set to null after a successful close, so only a statement left open by a
			// failure gets closed again here.
			if (stmtConType != null)
			{
				for (int i = 0; i < stmtConType.length; i++)
				{
					try { if (stmtConType[i] != null) stmtConType[i].close(); } catch (Exception ex) {}
				}
			}

			if (connection != null) dbManager.freeConnection(userInfo.getConnectionKey());
		}
	}

	/************************************************************************
	 * populate any properties called as part of conversion process from
	 * business object to SKD constraint
	 * 
	 * @throws SchedulerException
	 * @subcomponent schedulerservice
	 ***********************************************************************/
	@Override
	public void populateConstraintPropertyDetails()
	throws SchedulerException
	{
		// get user info and connection information
		UserInfo userInfo = this.getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		String objectName = this.getObjectName();
		MXLogger sqlLogger = this.getSqlLogger();
		Statement stmt = null;
		
		// read project and constraint information
		try 
		{
			String projectId = new Long(this.getProjectMbo().getUniqueIDValue()).toString();
			MXServer mxServer = MXServer.getMXServer();
			MaximoDD dd = mxServer.getMaximoDD();
			SKDDD skdDD = SKDDD.getSKDDD();
			int dbType = mxServer.getDBPlatform();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());

			// get list of all business objects referencing the constraint object
			Set<String> sameAsObjectNameSet = skdDD.getAllSameAsObjectNames("SKDCONSTRAINT", objectName);
			Iterator<String> sameAsObjectNameIterator = sameAsObjectNameSet.iterator();
			
			// iterate through all the sameas business objects
			while (sameAsObjectNameIterator.hasNext())
			{
				// get same as object name, set info and entity name
				String sameAsObjectName = sameAsObjectNameIterator.next();
				MboSetInfo msInfo = dd.getMboSetInfo(sameAsObjectName);
				String sameAsEntityName = msInfo.getEntityName();

				// get property info map corresponding to sameas object name
				HashMap<String, SKDPropertyInfo> actPropInfoMap = skdDD.getPropertyInfoMap("SKDCONSTRAINT", sameAsObjectName);

				// get mbo set info for constraint
				MboSetInfo constraintSetInfo = dd.getMboSetInfo("SKDCONSTRAINT");
				
				// iterate from the constraint property info map, create source and destination fields
				// for each
				StringBuffer skdAttrBuf = new StringBuffer();
				StringBuffer attrBuf = new StringBuffer();
				int i = 0;
				Iterator keyIterator = actPropInfoMap.keySet().iterator();
				while (keyIterator.hasNext())
				{
					// get name of property and corresponding skd and mapped attribute names
					String propertyName = (String) keyIterator.next();					
					String skdAttrName = actPropInfoMap.get(propertyName).getSKDAttrName();
					String attrName = actPropInfoMap.get(propertyName).getAttrName();
					
					// skd attr name corresponding to a property must exist for us to use it
					if (skdAttrName != null)
					{
						// A property is only mapped if its scheduler attribute exists on
						// SKDCONSTRAINT. Otherwise it is silently skipped.
						MboValueInfo attrInfo = constraintSetInfo.getAttribute(skdAttrName);
						if (attrInfo != null)
						{
							// build source and destination attributes
							if (dbType == 2)
							{
								if (i > 0)
								{
									attrBuf.append(", ");
								}

								attrBuf.append("skdconstraint.");
								attrBuf.append(skdAttrName.toLowerCase());
								attrBuf.append(" = ");
								attrBuf.append(sameAsEntityName.toLowerCase());
								attrBuf.append(".");
								attrBuf.append(attrName.toLowerCase());
							}
							else
							{
								if (i > 0)
								{
									skdAttrBuf.append(", ");
									attrBuf.append(", ");
								}
								
								skdAttrBuf.append(skdAttrName.toLowerCase());
								attrBuf.append(attrName.toLowerCase());
							}
								
							i++;
						}
					}
				}

				// if no skd attribute is attached to any of the mapped properties,
				// then skip step to populate property details
				if (attrBuf.length() == 0)
				{
					continue;
				}
				
				// build statement to update constraints
				StringBuffer queryBufUpdate = new StringBuffer();
				if (dbType == 2)
				{
					queryBufUpdate.append("update skdconstraint set  ");
					queryBufUpdate.append(attrBuf.toString());
					queryBufUpdate.append("  from ");
					queryBufUpdate.append(sameAsEntityName.toLowerCase());
					queryBufUpdate.append(" where ");
					queryBufUpdate.append(sameAsEntityName.toLowerCase());
					// Rows are matched on wotaskrelationid = objectid. Every same-as entity is
					// therefore expected to have a wotaskrelationid column.
					queryBufUpdate.append(".wotaskrelationid = objectid and skdprojectid = ");
					queryBufUpdate.append(projectId);
					queryBufUpdate.append(" and refobjname = '");
					queryBufUpdate.append(sameAsObjectName);
					queryBufUpdate.append("'  and (modified = 0 or modified is null)");
				}
				else
				{
					// On these platforms a constraint row with no matching source row gets its
					// mapped columns set to null by the subquery.
					queryBufUpdate.append("update skdconstraint set ( ");
					queryBufUpdate.append(skdAttrBuf.toString());
					queryBufUpdate.append(" ) = (select ");
					queryBufUpdate.append(attrBuf.toString());
					queryBufUpdate.append("  from ");
					queryBufUpdate.append(sameAsEntityName);
					queryBufUpdate.append(" where wotaskrelationid = objectid and skdprojectid = ");
					queryBufUpdate.append(projectId);
					queryBufUpdate.append(" and refobjname = '");
					queryBufUpdate.append(sameAsObjectName);
					queryBufUpdate.append("'");
					queryBufUpdate.append(" )");
					queryBufUpdate.append(" where skdprojectid = ");
					queryBufUpdate.append(projectId);
					queryBufUpdate.append(" and refobjname = '");
					queryBufUpdate.append(sameAsObjectName);
					queryBufUpdate.append("' and (modified = 0 or modified is null)");
				}
	
				stmt = connection.createStatement();
				if (sqlLogger.isInfoEnabled())
				{
					sqlLogger.info(queryBufUpdate.toString());
				}
				
				// execute statement update constraints for project
				long startTime = System.currentTimeMillis();
				int noOfRecordsUpdated = stmt.executeUpdate(queryBufUpdate.toString());
				long endTime = System.currentTimeMillis();
				long timeTaken = endTime - startTime;
				
				// log statistics
				if (sqlLogger.isInfoEnabled())
				{
					Object[] params = { userInfo.getLoginUserName(), DBManager.getSPID(connection), projectId, timeTaken, noOfRecordsUpdated };
					SKDAppService.logDebugStatementForInfo(sqlLogger, "conpropupdate", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdate.toString());
				
				// cleanup update statement
				stmt.close();
				stmt = null;
				connection.commit();
			}
		}
		
		// catch any exception in process
		catch (Exception ex)
		{
			try { if (connection != null) connection.rollback(); } catch (Exception ex1) {}
			throw new SchedulerException("failedtopopulateconprops", ex);
		}
		
		// cleanup allocated connections and statement
		finally
		{
			try { if (stmt != null) stmt.close(); } catch (Exception ex) {}
			if (connection != null) dbManager.freeConnection(userInfo.getConnectionKey());
		}
	}

	/************************************************************************
	 * apply any constraint changes to business objects, mainly used when
	 * importing of constraint fields are happening from scheduling tool
	 * 
	 * @param constraint the scheduler constraint whose change is applied to
	 *         the work order task relationship
	 * @param txn transaction passed by the caller
	 *         
	 * @throws SchedulerException
	 * @subcomponent schedulerservice
	 ***********************************************************************/
	@Override
    public void applyConstraintChange(MboRemote constraint, MXTransaction txn)
	throws SchedulerException
	{

    	//get userinfo 
    	
		UserInfo userInfo = this.getUserInfo();
		String objectName = this.getObjectName();
		
		//if this constraint is not for work order task relationship then return without doing anything
		if ( !objectName.equalsIgnoreCase("WOTASKRELATION"))
			return;
        
		try 
		{
			MXServer mxServer = MXServer.getMXServer();
		
			String fromActivityId = constraint.getString("FROMACTIVITYID");
			String toActivityId = constraint.getString("TOACTIVITYID");
			String type = constraint.getString("TYPE");
			String relType = "FS";   //default is FS constraints
			
			//need to change from external representation to internal representation
			if (type.equals("END_START"))
				relType = "FS";
			else if (type.equals("END_END"))
				relType = "FF";
			else if (type.equals("START_END"))
				relType = "SF";
			else if (type.equals("START_START"))
				relType = "SS";
			
			Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();
			
			MboSetRemote skdActivitySet = mxServer.getMboSet("SKDACTIVITY", userInfo);
			skdActivitySet.setQbeExactMatch(true);
			skdActivitySet.setQbe("SKDPROJECTID", constraint.getString("SKDPROJECTID"));
			skdActivitySet.setQbe("OBJECTNAME", "WORKORDER");
			skdActivitySet.setQbe("ID", fromActivityId);
			skdActivitySet.reset();
			// The query matches on project, object name and activity id. If either the from or the
			// to activity is missing, nothing is changed.
			MboRemote  skdActivity = skdActivitySet.getMbo(0);
			if (skdActivity == null)
				return;
			String fromActivityRefObjectName = skdActivity.getString("REFOBJNAME");
			
			skdActivitySet.setQbe("ID", toActivityId);
			skdActivitySet.reset();
			skdActivity = skdActivitySet.getMbo(0);
			if (skdActivity == null)
				return;
			String toActivityRefObjectName = skdActivity.getString("REFOBJNAME");
			
			//if the constraint is existing constraint then either change the constraint type or delete it
			if (!constraint.isNull("OBJECTID"))
			{
				boolean deleted = false;
				if (!constraint.isNull("DELETED")) 
				{
					deleted = constraint.getBoolean("DELETED");
				}
				if (deleted)
				{
					//get work order info for from activity
					String[] tokens = getConstraintKeys(fromActivityId);
					String fromWonum = tokens[1];
					String fromSiteId = tokens[2];
					String fromOrgId = tokens[3];
					//get work order info for to activity
					tokens = getConstraintKeys(toActivityId);
					String toWonum = tokens[1];
					//assign default values predecessor work order number, predecessor ref work order number
					String predRefWonum = fromWonum;
					String predWonum = fromWonum;
					String predTaskId = null;
					
					//is the predecessor wo a pm or work order task
					MboSetRemote woSetRemote = mxServer.getMboSet(fromActivityRefObjectName, userInfo);
					woSetRemote.setQbeExactMatch(true);
					woSetRemote.setQbe("WONUM", predRefWonum);
					woSetRemote.setQbe("ORGID", fromOrgId);
					woSetRemote.setQbe("SITEID", fromSiteId);
					MboRemote wo = woSetRemote.getMbo(0);
					if (wo == null)
						return;
			
					// For a task, the stored predecessor work order is the parent and its task id
					// is kept. predRefWonum stays the task's own number.
					boolean isTask = wo.getBoolean("ISTASK");
					if (isTask) 
					{
						predWonum = wo.getString("PARENT"); 
						predTaskId = wo.getString("TASKID"); 
					}
					
					//get successor work order 
					MboSetRemote woSetRemote1 = mxServer.getMboSet(toActivityRefObjectName, userInfo);
					woSetRemote1.setQbeExactMatch(true);
					woSetRemote1.setQbe("WONUM", toWonum);
					// The successor is looked up with the predecessor's org and site, so a
					// successor in another site is not found and nothing is changed.
					woSetRemote1.setQbe("ORGID", fromOrgId);
					woSetRemote1.setQbe("SITEID", fromSiteId);
					MboRemote wo1 = woSetRemote1.getMbo(0);
					if (wo1 == null)
						return;
			
					//get the relation
					MboSetRemote woTaskRelationSetRemote = null;
					woTaskRelationSetRemote = wo1.getMboSet("WOTASKRELATION");
					woTaskRelationSetRemote.setQbeExactMatch(true);
					woTaskRelationSetRemote.setQbe("WONUM", toWonum);
					woTaskRelationSetRemote.setQbe("PREDREFWONUM", predRefWonum);
					MboRemote  woTaskRelation = woTaskRelationSetRemote.getMbo(0);
					if (woTaskRelation == null)
						return;
			
					//constraint is set to deleted, so need to delete the relation
					woTaskRelation.delete(2L);					
					woTaskRelationSetRemote.getMXTransaction().save();
					woTaskRelationSetRemote.reset();
					woSetRemote1.reset();
					return;
				}
				
				//get work order info for from activity
				String[] tokens = getConstraintKeys(fromActivityId);
				String fromWonum = tokens[1];
				String fromSiteId = tokens[2];
				String fromOrgId = tokens[3];
				
				//get work order info for to activity
				tokens = getConstraintKeys(toActivityId);
				String toWonum = tokens[1];
				//assign default values predecessor work order number, predecessor ref work order number
				String predRefWonum = fromWonum;
				String predWonum = fromWonum;
				String predTaskId = null;
				
				//is the predecessor wo a pm or work order task
				MboSetRemote woSetRemote = mxServer.getMboSet(fromActivityRefObjectName, userInfo);
				woSetRemote.setQbeExactMatch(true);
				woSetRemote.setQbe("WONUM", predRefWonum);
				woSetRemote.setQbe("ORGID", fromOrgId);
				woSetRemote.setQbe("SITEID", fromSiteId);
				MboRemote wo = woSetRemote.getMbo(0);
				if (wo == null)
					return;
	
				boolean isTask = wo.getBoolean("ISTASK");
				if (isTask) 
				{
					predWonum = wo.getString("PARENT"); 
					predTaskId = wo.getString("TASKID"); 
				}
				
				//get successor work order 
				MboSetRemote woSetRemote1 = mxServer.getMboSet(toActivityRefObjectName, userInfo);
				woSetRemote1.setQbeExactMatch(true);
				woSetRemote1.setQbe("WONUM", toWonum);
				woSetRemote1.setQbe("ORGID", fromOrgId);
				woSetRemote1.setQbe("SITEID", fromSiteId);
				MboRemote wo1 = woSetRemote1.getMbo(0);
				if (wo1 == null)
					return;
		
				//get the relation
				MboSetRemote woTaskRelationSetRemote = null;
				woTaskRelationSetRemote = wo1.getMboSet("WOTASKRELATION");
				woTaskRelationSetRemote.setQbeExactMatch(true);
				woTaskRelationSetRemote.setQbe("WONUM", toWonum);
				woTaskRelationSetRemote.setQbe("PREDREFWONUM", predRefWonum);
				MboRemote  woTaskRelation = woTaskRelationSetRemote.getMbo(0);
				if (woTaskRelation == null)
					return;
			
				// The internal FS/SS/FF/SF value is translated to the site's external PRECRELTYPE
				// value, because reltype stores the external form.
				String externalConstraintType = translate.toExternalDefaultValue("PRECRELTYPE", relType, woTaskRelation);
				
				woTaskRelation.setValue("RELTYPE", externalConstraintType);
				double leadLagHours = constraint.getDouble("LEADLAGHOURS");
				woTaskRelation.setValue("LEADLAGHOURS", leadLagHours);
			
				// Saving goes through the transaction of the relationship set, not the txn
				// parameter.
				woTaskRelationSetRemote.getMXTransaction().save();
				woTaskRelationSetRemote.reset();
				woSetRemote1.reset();
			
				return;
			
			}
			
			//if the constraint is new constranit then add it
			//get work order info for from activity
			String[] tokens = getConstraintKeys(fromActivityId);
			String fromWonum = tokens[1];
			String fromSiteId = tokens[2];
			String fromOrgId = tokens[3];
			
			//get work order info for to activity
			tokens = getConstraintKeys(toActivityId);
			String toWonum = tokens[1];
			String predRefWonum = fromWonum;
			String predWonum = fromWonum;
			String predTaskId = null;
			
			//is the predecessor wo a pm or work order task
			MboSetRemote woSetRemote = mxServer.getMboSet(fromActivityRefObjectName, userInfo);
			woSetRemote.setQbeExactMatch(true);
			woSetRemote.setQbe("WONUM", predRefWonum);
			woSetRemote.setQbe("ORGID", fromOrgId);
			woSetRemote.setQbe("SITEID", fromSiteId);
			MboRemote wo = woSetRemote.getMbo(0);
			if (wo == null)
				return;

			boolean isTask = wo.getBoolean("ISTASK");
			if (isTask) 
			{
				predWonum = wo.getString("PARENT"); 
				predTaskId = wo.getString("TASKID"); 
			}
			
			//get successor work order 
			MboSetRemote woSetRemote1 = mxServer.getMboSet(toActivityRefObjectName, userInfo);
			woSetRemote1.setQbeExactMatch(true);
			woSetRemote1.setQbe("WONUM", toWonum);
			woSetRemote1.setQbe("ORGID", fromOrgId);
			woSetRemote1.setQbe("SITEID", fromSiteId);
			MboRemote wo1 = woSetRemote1.getMbo(0);
			if (wo1 == null)
				return;
	
			//get the relation
			MboSetRemote woTaskRelationSetRemote = null;
			woTaskRelationSetRemote = wo1.getMboSet("WOTASKRELATION");
			// The new relationship takes org and site from the predecessor's activity id.
			MboRemote woTaskRelation = woTaskRelationSetRemote.add(2L);
			woTaskRelation.setValue("WONUM", toWonum);
			woTaskRelation.setValue("PREDREFWONUM", predRefWonum);
			woTaskRelation.setValue("PREDWONUM", predWonum);
			if (predTaskId != null)
				woTaskRelation.setValue("PREDTASKID", predTaskId);
			woTaskRelation.setValue("ORGID", fromOrgId);
			woTaskRelation.setValue("SITEID", fromSiteId);
			
			String externalConstraintType = translate.toExternalDefaultValue("PRECRELTYPE", relType, woTaskRelation);
				
			woTaskRelation.setValue("RELTYPE", externalConstraintType);
			double leadLagHours = constraint.getDouble("LEADLAGHOURS");
			woTaskRelation.setValue("LEADLAGHOURS", leadLagHours);
	
			woTaskRelationSetRemote.getMXTransaction().save();
			woTaskRelationSetRemote.reset();
			woSetRemote1.reset();
		
			return;
		}
		
		// catch any exception in process
		catch (Exception ex)
		{
			throw new SchedulerException("failedtoapplyconstchange", ex);
		}
	}

	/**
	 * splits an activity id of the form OBJECTNAME_WONUM_SITEID_ORGID into
	 * object name, work order number, site and organization; the work order
	 * number may itself contain underscores
	 */
	public String[] getConstraintKeys(String activityId)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		// StringTokenizer drops empty tokens, so consecutive or leading underscores collapse. An
		// id with fewer than three tokens makes the index lookups below throw.
		StringTokenizer tokenizer = new StringTokenizer(activityId, "_");
		while (tokenizer.hasMoreTokens())
		{
			String token = tokenizer.nextToken();
			tokens.add(token);
		}
		int tokenCount = tokens.size();
		// The last two tokens are always taken as organization and site. This only holds while
		// activity ids are built as OBJECTNAME_WONUM_SITEID_ORGID, the way the insert and update
		// statements build them.
		String orgId = tokens.get(tokenCount - 1);
		String siteId = tokens.get(tokenCount - 2);
		StringBuffer buf = new StringBuffer();
		// The work order number is every token between the object name and the last two, rejoined
		// with "_", so an underscore inside it survives the split. Example:
		// "WORKORDER_1001_A_BEDFORD_EAGLENA" gives wonum "1001_A", siteid "BEDFORD", orgid
		// "EAGLENA".
		for (int i = 1; i <= tokenCount-3; i++)
		{
			if (buf.length() > 0)
			{
				buf.append("_");
			}
			
			buf.append(tokens.get(i));
		}
		
		String wonum = buf.toString();
		String objectName = tokens.get(0);
		
		String[] tokenValues = new String[4];
		tokenValues[0] = objectName;
		tokenValues[1] = wonum;
		tokenValues[2] = siteId;
		tokenValues[3] = orgId;
		
		return tokenValues;
	}

	/*****************************************
	 * Loads indicated constraint from source object
	 * 
	 * @param constraint
	 *          - the constraint object to be updated
	 * @param objectName
	 *          - name of the object the constraint is attached to
	 * @param mboObject
	 *          - source business object
	 *          
	 * @throws SchedulerException
	 * @subcomponent constraintdatamanager
	 ****************************************/
	@Override
	public void loadConstraint(MXConstraint constraint, String objectName, MboRemote mboObject) throws SchedulerException {
		UserInfo ui = null;
		try {

			if (mboObject != null) {
				ui = mboObject.getUserInfo();
			}
			// Lead/lag arrives as a duration string and is converted to a double in place. Any
			// conversion failure is rethrown with the object name.
			String leadLagHours = (String) constraint.getProperty("LEADLAGHOURS");
			if (leadLagHours != null) {
				double d = MXFormat.durationToDouble(leadLagHours);
				constraint.setProperty("LEADLAGHOURS", new Double(d));
			}
		} catch (Exception e) {
			Object[] params = { objectName };
			// With bidi enabled and a known user, the object name is adjusted for the user's
			// language before it goes into the message.
			if (BidiUtils.isBidiEnabled() && ui != null)
				params[0] = BidiUtils.buildAndPush("", "", (String) params[0], ui.getLangCode());

			throw new SchedulerException("failedtoLoadConstraint", params, e);
		}
	}

	
}
