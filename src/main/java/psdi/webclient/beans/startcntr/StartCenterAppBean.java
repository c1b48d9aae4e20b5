/*
 * Backs the start center page of a web client session: it loads the user's start center records
 * (the mobile or the regular set), decides which one is current, and supplies layout, portlet and
 * permission data to the page. Most getters first check a per-session start center cache under a
 * string key, and on a miss they compute the value from the record set or the SCCONFIG service and
 * store it. Actions that change records reset that cache and queue a "changeapp" event so the page
 * reloads. Some of them also leave a message key in the HTTP session, which initializeApp shows
 * once and then removes. The current start center id is kept in the cache under
 * "CURRENTSTARTCENTERUID" and is chosen by getUserStartCenter.
 */
package psdi.webclient.beans.startcntr;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;

import javax.servlet.http.HttpSession;

import psdi.app.scconfig.SCConfigRemote;
import psdi.app.scconfig.SCConfigServiceRemote;
import psdi.app.scconfig.SCConfigSetRemote;
import psdi.mbo.MboRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

public class StartCenterAppBean extends AppBean
{
	Hashtable portletInfo = new Hashtable();
	/**
	 * Set of allowed portlet ids, filled only by getAllowedPortlets; isPortletAppAllowed reads it
	 * directly, so getAllowedPortlets must run first in the same bean.
	 */
	HashSet allowePortlets = null;

	public void initializeApp()
		throws MXException, RemoteException
	{
		super.initializeApp();
		HttpSession httpSession = clientSession.getHttpSession();

		// The key is set by savetemplate, deletetemplate and updatestartcenter just before their
		// reload. It is removed after being shown so the warning appears on one load only.
		if (httpSession.getAttribute("messagetoshow") != null)
		{
			clientSession.addMXWarnings(new MXException[] {
					new MXApplicationException("startcntr", httpSession.getAttribute("messagetoshow").toString())
			});
			httpSession.removeAttribute("messagetoshow");
		}

		// Stores the mobile flag as a text property on the app; initialize uses the same session
		// flag to pick which start centers to load.
		if ((clientSession.getMobile()) == true)
		{
			app.setProperty("ismobile", "true");
		}
		else
		{
			app.setProperty("ismobile", "false");
		}
	}

	protected void initialize()
		throws MXException, RemoteException
	{
		// Fills this bean's record set with the user's start centers, using the mobile list or the
		// regular list according to the session.
		SCConfigSetRemote scconfig = (SCConfigSetRemote)mboSetRemote;

		if ((clientSession.getMobile()) == true)
		{
			scconfig.getUserMobileStartCenters();
		}
		else
		{
			scconfig.getUserStartCenters();
		}
	}

