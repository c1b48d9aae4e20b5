package psdi.webclient.system.filter;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Filter used to GZIP compress the Response if the requesting browser specifies
 * that it can accept it.
 * <p>
 * 
 * 
 */
public class HttpGZIPFilter implements Filter
{
	FilterConfig fc;

	/**
	 * Implemented from the Filter interface.
	 * 
	 * @param req
	 *            ServletRequest
	 * @param res
	 *            ServletResponse
	 * @param chain
	 *            FilterChain
	 * @exception IOException
	 * @exception ServletException
	 */
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException
	{
		if (req instanceof HttpServletRequest)
		{ // check if this is an http request
			try
			{
				String event = req.getParameter("event");
				// These events pass through uncompressed.
				if ((event != null) && (event.equals("importapp") || event.equals("render_xls") || event.equals("exportapp") || event.equals("exportxml") || event.equals("exportall") || event.equals("exportsql")))
				{
					chain.doFilter(req, res);
					return;
				}

				String aec = ((HttpServletRequest)req).getHeader("accept-encoding");

				// A plain substring test, so any mention of gzip counts, even with q=0.
				if ((aec != null) && (aec.indexOf("gzip") != -1))
				{ // GZIP encoding is supported

					HttpGZIPResponseWrapper wrappedResponse = new HttpGZIPResponseWrapper(
							(HttpServletResponse) res);

					// Every filter init parameter is added as a response header, but only on the
					// compressed path.
					Enumeration e = fc.getInitParameterNames();
					while (e.hasMoreElements())
					{
						String headerName = (String) e.nextElement();
						wrappedResponse.addHeader(headerName, fc
								.getInitParameter(headerName));
					}

					chain.doFilter(req, wrappedResponse);
					// Must run after the chain so the compressed stream is completed.
					wrappedResponse.finishResponse();
					return;
				}
				chain.doFilter(req, res);
				return;
			}
			catch (ProtocolException p)
			{
				// A ProtocolException thrown from the wrapped chain makes the chain run a second
				// time.
				chain.doFilter(req, res);
				return;
			}
		}
	}

	/**
	 * Implemented from the Filter interface.
	 * 
	 * @param filterConfig
	 *            FilterConfig
	 */
	public void init(FilterConfig filterConfig)
	{
		fc = filterConfig;
	}

	/**
	 * Implemented from the Filter interface.
	 */
	public void destroy()
	{
		fc = null;
	}
}
