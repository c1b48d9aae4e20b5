package psdi.iface.router;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers of the handlers.
 */
public class Util
{
    private Util()
    {
    }

    /**
     * The bytes of the stream to its end.
     */
    public static byte[] getByteArrayFromInputStream(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until read gives -1, so this blocks until the stream ends; the stream is not
        // closed here.
        for (int n; (n = in.read(buf)) != -1; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }
}
