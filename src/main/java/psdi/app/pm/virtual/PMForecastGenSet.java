/*
 * Runs PM forecast generation either directly in the caller or by submitting an immediate
 * asynchronous job, whose handler class, job name and object name are returned here. The first
 * record of the set carries the parameters, genDuration and the async flag. Both execute methods
 * validate, load that record, and on the async path store a PM where clause in asyncWhere before
 * calling the superclass. overwriteJobDefault then copies asyncWhere into a queue record's
 * whereclause.
 */
package psdi.app.pm.virtual;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import psdi.app.pm.PMRemote;
import psdi.app.pm.PMSetRemote;
import psdi.common.asyncjob.AsyncJobSubmitter;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMboRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PMForecastGenSet extends AsyncJobSubmitter implements PMForecastGenSetRemote
{

	public PMForecastGenSet(MboServerInterface ms) throws MXException,RemoteException
	{
		super(ms);
	
	}
	/**
	 * Every record created in this set is a PMForecastGen.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException,RemoteException {
		return new PMForecastGen(ms);
	}

	public String getAsyncJobHandlerClassName() 
	{
		return "psdi.app.pm.virtual.PMForecastGenAsyncJobHandler";
	}

	public String getCompleteWhereClause() 
	{
		return getRelationship();
	}		
	
	public String  getObjectName() {
		return "PM";
	}
	public String getJobName() {
		return "PMFORECASTGEN";
	}
	public String getDescription() {
		return "Generate forecast for PM";
	}
	public boolean isImmediate() throws MXException,RemoteException {
		return true;
	}
	public void overwriteJobDefault(MboRemote queue) throws MXException,RemoteException {
		queue.setValue("whereclause", asyncWhere);
	}
	
	/**
	 * Stays empty until an async execute assigns it, which each execute method does just before
	 * calling super.execute(), so the queued job targets the chosen PMs.
	 */
	String asyncWhere = "";
	private NonPersistentMboRemote parameterMbo;
	
	public void execute() throws MXException,RemoteException {
		validate(); //validate the parameter mbo
		// The owner must be a PM record, since the cast fails on any other type.
		PMRemote owningPM = (PMRemote)getOwner();
		// parameterMbo has to be loaded before async() runs, because async() reads its async flag.
		parameterMbo = (NonPersistentMboRemote)getMbo(0);
		if (async()) {
			// Restricts the job to the owning PM; for example, pmuid 42 yields "pmuid in (42)".
			asyncWhere = "pmuid in ("+owningPM.getInt("pmuid")+")";
			super.execute();
		}
		else {
			// On the synchronous path the forecast runs at once on the owning PM, using the
			// genDuration value.
			owningPM.generateForecast(parameterMbo.getInt("genDuration"));
		}
	}
	
	public void execute(MboRemote mbo) throws MXException,RemoteException {
		validate();
		parameterMbo = (NonPersistentMboRemote)getMbo(0);
		MboSetRemote csSet = mbo.getThisMboSet();
		Vector selection = csSet.getSelection();
		// A null or empty selection means nothing was picked, so the whole set is processed
		// instead.
		boolean hasSelection= selection != null && !selection.isEmpty();
		if (async()) {
			asyncWhere = whereClause(csSet); //generate the where clause for the job queue mbo
			super.execute();
		}
		else if (hasSelection) {
			// Each selected PM is generated separately, so one failing PM does not stop the rest.
			pmForecastOnEnumeration(selection.elements(),parameterMbo);
		}
		else {
			pmForecastOnSet(csSet,parameterMbo);
		}
		
	}
	private String whereClause(MboSetRemote csSet) throws MXException,RemoteException  {
		String whereClause = "";
		whereClause= csSet.getSelectionWhere();
		return whereClause;
	}
	
	private void pmForecastOnEnumeration(Enumeration enumit,MboRemote param) throws MXException, RemoteException {
		while (enumit.hasMoreElements()) {
			MboRemote mbo = (MboRemote)enumit.nextElement();
			pmFOGenMbo(mbo,param);
		}
	}
	
	private void pmFOGenMbo(MboRemote mbo,MboRemote param) throws MXException, RemoteException {
		try {
			((PMRemote)mbo).generateForecast(parameterMbo.getInt("genDuration"));
		}
		catch (MXException mxe) {
			// Records the failure as a warning on that PM's set and moves on to the next record.
			mbo.getThisMboSet().addWarning(mxe);
		}
	}
	
	private void pmForecastOnSet(MboSetRemote csSet, MboRemote param) throws MXException,RemoteException {
		((PMSetRemote)csSet).generateForecast(parameterMbo.getInt("genDuration"));
			
	}
	/**
	 * Returns the async flag. When the flag is set, a missing or empty mxe.adminEmail or
	 * mail.smtp.host property throws, so no job is submitted without a way to send mail.
	 */
	private boolean async() throws MXException,RemoteException {
		boolean async = parameterMbo.getBoolean("async");
		if (async) { //validate the admin email to see if it is set
			Properties configData = MXServer.getMXServer().getConfig();
			String prop=configData.getProperty("mxe.adminEmail");
			if (prop == null || prop.length() == 0)
				throw new MXApplicationException("pm","AdminEmailNotSet");
			prop = configData.getProperty("mail.smtp.host");
			if (prop == null || prop.length() == 0)
				throw new MXApplicationException("pm","MailServerMissing");
			
		}
		return async;
	}

}
