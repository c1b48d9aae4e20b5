// Stand-in for outside code: the JDK's old JPEG codec, gone from the JDK; it hands on to
// javax.imageio.
package com.sun.image.codec.jpeg;

import java.io.InputStream;

public class JPEGCodec
{
    public static JPEGImageDecoder createJPEGDecoder(InputStream in)
    {
        return new JPEGImageDecoder(in);
    }
}
