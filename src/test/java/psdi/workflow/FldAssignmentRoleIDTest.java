/*
 * Checks the role id field of a task node's defined assignment on an unsaved process. An unknown
 * role is refused with InvalidRole; a saved role is taken, clears the relationship, leaves roleid
 * required and leaves the assignment's object name equal to the process's.
 */
package psdi.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.util.MXApplicationException;

public class FldAssignmentRoleIDTest
{
    @Test
    public void aRoleMustExistAndReplacesTheRelationship() throws Exception
    {
        // The role is saved first so that the lookup on roleid can find it.
        WFTestData.role("WFR3", "PERSON", "SMITH");
        MboRemote process = MboTestSupport.getMboSet("WFPROCESS").add();
        process.setValue("processname", "WFROLE");
        process.setValue("objectname", "ASSET");
        MboSetRemote assignments = WFTestData.node(process, 1, "WFTASK").getMboSet("DEFINEDASSIGNMENTS");
        MboRemote assignment = assignments.add();
        // The relationship is set first so the test can see a valid role clear it.
        assignment.setValue("relationship", "ASSETOWNER");
        try
        {
            assignment.setValue("roleid", "NOSUCHROLE");
            fail("an unknown role was taken");
        }
        catch (MXApplicationException e)
        {
            assertEquals("InvalidRole", e.getErrorKey());
        }
        assignment.setValue("roleid", "WFR3");
        assertTrue(assignment.isNull("relationship"));
        assertTrue(assignment.getMboValueData("roleid").isRequired());
        assertEquals("ASSET", assignment.getString("objectname"));
    }
}
