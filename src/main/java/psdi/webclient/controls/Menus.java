/*
 * Builds, shows and dispatches pop-up menus for the web client. showmenu reads a menu request from
 * the current event and resets state with clearMenuData. It then picks either an option map
 * (actions, combobox, history, goto, profile, query, reports, menubar, quick search, dynamic
 * toolbar) or an element from the menus library. getMenus lazily turns that source into a list of
 * MenuInstance objects, through buildMenu(Map) for option maps or the recursive buildMenu(Element)
 * for library elements, and render publishes the result. When an item is chosen, click finds it by
 * id with getMenuItem and turns its stored properties into an event, a URL to open, or an event
 * forwarded to an outer designer session.
 */
package psdi.webclient.controls;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import psdi.util.BidiUtils;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.webclient.system.controller.BoundComponentInstance;
import psdi.webclient.system.controller.ComponentInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.LabelCache;
import psdi.webclient.system.controller.LabelCacheMgr;
import psdi.webclient.system.controller.MenuInstance;
import psdi.webclient.system.controller.NavigationHistory;
import psdi.webclient.system.controller.NavigationHistoryStack;
import psdi.webclient.system.controller.PageInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.BidiClientUtils;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

/**
 * Holds one menu request's state at a time: showmenu resets the fields below through clearMenuData
 * and sets them again, and the same instance is also used to build the shared menu template.
 */
public class Menus extends ControlInstance
{
  /**
   * Property names used as keys in the per-item maps stored in each MenuInstance and as attribute
   * names read from library elements; click reads the items back through the same keys.
   */
  public static final String PROPERTY_MODULE = "module";

  public static final String PROPERTY_APP = "app";

  public static final String PROPERTY_QUERY = "query";

  public static final String PROPERTY_HEADER = "header";

  public static final String PROPERTY_OPENAT = "openat";

  public static final String LIBRARY_MENUS = "menus";

  public static final String ID_MENUITEM = "menuitem_";

  public static final String PROPERTY_MENUTYPE = "menutype";
  
  public static final String PROPERTY_TARGET = "target";  
  
  public static final String PROPERTY_ID = "id";
  
  public static final String PROPERTY_CLAUSENAME = "clausename";
  
  public static final String PROPERTY_COMPONENT = "component";
  
  public static final String PROPERTY_CONTROL = "control";
  
  public static final String PROPERTY_CSSCLASS = "cssclass";
  
  public static final String PROPERTY_DISABLED = "disabled";
  
  public static final String PROPERTY_READONLY = "readonly";
  
  public static final String PROPERTY_KEY = "key";
  
  public static final String PROPERTY_EVENTVALUE = "eventvalue";
  
  public static final String PROPERTY_IMAGE = "image";
      
  public static final String PROPERTY_ELEMENTTYPE = "elementtype";
  
  public static final String PROPERTY_TEXT = "text";
      
  public static final String PROPERTY_MAINMENU = "mainmenu";
  
  public static final String PROPERTY_SUBMENU = "submenu";
  
  public static final String PROPERTY_TAG = "tag";
  
  public static final String PROPERTY_MENUPARENT = "menuparent";
  
  public static final String PROPERTY_MXEVENT = "mxevent";
  
  public static final String PROPERTY_TABDISPLAY = "tabdisplay";
  
  public static final String COMPONENT_TYPE_MENU = "menu";

  public static final String COMPONENT_TYPE_MENUITEM = "menuitem";
  
  public static final String PROPERTY_APPLINK = "applink";
  
  public static final String PROPERTY_LOOKUP = "lookup";
    
  public static final String PROPERTY_LOADLINK = "loadlink";
  	
  public static final String PROPERTY_SELECTVALUE = "selectvalue";
  	
  public static final String PROPERTY_LINK = "link";
  	
  public static final String PROPERTY_LABEL = "label";
  	
  public static final String PROPERTY_EVENT = "event";
  
  public static final String PROPERTY_BORDER = "border";
  
  public static final String PROPERTY_LICENSEKEY = "licensekey";
    
  /**
   * Library element id that buildTemplateHTML loads to build the shared menu template.
   */
  public static final String TEMPLATE_ID = "MENU_TEMPLATE";
  
  public static final String PROPERTY_CONTROLVALUE = "controlvalue";
  
  public static final String PROPERTY_INPUTMODE = "inputmode";
  
  public static final String COMMON_MENU_LIBRARY_ID = "NORMAL";
  
  public static final String COMMON_APPLINK_MENUITEM_LIBRARY_ID = "normal1";
  
  /**
   * Values held in the menuType field; showmenu sets one for each request type and click branches
   * on them.
   */
  public static final int MENUTYPE_UNKNOWN = -1;
  
  public static final int MENUTYPE_COMBOBOX = 0;
  
  public static final int MENUTYPE_GOTO = 1;

  public static final int MENUTYPE_QUERY = 2;

  public static final int MENUTYPE_ACTIONS = 3;

  public static final int MENUTYPE_MENUBAR = 4;

  public static final int MENUTYPE_REPORTS = 5;

  public static final int MENUTYPE_PROFILE = 6;

  /**
   * MENUTYPE_DYNAMIC and MENUTYPE_TEMPLATE share the value 6 with MENUTYPE_PROFILE, so a
   * comparison against any one of the three matches all of them.
   */
  public static final int MENUTYPE_DYNAMIC = 6;
  
  public static final int MENUTYPE_TEMPLATE = 6;
  	
  	

  /**
   * Set only through setIsGotoMenu, which showmenu calls for the goto request; clearMenuData sets
   * it back to false.
   */
  boolean isGoto = false;

  /**
   * Option map for map-driven menus; when it is non-null, getMenus builds from it and ignores
   * menuElement.
   */
  private Map options = null;

  /**
   * Built menus in creation order: index 0 is the top-level menu, and later entries are sub menus,
   * header menus and the applink sub menu. An empty list is what tells getMenus to build.
   */
  private ArrayList<MenuInstance> menus = new ArrayList<MenuInstance>();

  /**
   * Library menu element used when no option map is set; showmenu may also write a showsingle
   * attribute onto it before building.
   */
  private Element menuElement = null;

  /**
   * Component whose event opened the menu; item maps copy its ids and value, and buildMenu(Map)
   * and buildDummyMenu dereference it without a null check.
   */
  private ComponentInstance parentComponent = null;

  /**
   * Anchor passed to every MenuInstance built, such as parentsouthwest or southwest; the quick
   * search branch leaves it null until the empty-menu fallback.
   */
  private String openAt = null;

  private int menuType = MENUTYPE_UNKNOWN;

  /**
   * The session's original event, kept so its row can be copied into showMenuRow.
   */
  private WebClientEvent originalEvent = null;

  /**
   * Option key that, when buildMenu(Map) meets it, makes the menu fire that item at once instead
   * of showing it; taken from the request's triggeritem value or from a control's default-option.
   */
  private String triggerItemId = null;

  /**
   * Set once an item has been auto-fired; render then produces nothing and showmenu skips its
   * render request.
   */
  private boolean triggered = false;

  /**
   * Passed into each MenuInstance. Every buildMenu(Element) and buildDummyMenu call overwrites it
   * from the element's showsingle attribute, forcing true for sub menus and when applinks are
   * found. clearMenuData does not reset it, so it keeps its last value into the next request until
   * a branch or a build sets it.
   */
  private boolean showSingle = true;
  
  private StringBuffer templateHTML = new StringBuffer();
  
  /**
   * True from buildTemplateHTML until setTemplateHTML stores the HTML or the render throws; while
   * true, getId returns a fixed template id.
   */
  private boolean buildingTemplate = false;
  
  public static final String PROPERTY_CMSITEM = "cmsitem";
  
  public static final String PROPERTY_CMSEVENT = "CMS_EVENT";  
  
  public static final String PROPERTY_CMSENTRYID = "cmsentryid";

  /**
   * Row of the event that opened the menu, copied onto every event the menu queues or sends so
   * that row-aware targets act on the same row; -1 until showmenu runs.
   */
  private int showMenuRow = -1;

  /**
   * Skips output when an item was already auto-fired or when there is nothing to show. Otherwise
   * it renders and stores this control's id under currentMenu in the app instance. Each return
   * path gives 1.
   */
  public int render() throws NoSuchMethodException,
      IllegalAccessException,
      InvocationTargetException
  {
    if (triggered)
      return 1;
    if ((options == null || options.size() == 0) && (menuElement == null) && (menus == null))
    {
      return 1;
    }
    super.render();
    getPage().getAppInstance().put("currentMenu", getId());
    // With false, the override below always passes straight to the superclass, so the pending
    // render request is cleared.
    setNeedsRender(false);
    return 1;
  }

  /**
   * This method is used to clear any previous menu data.
   */
  public void clearMenuData()
  {
    // Resets per-request state so a new showmenu starts clean; showSingle, showMenuRow,
    // buildingTemplate and templateHTML keep their values.
    options = null;
    // A fresh empty list rather than null makes the next getMenus call build again.
    menus = new ArrayList();
    menuElement = null;
    isGoto = false;
    openAt = null;
    menuType = MENUTYPE_UNKNOWN;
    originalEvent = null;
    parentComponent = null;
    triggerItemId = null;
    triggered = false;
  }

  public void setIsGotoMenu(boolean showGoto)
  {
    isGoto = showGoto;
  }

