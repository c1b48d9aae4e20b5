/*
 * Checks that the IPCSELECTEDPARTS set builds its own set and record types, upper-cases itemnum,
 * and keeps its rows in memory only: after a save, a fresh set of the same name is empty.
 */
package psdi.app.ipc.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;

public class IpcSelectedPartsSetTest
{
    @Test
    public void selectedPartsLiveOnlyInMemory() throws Exception
    {
        MboSetRemote parts = MboTestSupport.getMboSet("IPCSELECTEDPARTS");
        assertTrue(parts instanceof IpcSelectedPartsSetRemote);
        assertTrue(parts.add() instanceof IpcSelectedParts);
        parts.getMbo(0).setValue("itemnum", "pump-1");
        parts.save();
        assertEquals("PUMP-1", parts.getMbo(0).getString("itemnum"));
        assertEquals(0, MboTestSupport.getMboSet("IPCSELECTEDPARTS").count());
    }
}
