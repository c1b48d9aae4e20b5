package psdi.webclient.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import psdi.util.DBConnect;
import psdi.util.MXProperties;
import psdi.util.logging.FixedLoggers;
import psdi.util.logging.MXLogger;

/**
 * Retrieves files from within the Maximo application.
 * Intended for use retrieving XML schemas and other text-based
 * files generated within the Maximo application.
 */
public class IntegrationFileDownloadServlet extends HttpServlet 
{
	// diagnostic logger
	private static MXLogger logger = FixedLoggers.DMLOGGER;

	private static Connection con;
	
	private static final String defaultUsername = "maximo";
    private static final String defaultPassword = "maximo";
    private static final String defaultDriver = "oracle.jdbc.OracleDriver";
    private static final String defaultURL = "jdbc:oracle:thin:";

	/**
	 * Reads the integration global directory property from the database,
	 * using the connection settings in maximo.properties.
	 * @return the global directory, or an empty string if it is not set
	 */
	private String getGlobalDirectory() throws Exception 
	{
		// If opening the connection fails, con stays null. The NullPointerException from close in
		// the finally block is swallowed, so the original exception is the one that propagates.
		Connection con = null;
		try
		{
			// Settings come from maximo.properties on the classpath. Each missing key falls back
			// to its default constant.
			InputStream in = getClass().getResourceAsStream("/maximo.properties");
			Properties properties = MXProperties.loadProperties(in, true);
			String driver = properties.getProperty("mxe.db.driver", defaultDriver);
	        String url = properties.getProperty("mxe.db.url", defaultURL);
	        String username = properties.getProperty("mxe.db.user", defaultUsername);
	        String password = properties.getProperty("mxe.db.password", defaultPassword);
			
	        // Loads and instantiates the configured driver class before connecting, so a wrong
	        // class name fails here.
	        Class.forName(driver).newInstance();
	        con = DBConnect.getConnection(url, username, password, properties.getProperty("mxe.db.schemaowner", "MAXIMO"));

			Statement stmt = con.createStatement();
			stmt.execute("select propvalue from maxpropvalue where propname='mxe.int.globaldir'");
			ResultSet rs = stmt.getResultSet();
			String dmRoot = null;

			// Only the first row is read. No row, or a SQL NULL, yields "", which makes the base
			// directory "." below.
			if(rs.next()) 
			{
				dmRoot = rs.getString(1);
			}

			if(dmRoot == null) 
			{
				dmRoot = "";
			}
			rs.close();
			stmt.close();
			return dmRoot;
		} 
		finally 
		{
			
			try
			{
				con.close();
			}
			catch (Exception x)
			{
				// ignore
			}
		}
	}


