package psdi.webclient.servlet;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import psdi.webclient.components.RecordImage;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.PageInstance;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

/**
 * Servlet used to get images dynamically - called by browser directly
 * Can be called from either the current app or any of the 'suspended' apps
 * Caches the images
 */
public class RecordImageServlet extends HttpServlet
{
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		/**
		 * Turn on caching if there are such options on respnse header (Pragma and Cache-Control).
		 * Some servers (JBOSS and Websphere) would complain setting such headers so we 
		 * check if the response contain pragma and cache headers before modifying them
		 */
		if(response.containsHeader("Pragma"))
			response.setHeader("Pragma","cache");

		// Headers are only replaced, never added, when the response already carries them.
		if(response.containsHeader("Cache-Control"))
			response.setHeader("Cache-Control","public");

		String requestUri = request.getRequestURI();
		// The leading "/" makes element 0 empty. Example: "/a/b/c/d" splits to ["", "a", "b", "c",
		// "d"], so the component id is "b" and the image id is "d". Fewer than five elements
		// throws ArrayIndexOutOfBoundsException.
		String[] uriValues = requestUri.substring(request.getContextPath().length()).split("/");
		String componentId = uriValues[2];
		componentId = URLDecoder.decode(componentId,"UTF-8");
		String imageId = uriValues[4];
		HttpSession session = request.getSession();
		session.setAttribute(imageId,imageId);
		WebClientSession wcs = WebClientRuntime.getWebClientRuntime().getWebClientSession(request);
		AppInstance app = wcs.getCurrentApp();
		PageInstance currentPage = app.getCurrentPage();
		// A component with this id that is not a RecordImage throws ClassCastException.
		RecordImage recordImage = (RecordImage)currentPage.getComponentInstance(componentId);

		//If record image not found on current page, then look for component in pages lower in the page stack
		if (recordImage == null) {
			// Index 0 is skipped, and the current page is matched by id so it is not searched
			// twice.
			Stack allPages = app.getPageStack();
			if (allPages != null && allPages.size() > 1) {
				//Start the search at index one because 0 is the Desktop page.
				for (int pageIndex = 1;pageIndex < allPages.size(); pageIndex++) {
					PageInstance ipage = (PageInstance)allPages.elementAt(pageIndex);

					//Do not repeat the search on the current page.
					if (!ipage.getId().equals(currentPage.getId())) {
						recordImage = (RecordImage)ipage.getComponentInstance(componentId);
						if (recordImage != null) {
							break;
						}
					}
				}
			}
		}


		// If no page holds the component, nothing is written to the response.
		if (recordImage != null) {
			String imageType = recordImage.getMIMEType();
			byte b[];
			// For table rows, the row number is the second element returned by parseParamForRow
			// for the component id.
			if (recordImage.isOnTableRow()) {
				//Determine the row for the image request from the component id
				int row = Integer.parseInt(WebClientRuntime.parseParamForRow(wcs, componentId)[1]);
				b = recordImage.getImage(Integer.valueOf(row));
			}
			else {
				b = recordImage.getImage();
			}
			try { 
				response.setContentType(imageType);
				ServletOutputStream sOutStream = response.getOutputStream();
				sOutStream.write(b);                    
				sOutStream.flush();
				sOutStream.close();
			} 
			catch (Exception e) { 
				e.printStackTrace();
			} 
		}
	}
}
