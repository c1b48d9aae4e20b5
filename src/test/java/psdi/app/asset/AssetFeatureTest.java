/*
 * Checks how asset features react when a reference point moves, when a duplicate is saved and when
 * a start reference would point back at the feature itself. Each test seeds an asset and its
 * features through AssetTestData. It links them by direct SQL updates, because the feature ids
 * exist only after the rows are written. It then reads a feature back by id, changes and saves it
 * through its set, and reads the affected rows again to compare measures, history rows and error
 * keys. Yes/no questions are answered by posting input under the question's id against the set's
 * user info, saving again and then clearing that input.
 */
package psdi.app.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;

public class AssetFeatureTest
{
    /**
     * Filters a fresh ASSETFEATURE set on the given id and returns its first row, so every
     * assertion reads values as saved rather than from the object that was changed.
     */
    private static MboRemote read(long id) throws Exception
    {
        MboSetRemote set = MboTestSupport.getMboSet("ASSETFEATURE");
        set.setWhere("assetfeatureid = " + id);
        return set.getMbo(0);
    }

    @Test
    public void movingAReferencePointShiftsTheFeaturesMeasuredFromItAndKeepsTheirHistory() throws Exception
    {
        AssetTestData.asset("AF1", true);
        long ref = AssetTestData.feature("AF1", "POST", "P1", 10, 10);
        long dependent = AssetTestData.feature("AF1", "SIGN", "S1", 12, 15);
        // Marks the first feature as a linear reference point, and the next update measures the
        // second feature from it; only the start is linked, no end reference is set.
        AssetTestData.exec("update assetfeature set islinearref = 1, assetlocrelationid = 1 where assetfeatureid = ?", ref);
        AssetTestData.exec("update assetfeature set startassetfeatureid = ? where assetfeatureid = ?", ref, dependent);

        MboRemote moved = read(ref);
        // Moving the start from 10 to 11.5 is a shift of 1.5, which the dependent's start should
        // follow: 12 becomes 13.5.
        moved.setValue("startmeasure", 11.5D, 2L);
        moved.getThisMboSet().save();

        assertEquals(13.5D, read(dependent).getDouble("startmeasure"), 0.0001D);
        // The end stays at 15 because the dependent is measured from the reference point only
        // through its start.
        assertEquals(15.0D, read(dependent).getDouble("endmeasure"), 0.0001D);
        MboSetRemote hist = MboTestSupport.getMboSet("ASSETFEATUREHIST");
        hist.setWhere("assetfeatureid = " + dependent);
        // The shift leaves two history rows for the dependent: the earlier one, now closed with a
        // removed date, and the one still open.
        assertEquals(2, hist.count());
        hist.setWhere("assetfeatureid = " + dependent + " and removeddate is null");
        hist.reset();
        assertEquals(1, hist.count());

        try
        {
            // The reference point still has a feature measured from it, so deleting it must be
            // refused with the key below.
            read(ref).delete();
            fail("a reference point in use was deleted");
        }
        catch (MXApplicationException e)
        {
            assertEquals("referencepoint_canotdelete", e.getErrorKey());
        }
    }

    @Test
    public void aDuplicateFeatureIsQuestionedAndTheAnswerClearsItsLabel() throws Exception
    {
        AssetTestData.asset("AF2", true);
        MboSetRemote set = MboTestSupport.getMboSet("ASSETFEATURE");
        // Two new rows share asset, site, feature, label and start measure, so the first save
        // finds them duplicates.
        for (int i = 0; i < 2; i++)
        {
            MboRemote af = set.add();
            af.setValue("assetnum", "AF2");
            af.setValue("siteid", "S1");
            af.setValue("feature", "POST");
            af.setValue("label", "DUP");
            af.setValue("startmeasure", 4.0D);
        }
        try
        {
            set.save();
            fail("the duplicate was not questioned");
        }
        catch (MXApplicationYesNoCancelException e)
        {
            assertEquals("featureoffsetmeasdupe", e.getErrorKey());
        }
        // The answer to the duplicate question goes under the question's id against the set's user
        // info, so the second save runs on. It is cleared afterwards so it does not answer a later
        // question.
        MboTestSupport.server().postUserInput("AssetFeatureId", 4, set.getUserInfo());
        set.save();
        MboTestSupport.server().clearUserInput(set.getUserInfo());
        // Exactly one of the two rows loses its label: the != between the two null checks holds
        // only when one label is null and the other is not.
        assertTrue(set.getMbo(0).isNull("label") != set.getMbo(1).isNull("label"));
    }

