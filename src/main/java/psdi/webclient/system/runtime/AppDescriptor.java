/*
 * Loads an application's presentation XML, copies in library content for its include elements,
 * initializes the control and component descriptors of each element, and indexes its pages and
 * dialogs by upper-cased id. initialize runs these steps in that order and then, once per
 * application name, walks the main page to build an entity relationship model linking data
 * sources, bound attributes, controls, tabs, tables and signature options. During that walk the
 * tab list, current table and current signature option and entity are shared fields that each
 * level sets for its children and then resets. Dialogs opened later are added to the cached model
 * through loadDialogEntity, and getMainPageOnDemand lets tabs after the first be served
 * separately.
 */
package psdi.webclient.system.runtime;

import java.io.ByteArrayInputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import psdi.common.erm.ERMAttribute;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.controller.PresentationLoader;
import psdi.webclient.system.controller.Property;
import psdi.webclient.system.erm.EntityRelationshipModel;
import psdi.webclient.system.erm.UIERMAttribute;
import psdi.webclient.system.erm.UIERMBoundControl;
import psdi.webclient.system.erm.UIERMEntity;
import psdi.webclient.system.session.WebClientSession;

public class AppDescriptor extends ControlDescriptor
{
	
/**
 * Root element of the presentation tree; getPresentationElement may replace it with a fresh deep
 * copy of clonePresentation.
 */
protected Element presentation;
/**
 * Deep copy taken after includes are resolved and controls initialized; it is used once and then
 * set to null.
 */
protected Element clonePresentation;
/**
 * First element with tag "page" found by createPageIndex; the model walk and the tab methods start
 * from it, so they need createPageIndex to have run.
 */
private Element mainPage;
/**
 * Upper-cased id to page, dialog, menu or similar node, filled by createPageIndex and searched
 * first by getDialog.
 */
protected HashMap<String,Node> pageIndex = new HashMap<String, Node>();
/**
 * Data source name to the component ids bound to it, created on the first bindAttribute call.
 */
private HashMap<String,List<String>> bindListForDataSource = null;
/**
 * Tab id to a deep copy of that tab, filled by getMainPageOnDemand.
 */
private Map<String, Node> tabIndex = new HashMap<String, Node>();
/**
 * Id of the first tab seen by getMainPageOnDemand.
 */
private String detautTab = null;

protected AppDescriptor()
{
}

/**
 * Takes its element and properties from the "presentation" control descriptor, then stores the
 * given element as the presentation so that initialize skips parsing.
 */
public AppDescriptor(String appName,Element el)
{
setName(appName);
setElement(WebClientRuntime.getWebClientRuntime().getControlDescriptor("presentation").getElement());
setPresentationElement(el);
loadProperties(getElement());
}


/**
 * Same as the two-argument constructor except that no presentation is set, so initialize will
 * parse it.
 */
public AppDescriptor(String appName)
{
setName(appName);
setElement(WebClientRuntime.getWebClientRuntime().getControlDescriptor("presentation").getElement());
loadProperties(getElement());
}

public synchronized void setPresentationElement(Element el)
{
presentation = el;
}

/**
 * Order matters: includes are resolved before controls are initialized so imported library content
 * is initialized as well, and the page index must exist before createERM because the walk starts
 * at mainPage. If parsing fails, presentation stays null and nothing else happens.
 */
public synchronized void initialize(String appName,WebClientSession wcs)
{
if (presentation == null)
	presentation = parseXML(appName,wcs);
if (presentation != null)
	{
	resolveIncludes(presentation,wcs);
	initializeControls(presentation);
	// The copy is made before the page index is built, so the index and mainPage refer to nodes of
	// this tree, not of the copy.
	clonePresentation = (Element)presentation.cloneNode(true);
	// create an index of all dialogs and pages for this app
	createPageIndex(presentation);
	// create the ERM
	WebClientRuntime wcr = WebClientRuntime.getWebClientRuntime();
	// The model is built only when the runtime has none cached for this descriptor's name; later
	// descriptors for the same app reuse it.
	if (!wcr.hasERMinCache(getName())) {
		wcr.addToERMCache(appName, createERM(presentation, wcs));
	}
	}
}

/**
 * The root entity is named by the presentation descriptor's datasrc property and registered in the
 * model; the walk then starts at the main page with an empty inherited input mode.
 */
private EntityRelationshipModel createERM(Element topElement, WebClientSession wcs)
{
	EntityRelationshipModel erm = new EntityRelationshipModel(getName());
	// setup the top level Presentation entity
	UIERMEntity presentationEntity = new UIERMEntity(topElement);
	String presentationDatasrc = WebClientRuntime.getWebClientRuntime().getControlDescriptor("presentation").getProperty("datasrc");
	presentationEntity.setName(presentationDatasrc);
	erm.putEntity(presentationDatasrc, presentationEntity);
	presentationEntity.setName(presentationDatasrc);
	// get the signature options that have conditional fields
	erm.setConditionalSigOptions(findConditionalUISigoptions(wcs));
	// go down into the main page and parse the presentation dom
	extractERM(getMainPage(), erm, presentationEntity,"");
	return erm;
}

/**
 * If the model has no entity for the datasrc, a new one is made from the element; if one exists
 * but no control has created it yet, this element becomes its creator; if another control already
 * created it, nothing is registered and the existing entity is returned.
 */
private UIERMEntity createEntity(Element element, EntityRelationshipModel erm, UIERMEntity parentEntity)
{
	String dataSrc = element.getAttribute("datasrc");
	UIERMEntity currentEntity = erm.findEntity(dataSrc);
	// check if a control already owns this entity
	boolean registerEntity = true; // assume that this is a new entity
	if (currentEntity == null)
		currentEntity = new UIERMEntity(element);
	else if (currentEntity.getCreatingControlId() == null)
		currentEntity.setCreatingControl(element);
	else
		registerEntity = false;
	// add new entity based on property
	if(registerEntity) {
		// With no mboname the entity is a child: it is attached under the entity named by
		// parentdatasrc when that differs from the current parent, otherwise under the current
		// parent. With an mboname it is registered at the top level under its datasrc.
		if (element.getAttribute("mboname").length() == 0)
		{
			String parentDataSrc = element.getAttribute("parentdatasrc");
			if (parentDataSrc.length() != 0 && !parentDataSrc.equalsIgnoreCase(parentEntity.getName()))	// has a parentdatasrc attribute
				parentEntity = getEntity(erm,parentDataSrc);
			parentEntity.addChildEntity(currentEntity.getName(), currentEntity);  //parent has a child datasource as we did not find an entity corresponding to this
		}
		else
			erm.putEntity(dataSrc, currentEntity);
	}
	return currentEntity;
}

/**
 * Returns the entity registered under the id, or creates an empty entity with that name, registers
 * it at the top level and returns it, so the result is never null.
 */
private UIERMEntity getEntity(EntityRelationshipModel erm, String entityId)
{
	UIERMEntity currentEntity = null;
	// find the entity for this datasrc
	currentEntity = erm.findEntity(entityId);
	if (currentEntity == null)	// could be a child of some entity attribute
	{
		currentEntity = new UIERMEntity();
		currentEntity.setName(entityId);
		erm.putEntity(entityId, currentEntity);
	}
	return currentEntity;
}




/**
 * Returns the distinct option names of this app's control groups that have a condition with an
 * "inputmode" property, in the order found; returns null when there are none or when the query
 * throws.
 */
private List<String> findConditionalUISigoptions(WebClientSession wcs)
{
try 
	{
	MboSetRemote mboSet = wcs.getMXSession().getMboSet("CTRLGROUP");
	mboSet.setFlag(39L,true);
	// escape quotes so the app name cannot break out of the literal
	String name = getName().toUpperCase().replace("'", "''");
	String whereClause = "APP= '" + name + "' and CTRLGROUPID in (select CTRLGROUPID from CTRLCONDITION where CTRLCONDITIONID in (select CTRLCONDITIONID from CTRLCONDPROP where PROPERTY = 'inputmode'))";
	mboSet.setWhere(whereClause);
	MboRemote mbo = mboSet.getMbo(0);
	if (mbo != null)
		{
		List<String> conditionalSigOptions = new ArrayList<String>();
		conditionalSigOptions.add(mbo.getString("optionname"));
		// The first row was already read through getMbo(0); the loop reads the rest and skips
		// names already collected.
		while ((mbo = mboSet.moveNext()) !=null)
			{
			String optionName = mbo.getString("optionname");
			if (!conditionalSigOptions.contains(optionName))
				conditionalSigOptions.add(optionName);
			}
		mboSet.close();
		return conditionalSigOptions;
		}
	mboSet.close();
	}
catch (MXException e)
	{
	e.printStackTrace();
	}
catch (RemoteException e)
	{
	e.printStackTrace();
	}
return null;
}

/**
 * Stack of ids of the tab elements enclosing the element being walked; a tab pushes its id before
 * its children and pops it after.
 */
private ArrayList<String> parseTabList;

/**
 * The table element currently being walked, recorded on each bound control and set to null after a
 * table's children are done.
 */
private Element currentTable;
/**
 * Upper-cased signature option in force for the current subtree; null when none applies.
 */
private String currentSigOption;
/**
 * Entity that owns currentSigOption; when null, it is set to the first entity that receives a
 * bound attribute.
 */
private UIERMEntity currentSigOptEntity;
/**
 * Model cached by getEntityRelationshipModel; extractERM uses its own parameter of the same name
 * instead.
 */
private EntityRelationshipModel erm;
/**
 * Recursive depth-first walk that builds the model from one element and its descendants. Any
 * exception stops the rest of this element's subtree and is only printed.
 */
private void extractERM(Element element, EntityRelationshipModel erm, UIERMEntity parentEntity, String inputmode)
{
try
	{
	synchronized (element.getOwnerDocument())
		{
		// check for license property
		String licensevalue = element.getAttribute("licensekey");
		if (!WebClientRuntime.isNull(licensevalue))
			{
			// Without access to the license key, the element and its whole subtree are left out of
			// the model.
			if (!WebClientRuntime.getWebClientRuntime().hasLicenseAccess(licensevalue))
				return;
			}
		
		// start with the parent entity
		UIERMEntity currentEntity = parentEntity;
	
		// get the controldescriptor for the element
		ControlDescriptor ctrlDescriptor = WebClientRuntime.getWebClientRuntime().getControlDescriptor(element.getTagName());
		// The descriptor's controltype attribute overrides its name, so a control declared as a
		// kind of tab or table is handled like one.
		String controlType = ctrlDescriptor.getElement().getAttribute("controltype");
		if (controlType.length() == 0)
			controlType = ctrlDescriptor.getName();
		
		boolean setTab = false;
		boolean setTable = false;
		if (controlType.equals("tab")) {
			setTab = true;
			if(parseTabList == null)
				parseTabList = new ArrayList<String>();
			parseTabList.add(element.getAttribute("id"));
		}
		else if (controlType.equals("table")) {
			currentTable = element;
			setTable = true;
		}
		// compute the input mode
		String imode = element.getAttribute("inputmode");
		// An element without its own inputmode inherits the caller's mode only when the
		// descriptor's inputmode property has flag 2 set; otherwise the mode stays empty.
		if (imode.length() == 0)
			{
			Property dProp = ctrlDescriptor.getProperties().get("inputmode");
			if (dProp != null && dProp.getFlag(2L))
				imode = inputmode;
			}
		// set signature
		boolean setSig = false;
		// The previous option and entity are kept so that they can be restored after the children,
		// limiting a sigoption to its own subtree.
		String oldSigSetting = currentSigOption;
		UIERMEntity oldSigEntity = currentSigOptEntity;
		String sigOption = element.getAttribute("sigoption");
		if (sigOption.length() > 0)
			{
			sigOption = sigOption.toUpperCase();
			currentSigOption = sigOption;
			String curSigOptDataSrc = element.getAttribute("sigoptiondatasrc");
			// A sigoptiondatasrc points the option at that entity; otherwise it is left null and
			// filled later by the entity created here or by the first bound attribute.
			if (curSigOptDataSrc.length() > 0)
				currentSigOptEntity = getEntity(erm, curSigOptDataSrc);
			else
				currentSigOptEntity = null;		// creating a new entity
			setSig = true;
			}

		// check if a new entity is defined by this element
		if (ctrlDescriptor instanceof DatasrcDescriptor && (element.getAttribute("mboname").length() > 0||element.getAttribute("relationship").length() > 0||element.getAttribute("beanclass").length() > 0) )
			{
			// create a new entity and attach it
			currentEntity = createEntity(element, erm, parentEntity);
			if (setSig)
				{
				if (currentSigOptEntity == null)
					currentSigOptEntity = currentEntity;
					
				}
			}
		else if ("query".equalsIgnoreCase(imode) || "default".equalsIgnoreCase(imode))
			{
			// do nothing as in query mode enable is not an issue
			}
		else
			{
			// get list of attributes that are bound by this control
			List<BindingDefinition> bindList = ctrlDescriptor.getBindList();
			// loop through these attributes
			if (bindList != null)
				{
				for (BindingDefinition definition : bindList)
					{
					// get the attribute
					String dataAttr = element.getAttribute(definition.getDataAttributeProperty());
					// A binding whose data attribute is not set on this element adds nothing.
					if (dataAttr.length() == 0) // no attribute bound
						continue;
					dataAttr = dataAttr.toLowerCase();
					// if attribute has a datasrc, get the respective entity
					String dataSrc = element.getAttribute("datasrc");
					// A datasrc that differs from the parent's name redirects the binding to that
					// entity. Because currentEntity is reassigned, later bindings and the children
					// below also get this entity.
					if (dataSrc.length() != 0 && !dataSrc.equalsIgnoreCase(parentEntity.getName()))
						currentEntity = getEntity(erm, dataSrc);
					if (currentEntity != null)
						{
						String useMode = null;
						String inputmodeProperty = definition.getInputModeProperty();
						// The binding names which attribute holds its mode; when it is "inputmode"
						// the computed mode is used, so an inherited "required" counts too.
						if ("inputmode".equalsIgnoreCase(inputmodeProperty))
							useMode = imode;
						else
							useMode = element.getAttribute(inputmodeProperty);

						boolean required = false;
						if (useMode != null)
							required = useMode.toLowerCase().indexOf("required") >= 0;
		
						// create/get the attribute
						UIERMAttribute attribute = (UIERMAttribute)currentEntity.getAttribute(dataAttr);
						if (attribute == null)
							{
							attribute = new UIERMAttribute(dataAttr);
							currentEntity.addAttribute(attribute);
							}
						// Required only ever turns on: once any control binds the attribute as
						// required, it stays required.
						attribute.setRequired(attribute.isRequired() || required);
						// register the signature option on the attribute
						if (currentSigOption != null)
							{
							if (currentSigOptEntity == null)
								currentSigOptEntity = currentEntity;
							// The option is attached to the attribute only when the option has
							// conditional input modes or the attribute is required.
							if (erm.sigOptionHaveCondInputmode(currentSigOption) || attribute.isRequired())
								{
								attribute.setSigOption(currentSigOption,currentSigOptEntity);
								currentSigOptEntity.addCondUISigOption(currentSigOption, attribute);
								}
						}
						List<String> controlsTabList = null;
						if(parseTabList != null && parseTabList.size() > 0) {
							// Each control stores its own copy of the tab stack, because the
							// shared list changes as the walk continues.
							controlsTabList = new ArrayList<String>(parseTabList);
						}
						// add this control to the attribute
						attribute.addControl(new UIERMBoundControl(element, definition, controlsTabList, currentTable));
						
						}
					}
				}
			}

		// process child elements
		NodeList childList = element.getChildNodes();
		// Children are walked with the entity found here and this element's computed mode, so a
		// mode inherited from above passes down.
		for (int i = 0; i < childList.getLength(); i++)
			if (childList.item(i) instanceof Element)
				extractERM((Element)childList.item(i), erm, currentEntity, imode);
		if (setTab) {
			parseTabList.remove(parseTabList.size() - 1);
		}
		if (setTable) {
			currentTable = null;
		}
		if (setSig)
			{
			currentSigOptEntity = oldSigEntity;
			currentSigOption = oldSigSetting;
			}
		}
		}
	catch(Exception mex)
		{
		System.out.println("Warnning: Empty Element " + mex.getMessage());
		mex.printStackTrace();
		}
}

/**
 * Adds a dialog's controls to the cached model once; no model means nothing is done. The parent is
 * parentdatasrc, or the current event handler's data source when that attribute is empty. The
 * dialog is keyed by its id when it has an mboname, otherwise by parent plus id, e.g. parent ds1
 * and id dlg give ds1_dlg, so the same dialog under two parents is recorded twice.
 */
public void loadDialogEntity(Element el, String appName, WebClientSession wcs)
{
	EntityRelationshipModel erm = getEntityRelationshipModel();
	if (erm == null)
		return;

	synchronized (erm)
		{
		// find parent entity
		String parentDataSrc = el.getAttribute("parentdatasrc");
		if (WebClientRuntime.isNull(parentDataSrc))
			parentDataSrc = wcs.getCurrentEventHandler().getDataSource();
		UIERMEntity parentEntity = getEntity(erm,parentDataSrc);

		// construct the dialog entity identifier
		String lookupDialogId = "";
		String dialogId = el.getAttribute("id");
		if (el.getAttribute("mboname").length() > 0)
			lookupDialogId =  dialogId;		// entity is the dialog id
		else
			lookupDialogId = parentDataSrc + "_" + dialogId;	// entity is parent record + dialog id
			
		if (!erm.dialogEntityExists(lookupDialogId))
			{
			// Passing null as the mode means no input mode is inherited by the dialog's top
			// element.
			extractERM(el, erm, parentEntity,null);
			erm.addDialogEntity(lookupDialogId);
			// if this dialog creates no entity and merges its attributes with the app
			if (el.getAttribute("mboname").length() == 0 && el.getAttribute("relationship").length() == 0 && el.getAttribute("beanclass").length() == 0)
				{
				// find the top entity by the name of dialogId and merge the entity attributes with the main entry
				UIERMEntity dialogEntity = erm.findEntity(dialogId);
				if (dialogEntity != null)
					{
					UIERMEntity mainRecEntity = erm.findEntity(parentDataSrc);
					mergeEntityIntoMain(dialogEntity,mainRecEntity);
					}
				}
			}
		}
}

// merges the attributes of the entity into that of the MAIN record
private void mergeEntityIntoMain(UIERMEntity dialogEntity, UIERMEntity mainEntity)
{
// Copies each attribute of the dialog entity into the main entity, then removes the dialog entity
// from the model by name.
EntityRelationshipModel erm = getEntityRelationshipModel();
	
	// add each attribute in the dialogEntity into the main one

	Collection<ERMAttribute> attrs = dialogEntity.getAttributes();
	Iterator<ERMAttribute> attrIter = attrs.iterator();
	while (attrIter.hasNext())
		{
		ERMAttribute ermAttr = attrIter.next();
		mainEntity.addAttribute(ermAttr);
		}
	// remove the Dialog entity
	erm.removeDialogEntity(dialogEntity.getName());
}

String getControlType(Element element)
{
return element.getTagName();
}

/**
 * Uses the XML cached in the runtime for this app, or exports it through PresentationLoader and
 * caches it, then parses it as UTF-8. Any error is printed and null is returned.
 */
Element parseXML(String appName, WebClientSession wcs)
{
	
Element doc = null;
try
	{
	WebClientRuntime wcr = WebClientRuntime.getWebClientRuntime();
	PresentationLoader pl = new PresentationLoader();

	// check if one exists in the WebClientRuntime
	// if not, get from PresentationLoader
	String appXML = wcr.getAppXML(getName());
	if (appXML == null)
		{
		appXML = pl.exportXML(wcs, getName());
		wcr.setAppXML(getName(), appXML);
		}
	byte[] bytes = appXML.getBytes("UTF-8");
	doc = WebClientRuntime.loadDOM(new ByteArrayInputStream(bytes)).getDocumentElement();
	}
catch (Throwable t)
	{
	System.err.println("Error parsing presentation for " + appName);
	t.printStackTrace();
	}
return doc;
}

/**
 * Initializes this element and, depth first, each descendant element while holding the document
 * lock; an exception stops the remaining walk and is only printed.
 */
public void initializeControls(Element element)
{
	try
		{
		synchronized (element.getOwnerDocument())
			{
			initializeControl(element);
			NodeList childList = element.getChildNodes();
			for (int i = 0; i < childList.getLength(); i++)
				if (childList.item(i) instanceof Element)
					initializeControls((Element)childList.item(i));
			}
		}
		catch(Exception mex)
		{
		System.out.println("Warnning: Empty Element " + mex.getMessage());
		mex.printStackTrace();
		}
}

/**
 * The descriptor is found by tag name; elements with no descriptor are skipped. The descriptor's
 * own properties are applied before its component templates.
 */
void initializeControl(Element controlElement)
{
	WebClientRuntime wcr = WebClientRuntime.getWebClientRuntime();
	ControlDescriptor ctrlDesc = wcr.getControlDescriptor(getControlType(controlElement));
	if (ctrlDesc != null)
	{
		ctrlDesc.initialize(controlElement); // properties processed before
		// components
		Iterator<ComponentDescriptor> components = ctrlDesc.getComponents().iterator();
		initializeComponents(controlElement, components);
	}
}

/**
 * Each component template is applied to the same control element, followed by its child templates,
 * depth first.
 */
void initializeComponents(Element controlElement, Iterator<ComponentDescriptor> components)
{
	synchronized (controlElement.getOwnerDocument())
		{
		while (components.hasNext())
			{
			ComponentDescriptor template = components.next();
			template.initialize(controlElement);
			initializeComponents(controlElement, template.getChildren().iterator());
			}
		}
}

/**
 * Indexes each element of the listed tags under its upper-cased id; a later element with the same
 * id replaces the earlier entry. Only the first "page" element becomes mainPage, which is reset
 * before the search.
 */
synchronized void createPageIndex(Element presentation, String[] pageControls)
{
	mainPage = null;
	synchronized (presentation)
		{
		for (int i = 0; i < pageControls.length; i++)
		{
			String page_type = pageControls[i];
			NodeList pages = presentation.getElementsByTagName(page_type);
			for (int j = 0; j < pages.getLength(); j++)
			{
				if (mainPage == null && page_type.equals("page"))
					mainPage = (Element)pages.item(j);
				String pageId = ((Element) pages.item(j)).getAttribute("id");
				pageIndex.put(pageId.toUpperCase(), pages.item(j));
			}
		}
		}
}

/**
 * Tags indexed as pages by the one-argument createPageIndex, in search order.
 */
protected static final String[] PAGE_CONTROLS = {"menu","page","dialog","modelessdialog","messagebox","moveablewindow", "action", "popup"};
void createPageIndex(Element presentation)
{
	createPageIndex(presentation,PAGE_CONTROLS);
}

public Element getMainPage()
{
	return mainPage;
}

public HashMap<String,Node> getPageIndex()
{
	return pageIndex;
}

/**
 * Looks in the page index, then the "library" descriptor, then the "replibrary" descriptor, using
 * the upper-cased id; whichever element is found is initialized again before it is returned.
 */
public Element getDialog(String dialogId, WebClientSession wcs)
{
	
	Element dialogElement = null;
	String useDialogId = dialogId.toUpperCase();
	LibraryDescriptor ld =  WebClientRuntime.getWebClientRuntime().getLibraryDescriptor("library", wcs);
	LibraryDescriptor rd =  WebClientRuntime.getWebClientRuntime().getLibraryDescriptor("replibrary", wcs);
	// first check if the dialog id has already been parsed and initialized in the app
	if ((dialogElement = (Element) pageIndex.get(useDialogId)) == null)
		if((dialogElement = ld.getDialog(useDialogId, wcs)) == null)
			dialogElement = rd.getDialog(useDialogId, wcs);
	if (dialogElement != null)
		{
		initializeControls(dialogElement);
		}
	return dialogElement;
}

