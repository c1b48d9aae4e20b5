/*
 * Streams a kept report output to the signed-in user. The output row is read with a where clause
 * that admits it only for its owner or for a user listed in REPORTOUTPUTAUTH. Its REPORTOUTPUTCNT
 * row supplies the bytes, and its file type picks the content type.
 */
package psdi.webclient.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import psdi.app.report.ReportOutputCntRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.webclient.system.runtime.WebClientRuntime;

/**
 * Answers the download of a kept report output (/downloadoutput/&lt;file&gt;?jobnum=&amp;uisessionid=,
 * opened by ReportOutputAppBean) with its content (REPORTOUTPUTCNT), to the signed-in user who
 * owns the output (REPORTOUTPUT.USERID) or is granted it (REPORTOUTPUTAUTH); to any other the
 * output is not found.
 */
public class ReportOutputDownloadServlet extends HttpServlet
{
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		MXSession mxs = WebClientRuntime.getMXSession(request.getSession());
		if (mxs == null || !mxs.isConnected())
		{
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		try
		{
			String userName = mxs.getUserInfo().getUserName();
			MboSetRemote outputs = mxs.getMboSet("REPORTOUTPUT");
			// Both user placeholders get the same user name, bound as REPORTOUTPUT.USERID values
			// rather than written into the clause text.
			SqlFormat sqf = new SqlFormat(mxs.getUserInfo(), "jobnum = :1 and (userid = :2 or jobnum in (select jobnum from reportoutputauth where userid = :3))");
			// A missing jobnum becomes the string "null", which parseLong rejects, so it is
			// answered as not found, just like a non-numeric one.
			sqf.setLong(1, Long.parseLong(String.valueOf(request.getParameter("jobnum"))));
			sqf.setObject(2, "REPORTOUTPUT", "USERID", userName);
			sqf.setObject(3, "REPORTOUTPUT", "USERID", userName);
			outputs.setWhere(sqf.format());
			MboRemote output = outputs.getMbo(0);
			MboRemote content = output == null ? null : output.getMboSet("REPORTOUTPUTCNT").getMbo(0);
			// No matching output and an output without content get the same answer, so a user
			// without rights cannot tell an existing job from a missing one.
			if (content == null)
			{
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			byte[] bytes = content.getBytes("content");
			// The servlet container maps "output.<extension>" to a MIME type; an extension it does
			// not know falls back to application/octet-stream.
			String type = getServletContext().getMimeType("output." + ((ReportOutputCntRemote) content).getFileType().getExtension());
			response.setContentType(type == null ? "application/octet-stream" : type);
			response.setContentLength(bytes.length);
			response.getOutputStream().write(bytes);
		}
		catch (NumberFormatException e)
		{
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
		catch (MXException e)
		{
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
		}
	}
}