	/**
	 * Streams the requested file from the integration global directory
	 * back to the client.
	 * @param request the request
	 * @param response the response
	 */
	protected void processRequest(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException 
	{
		// this servlet will only work if there is an active session.  This is
		// to ensure that only authorized users access the global directory
		// area. For example, if a Maximo logout is done and this servlet is
		// still being used to open a document, this servlet will fail

		Object objSession = request.getSession().getAttribute("MXSession");		
		// Without an MXSession attribute the request is refused with 401 before any database or
		// file access.
		if (objSession == null)
		{
			response.sendError(401);
			return;
		}

		String root = null;

		try 
		{
			// The global directory is read from the database on every request, and again after
			// streaming.
			root = getGlobalDirectory();
			if(logger.isDebugEnabled()) 
			{
				logger.debug("global directory is: " + root);
			}
		} 
		catch (Exception e) 
		{
			throw new ServletException ("Failed to get global directory property:\n " + e.getMessage());
		}

		String requestURI = request.getRequestURI();
		String resourceReq = "";

		// determine the requested relative path
		String contextPath = request.getContextPath()+"/intdownload";
		System.out.println("Context is "+contextPath);
		// contextPath always ends in "/intdownload" and is never empty, and the request URI is
		// assumed to start with it. Example: context "/maximo" and URI
		// "/maximo/intdownload/schemas/a.xml" give "/schemas/a.xml".
		if(contextPath != null && !contextPath.equals(""))
			resourceReq = requestURI.substring(contextPath.length());

		// determine the absolute path to the requested file
		String fileToLoad = root.replace('/', File.separatorChar) + URLDecoder.decode(resourceReq,"UTF-8").replace('/', File.separatorChar);

		if(logger.isDebugEnabled()) 
		{
			logger.debug("Before creating new file, fileToLoad is: " + fileToLoad);
		}

		// if the globaldir file has not been defined, make fileToLoad relative to the
		// application server context path
		if((root == null || root.equals("")) && (fileToLoad.startsWith(File.separator))) 
			fileToLoad = fileToLoad.substring(1);

		// Both paths are canonicalized before comparing, so ".." segments and symbolic links are
		// resolved first. A file outside the base gets 404, not 403.
		File f = new File(fileToLoad);

		String baseDir = root.replace('/', File.separatorChar);
		File base = new File(baseDir.equals("") ? "." : baseDir);
		if (!isWithinDirectory(base, f))
		{
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}

		if(logger.isDebugEnabled()) 
		{
			logger.debug("Request URL =" + request.getRequestURI());
			logger.debug("File to load =" + f.getAbsoluteFile());
		}

		FileInputStream istream = new FileInputStream(f);

		// if no file, return
		if(istream == null)
		{
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			response.sendError(404, "IntegrationFileDownloadServlet: Failed to access < " + fileToLoad + " >");
			return;
		}

		// Save off a file name w/o any path information on it.
		// (Used to specify the filename to pop up when the file download window appears.)

		String shortName = requestURI.replace('/', File.separatorChar);
		// The download name is the last URI segment, still URL-encoded. Example:
		// ".../intdownload/schemas/a.xml" gives "a.xml".
		if(shortName.lastIndexOf(File.separator) > -1)
		{
			shortName = shortName.substring(shortName.lastIndexOf(File.separator) + 1);
			logger.debug("Short Name =" + shortName);
		}

		//set the MIME type of the file
		if(fileToLoad.endsWith(".xml"))
		{
			// The suffix test is case-sensitive, so ".XML" is sent as text/plain.
			response.setContentType("text/xml");
		}
		else
		{
			response.setContentType("text/plain");
		}

		// set the file download header, also specifying the default file name
		// to be displayed in the File Download dialog
		response.setHeader("Content-Disposition", "attachment; filename=\""+shortName+"\"");

		// send the file back!
		response.setStatus(HttpServletResponse.SC_OK);

		byte b[] = new byte[8192];
		try 
		{
			OutputStream out = response.getOutputStream();

			// Copies until read returns -1. Any exception while streaming is only printed, and the
			// response may then be partial.
			for(;;) 
			{
				int bytesRead = istream.read(b);

				if(bytesRead < 0) 
				{
					break;
				}

				out.write(b, 0, bytesRead);
			}
			out.flush();
			out.close();
			istream.close();
			
			// Delete the file if this is in the "appexport" folder.
			if (f.getAbsolutePath().startsWith(getGlobalDirectory() + File.separator + "appexport"))
				f.delete();

		} 
		catch (Exception x) 
		{
			System.out.println("Exception: " + x);
			x.printStackTrace();
		}

	} //END processRequest


	/**
	 * @return true if the file lies inside the given base directory
	 */
	private static boolean isWithinDirectory(File base, File f) throws IOException
	{
		String basePath = base.getCanonicalPath();
		String filePath = f.getCanonicalPath();
		// The trailing separator stops a base of "/data/int" from matching "/data/integration/x".
		// The base directory itself does not match.
		if (!basePath.endsWith(File.separator))
			basePath = basePath + File.separator;
		return filePath.startsWith(basePath);
	}


	/**
	 * Handler for the doGet HTTP method.
	 * Works the same as the doPost method.
	 * @param request the HTTPServlet request
	 * @param response the HTTPServlet response
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		processRequest(request,response);
	}


	/**
	 * Handler for the doPost HTTP method. 
	 * Works the same as the doGet method.
	 * @param request the HTTPServlet request
	 * @param response the HTTPServlet response
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		processRequest(request,response);
	}

}