	/**
	 * The list from getElementsByTagName is live, so includes brought in by an earlier import are
	 * reached in the same loop.
	 */
	void resolveIncludes(Element element,WebClientSession wcs)
	{
		synchronized (element.getOwnerDocument())
			{
			NodeList includes = element.getElementsByTagName("include");
			if (includes != null)
				{
				for (int i = 0; i < includes.getLength(); i++)
					resolveInclude((Element) includes.item(i), wcs);
				}
			}
	}
	
	/**
	 * An include that already has children was resolved before and is left alone. The library
	 * content is taken from controltoclone when present, otherwise from the include's own id.
	 */
	void resolveInclude(Element include, WebClientSession wcs)
	{
	if (include == null)
		return;
	synchronized (include.getOwnerDocument())
		{
		// has a child : is already resolved
		if (include.hasChildNodes())
			return;
		Element libraryElt = null;
		LibraryDescriptor ld = null;
		// When this descriptor is the library itself it resolves includes against itself instead
		// of asking the runtime.
		if (getName().equals("library"))
			ld=(LibraryDescriptor) this;
		else
			ld = WebClientRuntime.getWebClientRuntime().getLibraryDescriptor("library",wcs);
		try
			{
			if (include.hasAttribute("controltoclone"))
				{
				libraryElt = ld.getElement(include.getAttribute("controltoclone"));
				}
			else
				{
				libraryElt = ld.getElement(include.getAttribute("id"));
				//fool the controller into using the correct id when resolving the include
				if (wcs.getDesignmode() && (WebClientRuntime.isNull(include.getAttribute("controltoclone"))) && include.getAttribute("id").indexOf("INCLUDE-") != 0)
					include.setAttribute("id","INCLUDE-" + include.getAttribute("id"));
				}
			if (libraryElt != null)
				{
				synchronized (presentation)
					{
					// The library element is deep-copied into the presentation's document, so the
					// library's own tree is not changed.
					include.appendChild(presentation.getOwnerDocument().importNode(libraryElt, true));
					}
				}
			}
		catch(Throwable t)
			{
			t.printStackTrace();
			}
	}
}

/**
 * Appends the component id to the data source's list; the same id may be added more than once.
 */
public void bindAttribute(String dataSrc, String componentId)
{
	List<String> dataSrcList;
	if (bindListForDataSource == null)
	{
		bindListForDataSource = new HashMap<String, List<String>>();
		dataSrcList = null;
	}
	else
		dataSrcList = bindListForDataSource.get(dataSrc);
	if (dataSrcList == null)
	{
		dataSrcList = new ArrayList<String>();
		bindListForDataSource.put(dataSrc, dataSrcList);
	}

	dataSrcList.add(componentId);
}

/**
 * Returns the list held for the data source, or null when nothing has been bound to it.
 */
public List<String> getDataSrcBindList(String dataSrc)
{
	if (bindListForDataSource == null)
		return null;
	else
		return bindListForDataSource.get(dataSrc);
}

/**
 * The first call after initialize swaps presentation for a deep copy of the saved clone and drops
 * the clone; later calls return that same element.
 */
public synchronized Element getPresentationElement()
{
	if (clonePresentation != null)
		{
		presentation = (Element)clonePresentation.cloneNode(true);
		clonePresentation = null;
		}
	return presentation; 
}

/**
 * For a carddeck app the main page is returned unchanged. Otherwise each tab is deep-copied into
 * tabIndex, the first tab becomes the default, and every later tab loses its element children in
 * the main page; for tabs A, B and C, all three are copied, A is the default and B and C are
 * emptied. Needs mainPage to be set.
 */
public Element getMainPageOnDemand()
{

	String typeOfapp = getAppType();
	if(typeOfapp != null && typeOfapp.equals("carddeck"))
		return mainPage;

	synchronized (mainPage.getOwnerDocument())
	{
		NodeList tabs = mainPage.getElementsByTagName("tab");
		
		if (tabs != null)
		{
			int ctr = 1;
			for (int i = 0; i < tabs.getLength(); i++)
			{
				Element tabNode = (Element) tabs.item(i);
				try
				{
					tabIndex.put(tabNode.getAttribute("id"), tabNode
							.cloneNode(true));
					if (ctr == 1)
						detautTab = tabNode.getAttribute("id");
					if (ctr > 1)
					{
						removeAll(tabs.item(i), Node.ELEMENT_NODE);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				ctr++;
			}
		}
	}

	return mainPage;
}

/**
 * Removes the node's children of the given type; text and other node types stay.
 */
private void removeAll(Node node, short nodeType)
{

	synchronized (node.getOwnerDocument())
	{
		NodeList list = node.getChildNodes();
		// walk backwards since the child list shrinks as nodes are removed
		for (int i = list.getLength() - 1; i >= 0; i--)
		{
			if (list.item(i).getNodeType() == nodeType)
			{
				list.item(i).getParentNode().removeChild(list.item(i));
				
			}
		}
	}
}

/**
 * Returns the stored copy of the tab, or null when no tab with that id was indexed.
 */
public Element getTabElement(String name)
{
	Element elTab = (Element) tabIndex.get(name);
	return elTab;
}

public String getDefaultTab()
{
	return detautTab;
}

/**
 * Returns the format attribute of the first tabgroup under the main page, or null when it has
 * none; mainPage must be set.
 */
public String getAppType() 
{
	String format = null;
	synchronized (mainPage.getOwnerDocument())
	{
		NodeList tabsgrp = mainPage.getElementsByTagName("tabgroup");
		
		if (tabsgrp != null)
		{
			for (int i = 0; i < tabsgrp.getLength(); i++)
			{
				Element tabNode = (Element) tabsgrp.item(i);
				try
				{
					format = tabNode.getAttribute("format");
					if(format != null)
						break;
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				
			}
		}
	}

	return format;
}

/**
 * The model is fetched from the runtime on first use and kept in the field afterwards.
 */
public EntityRelationshipModel getEntityRelationshipModel()
{
if (erm == null)
	erm = WebClientRuntime.getWebClientRuntime().getEntityRelationshipModel(getName());
return erm;
}

}
