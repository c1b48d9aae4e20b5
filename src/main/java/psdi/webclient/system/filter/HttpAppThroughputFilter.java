/*
 * Measures traffic for each request. Before passing the request down the chain it estimates the
 * incoming size from the URL, query string, headers and parameters. It wraps the response in
 * HttpThroughputResponseWrapper to count the bytes written and times the chain call. Afterwards it
 * adds this request to three Long counters kept as session attributes. For URLs containing "/ui/"
 * it prints either a readable block or a CSV row to the stream chosen in init, so init must run
 * first.
 */
package psdi.webclient.system.filter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ProtocolException;
import java.sql.Time;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

public class HttpAppThroughputFilter implements Filter
{
	/**
	 * Stays System.out unless init opens the output file.
	 */
	PrintStream out = System.out;
	FilterConfig fc;
	/**
	 * Selects the CSV line format; it is set from saveoutput alone, so with no output-filename the
	 * CSV rows go to System.out without a header row.
	 */
	boolean savetofile = false;

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
	{
		
			
		// Determine the number of bytes in the request and response.
		try{
			HttpSession session = ((HttpServletRequest)request).getSession();
			// trigger to clear the counters
			String clearCounters = ((HttpServletRequest)request).getParameter("clearcounters");
			if (clearCounters != null) {
			  // The counters are reset under the same session lock used when they are incremented
			  // below.
			  synchronized(session) {
				session.setAttribute("HttpAppThroughputFilter-RequestCount", new Long(0));
				session.setAttribute("HttpAppThroughputFilter-ByteInCount", new Long(0));
				session.setAttribute("HttpAppThroughputFilter-ByteOutCount", new Long(0));
			  }
			  out.println("**** Counters Cleared *****");
			  // After clearing, the chain runs here and the request is not counted below, so this
			  // request goes through the chain once.
			  chain.doFilter(request,response);
			  return;
			}	
			// Determine the bytes received in the request
			String queryString = ((HttpServletRequest)request).getQueryString();
			String urlString = ((HttpServletRequest)request).getRequestURL() + (queryString==null?"":("?" + queryString));
			long bytesIn = urlString.length();
			Enumeration headers = ((HttpServletRequest)request).getHeaderNames();
			if (headers.hasMoreElements()) {
				String name;
				String value;
				while (headers.hasMoreElements()) {
				    name = (String) headers.nextElement();
					value = ((HttpServletRequest) request).getHeader(name);
					bytesIn += name.length() + value.length();
				}
			}
			
			// Parameter names and values are added on top of the URL, so a GET parameter is
			// counted both in the query string and here; getParameter returns only the first value
			// of a repeated name.
			Enumeration params = ((HttpServletRequest)request).getParameterNames();
			long paramBytes = 0;
			if (params.hasMoreElements()) {
				String name;
				String value;
				while (params.hasMoreElements()) {
				    name = (String) params.nextElement();
					value = ((HttpServletRequest) request).getParameter(name);
					paramBytes += name.length();
					bytesIn += name.length();
					paramBytes += value.length();
					bytesIn += value.length();
				}
			}
			
			HttpThroughputResponseWrapper wrappedResponse = new HttpThroughputResponseWrapper((HttpServletResponse)response);
			
			long startTime = System.currentTimeMillis();
			// The timing covers every filter and servlet further down the chain.
			chain.doFilter(request,wrappedResponse);
			long endTime = System.currentTimeMillis();
			
			// For example, 1500 ms between start and end gives 1.5.
			double timeused =  (endTime - startTime)/1000.0;  // in seconds

			long bytesOut = wrappedResponse.getByteCount();
			
			String requestParams = "";
			
			// getCurrentApp returns "" rather than null, so the app line is always added, even
			// when it is empty.
			String app = getCurrentApp((HttpServletRequest)request);
			requestParams = requestParams + (app==null?"":("\n\t\tapp = " + app));
			if (app == null) app = "";

			String event = ((HttpServletRequest)request).getParameter("event");
			requestParams = requestParams + (event==null?"":("\n\t\tevent = " + event));
			// Nulls become "" so that each CSV row keeps all eleven columns.
			if (event == null) event = "";
			
			String hiddenframe = ((HttpServletRequest)request).getParameter("hiddenframe");
			requestParams = requestParams + (hiddenframe==null?"":("\n\t\thiddenframe = " + hiddenframe));
			if (hiddenframe == null) hiddenframe = "";
		
			String value = ((HttpServletRequest)request).getParameter("value");
			requestParams = requestParams + (value==null?"":("\n\t\tvalue = " + value));
			if (value == null) value = "";
		
			String targetid = ((HttpServletRequest)request).getParameter("targetid");
			requestParams = requestParams + (targetid==null?"":("\n\t\ttargetid = " + targetid));
			if (targetid == null) targetid = "";
		
			wrappedResponse.finishResponse();
			
			Long temp;
			// Each counter is read, incremented and stored under the session lock so concurrent
			// requests in one session don't lose updates; a missing attribute starts at this
			// request's value, and the printed totals include this request.
			synchronized(session) {
				temp = (Long)session.getAttribute("HttpAppThroughputFilter-RequestCount");
				temp = new Long(temp==null?1:temp.longValue()+1);
				session.setAttribute("HttpAppThroughputFilter-RequestCount",temp);
			} 
						
			long totalRequests = temp.longValue();
			
			
			synchronized(session) {
				temp = (Long)session.getAttribute("HttpAppThroughputFilter-ByteInCount");
				temp = new Long(temp==null?bytesIn:temp.longValue()+bytesIn);
				session.setAttribute("HttpAppThroughputFilter-ByteInCount",temp);
			}
				
			long totalBytesIn = temp.longValue();
			
			synchronized(session) {
				temp = (Long)session.getAttribute("HttpAppThroughputFilter-ByteOutCount");
				temp = new Long(temp==null?bytesOut:temp.longValue()+bytesOut);
				session.setAttribute("HttpAppThroughputFilter-ByteOutCount",temp);
			}
			long totalBytesOut = temp.longValue(); 
			
			// Counters are updated for every request, but only "/ui/" URLs are printed.
			if (urlString.indexOf("/ui/") != -1) {
				if (!savetofile) {
						out.println("\nUrl = " + urlString + "\n\tRequest Info:" + requestParams + "\n\t\tbytes in = " + bytesIn + "\n\t\tbytes out = " + bytesOut + "\n\t\tstart time = " + new Time(startTime) + "\n\t\tend time = " + new Time(endTime) + "\n\t\ttime used = " + timeused + "\n\n\tTotal (" + totalRequests + " requests) -- bytes in = " + totalBytesIn + " bytes out = " + totalBytesOut);
						out.flush();
				}
				else {
						out.println(urlString + "," + app + "," + hiddenframe + "," + event + "," + value + "," + targetid + "," + bytesIn + "," + bytesOut + "," 
																														  + new Time(startTime) + "," + new Time(endTime) + "," + timeused);		
						out.flush();																				
				}
			}
		} catch(ProtocolException p) {
			// On a ProtocolException the request is passed to the chain with the original,
			// unwrapped response, and nothing is printed.
			chain.doFilter(request, response);
		}	
	}
	