    @Test
    public void aStartReferenceMustNotBeMeasuredFromTheFeatureItself() throws Exception
    {
        AssetTestData.asset("AF3", true);
        long first = AssetTestData.feature("AF3", "POST", "A", 1, 1);
        long second = AssetTestData.feature("AF3", "POST", "B", 2, 2);
        // Measures B from A, so A taking B as its own start reference would make each measured
        // from the other.
        AssetTestData.exec("update assetfeature set startassetfeatureid = ? where assetfeatureid = ?", first, second);
        MboRemote af = read(first);
        af.setValue("startassetfeatureid", second, 11L);
        try
        {
            // Naming B by its label completes the loop and is refused, and the startassetfeatureid
            // just set does not let it through.
            af.setValue("startfeaturelabel", "B");
            fail("a reference point defined by the feature itself was taken");
        }
        catch (MXApplicationException e)
        {
            assertEquals("refptdefinedbycurassetfeat", e.getErrorKey());
        }
    }

    @Test
    public void theNewHistoryOfAShiftedFeatureHoldsItsShiftedMeasures() throws Exception
    {
        AssetTestData.asset("AF4", true);
        long ref = AssetTestData.feature("AF4", "POST", "P4", 10, 10);
        long dependent = AssetTestData.feature("AF4", "SIGN", "S4", 12, 15);
        AssetTestData.exec("update assetfeature set islinearref = 1, assetlocrelationid = 1 where assetfeatureid = ?", ref);
        AssetTestData.exec("update assetfeature set startassetfeatureid = ? where assetfeatureid = ?", ref, dependent);

        MboRemote moved = read(ref);
        moved.setValue("startmeasure", 11.5D, 2L);
        moved.getThisMboSet().save();

        MboSetRemote hist = MboTestSupport.getMboSet("ASSETFEATUREHIST");
        // The history row without a removed date is the current one, and it must hold the shifted
        // measures: 13.5 and the unchanged 15.
        hist.setWhere("assetfeatureid = " + dependent + " and removeddate is null");
        assertEquals(13.5D, hist.getMbo(0).getDouble("startmeasure"), 0.0001D);
        assertEquals(15.0D, hist.getMbo(0).getDouble("endmeasure"), 0.0001D);
    }

    @Test
    public void aShiftedReferencePointMeasuredFromAnotherQueuesItsOwnDependents() throws Exception
    {
        AssetTestData.asset("AF5", true);
        long a = AssetTestData.feature("AF5", "POST", "A5", 10, 10);
        long b = AssetTestData.feature("AF5", "POST", "B5", 12, 12);
        long c = AssetTestData.feature("AF5", "POST", "C5", 14, 14);
        long d = AssetTestData.feature("AF5", "SIGN", "D5", 16, 16);
        AssetTestData.exec("update assetfeature set islinearref = 1, assetlocrelationid = 1 where assetfeatureid = ?", a);
        // Builds a chain A to B to C to D in which B and C are reference points themselves, so a
        // shift of A has to pass down each link.
        AssetTestData.exec("update assetfeature set islinearref = 1, startassetfeatureid = ? where assetfeatureid = ?", a, b);
        AssetTestData.exec("update assetfeature set islinearref = 1, startassetfeatureid = ? where assetfeatureid = ?", b, c);
        AssetTestData.exec("update assetfeature set startassetfeatureid = ? where assetfeatureid = ?", c, d);

        MboRemote moved = read(a);
        moved.setValue("startmeasure", 11.0D, 2L);
        // Moving A from 10 to 11 shifts everything below by 1: C goes from 14 to 15 and D from 16
        // to 17, which D reaches only through C and B.
        moved.getThisMboSet().save();

        assertEquals(15.0D, read(c).getDouble("startmeasure"), 0.0001D);
        assertEquals(17.0D, read(d).getDouble("startmeasure"), 0.0001D);
    }

