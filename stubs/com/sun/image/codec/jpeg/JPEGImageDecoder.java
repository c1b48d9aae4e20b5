// Stand-in for outside code: the JDK's old JPEG codec, gone from the JDK; it hands on to
// javax.imageio.
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class JPEGImageDecoder
{
    private final InputStream in;

    JPEGImageDecoder(InputStream in)
    {
        this.in = in;
    }

    /**
     * ImageIO.read gives null here when no reader takes the stream, unlike the old JDK decoder,
     * which threw.
     */
    public BufferedImage decodeAsBufferedImage() throws IOException
    {
        return ImageIO.read(in);
    }
}
