/*
 * Checks that deleting a computer system depends on the delete permission of the application the
 * set is bound to. Under R1OTHER the delete is refused with "notauthorized". Under DPLDASSET,
 * deleting the top computer also removes its child computer and the CPU records of both. The
 * helpers save the fixture nodes and build filtered sets bound to an application name.
 */
package psdi.app.dpldasset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.util.MXAccessException;

public class ComputerSystemTest
{
    /**
     * Saves a computer of the node under the parent node (0 for none), with a CPU record.
     */
    private static void computer(long nodeid, long parent) throws Exception
    {
        // The CPU row is added through the DDPACPU relationship before the save, so the single
        // save at the end is expected to write it with the computer.
        MboSetRemote set = MboTestSupport.getMboSet("COMPUTERSYSTEM");
        MboRemote cs = set.add();
        cs.setValue("nodeid", nodeid);
        // A parent of 0 leaves tloamparentid empty, which makes the node a top-level computer.
        if (parent != 0)
            cs.setValue("tloamparentid", parent);
        cs.getMboSet("DDPACPU").add().setValue("nodeid", nodeid);
        set.save();
    }

    private static MboSetRemote find(String objectName, String where, String app) throws Exception
    {
        MboSetRemote set = MboTestSupport.getMboSet(objectName);
        set.setWhere(where);
        set.setApp(app);
        return set;
    }

    @Test
    public void deleteTakesDependentsAndChildComputersWhereTheUserMayDelete() throws Exception
    {
        computer(9201, 0);
        computer(9202, 9201);
        MboSetRemote top = find("COMPUTERSYSTEM", "nodeid = 9201", "R1OTHER");
        try
        {
            // R1OTHER is expected to lack the DELETE option, so delete must throw rather than mark
            // the record.
            top.getMbo(0).delete();
            fail("deleted without the DELETE option");
        }
        catch (MXAccessException e)
        {
            assertEquals("notauthorized", e.getErrorKey());
        }

        ComputerSystem child = (ComputerSystem) find("COMPUTERSYSTEM", "nodeid = 9202", null).getMbo(0);
        // The child resolves its root through tloamparentid, so node 9202 reports 9201.
        assertEquals(9201L, child.getRootParent().getLong("nodeid"));
        // A fresh set is bound to DPLDASSET, because the earlier set carries the refused
        // application.
        top = find("COMPUTERSYSTEM", "nodeid = 9201", "DPLDASSET");
        top.getMbo(0).delete();
        top.save();
        assertTrue(find("COMPUTERSYSTEM", "nodeid in (9201, 9202)", null).isEmpty());
        // CPU rows are read back through the DPACPU object, which shows the cascade also reached
        // the dependents of the child.
        assertTrue(find("DPACPU", "nodeid in (9201, 9202)", null).isEmpty());
    }
}
