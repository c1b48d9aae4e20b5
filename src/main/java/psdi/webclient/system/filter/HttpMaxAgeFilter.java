package psdi.webclient.system.filter;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * Filter used to add headers to the HttpServletResponse
 * <p>
 * 
 */
public class HttpMaxAgeFilter implements Filter
{
	FilterConfig fc;
	
	/**
	 * Implemented from the Filter interface.
	 * 
	 * @param request
	 *            ServletRequest
	 * @param response
	 *            ServletResponse
	 * @param chain
	 *            FilterChain
	 * @exception IOException
	 * @exception ServletException
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException 
	{
		
		// Init parameters are taken as header name/value pairs and added before the chain runs, so
		// downstream code can override or add to them.
		if (response instanceof HttpServletResponse) 
		{
			Enumeration e = fc.getInitParameterNames();
			while (e.hasMoreElements())
			{
				String headerName = (String) e.nextElement();
				((HttpServletResponse)response).addHeader(headerName, fc.getInitParameter(headerName));
			}
		}

		chain.doFilter(request,response);
		return;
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
