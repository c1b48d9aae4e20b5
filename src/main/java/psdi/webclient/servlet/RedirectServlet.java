/*
 * Serves doclink attachment files whose location arrives as an encrypted "file" parameter. GET and
 * POST both run handleRequest, which decrypts the parameter with a salt kept in the HTTP session,
 * checks that the user name inside it matches the logged-in user, and passes the embedded URL to
 * fetchImage. processFile maps that URL onto a directory from the numbered mxe.doclink.path
 * properties and streams the file as a download. A TransmissionException raised there is turned
 * into an HTTP error by fetchImage.
 */
package psdi.webclient.servlet;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Properties;

import javax.mail.internet.MimeUtility;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.webclient.system.controller.JCEncryptUtil;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

public class RedirectServlet extends HttpServlet {

	/**
	 * Chunk size for each read and write in funnelStreams.
	 */
	final static int BUFFER_SIZE = 4096;
	/**
	 * Instance state shared by every request on this servlet; handleRequest resets it and
	 * processFile reads it to decide on console tracing.
	 */
	boolean debug = false;

	/**
	 * We expect a file argument with an encrypted file name. Common code is
	 * called to decode and stream the file back.
	 *
	 * Structure of the image links: http://<host>[:<port>]/<context_path>/<some_path>/<file_name>
	 *  context_path - directory from application server root pointing to the web deployment
	 *  some_path    - same as absolute path configured in the property file
	 *  file_name    - value of the "file" parameter
	 */
	protected final void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		handleRequest(request, response);
	}

	/**
	 * We expect a file argument with an encrypted file name. Common code is
	 * called to decode and stream the file back.
	 * Structure of the image links: http://<host>[:<port>]/<context_path>/<some_path>/<file_name>
	 *  context_path - directory from application server root pointing to the web deployment
	 *  some_path    - same as absolute path configured in the property file
	 *  file_name    - value of the "file" parameter
	 */
	protected final void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		handleRequest(request, response);
	}


	/**
	 * Decrypts the "file" parameter, checks that it was issued for the
	 * current user and streams the referenced file back.
	 */
	private void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		// Cleared first so a value set by an earlier request does not carry over when the property
		// is now absent or false.
		debug = false;
		// Any URI ending in .class gets 404 before the parameter is looked at.
		if(request.getRequestURI().endsWith(".class")) {
			response.sendError(404);
			return;
		}

		String debugprop = MXServer.getMXServer().getConfig().getProperty("mxe.doclink.securedAttachmentDebug");
		if (debugprop != null && debugprop.equalsIgnoreCase("true"))
			debug = true;

		String filename = request.getParameter("file"); //$NON-NLS-1$
		String notauthorized;

		if ((filename != null) && (filename.length()>0)) {
			// The salt is read from the HTTP session; if it is absent the parameter cannot be
			// decrypted, so the request ends with 403.
			byte[] salt = (byte[])request.getSession().getAttribute("randomSalt"); //$NON-NLS-1$
			WebClientRuntime wcr = WebClientRuntime.getWebClientRuntime();
			WebClientSession wcs = wcr.getWebClientSession(request);
			notauthorized = wcs.getMessage("doclink", "notAuthorized"); //$NON-NLS-1$

			if (salt == null) {
				response.sendError(HttpServletResponse.SC_FORBIDDEN,"notauthorized");
				return;
			}
			// Get the encoding from the init parameter, defaulting to UTF-8
			String encoding = getInitParameter("char_encoding");

			if (encoding == null)
				encoding = "UTF-8";

			// Decryption uses the session salt and the char_encoding init parameter, UTF-8 when
			// that is unset.
			JCEncryptUtil jcencrpt = new JCEncryptUtil(salt, encoding);
			String val = jcencrpt.URLSafeDecrypt(filename);
			if(debug)
				System.out.println("++++ debugSecuredAttachdoc -> val : " + val);
			// The decrypted text is split into lines and only the first two are used, each as
			// name=value with the part before '=' ignored. For example "u=U1\nurl=/DOCLINKS/a.pdf"
			// yields remuser "U1" and remurl "/DOCLINKS/a.pdf".
			String[] vals = val.split("\n");
			String remuser= "";
			String remurl = "";
			// A line without '=' leaves its value as the empty string.
			int rint1 = vals[0].indexOf("=");
			int rint2 = vals[1].indexOf("=");
			if (rint1!= -1)
				remuser = vals [0].substring(rint1+1, vals[0].length());	
			if (rint2!= -1)
				remurl = vals [1].substring(rint2+1, vals[1].length());

			String currentuser = "";
			// With no UserInfo, currentuser stays "", so only a decrypted user that is also empty
			// passes the check below.
			UserInfo userinfo = wcs.getUserInfo();
			if(userinfo != null){
				currentuser = userinfo.getLoginID();
			}
			// A user other than the one logged in gets 403 with the localized notAuthorized
			// message.
			if ((remuser != null) && (!remuser.equals(currentuser))){
				response.sendError(HttpServletResponse.SC_FORBIDDEN, notauthorized);
				return;
			}

			fetchImage(request, response, remurl);
		}
	}


	private void fetchImage(HttpServletRequest request, HttpServletResponse response, String url) throws ServletException, IOException {

		// Only TransmissionException is caught here and sent as an HTTP error; any other
		// IOException from processFile propagates to the container.
		TransmissionException tex = null;
		if (url != null) {
			try {
				processFile(request, response, url);
			} 
			catch (TransmissionException tex2) {
				tex = tex2;
			}
		}

		if (tex != null)
			tex.output(response);
	}   


	/**
	 * Maps the url onto one of the configured doclink directories and
	 * streams the matching file back as a download.
	 */
	private void processFile(HttpServletRequest request, HttpServletResponse response, String imagePath) throws IOException {

		String newfilepath = "";
		String path = "";
		// Keys are local directories and values are the URL prefixes mapped onto them.
		Properties docprops = loadProperties();
		File file = null;
		FileInputStream fis = null;

		if(debug)
			System.out.println("++++ debugSecuredAttachdoc -> imagePath : " + imagePath);
		WebClientRuntime wcr = WebClientRuntime.getWebClientRuntime();
		WebClientSession wcs = wcr.getWebClientSession(request);
		String zeolength = wcs.getMessage("doclink", "zeroLength");
		String filenotfoundexc = wcs.getMessage("doclink", "fileNotFoundExc");

		// Properties enumerates in hash order, so when several prefixes match, the first one tried
		// whose file exists wins; after the loop, file holds the last candidate tried, or null if
		// no prefix matched.
		Enumeration enumit = docprops.keys();
		while (enumit.hasMoreElements()) {
			String key = (String)enumit.nextElement();
			String value = docprops.getProperty(key);
			if (!imagePath.startsWith(value))
				continue;
			// Example: value "/DOCLINKS", key "/opt/doclinks" and imagePath
			// "/DOCLINKS/att/a%20b.pdf" give fileurl "/att/a%20b.pdf"; the split gives "", "att"
			// and "a%20b.pdf", the leading "" is skipped, and path becomes "/att/a b.pdf" when
			// isEncoded is true, giving newfilepath "/opt/doclinks/att/a b.pdf".
			String fileurl = imagePath.substring(value.length(), imagePath.length());
			String[] filepaths = fileurl.split("/");
			int i = 0;
			path = "";

			//check if the url string starts with a slash
			if (filepaths[0].equals("")) {
				i = 1;
			}

			int j = i;
			while (i < filepaths.length) {
				// The configuration is read again for every segment; decoding uses the JVM's
				// file.encoding.
				if (isEncoded()) {        	
					path = path + System.getProperty("file.separator")
							+ URLDecoder.decode(filepaths[i], System.getProperty("file.encoding"));
				}
				else {
					path = path + System.getProperty("file.separator") + filepaths[i];
				}
				i += 1;
			}
			newfilepath = key + path;
			if(debug)
				System.out.println("++++ debugSecuredAttachdoc -> key : " + key);
			if(debug)
				System.out.println("++++ debugSecuredAttachdoc -> path : " + path);
			if(debug)
				System.out.println("++++ debugSecuredAttachdoc -> newfilepath : " + newfilepath);
			file = new File(newfilepath);
			if (file.exists()){
				break;
			}
		}
		if (file != null && file.exists()) {
			fis = new FileInputStream(file);
			// A size of zero is rejected as zeroLength before any header is set.
			int fileLength = (int)file.length();

			if ( fileLength < 1)
				throw new TransmissionException(zeolength);

			//Get the file name to pop up file in File Download dialog
			String filename = newfilepath.substring(newfilepath.lastIndexOf(System.getProperty("file.separator"))+ 1);
			if(debug)
				System.out.println("++++ debugSecuredAttachdoc -> Got a filename:  " + filename);
			String uagent = request.getHeader("user-agent");

			// MSIE is tested first because its user-agent strings also contain "Mozilla"; it gets
			// URL encoding, while other Mozilla agents get a MIME encoded-word via MimeUtility.
			if (uagent != null) {
				if(uagent.contains("MSIE"))
					filename = URLEncoder.encode(filename, "UTF-8");
				else if(uagent.contains("Mozilla")){
					filename = MimeUtility.encodeText(filename,"UTF-8",null);    				   			
				}
			}

			response.setContentLength(fileLength);
			response.setContentType("application/x-download");
			response.setHeader("Pragma","public");
			response.setHeader("Cache-control", "must-revalidate");

			// Only Mozilla agents get an explicit attachment disposition with a quoted name; all
			// others get a bare filename parameter.
			if (uagent != null && uagent.contains("Mozilla"))
				response.setHeader("Content-Disposition", "attachment;filename=\"" + filename + "\"");
			else 
				response.setHeader("Content-Disposition", "filename=" + filename);

			try {
				BufferedInputStream fileIn = new BufferedInputStream(fis);
				// Copies exactly the byte count measured before the file was opened.
				funnelStreams(fileIn, response.getOutputStream(), fileLength);
				fileIn.close();

				return;
			}

			catch (FileNotFoundException fnfex) {
				throw new TransmissionException(filenotfoundexc);
			}
		}
		else {
			if(debug)
				System.out.println("++++ debugSecuredAttachdoc -> The file:  " + newfilepath + "  doesn't exist in the file system");
			String filenotexist = wcs.getMessage("doclink", "fileNotExist", new String[]{newfilepath});
			throw new TransmissionException(filenotexist);
		}
	}


	/**
	 * Copies length bytes from input to output.
	 */
	private void funnelStreams(InputStream input, OutputStream output, int length) throws IOException {

		byte[] bytes = new byte[BUFFER_SIZE];

		int totalBytes = 0;

		// Stops once the running total reaches length; each read's byte count is added and written
		// as returned.
		while (totalBytes < length) {
			int bytesread = input.read(bytes);
			totalBytes += bytesread;
			output.write(bytes, 0, bytesread);
		}

	}


	/**
	 * @return true if any of the multilang WebSphere properties is set, meaning
	 * the path segments are URL encoded
	 */
	private boolean isEncoded() {
		// Returns true when any of the four multilang WebSphere properties equals "true", ignoring
		// case and surrounding spaces; an exception while reading leaves every property that was
		// not yet read counted as false.
		boolean isEncoded = false;
		boolean isaixwas = false;
		String aixwebsphere = "";
		boolean issolariswas = false;
		String solariswebsphere = "";
		boolean islinuxwas = false;
		String linuxwebsphere = "";
		boolean ishpuxwas = false;
		String hpuxwebsphere = "";

		try {
			aixwebsphere = MXServer.getMXServer().getConfig().getProperty("mxe.doclink.multilang.aix.websphere");
			solariswebsphere = MXServer.getMXServer().getConfig().getProperty("mxe.doclink.multilang.solaris.websphere");
			linuxwebsphere = MXServer.getMXServer().getConfig().getProperty("mxe.doclink.multilang.linux.websphere");
			hpuxwebsphere = MXServer.getMXServer().getConfig().getProperty("mxe.doclink.multilang.hpux.websphere");
			if (aixwebsphere != null)
				isaixwas = aixwebsphere.trim().equalsIgnoreCase("true");
			if (solariswebsphere != null)
				issolariswas = solariswebsphere.trim().equalsIgnoreCase("true");
			if (linuxwebsphere != null)
				islinuxwas = linuxwebsphere.trim().equalsIgnoreCase("true");
			if (hpuxwebsphere != null)
				ishpuxwas = hpuxwebsphere.trim().equalsIgnoreCase("true");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		if (isaixwas || issolariswas || ishpuxwas || islinuxwas) {
			isEncoded = true;
		}

		return isEncoded;
	}



	/**
	 * Carries the message and HTTP status for fetchImage, defaulting to 404. It extends
	 * IOException so it can leave processFile through that method's throws clause.
	 */
	private static class TransmissionException extends IOException { 

		String message = null;
		int status = HttpServletResponse.SC_NOT_FOUND;


		TransmissionException(String message) {
			this.message = message;
		}  

		TransmissionException(String msg, int status) {
			this.message = msg;
			this.status = status;
		}

		void output(HttpServletResponse response) throws IOException {
			System.out.println(message);
			response.sendError(status, message);
		}
	} 

	/**
	 * Reads mxe.doclink.path01 up to path09 and stops at the first name that is not set; an empty
	 * value is skipped. Each value is split at its first '=' into a trimmed directory key and a
	 * trimmed URL prefix, so "/opt/doclinks = /DOCLINKS" maps "/opt/doclinks" to "/DOCLINKS".
	 */
	private static Properties getDoclinkProperties() throws RemoteException {
		Properties docProps = new Properties();
		Properties allProps = MXServer.getMXServer().getConfig();

		for (int xx = 1; xx < 10; ++xx) {
			String propName = "mxe.doclink.path";
			if (xx < 10)
				propName = propName + "0" + xx;
			else
				propName = propName + xx;

			String temp = allProps.getProperty(propName);
			if(temp == null)
				break;

			if(!temp.equals("")) {
				int idx = temp.indexOf("=");
				docProps.put(temp.substring(0, idx).trim(), temp.substring(idx + 1).trim());
			}

		}

		return docProps;
	}

	/**
	 * Rewrites the first "<PATH>" in each directory key as ":", so "C<PATH>/docs" becomes
	 * "C:/docs". If reading the configuration fails, it returns null; if the rewrite fails, it
	 * returns the map without the rewrite.
	 */
	private static Properties loadProperties() {
		Properties properties = null;
		try {
			properties = getDoclinkProperties();
			Properties newProperties = new Properties();
			Enumeration enumit = properties.keys();

			while (enumit.hasMoreElements()) {
				String key = (String) enumit.nextElement();
				String newKey = "";
				int bIndex = key.indexOf("<PATH>");

				if (bIndex != -1)
					newKey = key.substring(0, bIndex) + ":" + key.substring(bIndex + 6);
				else
					newKey = key;

				newProperties.put(newKey, properties.get(key));
			}

			properties = newProperties;
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return properties;
	}
}
