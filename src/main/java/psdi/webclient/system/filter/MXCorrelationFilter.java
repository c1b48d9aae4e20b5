/*
 * Tags each web client request with correlation data when the
 * mxe.webclient.logging.CorrelationEnabled property is "true" and MXCorrelator reports correlation
 * enabled. It starts a "UI" correlation and attaches the user name, the current application id, an
 * event description built from the request parameters, the UI session id and the client address.
 * It then runs the rest of the chain and ends the correlation in a finally block. If either check
 * fails, the request goes straight down the chain with no correlation.
 */
package psdi.webclient.system.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import psdi.util.logging.MXCorrelator;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

/**
 * This filter is to set the correlation data from a UI web request.
 */
public class MXCorrelationFilter implements Filter
{
    @Override
    public void init(FilterConfig filterConfig) throws ServletException
    {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
    {
        // Read on every request; the comparison ignores case, and a missing property counts as
        // disabled.
        String corrFlag = WebClientRuntime.getWebClientProperty("mxe.webclient.logging.CorrelationEnabled");
        if (corrFlag != null && corrFlag.equalsIgnoreCase("true"))
        {
        	if (MXCorrelator.isCorrelatorEnabled())
            {
                try
                {
                    // These stay null when there is no web client session, and null values are
                    // skipped below rather than added as correlation data.
                    String userId = null;
                    String appName = null;
                    String uisessionId = null;                   
        
                    // NOTE: let the try/finally block (below) ensure we call endCorrelation()    
                    MXCorrelator correlator = MXCorrelator.startCorrelation("UI");

                    // only get Web Client specific data if we started the MXCorrelator object
                    if (correlator != null)
                    {
                        // get the web client session?
                        WebClientSession wcs = WebClientRuntime.getWebClientRuntime().getWebClientSession((HttpServletRequest) request);            
                        // A request with no web client session still gets the event description
                        // and client address, but no user, application or UI session data.
                        if (wcs != null)
                        {
                            // get the active application
                            AppInstance app = wcs.getCurrentApp();
        
                            // get the user ID
                            userId = wcs.getMXSession().getUserName();
        
                            uisessionId = wcs.getUISessionID();
        
                            // get active app name or id?
                            if (app != null)
                            {
                                // Set only when the session has a current application; otherwise
                                // no AppName entry is added.
                                appName = app.getId(); 
                            }
                        }
        
                        if (userId != null)
                        {
                            correlator.addCorrelationData("UserId", userId);
                        }
                        
                        if (appName != null)
                        {
                            correlator.addCorrelationData("AppName", appName);
                        }
                        
                        // describe the event from the request parameters
                        String event = getEventDescription((HttpServletRequest) request);
                        // getEventDescription returns null when the request has no event
                        // parameter, so such requests carry no Event entry.
                        if (event != null && !event.isEmpty())
                        {
                        	correlator.addCorrelationData("Event", event);
                        }
                        
                        if (uisessionId != null)
                        {
                        	correlator.addCorrelationData("UISessionId", uisessionId);
                        }
                        
                        String clientIP = request.getRemoteAddr();
                        if (clientIP != null)
                        {
                        	correlator.addCorrelationData("UIClientIP", clientIP);
                        }
                    }
                    
                    // The chain runs whether or not a correlator was returned, and because it sits
                    // inside the try, endCorrelation still runs if a later filter or servlet
                    // throws.
                    chain.doFilter(request, response);
                }
                finally
                {
                    // Called even when startCorrelation returned null.
                    MXCorrelator.endCorrelation();                
                }
            }
            else
            {
                chain.doFilter(request, response);
            }
        }
        else
        {
            chain.doFilter(request, response);
        }
    }

    @Override
    public void destroy()
    {
    }
    
	/**
	 * Joins event, value and targetid with dashes, skipping value and targetid when they are null
	 * or empty. For example, event=click, an empty value and targetid=btn1 give "click-btn1".
	 * Returns null when there is no event parameter.
	 */
	String getEventDescription(ServletRequest request)
	{
		if (!(request instanceof HttpServletRequest))
        {
            return "Not an HttpServletRequest";
        }
        HttpServletRequest req = (HttpServletRequest) request;

        StringBuffer sb = new StringBuffer();
        String evt = req.getParameter("event");
        if (evt != null)
        {
            sb.append(evt);
            String val = req.getParameter("value");
            if (val != null && !val.isEmpty())
            {
                sb.append("-");
                sb.append(val);
            }
            
            String target = req.getParameter("targetid");
            if (target != null && !target.isEmpty())
            {
                sb.append("-");
                sb.append(target);
            }
            
            return sb.toString();
        }
        
		return null;
	}
}
