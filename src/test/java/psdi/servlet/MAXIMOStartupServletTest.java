/*
 * Tests the startup servlet's lifecycle in two ways: deploying src/main/webapp in an embedded
 * Jetty server, and creating MAXIMOStartupServlet directly in a class loader of its own that
 * serves a chosen maximo.properties. The Jetty test checks that MXServer comes up on H2, that
 * /startup redirects on GET and answers HTML on POST, and that stopping Jetty leaves the server
 * unusable. The class-loader tests check that init failures carry the BMXAA6539E code and that
 * destroy closes the database, detected through H2 session ids.
 */
package psdi.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;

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
        // Port 0 lets the system choose a free port, read back from the connector further on.
        Server jetty = new Server(0);
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/maximo");
        // With parent loader priority the webapp uses the test's own copy of the classes, so
        // MXServer.getMXServer() here reaches the server the webapp started.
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
            // Redirects are not followed so that the 302 and its Location header can be checked.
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
            // Stopping Jetty in finally shuts the webapp down even when an assertion above fails.
            jetty.stop();
        }
        try
        {
            // Stopping Jetty destroys the servlet, so a working getDate afterwards means the
            // database was left open; MXSystemException is the expected outcome and its empty
            // catch is the passing path.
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
        // A null URL makes the loader report maximo.properties as absent.
        assertInitFails(null);
    }

    @Test
    public void initFailsWhenTheDatabaseCannotBeOpened() throws Exception
    {
        assertInitFails(getClass().getResource("/baddb.properties"));
    }

    @Test
    public void closesTheDatabaseWhenShutDown() throws Exception
    {
        // the properties that jetty:run starts with, on a database file of the test's own
        Properties props = new Properties();
        try (InputStream in = new FileInputStream("target/classes/maximo.properties"))
        {
            props.load(in);
        }
        // Replacing /target/db/ with /target/keepopen/ gives this test a database file of its own,
        // so connections to the shared database do not move its session ids.
        String url = props.getProperty("mxe.db.url").replace("/target/db/", "/target/keepopen/");
        props.setProperty("mxe.db.url", url);
        File file = new File("target/keepopen.properties");
        try (OutputStream out = new FileOutputStream(file))
        {
            props.store(out, null);
        }
        // the properties keep the database open after its last connection: session ids count on
        int first = sessionId(url);
        try (URLClassLoader loader = loader(file.toURI().toURL()))
        {
            // Loaded in a fresh loader, the servlet and every class it uses from target/classes,
            // MXServer included, have static state separate from any other test's.
            HttpServlet servlet = (HttpServlet)loader.loadClass(MAXIMOStartupServlet.class.getName()).getDeclaredConstructor().newInstance();
            // CONFIG supplies only a servlet name, with a null context and no init parameters.
            servlet.init(CONFIG);
            servlet.destroy();
        }
        assertTrue("the database stayed open after the server shut down", sessionId(url) <= first);
    }

    /** The session id that a new connection to the database gets; ids count up while the database is open. */
    private static int sessionId(String url) throws Exception
    {
        try (Connection con = DriverManager.getConnection(url, "maximo", "maximo");
            ResultSet rs = con.createStatement().executeQuery("select session_id()"))
        {
            rs.next();
            return rs.getInt(1);
        }
    }

    /**
     * Inits the servlet in a class loader of its own, where /maximo.properties is the given file.
     */
    private void assertInitFails(URL properties) throws Exception
    {
        try (URLClassLoader loader = loader(properties))
        {
            HttpServlet servlet = (HttpServlet)loader.loadClass(MAXIMOStartupServlet.class.getName()).getDeclaredConstructor().newInstance();
            servlet.init(CONFIG);
            // Reaching this line means init returned without an exception, which the test treats
            // as a failure.
            fail("init started without a database");
        }
        catch (ServletException e)
        {
            // The message is passed as the assertion text so a different error shows what init
            // reported.
            assertTrue(e.getMessage(), e.getMessage().startsWith("BMXAA6539E"));
        }
    }

    /**
     * A class loader of the program's classes of its own, where /maximo.properties is the given file.
     */
    private URLClassLoader loader(URL properties) throws Exception
    {
        // Only target/classes is on this loader's path; JUnit, the servlet API and the libraries
        // come from the test's loader as parent.
        URL classes = new File("target/classes").toURI().toURL();
        return new URLClassLoader(new URL[] {classes}, getClass().getClassLoader())
        {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
            {
                synchronized (getClassLoadingLock(name))
                {
                    // Child first: a class whose .class file is under target/classes is defined by
                    // this loader even if the parent has it, while all other classes go to the
                    // parent; findLoadedClass keeps a class from being defined twice, which would
                    // throw LinkageError.
                    if (findResource(name.replace('.', '/') + ".class") == null)
                        return super.loadClass(name, resolve);
                    Class<?> c = findLoadedClass(name);
                    return c != null ? c : findClass(name);
                }
            }

            public URL getResource(String name)
            {
                // The given URL, possibly null, answers for maximo.properties; every other
                // resource is looked up as usual.
                return name.equals("maximo.properties") ? properties : super.getResource(name);
            }
        };
    }

    /**
     * A minimal ServletConfig for calling init outside a container; the null context means these
     * tests rely on init not needing one.
     */
    private static final ServletConfig CONFIG = new ServletConfig()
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
    };
}
