/*
 * Wraps a response so that each body byte passes through a CountingStream, which forwards it to
 * the wrapped response's stream and adds it to a count. The stream and the writer exclude each
 * other, and the writer also writes through a CountingStream, so characters are counted as encoded
 * bytes. The writer buffers, so getByteCount and finishResponse flush it before its bytes reach
 * the count.
 */
package psdi.webclient.system.filter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * A response that counts the bytes of its body as they go on to the response it wraps.
 */
public class HttpThroughputResponseWrapper extends HttpServletResponseWrapper
{
	private CountingStream stream;
	private PrintWriter writer;

	public HttpThroughputResponseWrapper(HttpServletResponse response)
	{
		super(response);
	}

	public ServletOutputStream getOutputStream() throws IOException
	{
		if (writer != null)
			throw new IllegalStateException("getWriter() has already been called on this response.");
		if (stream == null)
			stream = new CountingStream(getResponse().getOutputStream());
		return stream;
	}

	public PrintWriter getWriter() throws IOException
	{
		if (writer == null)
		{
			if (stream != null)
				throw new IllegalStateException("getOutputStream() has already been called on this response.");
			stream = new CountingStream(getResponse().getOutputStream());
			// The count is of bytes in the response's character encoding: under UTF-8, "é" counts
			// 2.
			writer = new PrintWriter(new OutputStreamWriter(stream, getCharacterEncoding()));
		}
		return writer;
	}

	public void flushBuffer() throws IOException
	{
		if (writer != null)
			writer.flush();
		// The writer is flushed first so that its buffered characters are part of what the wrapped
		// response flushes.
		super.flushBuffer();
	}

	/**
	 * The bytes of the body so far; characters that the writer still holds are sent on first.
	 */
	public long getByteCount()
	{
		if (writer != null)
			writer.flush();
		// 0 when neither the stream nor the writer was asked for.
		return stream == null ? 0 : stream.count;
	}

	/**
	 * Sends on what the writer still holds.
	 */
	public void finishResponse() throws IOException
	{
		if (writer != null)
			writer.flush();
		else if (stream != null)
			stream.flush();
	}

	private static class CountingStream extends ServletOutputStream
	{
		private final ServletOutputStream out;
		/**
		 * Grows only after the wrapped write returns, so bytes of a write that throws are not
		 * counted.
		 */
		long count;

		CountingStream(ServletOutputStream out)
		{
			this.out = out;
		}

		public void write(int b) throws IOException
		{
			out.write(b);
			count++;
		}

		public void write(byte[] b, int off, int len) throws IOException
		{
			out.write(b, off, len);
			// Adds len alone: write(b, 4, 10) adds 10.
			count += len;
		}

		public void flush() throws IOException
		{
			out.flush();
		}

		public void close() throws IOException
		{
			out.close();
		}

		public boolean isReady()
		{
			return out.isReady();
		}

		public void setWriteListener(WriteListener listener)
		{
			out.setWriteListener(listener);
		}
	}
}
