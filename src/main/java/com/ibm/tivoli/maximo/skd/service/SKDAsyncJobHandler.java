/*
 * Extends the platform's AsyncJobHandler with a single asyncProcess, which is given the job's
 * name, queue number and where clause. Outcomes are reported through writeAsyncJobMsg: INFO on
 * success, and ERROR for a missing project or a thrown exception. Failures are also logged to
 * CRONTASKMGRLOGGER.
 */
package com.ibm.tivoli.maximo.skd.service;

import java.util.HashMap;

import psdi.common.asyncjob.AsyncJobHandler;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.Resolver;
import psdi.util.MaxType;

/**
 * Runs the commit of a scheduling project queued by SKDAsyncJobSubmitter: marks the project's
 * commit in progress under the job's number (the service writes its progress to the job), commits
 * the schedule, and ends the job with its last message.
 */
public class SKDAsyncJobHandler extends AsyncJobHandler
{
	public void asyncProcess(MXServer server, String jobName, String jobQueueNum, String objectName, UserInfo ui,
		String whereClause, HashMap<String, MaxType> runtimeParams)
	{
		MboSetRemote projectSet = null;
		MboRemote project = null;
		try
		{
			projectSet = server.getMboSet("SKDPROJECT", ui);
			projectSet.setWhere(whereClause);
			// Only the first row the where clause matches is used; a null result means nothing
			// matched.
			project = projectSet.getMbo(0);
			if (project == null)
			{
				writeAsyncJobMsg(server, false, null, ui, "ERROR", jobName, jobQueueNum, "no project: " + whereClause);
				// Returning here leaves project null, so the finally block does not touch any
				// record.
				return;
			}
			// The service is called with the unique id turned into a string, not with the NAME
			// attribute.
			String projectId = String.valueOf(project.getUniqueIDValue());
			project.setValue("COMMITINPRG", 1, MboConstants.NOACCESSCHECK);
			project.setValue("JOBNUM", jobQueueNum, MboConstants.NOACCESSCHECK);
			// Saving before the commit writes COMMITINPRG as 1 and the job number to the record
			// for as long as the commit runs.
			projectSet.save();

			SKDAppServiceRemote service = (SKDAppServiceRemote) server.lookup("SCHEDULER");
			service.commitModifiedModelChanges(ui, projectId);
			writeAsyncJobMsg(server, false, null, ui, "INFO", jobName, jobQueueNum,
				Resolver.getResolver().getMessage("scheduler", "asynccommitdone").getMessage(new Object[] {project.getString("NAME")}));
		}
		catch (Exception e)
		{
			CRONTASKMGRLOGGER.error(e);
			try
			{
				// String.valueOf turns a null exception message into the text "null" rather than
				// passing null on.
				writeAsyncJobMsg(server, false, null, ui, "ERROR", jobName, jobQueueNum, String.valueOf(e.getMessage()));
			}
			catch (Exception e2)
			{
				CRONTASKMGRLOGGER.error(e2);
			}
		}
		finally
		{
			try
			{
				// Runs on success and on failure alike, so COMMITINPRG goes back to 0 whenever the
				// project was found.
				if (project != null)
				{
					// reset followed by getMbo(0) reads the row again, so the flag is cleared on a
					// freshly fetched copy rather than on the one already saved.
					projectSet.reset();
					project = projectSet.getMbo(0);
					project.setValue("COMMITINPRG", 0, MboConstants.NOACCESSCHECK);
					projectSet.save();
				}
			}
			catch (Exception e)
			{
				CRONTASKMGRLOGGER.error(e);
			}
		}
	}
}