  public ComponentInstance getParentComponent()
  {
    return parentComponent;
  }

  public String getTriggerItemId()
  {
    return triggerItemId;
  }

  public void setRendered()
  {
    // Passes the rendered mark to every built MenuInstance, sub menus included.
    ArrayList menuMap = menus;
    Iterator it = menuMap.iterator();
    while (it.hasNext())
    {
      MenuInstance menu = (MenuInstance) it.next();
      menu.setRendered();
    }
  }

  public int getMenuType()
  {
    return menuType;
  }

  public String getFirstMenuId()
  {
    // The top-level menu is added to the list first by every builder, so index 0 is its id; an
    // empty string is returned when nothing is built.
    if (menus != null && menus.size() > 0)
    {
      MenuInstance firstMenu = menus.get(0);
      return firstMenu.getId();
    }
    return "";
  }

  public String getFirstMenuItemId()
  {
    // Returns null when no menu is built or the top menu has no items. For a map-built menu the id
    // carries the menu prefix, for example key abc with type app gives menu0_abc_app.
    if (menus != null && menus.size() > 0)
    {
      MenuInstance firstMenu = menus.get(0);
      ArrayList menuItems = firstMenu.getMenuItems();
      if (menuItems.size() > 0)
      {
        Map firstItem = (Map) menuItems.get(0);
        if (firstItem != null)
        {
          return (String) firstItem.get("id");
        }
      }
    }
    return null;
  }

  public boolean isGotoMenu()
  {
    return isGoto;
  }

  public WebClientEvent getOriginalEvent()
  {
    return originalEvent;
  }

