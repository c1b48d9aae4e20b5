/*
 * Checks that a classification set given an originating object lists only the classes with a
 * use-with row for that object. Three classes are saved: one for LOCATIONS, one for ASSET and one
 * with no use-with row. The set for locations is expected to hold the first alone.
 */
package psdi.app.assetcatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;

public class ClassStructureSetTest
{
    /**
     * Adds a class whose classification id equals its id. Where an object name is given, it also
     * adds a use-with row with that uid linking the class to the object.
     */
    private static void addClass(MboSetRemote classes, MboSetRemote useWith, String id, String object, long uid) throws Exception
    {
        MboRemote c = classes.addAtEnd();
        c.setValue("classstructureid", id);
        c.setValue("classificationid", id);
        if (object != null)
        {
            MboRemote u = useWith.addAtEnd();
            u.setValue("classusewithid", uid);
            u.setValue("classstructureid", id);
            u.setValue("objectname", object);
        }
    }

    @Test
    public void anObjectIsOfferedOnlyTheClassesUsableWithIt() throws Exception
    {
        MboSetRemote classes = MboTestSupport.getMboSet("CLASSSTRUCTURE");
        MboSetRemote useWith = MboTestSupport.getMboSet("CLASSUSEWITH");
        addClass(classes, useWith, "CSLO1", "LOCATIONS", 91001);
        addClass(classes, useWith, "CSAS1", "ASSET", 91002);
        addClass(classes, useWith, "CSNONE", null, 0);
        classes.save();
        useWith.save();

        ClassStructureSetRemote set = (ClassStructureSetRemote)MboTestSupport.getMboSet("CLASSSTRUCTURE");
        // Given in lower case while the use-with row holds LOCATIONS, so the match is expected to
        // ignore case.
        set.setOriginatingObject("locations");
        assertEquals(1, set.count());
        ClassStructureRemote loc = (ClassStructureRemote)set.getMbo(0);
        assertEquals("CSLO1", loc.getString("classstructureid"));
        assertNotNull(loc.getUseWith("LOCATIONS"));
        assertNull(loc.getUseWith("ASSET"));
    }
}
