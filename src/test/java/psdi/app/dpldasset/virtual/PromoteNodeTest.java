package psdi.app.dpldasset.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

import psdi.app.dpldasset.PromoteComputerAction;
import psdi.app.dpldasset.PromoteNetDeviceAction;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.util.MXApplicationException;

public class PromoteNodeTest
{
    private static MboSetRemote find(String objectName, String where) throws Exception
    {
        MboSetRemote set = MboTestSupport.getMboSet(objectName);
        set.setWhere(where);
        return set;
    }

    /**
     * Saves a discovered node under the parent node (0 for none); a computer is also saved as
     * a computer system.
     */
    private static void node(long nodeid, long parent, boolean computer, String serial) throws Exception
    {
        // A computer is saved twice with the same nodeid, once as a computer system and once as a
        // deployed asset, since only the deployed asset carries the hash and the promoted flag.
        MboSetRemote set = MboTestSupport.getMboSet(computer ? "COMPUTERSYSTEM" : "DEPLOYEDASSET");
        MboSetRemote dpa = MboTestSupport.getMboSet("DEPLOYEDASSET");
        for (MboRemote mbo : computer ? new MboRemote[] {set.add(), dpa.add()} : new MboRemote[] {set.add()})
        {
            mbo.setValue("nodeid", nodeid);
            mbo.setValue("nodename", "host" + nodeid);
            mbo.setValue("serialnumber", serial);
            mbo.setValue("guid", "G" + nodeid);
            // Only the deployed asset gets the hash; assetOf finds a promoted asset by it.
            if (mbo.getName().equals("DEPLOYEDASSET"))
                mbo.setValue("tloamhash", "H" + nodeid);
            // 0 means a top level node; any other value is the parent's nodeid.
            if (parent != 0)
                mbo.setValue("tloamparentid", parent);
        }
        set.save();
        // For a node that is no computer, dpa has no new record and this save writes nothing.
        dpa.save();
    }

    /**
     * Unsaved promotion values at MAINSITE with status OPERATING; a null classid leaves the
     * classification empty, which the actions refuse.
     */
    private static PromoteValuesRemote defaults(String classid, boolean children) throws Exception
    {
        PromoteValuesRemote values = (PromoteValuesRemote) MboTestSupport.getMboSet("TLOAMPRMVALUE").add();
        values.setValue("siteid", "MAINSITE");
        values.setValue("status", "OPERATING");
        if (classid != null)
            values.setValue("classstructureid", classid);
        values.setValue("promotechildren", children);
        return values;
    }

    /** Saves promotion values under the name. */
    private static void storedDefaults(String name, String classid) throws Exception
    {
        PromoteValuesRemote values = defaults(classid, false);
        values.setValue("defaultname", name);
        // Saved so that the actions can find the values by their defaultname.
        values.getThisMboSet().save();
    }

    /**
     * Every node of the set gets the same defaults before promotion; the loop ends at the first
     * index where getMbo returns null.
     */
    private static PromoteNodeSetRemote nodes(String where, PromoteValuesRemote defaults) throws Exception
    {
        PromoteNodeSetRemote set = (PromoteNodeSetRemote) find("TLOAMPROMOTE", where);
        set.setOrderBy("nodeid");
        set.initNodeMap();
        PromoteNodeRemote node;
        for (int i = 0; (node = (PromoteNodeRemote) set.getMbo(i)) != null; i++)
            node.setDefaults(defaults, false);
        return set;
    }

    private static MboRemote assetOf(long nodeid) throws Exception
    {
        // Null when no asset carries the node's hash, which is how the tests show that nothing was
        // promoted.
        return find("ASSET", "tloamhash = 'H" + nodeid + "'").getMbo(0);
    }

    private static boolean promoted(long nodeid) throws Exception
    {
        // Any value of the flag counts as promoted here; the computer test checks for YES itself.
        return !find("DEPLOYEDASSET", "nodeid = " + nodeid).getMbo(0).isNull("tloamispromoted");
    }

