/*
 * Checks the manufacturer name that a manufacturer variant points to. It may not be the variant's
 * own name or another variant's name, and a name already used as a target is accepted.
 */
package psdi.app.dpammanu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.util.MXException;

public class FldManufacturerNameTest
{
    /**
     * Passes only when setting the manufacturer name throws MXException with the given key.
     */
    private static void assertRefused(MboRemote variant, String target, String key) throws Exception
    {
        try
        {
            variant.setValue("manufacturername", target);
            fail(target + " accepted");
        }
        catch (MXException e)
        {
            assertEquals(key, e.getErrorKey());
        }
    }

    @Test
    public void targetMayBeNewButNotAVariant() throws Exception
    {
        MboSetRemote variants = MboTestSupport.getMboSet("DPAMMANUVARIANT");
        MboRemote ibmCorp = variants.add();
        ibmCorp.setValue("variantname", "IBM Corp.");
        ibmCorp.setValue("manufacturername", "IBM");
        variants.save();

        MboRemote intl = variants.add();
        intl.setValue("variantname", "Intl Business Machines");
        assertRefused(intl, "Intl Business Machines", "targetIsOwnVariant");
        // Lower-case ibm corp. still matches the saved variant IBM Corp., so the comparison is
        // expected to ignore case.
        assertRefused(intl, "ibm corp.", "targetIsVariant");
        intl.setValue("manufacturername", "IBM");
        assertEquals("IBM", intl.getString("manufacturername"));
    }
}