    @Test
    public void metersMeasuredFromAMovedReferencePointAndFromItsDependentsMoveWithThem() throws Exception
    {
        AssetTestData.asset("AF6", true);
        long ref = AssetTestData.feature("AF6", "POST", "P6", 10, 10);
        long dependent = AssetTestData.feature("AF6", "SIGN", "S6", 12, 12);
        // No assetlocrelationid is set here, unlike the other moves, and the save below is
        // expected to stop with a question instead.
        AssetTestData.exec("update assetfeature set islinearref = 1 where assetfeatureid = ?", ref);
        AssetTestData.exec("update assetfeature set startassetfeatureid = ? where assetfeatureid = ?", ref, dependent);
        String meter = "insert into assetmeter (assetmeterid, assetnum, siteid, startmeasure, startassetfeatureid) values (?, 'AF6', 'S1', ?, ?)";
        // One meter starts at 20 measured from the reference point and the other at 30 measured
        // from the dependent; both should follow the shift of 1.5.
        AssetTestData.exec(meter, 9060001L, 20.0D, ref);
        AssetTestData.exec(meter, 9060002L, 30.0D, dependent);

        MboRemote moved = read(ref);
        moved.setValue("startmeasure", 11.5D, 2L);
        try
        {
            // The first save stops with the question whether to move a reference point in use;
            // nothing has moved yet.
            moved.getThisMboSet().save();
            fail("the move of a reference point in use was not questioned");
        }
        catch (MXApplicationYesNoCancelException e)
        {
            assertEquals("referencepointisused", e.getErrorKey());
        }
        // The answer is posted under the question's id and the save repeated, and the input is
        // cleared again after that save.
        MboTestSupport.server().postUserInput("AssetFeatureRefId", 8, moved.getUserInfo());
        moved.getThisMboSet().save();
        MboTestSupport.server().clearUserInput(moved.getUserInfo());

        MboSetRemote meters = MboTestSupport.getMboSet("ASSETMETER");
        meters.setWhere("assetnum = 'AF6'");
        meters.setOrderBy("assetmeterid");
        // Ordered by id, the first meter is the one measured directly from the reference point: 20
        // + 1.5 = 21.5. The second follows the dependent: 30 + 1.5 = 31.5.
        assertEquals(21.5D, meters.getMbo(0).getDouble("startmeasure"), 0.0001D);
        assertEquals(31.5D, meters.getMbo(1).getDouble("startmeasure"), 0.0001D);
    }

    @Test
    public void aReferencePointWithTwoReferencePointsMeasuredFromItMovesThemBoth() throws Exception
    {
        AssetTestData.asset("AF7", true);
        long ref = AssetTestData.feature("AF7", "POST", "P7", 10, 10);
        long first = AssetTestData.feature("AF7", "POST", "Q7", 12, 12);
        long second = AssetTestData.feature("AF7", "POST", "R7", 14, 14);
        AssetTestData.exec("update assetfeature set islinearref = 1, assetlocrelationid = 1 where assetfeatureid = ?", ref);
        // Also rewrites the ids of the two dependents to fixed values, which is why the reads
        // below use those values and not the ids returned earlier.
        String dependent = "update assetfeature set assetfeatureid = ?, islinearref = 1, startassetfeatureid = ? where assetfeatureid = ?";
        AssetTestData.exec(dependent, 9070011L, ref, first);
        AssetTestData.exec(dependent, 9070022L, ref, second);

        MboRemote moved = read(ref);
        moved.setValue("startmeasure", 11.0D, 2L);
        moved.getThisMboSet().save();

        // Both dependents follow a shift of 1 from 10 to 11: 12 becomes 13 and 14 becomes 15.
        assertEquals(13.0D, read(9070011L).getDouble("startmeasure"), 0.0001D);
        assertEquals(15.0D, read(9070022L).getDouble("startmeasure"), 0.0001D);
    }

    @Test
    public void aReferencePointMovedTwiceShiftsItsDependentByEachMove() throws Exception
    {
        AssetTestData.asset("AF8", true);
        long ref = AssetTestData.feature("AF8", "POST", "P8", 10, 10);
        long dependent = AssetTestData.feature("AF8", "SIGN", "S8", 12, 12);
        AssetTestData.exec("update assetfeature set islinearref = 1, assetlocrelationid = 1 where assetfeatureid = ?", ref);
        AssetTestData.exec("update assetfeature set startassetfeatureid = ? where assetfeatureid = ?", ref, dependent);

        MboRemote moved = read(ref);
        // The same object is moved and saved twice: 10 to 11, then 11 to 13. The dependent has to
        // take both shifts, 1 and then 2, so 12 becomes 15.
        moved.setValue("startmeasure", 11.0D, 2L);
        moved.getThisMboSet().save();
        moved.setValue("startmeasure", 13.0D, 2L);
        moved.getThisMboSet().save();

        assertEquals(15.0D, read(dependent).getDouble("startmeasure"), 0.0001D);
    }
}
