package psdi.webclient.system.filter;

import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * A response that holds its body as characters, for a filter that changes the text and writes
 * it through the response's writer: getData gives what was written through the writer, or the
 * bytes written through the stream read in the response's character encoding.
 */
public class HttpResponseModifyWrapper extends HttpServletResponseWrapper
{
	/**
	 * Only one of the two buffers fills, depending on which of getWriter and getOutputStream was
	 * called first.
	 */
	private final CharArrayWriter chars = new CharArrayWriter();
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private PrintWriter writer;
	private ServletOutputStream stream;

	public HttpResponseModifyWrapper(HttpServletResponse response)
	{
		super(response);
	}

	public PrintWriter getWriter()
	{
		if (stream != null)
			throw new IllegalStateException("getOutputStream() has already been called on this response.");
		if (writer == null)
			writer = new PrintWriter(chars);
		return writer;
	}

	public ServletOutputStream getOutputStream()
	{
		if (writer != null)
			throw new IllegalStateException("getWriter() has already been called on this response.");
		if (stream == null)
			stream = new HttpResponseModifyWrapperToBytes.BufferStream(bytes);
		return stream;
	}

	/**
	 * Dropped, since the changed text may differ in length.
	 */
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

	/**
	 * Flushes into the character buffer only; nothing reaches the client.
	 */
	public void flushBuffer()
	{
		if (writer != null)
			writer.flush();
	}

	public void resetBuffer()
	{
		// Flushed first, so characters the writer still held do not land in the buffer after the
		// reset.
		if (writer != null)
			writer.flush();
		chars.reset();
		bytes.reset();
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
	public char[] getData() throws UnsupportedEncodingException
	{
		if (stream != null)
			return bytes.toString(getCharacterEncoding()).toCharArray();
		if (writer != null)
			writer.flush();
		return chars.toCharArray();
	}
}
