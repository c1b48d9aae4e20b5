/*
 * Serves binary POST calls that run a named operation under the caller's credentials. The request
 * body is a Java object stream holding user name, password, operation name and handler class name
 * as UTF strings, then an Object array of parameters. A fresh session is connected for each
 * request, getHandler picks the ToolClientHandler for the operation, and the reply is an object
 * stream whose first int is 1 on success. An MXException is answered in the body through
 * writeException and writeOutput with a leading int 0. Other failures surface to the container as
 * an IOException.
 */
package psdi.servlet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import psdi.util.DefaultToolClientHandler;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.util.ToolClientHandler;
import psdi.webclient.system.websession.WebAppSessionProvider;

public class ToolClientServlet extends HttpServlet
{
    /**
     * Handler instances keyed by operation name, filled lazily by getHandler and shared by every
     * request to this servlet instance.
     */
    HashMap toolHandlers;
    
    public ToolClientServlet()
    {
        toolHandlers = new HashMap();
    }
    
    protected void doPost(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
        throws ServletException, IOException
    {
        InputStream is = httpservletrequest.getInputStream();
        // The client must write with an ObjectOutputStream so the stream header matches, and must
        // send the four strings in exactly this order.
        ObjectInputStream dis = new ObjectInputStream(is);
        String operationName = null;
        Object returnVal = null;
        Object[] parameters = null;
        MXSession mxSession = null;
        try
        {
            String userName = dis.readUTF();
            String password = dis.readUTF();
            operationName = dis.readUTF();
            String handlerStr = dis.readUTF();
            try
            {
                mxSession = WebAppSessionProvider.getNewWebAppSession();
                // Lowercasing makes, for example, "Admin" and "admin" connect as the same user.
                mxSession.setUserName(userName.toLowerCase());
                mxSession.setPassword(password);
                mxSession.connect();
            }
            catch(Exception e)
            {
                String servletName = getServletConfig().getServletName();
                // An MXException is rethrown unchanged so the outer catch returns its message to
                // the client, while any other error is wrapped and ends up as an IOException.
                if(e instanceof MXException) throw e;
                String msg = "BMXAA6547E - " + servletName + ": Failed to Initialize Session" + e.getMessage();
                throw new Exception(msg);
            }
            Object obj = dis.readObject();
            // The parameters must arrive as an Object array, and any other type fails this cast
            // and goes to the generic catch.
            parameters = (Object[])obj;
            ToolClientHandler hd = getHandler(operationName, handlerStr);
            returnVal = hd.dispatchRequest(mxSession, operationName, parameters);
            
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream dos = new ObjectOutputStream(bos);
            dos.writeInt(1);
            dos.writeInt(returnVal != null ? 1 : 0);
            if(returnVal != null)
                dos.writeObject(returnVal);
            
			dos.flush();
			bos.flush();
			
            httpservletresponse.setContentType("application/octet-stream");
            
            // Success layout is int 1, then int 1 if a result follows or 0 if not, then the result
            // object when present.
            ObjectOutputStream respDos = new ObjectOutputStream(httpservletresponse.getOutputStream());
            respDos.writeInt(1);
            respDos.writeInt(returnVal != null ? 1 : 0);
            if(returnVal != null)
                respDos.writeObject(returnVal);
            respDos.flush();
            
            mxSession.disconnect();
            // Nulling the reference stops the finally block from disconnecting a second time.
            mxSession = null;
        }
        catch(MXException ex)
        {
            String exceptionMessage = ex.getMessage();
            writeException(exceptionMessage, httpservletresponse);
        }
        catch(Exception e)
        {
            // Failures other than MXException send no status-0 reply and reach the container as an
            // IOException.
            e.printStackTrace();
            String servletName = getServletConfig().getServletName();
            String msg = "BMXAA6548E - " + servletName + ": Failed to execute " + operationName +  "- " + e.getMessage();
            throw new IOException(msg);
        }
        finally
        {
            if(mxSession != null)
            {
                try
                {
                    // Errors on disconnect are swallowed so they cannot replace the exception
                    // already being thrown.
                    mxSession.disconnect();
                }
                catch(Exception e)
                {
                }
            }
        }
    }
    
    protected ToolClientHandler getHandler(String operationName, String handlerStr)
    {
        // A cached handler wins regardless of handlerStr, so the first handler stored for an
        // operation name is kept for the servlet's lifetime.
        ToolClientHandler tch = (ToolClientHandler)toolHandlers.get(operationName);
        if(tch != null) return tch;
        // An empty handler name selects the default handler.
        if(handlerStr.equals(""))
        {
            tch = new DefaultToolClientHandler();
        }
        else
        {
            try
            {
                Class handlerClass = Class.forName(handlerStr, false, ToolClientServlet.class.getClassLoader());
                // A class that does not implement ToolClientHandler, or fails to load or
                // instantiate, yields null and nothing is cached, so a later request tries again.
                if(!ToolClientHandler.class.isAssignableFrom(handlerClass)) return null;
                tch = (ToolClientHandler)handlerClass.newInstance();
            }
            catch(Exception e)
            {
                return null;
            }
        }
        toolHandlers.put(operationName, tch);
        return tch;
    }
    
    protected void writeException(String exceptionMessage, HttpServletResponse httpservletresponse)
        throws ServletException, IOException
    {
        // A null message writes nothing, leaving the response body empty.
        if(exceptionMessage != null)
            writeOutput(exceptionMessage, httpservletresponse);
    }
    
    protected void writeOutput(Object output, HttpServletResponse httpservletresponse)
        throws ServletException, IOException
    {
        if(output == null)
            return;
        String outputStr = null;
        if(output instanceof String)
            outputStr = (String)output;
        else if(output instanceof StringBuffer)
            outputStr = output.toString();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        dos.writeInt(0);
        dos.writeUTF(outputStr);
        dos.flush();
        bos.flush();
        httpservletresponse.setContentType("application/octet-stream");
        // Error layout is int 0 followed by the text as a UTF string, inside an object stream.
        ObjectOutputStream respDos = new ObjectOutputStream(httpservletresponse.getOutputStream());
        respDos.writeInt(0);
        respDos.writeUTF(outputStr);
        respDos.flush();
    }
}
