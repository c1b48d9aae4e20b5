/*
 * Opens an XML export for the application in the clicked row. It builds a URL and asks the current
 * app to open it.
 */
package psdi.webclient.beans.designer;

import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;

/**
 * Databean for the exportsys member
 * function called from the exportsys application.
 */
public class ExportSysBean extends DataBean
{
	@Override
	public int selectrecord()
	{
		try
		{
			WebClientEvent event = clientSession.getCurrentEvent();
			// The row number comes from the current event, so the record clicked is the one read.
			String appId = this.getMbo(event.getRow()).getString("app");
			// For context path /web and app MYAPP, the URL is
			// /web/ui/MYAPP.xml?event=exportxml&targetid=MYAPP.
			StringBuilder exportUrlBldr = new StringBuilder();
			exportUrlBldr.append(clientSession.getContextPath());
			exportUrlBldr.append("/ui/");
			exportUrlBldr.append(appId);
			exportUrlBldr.append(".xml");
			
			exportUrlBldr.append("?event=exportxml&targetid=");
			exportUrlBldr.append(appId);
			String exportUrl = exportUrlBldr.toString();
			clientSession.getCurrentApp().openURL(exportUrl, true);
		}
		catch (Exception e)
		{
		}
		return 1;
	}
}
