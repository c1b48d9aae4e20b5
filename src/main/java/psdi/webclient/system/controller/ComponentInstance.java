/*
 * Represents one rendered piece of a control on a page. It decides whether to include its JSP,
 * render only its children, or skip, using change tracking, hidewhen expressions and the page's
 * rendercomponent targeting. Property values come from the base instance, then a cache that lives
 * for one render call, then the component descriptor, whose parameterized values are filled from
 * the owning control's properties. Focus state is shared with other components through page keys
 * such as focuscontainerid, infocuscontainer and currentfocusid. Clicks become queued
 * WebClientEvents, and style and attribute changes collect in JSON arrays until the client drains
 * them or a render clears them.
 */
package psdi.webclient.system.controller;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.SocketException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import psdi.util.MXException;
import psdi.webclient.components.Label;
import psdi.webclient.controls.Table;
import psdi.webclient.controls.TableDataRow;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.runtime.ComponentDescriptor;
import psdi.webclient.system.runtime.ControlDescriptor;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

/**
 * Bound to one ControlInstance through setControl. Most checks, such as visibility, row, data
 * bean, disabled state and changes, go to that control, so it must be set before render, click or
 * any property lookup that uses parameters.
 */
public class ComponentInstance extends BaseInstance
{
	private ControlInstance control;
	/**
	 * Cached MessageFormat pattern, null until formatLabel first resolves it. Once set, it is
	 * reused for every later settingKey, because both formatLabel and setLabelFormat act only
	 * while it is empty.
	 */
	String labelFormat = null;

	/**
	 * Makes hasChanged true until clearChangedFlag runs. render clears it only after a successful
	 * JSP include.
	 */
	protected boolean changedFlag = false;

	/**
	 * Results of getClickState: no mxevent and no link; an event or link whose clickablestate
	 * method reports false; or clickable.
	 */
	public static final int NOT_CLICKABLE	= -1;
	public static final int CLICKABLE_OFF	= 0;
	public static final int CLICKABLE_ON	= 1;

	/**
	 * Operators allowed in a hidewhen condition. parseHideCondition tries them in the order ==,
	 * !=, >=, <=, >, <, so the two-character forms are matched before the single characters they
	 * contain.
	 */
	private static final String OPERATOR_EQUAL = "==";
	private static final String OPERATOR_NOT_EQUAL = "!=";
	private static final String OPERATOR_LT_EQUAL = "<=";
	private static final String OPERATOR_GT_EQUAL = ">=";
	private static final String OPERATOR_LT = "<";
	private static final String OPERATOR_GT = ">";

	/**
	 * Codes for the operator parseHideCondition found; -1 there means no operator.
	 */
	private static final int CHECK_EQUAL = 0;
	private static final int CHECK_NOT_EQUAL = 1;
	private static final int CHECK_LT_EQUAL = 2;
	private static final int CHECK_GT_EQUAL = 3;
	private static final int CHECK_LT = 4;
	private static final int CHECK_GT = 5;

	/**
	 * Image paths and type names for warning and error containers, shared as public constants.
	 */
	public static final String CONTAINER_WARNING_IMAGE = "async/container_warning.gif";
	public static final String CONTAINER_ERROR_IMAGE = "async/container_error.gif";
	public static final String CONTAINER_WARNING = "warning";
	public static final String CONTAINER_ERROR = "error";

	/*
	 * Id of the warning/error container this component belongs to; an empty
	 * string when none has been set.
	 * @see setComponentContainerId
	 */

	private String componentContainerId = "";
	/**
	 * Maps a control property name to the component properties whose descriptor values are
	 * parameterized by it, for example {title: {label}}. It stays null until createChangedPropList
	 * gets a non-null changed list, and cleanup sets it back to null.
	 */
	private ConcurrentHashMap<String, HashSet<String>> linkedProps = null;
	// Cache of property values looked up from the descriptor while rendering
	private ConcurrentHashMap<String, String> renderPropertyCache = null;

	/**
	 * Connectives that hiddenByProp splits on. The surrounding spaces mean text such as 'order' or
	 * 'brand' inside an operand is not taken as a connective.
	 */
	private static final String AND = " and ";
	private static final String OR  = " or ";

	//Pending attribute and style updates for the client, kept in JSONArrays
	private JSONArray updatedAttributes = null;
	/**
	 * Both arrays stay null until initialize runs, so updateStyle and updateAttribute need
	 * initialize first; hasUnappliedUIUpdates and clearUIUpdates allow the null.
	 */
	private JSONArray updatedStyles = null;

	public void setControl(ControlInstance control) {
		this.control = control;
	}

	/**
	 * Evaluates hidewhen innermost group first. Each pass takes the last '(' and the first ')'
	 * after it, and replaces that group with the true or false result of hiddenByProp. Example:
	 * 'a==b and (x==1 or (y==2))' reduces '(y==2)' first, then '(x==1 or false)', and leaves 'a==b
	 * and true' for the final call.
	 */
	public boolean hiddenByProperty()
	{
		String hideWhen = getProperty("hidewhen");

		if (WebClientRuntime.isNull(hideWhen))
			return false;

		try
		{
			int lastOpen = 0;
			int nextClose = 0;

			while(true) {
				lastOpen = hideWhen.lastIndexOf("(");
				if (lastOpen < 0)
					break;

				nextClose = hideWhen.indexOf(")", lastOpen);
				if (nextClose < 0)
					break;

				// Spaces are placed around the substituted result so it stays apart from the
				// neighbouring ' and ' and ' or ' connectives.
				hideWhen = hideWhen.substring(0, lastOpen) + " " + hiddenByProp(hideWhen.substring(lastOpen + 1, nextClose)) + " "
						+ hideWhen.substring(nextClose + 1);
			}
		}
		catch(Exception ex) {
			// Any failure while reducing the groups leaves the component shown.
			return false;
		}

		return hiddenByProp(hideWhen);
	}

	@Override
	public void initialize()
	{
		super.initialize();
		updatedAttributes = new JSONArray();
		updatedStyles = new JSONArray();
	}