    /**
     * The computer action promotes the computer with the stored defaults: a numbered asset at
     * the default site, with the node's serial, hash, classification and status, linked back to
     * the node, the node flagged promoted and the asset's created transaction naming the node.
     */
    @Test
    public void computerActionPromotesTheComputerToALinkedAsset() throws Exception
    {
        node(9301, 0, true, "SN9301");
        storedDefaults("PRMTEST9301", "PRMCLASS");
        MboRemote computer = find("COMPUTERSYSTEM", "nodeid = 9301").getMbo(0);
        new PromoteComputerAction().applyCustomAction(computer, new Object[] {"PRMTEST9301"});

        MboRemote asset = assetOf(9301);
        assertEquals("MAINSITE", asset.getString("siteid"));
        assertEquals("SN9301", asset.getString("serialnum"));
        assertEquals("PRMCLASS", asset.getString("classstructureid"));
        assertEquals("OPERATING", asset.getString("status"));
        // The asset number is generated, so only its all-digit form is checked.
        assertTrue(asset.getString("assetnum").matches("\\d+"));
        MboRemote link = find("RECONLINK", "nodeid = 9301").getMbo(0);
        assertEquals(asset.getLong("assetid"), link.getLong("assetid"));
        assertEquals("PROMOTED", link.getString("linkrulename"));
        assertEquals("G9301", link.getString("guid"));
        assertEquals("YES", find("DEPLOYEDASSET", "nodeid = 9301").getMbo(0).getString("tloamispromoted"));
        MboRemote trans = find("ASSETTRANS", "assetid = " + asset.getLong("assetid")).getMbo(0);
        assertEquals("CREATED", trans.getString("transtype"));
        // The memo names the node by id and name, e.g. node 9301 (host9301).
        assertEquals("Created by promotion of deployed asset node 9301 (host9301).", trans.getString("memo"));
    }

    /**
     * The actions refuse: defaults without a classification, and the network device action on
     * a computer, promote nothing.
     */
    @Test
    public void actionsRefuseDefaultsWithoutClassificationAndOtherKindsOfRecord() throws Exception
    {
        node(9351, 0, true, "SN9351");
        storedDefaults("PRMNOCLASS", null);
        storedDefaults("PRMTEST9351", "PRMCLASS");
        MboRemote computer = find("COMPUTERSYSTEM", "nodeid = 9351").getMbo(0);
        new PromoteComputerAction().applyCustomAction(computer, new Object[] {"PRMNOCLASS"});
        // The network device action on a computer must do nothing, even with stored defaults that
        // have a classification.
        new PromoteNetDeviceAction().applyCustomAction(computer, new Object[] {"PRMTEST9351"});
        assertFalse(promoted(9351));
        assertNull(assetOf(9351));
    }

    /**
     * A node whose deployed asset is flagged promoted (by any external value of YES) is
     * reported as such, and a node linked to an asset takes the asset's values and is reported
     * as linked; neither gets a new asset.
     */
    @Test
    public void promotedAndLinkedNodesAreReportedNotPromotedAgain() throws Exception
    {
        node(9311, 0, false, "SN9311");
        node(9312, 0, false, "SN9312");
        MboSetRemote dpa = find("DEPLOYEDASSET", "nodeid = 9311");
        // Y rather than YES: any external value of YES counts as promoted.
        dpa.getMbo(0).setValue("tloamispromoted", "Y");
        dpa.save();
        MboSetRemote assets = MboTestSupport.getMboSet("ASSET");
        MboRemote asset = assets.add();
        asset.setValue("assetnum", "PRM9312");
        asset.setValue("siteid", "MAINSITE");
        assets.save();
        MboSetRemote links = MboTestSupport.getMboSet("RECONLINK");
        MboRemote link = links.add();
        link.setValue("nodeid", 9312L);
        link.setValue("assetid", asset.getLong("assetid"));
        links.save();

        // One node is flagged and one linked, so neither should get an asset.
        PromoteNodeSetRemote set = nodes("nodeid in (9311, 9312)", defaults("PRMCLASS", false));
        set.promoteToAssets(defaults("PRMCLASS", false));
        assertEquals(Arrays.asList(9311L), set.getAlreadyPromoted());
        assertEquals(Arrays.asList(9312L), set.getAlreadyLinked());
        assertTrue(set.getNewlyPromoted().isEmpty());
        // The linked node shows the number of the asset it is linked to.
        assertEquals("PRM9312", set.findByNodeID(9312L).getString("assetnum"));
        assertNull(assetOf(9311));
        // The summary counts newly promoted, already promoted, already linked and not promoted
        // nodes, in that order.
        assertEquals("0 node(s) promoted, 1 already promoted, 1 already linked to an asset, 0 not promoted.", set.getUserMessage());
    }

