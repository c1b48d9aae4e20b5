/*
 * Checks the default folder field of loggers and appenders. A new MAXLOGGER row starts with the
 * value of the mxe.logging.rootfolder property, and setting the field normalizes the path. Saving
 * writes the value back to that property, and a new MAXLOGAPPENDER row shows it but refuses
 * changes.
 */
package psdi.util.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.util.MXException;

public class FldDefltFolderTest
{
    /**
     * Reads the property's current value from MAXPROPVALUE, so it reflects what has been saved.
     */
    private static String rootFolder() throws Exception
    {
        MboSetRemote values = MboTestSupport.getMboSet("MAXPROPVALUE");
        values.setWhere("propname = 'mxe.logging.rootfolder'");
        return values.getMbo(0).getString("propvalue");
    }

    @Test
    public void theLoggerSetsTheRootFolderAndTheAppenderOnlyShowsIt() throws Exception
    {
        MboSetRemote loggers = MboTestSupport.getMboSet("MAXLOGGER");
        MboRemote logger = loggers.add();
        assertEquals(rootFolder(), logger.getString("defltfolder"));
        logger.setValue("logger", "fin");
        String folder = File.separator + "srv" + File.separator + "app";
        // On Unix the given /srv/app/, with its trailing separator, is expected to read back as
        // /srv/app/maximo/logs.
        logger.setValue("defltfolder", folder + File.separator);
        String expected = folder + File.separator + "maximo" + File.separator + "logs";
        assertEquals(expected, logger.getString("defltfolder"));
        loggers.save();
        // The logger's save is expected to write the normalized folder into the root folder
        // property.
        assertEquals(expected, rootFolder());

        MboRemote appender = MboTestSupport.getMboSet("MAXLOGAPPENDER").add();
        assertEquals(expected, appender.getString("defltfolder"));
        try
        {
            appender.setValue("defltfolder", "x");
            fail("changed");
        }
        catch (MXException e)
        {
            // The error key, not the message text, identifies the refusal as a read-only field.
            assertEquals("readonly", e.getErrorKey());
        }
    }
}
