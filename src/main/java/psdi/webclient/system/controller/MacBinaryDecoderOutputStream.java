package psdi.webclient.system.controller;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that takes a MacBinary encoded file and passes on only its data fork. The
 * 128-byte header gives the lengths: the secondary header (bytes 120-121), the data fork (bytes
 * 83-86) and the resource fork (bytes 87-90), all big-endian; each part after the header is
 * padded to a multiple of 128 bytes. Everything other than the data fork is dropped.
 */
public class MacBinaryDecoderOutputStream extends FilterOutputStream
{
	private static final int HEADER_LENGTH = 128;

	private byte[] header = new byte[HEADER_LENGTH];
	/**
	 * Nothing is passed on until all 128 header bytes have arrived.
	 */
	private int headerRead = 0;

	// bytes still to skip before the data fork (the padded secondary header)
	private long toSkip = 0;
	// data fork bytes still to pass on
	private long dataLeft = 0;

	public MacBinaryDecoderOutputStream(OutputStream out)
	{
		super(out);
	}

	public void write(int b) throws IOException
	{
		if (headerRead < HEADER_LENGTH)
		{
			header[headerRead++] = (byte) b;
			if (headerRead == HEADER_LENGTH)
				readHeader();
			return;
		}
		if (toSkip > 0)
		{
			toSkip--;
			return;
		}
		if (dataLeft > 0)
		{
			dataLeft--;
			out.write(b);
		}
		// the padding and the resource fork are dropped
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		int end = off + len;
		int i = off;
		// the header and the skipped part go byte by byte, the data fork in blocks
		while (i < end && (headerRead < HEADER_LENGTH || toSkip > 0))
			write(b[i++]);
		// Data past the data fork in this block, padding and resource fork, is dropped.
		if (i < end && dataLeft > 0)
		{
			// n is at most end - i, so the cast cannot overflow.
			int n = (int) Math.min(dataLeft, end - i);
			out.write(b, i, n);
			dataLeft -= n;
		}
	}

	private void readHeader() throws IOException
	{
		// byte 0 is always zero in a MacBinary header, and the name length (byte 1) is 1 to 63
		if (header[0] != 0 || header[1] < 1 || header[1] > 63)
			throw new IOException("Not a MacBinary stream");
		// Read unsigned into a long, so lengths up to 4 GiB stay positive.
		dataLeft = readInt(83);
		int secondaryLength = ((header[120] & 0xff) << 8) | (header[121] & 0xff);
		// For example, a secondary header of 200 bytes skips 256 bytes, and one of 0 bytes skips
		// nothing.
		toSkip = padded(secondaryLength);
	}

	private long readInt(int offset)
	{
		return ((long) (header[offset] & 0xff) << 24) | ((header[offset + 1] & 0xff) << 16) | ((header[offset + 2] & 0xff) << 8) | (header[offset + 3] & 0xff);
	}

	private static long padded(long length)
	{
		// For example, 129 gives 256, 128 stays 128 and 0 stays 0.
		return (length + HEADER_LENGTH - 1) / HEADER_LENGTH * HEADER_LENGTH;
	}
}
