package psdi.iface.util;

import java.lang.reflect.Method;
import java.rmi.RemoteException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletConfig;

import psdi.iface.action.MAXActionServiceHome;
import psdi.iface.gateway.MEAGatewayHome;
import psdi.iface.mic.MicService;
import psdi.iface.mic.MicUtil;
import psdi.iface.mos.MOSServiceHome;
import psdi.iface.workflow.WorkFlowServiceHome;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXAccessException;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.util.MXSystemException;

/**
 * What the integration servlets and web services call: the handle of the service behind a
 * request and the call of that service with the message. A bean bound in JNDI under the local or
 * remote name is used where the host has one; this program's host (a servlet container) has none,
 * so the handle is the integration service of the server (MAXSERVICE MIC), which does the same
 * work in this process.
 */
public class WebUtil
{
    private WebUtil()
    {
    }

    public static Object loadEJBHandle(Class homeClass, String remoteName, String localName) throws MXException
    {
        InitialContext ctx = null;
        try
        {
            // When InitialContext fails, ctx stays null and only the server's own service can be
            // returned.
            ctx = new InitialContext();
        }
        catch (NamingException e)
        {
            // no naming service: the server's own service
        }
        return loadEJBHandle(ctx, homeClass, remoteName, localName);
    }

    /**
     * The bean of the home bound under the local (else remote) name in the context, created
     * through the home's create(); else the server's integration service.
     */
    public static Object loadEJBHandle(InitialContext ctx, Class homeClass, String remoteName, String localName) throws MXException
    {
        if (ctx != null)
        {
            // Tried in this order: the local reference, the remote reference, then the remote name
            // as it stands; the first name bound wins.
            for (String name : new String[] {"java:comp/env/" + localName, "java:comp/env/" + remoteName, remoteName})
            {
                try
                {
                    Object home = ctx.lookup(name);
                    // A name bound to null is skipped like an unbound one.
                    if (home != null)
                    {
                        // create() is found by reflection, so any home with a public create()
                        // taking no arguments works, whatever its class.
                        Method create = home.getClass().getMethod("create");
                        return create.invoke(home);
                    }
                }
                catch (NamingException e)
                {
                    // not bound under this name
                }
                catch (Exception e)
                {
                    throw new MXSystemException("iface", "ejbcreateerror", e);
                }
            }
        }
        // Only these four homes may use the server's integration service; any other class, null
        // included, fails when no bean is bound.
        if (homeClass != MEAGatewayHome.class && homeClass != MOSServiceHome.class
            && homeClass != MAXActionServiceHome.class && homeClass != WorkFlowServiceHome.class)
            throw new MXSystemException("iface", "ejbcreateerror");
        try
        {
            // The service is looked up under the name MIC; finding none is the same error as
            // finding no bean.
            MicService mic = (MicService) MXServer.getMXServer().lookup("MIC");
            if (mic == null)
                throw new MXSystemException("iface", "ejbcreateerror");
            return mic;
        }
        catch (RemoteException e)
        {
            throw new MXSystemException("iface", "ejbcreateerror", e);
        }
    }

    /**
     * The user that a message runs as: the one signed in with the user name and password given;
     * without them the integration user named by mxe.int.dfltuser; without that, none is allowed.
     */
    public static UserInfo getUserInfo(String maxuser, String maxpass) throws MXException, RemoteException
    {
        MXSession session = MXSession.getSession();
        // Any user name, even an empty one, means signing in; only null uses the default
        // integration user.
        if (maxuser != null)
        {
            session.setUserName(maxuser);
            session.setPassword(maxpass);
            session.connect();
            // A failing connect throws before the try, so no disconnect follows it; once
            // connected, the session is always disconnected.
            try
            {
                return session.getUserInfo();
            }
            finally
            {
                session.disconnect();
            }
        }
        String dfltUser = MXServer.getMXServer().getProperty("mxe.int.dfltuser");
        // An unset or blank mxe.int.dfltuser refuses the message rather than running it as no
        // user.
        if (dfltUser == null || dfltUser.trim().length() == 0)
            throw new MXAccessException("access", "invaliduser");
        return MicUtil.getUserInfo(dfltUser.trim());
    }

