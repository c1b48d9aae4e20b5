/*
 * Captures the downstream response in a RemoveBlankLineResponseWrapper and adds every filter init
 * parameter to the wrapper as a header. It then writes the wrapper's captured bytes to the real
 * response stream and closes it.
 */
package psdi.webclient.system.filter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

public class RemoveBlankLine implements Filter {

	FilterConfig fc;

	public void doFilter(ServletRequest _request, ServletResponse _response, FilterChain _chain)
			throws IOException, ServletException {
		HttpServletResponse response = (HttpServletResponse) _response;
		// Taken before wrapping, so the final write goes to the client stream rather than to the
		// wrapper.
		OutputStream out = _response.getOutputStream();

		RemoveBlankLineResponseWrapper wrapper = new RemoveBlankLineResponseWrapper(response);

		_chain.doFilter(_request, wrapper);

		Enumeration e = fc.getInitParameterNames();

		while (e.hasMoreElements()) {
			String headerName = (String) e.nextElement();
			wrapper.addHeader(headerName, fc.getInitParameter(headerName));
		}

		out.write(wrapper.getData());

		// Closing ends the response body, so nothing further can be written to it.
		out.close();
	}

	public void init(FilterConfig config) {
		fc = config;
	}

	public void destroy() {
		fc = null;
	}

}