	public void init(FilterConfig filterConfig)
	{ 
		fc = filterConfig;	
		String outputFile = fc.getInitParameter("output-filename");
		String saveoutput = fc.getInitParameter("saveoutput");
		if ("true".equals(saveoutput)) {
			savetofile = true;
		}
		if (outputFile != null && savetofile) {
			File file = new File(outputFile);
			try {
				// createNewFile returns false when the file already exists; the stream below still
				// opens it, replacing its previous content.
				boolean cf = file.createNewFile();
				if (!cf) System.out.println("HttpAppThrouputFilter -> cannot create file : " + outputFile);
				FileOutputStream stream = new FileOutputStream(file);
				out = new PrintStream(stream);
				// The CSV header row is written only when a file was opened.
				out.println("Url,app name,hiddenframe,event,value,targetid,bytesIn,bytesOut,startTime,endTime,timeused(second)");	
			} catch (Exception e) {
				// If opening fails, out stays System.out while savetofile stays true.
				e.printStackTrace();
			}
		}
	}
	
	public void destroy()
	{
		fc = null;
	}
	
	/**
	 * Returns "" when there is no session, when there is no current app, or when any Throwable is
	 * thrown, so callers never receive null.
	 */
	public String getCurrentApp(HttpServletRequest request) {
		try {
				WebClientSession wcs = WebClientRuntime.getWebClientRuntime().getWebClientSession(request);
				if ( wcs == null || wcs.getCurrentApp() == null) {
					return "";
				}
				return wcs.getCurrentAppId();
		} catch (Throwable t) {
			//keep going
			return "";
		}
	}
	
}
