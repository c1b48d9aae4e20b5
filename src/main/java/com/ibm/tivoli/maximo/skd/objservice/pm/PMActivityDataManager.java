/*
 * Keeps a scheduling project's copy of PM records in step with the live pm, pmancestor, pmforecast
 * and pmforecastjp tables, and writes schedule edits back. populateActivities rebuilds the
 * project's skdactivity rows and its skdpmforecast and skdpmforecastjp copies with SQL text whose
 * dialect follows the database platform; populateActivityPropertyDetails then copies mapped
 * columns onto those rows. The loadActivity overload that takes a record turns the forecast copies
 * into numbered segment properties on a Gantt activity. The overload that takes a model and
 * saveActivities read those properties back, so that loader must run first. applyActivityChange
 * pushes the saved copies into the PM's own forecast and regenerates it, and the rest count rows
 * or duplicate or delete a project's forecast copies. Each database method borrows a connection
 * from DBManager and frees it by the user's connection key in a finally block.
 */
package com.ibm.tivoli.maximo.skd.objservice.pm;

import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.datagroup.pm.SKDSegmentInfo;
import com.ibm.tivoli.maximo.skd.service.AbstractActivityDataManager;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.service.SKDDD;
import com.ibm.tivoli.maximo.skd.service.SKDPropertyInfo;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.model.general.IlvGeneralActivity;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TreeSet;

import psdi.app.pm.PM;
import psdi.app.pm.PMForecast;
import psdi.app.pm.PMRemote;
import psdi.mbo.MaximoDD;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.MboValueInfoStatic;
import psdi.mbo.SqlFormat;
import psdi.mbo.Translate;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.BidiUtils;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.logging.MXLogger;

/**
 * Implements abstract methods defined in AbstractActivityDataManager
 *
 */
public class PMActivityDataManager extends AbstractActivityDataManager {

