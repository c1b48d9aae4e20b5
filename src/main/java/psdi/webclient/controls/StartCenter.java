package psdi.webclient.controls;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import psdi.mbo.MboRemote;
import psdi.util.MXException;
import psdi.webclient.beans.startcntr.StartCenterAppBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.DatasrcInstance;

/**
 * The start center: its bean holds the portlets (LAYOUT rows) of the user's current start
 * center. When its bean is made it places the portlets: a column control for each column, and in
 * it a pane for each portlet holding the portlet's control (the PORTLET row's CONTROLNAME), in
 * row order. Portlets the user may not see are left out.
 */
public class StartCenter extends DatasrcInstance
{
	@Override
	public void instantiatedatasrc()
	{
		// This cast holds only while the current application's bean is a StartCenterAppBean.
		StartCenterAppBean appBean = (StartCenterAppBean) getWebClientSession().getCurrentApp().getAppBean();
		// The user's start center is loaded before super.instantiatedatasrc, so the bean is made
		// on it.
		appBean.getUserStartCenter();
		super.instantiatedatasrc();
		try
		{
			// Placing follows the making of the bean. A failure is only printed, which leaves the
			// portlets placed up to that point.
			placePortlets(appBean);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void placePortlets(StartCenterAppBean appBean) throws Exception
	{
		// The TreeMap keys are the column numbers, so columns are placed in ascending key order.
		TreeMap columns = appBean.getAllPortletsByColumns();
		Hashtable controlNames = appBean.getPortletControlNameMap();
		HashSet allowed = appBean.getAllowedPortlets();
		String pageLayout = appBean.getPageLayout();
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		for (Iterator c = columns.entrySet().iterator(); c.hasNext();)
		{
			Map.Entry column = (Map.Entry) c.next();
			Element columnEl = doc.createElement("section");
			// The ids come from this control's id; for control sc, column 1 and layout 42 give
			// sc_col1, sc_pane42 and sc_portlet42.
			columnEl.setAttribute("id", getId() + "_col" + column.getKey());
			for (Iterator p = ((ArrayList) column.getValue()).iterator(); p.hasNext();)
			{
				Hashtable portlet = (Hashtable) p.next();
				// Every key read from the portlet must be present. A missing one throws, which
				// ends placement in instantiatedatasrc.
				String portletId = portlet.get("portletid").toString();
				Object controlName = controlNames == null ? null : controlNames.get(portletId);
				// A portlet is skipped when it has no control name, when its upper-cased id is not
				// allowed, or when the bean hides it. The control receives the id in lower case.
				if (controlName == null || !allowed.contains(portletId.toUpperCase()) || !appBean.showPortlet(portletId))
					continue;
				String layoutId = portlet.get("layoutid").toString();
				Element paneEl = doc.createElement("startcenterpane");
				paneEl.setAttribute("id", getId() + "_pane" + layoutId);
				paneEl.setAttribute("label", portlet.get("description").toString());
				Element portletEl = doc.createElement(controlName.toString());
				portletEl.setAttribute("id", getId() + "_portlet" + layoutId);
				portletEl.setAttribute("layoutid", layoutId);
				portletEl.setAttribute("portletid", portletId.toLowerCase());
				portletEl.setAttribute("columnnum", portlet.get("columnnum").toString());
				portletEl.setAttribute("minormax", portlet.get("minormax").toString());
				portletEl.setAttribute("pagelayout", pageLayout);
				portletEl.setAttribute("rowstodisplay", portlet.get("rowstodisplay").toString());
				portletEl.setAttribute("showchart", portlet.get("showchart").toString());
				portletEl.setAttribute("label", portlet.get("description").toString());
				paneEl.appendChild(portletEl);
				columnEl.appendChild(paneEl);
			}
			// Controls are made one column at a time, after its panes. A column with no shown
			// portlet still gets an empty section.
			getPage().createControlInstances(columnEl, this);
		}
	}

	/**
	 * The portlet's LAYOUT row among this start center's, or null.
	 */
	private MboRemote layout(long layoutId) throws MXException, RemoteException
	{
		DataBean layouts = getDataBean();
		MboRemote layout;
		// The bean's rows are scanned until getMbo returns null.
		for (int i = 0; (layout = layouts.getMbo(i)) != null; i++)
		{
			if (layout.getUniqueIDValue() == layoutId)
				return layout;
		}
		return null;
	}

	/**
	 * Takes the portlet off the start center: its LAYOUT row is deleted.
	 */
	public void deletePortlet(String layoutId, String columnNum)
	{
		try
		{
			// layoutId must be numeric text; anything else throws NumberFormatException out of
			// this method.
			MboRemote layout = layout(Long.parseLong(layoutId));
			if (layout == null)
				return;
			layout.delete();
			// The deletion is saved at once and the layout cache is cleared, so the next read of
			// layouts does not bring the portlet back.
			getDataBean().getMboSet().save();
			getWebClientSession().clearStartCenterCache("PortletlLayoutCache");
			// The changed flag makes the start center draw again without the portlet.
			setChangedFlag();
		}
		catch (MXException e)
		{
			// Business errors are shown to the user; remote errors are only printed.
			getWebClientSession().showMessageBox(e);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Keeps whether the portlet is shown open (LAYOUT MAXIMIZED).
	 */
	public void setPortletState(long layoutId, boolean maximised)
	{
		try
		{
			MboRemote layout = layout(layoutId);
			if (layout == null)
				return;
			// The state is saved at once, and the cache is cleared for the same reason as a
			// deletion.
			layout.setValue("maximized", maximised);
			getDataBean().getMboSet().save();
			getWebClientSession().clearStartCenterCache("PortletlLayoutCache");
		}
		catch (MXException e)
		{
			getWebClientSession().showMessageBox(e);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}
}
