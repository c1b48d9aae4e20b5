package psdi.app.dpldasset;

import org.junit.Test;

import psdi.mbo.MboTestSupport;

public class PromoteComputerActionTest
{
    /**
     * A record that is no computer system is skipped before any promotion set is made; there is
     * no promotion object to make one from, so going further would fail.
     */
    @Test
    public void recordsOtherThanComputersAreSkipped() throws Exception
    {
        // A plain CI record with a null defaults name; the test passes when no exception is
        // thrown.
        new PromoteComputerAction().applyCustomAction(MboTestSupport.getMboSet("CI").add(), new Object[] {null});
    }
}
