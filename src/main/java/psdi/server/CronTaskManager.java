package psdi.server;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.util.logging.FixedLoggers;

/**
 * The cron task manager: a thread of the server that, every minute from a minute after the start,
 * hands each active cron task instance (CRONTASKINSTANCE, ACTIVE = 1) to the cron task its
 * CRONTASKNAME names, which runs it when it is due. mxe.crontask.donotrun lists (comma separated)
 * the cron tasks that this server does not run; ALL keeps the manager from running at all.
 */
public class CronTaskManager extends MaximoThread implements FixedLoggers
{
    /**
     * The work of a cron task: runs the instance when it is due.
     */
    public interface CronTask
    {
        public void run(MboRemote instance) throws MXException, RemoteException;
    }

    /**
     * Only the names put here run. An instance whose CRONTASKNAME is any other is skipped without
     * a log. The map is filled once, at class load.
     */
    private static final Map<String, CronTask> tasks = new HashMap<String, CronTask>();
    static
    {
        tasks.put("REPORTSCHEDULE", new psdi.app.report.ReportScheduleCronTask());
        tasks.put("ESCALATION", new psdi.app.escalation.EscalationCronTask());
    }

    private final MXServer server;

    public CronTaskManager(MXServer server)
    {
        super("CronTaskManager");
        this.server = server;
        setDaemon(true);
    }

    public void run()
    {
        // ALL is read once, at thread start. The list of names is read again on each pass.
        if ("ALL".equalsIgnoreCase(server.getProperty("mxe.crontask.donotrun")))
            return;
        while (!isShutdown())
        {
            try
            {
                // The sleep comes first, so the first pass is a minute after start. An interrupt
                // skips the pass, and the loop checks shutdown again.
                Thread.sleep(60000L);
                runDueTasks();
            }
            catch (InterruptedException e)
            {
                // told to stop: the loop asks
            }
        }
    }

    /**
     * One pass: each active instance of a cron task that is not listed in mxe.crontask.donotrun is
     * handed to its task; one that fails is logged and the pass goes on.
     */
    public void runDueTasks()
    {
        // E.g. "escalation, reportschedule" gives [ESCALATION, REPORTSCHEDULE]. The stored
        // CRONTASKNAME is compared as it stands, not upper-cased.
        List<String> doNotRun = Arrays.asList(server.getConfig().getProperty("mxe.crontask.donotrun", "").toUpperCase().split("\\s*,\\s*"));
        try
        {
            MboSetRemote instances = server.getMboSet("CRONTASKINSTANCE", server.getSystemUserInfo());
            instances.setWhere("active = 1");
            MboRemote instance;
            // getMbo gives null past the last row, which ends the loop.
            for (int i = 0; (instance = instances.getMbo(i)) != null; i++)
            {
                CronTask task = tasks.get(instance.getString("crontaskname"));
                if (task == null || doNotRun.contains(instance.getString("crontaskname")))
                    continue;
                try
                {
                    task.run(instance);
                }
                catch (Exception e)
                {
                    CRONTASKMGRLOGGER.error("The cron task instance " + instance.getString("crontaskname") + "."
                        + instance.getString("instancename") + " failed", e);
                }
            }
            instances.close();
        }
        catch (MXException | RemoteException e)
        {
            CRONTASKMGRLOGGER.error("The cron task instances could not be read", e);
        }
    }
}
