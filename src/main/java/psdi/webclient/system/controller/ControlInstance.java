package psdi.webclient.system.controller;

import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import psdi.common.erm.ERMAttributeError;
import psdi.webclient.controls.Table;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.erm.UIERMBoundControl;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

/**
 * A control on a page, made by its ControlDescriptor from an element of a presentation. Its
 * properties are looked up in this order: those set on the instance, the attributes of its
 * presentation element, those of the control it copies (originator, then uncle), and the
 * descriptor's values and defaults. It holds its components (made from the descriptor's component
 * templates), finds its data bean through its datasrc, handles events by calling its public
 * method named after the event, and renders either its own JSP, /webclient/controls/TYPE.jsp when
 * the web application has one, or else its components one after another.
 */
public class ControlInstance extends BaseInstance
{
	/** JSP folder of control views; a control of type T is drawn by CONTROL_JSP_PATH + T + ".jsp". */
	public static final String CONTROL_JSP_PATH = "/webclient/controls/";

	// which control JSPs the web application holds, by path
	private static final Map<String, Boolean> controlJsps = new ConcurrentHashMap<String, Boolean>();

	// a parameter of a property value: {name}
	private static final Pattern PARAMETER = Pattern.compile("\\{([^{}]+)\\}");

	/** Set once initialize has run, so that a second initialize event does nothing. */
	protected boolean amIinitialize = false;

	/** The error level found at the last getErrorLevel, -1 for none. */
	protected int errorLevel = BaseInstance.EXCEPTION_NONE;

	/** True when the last getErrorLevel found a level different from the one before. */
	protected boolean errorChanged = false;

	/** True while the error level found last is still valid. */
	protected boolean errorsValidated = false;

	/** The control of the presentation this generated control was made for. */
	protected ControlInstance originalControl;

	/** Bound components below this control that hold errors. */
	protected List<BoundComponentInstance> childErrorList;

	private Element element;
	private Map<String, String> presentationProperties;
	private List<ComponentInstance> components;
	private ControlHandler adaptorInstance;
	private ControlProperties controlProperties;

	private boolean needsRender = true;
	private boolean changedFlag = false;
	private boolean maskedChanged = false;
	private boolean reInitialize = false;
	private boolean disabled = false;
	private boolean included = false;
	private boolean generated = false;
	private boolean onTableFilterRow = false;
	private boolean onTableTitleRow = false;

	private ControlInstance generatedControl;
	private ControlInstance propertyOriginator;
	private ControlInstance propertyUncle;
	private Table tableControl;
	private BoundComponentInstance boundComponent;

	// properties set conditionally since the last render
	private Set<String> conditionalChanges;

