/*
 * Exercises the rules for links between a work asset and safety lexicon entries. A link takes its
 * lexicon entry from the hazard and its owner id from the work asset. It refuses a hazard that has
 * no lexicon entry, refuses a second link of the same hazard on save, and cannot be added without
 * an owning work asset. The hazard and lexicon helpers each save one row through their own set and
 * return its generated id for later steps. The link helper adds through the work asset and leaves
 * saving to the caller.
 */
package psdi.app.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.util.MXAccessException;
import psdi.util.MXException;

public class SPLexiconLinkTest
{
    /**
     * Saves a hazard with the given number and tagout flag. The flag decides whether a later link
     * must have an asset or location.
     */
    private static long hazard(String num, boolean tagouts) throws Exception
    {
        MboSetRemote set = MboTestSupport.getMboSet("HAZARD");
        MboRemote h = set.add();
        h.setValue("hazardnum", num);
        h.setValue("tagoutenabled", tagouts);
        set.save();
        return h.getLong("hazardid");
    }

    /**
     * A lexicon entry at MAINSITE for the hazard is what lets a link to that hazard fill in its
     * safetylexiconid.
     */
    private static long lexicon(long hazardId) throws Exception
    {
        MboSetRemote set = MboTestSupport.getMboSet("SAFETYLEXICON");
        MboRemote l = set.add();
        l.setValue("siteid", "MAINSITE");
        l.setValue("hazardid", hazardId);
        set.save();
        return l.getLong("safetylexiconid");
    }

    private static MboRemote link(MboRemote workAsset, long hazardId) throws Exception
    {
        // Adding through the work asset's relationship is what gives the link its spworkassetid,
        // as the first test asserts.
        MboRemote link = workAsset.getMboSet("SPLEXICONLINK").add();
        link.setValue("siteid", "MAINSITE");
        link.setValue("hazardid", hazardId);
        return link;
    }

    /**
     * Returns the error key of the MXException the save must throw. fail throws an AssertionError,
     * which this catch does not take, so a save that succeeds fails the test. The return null only
     * satisfies Java.
     */
    private static String errorKey(MboSetRemote set) throws Exception
    {
        try
        {
            set.save();
            fail();
            return null;
        }
        catch (MXException e)
        {
            return e.getErrorKey();
        }
    }

    @Test
    public void aLinkPointsAtTheLexiconEntryOfItsHazardOnce() throws Exception
    {
        long hazardId = hazard("TKH1", false);
        long lexiconId = lexicon(hazardId);
        // Has no lexicon entry, so it is used to provoke the NoSafetyLexicon refusal.
        long bare = hazard("TKH2", false);
        MboSetRemote workAssets = MboTestSupport.getMboSet("SPWORKASSET");
        MboRemote wa = workAssets.add();
        wa.setValue("siteid", "MAINSITE");
        MboRemote link = link(wa, hazardId);
        assertEquals(lexiconId, link.getLong("safetylexiconid"));
        assertEquals(wa.getLong("spworkassetid"), link.getLong("spworkassetid"));
        try
        {
            link.setValue("hazardid", bare);
            fail();
        }
        catch (MXException e)
        {
            assertEquals("NoSafetyLexicon", e.getErrorKey());
        }
        // The refused hazard is not kept, and the link still holds the first one.
        assertEquals(hazardId, link.getLong("hazardid"));
        // Saving first stores the original link, so the second link of the same hazard counts as a
        // duplicate at the next save.
        workAssets.save();
        link(wa, hazardId);
        assertEquals("DupLexLink", errorKey(workAssets));
    }

    @Test
    public void linksNeedAnOwnerAndTagoutHazardsAnAssetOrLocation() throws Exception
    {
        try
        {
            // Adding straight from the SPLEXICONLINK set, with no owner, is refused as soon as add
            // is called.
            MboTestSupport.getMboSet("SPLEXICONLINK").add();
            fail();
        }
        catch (MXAccessException e)
        {
            assertEquals("table_cannotadd", e.getErrorKey());
        }
        // With tagouts enabled, a link must name an asset or location, and this work asset has
        // neither.
        long hazardId = hazard("TKH3", true);
        lexicon(hazardId);
        MboSetRemote workAssets = MboTestSupport.getMboSet("SPWORKASSET");
        MboRemote wa = workAssets.add();
        wa.setValue("siteid", "MAINSITE");
        link(wa, hazardId);
        assertEquals("MustSpecifyRelAssetnumOrLocation", errorKey(workAssets));
    }
}
