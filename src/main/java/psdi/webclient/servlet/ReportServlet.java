/*
 * Runs a report as PDF for the signed-in user, with parameters that a request page left in the
 * HTTP session. Each stored parameter map is taken out before the run, so it serves one request
 * only.
 */
package psdi.webclient.servlet;

import com.ibm.tivoli.maximo.report.birt.admin.ReportAdminServiceRemote;
import com.ibm.tivoli.maximo.report.birt.runtime.ReportParameterData;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.webclient.system.runtime.WebClientRuntime;

/**
 * Answers a report run that a request page asked for (/report?__report=&amp;appname=&amp;__requestid=)
 * with the report as PDF: the parameters were kept in the user's HTTP session under the request
 * id, once; the report service runs the report as the signed-in user.
 */
public class ReportServlet extends HttpServlet
{
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		MXSession mxs = WebClientRuntime.getMXSession(request.getSession());
		if (mxs == null || !mxs.isConnected())
		{
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		String reportName = request.getParameter("__report");
		String appName = request.getParameter("appname");
		// For example, __report=wo.rptdesign, appname=WOTRACK and __requestid=7 give
		// reportRequestIdwo.rptdesign_WOTRACK_7; an absent parameter joins the key as "null".
		String key = "reportRequestId" + reportName + "_" + appName + "_" + request.getParameter("__requestid");
		Object kept = request.getSession().getAttribute(key);
		if (!(kept instanceof Map))
		{
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		// The map is removed before the run, so a second request with the same id is answered as
		// not found even if this run fails.
		request.getSession().removeAttribute(key);
		ReportParameterData data = new ReportParameterData();
		for (Map.Entry<?, ?> e : ((Map<?, ?>) kept).entrySet())
			data.addParameter(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
		try
		{
			ReportAdminServiceRemote service = (ReportAdminServiceRemote) mxs.lookup("BIRTREPORT");
			byte[] pdf = service.runReport(mxs.getUserInfo(), reportName, appName, data, reportName + ".pdf", "pdf");
			response.setContentType("application/pdf");
			response.setContentLength(pdf.length);
			response.getOutputStream().write(pdf);
		}
		catch (MXException e)
		{
			// A failure of the report service answers 400, with the exception's message as the
			// error text.
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
		}
	}
}
