package com.ibm.tivoli.maximo.skd.objservice;

import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.service.DataManagerContext;
import com.ibm.tivoli.maximo.skd.service.ResourceDataManager;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import ilog.views.gantt.IlvResource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;

/**
 * The crafts (CRAFT) as the resources of a project: the crafts of the project's organization that
 * its resource queries choose are written to SKDRESOURCE, named by their description.
 */
public class CraftResourceDataManager implements ResourceDataManager
{
	private DataManagerContext context = null;

	public CraftResourceDataManager() {}

	public void setDataManagerContext(DataManagerContext context)
	{
		this.context = context;
	}

	/************************************************************************
	 * the crafts chosen by the queries that are not yet resources of the
	 * project: the where clauses joined by or, in the project's organization
	 * if it has one
	 ***********************************************************************/
	private String craftWhere(ArrayList<String> queries)
	{
		StringBuffer where = new StringBuffer();
		// Each query gets its own parentheses and the group another set, so the ands that follow
		// bind to every query: ["a", "b"] gives "((a) or (b)) and ...". An empty list would leave
		// out the opening "((", so callers check for it first.
		for (String query : queries)
		{
			where.append(where.length() == 0 ? "((" : " or (").append(query).append(")");
		}
		where.append(") and craftid not in (select objectid from skdresource where skdprojectid = ? and objectname = 'CRAFT')");
		where.append(" and orgid = coalesce(?, orgid)");
		// Crafts already in the project are skipped, so a second populate adds no duplicates. The
		// organization test must stay last, because execute finds it by this suffix.
		return where.toString();
	}

	/************************************************************************
	 * runs the statement with the project's id for each of its parameters,
	 * or for the last the project's organization where the statement is of
	 * the crafts of the organization: a count answers its number, an update
	 * is committed
	 ***********************************************************************/
	static int execute(DataManagerContext context, String sql, boolean update, String errorKey) throws SchedulerException
	{
		UserInfo userInfo = context.getUserInfo();
		DBManager dbManager = null;
		Connection connection = null;
		PreparedStatement stmt = null;
		try
		{
			dbManager = MXServer.getMXServer().getDBManager();
			connection = dbManager.getConnection(userInfo.getConnectionKey());
			context.getSqlLogger().info(sql);
			stmt = connection.prepareStatement(sql);
			int parameters = stmt.getParameterMetaData().getParameterCount();
			// Every parameter first gets the project's unique id. The insert has three parameters
			// (the selected project id, the skip test's id and the organization); the count has
			// two.
			for (int i = 1; i <= parameters; i++)
				stmt.setLong(i, context.getProjectMbo().getUniqueIDValue());
			// The last parameter is then rebound to the organization; a null orgid makes coalesce
			// compare each craft's orgid with itself.
			if (sql.endsWith(" and orgid = coalesce(?, orgid)"))
				stmt.setString(parameters, context.getProjectMbo().isNull("orgid") ? null : context.getProjectMbo().getString("orgid"));
			if (update)
			{
				int count = stmt.executeUpdate();
				connection.commit();
				return count;
			}
			ResultSet rs = stmt.executeQuery();
			// count(*) always answers one row.
			rs.next();
			return rs.getInt(1);
		}
		catch (Exception ex)
		{
			// Rollback errors are swallowed, so the original failure is the one reported under
			// errorKey.
			try { if (connection != null) connection.rollback(); } catch (Exception ex1) {}
			throw new SchedulerException(errorKey, ex);
		}
		finally
		{
			try { if (stmt != null) stmt.close(); } catch (Exception ex) {}
			// The connection goes back by the user's connection key, whether the statement worked
			// or not.
			if (connection != null) dbManager.freeConnection(userInfo.getConnectionKey());
		}
	}

	public int resourceRecordCount(ArrayList<String> queries) throws SchedulerException
	{
		if (queries.isEmpty())
			return 0;
		return execute(context, "select count(*) from craft where " + craftWhere(queries), false, "failedtopopulateresources");
	}

	/************************************************************************
	 * writes the chosen crafts to SKDRESOURCE, each with the id
	 * CRAFT_craft_orgid, not yet initialized
	 ***********************************************************************/
	public void populateResources(ArrayList<String> queries) throws SchedulerException
	{
		if (queries.isEmpty())
			return;
		// Id example: craft C1 in organization O1 gives CRAFT_C1_O1, and without an organization
		// CRAFT_C1_.
		execute(context, "insert into skdresource (skdprojectid, id, name, objectname, refobjname, objectid, initialized, modified) "
			+ "select ?, 'CRAFT_' || craft || '_' || coalesce(orgid, ''), description, 'CRAFT', 'CRAFT', craftid, 0, 0 from craft where "
			+ craftWhere(queries), true, "failedtopopulateresources");
	}

	/************************************************************************
	 * the name of each resource that the scheduler did not change is read
	 * again from its craft's description
	 ***********************************************************************/
	public void populateResourcePropertyDetails() throws SchedulerException
	{
		// A resource whose craft row no longer exists gets a null name from the subquery.
		execute(context, "update skdresource set name = (select description from craft where craftid = skdresource.objectid) "
			+ "where skdprojectid = ? and objectname = 'CRAFT' and modified = 0", true, "failedtopopulateresources");
	}

	/** A craft keeps no scheduling values to set on its resource. */
	public void initializeResource(MXResource resource, String objectName, MboRemote mboObject) throws SchedulerException
	{
	}

	/** The craft's properties are read onto the resource by the service; nothing else is loaded. */
	public void loadResource(MXResource resource, String objectName, MboRemote mboObject) throws SchedulerException
	{
	}

	/**
	 * The crafts in the order of their names; the model's own child order is left unchanged.
	 */
	public List<IlvResource> sortResourceChildren(MXResource resource, String objectName, MXGanttModel model) throws SchedulerException
	{
		List<IlvResource> children = new ArrayList<IlvResource>();
		for (int i = 0; i < model.getChildResourceCount(resource); i++)
		{
			children.add(model.getChildResource(resource, i));
		}
		// The default locale's collator sorts names by language rules, not by character codes.
		final Collator collator = Collator.getInstance();
		Collections.sort(children, new Comparator<IlvResource>() {
			public int compare(IlvResource r1, IlvResource r2)
			{
				return collator.compare(r1.getName(), r2.getName());
			}
		});
		return children;
	}
}
