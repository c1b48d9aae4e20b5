/*
 * Checks that a subprocess may only name an existing process. The unsaved subprocess row refuses
 * an unknown name with NotValidSubProcess and keeps a name that conditionProcess has saved.
 */
package psdi.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboTestSupport;
import psdi.util.MXApplicationException;

public class FldWFSubProcessNameTest
{
    @Test
    public void aSubprocessMustBeAnExistingProcess() throws Exception
    {
        WFTestData.role("WFR4", "PERSON", "SMITH");
        // WFSUBB is saved as an enabled process, so a real process exists to point at; WFSUBA
        // itself is never saved.
        WFTestData.conditionProcess("WFSUBB", "1=1", "WFR4", null);
        MboRemote sub = MboTestSupport.getMboSet("WFSUBPROCESS").add();
        sub.setValue("processname", "WFSUBA");
        sub.setValue("processrev", 1);
        sub.setValue("objectname", "ASSET");
        try
        {
            sub.setValue("subprocessname", "WFNOSUCH");
            fail("a process that does not exist was taken");
        }
        catch (MXApplicationException e)
        {
            assertEquals("NotValidSubProcess", e.getErrorKey());
        }
        sub.setValue("subprocessname", "WFSUBB");
        assertEquals("WFSUBB", sub.getString("subprocessname"));
    }
}
