package psdi.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the program's configuration properties.
 */
public class MXProperties
{
    private MXProperties()
    {
    }

    /**
     * Loads the properties from the stream; with closeStream the stream is closed once read.
     * A missing stream is an error, as the program cannot start without its properties.
     */
    public static Properties loadProperties(InputStream in, boolean closeStream)
        throws MXSystemException
    {
        // A null stream and an unreadable one raise the same system#nopropertiesfile.
        if (in == null)
            throw new MXSystemException("system", "nopropertiesfile");
        Properties properties = new Properties();
        try
        {
            properties.load(in);
        }
        catch (IOException e)
        {
            throw new MXSystemException("system", "nopropertiesfile", e);
        }
        finally
        {
            // The finally block closes the stream even when load failed. A failing close is
            // ignored so it cannot hide that result. Without closeStream, the caller must close
            // it.
            if (closeStream)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        return properties;
    }
}
