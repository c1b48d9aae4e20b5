package psdi.webclient.controls;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A control that answers requests sent to it directly through ControlInterfaceServlet
 * (/controlinterface?uisessionid=..&controlid=..): true when it wrote the answer.
 */
public interface ControlServletRequestHandler
{
	/**
	 * The answer goes straight into response. The return value tells the servlet whether this
	 * control wrote it.
	 */
	public boolean handleServletRequest(ServletContext context, HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException;
}