    /**
     * A computer promoted with its children promotes its child partition too: the child's
     * asset has the parent's asset as its parent, and the results of both are in the set.
     */
    @Test
    public void childrenArePromotedUnderTheParentAsset() throws Exception
    {
        node(9321, 0, true, "SN9321");
        // Only 9321 is selected, so 9322 can be promoted only as a child, with promotechildren
        // set.
        node(9322, 9321, true, "SN9322");
        PromoteValuesRemote defaults = defaults("PRMCLASS", true);
        PromoteNodeSetRemote set = nodes("nodeid = 9321", defaults);
        set.promoteToAssets(defaults);
        assertEquals(Arrays.asList(9321L, 9322L), set.getNewlyPromoted());
        MboRemote child = assetOf(9322);
        assertEquals(assetOf(9321).getString("assetnum"), child.getString("parent"));
        // Only the child's asset is marked as a partition.
        assertTrue(child.getBoolean("tloampartition"));
        assertFalse(assetOf(9321).getBoolean("tloampartition"));
        assertTrue(promoted(9322));
    }

    /**
     * A node that cannot be promoted (here its serial number does not fit the asset) leaves a
     * warning and no asset, while the other nodes of the set are promoted.
     */
    @Test
    public void aFailedNodeLeavesAWarningAndNoAsset() throws Exception
    {
        // 70 characters, too long for the asset's serial number, so this node fails while 9332
        // goes through.
        char[] longSerial = new char[70];
        Arrays.fill(longSerial, 'S');
        node(9331, 0, false, new String(longSerial));
        node(9332, 0, false, "SN9332");
        int before = MboTestSupport.getMboSet("ASSET").count();
        PromoteValuesRemote defaults = defaults("PRMCLASS", false);
        PromoteNodeSetRemote set = nodes("nodeid in (9331, 9332)", defaults);
        set.promoteToAssets(defaults);
        assertEquals(Arrays.asList(9332L), set.getNewlyPromoted());
        assertEquals(before + 1, MboTestSupport.getMboSet("ASSET").count());
        assertFalse(promoted(9331));
        assertEquals(1, set.getWarnings().length);
        // The warning's second parameter holds the reason, which ends the user message.
        assertTrue(set.getUserMessage().endsWith("\nNode host9331 was not promoted: " + set.getWarnings()[0].getParameters()[1]));
        assertTrue(set.getWarnings()[0].getParameters()[1].toString().contains("tooSmallToFit"));
    }

    /**
     * A link that leads to no asset, and a child whose parent has not been promoted, make
     * promote throw instead of leaving a warning.
     */
    @Test
    public void brokenLinksMakePromoteThrow() throws Exception
    {
        node(9341, 0, false, "SN9341");
        MboSetRemote links = MboTestSupport.getMboSet("RECONLINK");
        links.add().setValue("nodeid", 9341L);
        // An asset id that no asset has, so the link leads nowhere.
        links.getMbo(0).setValue("assetid", 99999999L);
        links.save();
        node(9342, 0, true, "SN9342");
        // 9343's parent 9342 is never promoted in this test.
        node(9343, 9342, true, "SN9343");
        PromoteValuesRemote defaults = defaults("PRMCLASS", false);
        for (String[] c : new String[][] {{"9341", "noAssetForLink"}, {"9343", "noParentLink"}})
        {
            try
            {
                ((PromoteNodeRemote) find("TLOAMPROMOTE", "nodeid = " + c[0]).getMbo(0)).promote(defaults, true);
                fail("promoted " + c[0]);
            }
            catch (MXApplicationException e)
            {
                // Each case must fail with its own error key.
                assertEquals(c[1], e.getErrorKey());
            }
        }
        // The child that failed is left without the promoted flag.
        assertFalse(promoted(9343));
    }

    /**
     * An unlinked child node takes site and location from its parent, so they are read only;
     * a classification makes the item read only on a top level node.
     */
    @Test
    public void attributeFlagsFollowParentAndClassification() throws Exception
    {
        node(9361, 0, true, "SN9361");
        node(9362, 9361, true, "SN9362");
        PromoteNode top = (PromoteNode) find("TLOAMPROMOTE", "nodeid = 9361").getMbo(0);
        PromoteNode child = (PromoteNode) find("TLOAMPROMOTE", "nodeid = 9362").getMbo(0);
        // The child has no link, so it takes site and location from its parent.
        child.setAttributeFlags();
        assertTrue(child.getMboValueData("siteid").isReadOnly());
        assertTrue(child.getMboValueData("location").isReadOnly());
        assertFalse(child.getMboValueData("status").isReadOnly());
        assertFalse(child.getMboValueData("itemnum").isReadOnly());
        top.setValue("classstructureid", "PRMCLASS", 2L);
        top.setAttributeFlags();
        assertFalse(top.getMboValueData("siteid").isReadOnly());
        assertTrue(top.getMboValueData("itemnum").isReadOnly());
    }
}
