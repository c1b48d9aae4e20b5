/*
 * Checks DMSTRUC nodes built from records. addNode with no record gives the top node. Given a
 * record and a relationship name, addNode gives a node whose hasChildren follows whether that
 * relationship returns rows. Two scripts are saved first, one with a SCRIPTLAUNCHPOINT row and one
 * without, and both are deleted at the end.
 */
package psdi.dm.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;

public class DMStrucTest
{
    @Test
    public void nodesHaveChildrenWhereTheirRecordsRelationHasRows() throws Exception
    {
        MboSetRemote scripts = MboTestSupport.getMboSet("AUTOSCRIPT");
        MboRemote withLp = scripts.add();
        withLp.setValue("autoscript", "DMWITHLP");
        MboRemote lp = withLp.getMboSet("SCRIPTLAUNCHPOINT").add();
        lp.setValue("launchpointname", "DMLP");
        lp.setValue("autoscript", "DMWITHLP");
        lp.setValue("objectname", "DMSTRUC");
        MboRemote without = scripts.add();
        without.setValue("autoscript", "DMNOLP");
        scripts.save();

        // The scripts are saved before nodes are built from them.
        DMStrucSet nodes = (DMStrucSet)MboTestSupport.getMboSet("DMSTRUC");
        DMStruc top = nodes.addNode(null, null);
        DMStruc withNode = nodes.addNode(withLp, "SCRIPTLAUNCHPOINT");
        DMStruc withoutNode = nodes.addNode(without, "SCRIPTLAUNCHPOINT");
        assertTrue(top.isTop() && top.hasChildren());
        assertTrue(withNode.hasChildren());
        assertFalse(withoutNode.hasChildren());
        // The same record keeps its node id, so its node finds it again.
        assertEquals(withNode.getLong("dmstrucid"), nodes.addNode(withLp, "AUTOSCRIPTVARS").getLong("dmstrucid"));
        // With objectname cleared, the same node reports no children, so hasChildren reads that
        // field.
        withNode.setValueNull("objectname");
        assertFalse(withNode.hasChildren());

        // Removes both scripts and the launch point, so later runs can add the same names again.
        scripts.deleteAll();
        withLp.getMboSet("SCRIPTLAUNCHPOINT").deleteAll();
        scripts.save();
    }
}
