package psdi.webclient.system.filter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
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
import javax.servlet.http.HttpSession;

/**
 * This filter is used to display information about the number of bytes of
 * information flowing back and forth between the user's web browser and
 * the app server for each HTTP request that passes through the filter.
 * This filter displays the byte counts per request and the byte count totals
 * for the user's entire HTTP session.
 *
 * You can reset the running totals of the current session by passing in the
 * URL parameter clearcounters.
 *
 * The filter also writes the output to a file if the "output-filename"
 * init parameter has been provided.
 */
public class HttpThroughputFilter implements Filter {    
    PrintStream out = System.out;
    FilterConfig fc;

    /**
     * Byte counts are string lengths in characters, not encoded bytes. getSession() creates a
     * session if none exists, so every request through this filter gets session-scoped totals.
     */
    public void doFilter(ServletRequest request,ServletResponse response,FilterChain chain) throws IOException, ServletException {        
        try  {
            HttpSession session = ((HttpServletRequest) request).getSession();
    
            String clearCounters = ((HttpServletRequest) request).getParameter("clearcounters");                            
            // Any clearcounters parameter, even an empty one, resets all three totals. That
            // request then passes through uncounted and unwrapped.
            if (clearCounters != null) {                                
                synchronized(session) {
                    session.setAttribute( "HttpThroughputFilter-RequestCount", 0L );
                    session.setAttribute( "HttpThroughputFilter-ByteInCount", 0L );
                    session.setAttribute( "HttpThroughputFilter-ByteOutCount", 0L );
                }
                out.println("**** Counters Cleared *****");
                chain.doFilter(request,response);
                return;
            }

            String queryString = ((HttpServletRequest) request).getQueryString();
            // The full URL plus query string is the first part of the inbound estimate.
            String urlString = ((HttpServletRequest) request).getRequestURL() + (queryString == null ? "" : "?"+queryString);
            long bytesIn = urlString.length();
                                                                
            // total the bytes in of the request headers
            Enumeration headers = ((HttpServletRequest) request).getHeaderNames();
            if( headers.hasMoreElements() ){
                for (; headers.hasMoreElements() ;)
                {
                    String name = (String)headers.nextElement();
                    // getHeader returns only the first value of a repeated header, so extra values
                    // are not counted.
                    String value = ((HttpServletRequest) request).getHeader( name );                    
                    bytesIn += name.length() + value.length();                    
                }
            }

            // total the bytes in of the parameters
            Enumeration params = ((HttpServletRequest) request).getParameterNames();
            long paramBytes = 0;                    
            if( params.hasMoreElements() ){
                for (; params.hasMoreElements() ;)
                {
                    String name = (String)params.nextElement();
                    // Only the first value of a repeated parameter is counted. The query string
                    // adds to the total again, since it is already in urlString.
                    String value = ((HttpServletRequest) request).getParameter(name);                    
                    paramBytes += name.length();
                    bytesIn += name.length();
                    paramBytes += value.length();
                    bytesIn += value.length();
                }
            }

            // wrap the HTTP response to count the bytes sent out of the server
            HttpThroughputResponseWrapper wrappedResponse = new HttpThroughputResponseWrapper((HttpServletResponse) response);

            // call the rest of the chain of filters, servlets, etc
            chain.doFilter(request,wrappedResponse);

            // get the total bytes out to the client from the request we just processed
            long bytesOut = wrappedResponse.getByteCount();

            // get data out of the request that we may want to display
            String requestParams = "";
            // Only the event and value parameters are echoed in the report.
            String event = ((HttpServletRequest) request).getParameter("event");
            requestParams += event == null ? "" : ("\n\t\tevent = "+event);
            String value = ((HttpServletRequest) request).getParameter("value");
            requestParams += value == null ? "" : ("\n\t\tvalue = "+value);
        
            // finish writing back to client now that we're done with the request
            wrappedResponse.finishResponse();
        
            Long temp = null;
            long totalRequests = 0;

            synchronized(session) {
                // Each total is stored in the session as a Long under its own key. A missing key
                // starts from this request's value.
                temp = (Long) session.getAttribute("HttpThroughputFilter-RequestCount");                
                // The request count starts at 1 on the first counted request, or on the first one
                // after clearcounters.
                temp = (temp == null ? 1L : (temp.longValue()+1L));                    
                session.setAttribute("HttpThroughputFilter-RequestCount",temp);                
            }

            totalRequests = temp;

            synchronized(session) {    
                temp = (Long) session.getAttribute("HttpThroughputFilter-ByteInCount");                
                temp = (temp == null ? bytesIn : (temp.longValue() + bytesIn));    
                session.setAttribute("HttpThroughputFilter-ByteInCount",temp);
            }
    
            long totalBytesIn = temp;
    
            synchronized(session) {
                temp = (Long) session.getAttribute("HttpThroughputFilter-ByteOutCount");
                temp = (temp == null ? bytesOut : (temp.longValue() + bytesOut));    
                session.setAttribute("HttpThroughputFilter-ByteOutCount",temp);
            }

            long totalBytesOut = temp;
    
            // now display the results of our numbers
            out.println(    
                "\nUrl = " +urlString+
                "\n\tRequest Info:"+ requestParams+
                "\n\t\tbytes in = " + bytesIn +
                "\n\t\tbytes out = " + bytesOut+
                "\n\n\tTotal (" + totalRequests + " requests) -- bytes in = "+totalBytesIn+" bytes out = "+totalBytesOut
            );
            
            out.flush();

        } catch( ProtocolException p ) {
           // On ProtocolException the request runs through the chain again with the original
           // response and is not reported.
           chain.doFilter(request,response);
        }
    }

    /**
     * Output defaults to System.out and switches to the file only if it opens.
     */
    public void init(FilterConfig filterConfig)    {
        // set up the stream that we will write the data out to
        fc = filterConfig;
        String outputFile = fc.getInitParameter("output-filename");
        if( outputFile != null ) {
        
            File file = new File(outputFile);
            try {
                // This replaces any existing content of the file.
                FileOutputStream stream = new FileOutputStream(file);
                out = new PrintStream(stream);
            }catch( FileNotFoundException fnf ) {
                // out is still System.out here, so the failure message goes to the console.
                out.println("Unable to open HttpThroughputFilter output file "+outputFile);
            }
        }
    }

    public void destroy() {
        fc = null;
    }
}
