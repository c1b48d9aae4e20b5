/*
 * Runs a CUSTOM action whose value names PmDeleteBulletinExpMsg against a bulletin whose uid is
 * 4711. It then checks that the BBOARDMSGSTATUS rows of bulletin 4711 are gone while the row of
 * 4712 stays.
 */
package psdi.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import psdi.common.action.ActionRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;

public class PmDeleteBulletinExpMsgTest
{
    /**
     * The id is put into the where clause without quotes, so it must be numeric text.
     */
    private static int statuses(String bulletin) throws Exception
    {
        MboSetRemote set = MboTestSupport.getMboSet("BBOARDMSGSTATUS");
        set.setWhere("bulletinboardid = " + bulletin);
        return set.count();
    }

    @Test
    public void theCustomActionDeletesTheViewStatusOfTheExpiredMessage() throws Exception
    {
        MboSetRemote set = MboTestSupport.getMboSet("BBOARDMSGSTATUS");
        // Two rows for 4711 check that every matching row goes, and the 4712 row checks that other
        // bulletins are left alone.
        for (String bulletin : new String[] {"4711", "4711", "4712"})
            set.addAtEnd().setValue("bulletinboardid", bulletin);
        set.save();
        MboRemote bulletin = MboTestSupport.getMboSet("BULLETINBOARD").add();
        // Only the uid is set and the bulletin is not saved, so the action is expected to match
        // status rows by this uid.
        bulletin.setValue("bulletinboarduid", 4711);
        MboSetRemote actions = MboTestSupport.getMboSet("ACTION");
        MboRemote action = actions.add();
        action.setValue("action", "BBEXPIRED");
        action.setValue("type", "CUSTOM");
        action.setValue("value", PmDeleteBulletinExpMsg.class.getName());
        actions.save();

        ((ActionRemote)action).executeAction(bulletin, null);
        assertEquals(0, statuses("4711"));
        assertEquals(1, statuses("4712"));
    }
}