    /**
     * Calls the object's public method by name; what that method throws comes out as it is when it
     * is a RemoteException or MXException, and anything else as ejbcreateerror.
     */
    private static Object call(Object ejbObject, String method, Class[] types, Object[] args) throws RemoteException, MXException
    {
        try
        {
            return ejbObject.getClass().getMethod(method, types).invoke(ejbObject, args);
        }
        catch (java.lang.reflect.InvocationTargetException e)
        {
            Throwable t = e.getTargetException();
            if (t instanceof RemoteException)
                throw (RemoteException) t;
            if (t instanceof MXException)
                throw (MXException) t;
            throw new MXSystemException("iface", "ejbcreateerror", t);
        }
        catch (Exception e)
        {
            throw new MXSystemException("iface", "ejbcreateerror", e);
        }
    }

    /**
     * Argument types of the four-argument secure methods: user, password, message, then the
     * service name.
     */
    private static final Class[] SECURE4 = {String.class, String.class, byte[].class, String.class};

    public static byte[] invokeEnterpriseEJB(String maxuser, String maxpass, Object ejbObject, String extsysName,
        String entrService, byte[] xmlData, boolean synch, ServletConfig config) throws RemoteException, MXException
    {
        // The server's service gets the user resolved here; a bean is given the user name and
        // password as they are.
        if (ejbObject instanceof MicService)
        {
            MicService mic = (MicService) ejbObject;
            UserInfo userInfo = getUserInfo(maxuser, maxpass);
            if (synch)
                return mic.processExternalData(xmlData, extsysName, entrService, userInfo);
            mic.processExternalDataAsync(xmlData, extsysName, entrService, userInfo);
            return null;
        }
        // Five arguments here: the external system comes before the service name.
        return (byte[]) call(ejbObject, synch ? "maxSecureProcessExternalDataSync" : "maxSecureProcessExternalDataAsync",
            new Class[] {String.class, String.class, byte[].class, String.class, String.class},
            new Object[] {maxuser, maxpass, xmlData, extsysName, entrService});
    }

    public static byte[] invokeMosEJB(String maxuser, String maxpass, Object ejbObject, String mosName, byte[] xmlData,
        ServletConfig config) throws RemoteException, MXException
    {
        // The same choice as invokeEnterpriseEJB, with no asynchronous form.
        if (ejbObject instanceof MicService)
            return ((MicService) ejbObject).processMOS(xmlData, mosName, getUserInfo(maxuser, maxpass));
        return (byte[]) call(ejbObject, "maxSecureProcessMOS", SECURE4, new Object[] {maxuser, maxpass, xmlData, mosName});
    }

    public static byte[] invokeActionEJB(String maxuser, String maxpass, Object ejbObject, String appServiceName,
        byte[] xmlData, ServletConfig config) throws RemoteException, MXException
    {
        if (ejbObject instanceof MicService)
            return ((MicService) ejbObject).processAction(xmlData, appServiceName, getUserInfo(maxuser, maxpass));
        return (byte[]) call(ejbObject, "maxSecureAction", SECURE4, new Object[] {maxuser, maxpass, xmlData, appServiceName});
    }

    public static byte[] invokeWFEJB(String maxuser, String maxpass, Object ejbObject, String wfName, byte[] xmlData,
        ServletConfig config) throws RemoteException, MXException
    {
        if (ejbObject instanceof MicService)
            return ((MicService) ejbObject).processWorkflow(xmlData, wfName, getUserInfo(maxuser, maxpass));
        return (byte[]) call(ejbObject, "maxSecureProcessWorkflow", SECURE4, new Object[] {maxuser, maxpass, xmlData, wfName});
    }
}
