/*
 * Tests the bulletin board service and set. It checks which messages a user gets by status, dates
 * and site, and how a viewed message is recorded and shown through the cache. Messages are posted
 * through the BULLETINBOARD set and the service is looked up as BBOARD. Results are searched by
 * subject.
 */
package psdi.app.bulletinboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.security.UserInfo;

public class BBServiceTest
{
    private static final long DAY = 24L * 3600L * 1000L;

    /**
     * Posts a message live from a day before now to a day after, both shifted by fromNow. It
     * returns the message's uid, read before the save.
     */
    private static int post(MboSetRemote set, String subject, String status, String site, long fromNow) throws Exception
    {
        MboRemote msg = set.add();
        msg.setValue("subject", subject);
        msg.setValue("status", status);
        msg.setValue("siteid", site);
        msg.setValue("postdate", new Date(System.currentTimeMillis() - DAY + fromNow));
        msg.setValue("expiredate", new Date(System.currentTimeMillis() + DAY + fromNow));
        return msg.getInt("bulletinboarduid");
    }

    private static boolean hasSubject(MboSetRemote set, String subject) throws Exception
    {
        // Walks the set until getMbo returns null past the last row.
        for (int i = 0; set.getMbo(i) != null; i++)
        {
            if (set.getMbo(i).getString("subject").equals(subject))
                return true;
        }
        return false;
    }

    @Test
    public void usersSeeTheApprovedCurrentMessagesOfTheirSites() throws Exception
    {
        MboSetRemote set = MboTestSupport.getMboSet("BULLETINBOARD");
        post(set, "TK all", "APPROVED", null, 0L);
        post(set, "TK east", "APPROVED", "EASTSITE", 0L);
        post(set, "TK draft", "DRAFT", null, 0L);
        // With fromNow of minus three days, the message ran from four days ago to two days ago, so
        // it is already expired.
        post(set, "TK expired", "APPROVED", null, -3 * DAY);
        set.save();
        BBServiceRemote service = (BBServiceRemote)MboTestSupport.server().lookup("BBOARD");
        MboSetRemote admin = service.getValidMessages(MboTestSupport.systemUser());
        assertTrue(hasSubject(admin, "TK all") && hasSubject(admin, "TK east"));
        assertFalse(hasSubject(admin, "TK draft") || hasSubject(admin, "TK expired"));
        // A user with no sites is expected to see the message without a site but not the EASTSITE
        // one.
        MboSetRemote noSites = service.getValidMessages(new UserInfo("TKNOSITES", "tknosites", null, "EN"));
        assertTrue(hasSubject(noSites, "TK all"));
        assertFalse(hasSubject(noSites, "TK east"));
        service.refreshBulletinBoardCache();
        // After a refresh, the cache is expected to count as many valid messages as the system
        // user was given.
        assertEquals(admin.count(), service.getBulletinBoardCache().getValidMessagesCount());
    }

    @Test
    public void aViewedMessageIsRecordedOnceAndTheCacheKnowsIt() throws Exception
    {
        BBSetRemote set = (BBSetRemote)MboTestSupport.getMboSet("BULLETINBOARD");
        int id = post(set, "TK viewed", "APPROVED", null, 0L);
        set.save();
        assertTrue(set.getUnViewedMessages().contains(Integer.valueOf(id)));
        set.addBBMsgStatus(id);
        // Recording the view twice is expected to leave one status row.
        set.addBBMsgStatus(id);
        assertTrue(set.getViewedMessages().contains(Integer.valueOf(id)));
        assertFalse(set.getUnViewedMessages().contains(Integer.valueOf(id)));
        assertEquals(1, set.getBBMsgStatusSet().count());
        BulletinBoardCache cache = ((BBServiceRemote)MboTestSupport.server().lookup("BBOARD")).getBulletinBoardCache();
        List viewed = cache.getViewedMessages("MAXADMIN");
        assertTrue(viewed.contains(Integer.valueOf(id)));
        // Key 1 is expected to give five result-set attributes and key 0 four. The fifth entry of
        // key 1 holds Viewed at index 1.
        assertEquals(5, cache.getResultSetAttributes("1").size());
        assertEquals(4, cache.getResultSetAttributes("0").size());
        assertEquals("Viewed", ((String[])cache.getResultSetAttributes("1").get(4))[1]);
    }
}
