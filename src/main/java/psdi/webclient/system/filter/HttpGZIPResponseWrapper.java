package psdi.webclient.system.filter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * A response whose body goes out GZIP compressed. The compressed stream (and the
 * Content-Encoding header) starts with the first byte of the body, so that a response without
 * a body (a redirect, an error) goes out as it is. The length of the body changes, so a length
 * set on the response is dropped.
 */
public class HttpGZIPResponseWrapper extends HttpServletResponseWrapper
{
	private GZIPServletStream stream;
	private PrintWriter writer;

	public HttpGZIPResponseWrapper(HttpServletResponse response)
	{
		super(response);
	}

	public ServletOutputStream getOutputStream() throws IOException
	{
		// A body goes through either the stream or the writer, never both.
		if (writer != null)
			throw new IllegalStateException("getWriter() has already been called on this response.");
		if (stream == null)
			stream = new GZIPServletStream();
		return stream;
	}

	public PrintWriter getWriter() throws IOException
	{
		if (writer == null)
		{
			if (stream != null)
				throw new IllegalStateException("getOutputStream() has already been called on this response.");
			stream = new GZIPServletStream();
			// Characters are encoded in the encoding set when the writer is made, before
			// compression; a later change of encoding does not reach them.
			writer = new PrintWriter(new OutputStreamWriter(stream, getCharacterEncoding()));
		}
		return writer;
	}

	/**
	 * Dropped, since the compressed length differs and is not known before the end.
	 */
	public void setContentLength(int len)
	{
	}

	public void setContentLengthLong(long len)
	{
	}

	public void setHeader(String name, String value)
	{
		// The same for a length set as a header, whatever the case of its name.
		if (!"content-length".equalsIgnoreCase(name))
			super.setHeader(name, value);
	}

	public void addHeader(String name, String value)
	{
		if (!"content-length".equalsIgnoreCase(name))
			super.addHeader(name, value);
	}

	public void flushBuffer() throws IOException
	{
		if (writer != null)
			writer.flush();
		else if (stream != null)
			stream.flush();
	}

	public void resetBuffer()
	{
		// Bytes have already gone into the compressed stream and the header is set, so they cannot
		// be taken back.
		if (stream != null && stream.gzip != null)
			throw new IllegalStateException("The compressed body has begun.");
		super.resetBuffer();
	}

	/**
	 * Ends the compressed body: what the writer holds is written and the GZIP trailer follows.
	 */
	public void finishResponse() throws IOException
	{
		// Must run once the body is written: without it the GZIP trailer is never sent and the
		// body arrives cut off.
		if (writer != null)
			writer.close();
		else if (stream != null)
			stream.close();
	}

	private class GZIPServletStream extends ServletOutputStream
	{
		GZIPOutputStream gzip;
		boolean closed;

		private GZIPOutputStream open() throws IOException
		{
			// Writing after the close fails rather than starting a second GZIP stream.
			if (closed)
				throw new IOException("The response stream is closed.");
			if (gzip == null)
			{
				HttpServletResponse response = (HttpServletResponse)getResponse();
				// Set only at the first byte, so a response without a body carries no
				// Content-Encoding.
				response.setHeader("Content-Encoding", "gzip");
				// Lets caches keep the compressed and plain bodies apart by the request's
				// Accept-Encoding.
				response.addHeader("Vary", "Accept-Encoding");
				gzip = new GZIPOutputStream(response.getOutputStream());
			}
			return gzip;
		}

		public void write(int b) throws IOException
		{
			open().write(b);
		}

		public void write(byte[] b, int off, int len) throws IOException
		{
			// A zero-length write does not start the compressed body.
			if (len > 0)
				open().write(b, off, len);
		}

		public void flush() throws IOException
		{
			// Without sync flush the deflater may keep recent bytes until close, so a flush can
			// send less than was written.
			if (gzip != null)
				gzip.flush();
		}

		public void close() throws IOException
		{
			// A second close does nothing.
			if (closed)
				return;
			closed = true;
			// A stream never written to closes without sending anything.
			if (gzip != null)
				gzip.close();
		}

		public boolean isReady()
		{
			return true;
		}

		public void setWriteListener(WriteListener listener)
		{
			// Only blocking writes are supported: isReady is always true and no listener is taken.
			throw new UnsupportedOperationException();
		}
	}
}
