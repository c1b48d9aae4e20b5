/*
 * Builds and indexes the runtime controls and components of one page and holds the page's
 * per-request state. initialize walks the page's DOM children and creates a control for each
 * element through createControlInstances, then createControlInstance. Each control gets its
 * components through createComponentInstances and a render id, and is registered in the control
 * index. processTabs builds a tab's controls later and records the tab as processed. The page also
 * keeps a key/value store used for focus ids, the start tab and the wizard, and the pending
 * attribute errors that getErrorLevel checks. cleanup nulls the maps, and get is the only store
 * accessor that checks for that.
 */
package psdi.webclient.system.controller;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import psdi.common.erm.ERMAttributeError;
import psdi.util.MXException;
import psdi.webclient.controls.Menus;
import psdi.webclient.controls.TabGroup;
import psdi.webclient.controls.Table;
import psdi.webclient.controls.TableBody;
import psdi.webclient.controls.TableCol;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.runtime.ComponentDescriptor;
import psdi.webclient.system.runtime.ControlDescriptor;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

public class PageInstance extends DatasrcInstance {

	/**
	 * Maps a control id to its control, and also maps each component id to the control that owns
	 * it. Insertion order is kept, so gotoTab tries TabGroups in creation order.
	 */
	private Map<String, BaseInstance> controlInstanceIndex = new LinkedHashMap<String, BaseInstance>();
	/**
	 * Keyed by component id without a row marker; getComponentInstance strips the marker before
	 * lookup.
	 */
	private Map<String, BaseInstance> componentInstanceIndex = new LinkedHashMap<String, BaseInstance>();
	/**
	 * Components whose "takesfocus" property is true, in the order they were created.
	 */
	private ArrayList<ComponentInstance> focusableList = new ArrayList<ComponentInstance>();
	private boolean stopFocus;
	/**
	 * A Hashtable rejects null keys and values, which is why put filters them out first.
	 */
	private Hashtable<Object, Object> data = new Hashtable<Object, Object>();
	public boolean markForDesigner;
 	public String menuHandlerId;
	String cssFile = "";
	String imagePath = "";
	/**
	 * Tab name mapped to "yes" once that tab's controls exist; only the presence of the key is
	 * checked.
	 */
	public Map<String, Object> processTabIndex = new LinkedHashMap<String, Object>();	
	private boolean showViewport = true;
	List<ERMAttributeError> attributeErrorList;
	/**
	 * Control id mapped to an error type; clearChangedErrorContainers sets this to null and
	 * addChangedErrorContainer recreates it.
	 */
	private Map<String, String> changedErrorContainers = new HashMap<String, String>();

	/**
	 * Returns null once cleanup has cleared the store.
	 */
	public Object get(Object key) {
		if (data == null)
			return null;
		return data.get(key);
	}

	@Override
	public int render() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
  
		// resolve parameterised css file and image path
		cssFile = getProperty("cssfile");
		// Only values containing '{' go through resolveParams; the others are stored back
		// unchanged.
		if (cssFile.indexOf('{') != -1) {
			cssFile = resolveParams(cssFile);
		}
		setProperty("cssfile", cssFile);
		imagePath = getProperty("imagepath");
		if (imagePath.indexOf('{') != -1) {
			imagePath = resolveParams(imagePath);
		}
		setProperty("imagepath", imagePath);
		getWebClientSession().setImagePath(imagePath);

		AppInstance appInstance = getAppInstance();
		if (appInstance != null) {
			// For app "wo" and page "main" the id is "wo_main_menus". If the session already holds
			// a control with that id, none is created and menuHandlerId is not set by this call.
			String id = appInstance.getId() + '_' + getId() + "_menus";

			if (getWebClientSession().getControlInstance(id) == null) {
				menuHandlerId = id;
				createRuntimeControlInstance(menuHandlerId, "menus", this);
				Menus menus = (Menus) getControlInstance(menuHandlerId);
				// The menu template is built now and the control is marked as not needing render,
				// so it only renders once something marks it again.
				menus.buildTemplateHTML();
				menus.setNeedsRender(false);
			}
		}
		
		String showAllControls = (String) getWebClientSession().getCurrentApp().get("showallcontrols");
		
