/*
 * Starts the business-object server when the servlet is initialised and shuts it down when the
 * servlet is destroyed. init loads maximo.properties from the classpath, starts MXServer and then
 * tries to register a COM driver through reflection. The platform that registration picks is
 * stored in the static isBea flag, which doGet later reads to either redirect or return a moniker
 * string. destroy stops the server, signals every thread in the server thread group and unbinds
 * the server's RMI name.
 */
package psdi.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.rmi.Naming;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import psdi.server.MXServer;
import psdi.server.MaximoThread;
import psdi.server.MaximoThreadGroup;
import psdi.util.MXProperties;
import psdi.util.logging.FixedLoggers;
import psdi.util.logging.MXLogger;

public class MAXIMOStartupServlet extends HttpServlet
{
    private static MXLogger logger = FixedLoggers.MAXIMOLOGGER;
    /**
     * Stays true when registration returns early or fails, so doGet then takes the redirect
     * branch.
     */
    private static boolean isBea = true;

    public MAXIMOStartupServlet()
    {
    }

    /**
     * Any failure is logged with its full stack trace, then rethrown as a ServletException that
     * carries only the message, so the container sees the servlet as unavailable.
     */
    public void init(ServletConfig servletconfig)
        throws ServletException
    {
        super.init(servletconfig);
        try
        {
            InputStream propInput = getClass().getResourceAsStream("/maximo.properties");
            Properties configProperties = MXProperties.loadProperties(propInput, true);
            MXServer.start(configProperties);
            // Runs only after MXServer.start, because registration reads the server's config, name
            // and app-server string; its own errors are caught inside and never fail init.
            registerCOMDriver();
        }
        catch(Exception exception)
        {
            if(logger.isErrorEnabled())
            {
                String msg = "BMXAA6538E - Failed to initialize MAXIMO business object services.";
                logger.error(msg, exception);
            }
            String msg = "BMXAA6539E - Failed to initialize the MAXIMOStartupServlet with exception: " + exception.getMessage();
            throw new ServletException(msg);
        }
    }

    /**
     * Each of the three shutdown phases is independent: a failure while destroying the server is
     * only logged, so threads are still signalled and the name is still unbound.
     */
    public void destroy()
    {
        try
        {
            MXServer mxserver = MXServer.getMXServer();
            mxserver.destroy();
        }
        catch(Throwable throwable)
        {
            if(logger.isErrorEnabled())
            {
                String msg = "BMXAA6540E - Failed to cleanup MAXIMO business object services.";
                logger.error(msg, throwable);
            }
        }
        MaximoThreadGroup mt = MaximoThreadGroup.getMXThreadGroup();
        int activeCount = mt.activeCount();
        Thread mxThreads[] = new Thread[activeCount];
        // enumerate can return fewer threads than activeCount reported, so the loop is bounded by
        // noThreads rather than the array length.
        int noThreads = mt.enumerate(mxThreads);
        for(int i = 0; i < noThreads; i++)
        {
            MaximoThread thread = (MaximoThread)mxThreads[i];
            // Marking shutdown before interrupting lets a thread that wakes from the interrupt see
            // that it should exit.
            thread.markShutdown();
            thread.interrupt();
        }

        try
        {
            String url = MXServer.getMXServer().getURL();
            // A null URL means no RMI name to remove, so unbinding is skipped.
            if(url != null)
            {
                Naming.unbind(url);
                if(logger.isInfoEnabled())
                {
                    String msg = "BMXAA6541I - Unbound " + url;
                    logger.info(msg);
                }
            }
        }
        catch(Throwable throwable1)
        {
            if(logger.isErrorEnabled())
            {
                String msg = "BMXAA6542E - Failed to unbind MAXIMO business services.";
                logger.error(msg, throwable1);
            }
        }
    }

    /**
     * Used for POST: it sets an HTML content type and closes the writer, so the reply has an empty
     * body.
     */
    protected void processRequest(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
        throws ServletException, IOException
    {
        httpservletresponse.setContentType("text/html");
        PrintWriter out = httpservletresponse.getWriter();
        out.close();
    }

    public void registerCOMDriver(){
        try{
            String appServerName = MXServer.getMXServer().getAppServerNameandVersion();
            String propval = MXServer.getMXServer().getConfig().getProperty("mxe.com.port");
            // Without mxe.com.port no COM driver is registered and isBea keeps its current value.
            if (propval == null) {
			    return;
		    }
            System.setProperty("JINTEGRA_DCOM_PORT", propval);

            // The check is a case-sensitive prefix match; for example "WebLogic 12" does not match
            // and takes the second branch.
            if (appServerName.startsWith("Weblogic"))
            {
                isBea = true;
                registerCom("com.bea.jcom.Jvm", "com.bea.jcom.Instanciator", "psdi.util.BEAComInstanciator");
            }
            else 
            {
                isBea = false;
                registerCom("com.linar.jintegra.Jvm", "com.linar.jintegra.Instanciator", "psdi.util.IBMComInstanciator");
            }
        }catch(Exception e){
            if (logger.isErrorEnabled())
            {
                String msg = "BMXAA6543E - Failed register com driver.";
                logger.error(msg, e);
            }
        }
    }

	/**
	 * Resolves the driver classes by name, so neither driver library is needed at compile time. It
	 * looks up a public register(String, interface) method and invokes it with a null target,
	 * which makes it a static call, passing the server name and a new instance of the
	 * implementation class.
	 */
	private void registerCom(String jvmClassName, String instIfaceClassName, String instImplClassName)
        throws Exception 
    {
		Class jvmClass = Class.forName(jvmClassName);
		Class[] paramClasses = {String.class, Class.forName(instIfaceClassName)};
		Method registerMethod = jvmClass.getMethod("register", paramClasses);
		Object[] args = new Object[] {MXServer.getMXServer().getName(), Class.forName(instImplClassName).newInstance()};
		registerMethod.invoke(null, args);
        String msg = "BMXAA6544I - registered the com driver";
		logger.info(msg);
	}

    public void doGet(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
        throws ServletException, IOException
    {
        // Reflects the platform chosen during registration, so its value depends on init having
        // run.
        if(isBea)	
        {	
		    httpservletresponse.sendRedirect("/bea_wls_internal/com");
        }
		else
        {
            try{
			    Class jvmClass = Class.forName("com.linar.jintegra.Jvm");
			    // getMoniker is looked up with no parameters and invoked statically; on any
			    // failure the error is logged and nothing is written to the response.
			    Method getMonMethod = jvmClass.getMethod("getMoniker", (Class[])null);
                String moniker = (String) getMonMethod.invoke((Object)null, (Object[])null);
                String msg = "moniker=" + moniker;
                logger.debug(msg);
                sendMoniker(moniker, httpservletrequest, httpservletresponse);
            }catch(Exception e){
                if (logger.isErrorEnabled())
                {
                    String msg = "BMXAA6546E - Failed to get moniker";
                    logger.error(msg, e);
                }
            }
        }
    }

    /**
     * Writes the moniker as a single plain-text line and closes the writer, ending the response.
     */
    private void sendMoniker(String moniker, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
        throws Exception 
    {
		httpservletresponse.setContentType("text/plain");
		PrintWriter out = httpservletresponse.getWriter();
		out.println(moniker);
		out.flush();
		out.close();
	}	

    public void doPost(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
        throws ServletException, IOException
    {
        processRequest(httpservletrequest, httpservletresponse);
    }

    public String getServletInfo()
    {
        return "MAXIMO startup servlet";
    }
}
