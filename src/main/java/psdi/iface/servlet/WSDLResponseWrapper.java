/*
 * Routes both getOutputStream and getWriter into one in-memory buffer instead of the wrapped
 * response, and getData returns the bytes gathered.
 */
package psdi.iface.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Holds what the servlet writes, so that the filter can rewrite the WSDL before it is sent.
 */
public class WSDLResponseWrapper extends HttpServletResponseWrapper
{
	private final ByteArrayOutputStream data = new ByteArrayOutputStream();
	private PrintWriter writer = null;

	public WSDLResponseWrapper(HttpServletResponse response)
	{
		super(response);
	}

	public ServletOutputStream getOutputStream()
	{
		// Each call returns a new stream over the same buffer. It always reports ready because
		// writes go to memory, and the write listener is ignored.
		return new ServletOutputStream()
		{
			public void write(int b)
			{
				data.write(b);
			}

			public boolean isReady()
			{
				return true;
			}

			public void setWriteListener(WriteListener listener)
			{
			}
		};
	}

	public PrintWriter getWriter() throws IOException
	{
		if (writer == null)
			writer = new PrintWriter(new OutputStreamWriter(data, "UTF-8"));
		return writer;
	}

	public void setContentLength(int len)
	{
	}

	public byte[] getData()
	{
		// The writer buffers its UTF-8 text, so without this flush the last characters written
		// could be missing from the result.
		if (writer != null)
			writer.flush();
		return data.toByteArray();
	}
}