	/**
	 * Keeps the presentation element and reads its attributes as this control's properties.
	 */
	public void setElement(Element element)
	{
		this.element = element;
		// Replaced even for a null element, so a control with no element keeps no properties from
		// an earlier one.
		presentationProperties = new HashMap<String, String>();
		if (element == null)
			return;
		// DOM implementations are not required to be thread-safe even for reads. Every read of a
		// presentation element here locks its owner document, and other code must use the same
		// lock.
		synchronized (element.getOwnerDocument())
		{
			NamedNodeMap attributes = element.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++)
			{
				Attr attribute = (Attr) attributes.item(i);
				// Names are lower-cased, so lookups must use lower-case keys. An attribute that
				// differs only in case overwrites the one before it.
				presentationProperties.put(attribute.getName().toLowerCase(), attribute.getValue());
			}
		}
	}

	public Element getElement()
	{
		return element;
	}

	/**
	 * True when the presentation element of this control holds other elements.
	 */
	public boolean hasChildElements()
	{
		if (element == null)
			return false;
		synchronized (element.getOwnerDocument())
		{
			NodeList nodes = element.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++)
			{
				if (nodes.item(i) instanceof Element)
					return true;
			}
		}
		return false;
	}

	/**
	 * Returns the property, never null: an unknown property gives "". A property the descriptor
	 * flags as translatable is looked up in the label caches under this control's id.
	 */
	public String getProperty(String key)
	{
		String value = getPropertyIgnoreFlags(key);
		// Empty values are never translated.
		if (key != null && !WebClientRuntime.isNull(value) && getDescriptor() != null)
		{
			Property property = getDescriptor().getProperties().get(key);
			if (property != null && property.getFlag(Property.TRANSLATE_FLAG) && getWebClientSession() != null && getWebClientSession().getCurrentApp() != null)
			{
				try
				{
					// The label is looked up under the control's own set id, not an inherited one.
					// Any RuntimeException leaves the value untranslated.
					value = property.getTranslatable(getWebClientSession(), super.getProperty("id"), key, value);
				}
				catch (RuntimeException e)
				{
					// no label cache: the value as written
				}
			}
		}
		return value;
	}

	public String getProperty(String key, String defaultValue)
	{
		String value = getProperty(key);
		return WebClientRuntime.isNull(value) ? defaultValue : value;
	}

	/**
	 * Returns the property as set, written or inherited (a global property from the control above),
	 * without translating it; "" when none.
	 */
	public String getPropertyIgnoreFlags(String key)
	{
		if (key == null)
			return "";
		// Set and presentation values win even when empty, as only null falls through. Originator
		// and uncle values count only when they are not isNull.
		String value = super.getProperty(key);
		if (value != null)
			return value;
		if (presentationProperties != null)
		{
			value = presentationProperties.get(key);
			if (value != null)
				return value;
		}
		if (propertyOriginator != null)
		{
			value = propertyOriginator.getPropertyIgnoreFlags(key);
			if (!WebClientRuntime.isNull(value))
				return value;
		}
		if (propertyUncle != null)
		{
			value = propertyUncle.getPropertyIgnoreFlags(key);
			if (!WebClientRuntime.isNull(value))
				return value;
		}
		if (getDescriptor() != null)
		{
			Property property = getDescriptor().getProperties().get(key);
			if (property != null)
			{
				value = property.getValue();
				if (WebClientRuntime.isNull(value))
					value = property.getDefaultValue();
				// a global property that the control does not set is the one of the control above
				if (WebClientRuntime.isNull(value) && property.getFlag(Property.GLOBAL_FLAG) && getParentInstance() != null)
					value = getParentInstance().getPropertyIgnoreFlags(key);
			}
		}
		// Never null, so callers can test the result without a null check.
		return value == null ? "" : value;
	}

	/**
	 * Sets the property; a set with systemCheck is a conditional set, which hasChangedConditionally
	 * reports until the next render. A change of the masked input mode is kept for the components.
	 */
	public boolean setProperty(String key, String value, boolean systemCheck, boolean showWarnings)
	{
		// Read before the set, from the instance's own value only, so an inherited masked mode
		// does not count as the old mode.
		boolean wasMasked = "masked".equalsIgnoreCase(super.getProperty("inputmode"));
		String oldValue = super.getProperty(key);
		boolean set = super.setProperty(key, value, systemCheck, showWarnings);
		// Only a change across masked and not masked counts. For example, masked to MASKED is no
		// change, since the test ignores case.
		if (set && "inputmode".equals(key) && wasMasked != "masked".equalsIgnoreCase(value))
			maskedChanged = true;
		// A conditional set that writes the same value is not recorded. The record lasts until
		// render clears it.
		if (set && systemCheck && (oldValue == null ? value != null : !oldValue.equals(value)))
		{
			if (conditionalChanges == null)
				conditionalChanges = new HashSet<String>();
			conditionalChanges.add(key);
		}
		return set;
	}

	public boolean hasChangedConditionally(String key)
	{
		return conditionalChanges != null && conditionalChanges.contains(key);
	}

	public boolean hasMaskedChanged()
	{
		return maskedChanged;
	}

	/**
	 * Gives the value of a parameter written as {name}: the named property of this control. Text
	 * that is not a parameter comes back as it is.
	 */
	public String resolveParam(String param)
	{
		if (param == null)
			return "";
		String name = param.trim();
		// Only a whole-string parameter is resolved, with surrounding space ignored. For example,
		// " {label} " gives the label property, while "a{label}" comes back unchanged.
		if (name.startsWith("{") && name.endsWith("}"))
			return getProperty(name.substring(1, name.length() - 1).trim());
		return param;
	}

	/**
	 * Replaces every {name} in the text with the named property of this control.
	 */
	public String resolveParams(String text)
	{
		if (text == null)
			return "";
		Matcher matcher = PARAMETER.matcher(text);
		StringBuffer result = new StringBuffer();
		while (matcher.find())
			matcher.appendReplacement(result, Matcher.quoteReplacement(getProperty(matcher.group(1).trim())));
		matcher.appendTail(result);
		return result.toString();
	}

	public ControlProperties getProperties()
	{
		if (controlProperties == null)
			controlProperties = new ControlProperties(this);
		return controlProperties;
	}

	public ControlHandler getAdaptorInstance()
	{
		if (adaptorInstance == null)
			adaptorInstance = new ControlHandler(this);
		return adaptorInstance;
	}

	public ControlInstance getParentInstance()
	{
		return (ControlInstance) super.getParentInstance();
	}

	/**
	 * Takes a child control out of this control and out of its page's index.
	 */
	public void removeChild(ControlInstance child)
	{
		if (child == null)
			return;
		getChildren().remove(child);
		PageInstance page = getPage();
		// The page is not asked to remove itself from its own index.
		if (page != null && page != child)
			page.removeControl(child.getId());
		// The child is detached only after the index is updated; this control is then drawn again
		// without it.
		child.setParent(null);
		setNeedsRender(true);
	}

	/**
	 * Whether other controls may be put into this one: its descriptor names child controls.
	 */
	public boolean canInsert()
	{
		Element descriptorElement = getDescriptor() == null ? null : getDescriptor().getElement();
		if (descriptorElement == null)
			return false;
		synchronized (descriptorElement.getOwnerDocument())
		{
			// Searches all elements below the descriptor's, not only its direct children.
			return descriptorElement.getElementsByTagName("child-controls").getLength() > 0;
		}
	}

	/**
	 * Whether this control may be taken out of its page: controls made at run time may not.
	 */
	public boolean canRemove()
	{
		return !generated;
	}

	// ------------------------------------------------------------------ components

	public void addComponent(ComponentInstance component)
	{
		if (component == null)
			return;
		if (components == null)
			components = new ArrayList<ComponentInstance>();
		components.add(component);
	}

	public List<ComponentInstance> getComponents()
	{
		if (components == null)
			components = new ArrayList<ComponentInstance>();
		return components;
	}

	/**
	 * Finds a component of this control by its id, either its whole id (control id, '-', component
	 * id) or the part after the control id. A page also finds the components of its controls.
	 */
	public ComponentInstance getComponent(String id)
	{
		if (WebClientRuntime.isNull(id))
			return null;
		String plainId = WebClientRuntime.removeRowMarker(id);
		// Both forms find the same component: for a control with id ctrl1, "label" and
		// "ctrl1-label" match alike.
		ComponentInstance found = findComponent(getComponents(), plainId, super.getProperty("id") + "-" + plainId);
		if (found == null && this instanceof PageInstance)
			found = ((PageInstance) this).getComponentInstance(plainId);
		return found;
	}

	private ComponentInstance findComponent(List<? extends BaseInstance> list, String id, String fullId)
	{
		for (BaseInstance instance : list)
		{
			ComponentInstance component = (ComponentInstance) instance;
			String componentId = component.getIdWithoutRow();
			if (id.equals(componentId) || fullId.equals(componentId))
				return component;
			// Depth-first: a component's children are searched before its next sibling, and the
			// first match wins.
			ComponentInstance child = findComponent(component.getChildren(), id, fullId);
			if (child != null)
				return child;
		}
		return null;
	}

	public void setBoundComponent(BoundComponentInstance component)
	{
		boundComponent = component;
	}

	public BoundComponentInstance getBoundComponent()
	{
		return boundComponent;
	}

	/**
	 * Puts the focus on the first component of this control that takes it.
	 */
	public void setFocus()
	{
		ComponentInstance focus = findFocusComponent(getComponents());
		PageInstance page = getPage();
		if (focus != null && page != null)
		{
			// The focus set here replaces any default focus the page held.
			page.remove("defaultfocusid");
			page.put("currentfocusid", focus.getIdWithoutRow());
		}
		// Runs even when no component takes the focus, so a table row still records its row.
		setFocusTable();
	}

	private ComponentInstance findFocusComponent(List<? extends BaseInstance> list)
	{
		for (BaseInstance instance : list)
		{
			ComponentInstance component = (ComponentInstance) instance;
			if (component.getBoolean("takesfocus"))
				return component;
			ComponentInstance child = findFocusComponent(component.getChildren());
			if (child != null)
				return child;
		}
		return null;
	}

	/**
	 * On a table row, tells the page which row holds the focus.
	 */
	public void setFocusTable()
	{
		if (!isOnTableRow())
			return;
		String row = getRowNum();
		PageInstance page = getPage();
		// parseInt throws on a row number that is not numeric. Negative rows are not recorded.
		if (page != null && !WebClientRuntime.isNull(row) && Integer.parseInt(row) >= 0)
			page.put("currentfocusrow", row);
	}

	// ------------------------------------------------------------------ data source

	/**
	 * The id of the data bean this control works on: its own when it defines one, else its
	 * datasrc, else its parent's.
	 */
	public String getDataSource()
	{
		// A datasrc on the control wins over its parents'; the search goes upward until one is
		// set.
		String datasrc = getProperty("datasrc");
		if (!WebClientRuntime.isNull(datasrc))
			return datasrc;
		ControlInstance parent = getParentInstance();
		return parent == null ? null : parent.getDataSource();
	}

	public DataBean getDataBean()
	{
		String datasrc = getDataSource();
		if (WebClientRuntime.isNull(datasrc))
			return null;
		AppInstance app = getAppInstanceForData();
		return app == null ? null : app.getDataBean(datasrc);
	}

	/**
	 * The application this control belongs to: itself, its page's, or the session's current one.
	 */
	AppInstance getAppInstanceForData()
	{
		if (this instanceof AppInstance)
			return (AppInstance) this;
		PageInstance page = null;
		try
		{
			page = getPage();
		}
		catch (NullPointerException e)
		{
			// not placed on a page yet
		}
		AppInstance app = page == null ? null : page.getAppInstance();
		// Falls back to the session's current application for a control not yet on a page.
		if (app == null && getWebClientSession() != null)
			app = getWebClientSession().getCurrentApp();
		return app;
	}

	/**
	 * Checks a signature option for this control: the application must grant it and so must the
	 * data bean when there is one. The row is the bean row the control stands for.
	 */
	protected boolean hasSigOptionAccess(String sigoption, DataBean dataBean, int row)
	{
		if (WebClientRuntime.isNull(sigoption))
			return true;
		AppInstance app = getAppInstanceForData();
		// The application is checked first, so a bean cannot grant an option the application
		// denies.
		if (app != null && !app.hasSigOptionAccess(sigoption))
			return false;
		if (dataBean == null)
			return true;
		try
		{
			// Row -1 means the control stands for no row and skips the row check. A row the bean
			// no longer has denies the option.
			if (row >= 0 && !dataBean.hasRow(row))
				return false;
			return dataBean.hasSigOptionAccess(sigoption);
		}
		catch (Exception e)
		{
			// the option cannot be checked: it is not granted
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Whether something that names a tab type (ALL, LIST, MAIN or a tab type) shows on the current
	 * tab of the application; nothing named shows everywhere.
	 */
	public boolean isToBeDisplayedOnCurrentTab(String tabDisplay)
	{
		if (WebClientRuntime.isNull(tabDisplay) || tabDisplay.equalsIgnoreCase("ALL"))
			return true;
		AppInstance app = getAppInstanceForData();
		if (app == null)
			return true;
		boolean onList = app.onListTab();
		if (tabDisplay.equalsIgnoreCase("LIST"))
			return onList;
		if (tabDisplay.equalsIgnoreCase("MAIN"))
			return !onList;
		// Any other value is compared, ignoring case, with the page's currentapptabtype.
		String tabType = (String) app.getApplicationPage().get("currentapptabtype");
		return tabDisplay.equalsIgnoreCase(tabType);
	}

	/**
	 * Checks before rendering whether the signature option of this control is granted, and
	 * disables the control when it is not.
	 */
	public void preRenderChecks()
	{
		String sigoption = getProperty("sigoption");
		if (WebClientRuntime.isNull(sigoption))
			return;
		// Stays -1 unless the control is on a table row with a row number.
		int row = -1;
		String rowNum = getRowNum();
		if (isOnTableRow() && !WebClientRuntime.isNull(rowNum))
			row = Integer.parseInt(rowNum);
		// Runs on every pre-render, so a denied option disables the control and a granted one
		// enables it again.
		setDisabled(!hasSigOptionAccess(sigoption, getDataBean(), row));
	}

	// ------------------------------------------------------------------ table

	/**
	 * The table this control belongs to: the one set on it, else the nearest table above it.
	 */
	public Table getTableControl()
	{
		// A table set on the control wins over the nearest Table above it.
		if (tableControl != null)
			return tableControl;
		for (ControlInstance parent = getParentInstance(); parent != null; parent = parent.getParentInstance())
		{
			if (parent instanceof Table)
				return (Table) parent;
		}
		return null;
	}

	public void setTableControl(Table table)
	{
		tableControl = table;
	}

	public void setOnTableRow()
	{
		onTableRow = true;
	}

	public boolean isOnTableFilterRow()
	{
		return onTableFilterRow;
	}

	public void setOnTableFilterRow()
	{
		onTableFilterRow = true;
	}

	public boolean isOnTableTitleRow()
	{
		return onTableTitleRow;
	}

	public void setOnTableTitleRow()
	{
		onTableTitleRow = true;
	}

	/**
	 * The control whose properties this one takes where it has none of its own.
	 */
	public void setPropertyOriginator(ControlInstance originator)
	{
		propertyOriginator = originator;
	}

	/**
	 * A second control to take properties from, after the originator (the column of a table cell).
	 */
	public void setPropertyUncle(ControlInstance uncle)
	{
		propertyUncle = uncle;
	}

	public void setOriginalControl(ControlInstance original)
	{
		originalControl = original;
	}

	public ControlInstance getGeneratedControl()
	{
		return generatedControl;
	}

	public void setGeneratedControl(ControlInstance control)
	{
		generatedControl = control;
	}

	public boolean isGenerated()
	{
		return generated;
	}

	public void setGenerated(boolean generated)
	{
		this.generated = generated;
	}

	public boolean isIncluded()
	{
		return included;
	}

	public void setIncluded()
	{
		included = true;
	}

	/**
	 * Shows or hides the control (its display property).
	 */
	public void setVisibility(boolean visible)
	{
		setProperty("display", Boolean.toString(visible));
		setChangedFlag();
	}

	public boolean isDisabled()
	{
		return disabled;
	}

	public void setDisabled(boolean disabled)
	{
		// The changed flag is raised only when the state actually flips, so repeated calls add no
		// redraw.
		if (this.disabled != disabled)
			setChangedFlag();
		this.disabled = disabled;
	}

	public boolean getDesignerSelected()
	{
		return getBoolean("designerselected");
	}

	public ControlInstance setDesignerSelected(boolean selected)
	{
		setProperty("designerselected", Boolean.toString(selected));
		setNeedsRender(true);
		return this;
	}

	// ------------------------------------------------------------------ events

	/**
	 * Calls the public method of this control named after the event (of the component that the
	 * event is aimed at, when it is one of this control's), with this control as the
	 * session's current event handler. The handler stays current when the control has no such
	 * method, so that the session's default handling reaches the data bean of this control.
	 */
	public int handleEvent(WebClientEvent event) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
	{
		// an event aimed at one of this control's components is that component's
		PageInstance page = getPage();
		ComponentInstance component = page == null ? null : page.getComponentInstance(event.getTargetId());
		// The target id may name another control's component; only components of this control are
		// handled here.
		if (component != null && component.getControl() == this)
		{
			// Set here because the component path does not go through handleEvent(String,
			// WebClientEvent).
			if (getWebClientSession() != null)
				getWebClientSession().setCurrentEventHandler(this);
			return component.handleEvent(event);
		}
		return handleEvent(event.getType(), event);
	}

	public int handleEvent(String methodName, WebClientEvent event) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
	{
		if (getWebClientSession() != null)
			getWebClientSession().setCurrentEventHandler(this);
		return super.handleEvent(methodName, event);
	}

	/**
	 * Hands the event to this control, then to its components and then to its child controls,
	 * until one of them answers 0. A control that has no method for the event lets it pass. The
	 * session's current event handler is the same afterwards as before.
	 */
	public int broadcastEvent(WebClientEvent event)
	{
		// a dialog that its own bean closed while it was loaded (popped and cleaned up) takes no
		// more events
		PageInstance page = getPage();
		AppInstance app = page == null ? null : page.getAppInstance();
		// A dialog is skipped when there is no application, or when a page stack exists and the
		// dialog is neither in it nor among the popped dialogs. Returning 2 rather than 0 lets its
		// siblings go on.
		if (page instanceof psdi.webclient.controls.Dialog && (app == null || app.getPageStack() != null && !app.getPageStack().contains(page)
			&& (app.getPoppedDialogs() == null || !app.getPoppedDialogs().contains(page))))
			return 2;
		// Saved so that handlers set by this control and its children are undone for the caller,
		// even when a handler throws.
		ControlInstance previousHandler = getWebClientSession() == null ? null : getWebClientSession().getCurrentEventHandler();
		try
		{
			return broadcast(event);
		}
		finally
		{
			if (getWebClientSession() != null)
				getWebClientSession().setCurrentEventHandler(previousHandler);
		}
	}

	private int broadcast(WebClientEvent event)
	{
		// 2 means go on. Only 0 stops the broadcast, and it stops at every depth, including the
		// siblings of the control that answered 0.
		int ret = 2;
		try
		{
			// A missing method is the normal case and stays silent. Other failures are printed and
			// the event still passes on.
			ret = handleEvent(event);
		}
		catch (NoSuchMethodException e)
		{
			// no handler here
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.getTargetException().printStackTrace();
		}
		if (ret == 0)
			return ret;

		// by index: handlers may add children or components while the event passes
		List<ComponentInstance> comps = getComponents();
		for (int i = 0; i < comps.size() && ret != 0; i++)
		{
			try
			{
				ret = comps.get(i).broadcastEvent(event);
			}
			catch (NoSuchMethodException e)
			{
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
			catch (InvocationTargetException e)
			{
				e.getTargetException().printStackTrace();
			}
		}
		List<BaseInstance> children = getChildren();
		for (int i = 0; i < children.size() && ret != 0; i++)
		{
			BaseInstance child = children.get(i);
			if (child instanceof ControlInstance)
				ret = ((ControlInstance) child).broadcast(event);
		}
		return ret;
	}

	/**
	 * Runs initialize again at the next render (after its structure changed).
	 */
	public void setReInitialize(boolean reInitialize)
	{
		this.reInitialize = reInitialize;
		// Only turning this on forces a render; turning it off leaves needsRender as it is.
		if (reInitialize)
			setNeedsRender(true);
	}

	/**
	 * Lets initialize run again and sends this control and its children the initialize event.
	 */
	public void reInitialize()
	{
		// Cleared first; otherwise initialize would find the flag set and do nothing.
		amIinitialize = false;
		broadcastEvent(new WebClientEvent("initialize", getId(), null, getWebClientSession()));
	}

	/**
	 * A property that the application designer changed: the control is made again from its
	 * properties (initialized anew) before it is drawn, and its components take the new value.
	 */
	public void registerDesignerEditedProperty(String property)
	{
		propertyChanged(property);
		setReInitialize(true);
	}

	/**
	 * Marks the control, and the control that lays it out among its siblings, to be drawn again.
	 */
	public void setReRenderFlags()
	{
		setNeedsRender(true);
		setChangedFlag();
		ControlInstance parent = getParentInstance();
		if (parent != null)
			parent.setNeedsRender(true);
	}

	// ------------------------------------------------------------------ errors

	/**
	 * Called by a bound component below this control when it gets an error; the control and every
	 * control above it keep the component until its errors are gone.
	 */
	public void childHasError(BoundComponentInstance component, SetValueError error)
	{
		if (childErrorList == null)
			childErrorList = new ArrayList<BoundComponentInstance>();
		// A component is listed once per control, however many errors it reports.
		if (!childErrorList.contains(component))
			childErrorList.add(component);
		errorsValidated = false;
		ControlInstance parent = getParentInstance();
		// Passed up to every ancestor, so each can show the error without walking its descendants.
		if (parent != null)
			parent.childHasError(component, error);
	}

	/**
	 * Clears the errors of the bound components below this control.
	 */
	public void clearErrors()
	{
		if (childErrorList != null)
		{
			// A copy is iterated so the list can change while components clear.
			for (BoundComponentInstance component : new ArrayList<BoundComponentInstance>(childErrorList))
				component.clearErrors();
		}
		childErrorList = null;
		errorsValidated = false;
		setChangedFlag();
	}

	/**
	 * The highest error level of the components and controls below this one (-1 none, 0 warning,
	 * 1 required, 2 question, 3 error, 4 smart fill).
	 */
	public int getErrorLevel()
	{
		int oldLevel = errorLevel;
		errorLevel = determineErrorLevel();
		// errorChanged is set only here and cleared by render, so it stays true until the next
		// render even if the level changes back.
		if (oldLevel != errorLevel)
			errorChanged = true;
		errorsValidated = true;
		return errorLevel;
	}

	protected int determineErrorLevel()
	{
		int level = BaseInstance.EXCEPTION_NONE;
		if (childErrorList != null)
		{
			Iterator<BoundComponentInstance> it = childErrorList.iterator();
			while (it.hasNext())
			{
				int componentLevel = it.next().getHighestErrorLevel();
				// Components whose errors are gone drop out here, so the list shrinks as errors
				// are fixed.
				if (componentLevel == BaseInstance.EXCEPTION_NONE)
					it.remove();
				else
					level = higherError(level, componentLevel);
			}
		}
		return level;
	}

	/**
	 * The more severe of two error levels: none, warning, required, question, smart fill, error.
	 */
	protected static int higherError(int level1, int level2)
	{
		// Ranked by severity, not numeric value: higherError(3, 4) gives 3, since error outranks
		// smart fill. Equal ranks keep level1, and unknown levels rank with none.
		return severity(level1) >= severity(level2) ? level1 : level2;
	}

	private static int severity(int level)
	{
		switch (level)
		{
			case BaseInstance.EXCEPTION_WARNING:
				return 1;
			case BaseInstance.EXCEPTION_REQUIREDFIELD:
				return 2;
			case BaseInstance.EXCEPTION_YESNOCANCEL:
				return 3;
			case BaseInstance.EXCEPTION_SMARTFILL:
				return 4;
			case BaseInstance.EXCEPTION_ERROR:
				return 5;
			default:
				return 0;
		}
	}

	/**
	 * True when the error level changed since it was last rendered.
	 */
	public boolean errorLevelChanged()
	{
		// Computes the level again first, so the answer reflects the current components.
		getErrorLevel();
		return errorChanged;
	}

	/**
	 * Moves the focus to this control for an error of a record that the entity model checked.
	 */
	public void setErrorFocusOnControl(UIERMBoundControl ermControl, int mboIndex)
	{
		ComponentInstance focus = boundComponent != null ? boundComponent : findFocusComponent(getComponents());
		if (focus != null)
			getWebClientSession().setErrorFieldFocus(focus.getId(), true);
	}

	/**
	 * Gives an error that the entity model found to the bound component of this control.
	 */
	public void setAttributeError(UIERMBoundControl ermControl, ERMAttributeError error)
	{
		if (boundComponent != null)
			boundComponent.addAttributeError(error);
	}

	// ------------------------------------------------------------------ rendering

	public boolean needsRender()
	{
		if (needsRender)
			return true;
		// a request that is not made from a hidden frame draws the whole page again
		WebClientSession wcs = getWebClientSession();
		// A request that is not XHR draws every control, whatever its flags.
		if (wcs != null && wcs.getRequest() != null && !RequestManager.isXHRRequest(wcs.getRequest()))
			return true;
		ControlInstance parent = getParentInstance();
		// A control inside a parent that needs rendering is drawn with it.
		return parent != null && parent.needsRender();
	}

	public void setNeedsRender(boolean needsRender)
	{
		this.needsRender = needsRender;
	}

	public boolean hasChanged()
	{
		// Changed properties count as well as the explicit flag.
		return changedFlag || hasAnyPropertyChanged();
	}

	public void setChangedFlag()
	{
		setChangedFlag(true);
	}

	public void setChangedFlag(boolean changed)
	{
		changedFlag = changed;
	}

	/**
	 * Clears the control's change flags once its change is taken care of.
	 */
	public void clearFlags()
	{
		changedFlag = false;
		maskedChanged = false;
	}

	/**
	 * Checks made before rendering; answers whether the control must be drawn again.
	 */
	public boolean preRender()
	{
		preRenderChecks();
		return needsRender() || hasChanged();
	}

	/**
	 * Whether rendering stops at this control when it is hidden.
	 */
	public boolean stopRender()
	{
		return true;
	}

	/**
	 * Renders the control: its JSP /webclient/controls/TYPE.jsp when the web application has one
	 * (the JSP finds the control in the session attribute "currentcontrol"), else its components,
	 * or its child controls when it has no components. Then the change marks are cleared.
	 */
	public int render() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
	{
		// Initialized again before drawing, so the new structure is what renders.
		if (reInitialize)
		{
			reInitialize = false;
			reInitialize();
		}
		try
		{
			// When stopRender answers false, a hidden control is still drawn.
			if (isVisible() || !stopRender())
			{
				String jsp = CONTROL_JSP_PATH + getType() + ".jsp";
				// With a null type the path ends in "null.jsp", but the type check keeps hasJsp
				// from looking it up.
				if (getType() != null && hasJsp(jsp))
					includeJsp(jsp);
				else
					renderComponents();
			}
		}
		finally
		{
			// Cleared in finally, so the marks reset after every render attempt, even one that
			// throws.
			needsRender = false;
			changedFlag = false;
			maskedChanged = false;
			errorChanged = false;
			conditionalChanges = null;
			clearPropChangeList();
		}
		return 1;
	}

	/**
	 * Renders the components of this control, skipping design-only ones outside design mode; a
	 * control without components renders its child controls.
	 */
	public void renderComponents() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
	{
		List<ComponentInstance> comps = getComponents();
		if (comps.isEmpty())
		{
			renderChildren();
			return;
		}
		boolean designMode = getWebClientSession().getDesignmode();
		for (int i = 0; i < comps.size(); i++)
		{
			ComponentInstance component = comps.get(i);
			// getProperty returns "" rather than null, so this comparison needs no null check.
			if (!designMode && component.getProperty("designonly").equalsIgnoreCase("true"))
				continue;
			component.render();
		}
	}

	/**
	 * Renders the child controls in order.
	 */
	public void renderChildren() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
	{
		List<BaseInstance> children = getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			BaseInstance child = children.get(i);
			if (child instanceof ControlInstance)
				((ControlInstance) child).render();
		}
	}

	private boolean hasJsp(String path)
	{
		// The answer for each path is kept for all sessions, whether found or not. A false from a
		// failed lookup is kept as well.
		Boolean known = controlJsps.get(path);
		if (known == null)
		{
			known = Boolean.FALSE;
			try
			{
				ServletContext context = getWebClientSession().getHttpSession().getServletContext();
				// getResource returns null when the web application holds no such file.
				known = Boolean.valueOf(context.getResource(path) != null);
			}
			catch (MalformedURLException e)
			{
				// not a resource path
			}
			catch (RuntimeException e)
			{
				// no servlet context (outside a request): components are rendered directly
			}
			controlJsps.put(path, known);
		}
		return known.booleanValue();
	}

	private void includeJsp(String path) throws InvocationTargetException
	{
		try
		{
			HttpSession session = getWebClientSession().getHttpSession();
			HttpServletResponse response = getWebClientSession().getResponse();
			// The JSP reads the control from this attribute. Every control included afterwards
			// overwrites it.
			session.setAttribute("currentcontrol", this);
			// the views post the session's id back with each event
			getWebClientSession().getRequest().setAttribute("uisessionid", getWebClientSession().getUISessionID());
			boolean debug = getWebClientSession().getDebug();
			PrintWriter writer = debug ? response.getWriter() : null;
			if (debug)
				writer.write("<!-- START " + getType() + " " + getId() + " -->");
			session.getServletContext().getRequestDispatcher(path).include(getWebClientSession().getRequest(), response);
			if (debug)
				writer.write("<!-- END   " + getType() + " " + getId() + " -->");
		}
		catch (Exception e)
		{
			// Any failure is wrapped, so callers of render see an InvocationTargetException.
			throw new InvocationTargetException(e);
		}
	}

	// ------------------------------------------------------------------ cleanup

	public void cleanup()
	{
		if (components != null)
		{
			for (ComponentInstance component : components)
			{
				if (component != null)
					component.cleanup();
			}
		}
		// References are dropped so the components, the DOM element and linked controls are no
		// longer held through this instance.
		components = null;
		childErrorList = null;
		element = null;
		presentationProperties = null;
		adaptorInstance = null;
		controlProperties = null;
		generatedControl = null;
		originalControl = null;
		propertyOriginator = null;
		propertyUncle = null;
		tableControl = null;
		boundComponent = null;
		super.cleanup();
	}
}
