package psdi.app.pm.virtual;

import java.rmi.RemoteException;
import java.util.HashMap;

import psdi.app.pm.PMSetRemote;
import psdi.common.asyncjob.AsyncJobHandler;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.MaxType;
import psdi.util.Resolver;

/**
 * This is the PMForecastGen async job handler
 */
@SuppressWarnings("serial")
public class PMForecastGenAsyncJobHandler extends AsyncJobHandler {
	private PMSetRemote pmSet = null;
	private int duration;
	private String notifyEmail;
	
	/**
	 * This method is responsible for generating Forecast
	 * 
	 * @param server
	 *            the server reference
	 * @param jobName
	 *            the job queue mbo's jobname value
	 * @param jobQueueNum
	 *            the job queue mbo's jobnum value
	 * @param objectName
	 *            the job queue mbo's objectname value
	 * @param ui
	 *            the userinfo
	 * @param whereClause
	 *            the where clause
	 * @param runtimeParams
	 *            the runtime parameters
	 */
	@Override
	public void asyncProcess(MXServer server, String jobName, String jobQueueNum, String objectName, UserInfo ui,
			String whereClause, HashMap<String, MaxType> runtimeParams) {
		// do not let exception prevent the busy_ status
		try {
			// Missing GENDURATION or TOEMAILADDR entries throw here and skip straight to the outer
			// catch, so no job message is written at all.
			duration = runtimeParams.get("GENDURATION").asInt();
			notifyEmail = runtimeParams.get("TOEMAILADDR").asLocaleString();
			try {
				try {
					// The set is stored in a field so the catch blocks and finally can report its
					// warnings and clean it up even when a later step fails.
					pmSet = (PMSetRemote) MXServer.getMXServer().getMboSet("PM", ui);
					pmSet.setWhere(whereClause);
					pmSet.reset();
					// Warnings collected on the set during generation are listed in the
					// notification built by composeMsg.
					pmSet.generateForecast(duration);
					writeEmail(pmSet,ui,jobName,jobQueueNum);
					
				} catch (MXException mxe) {
					writeEmail(mxe,this.pmSet,ui,jobName,jobQueueNum);
				
				} catch (Throwable t) {
					// major internal error
					MXException mxe = new MXSystemException("system", "major", t);
					
					// Wrapping non-MX throwables lets the same failure notification path be used
					// for every error.
					writeEmail(mxe,this.pmSet, ui, jobName, jobQueueNum);
				} finally {
					if (this.pmSet != null) {
						try {
							// A cleanup failure is only logged so it cannot stop the final job
							// status update below.
							this.pmSet.cleanup();
						} catch (Throwable t) {
							if (CRONTASKMGRLOGGER.isErrorEnabled()) {
								CRONTASKMGRLOGGER.error(t);
							}
						}
					}
				}
			} catch (Exception e) {
				if (CRONTASKMGRLOGGER.isErrorEnabled()) {
					CRONTASKMGRLOGGER.error(e);
				}
			}
			
			// always update the jobnum status so the system will not
			// keep the busy ~ fatal errors etc
			writeAsyncJobMsg(MXServer.getMXServer(), false, null, ui, "INFO", "PMFORECASTGENJOB",
					jobQueueNum, "Generating Forecast.");
		} catch (Throwable t) {

		}
	}
	
	/**
	 * Sends the success notification; any failure while composing or sending is logged and not
	 * rethrown.
	 */
	private void writeEmail(MboSetRemote set, UserInfo ui, String jobName, String jobQueueNum) {
		try {
			String message = composeMsg(set);
			 writeAsyncJobMsg(MXServer.getMXServer(),true,notifyEmail,ui,"INFO",jobName,jobQueueNum,message);
		}
		catch (Exception e) {
			if (CRONTASKMGRLOGGER.isErrorEnabled()) {
				CRONTASKMGRLOGGER.error(e);
			}
		}
	}

	/**
	 * Failure notification: the exception text comes first, then the standard result message and
	 * any set warnings.
	 */
	private void writeEmail(Exception e, MboSetRemote set, UserInfo ui, String jobName, String jobQueueNum) {
		try {
			StringBuffer messagebuffer = new StringBuffer();
			messagebuffer.append(e.getMessage());
			messagebuffer.append("\n\n");
			messagebuffer.append(composeMsg(set));
			 writeAsyncJobMsg(MXServer.getMXServer(),true,notifyEmail,ui,"INFO",jobName,jobQueueNum,messagebuffer.toString());
		}
		catch (Exception e2) {
			if (CRONTASKMGRLOGGER.isErrorEnabled()) {
				// This logs the original exception e, not e2 from the send.
				CRONTASKMGRLOGGER.error(e);
			}
		}
	}
	/**
	 * Builds the result text stamped with the server date, followed by one line per warning when
	 * the set is non-null and has warnings.
	 */
	private String composeMsg(MboSetRemote set) throws MXException, RemoteException {
			Object []param = new Object[1];
			param[0] = MXServer.getMXServer().getDate();
			String msg = Resolver.getResolver().getMessage("pm", "pmForecastResult").getMessage(param);
			StringBuffer msgbuffer = new StringBuffer();
			msgbuffer.append(msg);
			if (set != null && set.hasWarnings()) {
				Exception []exs = set.getWarnings();
				for (int i=0;i<exs.length;i++) {
					msgbuffer.append("\n");
					msgbuffer.append(exs[i].getMessage());
				}
			}
			return msgbuffer.toString();
	}

}
