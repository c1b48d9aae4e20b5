package psdi.util;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;

public class PmDeleteBulletinExpMsgTest
{
    private static int statuses(String bulletin) throws Exception
    {
        MboSetRemote set = MboTestSupport.getMboSet("BBOARDMSGSTATUS");
        set.setWhere("bulletinboardid = " + bulletin);
        return set.count();
    }

    @Test
    public void theViewStatusOfTheExpiredMessageIsDeleted() throws Exception
    {
        MboSetRemote set = MboTestSupport.getMboSet("BBOARDMSGSTATUS");
        for (String bulletin : new String[] {"4711", "4711", "4712"})
            set.addAtEnd().setValue("bulletinboardid", bulletin);
        set.save();
        // the bulletin board record that expired
        MboRemote bulletin = (MboRemote)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {MboRemote.class},
            (proxy, method, args) -> method.getName().equals("getString") && "bulletinboarduid".equals(args[0]) ? "4711" : "");
        new PmDeleteBulletinExpMsg().applyCustomAction(bulletin, null);
        assertEquals(0, statuses("4711"));
        assertEquals(1, statuses("4712"));
    }
}
