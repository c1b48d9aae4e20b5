package psdi.webclient.system.filter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * A response that holds its body instead of sending it, so that a filter can change it and send
 * it itself: getData gives the bytes written through the stream or the writer (in the response's
 * character encoding). The held body is not sent by a flush, and a length set on the response is
 * dropped, since the filter's body may differ in length.
 */
public class HttpResponseModifyWrapperToBytes extends HttpServletResponseWrapper
{
	/**
	 * The stream and the writer both write into this buffer; only one of them is ever made.
	 */
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private ServletOutputStream stream;
	private PrintWriter writer;

	public HttpResponseModifyWrapperToBytes(HttpServletResponse response)
	{
		super(response);
	}

	public ServletOutputStream getOutputStream() throws IOException
	{
		if (writer != null)
			throw new IllegalStateException("getWriter() has already been called on this response.");
		if (stream == null)
			stream = new BufferStream(buffer);
		return stream;
	}

	public PrintWriter getWriter() throws IOException
	{
		if (writer == null)
		{
			if (stream != null)
				throw new IllegalStateException("getOutputStream() has already been called on this response.");
			// Characters are encoded in the encoding in force when the writer is made.
			writer = new PrintWriter(new OutputStreamWriter(buffer, getCharacterEncoding()));
		}
		return writer;
	}

	public void setContentLength(int len)
	{
	}

	public void setContentLengthLong(long len)
	{
	}

	public void setHeader(String name, String value)
	{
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
		// Characters are only encoded into the buffer; the wrapped response's flushBuffer is not
		// called, so nothing is committed.
		if (writer != null)
			writer.flush();
	}

	public void resetBuffer()
	{
		// Flushed first, so characters the writer still held do not land in the buffer after the
		// reset.
		if (writer != null)
			writer.flush();
		buffer.reset();
	}

	public void reset()
	{
		// The wrapped response clears its headers and status; the held body is cleared here.
		super.reset();
		resetBuffer();
	}

	/**
	 * The body written so far.
	 */
	public byte[] getData()
	{
		if (writer != null)
			writer.flush();
		return buffer.toByteArray();
	}

	/**
	 * Writes go only to the buffer; flush and close keep OutputStream's defaults, which do
	 * nothing.
	 */
	static class BufferStream extends ServletOutputStream
	{
		private final ByteArrayOutputStream buffer;

		BufferStream(ByteArrayOutputStream buffer)
		{
			this.buffer = buffer;
		}

		public void write(int b)
		{
			buffer.write(b);
		}

		public void write(byte[] b, int off, int len)
		{
			buffer.write(b, off, len);
		}

		public boolean isReady()
		{
			return true;
		}

		public void setWriteListener(WriteListener listener)
		{
			// Only blocking writes: isReady is always true and no listener is taken.
			throw new UnsupportedOperationException();
		}
	}
}