  public int showmenu()
  {
    // The current event's value must be a Hashtable holding menutype and component, and optionally
    // triggeritem; any other type fails here, before the try block.
    Hashtable menuInfo = (Hashtable) this.getWebClientSession().getCurrentEvent().getValue();
    // Reset first so nothing from the previous menu leaks in. The local String menuType shadows
    // the int field, which is therefore written as this.menuType below.
    clearMenuData();
    String menuType = (String) menuInfo.get(PROPERTY_MENUTYPE);

    originalEvent = getWebClientSession().getOriginalEvent();
    // Saved before building because buildMenu(Map), the lone-item click below and click all copy
    // this row onto the events they create.
    showMenuRow = originalEvent.getRow();

    parentComponent = (ComponentInstance) menuInfo.get("component");
    triggerItemId = (String) menuInfo.get("triggeritem");
    openAt = null;

    try
    {
      if (menuType.equals("action"))
      {
        this.options = getWebClientSession().getCurrentApp().getAppActionMenuOptions();
        openAt = "parentsouthwest";
        this.menuType = MENUTYPE_ACTIONS;
      }
      else if (menuType.equals("combobox"))
      {
        this.options = ((Combobox) parentComponent.getControl()).getMenuOptions();
        openAt = "parentsouthwest";
        this.menuType = MENUTYPE_COMBOBOX;
      }
      else if (menuType.equals("navhistory"))
      {
        // History entries for the current app. An empty stack yields null, so a noviewhistory
        // message box is shown and no menu is built.
        this.options = getUserViewedItemsHistoryOptions();
        openAt = "southwest";
        showSingle = true;
        this.menuType = MENUTYPE_ACTIONS;
        if (options == null || options.size() == 0)
        {
          this.getWebClientSession().showMessageBox(this.getWebClientSession().getCurrentEvent(),
                                                    "navhistory", "noviewhistory", null);
          return 1;
        }
      }
      else if (menuType.equals("goto"))
      {
        // Module map from the session; buildMenu(Map) turns its module entries into sub menus.
        this.options = getWebClientSession().getModuleMap();
        setIsGotoMenu(true);
        openAt = "southwest";
        this.menuType = MENUTYPE_GOTO;
      }
      else if (menuType.equals("profile"))
      {
        this.options = getWebClientSession().getSystemOptionMap();
        openAt = "southwest";
        this.menuType = MENUTYPE_PROFILE;
      }
      else if (menuType.equals("query"))
      {
        this.options = getQueryOptions();
        openAt = "parentsouthwest";
        this.menuType = MENUTYPE_QUERY;
      }
      else if (menuType.equals("reportsmenu"))
      {
        this.options = getWebClientSession().getReportsMap();
        openAt = "southwest";
        this.menuType = MENUTYPE_REPORTS;
      }
      else if (menuType.equalsIgnoreCase("showMenubarMenu"))
      {
        this.options = getMenubarOptions();
        openAt = "parentsouthwest";
        this.menuType = MENUTYPE_MENUBAR;
      }
      else if (menuType.equals("quicksearch"))
      {
        // openAt stays null on this branch, so buildMenu(Map) passes null to MenuInstance unless
        // the empty-menu fallback later sets southwest.
        this.options = getWebClientSession().getCurrentApp().getAppQuickSearchOptions();
        this.menuType = MENUTYPE_QUERY;
      }
      else if (menuType.equalsIgnoreCase("dynamictoolbar")) // Dynamic toolbar menu
      {
    	// Only a ToolbarButton whose parent is a DynamicToolbar supplies ready-made MenuInstance
    	// objects. These replace the list directly, so getMenus finds it non-empty and builds
    	// nothing. For a ToolbarButton with any other parent, openAt and menuType are still set
    	// but the list stays empty; for any other control, neither is set.
    	ControlInstance parentControl = parentComponent.getControl();
    	if(parentControl instanceof ToolbarButton){
    		parentControl = parentControl.getParentInstance();
    		if(parentControl instanceof DynamicToolbar){
    			this.menus = ((DynamicToolbar)parentControl).getMenuOptions();
    		}
    		openAt = "parentsouthwest";
    		this.menuType = MENUTYPE_MENUBAR;
    	}
      }
      else // Must be a menu
      {
        String menuId;
        // The library menu id comes from the parent's menutype property. In design mode, or when
        // that property is blank, this control's eventvalue property is used instead. If that is
        // blank too, or the request is designcontextmenu, the request type in upper case is used,
        // so designcontextmenu always resolves to DESIGNCONTEXTMENU.
        menuId = parentComponent.getProperty(PROPERTY_MENUTYPE).toUpperCase();
        if (menuId.equals("") ||
            this.getWebClientSession().getDesignmode() == true)
        {
          // It may be a normal menu
          menuId = getProperty(PROPERTY_EVENTVALUE).toUpperCase();
        }
        if (menuId.equals("") || 
        	menuType.equalsIgnoreCase("designcontextmenu"))
        {
          menuId = menuType.toUpperCase();
        }
        // The element belongs to a library document; the reads and the attribute write below lock
        // that document, the same lock that buildMenu and buildDummyMenu take.
        menuElement = WebClientRuntime.getWebClientRuntime()
                                      .getLibraryDescriptor(LIBRARY_MENUS, this.getWebClientSession())
                                      .getElement(menuId);
        synchronized(menuElement.getOwnerDocument())
        {
          //check if this menu item has only one item in it
          //if this is the case then if it has more than one that is in the showmenu, then
          //we want to continue and not skip the menu
          //if not, then we want to skip the menu
          NodeList thisMenu = menuElement.getChildNodes();
          // Three children are read as one item element between two whitespace text nodes. When
          // that item's event is applink, showsingle=true is written onto the element, where
          // buildMenu reads it back; the attribute stays on the element after this request.
          if ((thisMenu.getLength() == 3) &&
              (thisMenu.item(1).getAttributes().getNamedItem("event").getNodeValue().equals(PROPERTY_APPLINK)))
          {
            //now we know we have one item in the menu, we want to go ahead and process this item
            //but we want to know if the parent decided that it should not be skipped, in this case we need to
            //also show this menu
            //if not then we should skip this menu.
            showSingle = true;
            menuElement.setAttribute("showsingle",showSingle+"");
          }
          openAt = "southwest";
          this.menuType = MENUTYPE_UNKNOWN;
          if (menuElement == null)
          {
            System.out.println("ERROR: menuElement not found in menus.xml");
          }
        }
      }
      //Now that we know which menu we have, build it, and then check first to see if we have to show it
      ArrayList menus = getMenus();
      // The local menus above is the field's own list returned by getMenus, so the clear() call
      // below empties the field as well.
      int itemCount = 0;
      // With showSingle false and one menu holding one item, the menu is not shown: a click for
      // that item is queued on this control with the original row, and click then handles it as if
      // the user had chosen it.
      if (showSingle == false && menus.size() == 1)
      {
        Iterator it = menus.iterator();
        MenuInstance menu = (MenuInstance) it.next();
        itemCount = menu.getMenuItems().size();
        if (itemCount == 1)
        {
          Map item = (Map) menu.getMenuItems().get(0);
          WebClientEvent wce = new WebClientEvent("click", getId(), item.get("id"), "", this.
                                                  getWebClientSession());
          wce.setRow(showMenuRow);
          this.getWebClientSession().queueEvent(wce);
          this.setNeedsRender(false);
          return 1;
        }
      }
      // With showSingle true the item count is still needed for the empty-menu test; with several
      // menus itemCount stays 0, but that test also requires exactly one menu.
      if (showSingle == true && menus.size() == 1)
      {
        Iterator it = menus.iterator();
        MenuInstance menu = (MenuInstance) it.next();
        itemCount = menu.getMenuItems().size();
      }
      //If we got to here and the number of items in the menu is 0, we want to clear
      //the menu list and reset the menuElement
      if (menus.size() == 1 && itemCount == 0)
      {
        // An empty single menu is replaced by the DUMMY library menu, built with buildDummyMenu,
        // so a placeholder is shown instead of nothing. A request with no menus at all, such as a
        // dynamic toolbar without options, skips this.
        menus.clear();
        menuElement = WebClientRuntime.getWebClientRuntime()
                                      .getLibraryDescriptor(LIBRARY_MENUS, this.getWebClientSession())
                                      .getElement("DUMMY");
        synchronized(menuElement.getOwnerDocument())
        {
          //check if this menu item has only one item in it
          //if this is the case then if it has more than one that is in the showmenu, then
          //we want to continue and not skip the menu
          //if not, then we want to skip the menu
          NodeList thisMenu = menuElement.getChildNodes();
          if (thisMenu.getLength() == 3)
          {
            showSingle = true;
            menuElement.setAttribute("showsingle",showSingle+"");
          }
          // The quick search branch left openAt null, and the placeholder needs an anchor.
          if (openAt == null)
          {
            openAt = "southwest";
          }
          this.menuType = MENUTYPE_UNKNOWN;
          buildDummyMenu(menuElement, false, "");
        }
      }
      // A triggered item has already queued its own click, so no render is requested.
      if (!triggered)
      {
        this.setNeedsRender(true);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return 1;
  }

  private Map getUserViewedItemsHistoryOptions()
  {
    // Turns the app's navigation history into an ordered option map, one entry per history element
    // in the stack's iteration order, numbered from 1. It returns null, not an empty map, for an
    // empty stack.
    NavigationHistoryStack hisStack = getPage().getAppInstance().getNavigationHistory();
    if (hisStack.isEmpty())
    {
      return null;
    }
    LinkedHashMap options = new LinkedHashMap();
    int i = 1;
    for (NavigationHistory hist : hisStack)
    {
      HashMap<String, String> item = new HashMap<String, String>();
      // Every entry fires movetorecordbyid with the navigation id as value. ELEMENTTYPE also holds
      // the id, so buildMenu(Map) treats it as none of its known types and keeps this event; for
      // id 57 the item id becomes menu0_movetorecordbyid_57.
      item.put(PROPERTY_KEY, "movetorecordbyid");
      item.put(PROPERTY_EVENTVALUE, String.valueOf(hist.getNavigationId()));
      //using a suitable number formatter to get the text property
      String num = MXFormat.intToString(i);
      String text = null;
      // The formatted number goes after the label on a mirrored GUI and before it otherwise: entry
      // 2 labelled Pump reads 2 Pump, or Pump 2 when mirrored.
      if (BidiUtils.isGUIMirrored(this.getPage().getAppInstance().getAppBean().getMXSession()))
      {
        text = hist.getLabel() + " " + num;
      }
      else
      {
        text = num + " " + hist.getLabel();
      }
      item.put("TEXT", text);
      item.put("ELEMENTTYPE", String.valueOf(hist.getNavigationId()));
      // Keys combine position and navigation id, for example item_2_57, so two visits to the same
      // record stay separate entries.
      options.put("item" + "_" + i + "_" + hist.getNavigationId(), item);
      i++;
    }
    return options;
  }

  public ArrayList getMenus()
  {
    // Builds only while the list is empty, so repeated calls reuse the same instances;
    // clearMenuData is what makes the next call build again. An option map wins over a menu
    // element, and with neither set the empty list is returned.
    if (menus.size() == 0)
    {
      if (options == null && menuElement != null)
      {
        buildMenu(menuElement, false, "");
      }
      else if (options != null)
      {
        buildMenu(options);
      }
    }
    return menus;
  }

  public Map getMenubarOptions()
  {
    // Picks from the app's search options the run of entries after the one whose KEY equals the
    // control's key property, up to the next entry with SUBPOSITION 0, and returns them in a
    // TreeMap keyed by SUBPOSITION. Example: A(sub 0, key K), B(sub 1), C(sub 2), D(sub 0) with
    // key K give {1:B, 2:C}. Keys sort as strings, so 10 sorts before 2.
    WebClientSession session = this.getWebClientSession();
    Map options = session.getCurrentApp().getAppSearchOptions();
    ControlInstance ctrl = parentComponent.getControl();

    if (ctrl == null)
    {
      // When the component has no control, the control targeted by the current event is used
      // instead.
      ctrl = session.getCurrentApp().getCurrentPage().getControlInstance(session.getCurrentEvent().
                                                                         getTargetId());
    }
    String defaultOption = ctrl.getProperty("default-option");
    String eventValue = session.getOriginalEvent().getValueString();
    // A non-blank default-option fires that option at once unless the original event was the
    // explicit showMenubarMenu request, in which case the menu is shown.
    if (!defaultOption.equals("") && !eventValue.equalsIgnoreCase("showMenubarMenu"))
    {
      triggerItemId = defaultOption;
    }
    //If this menu is being used by the search toolbar menu, then it has a key property set
    //we want to return only the options associated with the key
    String key = ctrl.getProperty(PROPERTY_KEY);
    // The source map's keys must be Integers and each entry must hold SUBPOSITION and KEY; an
    // entry that breaks this is printed and skipped, and the scan continues.
    Iterator it = options.keySet().iterator();
    boolean inHeader = false;
    TreeMap<String, Map> newMap = new TreeMap<String, Map>();
    while (it.hasNext())
    {
      try
      {

        Integer mapKey = (Integer) it.next();
        Map item = (Map) options.get(mapKey);
        if (item.get("SUBPOSITION").toString().equalsIgnoreCase("0"))
        {
          inHeader = false;
        }
        if (inHeader == true)
        {
          newMap.put((String) item.get("SUBPOSITION"), item);
        }
        if (item.get("KEY").toString().equalsIgnoreCase(key))
        {
          inHeader = true;
        }
      }
      catch (Throwable e)
      {
        e.printStackTrace();
      }
    }
    return newMap;
  }

  public Map getQueryOptions()
  {
    // Builds the query menu in a fixed order: All Records, an optional All Bookmarks entry, then,
    // if the app has saved queries, a separator, the non-public queries, a second separator and
    // the public queries. A separator is an entry with empty TEXT, which buildMenu(Map) turns into
    // a border on the following item.
    WebClientSession wcs = this.getWebClientSession();
    Map<String, Map> options = new LinkedHashMap<String, Map>();
    Map appQueryOptions = wcs.getCurrentApp().getAppQueryOptions();

    String allBookmarks = wcs.getMaxMessage("jspmessages", "ALL_BOOKMARKS").getMessage();
    Map<String, String> item = new HashMap<String, String>();
    item.put("KEY", "useAllRecsQuery");
    item.put("TEXT", wcs.getMaxMessage("jspmessages", "ALL_RECORDS").getMessage());
    item.put("ELEMENTTYPE", "OPTION");
    options.put("item_QUERY_ALL", item);

    // All Bookmarks is left out when its message text is DONOTDISPLAY or when the app reports no
    // bookmark menu option.
    if (!allBookmarks.equalsIgnoreCase("DONOTDISPLAY") && wcs.getCurrentApp().hasBookmarkMenuOption())
    {
      item = new HashMap<String, String>();
      item.put("KEY", "useAllBookmarksQuery");
      item.put("TEXT", allBookmarks);
      item.put("ELEMENTTYPE", "OPTION");
      options.put("item_QUERY_ALL_BOOKMARKS", item);
    }
    if (appQueryOptions.isEmpty() == false)
    {
      // Create a separator line
      item = new HashMap();
      item.put("TEXT", "");
      options.put("item_COMMONQUERIES_SEPARATOR", item);

      // Add the non-public query options at the top
      try
      {
        Iterator it = appQueryOptions.keySet().iterator();
        while (it.hasNext())
        {
          Object key = it.next();
          // Each query option must be a Hashtable with an ISPUBLIC value; otherwise the exception
          // ends this pass, it is printed, and the entries added so far are kept.
          item = (Hashtable) appQueryOptions.get(key);
          String isPublic = item.get("ISPUBLIC");
          if (isPublic.equalsIgnoreCase("true"))
          {
            continue;
          }
          // With bidi enabled, the display text is stored under biditext in the app's own
          // Hashtable; the entry is added in both cases.
          if (BidiClientUtils.isBidiEnabled())
          {
            String display = BidiClientUtils.applyBidiAttributes("QUERY", "DESCRIPTION", key.toString(), wcs.getMXSession());
            item.put("biditext", display);
            options.put(key.toString(), item);
          }
          else
          {
            options.put(key.toString(), item);
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      // Create a separator line
      item = new HashMap();
      item.put("TEXT", "");
      options.put("item_COMMONQUERIES_SEPARATOR2", item);

      // Now the public query options at the bottom
      try
      {
        // Second pass over the same map with the test reversed, so public queries land after the
        // second separator.
        Iterator it = appQueryOptions.keySet().iterator();
        while (it.hasNext())
        {
          Object key = it.next();
          item = (Hashtable) appQueryOptions.get(key);
          String isPublic = item.get("ISPUBLIC");
          if (!isPublic.equalsIgnoreCase("true"))
          {
            continue;
          }
          if (BidiClientUtils.isBidiEnabled())
          {
            String display = BidiClientUtils.applyBidiAttributes("QUERY", "DESCRIPTION", key.toString(), wcs.getMXSession());
            item.put("biditext", display);
            options.put(key.toString(), item);
          }
          else
          {
            options.put(key.toString(), item);
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return options;
  }

  /** Builds a menu instance (and its sub menus) from the passed library
   * element (libraryMenu). The menu ids are the prefix "menu" followed by
   * the id of the library menu. Returns the id of the built menu.
   */
  public String buildMenu(Element libraryMenu, boolean isSub, String parentId)
  {
    // Locks the library document for the whole build, because attributes and children are read
    // throughout and showmenu writes to these elements under the same lock. Items are filtered in
    // order by licence key, by sigoption access on the parent control's data bean, by hidewhen,
    // and then by caption. A menu whose own licence key is denied adds nothing and yields an empty
    // id.
    synchronized(libraryMenu.getOwnerDocument())
    {
      Map<String, String> item = null;
      String menuPrefix = "menu";
      boolean hasBorder = false;
      WebClientRuntime wcr = WebClientRuntime.getWebClientRuntime();

      String menulicensekey = libraryMenu.getAttribute(PROPERTY_LICENSEKEY);
      if (!WebClientRuntime.isNull(menulicensekey))
      {
        if (wcr.hasLicenseAccess(menulicensekey) == false)
        {
          return "";
        }
      }

      String menuId = libraryMenu.getAttribute(PROPERTY_ID);
      // Each call overwrites the shared showSingle field; a sub menu, which has a non-blank
      // parentId, always uses true.
      showSingle = libraryMenu.getAttribute("showsingle").equalsIgnoreCase("true");      
      if (!WebClientRuntime.isNull(parentId))
      {
        showSingle = true;
      }
      
      ControlInstance parentControl = null;
      if (parentComponent != null)
      {
        parentControl = parentComponent.getControl();
      }

      // The menu is listed before its items are read, so it comes ahead of any sub menus built
      // from its children, and the top-level menu stays at index 0.
      MenuInstance menu = new MenuInstance(menuPrefix + menuId, isSub, parentId, parentControl, openAt, menuPrefix + menuId, showSingle);
      NodeList items = libraryMenu.getChildNodes();
      menus.add(menu);
      
      boolean isLookup = false;
      String lookupName = null;
      boolean addItem = true;
      String parentDataSrc = "";
      String parentDataAttr = "";
      if (parentControl != null)
      {
        parentDataSrc = parentControl.getProperty("datasrc");
        parentDataAttr = parentControl.getProperty("dataattribute");
      }
      

      for (int i = 0; i < items.getLength(); i++)
      {
        if (items.item(i) instanceof Element)
        {
          // Per-item flags are reset for each element child; other children, such as whitespace
          // text, are skipped.
          isLookup = false;
          lookupName = null;
          addItem = true;
          Element itemElement = (Element) items.item(i);
          String licenseKey = itemElement.getAttribute(PROPERTY_LICENSEKEY);
          if (!WebClientRuntime.isNull(licenseKey) && !wcr.hasLicenseAccess(licenseKey))
          {
            continue;
          }

          String sigOption = itemElement.getAttribute("sigoption");
          // The sigoption test runs only when there is a parent control with a data bean,
          // otherwise the item is kept. A RemoteException or MXException from the access check
          // drops the item.
          if (!WebClientRuntime.isNull(sigOption) && (parentControl != null))
          {
            //We have a sig option to be tested. Get the datasrc control
            if (parentControl.getDataBean() == null)
            {
              //We have no associated datasrc, so just continue.
            }
            else
            {
              try
              {
                if (!parentControl.getDataBean().hasSigOptionAccess(sigOption))
                {
                  //no access, so continue
                  continue;
                }
              }
              catch (RemoteException ex)
              {
                ex.printStackTrace();
                continue;
              }
              catch (MXException ex)
              {
                ex.printStackTrace();
                continue;
              }
            }
          }

          if (itemElement.getNodeName().equalsIgnoreCase(COMPONENT_TYPE_MENUITEM))
          {
            item = new HashMap<String, String>();
            String itemId = itemElement.getAttribute(PROPERTY_ID);

            boolean isApphelp = "apphelp".equals(itemElement.getAttribute(PROPERTY_EVENT));
            String itemHideWhen = itemElement.getAttribute("hidewhen");
            // hidewhen names a method of the parent control; see hiddenByProperty.
            if (hideItem(itemHideWhen)) {
                continue;
            }

            LabelCache syscache = LabelCacheMgr.getSystemLabelCache(this.getWebClientSession());
            String caption = syscache.getString(itemId, PROPERTY_LABEL);
            // For apphelp items the app title and a space are placed before the cached label.
            if (isApphelp) {
                caption = getPage().getAppInstance().getAppTitle() + " " + caption;
            }
            if (WebClientRuntime.isNull(caption)) // couldn't find one in cache
            {
              caption = itemElement.getAttribute(PROPERTY_LABEL);
            }
            // hasBorder carries over from a caption of - to the next real item, which gets
            // cssclass mid and border true; the separator itself adds no item.
            if (hasBorder)
            {
              item.put(PROPERTY_CSSCLASS, "mid");
              item.put(PROPERTY_BORDER, "true");
              hasBorder = false;
            }
            if (caption.equals("-"))
            {
              hasBorder = true;
            }
            else
            {
              item.put(PROPERTY_DISABLED, "false");
              if (this.parentComponent != null)
              {
                // The component and control ids let click send the item's event to the parent when
                // the item has no target.
                item.put(PROPERTY_COMPONENT, this.parentComponent.getIdWithoutRow());
                item.put(PROPERTY_CONTROL, this.parentComponent.getControl().getId());
              }
              // The int menu type is stored as text, for example -1 for a library menu shown
              // through showmenu.
              item.put(PROPERTY_MENUTYPE, menuType + "");
              item.put(PROPERTY_ID, itemId);
              item.put(PROPERTY_TEXT, caption);
              String itemEvent = itemElement.getAttribute(PROPERTY_EVENT);
              item.put(PROPERTY_MXEVENT, itemEvent);
              item.put(PROPERTY_IMAGE, itemElement.getAttribute(PROPERTY_IMAGE));
              item.put(PROPERTY_EVENTVALUE, itemElement.getAttribute("value"));
              item.put(PROPERTY_LINK, itemElement.getAttribute(PROPERTY_LINK));
              item.put(PROPERTY_TARGET, itemElement.getAttribute(PROPERTY_TARGET));
              item.put(PROPERTY_MENUPARENT, menu.getId());
              item.put(PROPERTY_CMSENTRYID, itemElement.getAttribute(PROPERTY_CMSENTRYID));
              // Bound parents also pass their current value, input mode and data binding, so the
              // item's event carries the field's context.
              if ((parentComponent != null) &&
                  (parentComponent instanceof BoundComponentInstance))
              {
                item.put(PROPERTY_CONTROLVALUE, ((BoundComponentInstance) parentComponent).getString());
                item.put(PROPERTY_INPUTMODE, parentComponent.getProperty(PROPERTY_INPUTMODE));
                item.put("dataattribute", parentComponent.getProperty("dataattribute"));
                item.put("datasrc", parentDataSrc);
              }

              //relabel the hierarchical move item with the application name
              String valueAttribute = itemElement.getAttribute("value");
              if (!WebClientRuntime.isNull(itemEvent) && !WebClientRuntime.isNull(valueAttribute))
              {
                // A hierarchicalmove item with value navhistorypush takes its text from the
                // MoveToThis_APPNAME message, filled with this app's Singular_APPNAME message.
                if (itemEvent.equals("hierarchicalmove") && valueAttribute.equals("navhistorypush"))
                {
                  String appLabel;
                  appLabel = this.getWebClientSession().getMaxMessage("jspmessages",
                                                          "Singular_APPNAME_" + getPage().getAppInstance().getId()).getMessage();
                  String moveToThisLabel = this.getWebClientSession().getMaxMessage("jspmessages",
                                                          "MoveToThis_APPNAME").getMessage(new Object[]{appLabel});
                  item.put(PROPERTY_TEXT, moveToThisLabel);
                }
              }

              if ((parentComponent != null) &&
                  parentComponent instanceof BoundComponentInstance)
              {
                // Disable rules are tested in order and the first match wins: disablenull when the
                // bound value is blank, disablequery when the control's input mode contains query,
                // and disablreadonly when it contains readonly.
                boolean disabled = false;
                boolean disableNull = itemElement.getAttribute("disablenull").trim().equalsIgnoreCase("true");
                boolean disableQuery = itemElement.getAttribute("disablequery").trim().equalsIgnoreCase("true");
                boolean disableReadonly = itemElement.getAttribute("disablreadonly").trim().equalsIgnoreCase("true");
                BoundComponentInstance boundParent = (BoundComponentInstance) parentComponent;
                if (disableNull && WebClientRuntime.isNull(boundParent.getString()))
                {
                  disabled = true;
                }
                if (!disabled && disableQuery && (parentComponent.getControl().getProperty(PROPERTY_INPUTMODE).toLowerCase().indexOf("query") > -1))
                {
                  disabled = true;
                }
                if (!disabled && disableReadonly && (parentComponent.getControl().getProperty(PROPERTY_INPUTMODE).toLowerCase().indexOf("readonly") > -1))
                {
                  disabled = true;
                }
                item.put(PROPERTY_DISABLED, disabled + "");
                // A caption with {0} is filled with the bound value, for example Open {0} with
                // value 1001 gives Open 1001; a disabled item with the placeholder is left out
                // entirely.
                if (caption.indexOf("{0}") > -1)
                {
                  if (disabled)
                  {
                    addItem = false;
                  }
                  else
                  {
                    item.put(PROPERTY_TEXT, caption.replace("{0}", boundParent.getString()));
                  }
                }
              }

              // GOTO link
              if (itemEvent.equalsIgnoreCase(PROPERTY_APPLINK))
              {
                // An applink item expands the parent's comma-separated applink list into the apps
                // the user has, each also bringing any cloned apps the user has. One such app
                // turns the item into a direct link; two or more make it open the applinkmenu sub
                // menu; with none the item is not added.
                String links = parentComponent.getApplink();
                if (!WebClientRuntime.isNull(links))
                {
                  //Determine if we need to make this a submenu with multiple items or a single item in the menu
                  String[] applink = links.split(",");
                  if (applink.length > 0)
                  {
                    Set userApps = this.getWebClientSession().getUserApps();
                    Map<String, String> applinkItem = null;
                    MenuInstance appLinkMenu = null;
                    int validApplinks = 0;
                    String appLink = null;
                    boolean added = false;

                    for (int j = 0; j < applink.length; j++)
                    {
                      // User apps are matched on upper-cased names, so applink values match
                      // regardless of case.
                      if (userApps != null && userApps.contains(applink[j].toUpperCase()))
                      {
                        appLink = applink[j];
                        if (!added)
                        {
                          appLinkMenu = new MenuInstance(menuPrefix + "applinkmenu", true, menu.getId(), parentComponent.getControl(), openAt, menuPrefix + "applinkmenu", true);
                          added = true;
                        }
                        applinkItem = addApplinkMenuItem(item, itemId, applinkItem, appLinkMenu, validApplinks, appLink);
                        validApplinks++;
                      }
                      // The clone lookup runs for each listed app whether or not the user has the
                      // base app.
                      Set<String> clonedApps = this.getWebClientSession().getClonedApps(applink[j]);
                      if (clonedApps != null)
                      {
                        Iterator<String> its = clonedApps.iterator();
                        while (its.hasNext())
                        {
                          String clonedAppLink = its.next();
                          if (userApps.contains(clonedAppLink.toUpperCase()))
                          {
                            if (!added)
                            {
                              appLink = clonedAppLink;
                              appLinkMenu = new MenuInstance(menuPrefix + "applinkmenu", true, menu.getId(), parentComponent.getControl(), openAt, menuPrefix + "applinkmenu",
                                                             true);
                              added = true;
                            }
                            applinkItem = addApplinkMenuItem(item, itemId, applinkItem, appLinkMenu, validApplinks, clonedAppLink);
                            validApplinks++;
                          }
                        }
                      }
                    }
                    if (validApplinks > 0)
                    {
                      // Any valid applink forces showSingle true, so showmenu shows the menu
                      // instead of auto-firing it.
                      showSingle = true;
                      if (validApplinks > 1)
                      {
                        // The sub menu is listed only when it has at least two entries; with one,
                        // addApplinkMenuItem never added the entry to it.
                        item.put(PROPERTY_SUBMENU, menuPrefix + "applinkmenu");
                        menus.add(appLinkMenu);
                      }
                      else
                      {
                        //If there is only one, then fix up item with the applink data
                        item.put(PROPERTY_TEXT, caption + " " + applinkItem.get(PROPERTY_TEXT));
                        // With one app, the item's text becomes the caption, a space and the app
                        // description, and its eventvalue becomes the app name taken from the
                        // returned entry.
                        item.put(PROPERTY_EVENTVALUE, applinkItem.get(PROPERTY_EVENTVALUE));
                        // addApplinkMenuItem blanked the item's event; the single-app case puts it
                        // back.
                        item.put(PROPERTY_EVENT, itemEvent);
                      }
                      // Applink items are added only here; the general add at the end skips them.
                      menu.addMenuItem(item);
                    }
                  }
                }
              }
              else if (itemEvent.equalsIgnoreCase(PROPERTY_LOADLINK)) //Load a URL
              {
                // A loadlink item counts as a lookup whose name is its link parsed as a URL; a
                // link that does not parse, including a blank one, drops the item.
                isLookup = true;
                try
                {
                  lookupName = new URL(itemElement.getAttribute(PROPERTY_LINK)).toString();
                }
                catch (MalformedURLException e)
                {
                  e.printStackTrace();
                  continue;
                }
              }
              else if (parentComponent != null)
              {
                // Other items with a parent take the parent's lookup name; selectvalue items are
                // then kept only when that name is non-blank.
                lookupName = parentComponent.getLookupName();
                if (itemEvent.equalsIgnoreCase(PROPERTY_SELECTVALUE))
                {
                  isLookup = true;
                }
              }

              // Check if there are child nodes (sub menu items)
              if (itemElement.hasChildNodes())
              {
                // Only the first nested menu element becomes a sub menu. It is built recursively
                // with this menu as parent, its id is stored under submenu, and it is appended to
                // the list after this menu.
                NodeList childElements = itemElement.getChildNodes();
                boolean found = false;
                Element childMenuElement = null;
                for (int childmenus = 0; childmenus < childElements.getLength(); childmenus++)
                {
                  if (childElements.item(childmenus) instanceof Element)
                  {
                    childMenuElement = (Element) childElements.item(childmenus);
                    if (!found && childMenuElement.getNodeName().equalsIgnoreCase(COMPONENT_TYPE_MENU))
                    {
                      found = true;
                      String subId = buildMenu(childMenuElement, true, menu.getId());
                      item.put(PROPERTY_SUBMENU, subId);
                    }
                  }
                }
              }
              if (addItem)
              {
                // Lookups need a non-blank lookup name; applink items were added or dropped above.
                if ((!isLookup || !WebClientRuntime.isNull(lookupName)) && !(itemEvent.equalsIgnoreCase(PROPERTY_APPLINK))) // Lookup has value or is not a lookup
                {
                  menu.addMenuItem(item);
                }
              }
            }
          }
        }
      }
      return menu.getId();
    }
  }

  /** Builds the placeholder menu instance from the passed library element
   * (libraryMenu), used when the requested menu has no items.
   * Returns the id of the built menu.
   */
  public String buildDummyMenu(Element libraryMenu, boolean isSub, String parentId)
  {
    // Same build as buildMenu(Element) but without licence, sigoption, hidewhen, disable, lookup,
    // applink or sub menu handling: every menuitem element whose caption is not - is added. It
    // needs parentComponent and its control to be set.
    synchronized(libraryMenu.getOwnerDocument())
    {
      Map<String, String> item = null;
      String menuPrefix = "menu";
      boolean hasBorder = false;
      String menuId = libraryMenu.getAttribute(PROPERTY_ID);
      showSingle = libraryMenu.getAttribute("showsingle").equalsIgnoreCase("true");      
      if (!WebClientRuntime.isNull(parentId))
      {
        showSingle = true;
      }
      MenuInstance menu = new MenuInstance(menuPrefix + menuId, isSub, parentId, parentComponent.getControl(), openAt, menuPrefix + menuId, showSingle);
      NodeList items = libraryMenu.getChildNodes();
      menus.add(menu);
      String parentDataSrc = parentComponent.getControl().getProperty("datasrc");
      for (int i = 0; i < items.getLength(); i++)
      {
        if (items.item(i) instanceof Element)
        {
          Element itemElement = (Element) items.item(i);

          if (itemElement.getNodeName().equalsIgnoreCase(COMPONENT_TYPE_MENUITEM))
          {
            item = new HashMap<String, String>();
            String itemId = itemElement.getAttribute(PROPERTY_ID);

            LabelCache syscache = LabelCacheMgr.getSystemLabelCache(this.getWebClientSession());
            String caption = syscache.getString(itemId, PROPERTY_LABEL);
            if (WebClientRuntime.isNull(caption)) // couldn't find one in cache
            {
              caption = itemElement.getAttribute(PROPERTY_LABEL);
            }
            if (hasBorder)
            {
              item.put(PROPERTY_CSSCLASS, "mid");
              item.put(PROPERTY_BORDER, "true");
              hasBorder = false;
            }
            if (caption.equals("-"))
            {
              hasBorder = true;
            }
            else
            {
              item.put(PROPERTY_DISABLED, "false");
              item.put(PROPERTY_COMPONENT, this.parentComponent.getIdWithoutRow());
              item.put(PROPERTY_CONTROL, this.parentComponent.getControl().getId());
              item.put(PROPERTY_MENUTYPE, menuType + "");
              item.put(PROPERTY_ID, itemId);
              item.put(PROPERTY_TEXT, caption);
              String itemEvent = itemElement.getAttribute(PROPERTY_EVENT);
              item.put(PROPERTY_MXEVENT, itemEvent);
              item.put(PROPERTY_IMAGE, itemElement.getAttribute(PROPERTY_IMAGE));
              item.put(PROPERTY_EVENTVALUE, itemElement.getAttribute("value"));
              item.put(PROPERTY_LINK, itemElement.getAttribute(PROPERTY_LINK));
              item.put(PROPERTY_TARGET, itemElement.getAttribute(PROPERTY_TARGET));
              item.put(PROPERTY_MENUPARENT, menu.getId());

              //now the parentComponent
              if (parentComponent instanceof BoundComponentInstance)
              {
                //Since it is a BoundComponentInstance, pass on its value, input mode and data binding
                item.put(PROPERTY_CONTROLVALUE, ((BoundComponentInstance) parentComponent).getString());
                item.put(PROPERTY_INPUTMODE, parentComponent.getProperty("inputmode"));
                item.put("datasrc", parentDataSrc);
                item.put("dataattribute", parentComponent.getProperty("dataattribute"));
                BoundComponentInstance boundParent = (BoundComponentInstance) parentComponent;
                // Placeholder items are always enabled, and {0} captions are filled with the bound
                // value.
                item.put(PROPERTY_DISABLED, "false");
                if (caption.indexOf("{0}") > -1)
                {
                  item.put(PROPERTY_TEXT, caption.replace("{0}", boundParent.getString()));
                }
              }
              menu.addMenuItem(item);
            }
          }
        }
      }
      return menu.getId();
    }
  }

  private Map<String, String> addApplinkMenuItem(Map<String, String> item, String itemId, Map<String, String> previousApplinkItem, MenuInstance appLinkMenu, int validApplinks, String appLink)
  {
    // Creates the sub menu entry for one app and returns it so the caller can pass it back as
    // previousApplinkItem. Adding lags by one: the first entry (validApplinks 0) is only returned,
    // the second call adds the first and then the second, and each later call adds its own. A
    // single app therefore never reaches the sub menu, and the caller uses its entry to fill the
    // main item. Entry ids join the item id and app, for example goto and ABC give goto_ABC.
    if (validApplinks == 1)
    {
      appLinkMenu.addMenuItem(previousApplinkItem);
    }
    Map<String, String> applinkItem = new HashMap<String, String>();
    applinkItem.put(PROPERTY_TEXT, this.getWebClientSession().getAppDesc(appLink));
    applinkItem.put(PROPERTY_EVENTVALUE, appLink);
    applinkItem.put(PROPERTY_MXEVENT, PROPERTY_APPLINK);
    applinkItem.put(PROPERTY_COMPONENT, parentComponent.getIdWithoutRow());
    applinkItem.put(PROPERTY_ID, itemId + "_" + appLink);
    applinkItem.put(PROPERTY_MENUPARENT, appLinkMenu.getId());
    // Blanks the main item's event on every call; the single-app branch in buildMenu restores it.
    item.put(PROPERTY_EVENT, "");
    if (validApplinks > 0)
    {
      appLinkMenu.addMenuItem(applinkItem);
    }
    return applinkItem;
  }

  public void buildMenu(Map<String, Map> options)
  {
    // Turns an option map into menus in the map's iteration order. menu0 is the top level. A
    // module entry opens sub menu menuN, which takes the following items, and a header entry opens
    // a header menu that takes later items until one has subposition 0. Each item's id is prefixed
    // with the id of the menu that holds it. Any exception ends the build, keeping the items added
    // so far.
    if (options == null || options.size() == 0)
    {
      return;
    }
    WebClientSession wcs = this.getWebClientSession();
    boolean hasBorder = false;
    MenuInstance menu, currentSubMenu = null, currentHeader = null;
    Iterator it = options.values().iterator();
    int menuId = 0;
    String menuPrefix = "menu";
    // The top menu is always menu0 with showsingle true and is listed before any sub or header
    // menu.
    menu = new MenuInstance(menuPrefix + menuId, false, "", parentComponent.getControl(), openAt, menuPrefix + menuId, true);
    menus.add(menu);
    boolean trigger = false;
    String itemId = null;
    String parentId = null;
    try
    {
      while (it.hasNext() && trigger == false)
      {
        // Keys are lower-cased so that TEXT, KEY, ELEMENTTYPE and similar keys from any source
        // read the same way.
        Map<String, String> item = createMenuItemProperties((Map) it.next());
        if (hasBorder) // Use the border on the next one and then don't create a menuitem
        {
          item.put(PROPERTY_CSSCLASS, "mid");
          item.put(PROPERTY_BORDER, "true");
          hasBorder = false;
        }
        // An entry with empty text is a separator: it adds no item, but the next item gets the
        // border.
        if (item.get(PROPERTY_TEXT) != null && item.get(PROPERTY_TEXT).equals(""))
        {
          hasBorder = true;
        }
        else
        {
          // When the parent, its linked component or a bound linked component is required, the
          // combobox blank entry is dropped, so a required field offers no empty choice.
          String compInputMode = parentComponent.getProperty(PROPERTY_INPUTMODE).trim();
          ComponentInstance linkedComp = parentComponent.getLinkedComponentInstance();
          boolean REQ = (compInputMode.toLowerCase().indexOf("required") > -1) ? true : false;
          if (linkedComp != null)
          {
            REQ = (linkedComp.getProperty(PROPERTY_INPUTMODE).trim().indexOf("required") > -1) || REQ;
            if (linkedComp instanceof BoundComponentInstance)
            {
              REQ = (((BoundComponentInstance) linkedComp).isRequired() || REQ);
            }
          }
          String text = item.get(PROPERTY_TEXT);
          String key = item.get(PROPERTY_KEY);
          if (REQ && text.equals(Combobox.EMPTY_STRING) && key.equals(Combobox.BLANK_KEY))
          {
            continue;
          }
          // readonly is true only when the parent's inputmode is exactly readonly and its
          // disablereadonly property is true.
          String readonly = "false";
          boolean disableReadOnly = parentComponent.getProperty("disablereadonly").trim().equalsIgnoreCase("true");
          boolean RO = (compInputMode.equalsIgnoreCase("readonly")) ? true : false;
          if (RO && disableReadOnly)
          {
            readonly = "true";
          }
          item.put(PROPERTY_CONTROL, this.parentComponent.getControl().getId());
          item.put(PROPERTY_COMPONENT, this.parentComponent.getIdWithoutRow());
          item.put(PROPERTY_MENUTYPE, menuType + "");
          item.put(PROPERTY_DISABLED, "false");
          item.put(PROPERTY_READONLY, readonly);
          String type = item.get(PROPERTY_ELEMENTTYPE);

          // Without an elementtype, the entry is a query when it has a clausename and an app
          // otherwise.
          if (type == null)
          {
            type = item.containsKey(PROPERTY_CLAUSENAME) == true ? "query" : "app";
          }
          // The option's key becomes its mxevent and its clausename becomes its text; a query with
          // a description then uses the description as text.
          changePropertyName(item, PROPERTY_KEY, PROPERTY_MXEVENT);
          changePropertyName(item, PROPERTY_CLAUSENAME, PROPERTY_TEXT);
          
          // Read after the clausename rename but before the description rename, so for a query
          // this holds the clause name, which later becomes the usequery eventvalue.
          text = item.get(PROPERTY_TEXT);
          if (type.equals("query") && item.get("description")!=null)
          {
            changePropertyName(item, "description", PROPERTY_TEXT);
          }
          // key falls back to the text when blank, and apostrophes become underscores before the
          // id is formed: key A'B with type app gives A_B_app.
          if (WebClientRuntime.isNull(key) && !WebClientRuntime.isNull(text))
          {
            key = text;
          }
          key = key.replaceAll("'", "_");
          itemId = key + "_" + type;
          String subpos = item.get("subposition");
          // These replace the control and component values set just above with their id
          // properties, and menutype now holds the element type string instead of the int.
          item.put(PROPERTY_CONTROL, this.parentComponent.getControl().getProperty("id"));
          item.put(PROPERTY_COMPONENT, this.parentComponent.getProperty("id"));
          item.put(PROPERTY_MENUTYPE, type);

          if (trigger) // Trigger the required menuitem
          {
            this.parentComponent.handleEvent(new WebClientEvent(item.get(Menus.PROPERTY_MXEVENT),
                                                                this.parentComponent.getIdWithoutRow(), null,
                                                                showMenuRow + "", wcs));
          }
          // The parent is the open header unless this entry has subposition 0; otherwise the open
          // sub menu, and otherwise the top menu.
          if (currentHeader != null && !subpos.equals("0"))
          {
            parentId = currentHeader.getId();
          }
          else
          {
            if (currentSubMenu != null)
            {
              parentId = currentSubMenu.getId();
            }
            else
            {
              parentId = menu.getId();
            }
          }
          item.put(PROPERTY_MENUPARENT, parentId);
          //If the menuitem should be shown on this tab, then continue processing it
          //otherwise, return and skip this menuitem.
          if (!isToBeDisplayedOnCurrentTab(item.get(PROPERTY_TABDISPLAY)))
          {
            // Items not meant for the current tab are skipped here, after their parent id is set
            // but before any menu is opened or any item is added.
            continue;
          }

          if (type.equalsIgnoreCase(PROPERTY_MODULE))
          {
            // A module entry goes into the top menu and opens the next sub menu; later items go
            // into it until the next module, and any open header is closed. Example: the first
            // module, with key M, gets id menu0_M_module and submenu menu1.
            menuId++;
            item.put(PROPERTY_SUBMENU, menuPrefix + menuId);
            item.put(PROPERTY_MENUPARENT, menu.getId());
            itemId = menu.getId() + "_" + itemId;
            item.put(PROPERTY_ID, itemId);
            menu.addMenuItem(item);
            currentSubMenu = new MenuInstance(menuPrefix + menuId, true, menu.getId(), parentComponent.getControl(), openAt, menuPrefix + menuId, true);
            menus.add(currentSubMenu);
            currentHeader = null;
          }
          else
          {
            if (type.equalsIgnoreCase(PROPERTY_HEADER))
            {
              // A header entry goes into the open sub menu, or the top menu if none is open, and
              // opens a header menu beneath it that is listed at once.
              menuId++;
              item.put(PROPERTY_SUBMENU, menuPrefix + menuId);
              if (currentSubMenu == null)
              {
                item.put(PROPERTY_MENUPARENT, menu.getId());
                itemId = menu.getId() + "_" + itemId;
                item.put(PROPERTY_ID, itemId);
                menu.addMenuItem(item);
                currentHeader = new MenuInstance(menuPrefix + menuId, true, menu.getId(), parentComponent.getControl(), openAt, menuPrefix + menuId, true);
              }
              else
              {
                item.put(PROPERTY_MENUPARENT, currentSubMenu.getId());
                itemId = currentSubMenu.getId() + "_" + itemId;
                item.put(PROPERTY_ID, itemId);
                currentSubMenu.addMenuItem(item);
                currentHeader = new MenuInstance(menuPrefix + menuId, true, currentSubMenu.getId(), parentComponent.getControl(), openAt, menuPrefix + menuId, true);
              }
              menus.add(currentHeader);
            }
            else
            {
              // App items lose their image and become changeapp events whose value is the option
              // key; report items use their reportevent on the current app; query items become
              // usequery on the current app with the clause name as value.
              if (type.equalsIgnoreCase("app"))
              {
                item.remove("image");
              }
              if (item.containsKey("reportevent")) // REPORT MENU
              {
                item.put("mxevent", item.get("reportevent"));
                item.put("target", wcs.getCurrentAppId());
              }
              else
              {
                if (type.equalsIgnoreCase("app"))
                {
                  item.put("eventvalue", item.get("mxevent"));
                  item.put("mxevent", "changeapp");
                }
                else
                {
                  if (type.equalsIgnoreCase("query"))
                  {
                    item.put("mxevent", "usequery");
                    item.put("target", wcs.getCurrentAppId());
                    item.put("eventvalue", text);
                  }
                }
              }
              /** Following lines check for custom properties for menu items */
              String optionId = WebClientRuntime.getWebClientRuntime().getOptionMenu(item.get("moduleapp"), key);

              if (currentHeader != null && !subpos.equals("0"))
              {
                itemId = currentHeader.getId() + "_" + itemId;
                item.put("id", itemId);
                currentHeader.addMenuItem(item);
              }
              else
              {
                if (currentSubMenu != null)
                {
                  itemId = currentSubMenu.getId() + "_" + itemId;
                  item.put("id", itemId);
                  currentSubMenu.addMenuItem(item);
                }
                else
                {
                  // A custom option id from the runtime, looked up by moduleapp and key, applies
                  // only to items placed directly in the top menu, where it replaces the id and
                  // the event becomes CMS_EVENT.
                  if (optionId != null) // Item has custom property option
                  {
                    item.put("id", optionId);
                    item.put("mxevent", PROPERTY_CMSEVENT);
                    menu.addMenuItem(item);
                  }
                  else
                  {
                    itemId = menu.getId() + "_" + itemId;
                    item.put("id", itemId);
                    menu.addMenuItem(item);
                  }
                }
              }
            }
          }
          // The item was already added above, so getMenuItem can find it when the queued click
          // arrives. The loop carries on, so the remaining entries are still built.
          if (key.equals(triggerItemId)) // We have the correct item, so trigger it
          {
            triggered = true;
            this.setNeedsRender(false);
            WebClientEvent wce = new WebClientEvent("click", getId(), itemId, wcs);
            wce.setRow(showMenuRow);
            wcs.queueEvent(wce);
          }
        }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /** Returns a copy of the passed map with all keys in lower case.
   */
  public Map<String, String> createMenuItemProperties(Map oldMap)
  {
    // Keys and values must be Strings; when two keys differ only in case, the one iterated last
    // wins.
    Map<String, String> props = new HashMap<String, String>(oldMap.size());

    for (Iterator keysIt = oldMap.keySet().iterator(); keysIt.hasNext(); )
    {
      String key = (String) keysIt.next();
      String value = (String) oldMap.get(key);
      props.put(key.toString().toLowerCase(), value);
    }

    return props;
  }

  /** From a map, just change the name of the key that holds the value,
   *  e.g. the value VV held by AA is moved to BB.
   */
  public Map changePropertyName(Map<String, String> props, String oldName, String newName)
  {
    // The old key is removed even when it held nothing, and a value already under the new name is
    // replaced only when the old value was non-null.
    String obj = props.get(oldName);
    props.remove(oldName);

    if (obj != null)
    {
      props.put(newName, obj);
    }
    return props;
  }

  public Map getMenuItem(String id)
  {
    // Linear search over every item of every built menu in list order, returning the first whose
    // id equals the given one, or null; every item map must carry a non-null id.
    Iterator it = menus.iterator();
    boolean found = false;
    Map menuItem = null;
    while (it.hasNext() && !found)
    {
      MenuInstance menu = (MenuInstance) it.next();
      ArrayList itemList = menu.getMenuItems();
      Iterator items = itemList.iterator();
      while (items.hasNext() && !found)
      {
        menuItem = (Map) items.next();
        if (menuItem.get(PROPERTY_ID).equals(id))
        {
          found = true;
        }
      }
    }
    if (!found)
    {
      return null;
    }
    return menuItem;
  }

  public int click()
  {
    // Handles a chosen item; the event value, after decodeSafevalue, is the item id. An unknown id
    // does nothing and returns 1, and every path returns 1 except the plain event case, which
    // returns the result of handleEvent.
    WebClientSession wcs = this.getWebClientSession();
    WebClientEvent event = wcs.getCurrentEvent();
    String valueString = event.getValueString();
    // Value is the id of the menu option.
    valueString = WebClientRuntime.decodeSafevalue(valueString);
    Map menuItem = this.getMenuItem(valueString);
    String eventDesc = "";
    if (menuItem != null)
    {
      String eventType = (String) menuItem.get("mxevent");
      String eventValue = (String) menuItem.get(PROPERTY_EVENTVALUE);
      String eventTarget = (String) menuItem.get(PROPERTY_TARGET);
      eventDesc = (String) menuItem.get(PROPERTY_TEXT);
      // Without a target, the item's event goes to the component stored in the item.
      if (WebClientRuntime.isNull(eventTarget))
      {
        String componentId = (String) menuItem.get(PROPERTY_COMPONENT);
        eventTarget = componentId;
      }
      String eventLink = (String) menuItem.get(PROPERTY_LINK);
      // Menu type then overrides: a combobox sends setvalue to the parent component, and actions
      // and menubar menus send the unchanged event type to the page.
      if (menuType == MENUTYPE_COMBOBOX)
      {
        eventTarget = parentComponent.getIdWithoutRow();
        eventType = "setvalue";
      }
      if (menuType == MENUTYPE_ACTIONS || menuType == MENUTYPE_MENUBAR)
      {
        //For action buttons etc. the page is the event target
        eventTarget = this.getPage().getId(); //the event type remains same.
      }
      if (menuType == MENUTYPE_REPORTS)
      {
        // Report items use their reportevent as the dialog id; a dialog that cannot be found shows
        // a noxml message and stops.
        eventType = (String) menuItem.get("reportevent"); //In case of report event id is loaded into the reportevent property.
        if (wcs.findDialog(eventType) == null)
        {
          String[] params = { eventType };
          wcs.showMessageBox(wcs.getCurrentEvent(), "reports", "noxml", params);
          return 1;
        }
        eventTarget = wcs.getCurrentAppId();
      }
      // SEARCHTIPS replaces the link with a help URL built from the mxe.help.viewsearchtiplink
      // property, split by getHelpString into package and file name, plus the user's help
      // language; when the property is blank the item's own link stays.
      if (eventType.equalsIgnoreCase("SEARCHTIPS") )
      {
        String viewsearchtip = WebClientRuntime.getWebClientSystemProperty("mxe.help.viewsearchtiplink");
        if (!"".equals(viewsearchtip))
        { //if the property is set, create a url from the help group and id
          //query the help filename and get the lang as well
          String[] searchtiphelp = WebClientRuntime.getHelpString(viewsearchtip);
          String packagename = searchtiphelp[0];
          String filename = searchtiphelp[1];
          String lang = this.getWebClientSession().getHelpLangCode();
          String helpUrl = WebClientRuntime.getWebClientRuntime().getHelpUrl(packagename, filename, lang);
          eventLink = helpUrl;
        }
      }
      
      // An item url overrides both the stored link and the search tips link.
      String url = (String) menuItem.get("url");
      if(!WebClientRuntime.isNull(url)){
    	  eventLink = url;
      }
      
      // Designer canvas events are sent to the canvas id of the outer session, and refreshouterapp
      // is set so the outer app refreshes; nothing happens when there is no distinct outer
      // session.
      if (eventTarget.equals("{designercanvas}")) //pass the event to the designer canvas of the outer session
      {
        //first get the designer app session
        WebClientSession outerContext = wcs.getOriginalSession();
        if ((outerContext == null) || (outerContext == wcs))
        { // no outer context, then just skip everything
        }
        else
        {
          String canvasId = (String) outerContext.getCurrentApp().get("canvasid");
          WebClientEvent dce = new WebClientEvent(eventType, canvasId, eventValue, outerContext, parentComponent);
          dce.setRow(showMenuRow);
          //now handle the event and then refresh the app to show the values that we have just entered
          outerContext.handleEvent(dce);
          getPage().getAppInstance().put("refreshouterapp", "true");
        }
      }
      else if (WebClientRuntime.isNull(eventLink))
      {
        // The event keeps the original row and carries the item text as qrydesc.
        WebClientEvent wce = new WebClientEvent(eventType, eventTarget, eventValue, wcs, parentComponent);
        wce.setRow(showMenuRow);
        wce.addParameter("qrydesc", eventDesc);        
        return wcs.handleEvent(wce);
      }
      else
      {
        // A link or url is opened through the app instance rather than raised as an event.
        this.getPage().getAppInstance().openURL(eventLink, true);
      }
    }
    return 1;
  }

  public boolean getShowSingle()
  {
    return showSingle;
  }

  public void setNeedsRender(boolean needsRender)
  {
    ControlInstance parent = this.getParentInstance();
    // A true request is dropped when the parent control already needs rendering, since rendering
    // the parent covers this control; false always passes through.
    if (needsRender &&
        parent != null &&
        parent.needsRender() == true)
    {
      //Skip calling super.setNeedsRender(true) of this button has a parent that needs to be rendered.
      //This will be taken care of when the parent is rendered.
    }
    else
    {
      super.setNeedsRender(needsRender);
    }
  }

  /**
  *   @param hideWhen - read the value from the property value for hidewhen to see if we need to hide the menu item or not.
  *   If not available or null, return false
  *   @return boolean - true if the menu item should be hidden
  */
  private boolean hideItem(String hideWhen)
  {
    // The test runs only when there is a parent component whose control is included; otherwise
    // nothing is hidden.
    if (parentComponent != null &&
        parentComponent.getControl().isIncluded() && 
        hiddenByProperty(hideWhen)) {
      return true;
    }
    return false;    
  }

  /**
   * hiddenByProperty - Determine whether menu item should be hidden based on a method of the parent control.
   * @param hideWhen name of the method to evaluate, optionally prefixed with "!"
   * @return hidden
   */
  public boolean hiddenByProperty(String hideWhen)
  {
    // Calls the public no-argument method named by hideWhen on the parent component's control
    // through reflection and reads the string form of its result as a boolean, so only a result
    // printing as true in any case hides. A leading ! inverts the result: !foo hides when foo()
    // returns false. A blank name, missing method, null result or thrown exception gives false.
    try
    {
      if (WebClientRuntime.isNull(hideWhen))
      {
        return false;
      }
      boolean hidden, not;
      not = (hideWhen.indexOf("!") == 0);
      if (not)
      {
        hideWhen = hideWhen.substring(1);
      }
      ControlInstance control = this.parentComponent.getControl();
      Class controlClass = control.getClass();
      Method m = controlClass.getMethod(hideWhen, (Class[]) null);
      Object ret = m.invoke(control, (Object[]) null);
      hidden = new Boolean(ret.toString()).booleanValue();
      return not ? !hidden : hidden;
    }
    catch (Exception ex)
    {
      //not a method of the control, so do not hide
    }
    return false;
  }

  private boolean parseHideCondition(String hideWhen)
  {
    // Evaluates a hidewhen expression. designmode and !designmode test the session's design mode.
    // Otherwise the first operator found, checked in the order ==, !=, >, <, splits the text into
    // two literal sides, and null on either side means the empty string. == and != compare
    // ignoring case, while > and < compare as integers. Example: abc!=ABC gives false and 5>3
    // gives true.
    try
    {
      //we can handle <, >, ==, !=
      //for now we want to add only as needed.
      int check = -1;
      int sep = -1;
      int sepLength = 0;
      if (WebClientRuntime.isNull(hideWhen))
      {
        return false;
      }
      if (hideWhen.trim().equalsIgnoreCase("designmode"))
      {
        return getWebClientSession().getDesignmode();
      }
      if (hideWhen.trim().equalsIgnoreCase("!designmode"))
      {
        return !getWebClientSession().getDesignmode();
      }

      sep = hideWhen.indexOf("==");
      
      if (sep >= 0)
      {
        check = 0;
        sepLength = 2;
      }
      else
      {
        sep = hideWhen.indexOf("!=");
        if (sep >= 0)
        {
          check = 1;
          sepLength = 2;
        }
        else
        {
          sep = hideWhen.indexOf(">");
          if (sep >= 0)
          {
            check = 2;
            sepLength = 1;
          }
          else
          {
            sep = hideWhen.indexOf("<");
            if (sep >= 0)
            {
              check = 3;
              sepLength = 1;
            }
          }
        }
      }
      if (check == -1)
      {
        //this is an invalid
        return false;
      }
      // Sides are not trimmed, so 5 > 3 fails to parse and the catch returns false; text with no
      // operator also gives false.
      String first = hideWhen.substring(0, sep);
      if (first.equalsIgnoreCase("null"))
      {
        first = "";
      }
      String second = hideWhen.substring(sep + sepLength);
      if (second.equalsIgnoreCase("null"))
      {
        second = "";
      }
      switch (check)
      {
      case 0: //==
        if (first.equalsIgnoreCase(second))
        {
          return true;
        }
        break;
      case 1: //!=
        if (!first.equalsIgnoreCase(second))
        {
          return true;
        }
        break;
      case 2: //>
        if (Integer.parseInt(first) > Integer.parseInt(second))
        {
          return true;
        }
        break;
      case 3: //<
        if (Integer.parseInt(first) < Integer.parseInt(second))
        {
          return true;
        }
        break;
      default:
        return false;

      }
    }
    catch (Exception ex)
    {
      return false;
    }
    return false;
  }

  /**
   * @return the first file found which matches the name hfi18nmaximohelp.war for the file that has
   * hfi18n = the language code of the user
   * */
  private File searchForFile(File aFile)
  {
    // Depth-first walk: the given path is returned when its string form contains the user's
    // language code followed by the fixed file name; otherwise a directory's entries are searched
    // in list order and the first hit is returned, else null.
    File foundFile = null;
    WebClientSession wcs = this.getWebClientSession();
    String[] values = {wcs.getUserLanguageCode()}; 
    if (aFile.toString().indexOf(values[0] + "maximohelp.war") >= 0)
    {
      return aFile;
    }
    if (aFile.isDirectory() == true)
    {
      String[] children = aFile.list();
      for (int i = 0; i < children.length; i++)
      {
        foundFile = searchForFile(new File(aFile, children[i]));
        if (foundFile != null)
        {
          return foundFile;
        }
      }
    }
    return foundFile;
  }

  public void setTemplateHTML(StringBuffer html)
  {
    // Takes effect only during a template build: the HTML goes to WebClientRuntime and the flag is
    // cleared, so later calls do nothing.
    if (buildingTemplate)
    {
      WebClientRuntime.setMenuTemplateHTML(html);
      buildingTemplate = false;
    }
  }

  public boolean isBuildingTemplate()
  {
    return buildingTemplate;
  }

  public void buildTemplateHTML()
  {
    // Runs only while the runtime has no menu template. It loads MENU_TEMPLATE into this control,
    // builds it with getMenus, and renders the page's menu handler control with buildingTemplate
    // set, so getId yields the template id meanwhile.
    if (!WebClientRuntime.isMenuTemplateCreated())
    {
      buildingTemplate = true;
      menuElement = WebClientRuntime.getWebClientRuntime()
                                    .getLibraryDescriptor(LIBRARY_MENUS, this.getWebClientSession())
                                    .getElement(TEMPLATE_ID);

      openAt = "southwest";
      this.menuType = MENUTYPE_UNKNOWN;
      if (menuElement == null)
      {
        System.out.println("ERROR: menuElement not found in menus.xml");
      }
      else
      {
        PageInstance currentPage = this.getWebClientSession().getCurrentApp().getCurrentPage();
        // The local menus shadows the field and is the page's menu handler, which is another
        // instance unless this control is the handler; getMenus builds on this instance.
        Menus menus = (Menus) currentPage.getControlInstance(currentPage.getMenuHandlerId());
        getMenus();
        try
        {
          setChangedFlag();
          menus.render();          
        }
        catch (java.lang.reflect.InvocationTargetException invExc)
        {
          // A reflective render failure clears the flag so getId returns the real id again.
          buildingTemplate = false;
        }
        catch (java.lang.IllegalAccessException invExc)
        {
          buildingTemplate = false;
        }
        catch (NoSuchMethodException invExc)
        {
          buildingTemplate = false;
        }
      }
    }
  }

  public String getId()
  {
    // While a template is being built, every id lookup, including the one render stores under
    // currentMenu, returns TEMPLATE_menu_id; otherwise the id property is returned.
    if (buildingTemplate)
    {
      return "TEMPLATE_menu_id";
    }
    else
    {
      return super.getProperty("id");
    }
  }
}
