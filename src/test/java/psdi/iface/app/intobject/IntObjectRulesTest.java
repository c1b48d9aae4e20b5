package psdi.iface.app.intobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.util.MXException;

public class IntObjectRulesTest
{
    /**
     * Returns the detail row of the object in the structure, walking the set until getMbo returns
     * null.
     */
    private static MboRemote detail(String structure, String object) throws Exception
    {
        MboSetRemote structures = MboTestSupport.getMboSet("MAXINTOBJECT");
        structures.setWhere("intobjectname = '" + structure + "'");
        MboSetRemote details = structures.getMbo(0).getMboSet("MAXINTOBJDETAIL");
        for (int i = 0; details.getMbo(i) != null; i++)
        {
            if (details.getMbo(i).getString("objectname").equals(object))
                return details.getMbo(i);
        }
        // Reached on an empty set too, so a structure without that object fails the test here
        // instead of handing back null.
        throw new AssertionError(object);
    }

    @Test
    public void theRelationFromTheParentGivesItsCardinalityAndJoinAndOthersAreRefused() throws Exception
    {
        MboRemote detail = detail("MXINTOBJECT", "MAXINTOBJDETAIL");
        MboSetRemote list = detail.getList("relation");
        assertEquals("MAXINTOBJDETAIL", list.getMbo(0).getString("relation"));
        // The list shows the name in upper case and this sets it in lower case, so the name must
        // be matched without regard to case. Setting it fills in the cardinality and the join
        // flag.
        detail.setValue("relation", "maxintobjdetail");
        assertEquals("MULTIPLE", detail.getString("relationcardinality"));
        assertTrue(detail.getBoolean("relationjoinrequired"));
        try
        {
            detail.setValue("relation", "MAXINTOBJAPP");
            fail("a relationship to another object taken");
        }
        catch (MXException e)
        {
            assertEquals("InvalidRelationshipName", e.getErrorKey());
        }
        // Clearing the relation must clear the cardinality derived from it.
        detail.setValueNull("relation");
        assertTrue(detail.isNull("relationcardinality"));
    }

    @Test
    public void anAttributeLeftOutTakesItsObjectAndTypeFromTheList() throws Exception
    {
        // The row is added through the EXCLUDE relation, so its structure, object and field type
        // come from the parent detail and not from setValue.
        MboRemote col = detail("MXASSET", "ASSET").getMboSet("EXCLUDE").add();
        assertEquals("MXASSET", col.getString("intobjectname"));
        assertEquals("ASSET", col.getString("objectname"));
        assertEquals("EXCLUDE", col.getString("intobjfldtype"));
        assertEquals("MAXADMIN", col.getString("changeby"));
    }
}
