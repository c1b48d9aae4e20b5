package psdi.common.asyncjob;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.MaxType;
import psdi.util.logging.FixedLoggers;

/**
 * Runs a queued job (ASYNCJOBQUEUE): a subclass does the job's work in asyncProcess and reports
 * through writeAsyncJobMsg, which keeps the message (ASYNCJOBMSG), marks the job done and, where
 * asked, mails the message.
 */
public abstract class AsyncJobHandler implements Serializable, FixedLoggers
{
    /**
     * ASYNCJOBQUEUE status values. run moves a job to BUSY, and the short writeAsyncJobMsg moves
     * it to DONE.
     */
    public static final String QUEUED = "QUEUED";
    public static final String BUSY = "BUSY";
    public static final String DONE = "DONE";

    /**
     * Does the job's work on the records of the object that the where clause picks.
     */
    public abstract void asyncProcess(MXServer server, String jobName, String jobQueueNum, String objectName, UserInfo ui,
        String whereClause, HashMap<String, MaxType> runtimeParams);

    /**
     * Starts the queued job on a thread of its own, as the user but on a connection of its own.
     */
    static void start(final MXServer server, final String jobQueueNum, UserInfo ui)
    {
        // A new UserInfo is built from the caller's names and language, so the job thread does not
        // share the caller's object.
        final UserInfo jobUser = new UserInfo(ui.getUserName(), ui.getLoginUserName(), ui.getPersonId(), ui.getLangCode());
        Thread thread = new Thread(() -> run(server, jobQueueNum, jobUser), "ASYNCJOB-" + jobQueueNum);
        // Daemon thread: a running job does not keep the JVM alive and ends with it.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Runs the queued job of the number: marks it busy and hands it, with its runtime
     * parameters, to its handler class; a job that cannot be run is reported as an error.
     */
    static void run(MXServer server, String jobQueueNum, UserInfo ui)
    {
        String jobName = null;
        try
        {
            MboSetRemote queueSet = getJob(server, jobQueueNum, ui);
            MboRemote queue = queueSet.getMbo(0);
            jobName = queue.getString("jobname");
            // BUSY is saved before the handler runs, so the queue shows the job started even if
            // the handler never returns.
            queue.setValue("status", BUSY, MboConstants.NOACCESSCHECK);
            queueSet.save();
            HashMap<String, MaxType> params = new HashMap<String, MaxType>();
            MboSetRemote paramSet = queue.getMboSet("ASYNCJOBPARAM");
            MboRemote param;
            // Names are upper-cased, so handlers must look them up in upper case. Two names that
            // differ only in case keep the value read later.
            for (int i = 0; (param = paramSet.getMbo(i)) != null; i++)
                params.put(param.getString("paramname").toUpperCase(),
                    new MaxType(MaxType.getTypeFromName(param.getString("maxtype")), param.getString("paramvalue")));
            // handlerclass needs a public no-argument constructor and must extend AsyncJobHandler.
            // A failure here goes to the error path below.
            AsyncJobHandler handler = (AsyncJobHandler)Class.forName(queue.getString("handlerclass")).getConstructor().newInstance();
            handler.asyncProcess(server, jobName, jobQueueNum, queue.getString("objectname"), ui, queue.getString("whereclause"), params);
        }
        catch (Exception e)
        {
            // Any failure is logged and written as an ERROR message, which also marks the job
            // DONE. jobName is null if the job could not be read.
            CRONTASKMGRLOGGER.error(e);
            try
            {
                // A null exception message is written as the text "null".
                writeAsyncJobMsg(server, false, null, ui, "ERROR", jobName, jobQueueNum, String.valueOf(e.getMessage()));
            }
            catch (Exception e2)
            {
                // If the job itself is missing, the error message cannot mark it done either, and
                // this is only logged.
                CRONTASKMGRLOGGER.error(e2);
            }
        }
    }

    private static MboSetRemote getJob(MXServer server, String jobQueueNum, UserInfo ui) throws MXException, RemoteException
    {
        MboSetRemote queueSet = server.getMboSet("ASYNCJOBQUEUE", ui);
        queueSet.setQbe("jobnum", "=" + jobQueueNum);
        // A missing job throws nojob, so callers can always use row 0.
        if (queueSet.getMbo(0) == null)
            throw new MXSystemException("asyncjob", "nojob", new Object[] {jobQueueNum});
        return queueSet;
    }

    /**
     * Keeps the message of the job and marks the job done; with sendEmail the message is also
     * mailed to toEmail, from mxe.adminEmail through mail.smtp.host.
     */
    protected static void writeAsyncJobMsg(MXServer server, boolean sendEmail, String toEmail, UserInfo ui, String msgType,
        String jobName, String jobQueueNum, String message) throws MXException, RemoteException
    {
        // The message is saved before the status, so a failed message save leaves the job not yet
        // DONE.
        MboSetRemote msgSet = server.getMboSet("ASYNCJOBMSG", ui);
        MboRemote msg = msgSet.add(MboConstants.NOACCESSCHECK);
        msg.setValue("jobnum", jobQueueNum, MboConstants.NOACCESSCHECK);
        msg.setValue("jobname", jobName, MboConstants.NOACCESSCHECK);
        msg.setValue("msgtype", msgType, MboConstants.NOACCESSCHECK);
        msg.setValue("message", message, MboConstants.NOACCESSCHECK);
        msg.setValue("msgdate", server.getDate(), MboConstants.NOACCESSCHECK);
        // EMAILTO is recorded even when toEmail is null or empty. No mail is sent in that case.
        if (sendEmail)
            msg.setValue("emailto", toEmail, MboConstants.NOACCESSCHECK);
        msgSet.save();
        MboSetRemote queueSet = getJob(server, jobQueueNum, ui);
        queueSet.getMbo(0).setValue("status", DONE, MboConstants.NOACCESSCHECK);
        queueSet.save();
        // Mail goes out last, so a mail failure throws with the message kept and the job already
        // DONE.
        if (sendEmail && toEmail != null && toEmail.length() > 0)
            sendEmail(server, toEmail, jobName, message);
    }

    /**
     * Keeps a message of the job, the text of the message group and key (MAXMESSAGES) filled
     * with the parameters, leaving the job's status as it is: a job that reports its progress
     * writes this way and marks itself done at its end; with sendEmail the message is also
     * mailed to toEmail.
     */
    public static void writeAsyncJobMsg(MXServer server, boolean sendEmail, String toEmail, UserInfo ui, String jobName,
        String jobQueueNum, String msgType, String msgGroup, String msgKey, Object[] params) throws MXException, RemoteException
    {
        // This form never changes the job's status. The job stays BUSY until the handler writes
        // through the short form.
        String message = psdi.util.Resolver.getResolver().getMessage(msgGroup, msgKey).getMessage(params);
        MboSetRemote msgSet = server.getMboSet("ASYNCJOBMSG", ui);
        MboRemote msg = msgSet.add(MboConstants.NOACCESSCHECK);
        msg.setValue("jobnum", jobQueueNum, MboConstants.NOACCESSCHECK);
        msg.setValue("jobname", jobName, MboConstants.NOACCESSCHECK);
        msg.setValue("msgtype", msgType, MboConstants.NOACCESSCHECK);
        msg.setValue("message", message, MboConstants.NOACCESSCHECK);
        msg.setValue("msgdate", server.getDate(), MboConstants.NOACCESSCHECK);
        if (sendEmail)
            msg.setValue("emailto", toEmail, MboConstants.NOACCESSCHECK);
        msgSet.save();
        if (sendEmail && toEmail != null && toEmail.length() > 0)
            sendEmail(server, toEmail, jobName, message);
    }

    private static void sendEmail(MXServer server, String toEmail, String subject, String text) throws MXException
    {
        String host = server.getProperty("mail.smtp.host");
        // A missing mail host is an error, not a silent skip. By this point the message is already
        // saved.
        if (host == null)
            throw new MXSystemException("system", "nomailhost", new Object[] {toEmail});
        Properties props = new Properties();
        props.put("mail.smtp.host", host);
        // Connecting and reading each give up after 10000 ms, so a dead mail host holds the job
        // thread for at most about 10 s per step.
        props.put("mail.smtp.connectiontimeout", "10000");
        props.put("mail.smtp.timeout", "10000");
        try
        {
            MimeMessage mail = new MimeMessage(Session.getInstance(props));
            // The sender is always mxe.adminEmail.
            mail.setFrom(new InternetAddress(server.getProperty("mxe.adminEmail")));
            // InternetAddress.parse accepts a comma-separated list, so toEmail may name several
            // recipients.
            mail.setRecipients(javax.mail.Message.RecipientType.TO, InternetAddress.parse(toEmail));
            mail.setSubject(subject);
            mail.setText(text);
            Transport.send(mail);
        }
        catch (MessagingException e)
        {
            // A mail failure comes back as a system error naming the recipients, with the cause
            // kept.
            throw new MXSystemException("system", "mail", new Object[] {toEmail}, e);
        }
    }
}