		// In design mode a non-dialog page shows type labels only when the current app stores
		// "showallcontrols" as "true"; otherwise both labels are blanked.
		if (getWebClientSession().getDesignmode() && !getType().equalsIgnoreCase("dialog")) {
			if ("true".equals(showAllControls)) {
				setProperty("label", getLocalizedType());
				setProperty("presentationlabel", getParentInstance().getLocalizedType());
			} else {
				setProperty("label", "");
				setProperty("presentationlabel", "");
			}
		}
		

		Menus menus = (Menus) getControlInstance(menuHandlerId);
		// When only the menus changed, outside design mode and with no killed popup or combined
		// set-value, just the menus are rendered and their result returned; otherwise the whole
		// page renders through the superclass.
		if (!getWebClientSession().wasPopupKilled() && !getWebClientSession().getDesignmode() && !needsRender() && menus.needsRender() && !getWebClientSession().isCombinedSetValue())
			return menus.render();
		return super.render();

	} 
	
	public int togglewebreplay() {
		WebClientSession wcs = getWebClientSession();
		wcs.setShowWebReplay(!getWebClientSession().getShowWebReplay());
		return 1;
	}
	
	public int showWebReplay() {
		getWebClientSession().setShowWebReplay(true);
		return 1;
	}
	public int hideWebReplay() {
		getWebClientSession().setShowWebReplay(false);
		return 1;
	}

	public Object put(Object key, Object value) {
		// Null keys or values are ignored and return null instead of reaching the Hashtable.
		if (key == null || value == null)
			return null;
		// Storing "starttab" also switches tabs through gotoTab before the value is stored; the
		// value must be a String.
		if (key.equals("starttab")) 
			gotoTab((String) value);
		return data.put(key, value);
	}

	public Object remove(Object key) {
		return data.remove(key);
	}

	public boolean containsKey(Object key) {
		return data.containsKey(key);
	}

	public void initialize(WebClientSession wcs, AppInstance ai, Element page) {
		// The parent and the page's own index entry are set before any child is built, because
		// createControlInstance reads the app through getParentInstance.
		webClientSession = wcs;
		// While true, every control created gets considerInDesigner set; it is reset only after
		// the child loop runs.
		markForDesigner = true;
		setParent(ai);
		setControlInstance(getId(), this); 
		
		List<ComponentDescriptor> components = ((ControlDescriptor) getDescriptor()).getComponents();
		for (Iterator<ComponentDescriptor> iterator = components.iterator(); iterator.hasNext(); ) { 
			createComponentInstances(iterator.next(), null, this);
		}
		// Locks the owning DOM document while walking it. The create methods below lock the same
		// document, and monitors are reentrant, so the nested calls do not block.
		synchronized(page.getOwnerDocument()) { 
			NodeList controls = page.getChildNodes();
			if (controls != null) {
				for (int i = 0; i < controls.getLength(); i++) {
					if (controls.item(i) instanceof Element) {
						Element controlEl = (Element) controls.item(i);
						createControlInstances(controlEl, this);
					}
				}
				setConsiderInDesigner(true);
				markForDesigner = false;
			}								
		}

		// Marks the app's default tab as processed so isThisTabProcessed reports it as built; any
		// exception is printed and initialization still finishes.
		try {
			String defaultTab = getAppInstance().getAppDescriptor().getDefaultTab();
			if (defaultTab != null)
				processTabIndex.put(defaultTab, "yes");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one tab's controls under parent. The parent's components reuse its bound component,
	 * and with init true, data-source and initialize events follow.
	 */
	public void processTabs(WebClientSession wcs, Element tabs, String tabName, DatasrcInstance parent, boolean init) {
		List<ComponentDescriptor> components = ((ControlDescriptor) parent.getDescriptor()).getComponents();
		for (Iterator<ComponentDescriptor> iterator = components.iterator(); iterator.hasNext(); ) { 
			createChildComponentInstances(iterator.next(), parent.getBoundComponent(), parent);
		}

		synchronized(tabs.getOwnerDocument()) { 
			NodeList controls = tabs.getChildNodes();
			if (controls != null) {
				for (int i = 0; i < controls.getLength(); i++) {
					if (controls.item(i) instanceof Element) {
						Element controlEl = (Element) controls.item(i);
						createControlInstances(controlEl, parent);
					}
				}
				parent.setConsiderInDesigner(true);
				processTabIndex.put(tabName, "yes");
			}
		}
		if (init) {
			// Events run in order: instantiatedatasrc, then the data bean's MboSet is fetched,
			// then initialize. Failures from getMboSet are printed and initialize is still sent.
			parent.broadcastEvent(new WebClientEvent("instantiatedatasrc", parent.getId(), null, wcs));
			DataBean dialogBean = parent.getDataBean();
			try {
				if (dialogBean != null) {
					dialogBean.getMboSet();
				}
			} catch (MXException e1) {
				e1.printStackTrace();
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}	
			parent.broadcastEvent(new WebClientEvent("initialize", parent.getId(), null, wcs));
		}
	}

	public boolean isThisTabProcessed(String tabName) {
		// When the app does not manage tabs, every tab counts as already processed.
		if (!getAppInstance().getTabManaged()) 
			return true;
		if (processTabIndex.get(tabName) != null) 
			return true;
		return false;
	}

	public int gotoTab(String tabType) {
		ControlInstance comp;
		Iterator<BaseInstance> itc = controlInstanceIndex.values().iterator();
		// Returns 1 as soon as one TabGroup accepts the tab; otherwise the last TabGroup's result,
		// or 2 when the page has none.
		int ret = 2;
		while (itc.hasNext()) {
			comp = (ControlInstance) itc.next();
			if (comp instanceof TabGroup) {
				ret = ((TabGroup) comp).setCurrentTab(tabType);
				if (ret == 1) 
					return ret;
			}
		}
		return ret;
	}

	public ArrayList<DataBean> getBeans() {
		// Stays null when no stored value is a DataBean, so callers get null rather than an empty
		// list.
		ArrayList<DataBean> list = null;
		Enumeration<Object> pageElements = data.elements();
		int count = 0;

		while (pageElements.hasMoreElements()) {
				Object element = pageElements.nextElement();
				if (element instanceof DataBean) {
					if (list == null) {
						list = new ArrayList<DataBean>();
					}
					list.add((DataBean) element);
				}
				count++;
		}
		return list;
	}

	public String getPageId() {
		return getId();
	}

	public AppInstance getAppInstance() {
		return (AppInstance) getParentInstance();
	}
	
	public void createControlInstances(Element element, ControlInstance parent) {
		try {
			// Appends at index -1 and catches any exception, printing the element, so one bad
			// element does not stop its siblings.
			createControlInstances(element, parent, -1);
		} catch (Exception e) {
			System.err.println("Element " + element);
			e.printStackTrace();
		}
	}

	public void createControlInstances(Element element, ControlInstance parent, int index) {
		if (element == null) {
			return;
		}
		synchronized(element.getOwnerDocument()) { 
			ControlInstance controlInst = createControlInstance(element, parent, index);
			if (controlInst != null) {
				// A control is marked included when its parent is an "include" control or is
				// itself included, so the flag passes down the whole subtree.
				if (parent.getType().equals("include") || parent.isIncluded())
					controlInst.setIncluded();
				
				controlInst.setPage(this);
				NodeList controls = element.getChildNodes();
	
				if (controls != null) {
					for (int i = 0; i < controls.getLength(); i++) {
						if (controls.item(i) instanceof Element) {
							// Children go through the catching wrapper, so a failing child is
							// skipped while its siblings are still built.
							createControlInstances((Element) controls.item(i), controlInst);
						}
					}
				}
			}
		}
	}

	public ControlInstance createRuntimeControlInstance(String id, String type, ControlInstance parent) {
		ControlInstance controlInst;
		Document doc = getElement().getOwnerDocument();
		synchronized(doc) { 
			// createElement does not insert the new element into the document tree; it only
			// carries the type tag and the given id.
			Element element = doc.createElement(type);
			element.setAttribute("id", id);
			controlInst = createControlInstance(element, parent);
			if (controlInst != null) {
				// Marks the control as on a table row when it is a tablecell or its parent is a
				// tabledatarow, tablerow or tablecell.
				if (type.equals("tablecell") || parent.getType().equals("tabledatarow") || parent.getType().equals("tablerow") || parent.getType().equals("tablecell")) 
					controlInst.setOnTableRow();
				
				controlInst.setPage(this);
				controlInst.setGenerated(true);
			}
		}
		return controlInst;
	}

	public void createDesignerControlInstances(Element element, ControlInstance parent) {
        createDesignerControlInstances(element, parent, -1);
	}

	public String createDesignerControlInstances(Element element, ControlInstance parent, int idx) {
		synchronized(element.getOwnerDocument()) { 
			String elementId = element.getAttribute("id");
			String newId = this.webClientSession.getUniqueId();

			// set rendering id
			element.setAttribute("id", newId);
			ControlInstance controlInst = createControlInstance(element, parent, idx);

			element.setAttribute("id", elementId);
			if (controlInst == null)
				return null;
			controlInst.setPage(this);
			NodeList controls = element.getChildNodes();
			for (int i = 0; i < controls.getLength(); i++) {
				if (controls.item(i) instanceof Element) {
					// For a table, the datasrc is set to the table's own id and a design
					// data-source event is broadcast before each element child is built.
					if ("table".equalsIgnoreCase(controlInst.getType())) {
						controlInst.setProperty("datasrc", controlInst.getId());
						controlInst.broadcastEvent(new WebClientEvent("instantiatedatasrcdesign", controlInst.getId(), null, this.webClientSession));
					}

					createDesignerControlInstances((Element) controls.item(i), controlInst);
				}
			}
			return newId;
		}
	}

	/**
	 * copy designer control instances
	 * 
	 * @param original ControlInstance original instance
	 * @param parent ControlInstance parent instance
	 * @return String new instance render id
	 */
	public String copyDesignerControlInstances(ControlInstance original, ControlInstance parent, int idx) {

		// create element with new id
		String newId = this.webClientSession.getUniqueId();

		// set rendering id
		Element element = original.getElement();
		synchronized(element.getOwnerDocument()) { 
			String elementId = element.getAttribute("id");
			element.setAttribute("id", newId);
			// Creates the copy from the original's element under a fresh unique id; the element's
			// id is restored right after, as in createDesignerControlInstances.
			ControlInstance controlInst = createControlInstance(element, parent, idx);

			element.setAttribute("id", elementId);
			if (controlInst == null)
				return null;
			controlInst.setPage(this);

			// copy children
			Iterator<BaseInstance> iter = original.getChildren().iterator();
			// Counts only the children actually copied, so copies are placed at indexes 0, 1, 2 in
			// their original order.
			int childCount = 0;
			while (iter.hasNext()) {
				ControlInstance childControl = (ControlInstance) iter.next();
				boolean copy = true;
				// Under a TableBody only TableCol children are copied; other children are left out
				// of the copy.
				if (original instanceof TableBody) {
					copy = false;
					if (childControl instanceof TableCol) {
						// we will only copy TableCol instances
						copy = true;
					}
				}

				if (copy) {
					copyDesignerControlInstances(childControl, controlInst, childCount);
					++childCount;
				}
			}

			return newId;
		}
	}

	public ControlInstance createControlInstance(Element element, ControlInstance parent) {
		return createControlInstance(element, parent, -1);
	}

	public ControlInstance createControlInstance(Element element, ControlInstance parent, int index) {
		synchronized(element.getOwnerDocument()) { 
			ControlInstance controlInst;
			WebClientRuntime wcr = WebClientRuntime.getWebClientRuntime();
			String id = element.getAttribute("id");
			String type = element.getTagName();

			ControlDescriptor controlDesc = wcr.getControlDescriptor(type);

			// An element whose tag has no control descriptor yields no control, and its subtree is
			// skipped by the callers.
			if (controlDesc == null) {
				System.out.println("Control Descriptor is null: " + type);
				return null;
			}

		       AppInstance app = getAppInstance();
		       boolean designmode = getWebClientSession().getDesignmode();
		       // Outside design mode a control is dropped when the app lacks its sigoption or the
		       // runtime lacks its license key, and also when either check throws.
		       if (!designmode) {
		       	String sigOption   = wcr.getElementProperty(element, controlDesc, "sigoption");
		       	String licensevalue = wcr.getElementProperty(element, controlDesc, "licensekey");
		
		       	try {
		       		if (!WebClientRuntime.isNull(sigOption) && !app.hasSigOptionAccess(sigOption))
		       			return null;
		       		if (!WebClientRuntime.isNull(licensevalue) && !wcr.hasLicenseAccess(licensevalue))
		       			return null;
		       	} catch (Exception e) {
		       		return null;
		       	}
		       }

			controlInst = controlDesc.getInstance(webClientSession, element);
			if (controlInst == null) {
				System.out.println("Control Instance is null: " + id);
				return null;
			}
			controlInst.setPage(this);

			// default by id
			controlInst.setProperty("id", id);
	
			String useAbbrRenderIdStr = WebClientRuntime.getWebClientProperty(
					"webclient.useabbrrenderid");
			// Boolean.valueOf yields true only for "true" in any case, so a missing property turns
			// abbreviated ids off.
			boolean useAbbrRenderId = Boolean.valueOf(useAbbrRenderIdStr).booleanValue();
			// Abbreviated ids come from createMXId when static ids are allowed, otherwise from the
			// app's counter. The render-id-to-id pair is recorded on the app, and design mode
			// always renders with the plain id.
			if (useAbbrRenderId && !designmode) {
				if (getWebClientSession().canUseStaticIds()) {
					controlInst.setRenderId(WebClientRuntime.createMXId(id));
				} else {
					controlInst.setRenderId(app.incrementRenderId());
				}
				app.addRenderId(controlInst.getRenderId(), id);
			} else
				controlInst.setRenderId(id);
	
			if (markForDesigner)
				controlInst.setConsiderInDesigner(true);
			if (parent != null) {
				controlInst.setParent(parent);
				// Callers pass -1 unless they are placing a copy or designer control at a given
				// position.
				parent.addChild(controlInst, index);
			}
			List<ComponentDescriptor> components = controlDesc.getComponents();
			for (Iterator<ComponentDescriptor> iterator = components.iterator(); iterator.hasNext(); ) { 
				createComponentInstances(iterator.next(), null, controlInst);
			}

			// The control is indexed after its components, so its own id entry is written last.
			setControlInstance(id, controlInst); 
			return controlInst;

		}
	}

	/**
	 * Builds a component and its descriptor children under control. A top-level component is added
	 * to the control, and a nested one becomes a child of its parent component.
	 */
	private void createComponentInstances(ComponentDescriptor componentDesc, ComponentInstance parent, ControlInstance control) {
		if (componentDesc == null)
			return;

		ComponentInstance componentInst = (ComponentInstance) componentDesc.getInstance(webClientSession, control);
		String id = null;
		if (componentInst != null) {
			id = componentInst.getProperty("id");
			if (parent == null)
				control.addComponent(componentInst);
			else {
				parent.addChild(componentInst);
				componentInst.setParent(parent);
			}
			componentInst.setPage(this);
			setComponentInstance(id, componentInst);
			// Maps the component id to its control as well, so getControlInstance accepts
			// component ids.
			setControlInstance(id, control);
			if (componentInst.getBoolean("takesfocus"))
				focusableList.add(componentInst);
		}
		// Children are visited even when this component was not created; they then receive a null
		// parent and attach to the control directly.
		List<ComponentDescriptor> children = componentDesc.getChildren();
		if (children != null) {
			Iterator<ComponentDescriptor> itr = children.iterator();
			while (itr.hasNext())
				createComponentInstances(itr.next(), componentInst, control);
		}

		// The render id is assigned after the children, using the same property and static-id rule
		// as createControlInstance.
		if (componentInst != null) {
			String useAbbrRenderIdStr = WebClientRuntime.getWebClientProperty(
					"webclient.useabbrrenderid");
			boolean useAbbrRenderId = Boolean.valueOf(useAbbrRenderIdStr).booleanValue();
	
			boolean designmode = getWebClientSession().getDesignmode();
			if (useAbbrRenderId && !designmode) {
				AppInstance app = getAppInstance();
				if (getWebClientSession().canUseStaticIds()) {
					componentInst.setRenderId(WebClientRuntime.createMXId(id));
				} else {
					componentInst.setRenderId(app.incrementRenderId());
				}
				app.addRenderId(componentInst.getRenderId(), id);
			} else
				componentInst.setRenderId(id);
		}
	}

	// reuses the control's own component instance when present, otherwise creates one;
	// children are created as regular component instances
	private void createChildComponentInstances(ComponentDescriptor componentDesc, ComponentInstance parent, ControlInstance control) {
		if (componentDesc == null)
			return;

		// The component is looked up under the control's own id. Unlike createComponentInstances,
		// it is not added to the control or to a parent, and it gets no render id here.
		ComponentInstance componentInst = control.getComponent(control.getId());
		if (componentInst == null)
			componentInst = (ComponentInstance) componentDesc.getInstance(webClientSession, control);
		if (componentInst != null) {
			componentInst.setPage(this);
			setComponentInstance(componentInst.getProperty("id"), componentInst);
			setControlInstance(componentInst.getProperty("id"), control);
			if (componentInst.getBoolean("takesfocus"))
				focusableList.add(componentInst);
		}
		List<ComponentDescriptor> children = componentDesc.getChildren();
		if (children != null) {
			Iterator<ComponentDescriptor> itr = children.iterator();
			while (itr.hasNext())
				createComponentInstances(itr.next(), componentInst, control);
		}

	}

	public ControlInstance getControlInstance(String id) {
		return (ControlInstance) controlInstanceIndex.get(id);
	}

	public void setControlInstance(String id, BaseInstance ci) {
		controlInstanceIndex.put(id, ci);
	}

	/**
	 * A null id as judged by WebClientRuntime.isNull gives null; row-specific ids lose their
	 * marker so every row resolves to the same shared component.
	 */
	public ComponentInstance getComponentInstance(String id) {
		if (WebClientRuntime.isNull(id))
			return null;
		String tmpId = WebClientRuntime.removeRowMarker(id);
		return (ComponentInstance) componentInstanceIndex.get(tmpId);
	}

	public void setComponentInstance(String id, BaseInstance coi) {
		componentInstanceIndex.put(id, coi);
	}

	public void stopFocus() {
		stopFocus = true;
	}

	/**
	 * Reports whether stopFocus was called; this class never resets the flag.
	 */
	public boolean focus() {
		return stopFocus;
	}

	public void focusOnLast() {
		// Moves the last changed component's id into currentfocusid and removes the pending entry,
		// so it is used only once.
		String changedComponentId = (String) get("changedcomponentid");
		if (changedComponentId != null) {
			put("currentfocusid", changedComponentId);
			remove("changedcomponentid");
		}
	}

	public boolean removeControl(String id) {
		// Removes only the control-index entry under this id; component entries that point at the
		// same control stay.
		ControlInstance controlInstance = (ControlInstance) controlInstanceIndex.get(id);
		if (controlInstance != null) { 
			controlInstanceIndex.remove(id);
			return true;
		}
		return false;
	}

	public void setMarkForDesigner(boolean flag) {
		markForDesigner = flag;
	}

	@Override
	public void cleanup() {
		// Afterwards the maps and list are null; get and addChangedErrorContainer check for this,
		// while the other accessors use the fields directly.
		super.cleanup();
		controlInstanceIndex = null;
		componentInstanceIndex = null;
		focusableList = null;
		changedErrorContainers = null;
		data = null;
		
	}
	public void addControlInstanceToIndex(String id, ControlInstance controlInst) {  
		controlInstanceIndex.put(id, controlInst); 
	}

	public String getMenuHandlerId() {
		return menuHandlerId;
	}

	public ArrayList<ComponentInstance> getFocusableList() {
		return focusableList;
	}

	public String getFocusRenderId() {
		return getFocusRenderId(false);
	}
	/**
	 * With last true, returns the id stored by the previous call. Otherwise it resolves
	 * currentfocusid to a component and, for table rows, builds a row-specific render id.
	 */
	public String getFocusRenderId(boolean last) {
		if (last)
			return (String) get("lastfocusid");
		else {
			String focusRenderId = (String) get("currentfocusid");
			String focusRenderRow = (String) get("currentfocusrow");
			String renderId = focusRenderId;
			ComponentInstance comp = getComponentInstance(focusRenderId);
			if (comp == null) {
				getComponentInstance(WebClientRuntime.addRowMarker(focusRenderId, 0));
			}
			boolean onTableRow = false;
			boolean filterOpen = false;
			boolean tableHasRows = false;
			if (comp != null) {
				// Design mode focuses by component id, while normal mode uses the render id, which
				// may be abbreviated.
				if (!getWebClientSession().getDesignmode()) 
					renderId = comp.getRenderId();
				else
					renderId = comp.getId();
				onTableRow = comp.isOnTableRow();
				if (onTableRow) {
					Table table = comp.getControl().getTableControl();
					if (table != null) {
						// For a component on a table row, the table's current row replaces any
						// stored focus row.
						focusRenderRow = Integer.toString(table.getCurrentRow());
						filterOpen = Boolean.valueOf((table.isFilterOpen())).booleanValue();
						tableHasRows = table.getDataBean().hasPageRows();
					}
				}
			}
			
			// onTableRow is true only when comp was found, so comp is non-null inside this block.
			if (!WebClientRuntime.isNull(focusRenderRow) && onTableRow && !comp.isOnTableFilterRow()) {
				renderId = WebClientRuntime.removeRowMarker(renderId);
				String originalEventId = "";
				try {
					originalEventId = (getWebClientSession().getCurrentPage().getComponent(getWebClientSession().getOriginalEvent().getTargetId())).getRenderId();
				}
				catch (Exception ex) {
				}
				// For render id "x" and row 3, the row marker is added to "x" for row 3. This is
				// kept when the table has page rows or when "x" was the original event's target.
				String tempRenderId = WebClientRuntime.addRowMarker(renderId, Integer.parseInt(focusRenderRow));
				if (tableHasRows || (tempRenderId != null && renderId.equals(originalEventId))) 
					renderId = tempRenderId;
				else {
					if (!filterOpen)
						renderId = getFocusRenderId(true);
				}
			}	
			// The row is used once and the result is saved as lastfocusid, so the next call with
			// last true returns it.
			remove("currentfocusrow");
			put("lastfocusid", renderId);
			return renderId;
		}
	}
	
	public int resetwizard()	{
		// The wizard is a TabGroup stored in the page data under "wizard"; with none stored, 1 is
		// returned.
		TabGroup wizard       = (TabGroup)get("wizard");
		if(wizard != null)
			return wizard.gotofirsttab();
		else
			return 1;

	}
	
	public void toggleViewport() {
		showViewport = !showViewport;
	} 
	
	public boolean showViewport() {
		return showViewport;
	}
	
	public void removeAttributeError(ERMAttributeError attributeError) {
		if (attributeErrorList != null) {
			attributeErrorList.remove(attributeError);
		}
	}
	
	public void setAttributeError(ERMAttributeError attributeError) {
		if (attributeErrorList == null) {
			attributeErrorList = new ArrayList<ERMAttributeError>();
		}
		
		attributeErrorList.add(attributeError);
	}
	
	@Override
	public int getErrorLevel() {
		int errorLevel = super.getErrorLevel();
		
		// Pending attribute errors are checked only when the superclass reports level 0 or -1.
		if (attributeErrorList != null && !attributeErrorList.isEmpty() && (errorLevel == 0 || errorLevel == -1)) {
			Iterator<ERMAttributeError> iter = attributeErrorList.iterator();
			AppInstance app = getWebClientSession().getCurrentApp();
			
			while(iter.hasNext()) {
				ERMAttributeError attributeError = iter.next();
				if (attributeError.getAttribute() != null) {
					// For the list [a resolved, b unresolved], a is invalidated and removed, the
					// level becomes 1 and b stays for the next check.
					if (app.stillHasAttributeError(attributeError)) {
						errorLevel = 1;
						break;
					}
				}
				
				attributeError.invalidate();
				iter.remove();
			}
		}
		
		return errorLevel;
	}
	
	public void addChangedErrorContainer(String id, String errorType) {
		// Recreated here after clearChangedErrorContainers or cleanup set it to null.
		if (changedErrorContainers == null) {
			changedErrorContainers = new HashMap<String, String>();
		}
		
		changedErrorContainers.put(id, errorType);
	}
	
	public Map<String, String> getChangedErrorContainers() {
		return changedErrorContainers;
	}
	
	public void clearChangedErrorContainers() {
		changedErrorContainers = null;
	}
}