	/**
	 * Populates data into SKDACTIVITY table satisfying the restriction mentioned in INCLUDE_AUTHORIZED attribute.
	 */
	public void populateActivities(HashMap<String, ArrayList<String>> queryMap) throws SchedulerException {
		// Runs a fixed chain of statements on one connection: refresh name and rowstamp of changed
		// PMs, insert newly qualifying PMs, delete rows that no longer qualify unless data is
		// preserved, rebuild id and parentid, then rebuild the forecast copies and the start and
		// end times. The early steps commit one by one, so a failure rolls back only the work done
		// after the last commit.
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = getSqlLogger();
		
		// Each step has its own statement variable and nulls it after closing, so the finally
		// block closes only the statement that was open when a step failed.
		Statement stmt = null;
		Statement stmt2 = null;
		Statement stmt3 = null;
		Statement stmt4 = null;
		Statement stmt5 = null;
		Statement stmt6 = null;
		Statement stmt7 = null;
		Statement stmt8 = null;
		Statement stmt9 = null;
		Statement stmt10 = null;
		Statement stmt11 = null;
		Statement stmt12 = null;
		Statement stmt13 = null;

		try {
			// The project's numeric unique id is spliced into every statement as a bare number
			// literal.
			String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
			// When true, rows whose PM no longer meets the project's restrictions are kept instead
			// of deleted.
			boolean preserveSkdData = getProjectMbo().getBoolean("preserveskddata");

			MXServer mxServer = MXServer.getMXServer();
			// The platform code picks the SQL dialect: 2 switches to "+" concatenation, ISNULL and
			// the update-from form, and 3 switches to COALESCE, timestamp() and labelled MINUTES
			// arithmetic.
			int dbType = mxServer.getDBPlatform();
			MaximoDD maximoDD = mxServer.getMaximoDD();
			
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());

			String skdOrgid = getProjectMbo().getString("orgid");
			String orgQuery = null;
			// A blank or null project org adds no org filter at all. Otherwise the value is
			// escaped with SqlFormat.getSQLString and quoted, so org ORG1 yields " and pm.orgid =
			// 'ORG1' and pm.orgid = pman.orgid ".
			if (skdOrgid != null && skdOrgid.trim().length() > 0) {
				skdOrgid = "'" + SqlFormat.getSQLString(skdOrgid) + "'";
				orgQuery = " and pm.orgid = " + skdOrgid + " and pm.orgid = pman.orgid ";
			}
			
			/* Note - This query works for both Oracle and SQLServer */
			StringBuffer queryBufCreate = new StringBuffer();
			// Standard SQL concatenation, used unless the platform code is 2.
			String STRING_CONCATENATION_CHAR = "||";

			// SQLServer
			if (dbType == 2) {
				STRING_CONCATENATION_CHAR = "+";
			}

			// Each selected row becomes an activity named after the PM description, with
			// initialized and duration set to 0, objectname and refobjname 'PM', the pmuid as
			// objectid and the PM rowstamp as objrowstamp.
			queryBufCreate.append("insert into skdactivity (name, initialized, duration, skdprojectid, ");
			queryBufCreate.append("objectname, refobjname, objectid, objrowstamp, id, parentid) ");
			queryBufCreate.append("select pm.description, 0,  0, ");
			queryBufCreate.append(projectId);
			queryBufCreate.append(", ");
			queryBufCreate.append("'PM', 'PM',");
			queryBufCreate.append(" pm.pmuid, pm.rowstamp, ");
			// The id is 'PM', pmnum, siteid and orgid joined by underscores, so pmnum 1001 at site
			// S1 in org O1 gives PM_1001_S1_O1.
			queryBufCreate.append("('PM'");
			queryBufCreate.append(" ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" pm.pmnum ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" pm.siteid ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" pm.orgid) as id, ");
			queryBufCreate.append("");
			queryBufCreate.append("");
			queryBufCreate.append("");
			queryBufCreate.append("");
			// A row with hierarchylevels 0 gets a null parentid. Any other row gets the same
			// underscore form built from pm.parent, and later statements rebuild parentid anyway.
			queryBufCreate.append("case when pman.hierarchylevels = 0  then null else  ");
			queryBufCreate.append("('PM'");
			queryBufCreate.append(" ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" pm.parent");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" pm.siteid ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" '_' ");
			queryBufCreate.append(STRING_CONCATENATION_CHAR);
			queryBufCreate.append(" pm.orgid) end parentid ");

			// The join pairs each PM with its pmancestor rows at the same pmnum and site. The
			// ancestor filters below decide which of those pairs produce an activity.
			queryBufCreate.append("from pm ");
			queryBufCreate.append(" pm, pmancestor pman ");
			queryBufCreate.append("where pm.pmnum = pman.pmnum ");

			if (orgQuery != null) {
				queryBufCreate.append(orgQuery);
			}

			queryBufCreate.append(" and pm.siteid = pman.siteid  and ");
			queryBufCreate.append(" ( (pman.pmnum) in (select pmnum from ");
			queryBufCreate.append(" pm ");
			queryBufCreate.append(" where siteid = pman.siteid ) ");
			queryBufCreate.append("    or (pman.pmnum) in (select pmnum from ");
			queryBufCreate.append(" pm ");
			queryBufCreate.append(" x where siteid = pman.siteid ");
			queryBufCreate.append(" and parent in (select pmnum from ");
			queryBufCreate.append(" pm ");
			queryBufCreate.append(" where pmnum = x.parent and siteid = pman.siteid ))");
			queryBufCreate.append(" )");

			// One subquery per object name in queryMap goes into each buffer, joined by union. The
			// first selects PMs matching that object's where clause, the second selects PMs lying
			// below such a match (hierarchylevels > 0), and the third selects matching PMs lying
			// below the current pman.pmnum.
			StringBuffer queryBuf1 = new StringBuffer();
			StringBuffer queryBuf2 = new StringBuffer();
			StringBuffer queryBuf3 = new StringBuffer();

			Iterator<String> objNameIterator = queryMap.keySet().iterator();
			while (objNameIterator.hasNext()) {
				String objectName = objNameIterator.next();
				MboSetInfo mboSetInfo = maximoDD.getMboSetInfo(objectName);
				String entityName = mboSetInfo.getEntityName();
				entityName = entityName.toLowerCase();

				// The combined where clause for this object is built once and embedded in all
				// three subqueries. See getCompleteQueryWhere for how it falls back to 1=2.
				String tmpAccessBuf = getCompleteQueryWhere(objectName, queryMap);

				// The buffer length tells whether this is the first object, so union is only
				// placed between subqueries.
				if (queryBuf1.length() > 0) {
					queryBuf1.append(" union ");
				}

				queryBuf1.append("(select pmnum from ");
				queryBuf1.append(entityName);
				queryBuf1.append(" where siteid = pman.siteid and ");
				queryBuf1.append("(");
				queryBuf1.append(tmpAccessBuf);
				queryBuf1.append(")");
				queryBuf1.append(")");

				if (queryBuf2.length() > 0) {
					queryBuf2.append(" union ");
				}

				queryBuf2.append("(select pmnum from pmancestor where hierarchylevels > 0 and ");
				queryBuf2.append(" ancestor in (select pmnum from  ");
				queryBuf2.append(entityName);
				queryBuf2.append(" where siteid = pman.siteid and ");
				queryBuf2.append("(");
				queryBuf2.append(tmpAccessBuf);
				queryBuf2.append(" )");
				queryBuf2.append(") and siteid = pman.siteid ) ");

				if (queryBuf3.length() > 0) {
					queryBuf3.append(" union ");
				}

				queryBuf3.append("(select pmnum from pmancestor where siteid = pman.siteid and ancestor = pman.pmnum and hierarchylevels > 0 and ");
				queryBuf3.append(" pmnum in (select pmnum from ");
				queryBuf3.append(entityName);
				queryBuf3.append(" where siteid = pman.siteid and ");
				queryBuf3.append("(");
				queryBuf3.append(tmpAccessBuf);
				queryBuf3.append(" )");
				queryBuf3.append(")) ");
			}

			// A row qualifies when its ancestor matches, that ancestor does not itself lie below
			// another match, and pman.pmnum is not among the matching descendants returned by the
			// third union.
			if (queryBuf1.length() > 0) {
				queryBufCreate.append(" and (");
				queryBufCreate.append(" (pman.ancestor) in (");
				queryBufCreate.append(queryBuf1);
				queryBufCreate.append(" )");
				queryBufCreate.append(" and (pman.ancestor) not in (");
				queryBufCreate.append(queryBuf2);
				queryBufCreate.append(" )");
				queryBufCreate.append(" and (pman.pmnum) not in (");
				queryBufCreate.append(queryBuf3);
				queryBufCreate.append(" ) ");
				queryBufCreate.append(" )");
			} else {
				// With an empty queryMap nothing can match, so the insert selects no rows.
				queryBufCreate.append(" and (1=2)");
			}

			// A PM also qualifies when only one of its children has a status from the ACTIVE list.
			// This keeps parent PMs of active children in the project.
			queryBufCreate.append(" and (pman.pmnum) in (select pmnum from ");
			queryBufCreate.append(" pm ");
			queryBufCreate.append(" where pmnum = pman.pmnum and siteid = pman.siteid ");
			queryBufCreate.append(" and ( ");
			queryBufCreate.append(" ( ");
			queryBufCreate.append(getDefaultStatusRestriction());
			queryBufCreate.append(" ) ) ");
			queryBufCreate.append(" or exists (select * from ");
			queryBufCreate.append(" pm ");
			queryBufCreate.append(" where parent = pman.pmnum and siteid = pman.siteid and ");
			queryBufCreate.append(getDefaultStatusRestriction());
			queryBufCreate.append(" ) ");
			queryBufCreate.append(" ) ");
			// PMs already present in this project are skipped, so running the method again adds
			// only new PMs and creates no duplicate rows.
			queryBufCreate.append(" and (pm.pmuid not in (select objectid from skdactivity where skdprojectid = ");
			queryBufCreate.append(projectId);
			queryBufCreate.append(" and objectname = '");
			queryBufCreate.append("PM");
			queryBufCreate.append("'))");
			// The PM needs a pmforecast row for its ancestor with the greatest hierarchylevels.
			// Without a forecast at that level, the PM gets no activity.
			queryBufCreate.append(" and (exists (select pmnum from pmforecast where ");
			queryBufCreate.append("\tpmforecast.siteid = pm.siteid and pmnum = (select ancestor ");
			queryBufCreate.append(" from pmancestor where pmnum = pm.pmnum ");
			queryBufCreate.append(" and siteid = pmforecast.siteid  and hierarchylevels = ");
			queryBufCreate.append(" (select max(hierarchylevels) from pmancestor where ");
			queryBufCreate.append(" pmnum = pm.pmnum and siteid = pm.siteid))))");

			/* Note - The update-from form is specific to SQLServer */
			StringBuffer queryBufChange = new StringBuffer();
			// The refresh touches only rows whose modified flag is null or 0, so edits made in the
			// schedule survive. It also touches only rows whose stored objrowstamp differs from
			// the PM's current rowstamp.
			if (dbType == 2) {
				// The PM table name is resolved through the data dictionary, and the lower-cased
				// entity name is used in the SQL.
				String objectName = "PM";
				MboSetInfo mboSetInfo = maximoDD.getMboSetInfo(objectName);
				String entityName = mboSetInfo.getEntityName();
				entityName = entityName.toLowerCase();

				queryBufChange.append("update skdactivity set objrowstamp = ");
				queryBufChange.append(entityName);
				queryBufChange.append(".rowstamp ,name = ");
				queryBufChange.append(entityName);
				queryBufChange.append(".description ");
				queryBufChange.append(" from skdactivity inner join ");
				queryBufChange.append(entityName);
				queryBufChange.append(" on skdactivity.objectid = ");
				queryBufChange.append(entityName);
				queryBufChange.append(".pmuid   ");
				queryBufChange.append("where skdprojectid = ");
				queryBufChange.append(projectId);
				queryBufChange.append(" and refobjname = '");
				queryBufChange.append(objectName);
				queryBufChange.append("'  and (modified is null or modified = 0)");

				queryBufChange.append("  and skdactivity.objrowstamp not in (select rowstamp from ");
				queryBufChange.append(entityName);
				queryBufChange.append(" where pmuid = skdactivity.objectid) ");
			} else {
				String objectName = "PM";
				MboSetInfo mboSetInfo = maximoDD.getMboSetInfo(objectName);
				String entityName = mboSetInfo.getEntityName();
				entityName = entityName.toLowerCase();

				// On the other platforms a correlated row-value assignment sets objrowstamp and
				// name together from the PM row with the matching pmuid.
				queryBufChange.append("update skdactivity y1 ");
				queryBufChange.append("set (objrowstamp, name) = (select rowstamp, description from ");
				queryBufChange.append(entityName);
				queryBufChange.append(" where pmuid = y1.objectid) ");

				queryBufChange.append("where skdprojectid = ");
				queryBufChange.append(projectId);
				queryBufChange.append(" and refobjname = '");
				queryBufChange.append(objectName);
				queryBufChange.append("'  and (modified is null or modified = 0)");
				queryBufChange.append("  and y1.objrowstamp not in (select rowstamp from ");
				queryBufChange.append(entityName);
				queryBufChange.append(" where pmuid = y1.objectid) ");
			}

			StringBuffer queryBufDelete = new StringBuffer();
			// The delete is built only when data is not preserved. Its not-exists test repeats the
			// insert's selection, without the already-in-project check, for the PM behind each
			// activity.
			if (preserveSkdData == false) {
				/*
				 * delete activities whose PM records no longer satisfy the
				 * restrictions of the project.
				 */
	
				/* Note - This query works for both Oracle and SQLServer */
				queryBufDelete.append("delete from skdactivity ");
				queryBufDelete.append("where skdprojectid = ");
				queryBufDelete.append(projectId);
				queryBufDelete.append(" and objectname = '");
				queryBufDelete.append("PM").append("'");
				queryBufDelete.append(" and not exists ( ");
				queryBufDelete.append(" select pm.rowstamp ");
				queryBufDelete.append("from pm pm, pmancestor pman ");
				queryBufDelete.append("where pm.pmnum = pman.pmnum and pm.siteid = pman.siteid ");
	
				if (orgQuery != null) {
					queryBufDelete.append(orgQuery);
				}
			
				queryBufDelete.append("and ");
				queryBufDelete.append(" ( (pman.pmnum) in (select pmnum ");
				queryBufDelete.append(" from pm ");
				queryBufDelete.append(" where siteid = pman.siteid ) ");
				queryBufDelete.append(" or (pman.pmnum) in (select pmnum from pm ");
				queryBufDelete.append(" x where siteid = pman.siteid and ");
				queryBufDelete.append(" parent in (select pmnum from pm ");
				queryBufDelete.append(" where pmnum = x.parent and siteid = pman.siteid ) ) ) ");

				queryBufDelete.append("");
	
				// Fresh buffers are needed because the loop checks buffer length to place union
				// separators. Reused buffers would repeat every earlier subquery.
				queryBuf1 = new StringBuffer();
				queryBuf2 = new StringBuffer();
				queryBuf3 = new StringBuffer();
	
				objNameIterator = queryMap.keySet().iterator();
				while (objNameIterator.hasNext()) {
					String objectName = objNameIterator.next();
					MboSetInfo mboSetInfo = maximoDD.getMboSetInfo(objectName);
					String entityName = mboSetInfo.getEntityName();
					entityName = entityName.toLowerCase();
	
					String tmpAccessBuf = getCompleteQueryWhere(objectName, queryMap);
	
					if (queryBuf1.length() > 0) {
						queryBuf1.append(" union ");
					}
	
					queryBuf1.append("(select pmnum from ");
					queryBuf1.append(entityName);
					queryBuf1.append(" where siteid = pman.siteid and ");
					queryBuf1.append("(");
					queryBuf1.append(tmpAccessBuf);
					queryBuf1.append(")");
					queryBuf1.append(")");
	
					if (queryBuf2.length() > 0) {
						queryBuf2.append(" union ");
					}
	
					queryBuf2.append("(select pmnum from pmancestor where hierarchylevels > 0 and ");
					queryBuf2.append(" ancestor in (select pmnum from  ");
					queryBuf2.append(entityName);
					queryBuf2.append(" where siteid = pman.siteid and ");
					queryBuf2.append("(");
					queryBuf2.append(tmpAccessBuf);
					queryBuf2.append(" )");
					queryBuf2.append(") and siteid = pman.siteid ) ");
					
					if (queryBuf3.length() > 0) {
						queryBuf3.append(" union ");
					}
					
					queryBuf3.append("(select pmnum from pmancestor where siteid = pman.siteid and ancestor = pman.pmnum and hierarchylevels > 0 and ");
					queryBuf3.append(" pmnum in (select pmnum from ");
					queryBuf3.append(entityName);
					queryBuf3.append(" where siteid = pman.siteid and ");
					queryBuf3.append("(");
					queryBuf3.append(tmpAccessBuf);
					queryBuf3.append(" )");
					queryBuf3.append(")) ");
				}
	
				if (queryBuf1.length() > 0) {
					queryBufDelete.append(" and (");
					queryBufDelete.append(" (pman.ancestor) in (");
					queryBufDelete.append(queryBuf1);
					queryBufDelete.append(" )");
					queryBufDelete.append(" and (pman.ancestor) not in (");
					queryBufDelete.append(queryBuf2);
					queryBufDelete.append(" )");
					queryBufDelete.append(" and (pman.pmnum) not in (");
					queryBufDelete.append(queryBuf3);
					queryBufDelete.append(" ) ");
					queryBufDelete.append(" )");
				} else {
					queryBufDelete.append(" and (1=2)");
				}
	
				queryBufDelete.append(" and (pman.pmnum) in (select pmnum from pm ");
				queryBufDelete.append(" where pmnum = pman.pmnum and siteid = pman.siteid ");
				queryBufDelete.append(" and ( ");
				queryBufDelete.append(" ( ");
				queryBufDelete.append(getDefaultStatusRestriction());
				queryBufDelete.append(" ) ) ");
				queryBufDelete.append(" or exists (select * from pm ");
				queryBufDelete.append(" where parent = pman.pmnum and siteid = pman.siteid and ");
				queryBufDelete.append(getDefaultStatusRestriction());
				queryBufDelete.append(" ) ");
				queryBufDelete.append(" ) ");
			
				// Ties the not-exists subquery to the activity row being considered for deletion.
				queryBufDelete.append("and pm.pmuid = skdactivity.objectid  ");
			
				queryBufDelete.append(" and exists (select pmnum from pmforecast where ");
				queryBufDelete.append("\tpmforecast.siteid = pm.siteid and pmnum = (select ancestor ");
				queryBufDelete.append(" from pmancestor where pmnum = pm.pmnum ");
				queryBufDelete.append(" and siteid = pmforecast.siteid  and hierarchylevels = ");
				queryBufDelete.append(" (select max(hierarchylevels) from pmancestor where ");
				queryBufDelete.append(" pmnum = pm.pmnum and siteid = pm.siteid)))) ");
			}
			
			long startTime = 0;
			long endTime = 0;

			// The refresh runs before the insert, so it only touches rows that existed before this
			// call. Rows inserted next already carry the current name and rowstamp.
			String queryChange = queryBufChange.toString();
			stmt = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryChange);
			}
			startTime = System.currentTimeMillis();
			// executeUpdate returns the affected row count, which is logged with the elapsed
			// milliseconds.
			int noOfRecordsUpdated = stmt.executeUpdate(queryChange);
			endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;
			if (sqlLogger.isInfoEnabled()) {
				// Log parameters are login name, database session id, project id, elapsed time and
				// row count, in the order the "actupdate" message expects.
				Object params[] = {userInfo.getLoginUserName(), DBManager.getSPID(connection), projectId, timeTaken, noOfRecordsUpdated };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actupdate", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryChange);
			stmt.close();
			stmt = null;
			// Committing here keeps the refresh even if a later step fails and rolls back.
			connection.commit();

			stmt2 = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufCreate.toString());
			}
			startTime = System.currentTimeMillis();
			int noOfRecordsCreated = stmt2.executeUpdate(queryBufCreate.toString());
			endTime = System.currentTimeMillis();
			long timeTaken1 = endTime - startTime;
			if (sqlLogger.isInfoEnabled()) {
				Object params[] = {userInfo.getLoginUserName(), DBManager.getSPID(connection), projectId, timeTaken1, noOfRecordsCreated };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actcreate", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken1, queryBufCreate.toString());
			stmt2.close();
			stmt2 = null;
			connection.commit();

			// Runs only when the delete text was built above; otherwise queryBufDelete stays
			// empty.
			if (preserveSkdData == false) {
				stmt3 = connection.createStatement();
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info(queryBufDelete.toString());
				}
				startTime = System.currentTimeMillis();
				int noOfRecordsDeleted = stmt3.executeUpdate(queryBufDelete.toString());
				endTime = System.currentTimeMillis();
				timeTaken1 = endTime - startTime;
				if (sqlLogger.isInfoEnabled()) {
					Object params[] = {userInfo.getLoginUserName(), DBManager.getSPID(connection), projectId, timeTaken1, noOfRecordsDeleted };
					SKDAppService.logDebugStatementForInfo(sqlLogger, "actdelete", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken1, queryBufDelete.toString());
				stmt3.close();
				stmt3 = null;
				connection.commit();
			}
			
			/*
			 * Note - This query works for both Oracle and SQLServer.
			 */
			StringBuffer queryBufUpdateId = new StringBuffer();
			// Recomputes id for every PM activity of the project from the PM row with the same
			// pmuid, using the PM_pmnum_siteid_orgid form of the insert.
			queryBufUpdateId.append("update skdactivity ");
			queryBufUpdateId.append("set id = ");
			queryBufUpdateId.append(" (select 'PM_' ");
			queryBufUpdateId.append(STRING_CONCATENATION_CHAR);
			queryBufUpdateId.append(" pmnum ");
			queryBufUpdateId.append(STRING_CONCATENATION_CHAR);
			queryBufUpdateId.append(" '_' ");
			queryBufUpdateId.append(STRING_CONCATENATION_CHAR);
			queryBufUpdateId.append(" siteid ");
			queryBufUpdateId.append(STRING_CONCATENATION_CHAR);
			queryBufUpdateId.append(" '_' ");
			queryBufUpdateId.append(STRING_CONCATENATION_CHAR);
			queryBufUpdateId.append(" orgid ");
			// objectid and skdprojectid inside the subquery resolve to the outer skdactivity row,
			// which correlates it one PM per activity.
			queryBufUpdateId.append(" from pm where pmuid = objectid and skdprojectid = ");
			queryBufUpdateId.append(projectId);
			queryBufUpdateId.append(") where skdprojectid = ");
			queryBufUpdateId.append(projectId);
			queryBufUpdateId.append(" and objectname = '");
			queryBufUpdateId.append("PM");
			queryBufUpdateId.append("'");

			stmt4 = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufUpdateId.toString());
			}
			startTime = System.currentTimeMillis();
			int noOfRecordsUpdated1 = stmt4.executeUpdate(queryBufUpdateId.toString());
			endTime = System.currentTimeMillis();
			timeTaken1 = endTime - startTime;
			if (sqlLogger.isInfoEnabled()) {
				Object params[] = {userInfo.getLoginUserName(), DBManager.getSPID(connection), projectId, timeTaken1, noOfRecordsUpdated1 };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actidupdate", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken1, queryBufUpdateId.toString());
			stmt4.close();
			stmt4 = null;
			connection.commit();

			/*
			 * Note - This query works for both Oracle and SQLServer.
			 */
			StringBuffer queryBufUpdateParentId = new StringBuffer();

			// Rebuilds parentid from pm.parent for every PM activity of the project; a PM without
			// a parent gets null.
			queryBufUpdateParentId.append("update skdactivity ");
			queryBufUpdateParentId.append("set parentid = ");
			queryBufUpdateParentId.append(" (select case when parent is null then null else 'PM_'  ");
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
			queryBufUpdateParentId.append(" from pm where pmuid = objectid and skdprojectid = ");
			queryBufUpdateParentId.append(projectId);
			queryBufUpdateParentId.append(") where skdprojectid = ");
			queryBufUpdateParentId.append(projectId);
			queryBufUpdateParentId.append(" and objectname = '");
			queryBufUpdateParentId.append("PM");
			queryBufUpdateParentId.append("'");

			stmt6 = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufUpdateParentId.toString());
			}
			startTime = System.currentTimeMillis();
			noOfRecordsUpdated1 = stmt6.executeUpdate(queryBufUpdateParentId.toString());
			endTime = System.currentTimeMillis();
			timeTaken1 = endTime - startTime;
			if (sqlLogger.isInfoEnabled()) {
				Object params[] = {userInfo.getLoginUserName(), DBManager.getSPID(connection), projectId, timeTaken1, noOfRecordsUpdated1 };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actparentupdate", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken1, queryBufUpdateParentId.toString());
			stmt6.close();
			stmt6 = null;
			connection.commit();

			/*
			 * Note - This query works for both Oracle and SQLServer.
			 */
			StringBuffer queryBufUpdateParentIdNull = new StringBuffer();
			// Clears parentid where the PM has no parent or its parent PM has no activity in this
			// project. After this step no activity points at a parent row absent from the project.
			queryBufUpdateParentIdNull.append("update skdactivity ");
			queryBufUpdateParentIdNull.append("set parentid = null ");
			queryBufUpdateParentIdNull.append("where skdprojectid = ");
			queryBufUpdateParentIdNull.append(projectId);
			queryBufUpdateParentIdNull.append("  and objectname = '");
			queryBufUpdateParentIdNull.append("PM");
			queryBufUpdateParentIdNull.append("' ");
			queryBufUpdateParentIdNull.append(" and objectid in (select pmuid from pm ");
			queryBufUpdateParentIdNull.append(" where parent is null or ");
			queryBufUpdateParentIdNull.append(" parent not in (select pmnum from pm ");
			queryBufUpdateParentIdNull.append(" where pmuid in (select objectid from skdactivity where skdprojectid = ");
			queryBufUpdateParentIdNull.append(" " + projectId);
			queryBufUpdateParentIdNull.append(" and objectname = '");
			queryBufUpdateParentIdNull.append("PM");
			queryBufUpdateParentIdNull.append("' ))) ");
			queryBufUpdateParentIdNull.append("");

			// This step has no commit of its own; the commit after the forecast steps covers it.
			stmt5 = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufUpdateParentIdNull.toString());
			}
			startTime = System.currentTimeMillis();
			noOfRecordsUpdated1 = stmt5.executeUpdate(queryBufUpdateParentIdNull.toString());
			endTime = System.currentTimeMillis();
			timeTaken1 = endTime - startTime;
			if (sqlLogger.isInfoEnabled()) {
				Object params[] = {userInfo.getLoginUserName(), DBManager.getSPID(connection), projectId, timeTaken1, noOfRecordsUpdated1 };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actparentnullupdate", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken1, queryBufUpdateParentIdNull.toString());
			stmt5.close();
			stmt5 = null;

			// For skdpmforecast table

			StringBuffer deleteSKDPMForecastBuf = new StringBuffer();
			// Removes forecast copies in four cases. These are rows of unmodified activities,
			// which are reinserted fresh below, and rows of modified activities whose ltdpmcounter
			// exceeds the highest live pmforecast counter. The last two are rows of PMs with no
			// activity in the project and rows of PMs gone from pm.
			deleteSKDPMForecastBuf.append("delete from skdpmforecast ");
			deleteSKDPMForecastBuf.append("where skdpmforecast.skdprojectid = " + projectId);
			deleteSKDPMForecastBuf.append(" and ((pmnum in (select pm.pmnum from pm, skdactivity ");
			deleteSKDPMForecastBuf.append("where pm.siteid = skdpmforecast.siteid and pm.pmuid = skdactivity.objectid and skdactivity.objectname = 'PM'");
			deleteSKDPMForecastBuf.append("and skdactivity.skdprojectid = ");
			deleteSKDPMForecastBuf.append(projectId);
			deleteSKDPMForecastBuf.append(" and (modified is null or modified = 0)))");
			deleteSKDPMForecastBuf.append(" or (pmnum in (select pm.pmnum from pm, skdactivity ");
			deleteSKDPMForecastBuf.append("where pm.siteid = skdpmforecast.siteid and pm.pmuid = skdactivity.objectid and skdactivity.objectname = 'PM'");
			deleteSKDPMForecastBuf.append("and skdactivity.skdprojectid = ");
			deleteSKDPMForecastBuf.append(projectId);
			// Rows of modified activities within the live counter range stay, so segment edits
			// made in the schedule are not lost.
			deleteSKDPMForecastBuf.append(" and (modified = 1)) and (ltdpmcounter > (select max(ltdpmcounter) from pmforecast where ");
			deleteSKDPMForecastBuf.append("\tpmforecast.siteid = skdpmforecast.siteid and pmnum = skdpmforecast.pmnum ))) ");
			deleteSKDPMForecastBuf.append(" or (pmnum not in (select pm.pmnum from pm, skdactivity ");
			deleteSKDPMForecastBuf.append("where pm.siteid = skdpmforecast.siteid and pm.pmuid = skdactivity.objectid and skdactivity.objectname = 'PM'");
			deleteSKDPMForecastBuf.append("and skdactivity.skdprojectid = ");
			deleteSKDPMForecastBuf.append(projectId);
			deleteSKDPMForecastBuf.append(" )) or (pmnum not in (select pm.pmnum from pm where pm.siteid = skdpmforecast.siteid)))");

			// For skdpmforecastjp table
			StringBuffer deleteSKDPMJPForecastBuf = new StringBuffer();
			// Same four cases for job plan copies. For modified activities the counter limit comes
			// from the pmforecast rows of the PM's ancestor with the greatest hierarchylevels.
			deleteSKDPMJPForecastBuf.append("delete from skdpmforecastjp ");
			deleteSKDPMJPForecastBuf.append("where skdpmforecastjp.skdprojectid = " + projectId);
			deleteSKDPMJPForecastBuf.append(" and ((pmnum in (select pm.pmnum  from pm, skdactivity ");
			deleteSKDPMJPForecastBuf.append("where pm.siteid = skdpmforecastjp.siteid and pm.pmuid = skdactivity.objectid and skdactivity.objectname = 'PM'");
			deleteSKDPMJPForecastBuf.append(" and skdactivity.skdprojectid = ");
			deleteSKDPMJPForecastBuf.append(projectId);
			deleteSKDPMJPForecastBuf.append(" and (modified is null or modified = 0)))");
			deleteSKDPMJPForecastBuf.append(" or (pmnum not in (select pm.pmnum from pm where pm.siteid = skdpmforecastjp.siteid))");
			deleteSKDPMJPForecastBuf.append(" or (pmnum not in (select pm.pmnum from pm, skdactivity ");
			deleteSKDPMJPForecastBuf.append(" where pm.siteid = skdpmforecastjp.siteid and pm.pmuid = skdactivity.objectid and skdactivity.objectname = 'PM'");
			deleteSKDPMJPForecastBuf.append(" and skdactivity.skdprojectid = ");
			deleteSKDPMJPForecastBuf.append(projectId + "))");
			deleteSKDPMJPForecastBuf.append(" or (pmnum in (select pm.pmnum from pm, skdactivity ");
			deleteSKDPMJPForecastBuf.append("where pm.siteid = skdpmforecastjp.siteid and pm.pmuid = skdactivity.objectid and skdactivity.objectname = 'PM'");
			deleteSKDPMJPForecastBuf.append("and skdactivity.skdprojectid = ");
			deleteSKDPMJPForecastBuf.append(projectId);
			deleteSKDPMJPForecastBuf.append(" and (modified = 1)) and (ltdpmcounter > (select max(ltdpmcounter) from pmforecast where ");
			deleteSKDPMJPForecastBuf.append(" pmforecast.siteid = skdpmforecastjp.siteid and pmnum = (select ancestor ");
			deleteSKDPMJPForecastBuf.append(" from pmancestor where pmnum = skdpmforecastjp.pmnum ");
			deleteSKDPMJPForecastBuf.append(" and siteid = pmforecast.siteid  and hierarchylevels = ");
			deleteSKDPMJPForecastBuf.append(" (select max(hierarchylevels) from pmancestor where ");
			deleteSKDPMJPForecastBuf.append(" pmnum = skdpmforecastjp.pmnum and siteid = skdpmforecastjp.siteid)))))) ");

			StringBuffer insertSKDPMForecastBuf = new StringBuffer();

			// The column list is read from the SKDPMFORECAST metadata: every persistent attribute
			// except SKDPROJECTID. pmforecast must have a column of the same name for each entry,
			// since the same names are selected from it.
			MboSetInfo msInfo = MXServer.getMXServer().getMaximoDD().getMboSetInfo("SKDPMFORECAST");

			StringBuffer attrBuf = new StringBuffer();
			StringBuffer selectattrBuf = new StringBuffer();
			Iterator attrIterator = msInfo.getAttributes();
			while (attrIterator.hasNext()) {
				MboValueInfo mvInfo = (MboValueInfo) attrIterator.next();
				String columnName = mvInfo.getAttributeName();
				// SKDPROJECTID is left out of the list because the insert supplies it as the
				// literal project id.
				if (mvInfo.isPersistent() && !columnName.equalsIgnoreCase("SKDPROJECTID")) {
					if (attrBuf.length() > 0) {
						attrBuf.append(", ");
						selectattrBuf.append(", ");
					}
					attrBuf.append(mvInfo.getEntityColumnName().toLowerCase());
					selectattrBuf.append("pmf." + mvInfo.getEntityColumnName().toLowerCase());
				}
			}
			// Copies every pmforecast row of each unmodified PM activity into the project.
			// Modified activities keep the copies that survived the delete above.
			insertSKDPMForecastBuf.append("insert into skdpmforecast (skdprojectid,");
			insertSKDPMForecastBuf.append(attrBuf);
			insertSKDPMForecastBuf.append(") ");
			insertSKDPMForecastBuf.append(" select ");
			insertSKDPMForecastBuf.append(projectId);
			insertSKDPMForecastBuf.append(",");
			insertSKDPMForecastBuf.append(selectattrBuf);
			insertSKDPMForecastBuf.append(" from pm pm, pmforecast pmf ");
			insertSKDPMForecastBuf.append(" where pm.pmnum = pmf.pmnum and pm.siteid = pmf.siteid and ");
			insertSKDPMForecastBuf.append(" pm.pmuid in (select objectid from skdactivity where skdprojectid = ");
			insertSKDPMForecastBuf.append(projectId);
			insertSKDPMForecastBuf.append(" and objectname = 'PM' and (modified is null or modified = 0))");

			// The job plan copy is built the same way from SKDPMFORECASTJP metadata and
			// pmforecastjp.
			StringBuffer insertSKDPMJPForecastBuf = new StringBuffer();

			MboSetInfo msjpInfo = MXServer.getMXServer().getMaximoDD().getMboSetInfo("SKDPMFORECASTJP");

			StringBuffer attrjpBuf = new StringBuffer();
			StringBuffer selectjpattrBuf = new StringBuffer();
			Iterator attrIteratorjp = msjpInfo.getAttributes();
			while (attrIteratorjp.hasNext()) {
				MboValueInfo mvInfo = (MboValueInfo) attrIteratorjp.next();
				String columnName = mvInfo.getAttributeName();
				if (mvInfo.isPersistent() && !columnName.equalsIgnoreCase("SKDPROJECTID")) {
					if (attrjpBuf.length() > 0) {
						attrjpBuf.append(", ");
						selectjpattrBuf.append(", ");
					}
					attrjpBuf.append(mvInfo.getEntityColumnName().toLowerCase());
					selectjpattrBuf.append("pmfjp." + mvInfo.getEntityColumnName().toLowerCase());
				}
			}

			insertSKDPMJPForecastBuf.append("insert into skdpmforecastjp (skdprojectid,");
			insertSKDPMJPForecastBuf.append(attrjpBuf);
			insertSKDPMJPForecastBuf.append(") ");
			insertSKDPMJPForecastBuf.append("select ");
			insertSKDPMJPForecastBuf.append(projectId);
			insertSKDPMJPForecastBuf.append(", ");
			insertSKDPMJPForecastBuf.append(selectjpattrBuf);
			insertSKDPMJPForecastBuf.append(" from pm pm, pmforecastjp pmfjp where pm.pmnum = pmfjp.pmnum and pm.siteid = pmfjp.siteid and ");
			insertSKDPMJPForecastBuf.append(" pm.pmuid in (select objectid from skdactivity where skdprojectid = ");
			insertSKDPMJPForecastBuf.append(projectId);
			insertSKDPMJPForecastBuf.append(" and objectname = 'PM' and (modified is null or modified = 0))");

			StringBuffer updateStartTimeBuf = new StringBuffer();
			// On platform 3 the date column is wrapped in timestamp() at midnight so it can be
			// assigned to starttime and endtime.
			String forecastDate = "forecastdate";
			// DB2
			if (dbType == 3) {
				forecastDate = "timestamp(forecastdate,'00:00:00')";
			}

			// starttime takes the forecast date of the lowest forecastseqno among the project's
			// copies for this PM or for its ancestor with the greatest hierarchylevels. Only
			// unmodified activities are updated.
			updateStartTimeBuf.append("update skdactivity set starttime = (select " + forecastDate + " from skdpmforecast skdpmf ");
			updateStartTimeBuf.append("where skdpmf.skdprojectid = " + projectId);
			updateStartTimeBuf.append(" and  (skdpmf.pmnum = (select pmnum from pm where skdpmf.siteid = pm.siteid and pmuid = skdactivity.objectid)  ");
			updateStartTimeBuf.append(" or  pmnum = ( select ancestor from pmancestor where  pmnum = ");
			updateStartTimeBuf.append(" (select pmnum from pm where pmancestor.siteid = pm.siteid and pmuid = skdactivity.objectid) ");
			updateStartTimeBuf.append(" and siteid = (select siteid from pm  where pmancestor.siteid = pm.siteid   and pmuid = skdactivity.objectid) ");
			updateStartTimeBuf.append(" and hierarchylevels = ( select  max(hierarchylevels) from pmancestor where   ");
			updateStartTimeBuf.append(" pmnum in (select pmnum from pm where pmancestor.siteid = ");
			updateStartTimeBuf.append(" pm.siteid and pmuid = skdactivity.objectid) )))  and skdpmf.siteid = ");
			updateStartTimeBuf.append(" (select siteid from pm where pmuid = skdactivity.objectid) and skdpmf.forecastseqno = ");
			// For PM rows seq 2, 3 and 4 this picks seq 2. The statement in updateEndTimeBuf1 uses
			// max and picks seq 4.
			updateStartTimeBuf.append(" (select min(forecastseqno) from skdpmforecast where ");
			updateStartTimeBuf.append("( skdpmforecast.skdprojectid = " + projectId);
			updateStartTimeBuf.append(" and skdpmf.siteid = skdpmforecast.siteid and skdpmf.pmnum = skdpmforecast.pmnum) )) ");
			updateStartTimeBuf.append("where skdactivity.skdprojectid = ");
			updateStartTimeBuf.append(projectId);
			updateStartTimeBuf.append(" and objectname = 'PM' and (modified is null or modified = 0)");

			StringBuffer updateEndTimeBuf1 = new StringBuffer();
			// endtime gets the forecast date of the highest forecastseqno, chosen by the same PM
			// and ancestor matching as starttime.
			updateEndTimeBuf1.append("update skdactivity set endtime = (select " + forecastDate + " from skdpmforecast skdpmf ");
			updateEndTimeBuf1.append("where skdpmf.skdprojectid = " + projectId);
			updateEndTimeBuf1.append(" and  (skdpmf.pmnum = (select pmnum from pm where skdpmf.siteid = pm.siteid and pmuid = skdactivity.objectid)  ");
			updateEndTimeBuf1.append(" or  pmnum = ( select ancestor from pmancestor where  pmnum in ");
			updateEndTimeBuf1.append(" (select pmnum from pm where pmancestor.siteid = pm.siteid and pmuid = skdactivity.objectid) ");
			updateEndTimeBuf1.append(" and siteid = (select siteid from pm  where pmancestor.siteid = pm.siteid   and pmuid = skdactivity.objectid) ");
			updateEndTimeBuf1.append(" and hierarchylevels = ( select  max(hierarchylevels) from pmancestor where   ");
			updateEndTimeBuf1.append(" pmnum = (select pmnum from pm where pmancestor.siteid = ");
			updateEndTimeBuf1.append(" pm.siteid and pmuid = skdactivity.objectid) ) ))  and skdpmf.siteid = ");
			updateEndTimeBuf1.append(" (select siteid from pm where pmuid = skdactivity.objectid) and skdpmf.forecastseqno = ");
			updateEndTimeBuf1.append(" (select max(forecastseqno) from skdpmforecast where ");
			updateEndTimeBuf1.append("( skdpmforecast.skdprojectid = " + projectId);
			updateEndTimeBuf1.append(" and skdpmf.siteid = skdpmforecast.siteid and skdpmf.pmnum = skdpmforecast.pmnum) )) ");
			updateEndTimeBuf1.append("where skdactivity.skdprojectid = ");
			updateEndTimeBuf1.append(projectId);
			updateEndTimeBuf1.append(" and objectname = 'PM' and (modified is null or modified = 0)");

			// jpduration is in hours: added as days, except on DB2 where it is added in minutes

			StringBuffer updateEndTimeBuf2 = new StringBuffer();

			// NVL, ISNULL or COALESCE turn "no job plan row" into 0, so endtime is left as it was.
			// A 12-hour job plan adds 12/24 = 0.5 day, or 12*60 = 720 MINUTES on platform 3.
			String isNullOp = "NVL";
			String jpduration = "jp.jpduration/24";
			if (dbType == 3) {
				jpduration = "(jpduration * 60) ";
				isNullOp = "COALESCE";
			}
			if (dbType == 2) {
				isNullOp = "ISNULL";
			}

			StringBuffer buf = new StringBuffer();
			
			Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();
			String jpStatusInternal = "ACTIVE";
			// Job plans count only when their status is in the external list the translator
			// returns for internal value ACTIVE.
			String jpStatusList = translate.toExternalList("JOBPLANSTATUS", jpStatusInternal);
			
			buf.append("jp.status in (");
			buf.append(jpStatusList);
			buf.append(")");

			// Uses the duration of the job plan on the highest forecastseqno of the project's job
			// plan copies for this PM. It runs after updateEndTimeBuf1 has set endtime to that
			// segment's date.
			updateEndTimeBuf2.append("update skdactivity set endtime = skdactivity.endtime + " + isNullOp + "((select " + jpduration);
			updateEndTimeBuf2.append(" from skdpmforecastjp pmfjp, jobplan jp where pmfjp.skdprojectid = " + projectId
					+ " and pmfjp.pmnum = ");
			updateEndTimeBuf2.append("(select pmnum from pm where pmuid = skdactivity.objectid )  and ");
			updateEndTimeBuf2.append(" pmfjp.siteid = (select siteid from pm where pmuid = skdactivity.objectid) and ");
			updateEndTimeBuf2.append("  pmfjp.jpnum = jp.jpnum and  ((jp.siteid is null) or (jp.siteid = pmfjp.siteid)) and ");
			updateEndTimeBuf2.append(buf);
			updateEndTimeBuf2.append(" and forecastseqno = (select max(forecastseqno) from skdpmforecastjp ");
			updateEndTimeBuf2.append("where skdpmforecastjp.skdprojectid = " + projectId
					+ " and skdpmforecastjp.siteid = pmfjp.siteid ");
			updateEndTimeBuf2.append("and skdpmforecastjp.pmnum = pmfjp.pmnum)),0) ");
			// Platform 3 needs a labelled duration, so the minute count gets the MINUTES keyword.
			if (dbType == 3) {
				updateEndTimeBuf2.append(" MINUTES ");
			}
			updateEndTimeBuf2.append("where skdactivity.skdprojectid = ");
			updateEndTimeBuf2.append(projectId);
			// Like the start and end updates, this statement applies only to unmodified
			// activities.
			updateEndTimeBuf2.append("  and objectname = 'PM' and (modified is null or modified = 0)");

			// The order matters: copies are deleted, then reinserted, and only then are start and
			// end times read from them. The end-time duration step must follow the plain end-time
			// step.
			stmt7 = connection.createStatement();

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(deleteSKDPMForecastBuf.toString());
			}
			startTime = System.currentTimeMillis();
			noOfRecordsUpdated1 = stmt7.executeUpdate(deleteSKDPMForecastBuf.toString());
			endTime = System.currentTimeMillis();
			timeTaken1 = endTime - startTime;
			if (sqlLogger.isInfoEnabled()) {
				Object params[] = {userInfo.getLoginUserName(), DBManager.getSPID(connection), projectId, timeTaken1, noOfRecordsUpdated1 };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "deleteskdpmforecast", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken1, deleteSKDPMForecastBuf.toString());
			stmt7.close();
			stmt7 = null;

			stmt8 = connection.createStatement();

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(deleteSKDPMJPForecastBuf.toString());
			}
			startTime = System.currentTimeMillis();
			noOfRecordsUpdated1 = stmt8.executeUpdate(deleteSKDPMJPForecastBuf.toString());
			endTime = System.currentTimeMillis();
			timeTaken1 = endTime - startTime;
			if (sqlLogger.isInfoEnabled()) {
				Object params[] = {userInfo.getLoginUserName(), DBManager.getSPID(connection), projectId, timeTaken1, noOfRecordsUpdated1 };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "deleteskdpmjpforecast", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken1, deleteSKDPMJPForecastBuf.toString());
			stmt8.close();
			stmt8 = null;

			stmt9 = connection.createStatement();

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(insertSKDPMForecastBuf.toString());
			}
			startTime = System.currentTimeMillis();
			noOfRecordsUpdated1 = stmt9.executeUpdate(insertSKDPMForecastBuf.toString());
			endTime = System.currentTimeMillis();
			timeTaken1 = endTime - startTime;
			if (sqlLogger.isInfoEnabled()) {
				Object params[] = {userInfo.getLoginUserName(), DBManager.getSPID(connection), projectId, timeTaken1, noOfRecordsUpdated1 };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "insertskdpmforecast", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken1, insertSKDPMForecastBuf.toString());
			stmt9.close();
			stmt9 = null;

			stmt10 = connection.createStatement();

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(insertSKDPMJPForecastBuf.toString());
			}
			startTime = System.currentTimeMillis();
			noOfRecordsUpdated1 = stmt10.executeUpdate(insertSKDPMJPForecastBuf.toString());
			endTime = System.currentTimeMillis();
			timeTaken1 = endTime - startTime;
			if (sqlLogger.isInfoEnabled()) {
				Object params[] = {userInfo.getLoginUserName(), DBManager.getSPID(connection), projectId, timeTaken1, noOfRecordsUpdated1 };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "insertskdpmforecastjp", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken1, insertSKDPMJPForecastBuf.toString());
			stmt10.close();
			stmt10 = null;

			stmt11 = connection.createStatement();

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(updateStartTimeBuf.toString());
			}
			startTime = System.currentTimeMillis();
			noOfRecordsUpdated1 = stmt11.executeUpdate(updateStartTimeBuf.toString());
			endTime = System.currentTimeMillis();
			timeTaken1 = endTime - startTime;
			if (sqlLogger.isInfoEnabled()) {
				Object params[] = {userInfo.getLoginUserName(), DBManager.getSPID(connection), projectId, timeTaken1, noOfRecordsUpdated1 };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "updatestarttime", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken1, updateStartTimeBuf.toString());
			stmt11.close();
			stmt11 = null;

			stmt12 = connection.createStatement();

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(updateEndTimeBuf1.toString());
			}
			startTime = System.currentTimeMillis();
			noOfRecordsUpdated1 = stmt12.executeUpdate(updateEndTimeBuf1.toString());
			endTime = System.currentTimeMillis();
			timeTaken1 = endTime - startTime;
			if (sqlLogger.isInfoEnabled()) {
				Object params[] = {userInfo.getLoginUserName(), DBManager.getSPID(connection), projectId, timeTaken1, noOfRecordsUpdated1 };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "updateendtime", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken1, updateEndTimeBuf1.toString());
			stmt12.close();
			stmt12 = null;

			stmt13 = connection.createStatement();

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(updateEndTimeBuf2.toString());
			}
			startTime = System.currentTimeMillis();
			noOfRecordsUpdated1 = stmt13.executeUpdate(updateEndTimeBuf2.toString());
			endTime = System.currentTimeMillis();
			timeTaken1 = endTime - startTime;
			if (sqlLogger.isInfoEnabled()) {
				Object params[] = {userInfo.getLoginUserName(), DBManager.getSPID(connection), projectId, timeTaken1, noOfRecordsUpdated1 };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "updateendtime", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken1, updateEndTimeBuf2.toString());
			stmt13.close();
			stmt13 = null;

			// One commit covers the parentid clearing and all forecast steps, so a failure in any
			// of them undoes the whole group.
			connection.commit();
		} catch (Throwable ex) {
			// Rollback undoes only work since the last commit, and a rollback failure is ignored
			// so the original error is the one reported.
			try {
				if (connection != null)
					connection.rollback();
			} catch (Exception ex1) {
			}

			// Any Throwable, errors included, is wrapped under the "failedtopopulateactivities"
			// key.
			throw new SchedulerException("failedtopopulateactivities", ex);
		} finally {
			// Each close has its own try so one failing close does not stop the others.
			try {
				if (stmt != null)
					stmt.close();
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
			try {
				if (stmt6 != null)
					stmt6.close();
			} catch (Exception ex) {
			}
			try {
				if (stmt7 != null)
					stmt7.close();
			} catch (Exception ex) {
			}
			try {
				if (stmt8 != null)
					stmt8.close();
			} catch (Exception ex) {
			}
			try {
				if (stmt9 != null)
					stmt9.close();
			} catch (Exception ex) {
			}
			try {
				if (stmt10 != null)
					stmt10.close();
			} catch (Exception ex) {
			}
			try {
				if (stmt11 != null)
					stmt11.close();
			} catch (Exception ex) {
			}
			try {
				if (stmt12 != null)
					stmt12.close();
			} catch (Exception ex) {
			}
			try {
				if (stmt13 != null)
					stmt13.close();
			} catch (Exception ex) {
			}
			// The connection goes back through DBManager by the user's connection key rather than
			// being closed directly.
			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
	}

	/**
	 * Populates PM properties mentioned in sync tab.
	 */
	public void populateActivityPropertyDetails() throws SchedulerException {
		// For each object name that shares SKDACTIVITY's property mapping with this manager's
		// object, copies the mapped source columns onto that object's activities in one update.
		// Each update is committed on its own.
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		String objectName = getObjectName();
		MXLogger sqlLogger = getSqlLogger();

		Statement stmt = null;

		try {
			String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
			MXServer mxServer = MXServer.getMXServer();
			MaximoDD dd = mxServer.getMaximoDD();
			SKDDD skdDD = SKDDD.getSKDDD();
			int dbType = mxServer.getDBPlatform();
			
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());
			
			// SKDDD supplies the set of object names whose SKDACTIVITY property mapping is shared
			// with this object. Each name gets its own update against its own table.
			Set<String> sameAsObjectNameSet = skdDD.getAllSameAsObjectNames("SKDACTIVITY", objectName);
			Iterator<String> sameAsObjectNameIterator = sameAsObjectNameSet.iterator();
			while (sameAsObjectNameIterator.hasNext()) {
				String sameAsObjectName = sameAsObjectNameIterator.next();
				MboSetInfo msInfo = dd.getMboSetInfo(sameAsObjectName);
				String sameAsEntityName = msInfo.getEntityName();
	
				// Maps a property name to its SKDACTIVITY column (getSKDAttrName) and its source
				// column (getAttrName).
				HashMap<String, SKDPropertyInfo> actPropInfoMap = skdDD.getPropertyInfoMap("SKDACTIVITY", sameAsObjectName);
				MboSetInfo activitySetInfo = dd.getMboSetInfo("SKDACTIVITY");
	
				StringBuffer skdAttrBuf = new StringBuffer();
				StringBuffer attrBuf = new StringBuffer();
	
				// Counts the columns already listed, so separators go only between entries.
				int i = 0;
				Iterator<String> keyIterator = actPropInfoMap.keySet().iterator();
				while (keyIterator.hasNext()) {
					String propertyName = keyIterator.next();
					String skdAttrName = actPropInfoMap.get(propertyName).getSKDAttrName();
					String attrName = actPropInfoMap.get(propertyName).getAttrName();
	
					// Properties with no SKDACTIVITY column are not copied.
					if (skdAttrName != null) {
						MboValueInfo attrInfo = activitySetInfo.getAttribute(skdAttrName);
						// Skips names that are not attributes of SKDACTIVITY, so a stale mapping
						// does not produce invalid SQL.
						if (attrInfo == null) {
							continue;
						}
	
						// Platform 2 needs "col = table.col" pairs for its update-from form. The
						// others collect two parallel lists for a row-value assignment.
						if (dbType == 2) {
							if (i > 0) {
								attrBuf.append(", ");
							}
							attrBuf.append("skdactivity.");
							attrBuf.append(skdAttrName.toLowerCase());
							attrBuf.append(" = ");
							attrBuf.append(sameAsEntityName.toLowerCase());
							attrBuf.append(".");
							attrBuf.append(attrName);
	
						} else {
							if (i > 0) {
								skdAttrBuf.append(", ");
								attrBuf.append(", ");
							}
							skdAttrBuf.append(skdAttrName.toLowerCase());
							attrBuf.append(attrName);
						}
	
						i++;
					}
				}
	
				// With nothing mapped for this object no statement is run.
				if (attrBuf.length() == 0) {
					continue;
				}
	
				/* Note - This query works for both Oracle and SQLServer. */
				StringBuffer queryBufUpdate = new StringBuffer();
				// For a mapping from source column X to activity column y on table pm, this yields
				// "update skdactivity set skdactivity.y = pm.X from pm where pm.pmuid = objectid
				// ...".
				if (dbType == 2) {
					queryBufUpdate.append("update skdactivity set  ");
					queryBufUpdate.append(attrBuf.toString());
					queryBufUpdate.append("  from ");
					queryBufUpdate.append(sameAsEntityName.toLowerCase());
					queryBufUpdate.append(" where ");
					queryBufUpdate.append(sameAsEntityName.toLowerCase());
					queryBufUpdate.append(".pmuid = objectid and skdprojectid = ");
					queryBufUpdate.append(projectId);
					queryBufUpdate.append(" and refobjname = '");
					queryBufUpdate.append(sameAsObjectName);
					queryBufUpdate.append("'");
				} else {
					// The row-value form reads the columns from the source row whose pmuid equals
					// the activity's objectid. It is limited to this project and this refobjname.
					queryBufUpdate.append("update skdactivity set ( ");
					queryBufUpdate.append(skdAttrBuf.toString());
					queryBufUpdate.append(" ) = (select ");
					queryBufUpdate.append(attrBuf.toString());
					queryBufUpdate.append("  from ");
					queryBufUpdate.append(sameAsEntityName);
					queryBufUpdate.append(" where pmuid = objectid and skdprojectid = ");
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
	
				// A fresh statement per object name, closed and nulled before the next one. Each
				// update is committed at once.
				stmt = connection.createStatement();
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info(queryBufUpdate.toString());
				}
				long startTime = System.currentTimeMillis();
				int noOfRecordsUpdated = stmt.executeUpdate(queryBufUpdate.toString());
				long endTime = System.currentTimeMillis();
				long timeTaken = endTime - startTime;
				if (sqlLogger.isInfoEnabled()) {
					Object params[] = {userInfo.getLoginUserName(), DBManager.getSPID(connection), projectId, timeTaken, noOfRecordsUpdated };
					SKDAppService.logDebugStatementForInfo(sqlLogger, "actpropupdate", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufUpdate.toString());
				stmt.close();
				stmt = null;
				connection.commit();
			}
		} catch (Exception ex) {
			// Updates already committed for earlier object names stay; only the current one is
			// rolled back.
			try {
				if (connection != null)
					connection.rollback();
			} catch (Exception ex1) {
			}

			throw new SchedulerException("failedtopopulateactprops", ex);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ex) {
			}
			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
	}

	/**
	 * creates and returns complete where clause.
	 * 
	 * @param objectName
	 *            (String)
	 * @param queryMap HashMap<String,ArrayList<String>>
	 * @returns complete where clause
	 * @throws MXException
	 */
	public String getCompleteQueryWhere(String objectName, HashMap<String, ArrayList<String>> queryMap) throws MXException,
			RemoteException {
		// Builds the where clause for one object. First the MboSet's complete where is ANDed with
		// the default status restriction, then the result is ANDed with the OR of the user's
		// queries for that object. queryMap must hold a list for objectName. An empty list yields
		// 1=2, so such an object matches nothing.
		UserInfo userInfo = getUserInfo();

		MXServer mxServer = MXServer.getMXServer();
		MboSetRemote msr = mxServer.getMboSet(objectName, userInfo);

		String defaultCompleteWhere = msr.getCompleteWhere();
		String defaultRestrictionWhere = getDefaultRestriction(objectName);
		String allWosAccessWhere = "";
		defaultCompleteWhere = defaultCompleteWhere.trim();
		defaultRestrictionWhere = defaultRestrictionWhere.trim();
		// Example: complete where "siteid='S1'" and restriction R give "(siteid='S1') and (R)". A
		// blank complete where leaves just R.
		if (defaultCompleteWhere.length() > 0) {
			allWosAccessWhere = defaultCompleteWhere;
			if (defaultRestrictionWhere.length() > 0) {
				allWosAccessWhere = "(" + allWosAccessWhere + ") and (" + defaultRestrictionWhere + ")";
			}
		} else {
			allWosAccessWhere = defaultRestrictionWhere;
		}
		StringBuffer tmpAccessBuf = new StringBuffer();
		StringBuffer tmpQueryBuf = new StringBuffer();
		// Each query string is wrapped in parentheses and joined by or.
		ArrayList<String> queries = queryMap.get(objectName);
		int queriesListSize = queries.size();
		if (allWosAccessWhere.trim().length() > 0) {
			tmpAccessBuf.append("(");
			tmpAccessBuf.append(allWosAccessWhere);
			tmpAccessBuf.append(") ");
		}
		// With neither a restriction nor queries, the clause is 1=2 and matches no rows.
		if (tmpAccessBuf.length() == 0 && queriesListSize == 0) {
			tmpAccessBuf.append(" (1=2) ");
		} else {
			// Queries ["a","b"] produce "(a) or (b)", which is appended as " and ( (a) or (b) ) ".
			for (int i = 0; i < queriesListSize; i++) {
				if (i > 0) {
					tmpQueryBuf.append(" or ");
				}
				tmpQueryBuf.append("(");
				tmpQueryBuf.append(queries.get(i));
				tmpQueryBuf.append(")");
			}
			// No queries for this object means no rows, even when the access clause alone would
			// match.
			if (tmpQueryBuf.length() == 0) {
				if (tmpAccessBuf.length() > 0) {
					tmpAccessBuf.append(" and (1=2) ");
				} else {
					tmpAccessBuf.append(" (1=2) ");
				}
			} else {
				tmpAccessBuf.append(" and ( ");
				tmpAccessBuf.append(tmpQueryBuf.toString());
				tmpAccessBuf.append(" ) ");
			}
		}

		// The finished text is passed through SqlFormat.format with the set's MboSetInfo and the
		// set itself before it is embedded in the generated SQL.
		tmpAccessBuf = new StringBuffer(new SqlFormat(tmpAccessBuf.toString()).format(msr.getMboSetInfo(), msr));
		return tmpAccessBuf.toString();
	}

	/**
	 * Wraps the status restriction in one more pair of parentheses, so it can be ANDed directly.
	 * objectName is not used in building it.
	 */
	public String getDefaultRestriction(String objectName) throws SchedulerException {
		StringBuffer buf = new StringBuffer();
		String statusRestriction = getDefaultStatusRestriction();
		buf.append("(");
		buf.append(statusRestriction);
		buf.append(")");
		return buf.toString();
	}

	/**
	 * Yields "(status in (L))", where L is the list the translator returns for PMSTATUS and
	 * internal value ACTIVE, inserted as returned.
	 */
	protected String getDefaultStatusRestriction() throws SchedulerException {
		StringBuffer restrictionBuf = new StringBuffer();
		try {
			Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();
			String pmStatusInternal = "ACTIVE";
			// Any translator failure is rethrown as a SchedulerException under the
			// "failedtogetdefaultrestriction" key.
			String pmStatusList = translate.toExternalList("PMSTATUS", pmStatusInternal);
			restrictionBuf.append("(");
			restrictionBuf.append("status in (");
			restrictionBuf.append(pmStatusList);
			restrictionBuf.append(")");
			restrictionBuf.append(")");
			return (restrictionBuf.toString());
		} catch (Exception ex) {
			throw new SchedulerException("failedtogetdefaultrestriction", ex);
		}
	}

	/**
	 * load activity data into Gantt model.
	 * 
	 * @param activity
	 *            Gantt activity
	 * @param objectName
	 *            (String)
	 * @param mboObject
	 *            MboRemote
	 * @throws SchedulerException
	 */
	public void loadActivity(MXActivity activity, String objectName, MboRemote mboObject) throws SchedulerException {
		// Loads the forecast segments first and then the date or meter flags. The user info is
		// kept only so that the error message can be prepared for bidirectional text in the user's
		// language.
		UserInfo ui = null;
		try {
			if (mboObject != null) {
				ui = mboObject.getUserInfo();
			}
			// Throws when mboObject is null, because loadSegmentData reads PMNUM from it; the
			// catch below wraps that.
			loadSegmentData(activity, mboObject);
			loadDateOrMeterBased(activity, mboObject);
		} catch (Exception e) {
			Object params[] = {objectName};
			// With bidi support on and a known user, the object name is wrapped by
			// BidiUtils.buildAndPush for the user's language before it goes into the message.
			if (BidiUtils.isBidiEnabled() && ui != null) {
				params[0] = BidiUtils.buildAndPush("", "", (String) params[0], ui.getLangCode());
			}

			throw new SchedulerException("failedtoLoadActivity", params, e);
		}
	}

	/**
	 * populates segment information into Gantt model
	 * 
	 * @param activity
	 *            Gantt model activity object
	 * @param mboObject
	 *            mbo data
	 * @throws Exception
	 */
	private void loadSegmentData(MXActivity activity, MboRemote mboObject) throws Exception {
		// Reads this project's skdpmforecast rows for the PM's ancestor with the greatest
		// hierarchylevels, in forecastseqno order. Each row becomes a pair of zero-length Gantt
		// segments and a set of PMFORECAST-SEGMENT<seq>-* properties. Job plan durations are then
		// applied to stretch those segments.
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		Statement stmt = null;
		ResultSet rs = null;
		MXLogger sqlLogger = getSqlLogger();

		try {
			// Pull data from SKDPMForecast
			String pmNum = mboObject.getString("PMNUM");
			String siteId = mboObject.getString("SITEID");
			// LOCKFORECAST is copied onto the activity as LOCKED when the loop ends.
			boolean isLocked = mboObject.getBoolean("LOCKFORECAST");

			MXServer mxServer = MXServer.getMXServer();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());

			String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();

			// The set is restricted to the PM's site and this project by exact-match QBE before
			// the custom where is added.
			MboSetRemote pmfMboSet = mxServer.getMboSet("SKDPMFORECAST", userInfo);
			pmfMboSet.setQbeExactMatch(true);
			pmfMboSet.setQbe("SITEID", siteId);
			pmfMboSet.setQbe("SKDPROJECTID", projectId);
			pmfMboSet.setFlag(39L, true);

			// pmnum must equal this PM's ancestor with the greatest hierarchylevels. A child PM
			// therefore shows the forecast of the PM at the top of its hierarchy.
			StringBuffer whereBuf = new StringBuffer();
			whereBuf.append("pmnum = (");

			whereBuf.append("select ancestor from pmancestor anc where pmnum = '");
			whereBuf.append(SqlFormat.getSQLString(pmNum));
			whereBuf.append("'  and siteid = skdpmforecast.siteid  and ");
			whereBuf.append(" hierarchylevels = (select max(hierarchylevels) ");
			whereBuf.append("from pmancestor where pmnum = '");
			whereBuf.append(SqlFormat.getSQLString(pmNum));
			whereBuf.append("' and siteid = anc.siteid )) ");
			// A row is kept when its pmnum still has live pmforecast rows, or when it belongs to a
			// PM whose activity in this project is marked modified.
			whereBuf.append(" and ((pmnum in (select pmnum from pmforecast where pmnum=skdpmforecast.pmnum)) ");

			whereBuf.append(" or (pmnum in (select pm.pmnum from pm, skdactivity ");
			whereBuf.append(" where pm.siteid = skdpmforecast.siteid and pm.pmuid = skdactivity.objectid ");
			whereBuf.append(" and skdactivity.objectname = 'PM' and skdactivity.skdprojectid = ");
			whereBuf.append(projectId);
			whereBuf.append(" and modified = 1))) ");

			pmfMboSet.setWhere(whereBuf.toString());
			// Ascending order makes the first row give the start sequence number and the last row
			// give the end.
			pmfMboSet.setOrderBy("forecastseqno asc");

			pmfMboSet.reset();

			// Three maps keyed by forecastseqno: the segment at the forecast date, the segment at
			// the new date, and the segment info. The job plan pass below looks segments up in
			// them by sequence number.
			HashMap<Integer, IlvGeneralActivity> segmentsMap = new HashMap<Integer, IlvGeneralActivity> ();
			HashMap<Integer, IlvGeneralActivity> newDateMap = new HashMap<Integer, IlvGeneralActivity> ();
			HashMap<Integer, SKDSegmentInfo> segmentInfoMap = new HashMap<Integer, SKDSegmentInfo> ();

			int i = 0;
			String startSeqNo = null;
			// Turns false as soon as any row has regenerate set. It is stored as
			// ALLSEGMENTSMOVABLE.
			boolean allSegmentsMovable = true;
			String remarkTitle = null;
			String jpNumTitle = null;
			String newDateTitle = null;
			String ltdTitle = null;
			String regenrateTitle = null;

			boolean norows = false;
			// Fetches by index until getMbo returns null, so i ends equal to the number of rows
			// read.
			for ( ; ; i++) {
				MboRemote pmfMbo = pmfMboSet.getMbo(i);
				if (pmfMbo == null) {
					// With no rows the activity is marked not authorized and given a zero-length
					// interval at its current start. The method then returns without setting a
					// segment info map.
					if (i == 0) {
						norows = true;
						activity.setProperty("_AUTHORIZED", Boolean.FALSE);
						activity.setTimeInterval(activity.getStartTime(), activity.getStartTime());
					}

					// Segment properties other consumers depend on: segment count i and the first
					// sequence number. Example: rows with seq 3, 4 and 5 give SEGMENTSTARTSEQ "3"
					// and SEGMENTCOUNT 3, and readers compute the last segment as 3+3-1 = 5.
					activity.setProperty("ALLSEGMENTSMOVABLE", Boolean.valueOf(allSegmentsMovable));
					activity.setProperty("REGENERATEBYSKDAPP", Boolean.valueOf(false));
					activity.setProperty("_PMFORECAST-SEGMENTCOUNT", new Integer(i));
					activity.setProperty("LOCKED", Boolean.valueOf(isLocked));

					if (startSeqNo != null) {
						activity.setProperty("_PMFORECAST-SEGMENTSTARTSEQ", startSeqNo);
					}

					break;
				}// end if

				HashMap<String, String> skdTitleMap = new HashMap<String, String>();
				HashMap<String, String> skdTitleJPMap = new HashMap<String, String>();

				// Titles are read once, on the first row. The two maps are created anew on every
				// row, so only the first segment's info gets filled maps, while the title strings
				// in locals reach every segment.
				if (i == 0) {
					MboSetInfo mboSetInfo = MXServer.getMXServer().getMaximoDD().getMboSetInfo("SKDPMFORECAST");

					Iterator attrIterator = mboSetInfo.getAttributes();
					while (attrIterator.hasNext()) {
						MboValueInfo mvInfo = (MboValueInfo) attrIterator.next();
						String columnName = mvInfo.getAttributeName();
						MboValueInfoStatic mvInfoStatic = mxServer.getMaximoMLDD().getMboValueInfoStatic(userInfo,
								"SKDPMFORECAST", columnName);
						if (mvInfoStatic != null) {
							String title = (mvInfoStatic.getTitle());
							skdTitleMap.put(columnName, title);
						}
					}

					// Titles come from the multilingual dictionary for the user, keyed by
					// attribute name. A missing entry leaves the title null.
					newDateTitle = skdTitleMap.get("NEWDATE");
					ltdTitle = skdTitleMap.get("LTDPMCOUNTER");
					remarkTitle = skdTitleMap.get("REMARKS");
					regenrateTitle  = skdTitleMap.get("REGENERATE");

					MboSetInfo mboSetJPInfo = MXServer.getMXServer().getMaximoDD().getMboSetInfo("SKDPMFORECASTJP");

					Iterator attrJPIterator = mboSetJPInfo.getAttributes();
					while (attrJPIterator.hasNext()) {
						MboValueInfo mvInfo = (MboValueInfo) attrJPIterator.next();
						String columnName = mvInfo.getAttributeName();
						MboValueInfoStatic mvInfoStatic = mxServer.getMaximoMLDD().getMboValueInfoStatic(userInfo,
								"SKDPMFORECASTJP", columnName);
						if (mvInfoStatic != null) {
							String title = (mvInfoStatic.getTitle());
							skdTitleJPMap.put(columnName, title);
						}
					}

					// Only the JPNUM title is taken from the job plan forecast attributes.
					jpNumTitle = skdTitleJPMap.get("JPNUM");
				}// end if

				Date forecastDate = pmfMbo.getDate("FORECASTDATE");
				Date newDate = pmfMbo.getDate("NEWDATE");

				int forecastSeqNo = pmfMbo.getInt("FORECASTSEQNO");
				int ltdCounter = pmfMbo.getInt("LTDPMCOUNTER");
				String remarks = pmfMbo.getString("REMARKS");
				// Starts at 0 and is stored as -D; the job plan query below replaces it for
				// segments that have an active job plan.
				double jpDuration = 0;
				boolean regenerate = pmfMbo.getBoolean("REGENERATE");

				// Only the first row sets this, which is the lowest sequence number because of the
				// ordering.
				if (startSeqNo == null) {
					startSeqNo = "" + forecastSeqNo;
				}

				SKDSegmentInfo segInfo = new SKDSegmentInfo();
				segInfo.setForecastSeqNo(forecastSeqNo);
				segInfo.setLTDCounter(ltdCounter);
				segInfo.setNewDateTitle(newDateTitle);
				segInfo.setltdcounterTitle(ltdTitle);
				segInfo.setRemarkTitle(remarkTitle);
				segInfo.setjpnumTitle(jpNumTitle);
				segInfo.setRegenerateTitle(regenrateTitle);
				segInfo.setSKDPMForecastTitleMap(skdTitleMap);
				segInfo.setSKDPMForecastJPTitleMap(skdTitleJPMap);

				// The segment is named by its sequence number, described by the remarks, and
				// starts and ends at the forecast date, so it has zero length until a duration is
				// applied.
				IlvGeneralActivity forecastSegment = new IlvGeneralActivity(forecastSeqNo + "", remarks, forecastDate,
						forecastDate);
				IlvGeneralActivity newDateSegment = null;

				// The displayed segment sits on newdate when one is set, otherwise on the forecast
				// date. The -NEWDATENOTNULL property records which case applied.
				if (newDate != null) {
					segInfo.setNewDateNotNull(true);
					activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo + "-NEWDATENOTNULL", Boolean.valueOf(true));
					newDateSegment = new IlvGeneralActivity(forecastSeqNo + "", remarks, newDate, newDate);
				}// end if

				else {
					segInfo.setNewDateNotNull(false);
					activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo + "-NEWDATENOTNULL", Boolean.valueOf(false));
					newDateSegment = new IlvGeneralActivity(forecastSeqNo + "", remarks, forecastDate, forecastDate);
				}
				// -S and -E hold the displayed (new date) times, and -IS and -IE hold the initial
				// forecast times. saveActivities compares the two when writing back.
				activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo, forecastSegment);
				activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo + "-S", newDateSegment.getStartTime());
				activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo + "-E", newDateSegment.getEndTime());
				activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo + "-IS", forecastSegment.getStartTime());
				activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo + "-IE", forecastSegment.getEndTime());
				activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo + "-D", jpDuration);

				segInfo.setRemark(remarks);
				segInfo.setStartDate(newDateSegment.getStartTime());
				segInfo.setEndDate(newDateSegment.getEndTime());
				segInfo.setInitialStartDate(forecastSegment.getStartTime());
				segInfo.setInitialEndDate(forecastSegment.getEndTime());

				// A row marked regenerate makes its segment movable and is recorded as
				// ORIGINATINGSEGMENT. When several rows are marked, the highest sequence number
				// wins because rows come in ascending order.
				if (regenerate) {
					allSegmentsMovable = false;
					segInfo.setMovable(true);
					segInfo.setRegenerate(true);
					activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo + "-REGENERATE", Boolean.valueOf(true));
					activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo + "-MOVABLE", Boolean.valueOf(true));
					activity.setProperty("ORIGINATINGSEGMENT", Integer.valueOf(forecastSeqNo));
				} else {
					// Rows not marked regenerate are fixed in place.
					segInfo.setMovable(false);
					segInfo.setRegenerate(false);
					activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo + "-MOVABLE", Boolean.valueOf(false));
					activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo + "-REGENERATE", Boolean.valueOf(false));
				}

				// Every segment starts unmodified; saveActivities writes back only segments whose
				// -MODIFIED property is true, unless the activity is being reforecast.
				activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo + "-MODIFIED", Boolean.valueOf(false));

				// Map keys are the sequence numbers that the job plan query is matched against.
				segmentsMap.put(new Integer(forecastSeqNo), forecastSegment);
				newDateMap.put(new Integer(forecastSeqNo), newDateSegment);
				segmentInfoMap.put(new Integer(forecastSeqNo), segInfo);
			}// end for

			// With no rows there are no segments to stretch, so the job plan query is skipped.
			if (norows) {
				return;
			}

			StringBuffer buf = new StringBuffer();
			Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();
			String jpStatusInternal = "ACTIVE";
			// Only job plans whose status is in the external ACTIVE list give a duration, as in
			// populateActivities.
			String jpStatusList = translate.toExternalList("JOBPLANSTATUS", jpStatusInternal);
			buf.append("jp.status in (");
			buf.append(jpStatusList);
			buf.append(")");

			// reads the job plan durations of the segments from skdpmforecastjp
			StringBuffer queryDurationBuf = new StringBuffer();
			// Reads the job plan duration per forecast sequence number from this project's job
			// plan copies for this PM and site, joined to active job plans.
			queryDurationBuf.append("select pmfjp.jpnum as jpnum, pmfjp.forecastseqno as forecastseqno, jp.jpduration as jpduration ");
			queryDurationBuf.append("from skdpmforecastjp pmfjp, jobplan jp ");
			queryDurationBuf.append("where pmfjp.skdprojectid = ");
			queryDurationBuf.append(projectId);
			queryDurationBuf.append(" and pmnum = '");
			queryDurationBuf.append(SqlFormat.getSQLString(pmNum));
			queryDurationBuf.append("' and pmfjp.jpnum = jp.jpnum and ");
			queryDurationBuf.append(buf);
			// A job plan with a null site applies to every site; otherwise its site must match the
			// copy's site.
			queryDurationBuf.append(" and ((jp.siteid is null) or (pmfjp.siteid= jp.siteid))");
			queryDurationBuf.append(" and pmfjp.siteid = '");
			queryDurationBuf.append(SqlFormat.getSQLString(siteId));
			queryDurationBuf.append("' ");
			queryDurationBuf.append("order by pmfjp.forecastseqno asc");

			stmt = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryDurationBuf.toString());
			}
			rs = stmt.executeQuery(queryDurationBuf.toString());
			while (rs.next()) {
				int forecastSeqNo = rs.getInt("forecastseqno");
				double jpDuration = rs.getDouble("jpduration");
				String jpNum = rs.getString("jpnum");

				IlvGeneralActivity forecastSegment = (IlvGeneralActivity) segmentsMap.get(new Integer(forecastSeqNo));
				IlvGeneralActivity newDateSegment = (IlvGeneralActivity) newDateMap.get(new Integer(forecastSeqNo));

				// Sequence numbers with no segment loaded above are ignored.
				if (forecastSegment != null && newDateSegment != null) {
					SKDSegmentInfo segInfo = segmentInfoMap.get(new Integer(forecastSeqNo));
					// Durations are in hours, so 2.5 hours becomes 2.5 * 60 * 60 * 1000 =
					// 9,000,000 milliseconds. The fraction is truncated by the cast to long.
					long duration = (long) ((jpDuration) * 60 * 60 * 1000);
					forecastSegment.setDuration(new IlvDuration(duration));
					newDateSegment.setDuration(new IlvDuration(duration));

					// Setting a duration moves each segment's end time, so the time properties are
					// written again. When one sequence number has several job plan rows, the last
					// one read wins.
					activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo + "-S", newDateSegment.getStartTime());
					activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo + "-E", newDateSegment.getEndTime());
					activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo + "-IS", forecastSegment.getStartTime());
					activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo + "-IE", forecastSegment.getEndTime());
					activity.setProperty("PMFORECAST-SEGMENT" + forecastSeqNo + "-D", jpDuration);

					// segInfo is looked up again because only sequence numbers seen in the loop
					// have an entry.
					if (segInfo != null) {
						segInfo.setStartDate(newDateSegment.getStartTime());
						segInfo.setEndDate(newDateSegment.getEndTime());
						segInfo.setInitialStartDate(forecastSegment.getStartTime());
						segInfo.setInitialEndDate(forecastSegment.getEndTime());
						segInfo.setDuration(jpDuration);
						segInfo.setJPNum(jpNum);
					}
				}
			}// end while
			// The segment info map is attached only when at least one forecast row was read.
			activity.setSegmentInfoMap(segmentInfoMap);
		} catch (Exception e) {
			// The exception is passed on unchanged; the finally block still closes the result set
			// and statement and frees the connection.
			throw e;
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception ex) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ex) {
			}
			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
	}

	/**
	 * populates DateOrMeterBased information into Gantt model activity object.
	 * 
	 * @param activity
	 *            Gantt model activity object
	 * @param mboObject
	 *            data
	 * @throws MXException
	 * @throws RemoteException
	 */
	private void loadDateOrMeterBased(MXActivity activity, MboRemote mboObject) throws MXException, RemoteException {
		// Classifies the PM by its schedule basis and stores the code as DATEMETERBASED: 1 for
		// meter only, 2 for date only or for neither, and 3 for both.
		boolean dateBased = false;
		boolean meterBased = false;

		int frequency = mboObject.getInt("FREQUENCY");
		Date nextDate = mboObject.getDate("NEXTDATE");

		// A PM is date based with a positive frequency, or with frequency 0 and a next date set.
		// Frequency 0 with no next date is not date based.
		if (frequency > 0 || (frequency == 0 && nextDate != null)) {
			dateBased = true;
		}

		// Any row in the PMMETER set makes the PM meter based.
		MboSetRemote ms = mboObject.getMboSet("PMMETER");
		if (!ms.isEmpty()) {
			meterBased = true;
		}

		// Example: frequency 30 and one meter row give 3; frequency 0, no next date and no meters
		// fall to the last branch and give 2.
		if (meterBased && !dateBased) {
			activity.setProperty("DATEMETERBASED", Integer.valueOf(1));
		} else if (!meterBased && dateBased) {
			activity.setProperty("DATEMETERBASED", Integer.valueOf(2));
		} else if (meterBased && dateBased) {
			activity.setProperty("DATEMETERBASED", Integer.valueOf(3));
		} else {
			// A PM with neither basis is treated as date based.
			activity.setProperty("DATEMETERBASED", Integer.valueOf(2));
		}

		// Both flags are copied as they are from the PM.
		activity.setProperty("USETARGETDATE", Boolean.valueOf(mboObject.getBoolean("USETARGETDATE")));
		activity.setProperty("REFORECAST", Boolean.valueOf(mboObject.getBoolean("REFORECAST")));
	}

	/**
	 * Sets the time interval of a PM activity from its forecast segments.
	 */
	public void loadActivity(MXActivity activity, String objectName, MXGanttModel model) throws SchedulerException {
		// Sets the activity's interval from the start of its first segment to the end of its last,
		// using the properties written by the other loadActivity overload. When that end passes
		// the end of the nearest ancestor marked _DUMMY, every direct child also gets the same
		// interval.
		try {
			int startNumber = 1;
			String startStr = (String) activity.getProperty("_PMFORECAST-SEGMENTSTARTSEQ");
			// An activity without a start sequence (no forecast rows were loaded) keeps its
			// current interval.
			if (startStr == null || startStr.trim().length() <= 0) {
				return;
			}
			startNumber = new Integer(startStr).intValue();
			// SEGMENTCOUNT must be set whenever the start sequence is, or the cast fails and the
			// error is wrapped below.
			int count = ((Integer) activity.getProperty("_PMFORECAST-SEGMENTCOUNT")).intValue();
			// Start 3 with count 3 gives end 5, so the interval runs from PMFORECAST-SEGMENT3-S to
			// PMFORECAST-SEGMENT5-E. This assumes consecutive sequence numbers.
			int endNumber = startNumber + count - 1;
			Date startTime = (Date) activity.getProperty("PMFORECAST-SEGMENT" + startNumber + "-S");
			Date endTime = (Date) activity.getProperty("PMFORECAST-SEGMENT" + endNumber + "-E");

			// Walks up parents to the nearest one whose _DUMMY property is true and takes its end
			// time. Without such a parent the comparison below is never true.
			MXActivity parent = (MXActivity) model.getParentActivity(activity);
			Date dummyEndTime = endTime;
			while (parent != null) {
				Boolean b = (Boolean) parent.getProperty("_DUMMY");
				if (b != null && b.booleanValue()) {
					dummyEndTime = parent.getEndTime();
					break;
				}
				parent = (MXActivity) model.getParentActivity(parent);
			}
			// Children are reset to the same interval only in this case; in both cases the
			// activity itself ends up with the full span.
			if (endTime != null && endTime.after(dummyEndTime)) {
				int noOfChildren = model.getChildActivityCount(activity);
				for (int i = 0; i < noOfChildren; i++) {
					MXActivity child = (MXActivity) model.getChildActivity(activity, i);
					child.setTimeInterval(startTime, endTime);
				}
				activity.setTimeInterval(startTime, endTime);
				return;
			}
			activity.setTimeInterval(startTime, endTime);
		} catch (Throwable e) {
			// Any Throwable becomes a SchedulerException naming the object, wrapped for bidi text
			// when enabled and a user is known.
			Object params[] = {objectName};
			if (BidiUtils.isBidiEnabled() && getUserInfo() != null) {
				params[0] = BidiUtils.buildAndPush("", "", (String) params[0], getUserInfo().getLangCode());
			}

			throw new SchedulerException("failedtoLoadActivity", params, e);
		}

	}

	/**
	 * Finds out the record count of PM activities and returns it.
	 * 
	 * @param queryMap HashMap<String,ArrayList<String>>
	 * @returns record count
	 * @throws SchedulerException
	 */
	public int activityRecordCount(HashMap<String, ArrayList<String>> queryMap) throws SchedulerException {
		// Counts pm and pmancestor rows that pass the same org, ancestor, status and
		// not-yet-in-project filters as populateActivities. The forecast test is different: the PM
		// or its parent needs rows in pmforecast or pmforecastjp. Returns 0 when nothing matches.
		int count = 0;
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = getSqlLogger();
		
		Statement stmt = null;
		try {
			String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
			MXServer mxServer = MXServer.getMXServer();
			MaximoDD maximoDD = mxServer.getMaximoDD();
			
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());

			// Same org filter as populateActivities; a blank org adds none.
			String skdOrgid = getProjectMbo().getString("orgid");
			String orgQuery = null;
			if (skdOrgid != null && skdOrgid.trim().length() > 0) {
				skdOrgid = "'" + SqlFormat.getSQLString(skdOrgid) + "'";
				orgQuery = " and pm.orgid = " + skdOrgid + " and pm.orgid = pman.orgid ";
			}

			StringBuffer queryBufCreate = new StringBuffer();

			// The count is taken over join rows, so it follows the insert's row selection rather
			// than distinct PMs.
			queryBufCreate.append("select count(*) ");
			queryBufCreate.append("from pm ");
			queryBufCreate.append(" pm, pmancestor pman ");
			queryBufCreate.append("where pm.pmnum = pman.pmnum ");

			if (orgQuery != null) {
				queryBufCreate.append(orgQuery);
			}

			queryBufCreate.append(" and pm.siteid = pman.siteid  and ");
			queryBufCreate.append(" ( (pman.pmnum) in (select pmnum from ");
			queryBufCreate.append(" pm ");
			queryBufCreate.append(" where siteid = pman.siteid ) ");
			queryBufCreate.append("    or (pman.pmnum) in (select pmnum from ");
			queryBufCreate.append(" pm ");
			queryBufCreate.append(" x where siteid = pman.siteid ");
			queryBufCreate.append(" and parent in (select pmnum from ");
			queryBufCreate.append(" pm ");
			queryBufCreate.append(" where pmnum = x.parent and siteid = pman.siteid ))");
			queryBufCreate.append(" )");

			StringBuffer queryBuf1 = new StringBuffer();
			StringBuffer queryBuf2 = new StringBuffer();
			StringBuffer queryBuf3 = new StringBuffer();

			// Builds the same three union buffers as populateActivities from each object's
			// combined where clause.
			Iterator<String> objNameIterator = queryMap.keySet().iterator();
			while (objNameIterator.hasNext()) {
				String objectName = objNameIterator.next();
				MboSetInfo mboSetInfo = maximoDD.getMboSetInfo(objectName);
				String entityName = mboSetInfo.getEntityName();
				entityName = entityName.toLowerCase();

				String tmpAccessBuf = getCompleteQueryWhere(objectName, queryMap);

				if (queryBuf1.length() > 0) {
					queryBuf1.append(" union ");
				}

				queryBuf1.append("(select pmnum from ");
				queryBuf1.append(entityName);
				queryBuf1.append(" where siteid = pman.siteid and ");
				queryBuf1.append("(");
				queryBuf1.append(tmpAccessBuf);
				queryBuf1.append(")");
				queryBuf1.append(")");

				if (queryBuf2.length() > 0) {
					queryBuf2.append(" union ");
				}

				queryBuf2.append("(select pmnum from pmancestor where hierarchylevels > 0 and ");
				queryBuf2.append(" ancestor in (select pmnum from  ");
				queryBuf2.append(entityName);
				queryBuf2.append(" where siteid = pman.siteid and ");
				queryBuf2.append("(");
				queryBuf2.append(tmpAccessBuf);
				queryBuf2.append(" )");
				queryBuf2.append(") and siteid = pman.siteid ) ");

				if (queryBuf3.length() > 0) {
					queryBuf3.append(" union ");
				}

				queryBuf3.append("(select pmnum from pmancestor where siteid = pman.siteid and ancestor = pman.pmnum and hierarchylevels > 0 and ");
				queryBuf3.append(" pmnum in (select pmnum from ");
				queryBuf3.append(entityName);
				queryBuf3.append(" where siteid = pman.siteid and ");
				queryBuf3.append("(");
				queryBuf3.append(tmpAccessBuf);
				queryBuf3.append(" )");
				queryBuf3.append(")) ");
			}

			// An empty queryMap turns the clause into 1=2 and the count into 0.
			if (queryBuf1.length() > 0) {
				queryBufCreate.append(" and (");
				queryBufCreate.append(" (pman.ancestor) in (");
				queryBufCreate.append(queryBuf1);
				queryBufCreate.append(" )");
				queryBufCreate.append(" and (pman.ancestor) not in (");
				queryBufCreate.append(queryBuf2);
				queryBufCreate.append(" )");
				queryBufCreate.append(" and (pman.pmnum) not in (");
				queryBufCreate.append(queryBuf3);
				queryBufCreate.append(" ) ");
				queryBufCreate.append(" )");
			} else {
				queryBufCreate.append(" and (1=2)");
			}

			queryBufCreate.append(" and (pman.pmnum) in (select pmnum from ");
			queryBufCreate.append(" pm ");
			queryBufCreate.append(" where pmnum = pman.pmnum and siteid = pman.siteid ");
			queryBufCreate.append(" and ( ");
			queryBufCreate.append(" ( ");
			queryBufCreate.append(getDefaultStatusRestriction());
			queryBufCreate.append(" ) ) ");
			queryBufCreate.append(" or exists (select * from ");
			queryBufCreate.append(" pm ");
			queryBufCreate.append(" where parent = pman.pmnum and siteid = pman.siteid and ");
			queryBufCreate.append(getDefaultStatusRestriction());
			queryBufCreate.append(" ) ");
			queryBufCreate.append(" ) ");
			queryBufCreate.append(" and (pm.pmuid not in (select objectid from skdactivity where skdprojectid = ");
			queryBufCreate.append(projectId);
			queryBufCreate.append(" and objectname = '");
			queryBufCreate.append("PM");
			queryBufCreate.append("'))");
			// A PM passes when it, or its parent, has at least one row in pmforecast or
			// pmforecastjp at the same site. group by pm1.pmuid collapses the join to one row per
			// PM.
			queryBufCreate.append(" and (pm.pmuid in (select pm1.pmuid from pm pm1, pmforecast pmf ");

			queryBufCreate.append("where pm1.pmnum = pmf.pmnum and pm1.siteid = pmf.siteid group by pm1.pmuid)");
			queryBufCreate.append(" or ");
			queryBufCreate.append(" pm.pmuid in (select pm1.pmuid from pm pm1, pmforecastjp pmfjp ");
			queryBufCreate.append("where pm1.pmnum = pmfjp.pmnum and pm1.siteid = pmfjp.siteid group by pm1.pmuid)");

			queryBufCreate.append("or pm.pmuid in (select pm1.pmuid from pm pm1, pmforecast pmf where pm1.parent = pmf.pmnum ");
			queryBufCreate.append(" and pm1.siteid = pmf.siteid group by pm1.pmuid) or pm.pmuid in (select pm1.pmuid from pm pm1, ");
			queryBufCreate.append(" pmforecastjp pmfjp where pm1.parent = pmfjp.pmnum  and pm1.siteid = pmfjp.siteid group by pm1.pmuid))");


			stmt = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufCreate.toString());
			}
			long startTime = System.currentTimeMillis();
			ResultSet rs = stmt.executeQuery(queryBufCreate.toString());
			// count(*) returns a single row, so the loop reads one value.
			while (rs.next()) {
				count = rs.getInt(1);
			}
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;
			if (sqlLogger.isInfoEnabled()) {
				Object params[] = {userInfo.getLoginUserName(), DBManager.getSPID(connection), projectId, timeTaken, count };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, queryBufCreate.toString());
		} catch (Throwable ex) {
			// Failures use the same message key as populateActivities.
			throw new SchedulerException("failedtopopulateactivities", ex);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ex) {
			}
			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}

		return count;
	}

	/**
	 * saves the forecast segments of a Gantt activity into skdpmforecast.
	 * 
	 * @param activity
	 *            Gantt model activity object
	 * @throws SchedulerException
	 */
	public void saveActivities(IlvGeneralActivity activity) throws SchedulerException {
		// Writes the edited segments of one Gantt activity back to skdpmforecast, one update per
		// segment, through executeStatement. Only segments marked modified or regenerate are
		// written, or every segment when the activity was reforecast by the scheduler. Extra
		// stored segments are then deleted.
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;		
		PreparedStatement pStmt = null;

		try {
			MXServer mxServer = MXServer.getMXServer();

			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());
			int startNumber = 1;
			// A missing start sequence falls back to 1.
			String startStr = (String) activity.getProperty("_PMFORECAST-SEGMENTSTARTSEQ");
			if (startStr != null && startStr.trim().length() > 0) {
				startNumber = new Integer(startStr).intValue();
			}
			// SEGMENTCOUNT must be present; a null here throws and is wrapped below.
			int count = ((Integer) activity.getProperty("_PMFORECAST-SEGMENTCOUNT")).intValue();
			int endNumber = startNumber + count - 1;
			// The PM's pmuid identifies the stored rows through pm.pmnum and pm.siteid.
			Long objectId = (Long) activity.getProperty("_OBJECTID");
			// A null flag counts as false.
			Boolean reforecastBySKDAppBool = (Boolean) activity.getProperty("REGENERATEBYSKDAPP");
			boolean reforecastBySKDApp = false;
			if (reforecastBySKDAppBool != null) {
				reforecastBySKDApp = reforecastBySKDAppBool.booleanValue();
			}

			// Segments up to the originating segment keep their forecast date; later segments may
			// take a new one from -RS. With no originating segment, endNumber + 1 puts every
			// segment in the first group.
			Integer orgSegmentNumber = (Integer) activity.getProperty("ORIGINATINGSEGMENT");
			int orgSegment = endNumber + 1;
			if (orgSegmentNumber != null) {
				orgSegment = orgSegmentNumber.intValue();
			}

			// new dates up to the latest PM due date of open work orders are discarded
			Date maxPMDueDate = getPMDueDateFromWo(connection, objectId);
			Date maxPMDueDateOnly = null;
			if (maxPMDueDate != null) {
				maxPMDueDateOnly = MXFormat.getDateOnly(maxPMDueDate);
			}

			// Each segment from startNumber to endNumber must carry -REGENERATE and -MODIFIED
			// properties, or the cast fails.
			for (int i = startNumber; i <= endNumber; i++) {
				boolean isRegenerate = ((Boolean) (activity.getProperty("PMFORECAST-SEGMENT" + (i) + "-REGENERATE")))
						.booleanValue();
				boolean isModified = ((Boolean) (activity.getProperty("PMFORECAST-SEGMENT" + i + "-MODIFIED")))
						.booleanValue();
				// Unchanged segments are skipped unless the whole activity is being reforecast.
				if (isModified == true || isRegenerate == true || reforecastBySKDApp == true) {
					Date newDate = (Date) activity.getProperty("PMFORECAST-SEGMENT" + i + "-S");
					// -RS is the reforecast start date and is only written when reforecasting, for
					// segments after the originating one.
					Date forecastDate = (Date) activity.getProperty("PMFORECAST-SEGMENT" + (i) + "-RS");
					Date orgForecastDate = (Date) activity.getProperty("PMFORECAST-SEGMENT" + i + "-IS");
					Date newDateDateOnly = MXFormat.getDateOnly(newDate);

					StringBuffer queryBufUpdate = new StringBuffer();
					queryBufUpdate.append("update skdpmforecast set  ");
					boolean newDateChanged = false;
					boolean regenerateChanged = false;
					boolean forecastDateChanged = false;

					// Segments up to the originating one write only newdate and regenerate; their
					// forecastdate is never changed here.
					if (i <= orgSegment) {
						if (isModified == true && isRegenerate == true) {
							boolean regenerateVal = true;
							// Dragging a segment back onto its initial forecast date (date part
							// only) clears newdate and the regenerate flag, which cancels the
							// move.
							if (orgForecastDate != null && newDate != null && (orgForecastDate.equals(newDateDateOnly))) {
								newDate = null;
								regenerateVal = false;
							}

							// A new date on or before the latest open work order due date is
							// dropped, and so is regenerate.
							if (maxPMDueDateOnly != null && newDate != null &&
								(newDateDateOnly.compareTo(maxPMDueDateOnly) <= 0)) {
								newDate = null;
								regenerateVal = false;
							}

							// newdate is written even when it has been cleared to null, which
							// removes any stored new date.
							newDateChanged = true;
							regenerateChanged = true;
							queryBufUpdate.append(" newdate = ?");
							queryBufUpdate.append(" ,regenerate = ?");
							executeStatement(connection, queryBufUpdate, objectId, newDateChanged, newDate,
									regenerateChanged, regenerateVal, forecastDateChanged, forecastDate, i);
						} else if (isModified == true) {
							// Same two clearing rules as above, without touching regenerate.
							if (orgForecastDate != null && newDate != null && (orgForecastDate.equals(newDateDateOnly))) {
								newDate = null;
							}

							if (maxPMDueDateOnly != null && newDate != null &&
								(newDateDateOnly.compareTo(maxPMDueDateOnly) <= 0)) {
								newDate = null;
							}

							newDateChanged = true;
							queryBufUpdate.append(" newdate = ?");
							executeStatement(connection, queryBufUpdate, objectId, newDateChanged, newDate, false, false,
									forecastDateChanged, forecastDate, i);
						} else if (reforecastBySKDApp && i == orgSegment && !isModified && !isRegenerate) {
							regenerateChanged = true;
							queryBufUpdate.append(" regenerate = ?");
							executeStatement(connection, queryBufUpdate, objectId, newDateChanged, newDate,
									regenerateChanged, false, forecastDateChanged, forecastDate, i);
						}
					}// end if
					else if (i > orgSegment) {
						if (isModified == true && isRegenerate == true) {
							boolean regenerateVal = true;
							if (orgForecastDate != null && newDate != null && (orgForecastDate.equals(newDateDateOnly))) {
								newDate = null;
								regenerateVal = false;
							}

							if (maxPMDueDateOnly != null && newDate != null &&
								(newDateDateOnly.compareTo(maxPMDueDateOnly) <= 0)) {
								newDate = null;
								regenerateVal = false;
							}

							newDateChanged = true;
							regenerateChanged = true;
							queryBufUpdate.append(" newdate = ?");
							queryBufUpdate.append(" ,regenerate = ?");

							// The forecastdate placeholder is added only when -RS is set, matching
							// executeStatement, which binds it only when non-null.
							if (reforecastBySKDApp && forecastDate != null) {
								forecastDateChanged = true;
								queryBufUpdate.append(" ,forecastdate = ?");
							}

							executeStatement(connection, queryBufUpdate, objectId, newDateChanged, newDate,
									regenerateChanged, regenerateVal, forecastDateChanged, forecastDate, i);
						} else if (isModified == true) {
							if (orgForecastDate != null && newDate != null && (orgForecastDate.equals(newDateDateOnly))) {
								newDate = null;
							}

							if (maxPMDueDateOnly != null && newDate != null &&
								(newDateDateOnly.compareTo(maxPMDueDateOnly) <= 0)) {
								newDate = null;
							}

							newDateChanged = true;
							queryBufUpdate.append(" newdate = ?");
							if (reforecastBySKDApp && forecastDate != null) {
								forecastDateChanged = true;
								queryBufUpdate.append(" ,forecastdate = ?");
							}
							executeStatement(connection, queryBufUpdate, objectId, newDateChanged, newDate, false, false,
									forecastDateChanged, forecastDate, i);
						} else if (reforecastBySKDApp && forecastDate != null && !isModified && !isRegenerate) {
							newDateChanged = true;
							forecastDateChanged = true;
							queryBufUpdate.append(" newdate = ?");
							queryBufUpdate.append(" ,forecastdate = ?");
							// null is passed as the new date here on purpose, so newdate is
							// written as null and changeby and changedate are bound null.
							executeStatement(connection, queryBufUpdate, objectId, newDateChanged, null, false, false,
									forecastDateChanged, forecastDate, i);
						}
					}
				}
			}

			// Delete extra segments when a reforecast done by the scheduler reduced the segment count.
			if (reforecastBySKDApp) {
				// After a scheduler reforecast the stored copy may have more rows than the
				// activity's segment count; the surplus is removed.
				String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
				deleteExtraSegments(connection, objectId, count, projectId, endNumber);
				// The flag is cleared so a later save does not treat the activity as reforecast
				// again.
				activity.setProperty("REGENERATEBYSKDAPP", false);
			}
		} catch (Throwable ex) {
			// Updates issued before the failure are rolled back.
			try {
				if (connection != null)
					connection.rollback();
			} catch (Exception ex1) {
			}

			throw new SchedulerException("failedtosaveactivities", ex);
		} finally {
			try {
				if (pStmt != null)
					pStmt.close();
			} catch (Exception e) {
			}

			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}
	}

	/**
	 * Delete extra segments.
	 * 
	 * @param con
	 * @param objectId
	 * @param forecastCount
	 * @param projectId
	 * @param endNumber
	 * @throws Exception
	 */
	private void deleteExtraSegments(Connection con, Long objectId, int forecastCount, String projectId, int endNumber) throws Exception {
		// Deletes this project's skdpmforecast rows for the PM whose forecastseqno is above
		// endNumber, but only when more rows are stored than the activity's segment count.
		// Example: 7 stored rows, count 5 starting at 1 give endNumber 5, so seq 6 and 7 are
		// deleted.
		int count = getCurrentSegmentCount(con, objectId, projectId);
		Statement stmt = null;
		MXLogger sqlLogger = getSqlLogger();
		try {
			// When the stored count is not larger, nothing is deleted.
			if (forecastCount < count) {
				StringBuffer queryBufDelete = new StringBuffer();
				queryBufDelete.append("delete from skdpmforecast where skdprojectid = ");
				queryBufDelete.append(projectId);
				queryBufDelete.append(" and pmnum = (select pmnum from pm where pmuid = " + objectId + ")");
				queryBufDelete.append(" and siteid = (select siteid from pm where pmuid = " + objectId + ")");
				// pmnum and siteid are resolved from the PM's pmuid, which is spliced in as a
				// number.
				queryBufDelete.append(" and forecastseqno > " + endNumber);

				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info(queryBufDelete.toString());
				}
				stmt = con.createStatement();
				long startTime = System.currentTimeMillis();
				int noOfRecordsDeleted = stmt.executeUpdate(queryBufDelete.toString());
				long endTime = System.currentTimeMillis();
				long timeTaken = endTime - startTime;
				if (sqlLogger.isInfoEnabled()) {
					Object params[] = {getUserInfo().getLoginUserName(), DBManager.getSPID(con), projectId, timeTaken, noOfRecordsDeleted };
					SKDAppService.logDebugStatementForInfo(sqlLogger, "deleteskdpmforecast", params);
				}
				SKDAppService.logDebugStatementForTime(sqlLogger, getUserInfo(), con, projectId, timeTaken, queryBufDelete.toString());
			}
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Find out the segment count for a record.
	 * 
	 * @param con
	 * @param objectId
	 * @param projectId
	 * @return count
	 * @throws Exception
	 */
	private int getCurrentSegmentCount(Connection con, Long objectId, String projectId) throws Exception {
		// Counts this project's skdpmforecast rows for the PM with the given pmuid.
		Statement stmt = null;
		int count = 0;
		try {
			StringBuffer query = new StringBuffer();
			query.append("select count(*) from skdpmforecast where skdprojectid =");
			query.append(projectId);
			query.append(" and pmnum = (select pmnum from pm where pmuid = " + objectId + ")");
			query.append(" and siteid = (select siteid from pm where pmuid = " + objectId + ")");
			// The SQL text goes through SqlFormat.format before it runs.
			String sql = new SqlFormat(query.toString()).format();
			stmt = con.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			// count(*) yields one row; 0 means no stored segments.
			while (rs.next()) {
				count = rs.getInt(1);
			}
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ex) {
			}
		}
		return count;
	}

	/**
	 * Returns the latest pmduedate among work orders of this PM's number and site whose
	 * historyflag is 0. It returns null when there are none, because max yields a single null row.
	 */
	private Date getPMDueDateFromWo(Connection connection, Long objectId) throws Exception {
		Date dueDate = null;
		Statement stmt = null;
		try {
			// pmnum and siteid come from the PM row with this pmuid.
			String sql = new StringBuilder().
				append("select max(pmduedate) from workorder where pmnum =  (").
				append("select pmnum from pm where pmuid = ").
				append(objectId).append(")").
				append(" and siteid = (").
				append("select siteid from pm where pmuid = ").
				append(objectId).append(")").
				append(" and historyflag = 0 ").toString();
			sql = new SqlFormat(sql).format();
			stmt = connection.createStatement();
			ResultSet rs = stmt.executeQuery(sql);

			// The value is read as a Timestamp, so the time of day is kept; saveActivities reduces
			// it to a date.
			while (rs.next()) {
				dueDate = rs.getTimestamp(1);
			}
		} finally {
			try {
				if (stmt != null) { stmt.close(); }
			} catch (Exception ex) {}
		}

		return dueDate;
	}

	/**
	 * It executes the prepared statement by binding the parameters.
	 * 
	 * @param connection
	 * @param sql
	 * @param objectId
	 * @param newDateChanged
	 * @param newDate
	 * @param regeneateChanged
	 * @param regenerateVal
	 * @param forecastDateChanged
	 * @param forecastDate
	 * @param forecastSeqNo
	 * @throws Exception
	 */
	private void executeStatement(Connection connection, StringBuffer sql, Long objectId, boolean newDateChanged,
			Date newDate, boolean regeneateChanged, boolean regenerateVal, boolean forecastDateChanged, Date forecastDate,
			int forecastSeqNo) throws Exception {
		// Finishes the SET list held in sql, binds the values in placeholder order and runs the
		// update for one segment of this project. Callers must add a "forecastdate = ?"
		// placeholder only when they pass a non-null forecastDate with forecastDateChanged, or the
		// indexes shift.
		PreparedStatement pStmt = null;

		try {
			String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
			MXLogger sqlLogger = getSqlLogger();
			
			StringBuffer queryBufUpdate = new StringBuffer();
			queryBufUpdate.append(sql);
			// The changeby and changedate columns and the key columns are appended after the
			// caller's SET list, so their indexes follow it.
			queryBufUpdate.append(" ,changeby = ?,changedate = ? ");
			queryBufUpdate.append("  where skdprojectid = ?  ");
			queryBufUpdate.append(" and forecastseqno = ? and pmnum = (select pmnum from pm where pmuid = ?) ");
			queryBufUpdate.append(" and siteid = (select siteid from pm where pmuid = ?) ");

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(queryBufUpdate.toString());
			}

			pStmt = connection.prepareStatement(queryBufUpdate.toString());

			// Example: newdate and regenerate take 1 and 2, changeby 3, changedate 4, project 5,
			// forecastseqno 6, and pmuid 7 and 8.
			int i = 1;
			if (newDateChanged) {
				java.sql.Date sqlNewDateValue = null;
				if (newDate != null) {
					sqlNewDateValue = new java.sql.Date(newDate.getTime());
				}
				// A null new date is bound as SQL null, which clears the stored value.
				pStmt.setDate(i, sqlNewDateValue);
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info("Bind value for NewDate: " + sqlNewDateValue);
				}
				i++;
			}
			// regenerate is stored as 1 or 0.
			if (regeneateChanged) {
				if (regenerateVal) {
					pStmt.setInt(i, 1);
				} else {
					pStmt.setInt(i, 0);
				}
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info("Bind value for Regenerate: " + regenerateVal);
				}
				i++;
			}
			// Skipped when forecastDate is null, matching callers, who add the placeholder only
			// when it is set.
			if (forecastDateChanged && forecastDate != null) {
				java.sql.Date sqlDateValue = null;
				sqlDateValue = new java.sql.Date(forecastDate.getTime());
				pStmt.setDate(i, sqlDateValue);
				if (sqlLogger.isInfoEnabled()) {
					sqlLogger.info("Bind value for ForecastDate: " + sqlDateValue);
				}
				i++;
			}
			
			// updates changeby and changedate of skdpmforecast when a new date is set
			if (newDate != null) {
				pStmt.setString(i, getUserInfo().getLoginUserName());
				sqlLogger.info("Bind value for change by : " + getUserInfo().getLoginUserName());
				java.util.Date currentDate = MXServer.getMXServer().getDate();
				Timestamp timeStampValue = new Timestamp(currentDate.getTime());
				pStmt.setTimestamp(i+1, timeStampValue);
				sqlLogger.info("Bind value for change date : " + currentDate);
			} else {
				// Clearing a new date also clears who changed it and when.
				pStmt.setString(i, null);
				pStmt.setTimestamp(i+1, null);
			}
			// The project id is parsed with Integer, so it must fit in an int.
			pStmt.setInt(i + 2, new Integer(projectId).intValue());
			pStmt.setInt(i + 3, forecastSeqNo);
			// The pmuid is bound twice, once each for the pmnum and siteid subqueries.
			pStmt.setLong(i + 4, objectId.longValue());
			pStmt.setLong(i + 5, objectId.longValue());

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info("Bind value for ProjectId: " + projectId);
				sqlLogger.info("Bind value for Pmuid: " + objectId);
				sqlLogger.info("Bind value for forecastseqno: " + forecastSeqNo);
			}

			pStmt.executeUpdate();
		} catch (Exception ex) {
			throw ex;
		} finally {
			try {
				if (pStmt != null)
					pStmt.close();
			} catch (Exception e) {
			}

		}
	}

	/**
	 * performs project duplication.
	 * 
	 * @param originalProjectId
	 *            (String)
	 * @throws SchedulerException
	 */
	public void duplicateProjectData(String originalProjectId) throws SchedulerException {
		// Copies every skdpmforecast and then every skdpmforecastjp row of the source project to
		// this project by an insert-select. The current project's unique id is used as the target.
		Connection connection = null;
		DBManager dbManager = null;
		Statement stmt = null;
		String duplicateProjectId = "";

		try {
			duplicateProjectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
			MXLogger sqlLogger = getSqlLogger();
			
			MXServer mxServer = MXServer.getMXServer();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(getUserInfo().getConnectionKey());

			// The same column list is used for insert and select, with the new project id as a
			// literal in place of skdprojectid.
			String buf = getInsertStatementForDulicate("skdpmforecast", duplicateProjectId, originalProjectId);

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(buf);
			}
			long startTime = System.currentTimeMillis();
			stmt = connection.createStatement();
			int noOfRecordsInserted = stmt.executeUpdate(buf);
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;
			if (sqlLogger.isInfoEnabled()) {
				Object params[] = {getUserInfo().getLoginUserName(), DBManager.getSPID(connection), duplicateProjectId, "skdpmforecast", timeTaken, noOfRecordsInserted };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "duptime", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, getUserInfo(), connection, duplicateProjectId, timeTaken, buf);
			stmt.close();
			stmt = null;

			//duplicate skdpmforecastjp table...	
			startTime = System.currentTimeMillis();
			// The job plan copy is done second, on the same connection.
			buf = getInsertStatementForDulicate("skdpmforecastjp", duplicateProjectId, originalProjectId);
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(buf);
			}
			stmt = connection.createStatement();
			noOfRecordsInserted = stmt.executeUpdate(buf);
			endTime = System.currentTimeMillis();
			timeTaken = endTime - startTime;
			if (sqlLogger.isInfoEnabled()) {
				Object params[] = {getUserInfo().getLoginUserName(), DBManager.getSPID(connection), duplicateProjectId, "skdpmforecast", timeTaken, noOfRecordsInserted };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "duptime", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, getUserInfo(), connection, duplicateProjectId, timeTaken, buf);
		} catch (Exception ex) {
			// The statement is closed and nulled before rollback so the finally block does not
			// close it again.
			try {
				if (stmt != null) {
					stmt.close();
				}
				stmt = null;
			} catch (Exception ex1) {
			}

			try {
				if (connection != null) {
					connection.rollback();
				}
			} catch (Exception ex1) {
			}

			Object params[] = {duplicateProjectId};
			if ( true ==  BidiUtils.isBidiEnabled() ) {
				params[0] = BidiUtils.buildAndPush("", "", (String)params[0], getUserInfo().getLangCode() );
			}

			throw new SchedulerException("failedtoduplicateprojectdata", params, ex);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ex1) {
			}

			if (connection != null) {
				dbManager.freeConnection(getUserInfo().getConnectionKey());
			}
		}
	}

	/**
	 * returns the insert statement for duplication.
	 * 
	 * @param tbName
	 *            (String)table name which needs to be duplicated.
	 * @param duplicateProjectId
	 *            (String)
	 * @param orgProjectId
	 *            (String)
	 * @returns insert statement
	 * @throws Exception
	 */
	private String getInsertStatementForDulicate(String tbName, String duplicateProjectId, String orgProjectId) throws Exception {
		// Builds an insert-select that copies a table's rows to another project. Example: columns
		// a and b give "insert into  skdpmforecast (a, b, skdprojectid) select a, b, 42 from
		// skdpmforecast where skdprojectid = 7".
		StringBuffer insertStmtBuf = new StringBuffer();

		MboSetInfo msInfo = MXServer.getMXServer().getMaximoDD().getMboSetInfo(tbName.toUpperCase());

		insertStmtBuf.append("insert into  " + tbName);
		insertStmtBuf.append(" (");
		StringBuffer attrBuf = new StringBuffer();
		Iterator attrIterator = msInfo.getAttributes();
		while (attrIterator.hasNext()) {
			MboValueInfo mvInfo = (MboValueInfo) attrIterator.next();
			// Only persistent columns are copied; skdprojectid is left out here and appended at
			// the end.
			if (mvInfo.isPersistent() && !mvInfo.getAttributeName().equalsIgnoreCase("skdprojectid")) {
				if (attrBuf.length() > 0) {
					attrBuf.append(", ");
				}
				attrBuf.append(mvInfo.getEntityColumnName().toLowerCase());
			}
		}

		// At least one other persistent column must exist, or the text starts with a stray ", ".
		insertStmtBuf.append(attrBuf);
		insertStmtBuf.append(", ");
		insertStmtBuf.append("skdprojectid");
		insertStmtBuf.append(")");
		insertStmtBuf.append(" select ");
		insertStmtBuf.append(attrBuf);
		insertStmtBuf.append(", ");
		insertStmtBuf.append(duplicateProjectId);
		insertStmtBuf.append(" from ");
		insertStmtBuf.append(tbName);
		insertStmtBuf.append(" where skdprojectid = ");
		insertStmtBuf.append(orgProjectId);

		return insertStmtBuf.toString();
	}

	/**
	 * deletes the project data.
	 * 
	 * @throws SchedulerException
	 */
	public void deleteProjectData() throws SchedulerException {
		// Deletes every skdpmforecast and then every skdpmforecastjp row of the current project.
		Connection connection = null;
		DBManager dbManager = null;
		Statement stmt = null;
		String projectId = "";

		try {
			projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
			MXLogger sqlLogger = getSqlLogger();

			MXServer mxServer = MXServer.getMXServer();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(getUserInfo().getConnectionKey());

			// The project id is numeric and spliced in as a literal.
			String buf = "delete from skdpmforecast where skdprojectid = " + projectId;

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(buf);
			}
			long startTime = System.currentTimeMillis();
			stmt = connection.createStatement();
			int noOfRecordsDeleted = stmt.executeUpdate(buf);
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;
			if (sqlLogger.isInfoEnabled()) {
				Object params[] = {getUserInfo().getLoginUserName(), DBManager.getSPID(connection), "skdpmforecast", projectId, timeTaken, noOfRecordsDeleted };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "deletetime", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, getUserInfo(), connection, projectId, timeTaken, buf);
			stmt.close();
			stmt = null;

			//  skdpmforecastjp table...

			startTime = System.currentTimeMillis();
			// The job plan copies are removed second, on the same connection.
			buf = "delete from skdpmforecastjp where skdprojectid = " + projectId;

			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(buf);
			}

			stmt = connection.createStatement();
			noOfRecordsDeleted = stmt.executeUpdate(buf);
			endTime = System.currentTimeMillis();
			timeTaken = endTime - startTime;
			if (sqlLogger.isInfoEnabled()) {
				Object params[] = {getUserInfo().getLoginUserName(), DBManager.getSPID(connection), "skdpmforecastjp", projectId, timeTaken, noOfRecordsDeleted };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "deletetime", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, getUserInfo(), connection, projectId, timeTaken, buf);

		} catch (Exception ex) {
			try {
				if (stmt != null) {
					stmt.close();
				}
				stmt = null;
			} catch (Exception ex1) {
			}

			try {
				if (connection != null) {
					connection.rollback();
				}
			} catch (Exception ex1) {
			}

			Object params[] = {projectId};
			if ( true ==  BidiUtils.isBidiEnabled() ) {
				params[0] = BidiUtils.buildAndPush("", "", (String)params[0], getUserInfo().getLangCode() );
			}
			throw new SchedulerException("failedtodeleteprojectdata", params, ex);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ex1) {
			}

			if (connection != null) {
				dbManager.freeConnection(getUserInfo().getConnectionKey());
			}
		}
	}

	/*
	 * Applies the changes of a PM activity directly to the PM forecast records
	 * and regenerates the forecast of the PM when it is not locked.
	 */
	public void applyActivityChange(MboRemote activityMboRemote, MXTransaction txn)throws SchedulerException {

		// Copies the project's forecast copy for one PM into its live forecast and, when a
		// forecast date is returned, regenerates the forecast up to that date and saves. Nothing
		// happens when the PM is locked or no longer exists.
		UserInfo userInfo = getUserInfo();
		boolean userInt = userInfo.isInteractive();
		// Non-interactive mode is forced for the duration and the previous setting is restored in
		// the finally block.
		userInfo.setInteractive(false);

		try {
			// OBJECTID on the activity record holds the PM's pmuid.
			long objectId = activityMboRemote.getLong("OBJECTID");
			MboSetRemote pmMboSet = MXServer.getMXServer().getMboSet("PM", getUserInfo());
			pmMboSet.setQbeExactMatch(true);
			pmMboSet.setQbe("pmuid", (new Long(objectId)).toString());
			pmMboSet.reset();

			// A PM that no longer exists is silently skipped.
			if(pmMboSet.isEmpty()) { return; }

			MboRemote pmRemote = pmMboSet.getMbo(0);
			if(pmRemote == null) { return; }
			boolean isLocked = pmRemote.getBoolean("LOCKFORECAST");

			// A locked forecast is left untouched.
			if (!isLocked) {
				// Returns null when the live and copied counter ranges do not fit each other, when
				// the PM has no forecast rows, or when no rows had to be deleted. In all three
				// cases no regeneration follows.
				Date forecastDate = populatePMForeCast(pmRemote, txn);

				//generate new forecast up to the last forecast date
				if(forecastDate!=null) {
					// Both dates are cut to midnight so the day count depends only on calendar
					// dates.
					Calendar calGenUntilDate = getCalendarTime(forecastDate);
					Date todaysDate = MXServer.getMXServer().getDate();
					Calendar calTodaysDate = getCalendarTime(todaysDate);
					// Within one year the day count is a difference of day-of-year values.
					// Example: today is day 360 of a 365-day year and the target is day 10 of the
					// next year, which gives 10 - 360 = -350.
					int days = calGenUntilDate.get(Calendar.DAY_OF_YEAR) - calTodaysDate.get(Calendar.DAY_OF_YEAR);

					int genUntilDateYear = calGenUntilDate.get(Calendar.YEAR);

					// Each year crossed adds that year's length and advances one year. In the
					// example, -350 + 365 = 15 and the loop stops, giving 15 days.
					if (calTodaysDate.get(Calendar.YEAR) != genUntilDateYear) {
						do {
							days = days + calTodaysDate.getActualMaximum(Calendar.DAY_OF_YEAR);
							calTodaysDate.add(Calendar.YEAR, 1);
						} while (calTodaysDate.get(Calendar.YEAR) != genUntilDateYear);
					}

					((PMRemote) (pmRemote)).generateForecast(days);

					// Any warning other than pmForecastSuccess and ForecastNotDueOrNotInSeason is
					// thrown, which aborts before the save.
					if (pmRemote.getThisMboSet().hasWarnings()) {
						// Rethrow any warning other than "pmForecastSuccess" and "ForecastNotDueOrNotInSeason"
						MXException[] exs = pmRemote.getThisMboSet().getWarnings();
						for (int i = 0; i < exs.length; i++) {
							if (exs[i].getErrorKey() != null && !exs[i].getErrorKey().equalsIgnoreCase("pmForecastSuccess")
								&& !exs[i].getErrorKey().equalsIgnoreCase("ForecastNotDueOrNotInSeason")) {
								throw exs[i];
							}
						}
					}

					// The accepted warnings are cleared so they do not reach the caller.
					if (pmRemote.getThisMboSet().hasWarnings()) {
						((MboSet)pmRemote.getThisMboSet()).clearWarnings();
					}
					// Saves the transaction holding the regenerated forecast.
					pmMboSet.getMXTransaction().save();
				}

			}
		} catch(Throwable ex) {
			throw new SchedulerException("failedtoapplyactchange", ex);
		} finally {
			// Runs on every path, error included.
			userInfo.setInteractive(userInt);
		}
	}

	/**
	 * @param pmfMboSet
	 * @throws MXException
	 * @throws RemoteException
	 */
	private HashMap<Integer,MboRemote> getPMForcastLtdCounter(MboSetRemote pmfMboSet) throws MXException, RemoteException {
		// Maps ltdpmcounter to its record in the set's order. When two records share a counter,
		// the later one replaces the earlier.
		HashMap<Integer,MboRemote> ltdList = new LinkedHashMap<Integer, MboRemote>();
		for (int j = 0;; j++) {
			MboRemote pmf = pmfMboSet.getMbo(j);
			if (pmf == null) {
				break;
			}
			int ltd = pmf.getInt("ltdpmcounter");
			// Iteration ends at the first index for which getMbo returns null.
			ltdList.put(ltd,pmf);
		}
		return ltdList;
	}

	/**
	 * copies data of SKDPMFORECAST to PMForecast records.
	 * @param pmRemote MboRemote
	 * @param txn MXTransaction
	 * @return date forecast date
	 * @throws MXException
	 * @throws RemoteException
	 */
	private Date populatePMForeCast(MboRemote pmRemote,MXTransaction txn)throws MXException,RemoteException {
		// Updates the PM's live forecast from this project's copies, matched by ltdpmcounter, and
		// deletes live rows above the copies' highest counter. It returns the forecast date of the
		// highest deleted counter, or null when nothing was deleted or the ranges do not fit.
		String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
		Date forecastDate = null;
		// Only this project's copies are read, ordered by counter.
		MboSetRemote skdpmfMboSet = pmRemote.getMboSet("SKDPMFORECAST");
		skdpmfMboSet.setQbeExactMatch(true);
		skdpmfMboSet.setQbe("skdprojectid", projectId);
		// Ascending order keeps the counter maps in order, though ranges are found through
		// TreeSets below.
		skdpmfMboSet.setOrderBy("ltdpmcounter asc");
		skdpmfMboSet.reset();

		HashMap<Integer,MboRemote> skdltdList = getPMForcastLtdCounter(skdpmfMboSet);

		// The PM's live forecast rows, also ordered by counter.
		MboSetRemote pmfMboSet = pmRemote.getMboSet("PMFORECASTSKD");
		pmfMboSet.setQbeExactMatch(true);
		pmfMboSet.setOrderBy("ltdpmcounter asc");
		pmfMboSet.reset();

		HashMap<Integer,MboRemote> pmltdList = getPMForcastLtdCounter(pmfMboSet);

		// A PM with no live forecast rows returns null, so no regeneration follows.
		if (pmltdList != null && pmltdList.size() != 0) {
			Set<Integer> pmltdSet = pmltdList.keySet();
			// The smallest and largest live counters bound the comparison with the copies.
			TreeSet<Integer> pmtreeSet = new TreeSet<Integer>(pmltdSet);
			int pmltdMin = pmtreeSet.first().intValue();
			int pmltdMax = pmtreeSet.last().intValue();

			Set<Integer> skdltdSet = skdltdList.keySet();
			TreeSet<Integer> skdtreeSet = new TreeSet<Integer>(skdltdSet);
			// The copies must hold at least one row here, since first() is called on their counter
			// set.
			int skdltdMin = skdtreeSet.first().intValue();
			int skdltdMax = skdtreeSet.last().intValue();

			// Get all the values to populate
			MboSetInfo msInfo = MXServer.getMXServer().getMaximoDD().getMboSetInfo("PMFORECAST");
			// Builds the list of columns to copy from PMFORECAST metadata.
			Iterator attrIterator = msInfo.getAttributes();
			ArrayList<MboValueInfo> mvilist = new ArrayList<MboValueInfo>();

			while (attrIterator.hasNext()) {
				MboValueInfo mvInfo = (MboValueInfo) attrIterator.next();
				String columnName = mvInfo.getAttributeName();
				// Primary key position is read so that only columns with sequence 1 or less are
				// copied.
				int key = mvInfo.getPrimaryKeyColSeq();
				boolean ignoreForDefaultVal = false;
				String defaultvalue = mvInfo.getDefaultValue();
				// Columns filled from AUTOKEY, SYSDATE, USERNAME or SEQUENCE defaults are left as
				// the target row has them.
				if (defaultvalue != null) {
					if (defaultvalue.equalsIgnoreCase("&AUTOKEY&") || defaultvalue.equalsIgnoreCase("&SYSDATE&") || defaultvalue.equalsIgnoreCase("&USERNAME&") || defaultvalue.equalsIgnoreCase("&SEQUENCE&"))
						ignoreForDefaultVal = true;
				}
				// Also excludes non-persistent columns and the unique id column.
				if (mvInfo.isPersistent() && !msInfo.isAsUniqueId(columnName) && key<= 1 && !ignoreForDefaultVal) {
					mvilist.add(mvInfo);
				}
			}

			// Proceeds when both ranges are equal, or when the live range ends higher and does not
			// start lower. Example: live 1..8 and copies 1..5 proceed, while live 3..8 and copies
			// 1..5 return null.
			if ((pmltdMin == skdltdMin && pmltdMax == skdltdMax)|| (pmltdMax > skdltdMax && pmltdMin >= skdltdMin)) {

				//Update the PMForecast records
				int pmExtraLtd = pmltdMax - skdltdMax;
				Set<Integer> keySet = skdltdList.keySet();
				TreeSet<Integer> treeSet = new TreeSet<Integer>(keySet);
				Iterator<Integer> ltdIterator = treeSet.iterator();
				while (ltdIterator.hasNext()) {
					int skdltd = ltdIterator.next().intValue();
					if (pmltdList.containsKey(skdltd)) {
						MboRemote skdremote = skdltdList.get(skdltd);
						MboRemote pmfremote = pmltdList.get(skdltd);
						long skdpmforecastId = skdremote.getLong("pmforecastid");
						long pmpmforecastId = pmfremote.getUniqueIDValue();

						// A pair is updated only when the copy's pmforecastid equals the live
						// row's unique id, so rows regenerated since the copy was taken are
						// skipped.
						if (skdpmforecastId == pmpmforecastId) {
							updateForeCastData(pmRemote, skdremote, pmfremote, mvilist);
						}
					}
				}
				//Deletes the extra PMForecast records
				if (pmltdMax > skdltdMax) {
					// The returned date is that of the highest live counter, the point
					// regeneration runs to.
					MboRemote pmfremote = pmltdList.get(pmltdMax);
					forecastDate = pmfremote.getDate("forecastdate");
					// Deletes counters skdltdMax+1 to pmltdMax, which is 6, 7 and 8 in the
					// example. Each row is first allowed deletion through its canDeletePMForecast
					// field.
					for (int i = 1; i <= pmExtraLtd; i++) {
						MboRemote extraPmfRemote = pmltdList.get(skdltdMax + i);
						((PMForecast)extraPmfRemote).canDeletePMForecast = true;
						// Each extra row is deleted with flag value 2.
						extraPmfRemote.delete(2L);
					}
				}

				// A set reforecast flag is cleared with flag value 11 before the save, and the
				// PM's existingReforecast field carries the old value during the save.
				boolean existingReforecast = pmRemote.getBoolean("reforecast");
				if (existingReforecast == true) {
					// setModified(false) stops the flag change itself from marking the PM as
					// changed.
					pmRemote.setValue("reforecast", false, 11L);
					pmRemote.setModified(false);
					((PM)pmRemote).existingReforecast = existingReforecast;
				}

				//saves the forecast changes
				pmfMboSet.getMXTransaction().save();
				// After the save the reforecast flag and the field are put back, again without
				// marking the PM modified.
				if (existingReforecast == true) {
					pmRemote.setValue("reforecast", existingReforecast, 11L);
					pmRemote.setModified(false);
					((PM)pmRemote).existingReforecast = false;
				}
			} else {
				// Mismatched ranges change nothing.
				return null;
			}

			return forecastDate;
		} else {
			return null;
		}
	}

	/**
	 * This method converts the Date object into Calendar 
	 * by cleaning the time portion.
	 * @param date
	 * @return
	 */
	private Calendar getCalendarTime (Date date) {
		// Returns a calendar on the same day with the hour set to 0 and minute, second and
		// millisecond cleared.
		Calendar calDate = new GregorianCalendar();
		calDate.setTime(date);
		// HOUR_OF_DAY is set to 0 rather than cleared, so the result falls on midnight of the
		// date's own day.
		calDate.set(Calendar.HOUR_OF_DAY, 0);
		calDate.clear(Calendar.MINUTE);
		calDate.clear(Calendar.SECOND);
		calDate.clear(Calendar.MILLISECOND);
		return calDate;
	}

	/**
	 * sets the values from skdremote to pmremote using the MboValueInfo array list.
	 * @param pmRemote MboRemote
	 * @param skdRemote MboRemote
	 * @param pmfRemote MboRemote
	 * @param mvilist ArrayList<MboValueInfo>
	 * @throws MXException
	 * @throws RemoteException
	 */
	private void updateForeCastData(MboRemote pmRemote,MboRemote skdRemote,MboRemote pmfRemote,ArrayList<MboValueInfo> mvilist)throws MXException,RemoteException{
		// Copies each listed column from the project copy to the live row, by attribute name, with
		// flag value 38.
		for (int k = 0; k < mvilist.size(); k++) {
			MboValueInfo mv = mvilist.get(k);
			String val = null;
			String fieldname = mv.getName();
			// Type code 18 is copied as raw bytes; all other types go through their string form.
			if (mv.getTypeAsInt() == 18) {
				byte[] blob = skdRemote.getBytes(fieldname);
				pmfRemote.setValue(fieldname, blob, 38L);
			} else {
				val = skdRemote.getString(fieldname);
				pmfRemote.setValue(fieldname, val, 38L);
			}
		}
	}

	/**
	 * counts the number of PM records that needs to be 'Saved' asynchronously.
	 * @return record count (int)
	 * @throws SchedulerException
	 */
	public int getAsyncCount() throws SchedulerException {
		// Counts this project's skdpmforecast rows belonging to PMs whose activity in this project
		// is marked modified.
		int count = 0;
		UserInfo userInfo = getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		MXLogger sqlLogger = getSqlLogger();

		Statement stmt = null;
		try {
			String projectId = new Long(getProjectMbo().getUniqueIDValue()).toString();
			MXServer mxServer = MXServer.getMXServer();
			dbManager = mxServer.getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());

			// Rows of unmodified activities are not counted.
			StringBuffer query = new StringBuffer();
			query.append("select count(*) ");
			query.append("from skdpmforecast ");
			query.append("where skdprojectid = ");
			query.append(projectId);
			query.append(" and pmnum in (select pm.pmnum from pm, skdactivity ");
			query.append("where pm.siteid = skdpmforecast.siteid and pm.pmuid = skdactivity.objectid and skdactivity.objectname = 'PM'");
			query.append("and skdactivity.skdprojectid = ");
			query.append(projectId);
			query.append(" and (modified = 1) )  ");
			stmt = connection.createStatement();
			if (sqlLogger.isInfoEnabled()) {
				sqlLogger.info(query.toString());
			}
			long startTime = System.currentTimeMillis();
			ResultSet rs = stmt.executeQuery(query.toString());
			while (rs.next()) {
				count = rs.getInt(1);
			}
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime - startTime;
			if (sqlLogger.isInfoEnabled()) {
				Object params[] = {userInfo.getLoginUserName(), DBManager.getSPID(connection), projectId, timeTaken, count };
				SKDAppService.logDebugStatementForInfo(sqlLogger, "actcount", params);
			}
			SKDAppService.logDebugStatementForTime(sqlLogger, userInfo, connection, projectId, timeTaken, query.toString());
		} catch (Exception ex) {
			// Failures are wrapped under the "commitModifiedModelChanges" key.
			throw new SchedulerException("commitModifiedModelChanges", ex);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ex) {
			}

			if (connection != null) {
				dbManager.freeConnection(userInfo.getConnectionKey());
			}
		}

		return count;
	}
}