	/**
	 * Delegates to the record set. Remote or application errors are printed and give false.
	 */
	public boolean isSCAdmin()
	{
		try
		{
			SCConfigSetRemote scconfig = (SCConfigSetRemote)getMboSet();
			return scconfig.isSCAdmin();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (MXException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public String getCurrentStartCenterUId()
	{
		// Stays empty when there is no current record; otherwise it is scconfigid as decimal text.
		String id = "";
		try
		{
			if (getMbo() != null)
			{
				id = Long.toString(getMbo().getLong("scconfigid"));
			}
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (MXException e)
		{
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Maps the layout code to the left column width: EQ gives 50%, NW 30% and WN 70%. Any other
	 * code, including the empty code from an empty set, and any error give 50%.
	 */
	public String getPageLeftLayoutPercent()
	{
		try
		{
			String sLayout = getPageLayout();

			if (sLayout.equals("EQ"))
			{
				return "50%";
			}
			else if (sLayout.equals("NW"))
			{
				return "30%";
			}
			else if (sLayout.equals("WN"))
			{
				return "70%";
			}
			return "50%";
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (MXException e)
		{
			e.printStackTrace();
		}
		return "50%";
	}

	/**
	 * Mirror of getPageLeftLayoutPercent, so the two widths always add up to 100%: NW gives 30%
	 * left and 70% right.
	 */
	public String getPageRightLayoutPercent()
	{
		try
		{
			String sLayout = getPageLayout();

			if (sLayout.equals("EQ"))
			{
				return "50%";
			}
			else if (sLayout.equals("NW"))
			{
				return "70%";
			}
			else if (sLayout.equals("WN"))
			{
				return "30%";
			}
			return "50%";
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (MXException e)
		{
			e.printStackTrace();
		}
		return "50%";
	}

	public HashSet getAllowedPortlets()
		throws RemoteException, MXException
	{
		HashSet allowedPortlets = null;
		allowedPortlets = (HashSet) clientSession.getStartCenterCache("PORTLETSALLOWED");
		// On a cache hit the allowePortlets field is assigned from the cache. isPortletAppAllowed
		// reads that field, not the cache.
		if (allowedPortlets != null)
		{
			allowePortlets = allowedPortlets;
			if (clientSession.getDebug() == true)
			{
				System.out.println("***StartCenter Debug : Using portlets allowed cache : " + allowedPortlets);
			}
			return allowedPortlets;
		}
		// Cache miss: reads the set from the record set into the field and stores it in the cache,
		// so later calls in the session skip the record set.
		SCConfigSetRemote scconfig = (SCConfigSetRemote)getMboSet();
		allowePortlets = scconfig.getAllowedPortlets();
		clientSession.setStartCenterCache("PORTLETSALLOWED", allowePortlets);
		if (clientSession.getDebug() == true)
		{
			System.out.println("***StartCenter Debug : Putting portlets allowed cache : " + allowePortlets);
		}
		return allowePortlets;
	}

	public TreeMap getAllPortletsByColumns()
	{
		SCConfigRemote startCenter = null;
		TreeMap portletLayout = null;
		// The key must match the spelling used in setStartCenterCache below exactly, or the cache
		// would never hit.
		portletLayout = (TreeMap) clientSession.getStartCenterCache("PortletlLayoutCache");
		if (portletLayout != null)
		{
			if (clientSession.getDebug() == true)
			{
				System.out.println("***StartCenter Debug : Using PortletlLayoutCache : " + portletLayout);
			}
			return portletLayout;
		}
		try
		{
			if (!isEmpty())
			{
				// A current row of -1 means no row is selected yet; next() moves to the first row
				// so getMbo returns a record.
				if (getCurrentRow() == -1)
				{
					next();
				}
				startCenter = (SCConfigRemote)getMbo();
				if (startCenter == null)
				{
					return new TreeMap();
				}
				portletLayout = startCenter.getAllPortletsByColumns();

				if (clientSession.getDebug() == true)
				{
					System.out.println("***StartCenter Debug : Putting PortletlLayoutCache : " + portletLayout);
				}
				// Only a layout read from a record is cached. The empty maps returned for an empty
				// set, a missing record or an error are not stored, so a later call tries again.
				clientSession.setStartCenterCache("PortletlLayoutCache", portletLayout);
				return portletLayout;
			}
			else
			{
				return new TreeMap();
			}
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (MXException e)
		{
			e.printStackTrace();
		}
		return new TreeMap();
	}

	public PortletBean getBean(String portletId)
	{
		// Looks up the page's data bean registered under the portlet id and casts it to
		// PortletBean.
		return (PortletBean)app.getDataBean(portletId);
	}

	/**
	 * Returns an empty string, never null, for an empty set, so callers can call equals on the
	 * result.
	 */
	public String getPageLayout()
		throws RemoteException, MXException
	{
		if (!isEmpty())
		{
			SCConfigRemote startCenter = (SCConfigRemote)getMbo();
			return startCenter.getPageLayout();
		}
		else
		{
			return "";
		}
	}

	/**
	 * True only when the user's profile app set contains SCCONFIG; errors give false.
	 */
	public boolean canConfigureSC()
	{
		try
		{
			HashSet allApps = getMXSession().getProfile().getApps();
			if (!allApps.contains("SCCONFIG"))
			{
				return false;
			}
			return true;
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (MXException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public Object[] getStartCenters()
	{
		// The service result is an Object array; getUserStartCenter reads element 0 of the cached
		// copy as a list of Hashtables, each with an "scconfigid" entry.
		Object[] scInfo = (Object[])clientSession.getStartCenterCache("StartCenterListCache");
		if (scInfo != null)
		{
			if (clientSession.getDebug() == true)
			{
				System.out.println("***StartCenter Debug : Using StartCenterListCache : " + scInfo);
			}
			return scInfo;
		}
		SCConfigServiceRemote scconfigServ = null;
		try
		{
			scconfigServ = (SCConfigServiceRemote)getMXSession().lookup("SCCONFIG");
			scInfo = scconfigServ.getStartCenters(getMXSession().getUserInfo());
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (MXException e)
		{
			e.printStackTrace();
		}
		clientSession.setStartCenterCache("StartCenterListCache", scInfo);
		if (clientSession.getDebug() == true)
		{
			System.out.println("***StartCenter Debug : Putting StartCenterListCache : " + scInfo);
		}
		return scInfo;
	}

	/**
	 * Picks a message key by list sizes: 1 group with 1 start center gives "1group1sc", more than
	 * one group with more than one start center gives "ngroupsnsc", and more than one group with
	 * exactly one start center gives "ngroups1sc". Each list is joined by csvStringFromArray and
	 * wrapped in single quotes. Other sizes, such as 1 group with 3 start centers, return null.
	 */
	public String getGroupAssociationMessage(Hashtable messageInfo)
	{
		if (messageInfo.isEmpty())
		{
			return "";
		}
		String message = null;
		ArrayList groups = (ArrayList)messageInfo.get("groupsremoved");
		ArrayList startCenters = (ArrayList)messageInfo.get("scremoved");
		if (groups == null && startCenters == null)
		{
			return "";
		}

		String groupsRemoved = "'" + WebClientRuntime.csvStringFromArray(groups.toArray()) + "'";
		String scRemoved = "'" + WebClientRuntime.csvStringFromArray(startCenters.toArray()) + "'";
		if (groups.size() == 1 && startCenters.size() == 1)
		{
			message = clientSession.getMessage("scconfig", "1group1sc", new String[] {
					groupsRemoved, scRemoved
			});
		}
		else
			if (groups.size() > 1)
			{
				if (startCenters.size() > 1)
				{
					message = clientSession.getMessage("scconfig", "ngroupsnsc", new String[] {
							groupsRemoved, scRemoved
					});
				}
				else
					if (startCenters.size() == 1)
					{
						message = clientSession.getMessage("scconfig", "ngroups1sc", new String[] {
								groupsRemoved, scRemoved
						});
					}
			}
		return message;
	}

	/**
	 * Same size rules and quoting as getGroupAssociationMessage, applied to the template-link
	 * lists and using the message keys that end in "temp".
	 */
	public String getGroupAssociationMessageTemplateLink(Hashtable messageInfo)
	{
		if (messageInfo.isEmpty())
		{
			return "";
		}
		String message = null;
		ArrayList groupsForTemplateLink = (ArrayList)messageInfo.get("groupsremovedduetotemplates");
		ArrayList startCentersForTemplateLink = (ArrayList)messageInfo.get("scremovedduetotemplates");
		if (groupsForTemplateLink == null && startCentersForTemplateLink == null)
		{
			return "";
		}

		String groupsRemovedTemplateLink = "'" + WebClientRuntime.csvStringFromArray(groupsForTemplateLink.toArray()) + "'";
		String scRemovedTemplateLink = "'" + WebClientRuntime.csvStringFromArray(startCentersForTemplateLink.toArray()) + "'";
		if (groupsForTemplateLink.size() == 1 && startCentersForTemplateLink.size() == 1)
		{
			message = clientSession.getMessage("scconfig", "1group1sctemp", new String[] {
					groupsRemovedTemplateLink, scRemovedTemplateLink
			});
		}
		else
			if (groupsForTemplateLink.size() > 1)
			{
				if (startCentersForTemplateLink.size() > 1)
				{

					message = clientSession.getMessage("scconfig", "ngroupsnsctemp", new String[] {
							groupsRemovedTemplateLink, scRemovedTemplateLink
					});
				}
				else
					if (startCentersForTemplateLink.size() == 1)
					{
						message = clientSession.getMessage("scconfig", "ngroups1sctemp", new String[] {
								groupsRemovedTemplateLink, scRemovedTemplateLink
						});
					}
			}
		return message;
	}

	/**
	 * False for an empty set or on error; otherwise the current record decides.
	 */
	public boolean isTemplate()
	{
		try
		{
			if (isEmpty())
			{
				return false;
			}
			return ((SCConfigRemote)getMbo()).isTemplate();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (MXException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Saves the current start center as a template through the service, then deletes the record
	 * and saves the set. The cache is reset and the current id cleared so the next load chooses
	 * again, and the reload goes back to this same app. Returns 1 even when an error was printed.
	 */
	public int savetemplate()
	{
		try
		{
			MboRemote mbo = getMbo();
			long uniqueId = mbo.getLong("scconfigid");
			SCConfigServiceRemote scconfigServ = (SCConfigServiceRemote)getMXSession().lookup("SCCONFIG");
			scconfigServ.saveAsTemplate(Long.toString(uniqueId), getMXSession().getUserInfo());
			mbo.delete();
			save();
			clientSession.resetStartCenterCache();
			clientSession.clearStartCenterCache("CURRENTSTARTCENTERUID");
			clientSession.getRequest().getSession().setAttribute("messagetoshow", "templatesaved");
			clientSession.queueEvent(new WebClientEvent("changeapp", app.getId(), app.getId(), app.getWebClientSession()));
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (MXException e)
		{
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * A negative message return on the current event throws the "deletetemplate" message. Only a
	 * return of 8 deletes; 16 or any other value returns 1 and changes nothing.
	 */
	public int deletetemplate()
		throws MXException, RemoteException
	{
		WebClientEvent event = clientSession.getCurrentEvent();
		int msgRet = event.getMessageReturn();
		if (msgRet < 0)
		{
			throw new MXApplicationException("startcntr", "deletetemplate");
		}
		else if (msgRet == 8)
		{
			// The associated template is deleted before this record is deleted and the set saved.
			SCConfigRemote scconfig = (SCConfigRemote)getMbo();
			scconfig.deleteAssociatedTemplate();
			delete();
			save();
			clientSession.resetStartCenterCache();
			clientSession.clearStartCenterCache("CURRENTSTARTCENTERUID");

			clientSession.getRequest().getSession().setAttribute("messagetoshow", "templatedeleted");
			// Marks the current app for forced reload before queueing the switch to "startcntr",
			// so the page is rebuilt without the deleted record.
			clientSession.getCurrentApp().put("forcereload", "true");
			clientSession.queueEvent(new WebClientEvent("changeapp", app.getId(), "startcntr", clientSession));
			return 1;
		}
		else if (msgRet == 16)
		{
			return 1;
		}
		return 1;
	}

	/**
	 * Same return handling as deletetemplate, with the "updatescconfirm" message. On 8 the service
	 * updates from the current record and returns a new id. That id goes on the changeapp event,
	 * where getUserStartCenter reads it as the creating event's unique id.
	 */
	public int updatestartcenter()
		throws MXException, RemoteException
	{
		WebClientEvent event = clientSession.getCurrentEvent();
		int msgRet = event.getMessageReturn();
		if (msgRet < 0)
		{
			throw new MXApplicationException("startcntr", "updatescconfirm");
		}
		else if (msgRet == 8)
		{
			SCConfigServiceRemote scconfigServ = (SCConfigServiceRemote)getMXSession().lookup("SCCONFIG");
			long newscid = scconfigServ.updateStartCenter(getMbo());
			clientSession.resetStartCenterCache();

			clientSession.getRequest().getSession().setAttribute("messagetoshow", "scupdated");
			clientSession.getCurrentApp().put("forcereload", "true");
			clientSession.queueEvent(new WebClientEvent("changeapp", app.getId(), "startcntr", null, null, newscid, clientSession));
			return 1;
		}
		else if (msgRet == 16)
		{
			return 1;
		}
		return 1;
	}

	/**
	 * Same return handling as deletetemplate. On 8 it deletes the current record and saves,
	 * without leaving a message.
	 */
	public int cancelchanges()
		throws MXException, RemoteException
	{
		WebClientEvent event = clientSession.getCurrentEvent();
		int msgRet = event.getMessageReturn();
		if (msgRet < 0)
		{
			throw new MXApplicationException("startcntr", "cancelchanges");
		}
		else if (msgRet == 8)
		{
			delete();
			save();
			clientSession.resetStartCenterCache();
			clientSession.clearStartCenterCache("CURRENTSTARTCENTERUID");
			clientSession.getCurrentApp().put("forcereload", "true");
			clientSession.queueEvent(new WebClientEvent("changeapp", app.getId(), "startcntr", clientSession));
			return 1;
		}
		else if (msgRet == 16)
		{
			return 1;
		}
		return 1;
	}

	/**
	 * Inserts a new record, sets its description to the localized "newtemplate" text and reads its
	 * scconfigid before saving. It then opens the "scconfig" app on that id. Returns 1 even on
	 * error.
	 */
	public int createtemplate()
	{
		try
		{
			insert();
			MboRemote mbo = getMbo();
			mbo.setValue("description", getMXSession().getMessage("startcntr", "newtemplate"));
			long uniqueId = mbo.getLong("scconfigid");
			save();
			clientSession.resetStartCenterCache();
			clientSession.queueEvent(new WebClientEvent("changeapp", app.getId(), "scconfig", null, null, uniqueId, clientSession));
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (MXException e)
		{
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * True as soon as one entry's "istemplate" value prints as "true"; an empty list gives false.
	 */
	public boolean isEditingTemplates(ArrayList startCenters)
	{
		for (int i = 0; i < startCenters.size(); i++)
		{
			Hashtable htSC = (Hashtable)startCenters.get(i);
			if (htSC.get("istemplate").toString().equals("true"))
			{
				return true;
			}
		}
		return false;
	}

	public void getUserStartCenter()
	{
		try
		{
			long currentStartCenterKey;
			boolean isUniqueIDValid = false;
			boolean invalidateCaches = false;

			Long cacheID = (Long)clientSession.getStartCenterCache("CURRENTSTARTCENTERUID");
			String scconfigId;
			long scid;

			// A positive unique id on the creating event is a requested start center, and it is
			// checked against the cached start center list. When that list is not cached, the
			// request counts as invalid.
			if (creatingEvent.getUniqueId() > 0)
			{
				long firstStartCenterId = -1L;

				Object[] scInfo = (Object[])clientSession.getStartCenterCache("StartCenterListCache");

				if (scInfo != null)
				{
					ArrayList startCenters = (ArrayList)scInfo[0];
					Iterator iter = startCenters.iterator();
					while (iter.hasNext())
					{
						Hashtable htSC = (Hashtable)iter.next();
						scconfigId = htSC.get("scconfigid").toString();

						// Remembers the first entry as a fallback; it stays -1 if the list is
						// missing or empty.
						if (firstStartCenterId == -1L)
						{
							firstStartCenterId = Long.parseLong(scconfigId);
						}
						if (Long.toString(creatingEvent.getUniqueId()).equals(scconfigId))
						{
							isUniqueIDValid = true;
							break;
						}
					}
				}

				if (cacheID != null)
				{
					currentStartCenterKey = cacheID.longValue();
					// With a current id already cached, it switches only to a valid requested id
					// that differs. An invalid request keeps the cached id.
					if (isUniqueIDValid && (creatingEvent.getUniqueId() != currentStartCenterKey))
					{
						clientSession.setStartCenterCache("CURRENTSTARTCENTERUID", new Long(creatingEvent.getUniqueId()));
						invalidateCaches = true;

						if (clientSession.getDebug())
						{
							System.out.println("*** StartCenter Debug - Setting StartCenter Id when uniqueid passed "
									+ creatingEvent.getUniqueId() + " - getUserStartCenter()");
						}
					}
				}
				// With no cached id, an invalid request falls back to the first entry and a valid
				// one is used as is. Example with listed ids 5 and 9: request 9 caches 9, request
				// 7 caches 5, and request 7 with 5 already cached leaves 5.
				if (!isUniqueIDValid && cacheID == null)
				{
					clientSession.setStartCenterCache("CURRENTSTARTCENTERUID", new Long(firstStartCenterId));
					invalidateCaches = true;
				}
				else if (cacheID == null)
				{
					clientSession.setStartCenterCache("CURRENTSTARTCENTERUID", new Long(creatingEvent.getUniqueId()));
					invalidateCaches = true;
				}
				// resetStartCenterCache is called only when the current id was changed above.
				if (invalidateCaches)
				{
					clientSession.resetStartCenterCache();
				}

				// Reads the current id from the cache again after the possible reset instead of
				// reusing the values computed above.
				if (clientSession.getStartCenterCache("CURRENTSTARTCENTERUID") != null)
				{

					scid = ((Long)clientSession.getStartCenterCache("CURRENTSTARTCENTERUID")).longValue();
					getMboForUniqueId(scid);
					if (clientSession.getDebug())
					{
						System.out.println("*** StartCenter Debug - Using the current startCenter Id : " + scid);
					}
				}
				// The request path ends here; the code below handles events without a positive
				// unique id.
				return;
			}

			SCConfigSetRemote scconfig = (SCConfigSetRemote)getMboSet();

			// No id was requested: reuse the cached current id, or else cache the unique id of the
			// set's first record. In that second branch no record is selected by id.
			if (clientSession.getStartCenterCache("CURRENTSTARTCENTERUID") != null)
			{
				scid = ((Long)clientSession.getStartCenterCache("CURRENTSTARTCENTERUID")).longValue();
				getMboForUniqueId(scid);
				if (clientSession.getDebug())
				{
					System.out.println("*** StartCenter Debug - Using the current startCenter Id : " + scid);
				}
			}
			else if (!isEmpty())
			{
				if (clientSession.getDebug())
				{
					System.out.println("*** StartCenter Debug - Setting startCenter Id - No uniqueid found in request :"
							+ this.getMbo(0).getUniqueIDValue() + " - getUserStartCenter()");
				}
				clientSession.setStartCenterCache("CURRENTSTARTCENTERUID", new Long(this.getMbo(0).getUniqueIDValue()));
			}
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (MXException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Compares the upper-cased id with the set loaded by getAllowedPortlets.
	 */
	public boolean isPortletAppAllowed(String portletId)
	{
		if (allowePortlets.contains(portletId.toUpperCase()))
		{
			return true;
		}
		return false;
	}

	/**
	 * A null option gives false. A record at the row answers with the upper-cased option name.
	 * With no record at the row, an empty set gives true and a non-empty set gives false.
	 */
	public boolean hasSigOptionAccess(int row, String sigOption)
		throws RemoteException, MXException
	{
		if (sigOption != null)
		{
			MboRemote mbo = getMbo(row);
			if (mbo != null)
			{
				return mbo.sigopGranted(sigOption.toUpperCase());
			}
			else if (isEmpty())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Delegates to the record set. Errors give false.
	 */
	public boolean canUpdateSC()
	{
		try
		{
			SCConfigSetRemote scconfig = (SCConfigSetRemote)getMboSet();
			return scconfig.canUpdateSC();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (MXException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Hides the portlet only when the app options for its name contain "NOPORTLET". Null options
	 * or an error leave it shown.
	 */
	public boolean showPortlet(String portletName)
	{
		try
		{
			HashSet<String> options = getMXSession().getProfile().getAppOptions(portletName);
			if ((options == null) || (!options.contains("NOPORTLET")))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (MXException e)
		{
			e.printStackTrace();
		}
		return true;
	}

	public Hashtable getPortletControlNameMap()
	{
		Hashtable portletControlNameMap = null;

		try
		{
			String portletCacheId = "PORTLETCHACHE__portletnamemap";

			// Checks whether the key is present rather than whether the stored value is null.
			if (clientSession.hasStartCenterCache(portletCacheId))
			{
				portletControlNameMap = (Hashtable)clientSession.getStartCenterCache(portletCacheId);
				if (clientSession.getDebug() == true)
				{
					System.out.println("***StartCenter Debug : Using portlet name map cache " + portletCacheId + " : "
							+ portletControlNameMap);
				}
			}
			else
			{
				SCConfigServiceRemote scconfigServ = (SCConfigServiceRemote)getMXSession().lookup("SCCONFIG");
				portletControlNameMap = scconfigServ.getPortletControlNameMap(getMXSession().getUserInfo());
				clientSession.setStartCenterCache(portletCacheId, portletControlNameMap);

				if (clientSession.getDebug() == true)
				{
					System.out.println("***StartCenter Debug : Putting portlet name map  cache " + portletCacheId + " : " + portletControlNameMap);
				}
			}
			// A null map is only logged at debug level and is still returned to the caller.
			if (portletControlNameMap == null)
			{
				MXLogger logger = MXLoggerFactory.getLogger("log4j.logger.maximo");
				logger.debug("Could not build the portlet control name map. Check the PORTLET table.");
			}
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (MXException e)
		{
			e.printStackTrace();
		}

		return portletControlNameMap;
	}

	/**
	 * Always returns an empty string.
	 */
	public String checkGroupAssociation()
	{
		return "";
	}
}
