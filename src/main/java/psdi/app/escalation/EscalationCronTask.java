package psdi.app.escalation;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.common.action.ActionRemote;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.SecurityServiceRemote;
import psdi.server.CronTaskManager;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.webclient.beans.report.ReportScheduleCommonBean;

/**
 * The cron task ESCALATION: the escalation that the instance names (ESCALATION, active), once its
 * last run is a schedule's interval old, applies its actions (ESCREFPOINT, in their order, to
 * ACTION rows) to each record of its object that meets its condition, as the instance's run-as
 * user, each action given its parameter. A custom action saves its own work; the records are
 * saved when a set-value action changed them.
 */
public class EscalationCronTask implements CronTaskManager.CronTask
{
    public void run(MboRemote instance) throws MXException, RemoteException
    {
        MXServer server = MXServer.getMXServer();
        Date now = server.getDate();
        MboSetRemote escalations = instance.getMboSet("ESCALATION");
        MboRemote escalation = escalations.getMbo(0);
        long interval = ReportScheduleCommonBean.intervalMillis(instance.getString("schedule"));
        // The escalation runs only if it is active, the schedule gives an interval above zero, and
        // lastrun is unset or at least one interval old. For example, an interval of 3600000 after
        // a run at 10:00 allows the next run from 11:00.
        if (escalation == null || !escalation.getBoolean("active") || interval <= 0
            || (!escalation.isNull("lastrun") && escalation.getDate("lastrun").getTime() + interval > now.getTime()))
            return;
        // Last run is saved before any action, so it stands even when an action throws.
        escalation.setValue("lastrun", now, MboConstants.NOACCESSCHECK);
        escalations.save();

        MboSetRemote refPoints = escalation.getMboSet("ESCREFPOINT");
        // The reset makes the order take effect, so actions run by refpointnum.
        refPoints.setOrderBy("refpointnum");
        refPoints.reset();
        // Records are read and changed as the instance's run-as user.
        MboSetRemote records = server.getMboSet(escalation.getString("objectname"),
            ((SecurityServiceRemote) server.lookup("SECURITY")).getUserInfo(instance.getString("runasuserid")));
        records.setWhere(escalation.getString("condition"));
        boolean setValue = false;
        MboRemote record;
        for (int i = 0; (record = records.getMbo(i)) != null; i++)
        {
            MboRemote refPoint;
            for (int j = 0; (refPoint = refPoints.getMbo(j)) != null; j++)
            {
                ActionRemote action = (ActionRemote) refPoint.getMboSet("ACTION").getMbo(0);
                // A reference point with no action is skipped.
                if (action == null)
                    continue;
                action.executeAction(record, new Object[] {action.getString("parameter")});
                // One set-value action on any record is enough to save the whole set once, after
                // every record is done.
                setValue |= action.getString("type").equals("SETVALUE");
            }
        }
        if (setValue)
            records.save();
    }
}
