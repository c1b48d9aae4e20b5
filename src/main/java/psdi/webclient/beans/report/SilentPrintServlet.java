/*
 * Serves PDFs stamped with JavaScript that prints them silently and then closes them, but only to
 * requests from a connected session stored under MXSession. doWork checks that session, then
 * branches on the doaction parameter. The branches are a doclink URL (1), a two-step flow where a
 * posted PDF is stamped and kept in the session attribute pass2pdf (3) and later fetched (4) or
 * replaced by an error (5), and a BIRT report run through the BIRTREPORT service (11). A failing
 * branch falls back to generateErrorPDF, whose heading is the errorInfo field set earlier in the
 * same request.
 */
package psdi.webclient.beans.report;

import com.ibm.tivoli.maximo.report.birt.admin.ReportAdminServiceRemote;
import com.ibm.tivoli.maximo.report.birt.runtime.ReportParameterData;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import psdi.server.MXServer;
import psdi.util.CommonUtil;
import psdi.util.MXSession;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class SilentPrintServlet extends HttpServlet
{

    /**
     * Logs to the REPORT application logger; errorInfo starts empty and is overwritten at the
     * start of each doWork call.
     */
    public SilentPrintServlet()
    {
        myLogger = MXLoggerFactory.getLogger("maximo.application.REPORT");
        errorInfo = "";
    }

    /**
     * GET and POST are handled identically by doWork.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException
    {
        doWork(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException
    {
        doWork(request, response);
    }

    public void doWork(HttpServletRequest request, HttpServletResponse response) throws javax.servlet.ServletException, java.io.IOException
    {
        // The output stream is taken before any branch, so every path, including the session
        // check, writes to this one response.
        javax.servlet.ServletOutputStream out = response.getOutputStream();
        response.setHeader("Content-Type", "application/pdf");
        // Default heading for error PDFs until the session's reports/printerror message replaces
        // it below.
        errorInfo = "ERROR IN PRINTING";
        MXSession mxsession = null;
        int action = 0;
        // Branches 1, 3 and 11 stamp into this initial empty buffer, while error paths replace it
        // with a fresh one.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try
        {
            // A missing or non-numeric doaction throws here and is answered with an error PDF,
            // just like a missing session.
            action = Integer.parseInt(request.getParameter("doaction"));
            Object objSession = request.getSession().getAttribute("MXSession");
            if(objSession == null)
                throw new ServletException("Invalid request. The request must only come from maximo session.");
            mxsession = (MXSession) objSession;
            errorInfo = mxsession.getMessage("reports", "printerror");
            if(!mxsession.isConnected())
                throw new ServletException("Invalid request. The request must only come from maximo session.");
        } catch(Throwable e)
        {
           myLogger.error("Error Getting Session", e);
            try
            {
                bos = generateErrorPDF(new ByteArrayOutputStream(), e.getMessage());
            }
            catch(Exception ex)
            {
                throw new ServletException(ex);
            }
            // Requests without a valid session only get the error document
            response.setContentLength(bos.size());
            out.write(bos.toByteArray());
            out.flush();
            return;
        }
        // Action codes match the constants at the end of the class; any other value writes no
        // body, leaving a response with only the PDF content type.
        switch (action)
        {
            case 1: // '\001'
               String url = request.getParameter("url");
                try
                {
                    if(myLogger.isDebugEnabled())
                        myLogger.debug("Printing Doclink url " + request.getQueryString());
                    // The URL is encoded before parsing and then checked against the configured
                    // doclink roots, so only files under those roots are opened.
                    URL doclinkUrl = new URL(CommonUtil.EncodeDocLink(url));
                    if(!isDoclinkUrl(doclinkUrl))
                        throw new ServletException("Only a document under the doclinks can be printed.");
                    PdfReader reader = new PdfReader(doclinkUrl.openStream());
                    bos = addPDFPrintScript(reader, bos);
                    doclinkUrl = null;
                }
                catch(Throwable e)
                {

                    myLogger.error("Error Printing Doclink URL", e);
                    try
                    {
                        // The error text names the requested URL so the printed page shows what
                        // failed.
                        bos = generateErrorPDF(new ByteArrayOutputStream(), url + " ===> " + e.getMessage());
                    }
                    catch(Exception ex)
                    {
                        throw new ServletException(ex);
                    }
                }
                response.setContentLength(bos.size());
                out.write(bos.toByteArray());
                bos.flush();
                out.flush();
                break;
            case 3: // '\003'
                try
                {
                    // Here the PDF arrives as the request body rather than as a URL.
                    PdfReader reader = new PdfReader(request.getInputStream());
                    bos = addPDFPrintScript(reader, bos);

                    if(myLogger.isDebugEnabled())
                        myLogger.debug("External PDF Doclink stored " + request.getQueryString());
                    // The stamped bytes are parked in the session for the follow-up doaction=4
                    // request, which fetches and clears them.
                    request.getSession().setAttribute("pass2pdf", bos);

                }
                catch(Throwable e)
                {
                    myLogger.error("Error Printing Doclink URL", e);
                    try
                    {
                        bos = generateErrorPDF(new ByteArrayOutputStream(), request.getQueryString() + " ===> " + e.getMessage());

                        // On failure an error PDF is stored instead, so the follow-up request
                        // still gets a printable document; a failure while building it is only
                        // printed to standard error.
                        request.getSession().setAttribute("pass2pdf", bos);
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                // This step answers with the request's query string as the body, not with a PDF;
                // the PDF itself is delivered by action 4.
                response.setContentLength(request.getQueryString().length());
                out.write(request.getQueryString().getBytes());
                bos.flush();
                out.flush();
                break;
            case 4: // '\004'
                try
                {
                    if(myLogger.isDebugEnabled())
                        myLogger.debug("Stamping External PDF Doclink url " + request.getQueryString());
                    // Takes the buffer left by action 3 and clears the attribute so the same
                    // document is not served twice.
                    ByteArrayOutputStream temp = (ByteArrayOutputStream)request.getSession().getAttribute("pass2pdf");
                    bos = temp;
                    request.getSession().setAttribute("pass2pdf", null);
                }
                catch(Throwable e)
                {
                    myLogger.error("Error Printing Doclink URL", e);
                    try
                    {
                        bos = generateErrorPDF(new ByteArrayOutputStream(), request.getQueryString() + " ===> " + e.getMessage());
                    }
                    catch(Exception ex)
                    {
                        throw new ServletException(ex);
                    }
                }
                response.setContentLength(bos.size());
                out.write(bos.toByteArray());
                bos.flush();
                out.flush();
                break;
            case 5: // '\005'
                try
                {
                    if(myLogger.isDebugEnabled())
                        myLogger.debug("External PDF Access Error " + request.getQueryString());
                    // Drops any pending document from action 3 and prints the caller-supplied
                    // remoteerrMsg instead.
                    request.getSession().setAttribute("pass2pdf", null);
                    String errMsg = request.getParameter("remoteerrMsg");
                    bos = generateErrorPDF(new ByteArrayOutputStream(), errMsg);
                }
                catch(Throwable e)
                {
                    myLogger.error("Error Printing Doclink URL", e);
                    try
                    {
                        bos = generateErrorPDF(new ByteArrayOutputStream(), request.getQueryString() + " ===> " + e.getMessage());
                    }
                    catch(Exception ex)
                    {
                        throw new ServletException(ex);
                    }
                }
                response.setContentLength(bos.size());
                out.write(bos.toByteArray());
                bos.flush();
                out.flush();
                break;
            case 11: // '\013'
                try
                {
                    if(myLogger.isDebugEnabled())
                        myLogger.debug("Printing Birt Report " + request.getQueryString());
                    ReportParameterData parameterData = new ReportParameterData();
                    // Copies every request parameter except where into the report parameters.
                    for(Enumeration parmList = request.getParameterNames(); parmList != null && parmList.hasMoreElements();)
                    {
                        String parmKey = (String)parmList.nextElement();
                        // the where clause is only the one kept in the session (qpix), never the request's text
                        if(!parmKey.equals("where"))
                            parameterData.addParameter(parmKey, request.getParameter(parmKey));
                    }

                    // rptparam names the session attributes prepared for this report: a Hashtable
                    // of extra parameters, and a Vector of where clauses under the same name plus
                    // -whereClause.
                    String reportParamKey = request.getParameter("rptparam");
                    int qpix = -1;
                    // qpix is the index of the where clause to use; without it qpix stays -1 and
                    // no where parameter is added.
                    if(parameterData.getParameter("qpix") != null)
                        qpix = Integer.parseInt(parameterData.getParameter("qpix"));
                    Hashtable birtParam = (Hashtable)request.getSession().getAttribute(reportParamKey);
                    if(birtParam != null)
                    {
                        Iterator birtList = birtParam.keySet().iterator();
                        // Adds every session-held parameter as a string after the request
                        // parameters; the attribute is then removed, so it serves a single report
                        // run.
                        do
                        {
                            if(!birtList.hasNext())
                                break;
                            String key = (String)birtList.next();
                            parameterData.addParameter(key, birtParam.get(key).toString());
                        } while(true);
                        request.getSession().removeAttribute(reportParamKey);
                    }
                    if(qpix > -1)
                    {
                        Vector tempVector = (Vector)request.getSession().getAttribute(reportParamKey + "-whereClause");
                        String splitWhere = tempVector.get(qpix).toString();
                        parameterData.addParameter("where", splitWhere);
                        // The where-clause Vector is kept until its last index is requested, so a
                        // report split into parts can fetch clauses 0, 1 and 2 in turn; with three
                        // clauses, the request with qpix 2 removes it.
                        if(qpix == tempVector.size() - 1)
                            request.getSession().removeAttribute(reportParamKey + "-whereClause");
                    }
                    byte pdfBytes[] = getBirtPDF(request.getParameter("appname"), request.getParameter("reportfile"), parameterData, mxsession);
                    // A null or empty result leaves bos empty, so the response has zero length
                    // rather than an error page.
                    if(pdfBytes != null && pdfBytes.length > 0)
                    {
                        ByteArrayInputStream bis = new ByteArrayInputStream(pdfBytes);
                        PdfReader reader = new PdfReader(bis);
                        bos = addPDFPrintScript(reader, bos);
                    }
                }
                catch(Throwable e)
                {
                    myLogger.error("Error Printing Birt Report", e);
                    try
                    {
                        // Report failures, including an overloaded service, end here and print the
                        // query string with the message.
                        bos = generateErrorPDF(new ByteArrayOutputStream(), request.getQueryString() + "==> " + e.getMessage());
                    }
                    catch(Exception ex)
                    {
                        throw new ServletException(ex);
                    }
                }
                response.setContentLength(bos.size());
                out.write(bos.toByteArray());
                bos.flush();
                out.flush();
                break;
        }
    }

    /**
     * Runs the report as the session's user and returns the PDF bytes; an overloaded service or
     * any other failure is wrapped in ServletException, so case 11 turns it into an error PDF.
     */
    private byte[] getBirtPDF(String appName, String reportFile, ReportParameterData parameterData, MXSession mxsession)
        throws ServletException
    {
        try
        {
            ReportAdminServiceRemote reportAdminService = (ReportAdminServiceRemote)mxsession.lookup("BIRTREPORT");
            if(reportAdminService.isOverloaded())
                throw new Exception("Report Overload");
            byte reportOutput[] = reportAdminService.runReport(mxsession.getUserInfo(), reportFile, appName, parameterData, "dummyPrint.pdf", "pdf");
            return reportOutput;
        }
        catch(Exception e1)
        {
            throw new ServletException(e1);
        }
    }
    
    /** Whether the address lies under the URL of a doclinks folder (mxe.doclink.pathNN, folder=URL). */
    private boolean isDoclinkUrl(URL doclinkUrl) throws Exception
    {
        // Normalizing removes dot segments, so an address that climbs out of a root with .. is
        // compared by its resolved path.
        String address = doclinkUrl.toURI().normalize().toString();
        // Properties mxe.doclink.path01 through path09 are read in order, and the search stops at
        // the first one that is missing.
        for(int xx = 1; xx < 10; xx++)
        {
            String path = MXServer.getMXServer().getProperty("mxe.doclink.path0" + xx);
            if(path == null)
                break;
            // The text after the first = is taken as a root, and the address must start with that
            // root followed by a slash; a value without = never matches.
            int idx = path.indexOf('=');
            if(idx > -1 && address.startsWith(path.substring(idx + 1).trim() + "/"))
                return true;
        }
        return false;
    }

    private ByteArrayOutputStream addPDFPrintScript(PdfReader reader, ByteArrayOutputStream bos) throws javax.servlet.ServletException{
		try{
			// The stamper writes the modified document into bos, and the output is complete only
			// after close, so bos must not be read before then.
			PdfStamper stamper = new PdfStamper(reader, bos);
		    PdfWriter writer = stamper.getWriter();
		    writer.setViewerPreferences(1792);
		    // The scripts print with no dialog, shrink pages to fit, and then close the document.
		    writer.addJavaScript("this.print({bUI: false, bSilent: true, bShrinkToFit: true});",false);
		    writer.addJavaScript("this.closeDoc();");
		    stamper.close();
		    return bos;
		}catch(Exception e1){
            myLogger.error("Error adding Pring Scripts", e1);
            throw new javax.servlet.ServletException(e1);
		}
    }
    
    private ByteArrayOutputStream generateErrorPDF(ByteArrayOutputStream bos, String errorMessage) throws javax.servlet.ServletException{
    	try{
    		// Builds a new document holding errorInfo, a line break and errorMessage, with the
    		// same print-and-close scripts, so the error page prints silently like a real
    		// document.
    		Document document = new Document();
	        PdfWriter writer = PdfWriter.getInstance(document, bos);
	        document.open();
	        writer.addJavaScript("this.print({bUI: false, bSilent: true, bShrinkToFit: true});",false);
	        writer.addJavaScript("this.closeDoc();");
	        Paragraph pg = new Paragraph();
	        // The font settings belong to the empty paragraph pg, which is added twice as spacing;
	        // the chunks are added directly to the document.
	        pg.font().setSize(15F);
	        pg.font().setStyle(1);
	        document.add(pg);
	        document.add(new Chunk(errorInfo));
	        document.add(Chunk.NEWLINE);
	        document.add(pg);
	        document.add(new Chunk(errorMessage));
	        document.close();
	        return bos;
    	}catch(Exception e1){
            myLogger.error("Error generating Print Error PDF", e1);
            throw new javax.servlet.ServletException(e1);
    	}
    }
    /**
     * Values of doaction handled by doWork; the switch compares literal numbers, so changing a
     * constant here does not change routing.
     */
    public static final int DOCLINK_PDFURL = 1;
    public static final int BIRT_PDF_REPORT = 11;
    public static final int DOCLINK_2PASSPDF = 3;
    public static final int DOCLINK_2PDFSTAMP = 4;
    public static final int DOCLINK_2PDFERROR = 5;
    /**
     * Logger for the REPORT application category, used by every branch and helper.
     */
    MXLogger myLogger;
    /**
     * Heading for error PDFs; as an instance field it is shared by all requests served by this
     * servlet instance.
     */
    String errorInfo;
}