	/**
	 * Splits at the earliest connective, evaluates the left side as one condition and recurses on
	 * the rest. The chain is therefore grouped from the right with no precedence: 'a and b or c'
	 * means a && (b || c), and a false left side of an 'and' skips the right side.
	 */
	public boolean hiddenByProp(String hideWhen)
	{
		try {
			// empty hideWhen means hiding nothing
			if (WebClientRuntime.isNull(hideWhen))
				return false;

			int sep = -1;
			int sepLength = 0;
			int and = hideWhen.indexOf(AND);
			int or = hideWhen.indexOf(OR);

			if (and == -1 && or == -1)
				return parseHideCondition(hideWhen);
			else
				sep = (and > 0 && (or < 0 || and < or))? and: or;
			sepLength = (sep == and)? AND.length(): OR.length();

			String part1 = hideWhen.substring(0, sep);
			String part2 = hideWhen.substring(sep + sepLength);

			if (sep == and)
				return parseHideCondition(part1) && hiddenByProp(part2);
			else
				return parseHideCondition(part1) || hiddenByProp(part2);
		}
		catch (Exception ex) {
			// Errors while parsing count as not hidden.
			return false;
		}
	}

	/**
	 * Evaluates one condition with no connectives. It can be a literal true or false, a parameter
	 * (possibly negated) resolved through the control, or a comparison. == and != compare text
	 * ignoring case. The ordering operators parse both sides as integers, so a non-numeric side
	 * throws and the catch returns false.
	 */
	private boolean parseHideCondition(String hideWhen)
	{
		try {
			// empty hideWhen means hiding nothing
			if (WebClientRuntime.isNull(hideWhen))
				return false;

			int check = -1;
			int sep = -1;
			int sepLength = 0;
			// The whole condition, including operand text and parameter names, is lower-cased
			// before any matching.
			hideWhen = hideWhen.toLowerCase().trim();

			if (hideWhen.equals("false") || hideWhen.equals("!true")) {
				return false;
			}
			else if (hideWhen.equals("true") || hideWhen.equals("!false")) {
				return true;
			}

			sep = hideWhen.indexOf(OPERATOR_EQUAL);
			if (sep >= 0) {
				check = CHECK_EQUAL;
				sepLength = OPERATOR_EQUAL.length();
			}
			else {
				sep = hideWhen.indexOf(OPERATOR_NOT_EQUAL);
				if (sep >= 0) {
					check = CHECK_NOT_EQUAL;
					sepLength = OPERATOR_NOT_EQUAL.length();
				}
				else {
					sep = hideWhen.indexOf(OPERATOR_GT_EQUAL);
					if (sep >= 0) {
						check = CHECK_GT_EQUAL;
						sepLength = OPERATOR_GT_EQUAL.length();
					}
					else {
						sep = hideWhen.indexOf(OPERATOR_LT_EQUAL);
						if (sep >= 0) {
							check = CHECK_LT_EQUAL;
							sepLength = OPERATOR_LT_EQUAL.length();
						}
						else {
							sep = hideWhen.indexOf(OPERATOR_GT);
							if (sep >= 0) {
								check = CHECK_GT;
								sepLength = OPERATOR_GT.length();
							}
							else {
								sep = hideWhen.indexOf(OPERATOR_LT);
								if (sep >= 0) {
									check = CHECK_LT;
									sepLength = OPERATOR_LT.length();
								}
							}
						}
					}
				}
			}

			// No operator => there are only value(s) or parameters
			if (check == -1) {
				// "!" denotes NOT
				boolean not = false;
				// A leading '!' is removed before the parameter is resolved and added back
				// afterwards. So '!{flag}' with flag resolving to 'true' becomes '!true' and gives
				// false.
				if (hideWhen.indexOf("!") == 0) {
					hideWhen = hideWhen.substring(1);
					not = true;
				}

				hideWhen = getControl().resolveParam(hideWhen);

				if (not)
					hideWhen = "!" + hideWhen;

				// Only an exact true or false, or their negations, decide the result; any other
				// resolved text counts as not hidden.
				if (hideWhen.equals("false") || hideWhen.equals("!true"))
					return false;
				else if (hideWhen.equals("true") || hideWhen.equals("!false"))
					return true;
				else
					return false;
			}

			// The word null on either side stands for an empty string, so '{x}==null' hides when x
			// resolves to ''.
			String first = hideWhen.substring(0, sep).trim();
			if (first.equalsIgnoreCase("null")) {
				first = "";
			}

			String second = hideWhen.substring(sep + sepLength).trim();
			if (second.equalsIgnoreCase("null")) {
				second = "";
			}

			// Only an operand starting with '{' is resolved as a control parameter; any other
			// operand is compared as literal text.
			if (first.indexOf("{") == 0)
				first = getControl().resolveParam(first);
			if (second.indexOf("{") == 0)
				second = getControl().resolveParam(second);

			switch (check) {
				case CHECK_EQUAL:
					return (first.equalsIgnoreCase(second))? true: false;

				case CHECK_NOT_EQUAL:
					return (!first.equalsIgnoreCase(second))? true: false;

				case CHECK_LT_EQUAL:
					return (Integer.parseInt(first) <= Integer.parseInt(second))? true: false;

				case CHECK_GT_EQUAL:
					return (Integer.parseInt(first) >= Integer.parseInt(second))? true: false;

				case CHECK_LT:
					return (Integer.parseInt(first) < Integer.parseInt(second))? true: false;

				case CHECK_GT:
					return (Integer.parseInt(first) > Integer.parseInt(second))? true: false;

				default:
					return false;
			}

		}
		catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Marks the component properties that are parameterized by changed control
	 * properties as changed and removes their local values. On the first call
	 * the map from control properties to dependent component properties is built.
	 */
	protected void createChangedPropList()
	{
		ArrayList<String> changedProps = getControl().getChangedProperties();

		// With no changed list from the control nothing happens, so the map is built only on a
		// call that has one.
		if (changedProps != null)
		{
			if (linkedProps != null)
			{
				// Later calls reuse the map. super.propertyChanged is called directly, which skips
				// this class's override that ignores changes while the control needs rendering.
				Iterator<String> i = changedProps.iterator();

				while (i.hasNext())
				{
					String prop = i.next();

					Set<String> condProps = linkedProps.get(prop);

					if (condProps != null && !condProps.isEmpty())
					{
						Iterator<String> i2 = condProps.iterator();

						while (i2.hasNext())
						{
							String condProp = i2.next();

							super.propertyChanged(condProp);

							if (hasLocalProperty(condProp))
							{
								removeProperty(condProp);
							}
						}
					}
				}
			}
			else
			{
				// First build: walks every descriptor property, and files each parameterized one
				// under every control property it depends on. Properties whose parameters are
				// already in the changed list are marked straight away, so this first call does
				// not miss them.
				linkedProps = new ConcurrentHashMap<String, HashSet<String>>();

				ComponentDescriptor cd = (ComponentDescriptor)getDescriptor();
				Map<String, Property> props = cd.getProperties();

				Iterator<Property> i = props.values().iterator();

				while (i.hasNext())
				{
					Property dprop = i.next();

					if (dprop.isParameterized())
					{
						Iterator<String> params = dprop.getParameterList().iterator();

						while (params.hasNext())
						{
							String controlProp = params.next();

							HashSet<String> compProps = linkedProps.get(controlProp);

							if (compProps == null)
							{
								compProps = new HashSet<String>();

								try
								{
									linkedProps.put(controlProp, compProps);
								}
								catch (Exception e) {}
							}

							compProps.add(dprop.getName());

							if (changedProps.contains(controlProp))
							{
								super.propertyChanged(dprop.getName());

								if (hasLocalProperty(dprop.getName()))
								{
									removeProperty(dprop.getName());
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Runs at the end of render. When the focus container control finishes, infocuscontainer is
	 * removed so later components are not treated as inside it. The match here uses the control's
	 * render id, while determineFocus uses its plain id.
	 */
	void clearFocusContainer() {
		String inFocusContainer = (String)control.getPage().get("infocuscontainer");
		String focusContainerId = (String)control.getPage().get("focuscontainerid");

		if (!WebClientRuntime.isNull(inFocusContainer) && !WebClientRuntime.isNull(focusContainerId)) {
			if (focusContainerId.equals(control.getRenderId())) {
				control.getPage().remove("infocuscontainer");
			}
		}
	}

	/**
	 * Acts only while the page has no currentfocusid, so after the first component claims focus,
	 * later components skip all of this. Inside the focus container, firstfocusableobject takes
	 * the first visible focus-taking component even if it is read-only. currentfocusid takes the
	 * first one that is also writable, or any such component in accessibility mode.
	 */
	void determineFocus()
	{
		if (WebClientRuntime.isNull((String)control.getPage().get("currentfocusid")))
		{
			String focusContainerId = (String)control.getPage().get("focuscontainerid");

			if (!WebClientRuntime.isNull(focusContainerId))
			{
				String inFocusContainer = (String)control.getPage().get("infocuscontainer");

				// if the component is the focus container AND
				// we're not already in the focus container THEN
				// tell the page that we're about to enter the
				// focus container
				if (focusContainerId.equals(control.getId()))
				{
					if (inFocusContainer == null)
					{
						control.getPage().put("infocuscontainer", "true");
					}
				}
			}

			// bound components other than labels count as read only when they say so
			boolean isReadOnly = false;

			if (this instanceof BoundComponentInstance)
			{
				// Labels are never counted as read only, so a focus-taking label can become the
				// current focus.
				isReadOnly = !(this instanceof Label) && ((BoundComponentInstance)this).isReadOnly();
			}

			// when we are inside the focus container, determine if this
			// component is the default focus
			if (focusContainerId != null && "true".equalsIgnoreCase((String)control.getPage().get("infocuscontainer")))
			{
				boolean acMode = getWebClientSession().getAccessibilityMode();
				// accessiblefocus counts only when the session is in accessibility mode.
				boolean accessibleFocus = getProperty("accessiblefocus").equalsIgnoreCase("true") && acMode;

				if (control.getPage().get("firstfocusableobject") == null && isVisible() && (getProperty("takesfocus").equalsIgnoreCase("true") || accessibleFocus))
				{
					control.getPage().put("firstfocusableobject", getRenderId());
				}

				if ((!isReadOnly || acMode) && isVisible() && (getProperty("takesfocus").equalsIgnoreCase("true") || accessibleFocus))
				{
					control.getPage().put("currentfocusid", getId());
				}
			}
		}
	}

	/**
	 * Returns 1 on every path. It sets up a fresh property cache, applies changed control
	 * properties, and updates focus. It then skips the component when the parent control targets a
	 * different component. Otherwise it includes the JSP or renders the children, and finally
	 * clears the change list, the targeting, the focus container and the cache.
	 */
	public int render() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
	{
		// The cache lives only for this call and is set back to null on both exit paths, so
		// getProperty caches only while rendering.
		renderPropertyCache = new ConcurrentHashMap<String, String>();
		createChangedPropList();

		long startTime = System.currentTimeMillis();

		HttpSession session = webClientSession.getHttpSession();
		String renderId = getProperty("renderid");
		// rendercomponents is copied onto this component's own control. Components of child
		// controls read it there as their parent's rendercomponent, and it is reset to '' before
		// render returns.
		String renderComp = getProperty("rendercomponents");

		if (!WebClientRuntime.isNull(renderComp)) {
			getControl().setProperty("rendercomponent", renderComp);
		}

		determineFocus();

		ControlInstance parentControl = getControl().getParentInstance();
		String shouldRenderComp = "";

		if (parentControl != null)
		{
			// An empty value means no targeting. With 'c2' here, every component whose renderid is
			// not 'c2' is skipped.
			shouldRenderComp = parentControl.getProperty("rendercomponent");
		}

		// When the parent control names a component to render, every other component of that
		// control is skipped without including anything or clearing its changes.
		if (!shouldRenderComp.equals("") && !shouldRenderComp.equals(renderId))
		{
			if (!WebClientRuntime.isNull(renderComp)) {
				getControl().setProperty("rendercomponent", "");
			}
			clearFocusContainer();
			renderPropertyCache = null;
			return 1;
		}

		String includename = null;

		try
		{
			if (getDescriptor() != null) {
				String desName = ((ComponentDescriptor)getDescriptor()).getJSPFileName();

				// Nothing is included for "component-list" descriptors
				if (desName  != null && !desName.equalsIgnoreCase("component-list"))
				{
					boolean hideOnTable = getProperty("hideontable").equalsIgnoreCase("true");
					boolean alwaysInclude = getProperty("alwaysinclude").equalsIgnoreCase("true");
					// App-level flags are read with Boolean.valueOf, so a missing value counts as
					// false.
					boolean showallcontrols = Boolean.valueOf((String) getPage().getAppInstance().get("showallcontrols"));
					boolean showallcondui = Boolean.valueOf((String) getPage().getAppInstance().get("showconditionalui"));
					boolean hiddenByProp = hiddenByProperty();
					// Included when a show-all flag is on, the component is not hidden and the
					// control needs rendering. Also included when it is not a hideontable
					// component on a table row, not hidden, and it has changed, needs rendering or
					// has alwaysinclude set. A true hidewhen blocks both routes.
					if((((showallcondui || showallcontrols) && !hiddenByProp && control.needsRender())) ||
							(!(hideOnTable && isOnTableRow()) && !hiddenByProp && (hasChanged() || control.needsRender() || alwaysInclude)))
					{
						// At debug level 3 or above, includes are counted per control type and
						// component type in the page's controlrenderhash, for example {T: {C:
						// '3'}} after three includes of C inside T.
						if (getWebClientSession().getDebugLevel() >= 3)
						{
							Hashtable<String, Map<String, String>> controlRenderHash = (Hashtable<String, Map<String, String>>)getPage().get("controlrenderhash");
							if (controlRenderHash == null)
								controlRenderHash = new Hashtable<String, Map<String, String>>();
							Hashtable<String, String> componentRenderHash = (Hashtable<String, String>)controlRenderHash.get(getControl().getType());
							if (componentRenderHash == null)
								componentRenderHash = new Hashtable<String, String>();
							String counter = componentRenderHash.get(getType());
							int count = 0;
							if (counter != null)
								count = Integer.parseInt(counter);
							count++;
							componentRenderHash.put(getType(), Integer.toString(count));
							controlRenderHash.put(getControl().getType(), componentRenderHash);
							getPage().put("controlrenderhash", controlRenderHash);
						}

						// The path comes from the descriptor's JSP name, for example 'textbox'
						// gives /webclient/components/textbox.jsp. This component is placed in the
						// session as currentcomponent before the include.
						includename = "/webclient/components/" + desName + ".jsp";
						session.setAttribute("currentcomponent", this);
						boolean debug = webClientSession.getDebug();
						HttpServletResponse response = webClientSession.getResponse();
						PrintWriter writer = null;

						// In debug mode, HTML comments are written around the include output,
						// naming the JSP.
						if (debug)
						{
							writer = response.getWriter();
							writer.write("<!-- START " + desName + " -->");
						}
						session.getServletContext().getRequestDispatcher(includename).include(webClientSession.getRequest(), response);

						if (debug)
							writer.write("<!-- END   " + desName + " -->");
						long endTime = System.currentTimeMillis();
						// Time from the start of render to the end of the include is recorded
						// under a key built from the app id and the JSP path.
						webClientSession.setPerformanceDataHASH("A_EVENT_CONTROL_TYPE -"	+ webClientSession.getCurrentAppId() + "-" + includename, endTime - startTime);
						// The change flag and pending UI updates are cleared only after an
						// include; the child-rendering route keeps them.
						clearChangedFlag();
						clearUIUpdates();
					}
					else
					{
						// the component itself is not included, but its children may still render
						if (!hiddenByProp && isVisible())
						{
							String childRenderType = getProperty("childrendertype");

							// childrendertype 'controls' hands rendering to the control's
							// children; any other value renders this component's child components.
							if (childRenderType.equalsIgnoreCase("controls"))
							{
								renderChildrenControls();
							}
							else
							{
								renderChildComponents();
							}
						}
					}

					// The error type is sent to the page only when the control's error level
					// changed; with no error info, an empty type is sent.
					if ("true".equals(getProperty("erroricon")))
					{
						if (control.errorLevelChanged())
						{
							ContainerErrorInfo errorInfo = getErrorInfo();
							String errorType = "";
							if (errorInfo != null)
								errorType = errorInfo.getType();

							getPage().addChangedErrorContainer(getRenderId(), errorType);
						}
					}
				}
			}
		}
		catch (SocketException se)
		{
			//ignored
		}
		catch (Throwable t)
		{
			// Any other failure is printed and swallowed, so the cleanup below still runs and
			// render still returns 1.
			t.printStackTrace();
		}

		clearPropChangeList();

		if (!WebClientRuntime.isNull(renderComp)) {
			getControl().setProperty("rendercomponent", "");
		}

		clearFocusContainer();

		renderPropertyCache = null;

		return 1;
	}

	public ControlInstance getControl() {
		return control;
	}

	public void renderChildrenControls() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
	{
		control.renderChildren();
	}

	/**
	 * Renders children in list order and skips designonly children outside design mode. Every
	 * child is cast to ComponentInstance.
	 */
	public void renderChildComponents() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
	{
		List<BaseInstance> rowChildren = getChildren();

		if (rowChildren != null)
		{
			Iterator<BaseInstance> childIterator = rowChildren.iterator();
			boolean designMode = getWebClientSession().getDesignmode();

			while (childIterator.hasNext())
			{
				ComponentInstance rowChild = (ComponentInstance)childIterator.next();

				if (rowChild.getProperty("designonly").equalsIgnoreCase("true") &&
						!designMode)
				{
					continue;
				}

				rowChild.render();
			}
		}
	}

	public boolean isChild(Element child)
	{
		return child.getNodeName().equalsIgnoreCase("children");
	}

	public boolean isComponent(Element component)
	{
		return component.getNodeName().equalsIgnoreCase("components");
	}

	public boolean hasChildren() {
		if (getChildren().size() > 0) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Looks in the control type's descriptor element, not this component's, for a direct child
	 * element named children. The read is done under a lock on the owner document because DOM
	 * trees are not safe for concurrent access.
	 */
	public synchronized boolean hasComponents()
	{
		ControlDescriptor cd = WebClientRuntime.getWebClientRuntime().getControlDescriptor(control.getType());

		// synchronize on the descriptor document while reading its children
		Element element = cd.getElement();
		synchronized (element.getOwnerDocument())
		{
			NodeList children = cd.getElement().getChildNodes();

			for (int x=0; x<children.getLength(); x++)
			{
				if (children.item(x).getNodeName().equalsIgnoreCase("children"))
				{
					return true;
				}
			}

			return false;
		}
	}

	public boolean getChildrenDesignOnly()
	{
		String designOnly = getProperty("designonly");

		if (designOnly.equalsIgnoreCase("true"))
			return true;
		else
			return false;
	}

	public boolean hasChanged()
	{
		// Any one source is enough: the explicit flag, this component's property changes, control
		// changes, masked-state changes, or queued UI updates.
		return changedFlag || hasAnyPropertyChanged() || getControl().hasChanged() || hasMaskedChanged() || hasUnappliedUIUpdates();
	}

	/**
	 * True when this component is being rerendered without its parent control being rerendered.
	 * @return boolean
	 */
	public boolean rerendering() {
		// needsRender is the control's, so this is true when this control needs rendering and its
		// parent control does not; it needs a parent control.
		return needsRender() && !getControl().getParentInstance().needsRender();
	}

	public boolean needsRender()
	{
		return control.needsRender();
	}

	/**
	 * Offers the event to this component first, then depth-first to each child until one returns
	 * 0, which stops the walk. A missing or throwing handler method is swallowed and leaves ret at
	 * 2, meaning not handled. The last result is returned.
	 */
	public int broadcastEvent(WebClientEvent event) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
	{
		int ret = 2;

		try
		{
			ret = handleEvent(event);
		}
		catch (NoSuchMethodException e) {}
		catch (InvocationTargetException e) {}

		if (ret != 0)
		{
			Iterator<BaseInstance> children = getChildren().iterator();
			ComponentInstance child = null;

			while (children.hasNext() && ret != 0)
			{
				child = (ComponentInstance)children.next();
				ret = child.broadcastEvent(event);
			}
		}

		return ret;
	}

	/**
	 * action, query and showMenubarMenu all open a menu for the current event through showMenu.
	 */
	public int action()
	{
		return showMenu();
	}

	public int query()
	{
		return showMenu();
	}

	public int showMenubarMenu()
	{
		return showMenu();
	}

	public void signout() throws RemoteException, MXException
	{
		EventHandlerInterface systemEventHandler = webClientSession.getSystemEventHandler();
		systemEventHandler.signout();
	}

	/**
	 * Queues a showmenu event targeted at '<appId>_<pageId>_menus', for example app 'wo' and page
	 * 'main' give 'wo_main_menus'. The current event's type is sent as menutype, together with
	 * this component, and the method always returns 1.
	 */
	public int showMenu()
	{
		String target = getControl().getPage().getAppInstance().getId() + "_" +
						getControl().getPage().getId() + "_menus";
		WebClientEvent currentEvent = getWebClientSession().getCurrentEvent();
		Hashtable<String, Object> values = new Hashtable<String, Object>();
		values.put("menutype", currentEvent.getType());
		values.put("component", this);

		WebClientEvent wce = new WebClientEvent("showmenu", target, values, currentEvent.getRow() +
				"", currentEvent.getAdditionalEvent(), currentEvent.getAdditionalEventValue(), currentEvent.getUniqueId(),
				getWebClientSession());
		getWebClientSession().queueEvent(wce);

		return 1;
	}

	/**
	 * Builds a new queued event from the mxevent property and the current event, filling a missing
	 * additional event, additional event value, target and value from component properties. With
	 * no mxevent nothing is queued, but linkedfocusid is still applied.
	 */
	public int click() throws RemoteException, MXException
	{
		WebClientSession wcs = getWebClientSession();

		String mxevent = getProperty("mxevent");
		int row = -1;

		if (!WebClientRuntime.isNull(mxevent))
		{
			WebClientEvent event = wcs.getCurrentEvent();

			// if the event has no additional event (value) and the component
			// defines one, take the one on the component
			if (WebClientRuntime.isNull(event.getAdditionalEvent()) && !WebClientRuntime.isNull(getProperty("additionalevent")))
			{
				event.setAdditionalEvent(getProperty("additionalevent"));
			}

			if (WebClientRuntime.isNull(event.getAdditionalEventValue()) && !WebClientRuntime.isNull(getProperty("additionaleventvalue")))
			{
				event.setAdditionalEventValue(getProperty("additionaleventvalue"));
			}

			String target = getProperty("targetid");
			if (WebClientRuntime.isNull(target))
			{
				target = event.getTargetId();
			}

			// A target written exactly as '{name}' is passed to the control's resolveParam.
			if (target.indexOf("{") == 0 && target.indexOf("}") == target.length() -1 )
			{
				target = getControl().resolveParam(target);
			}

			Object value = event.getValue();

			// A null or empty event value falls back to the eventvalue property.
			if ( value == null || (value instanceof String && ((String)value).equals("")) )
			{
				value = getProperty("eventvalue");
			}

			if (row == -1)
			{
				row = event.getRow();
			}

			String rowStr = "";
			if (row >= 0)
			{
				rowStr = Integer.toString(row);
			}

			// if the click is on a control on a table row, we need to
			// inform the table, so we can make the row current
			if (isOnTableRow())
			{
				BaseInstance control = getControl();
				// Walks up the parent controls to the nearest Table; if none is found, no row is
				// made current.
				while (  control != null && !(control instanceof Table))
				{
					control = control.getParentInstance();
				}
				if (control != null)
				{
					Table table = (Table)control;
					table.setCurrentRow(row);
				}
			}

			// launchexternal is always sent to this component's own control.
			if (mxevent.equalsIgnoreCase("launchexternal"))
			{
				target = getControl().getId();
			}

			WebClientEvent wce = null;

			// Menu events go to the page's menu handler. showmenubarmenu is renamed showmenu, with
			// menutype showmenubarmenu and the clicked value as triggeritem; otherwise the value
			// itself is the menutype.
			if (mxevent.equals("showmenu") || mxevent.toLowerCase().equals("showmenubarmenu"))
			{
				target = getControl().getPage().getMenuHandlerId();
				Hashtable<String, Object> values = new Hashtable<String, Object>();

				if (WebClientRuntime.isNull((String)value))
				{
					value = getProperty("eventvalue");
				}

				if (mxevent.toLowerCase().equals("showmenubarmenu"))
				{
					mxevent = "showmenu";
					values.put("menutype", "showmenubarmenu");
					values.put("triggeritem", value);
				}
				else
				{
					values.put("menutype", value);
				}

				values.put("component", this);
				wce = new WebClientEvent(mxevent, target, values, rowStr, event.getAdditionalEvent(),
						event.getAdditionalEventValue(), event.getUniqueId(), wcs);
			}
			else
			{
				wce = new WebClientEvent(mxevent, target, value, rowStr, event.getAdditionalEvent(),
					event.getAdditionalEventValue(), event.getUniqueId(), wcs);
			}

			wcs.queueEvent(wce);
		}

		/*
		 * If clicking the component should change focus to a focus container,
		 * we need to set the focuscontainerid and get rid of the
		 * currentfocusid.
		 */

		String linkedFocusId = getProperty("linkedfocusid");
		// The page then switches focus to the named container on the next focus pass, because
		// determineFocus runs only while currentfocusid is unset.
		if (!WebClientRuntime.isNull(linkedFocusId))
		{
			getPage().remove("currentfocusid");
			getPage().put("focuscontainerid", linkedFocusId);
		}

		return 1;
	}

	/**
	 * Applies the cached pattern with the label as argument {0}: pattern '{0}:' and label 'Name'
	 * give 'Name:'. If no pattern can be found, the label is returned unchanged.
	 */
	public String formatLabel(String settingKey, String label)
	{
		if (labelFormat == null) {
			setLabelFormat(settingKey);
		}

		if (labelFormat != null)
		{
			MessageFormat fmt = new MessageFormat(labelFormat);
			String[] param = { label };

			return fmt.format(param);
		}

		return label;
	}

	public String formatLabel(String label)
	{
		// The key is the control descriptor's name plus 'labelformat', for example 'textbox' gives
		// 'textboxlabelformat'.
		String settingKey = getControl().getDescriptor().getName();
		return formatLabel(settingKey + "labelformat", label);
	}

	/**
	 * Runs only while no format is cached. An inttype of 12 uses checkboxlabelformat, except for
	 * the key tablecolYORNlabelformat. A non-numeric or empty inttype throws inside the try, so
	 * the default format is used.
	 */
	public void setLabelFormat(String settingKey)
	{
		if (WebClientRuntime.isNull(labelFormat))
		{
			try
			{
				int dataType = Integer.parseInt(getProperty("inttype"));
				if (settingKey != null && !settingKey.equalsIgnoreCase("tablecolYORNlabelformat") && dataType == 12)
				{
					labelFormat = webClientSession.getSettingsProperty("checkboxlabelformat", null);
				}
				else
				{
					labelFormat = webClientSession.getSettingsProperty(settingKey);
				}
			}
			catch (Throwable t) {}

			// The default format is read from settings once and then kept on the session for other
			// components.
			if (labelFormat == null)
			{
				// use the cached format!
				String format = webClientSession.getDefautlFormat();
				if (format == null)
				{
					// if the default format has not been set yet, set it now!
					format = webClientSession.getSettingsProperty("defaultlabelformat", null);
					webClientSession.setDefautlFormat(format);
				}

				labelFormat = format;
			}
		}
	}

	public void setChangedFlag()
	{
		setChangedFlag(true);
	}

	public void setChangedFlag(boolean flag)
	{
		changedFlag = flag;
	}

	public void clearChangedFlag()
	{
		setChangedFlag(false);
	}

	/**
	 * Makes this component, by its id property, the page's current focus and drops any
	 * defaultfocusid; the control then sets its focus table.
	 */
	public void setFocus() throws MXException
	{
		control.getPage().remove("defaultfocusid");
		control.getPage().put("currentfocusid", getProperty("id"));
		control.setFocusTable();
	}

	/**
	 * Calls a no-argument method named by clickablestate, first on this component, then on its
	 * control, then on the data bean named by datasrc. A null result, or one whose text is 'true'
	 * ignoring case, gives CLICKABLE_ON. Example: a method returning Boolean.FALSE gives
	 * CLICKABLE_OFF. Failure to call it on the bean also gives CLICKABLE_ON.
	 */
	public int getClickState()
	{
		// if the clickablestate=0, the component has a click event or a link but should not be clickable
		// if no mxevent and no link, then not clickable
		boolean hasEvent = !WebClientRuntime.isNull(getProperty("mxevent"));
		boolean hasLink = !WebClientRuntime.isNull(getProperty("link"));
		if (!hasEvent && !hasLink)
		{
			// not clickable
			return NOT_CLICKABLE;
		}

		// else if either event or link exist
		Object returnValue = null;
		String methodName = getProperty("clickablestate");

		// if there is no clickablestate method, return the clickable default
		if (methodName.equals(""))
			return CLICKABLE_ON;

		try
		{
			Class<ComponentInstance> componentClass = (Class<ComponentInstance>)this.getClass();
			Method m = componentClass.getMethod(methodName, (Class[])null);
			returnValue = m.invoke(this, (Object[])null);
		}
		catch (NoSuchMethodException nm)
		{
			try
			{
				ControlInstance control = getControl();
				Class<ControlInstance> controlClass = (Class<ControlInstance>)control.getClass();
				Method m = controlClass.getMethod(methodName, (Class[])null);
				returnValue = m.invoke(control, (Object[])null);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();

				WebClientSession wcs = getWebClientSession();
				AppInstance app = wcs.getCurrentApp();
				DataBean thisBean = app.getDataBean(getProperty("datasrc"));

				try
				{
					if (thisBean != null)
					{
						Class<DataBean> controlClass = (Class<DataBean>) (Object) thisBean.getClass();
						Method m = controlClass.getMethod(methodName, (Class[])null);
						returnValue = m.invoke(thisBean, (Object[])null);
					}
				}
				catch (Exception ex2)
				{
					ex2.printStackTrace();
					return CLICKABLE_ON;
				}
			}
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}

		Object ret = returnValue;
		if (ret == null) ret = "true";
		if (ret.toString().equalsIgnoreCase("true"))
			return CLICKABLE_ON;
		else
			return CLICKABLE_OFF;
	}

	/**
	 * Lookup order: the base instance's value, then the render cache, then the descriptor through
	 * findProperty. Missing values become ''. During render each result is cached, so a key
	 * reaches the descriptor at most once per render.
	 */
	public String getProperty(String key)
	{
		String value = super.getProperty(key);

		if (value == null) {
			if(renderPropertyCache != null) {
				value = renderPropertyCache.get(key);
			}

			if (value == null) {
				// fall back to the value from the descriptor
				value = findProperty(key);

				if (value == null)
					value = "";

				if(renderPropertyCache != null) {
					renderPropertyCache.put(key, value);
				}
			}
		}

		return value;
	}

	/**
	 * Skips local values and the render cache and recomputes from the descriptor.
	 */
	public String getOriginalProperty(String key) {
		String value = findProperty(key);
		return value == null ? "" : value;
	}

	/**
	 * For a parameterized property, the control's current values for its parameters are passed in
	 * order to the descriptor's getValue; a property parameterized by [title] gets the control's
	 * title value. An empty result falls back to the default from the runtime's descriptor for
	 * this component type. The result is never null.
	 */
	public String findProperty(String key) {
		String value = null;
		ComponentDescriptor descriptor = (ComponentDescriptor)getDescriptor();

		if (descriptor != null)
		{
			Property descriptorProp = descriptor.getProperties().get(key);

			if (descriptorProp != null)
			{
				if (descriptorProp.isParameterized())
				{
					List<String> controlPropValues = new ArrayList<String>();

					for (String controlProp : descriptorProp.getParameterList())
					{
						String controlPropValue = getControl().getProperty(controlProp);
						controlPropValues.add(controlPropValue);
					}

					value = descriptorProp.getValue(controlPropValues);
				}
				else
				{
					value = descriptorProp.getValue();
				}

				if (WebClientRuntime.isNull(value)) {
					descriptor =
						WebClientRuntime.getWebClientRuntime().
							getComponentDescriptor(type);
					descriptorProp =
						descriptor.getProperties().get(key);
					value = descriptorProp.getDefaultValue();
				}
			}
		}

		return value == null ? "" : value;
	}

	public ComponentInstance getLinkedComponentInstance()
	{
		// Finds the control's component named by linkedcomponent; an unset property passes ''.
		return getControl().getComponent(getProperty("linkedcomponent"));
	}

	public String getMenuType() {
		return getProperty("menutype");
	}

	public String getLookupName() {
		return getProperty("lookup");
	}

	public String getApplink() {
		return getProperty("applink");
	}

	public boolean isOnTableRow() {
		return getControl().isOnTableRow();
	}

	public boolean isOnTableFilterRow() {
		return getControl().isOnTableFilterRow();
	}

	public boolean isOnTableTitleRow() {
		return getControl().isOnTableTitleRow();
	}

	public void setComponentContainerId(String id)
	{
		componentContainerId = id;
	}

	public String getComponentContainerId()
	{
		return componentContainerId;
	}

   /**
    * Drops the control link and the linked-property map before base cleanup. Methods that go
    * through getControl cannot be used after this.
    */
   public void cleanup()
   {
	  control = null;

	  linkedProps = null;

	  super.cleanup();
   }

   /**
    * Acts only when the trimmed name is a parameterized descriptor property of this component. It
    * marks the property changed through the base class, which skips the needsRender guard in
    * propertyChanged, and removes any local value.
    */
   public void controlPropertyChanged(String property)
   {
	   ComponentDescriptor cd = (ComponentDescriptor)getDescriptor();
	   Map<String, Property> prop = cd.getProperties();
	   Property dprop = prop.get(property.trim());

	   if (dprop != null)
	   {
		   if (dprop.isParameterized())
		   {
			   super.propertyChanged(property);

			   if (hasLocalProperty(property))
			   {
			   		removeProperty(property);
			   }
		   }
	   }
   }

   public boolean isVisible()
   {
	   // Both the control and this component must be visible.
	   return getControl().isVisible() && super.isVisible();
   }

   public boolean hasLocalProperty(String key)
   {
	   return super.hasLocalProperty(key);
   }

   /*
    * Considers a component disabled if a) the control it's contained in is disabled, b) it is masked or
    * c) its 'disabled' property is true
    */
   public boolean isDisabled() {
	return ( getControl().isDisabled() || isMasked() || getBoolean("disabled") );
   }

   public boolean isMasked() {
	   // inputmode 'masked' is matched ignoring case.
	   return getProperty("inputmode").equalsIgnoreCase("masked");
   }

   public boolean hasMaskedChanged() {
	   return getControl().hasMaskedChanged();
   }

	/**
	 * Only adds the property to the changed property list when the control
	 * is not being rerendered.
	 * @param property
	 */
	protected void propertyChanged(String property)
	{
		// Changes made while needsRender is true are dropped here; createChangedPropList and
		// controlPropertyChanged call the base method directly to get past this.
		if (!needsRender())
		{
			super.propertyChanged(property);
		}
	}

	public boolean getDesignerSelected()
	{
		return control.getDesignerSelected();
	}

	/**
	 * Determines whether this component should be skipped when rendering.
	 */
	public boolean skipRender()
	{
		// All three must hold: the control needs no render, the current app is not designer, and
		// this component's page is not the session's current page.
		return (!needsRender() &&
				!getWebClientSession().getCurrentAppId().equals("designer") &&
				getPage() != getWebClientSession().getCurrentPage());
	}

	/**
	 * Get the component instance ID without the row marker.
	 */
	public String getIdWithoutRow()
	{
		return super.getId();
	}

	/**
	 * Add the row marker to the render ID of the component instance.
	 */
	public String getRenderId()
	{
		// A row of -5 means unset. Inside a TableDataRow the marker is always added, even for -5;
		// elsewhere on a table row only for rows 0 and up. For example, row '3' on a table row
		// adds marker 3. A non-numeric row throws NumberFormatException.
		String renderId = super.getRenderId();
		String row = getControl().getRowNum();
		int rowNum = -5;

		if (!WebClientRuntime.isNull(row))
			rowNum = Integer.parseInt(row);

		if (getControl() instanceof TableDataRow)
		{
			renderId = WebClientRuntime.addRowMarker(renderId, rowNum);
		}
		else if (isOnTableRow())
		{
			if (rowNum >= 0)
			{
				renderId = WebClientRuntime.addRowMarker(renderId, rowNum);
			}
		}

		return renderId;
	}

	/**
	 * Add the row marker to the ID of the component instance.
	 */
	public String getId()
	{
		return getId(true);
	}

	/**
	 * Add the row marker to the ID of the component instance.
	 */
	public String getId(boolean useRow)
	{
		// Uses the same row-marker rules as getRenderId, applied to the plain id; with useRow
		// false the id comes back without a marker, as from getIdWithoutRow.
		String id = super.getId();

		if(useRow) {
			String row = getControl().getRowNum();
			int rowNum = -5;

			if (!WebClientRuntime.isNull(row))
				rowNum = Integer.parseInt(row);

			if (getControl() instanceof TableDataRow)
			{
				id = WebClientRuntime.addRowMarker(id, rowNum);
			}
			else if (isOnTableRow())
			{
				if (rowNum >= 0)
				{
					id = WebClientRuntime.addRowMarker(id, rowNum);
				}
			}
		}

		return id;
	}

	public DataBean getDataBean()
	{
		return getControl().getDataBean();
	}

	public boolean isIncluded()
	{
		return control.isIncluded();
	}

	public boolean isAsyncEnabled()
	{
		AppInstance app = getWebClientSession().getCurrentApp();
		// Async requires an async or reference app, no synchronous=true on this component, and a
		// non-mobile app.
		return (app.isAsyncEnabled() || app.isReferenceApp())  &&  !getProperty("synchronous").equals("true") && !app.isMobile();
	}

	/*
	 * Adds a key/value pair to the pending updatedStyles array
	 */
	 public void updateStyle(String attribute, String value)
	 {
		 JSONObject jsonObj = new JSONObject();
		 jsonObj.put(attribute, value);
		 updatedStyles.add(jsonObj);
	 }

	 /*
	  * Splits the string into a key,value pair at the first colon
	  */
	 public void updateStyle(String Style)
	 {
		 // 'color:red' becomes ('color', 'red'). A string with no colon, or one that starts with a
		 // colon, is ignored. Only the first colon splits, so 'background:url(a:b)' keeps
		 // 'url(a:b)' as the value.
		 int split = Style.indexOf(":");
		 if (split > 0)
		 {
			 updateStyle(Style.substring(0, split), Style.substring(split + 1));
		 }
	 }

	 /*
	  * Adds a key/value pair to the pending updatedAttributes array
	  */
	 public void updateAttribute(String attribute, String value)
	 {
		 JSONObject jsonObj = new JSONObject();
		 jsonObj.put(attribute, value);
		 updatedAttributes.add(jsonObj);
	 }

	 public JSONArray getUpdatedStyles()
	 {
		 // Hands back the pending array and replaces it with an empty one, so each update is
		 // returned only once.
		 JSONArray tempArray = updatedStyles;
		 updatedStyles = new JSONArray();

		 return tempArray;
	 }

	 public JSONArray getUpdatedAttributes()
	 {
		 // Same drain-and-replace as getUpdatedStyles, for attributes.
		 JSONArray tempArray = updatedAttributes;
		 updatedAttributes = new JSONArray();
		 return tempArray;
	 }

	 /*
	  * Get a string containing all json style / attribute updates
	  */
	 public String getCurrentUpdates()
	 {
		 // Drains both pending arrays into one JSON object, for example {componentid: id, styles:
		 // [{color: red}], attributes: []}. Returns '' when nothing is pending.
		 if (hasUnappliedUIUpdates())
		 {
			JSONObject update = new JSONObject();
			JSONArray tempAttributes = getUpdatedAttributes();
			JSONArray tempStyles = getUpdatedStyles();
			if (tempAttributes != null || tempStyles != null)
			{
				update.put("componentid", getRenderId());
				update.put("styles", tempStyles);
				update.put("attributes", tempAttributes);
			}

			String updates = update.toString();
			return updates;
		 }

		 return "";
	 }

	 public boolean hasUnappliedUIUpdates()
	 {
		 // && binds tighter than ||, so this is true when either array exists and is non-empty.
		 return  (updatedAttributes != null && updatedAttributes.size() > 0 || updatedStyles != null && updatedStyles.size() > 0);
	 }

	 /*
	  * Clear attribute / style updates after the component has been rendered
	  */
	 public void clearUIUpdates()
	 {
		 // Empties the existing arrays in place; render calls this after a successful include.
		 if (updatedAttributes != null)
		 {
			 updatedAttributes.clear();
		 }

		 if (updatedStyles != null)
		 {
			 updatedStyles.clear();
		 }
	 }

	 public ContainerErrorInfo getErrorInfo ()
	 {
		// Error level mapping: -1 gives none, 0 gives warning, 1 and 3 give exception, 2 gives
		// question, 4 gives smart-fill exception, and any other level also gives null.
		int errorType = getControl().getErrorLevel();

		switch (errorType)
		{
			case -1:
				return null;
			case 0:
				return webClientSession.getWarningInfo();
			case 1:
			case 3:
				return webClientSession.getExceptionInfo();
			case 2:
				return webClientSession.getQuestionInfo();
			case 4:
				return webClientSession.getSmartFillExceptionInfo();
		}

		return null;
	 }

}
