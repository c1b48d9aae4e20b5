package psdi.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;

import psdi.server.MXServer;
import psdi.util.MXSystemException;

public class MAXIMOStartupServletTest
{
    @Test
    public void startsServerAnswersAndShutsDownWithJetty() throws Exception
    {
        MXServer server;
        Server jetty = new Server(0);
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/maximo");
        webapp.setParentLoaderPriority(true);
        jetty.setHandler(webapp);
        jetty.start();
        try
        {
            server = MXServer.getMXServer();
            assertEquals("H2", server.getDatabaseProductName());
            assertNotNull(server.getDate());
            int port = ((ServerConnector)jetty.getConnectors()[0]).getLocalPort();

            HttpURLConnection get = (HttpURLConnection)new URL("http://localhost:" + port + "/maximo/startup").openConnection();
            get.setInstanceFollowRedirects(false);
            assertEquals(302, get.getResponseCode());
            assertTrue(get.getHeaderField("Location").endsWith("/bea_wls_internal/com"));

            HttpURLConnection post = (HttpURLConnection)new URL("http://localhost:" + port + "/maximo/startup").openConnection();
            post.setRequestMethod("POST");
            assertEquals(200, post.getResponseCode());
            assertTrue(post.getContentType().startsWith("text/html"));
        }
        finally
        {
            jetty.stop();
        }
        try
        {
            server.getDate();
            fail("destroy left the database open");
        }
        catch (MXSystemException e)
        {
        }
    }

    @Test
    public void initFailsWithoutProperties() throws Exception
    {
        assertInitFails(null);
    }

    @Test
    public void initFailsWhenTheDatabaseCannotBeOpened() throws Exception
    {
        assertInitFails(getClass().getResource("/baddb.properties"));
    }

    /**
     * Inits the servlet in a class loader of its own, where /maximo.properties is the given file.
     */
    private void assertInitFails(URL properties) throws Exception
    {
        URL classes = new File("target/classes").toURI().toURL();
        try (URLClassLoader loader = new URLClassLoader(new URL[] {classes}, getClass().getClassLoader())
        {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
            {
                synchronized (getClassLoadingLock(name))
                {
                    if (!name.startsWith("psdi."))
                        return super.loadClass(name, resolve);
                    Class<?> c = findLoadedClass(name);
                    return c != null ? c : findClass(name);
                }
            }

            public URL getResource(String name)
            {
                return name.equals("maximo.properties") ? properties : super.getResource(name);
            }
        })
        {
            HttpServlet servlet = (HttpServlet)loader.loadClass(MAXIMOStartupServlet.class.getName()).getDeclaredConstructor().newInstance();
            servlet.init(new ServletConfig()
            {
                public String getServletName()
                {
                    return "MAXIMOStartupServlet";
                }

                public ServletContext getServletContext()
                {
                    return null;
                }

                public String getInitParameter(String name)
                {
                    return null;
                }

                public Enumeration<String> getInitParameterNames()
                {
                    return Collections.emptyEnumeration();
                }
            });
            fail("init started without a database");
        }
        catch (ServletException e)
        {
            assertTrue(e.getMessage(), e.getMessage().startsWith("BMXAA6539E"));
        }
    }
}
