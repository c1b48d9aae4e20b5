package psdi.webclient.system.controller;

import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import psdi.common.erm.ERMAttributeError;
import psdi.mbo.MaxMessage;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueData;
import psdi.mbo.MboValueInfoStatic;
import psdi.util.ApplicationError;
import psdi.util.BitFlag;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationWarningException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.runtime.AppDescriptor;
import psdi.webclient.system.runtime.LibraryDescriptor;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

public class BoundComponentInstance extends ComponentInstance
{
	public static final String ID = "id";
	public static final String CSS_CLASS = "cssclass";
	
	public static final String DATA_ATTRIBUTE = "dataattribute";
	public static final String REMARKS = "remarks";
	public static final String TITLE = "title";
	public static final String LENGTH = "length";
	public static final String SCALE = "scale";
	public static final String IS_NUMERIC = "isnumeric";
	public static final String HAS_LONG_DESCRIPTION = "haslongdescription";
	public static final String INT_TYPE = "inttype";
	public static final String IS_PERSISTENT = "ispersistent";
	public static final String ENTITY_NAME = "entityname";
	public static final String OBJECT_NAME = "objectname";
	public static final String ATTRIBUTE_NAME = "attributename";
	public static final String COLUMN_NAME = "columnname";

	public static final String BOUND_LABEL = "boundlabel";
	public static final String FIELD_LABEL = "fieldlabel";
	public static final String HIDE_LABEL = "hidelabel";
	public static final String INTERNAL = "internal";
	public static final String LABEL = "label";
	public static final String DEFAULT_LABEL = "defaultlabel";
	public static final String SIZE = "size";
	public static final String LABELFORMAT="labelformat";

	public static final String INVALID_BINDING = "Invalid Binding";
	public static final String BAD_BINDING_CSS = "unbound";
	public static final String LONGDESC_ATTRIBUTE_SUFFIX = "_longdescription"; 

	public boolean bound = false;
	
	private static String mask = WebClientRuntime.getWebClientProperty("webclient.mask");

	protected DataBean dataBean = null;

	// The cached values are used to determine if anything on the component has changed
	// from the last time it was rendered.
	protected boolean cachedReadonlyState = false;
	protected boolean cachedMaskedState = false;
	protected boolean cachedRequiredState = false;
	protected String cachedDataValue = null;
	protected SetValueError cachedError = null;
	protected boolean cachedLongDesc = false;
	protected String cachedLookup = "";
	protected String cachedAppLink = "";

	private boolean isdefault = false;
	private boolean isquery = false;
	private String prepend = null;
	protected boolean dataChanged = false;
	protected boolean readonlyChanged = false;
	protected boolean requiredChanged = false;
	protected boolean longDescChanged = false;
	protected boolean errorChanged = false;	

	protected boolean isDataValid = true;
	protected boolean supportsLongDesc = false;

	protected ComponentInstance componentLinkBack = null;
	protected boolean ignoreDataChange = false; // Set in initialize based on component
	protected boolean ignoreReadonlyChange = false; // Set in initialize based on component
	protected boolean ignoreRequiredChange = false; // Set in initialize based on component

	private MboValueData mvd = null;
	
	// This is the value that is in error on the MBO.
	protected String dataValueInError = null;

	private List<SetValueError> errorList = null;
		
	private SetValueError currentError = null;
	private boolean currentErrorSet = true;
	private int currentErrorRow = -1;

	// Highest error level of the errors associated with this component.  This value gets reset in clearErrors.
	private int highestErrorLevel = -1;
	private boolean errorsEvaluated = true;

	// This flag is set when the user clicks a button and the value gets reverted so we don't 
	// trigger a setValue on the client side.
	private boolean revertvalue = false;
	
	// These two are used in conjunction with processEdit.  The user can select to edit an error and then
	// change the value, so we remember which row and what value is being edited until it is rendered.
	private int editRowValue = -1;
	private String editValue;
	
	private AppInstance app;
	
	public boolean hasChanged()
	{
		// The cached MboValueData is dropped first so every check below reads the current Mbo
		// state and not data left over from an earlier row or request.
		mvd = null;
		if (!isDataValid()) 
		{
			// The cached data value should be null for anything to work
			cachedDataValue = null;
		}

		String oldLookup = cachedLookup;
		cachedLookup = getLookupName();
		// Lookup and app link changes are compared with the old cached value before it is
		// overwritten; the lookup name is compared ignoring case and the app link is compared
		// exactly.
		boolean lookupChanged = (oldLookup == null ? cachedLookup != null : !oldLookup.equalsIgnoreCase(cachedLookup));
		
		String oldAppLink = cachedAppLink;
		cachedAppLink = getApplink();
		boolean appLinkChanged = (oldAppLink == null ? cachedAppLink != null : !oldAppLink.equals(cachedAppLink));

		if (bound)
		{
			String oldValue = cachedDataValue;
			cachedDataValue = getString();
			if (getWebClientSession().getAccessibilityMode() || !ignoreDataChange) {
				// When ignoreDataChange is set, dataChanged keeps its old value unless
				// accessibility mode is on, so these components are not re-rendered for a new
				// value alone.
				dataChanged = (oldValue == null ? cachedDataValue != null : !oldValue.equals(cachedDataValue)) || hasMaskedChanged();
			}
			isDataValid = true;
		}
		else 
		{
			dataChanged = false;
		}
		boolean oldReadonly = cachedReadonlyState;
		// The new readonly state is stored in the cache in the same expression that compares it
		// with the old one.
		readonlyChanged = oldReadonly != (cachedReadonlyState = isReadOnly());
		if (getWebClientSession().getAccessibilityMode() || !ignoreRequiredChange)
		{
			boolean oldRequired = cachedRequiredState;
			boolean isreq = isRequired();
			cachedRequiredState = isreq;
			requiredChanged = oldRequired != isreq;
			// A field going from readonly to editable must send its required flag again even if
			// the required value did not change, because a readonly field does not show it.
			if (isreq && readonlyChanged && !cachedReadonlyState) {
				// The component was readonly and now isn't.  Ensure
				// the required flag is set if the component is also
				// required.
				requiredChanged = true;
			}
		}
		// This runs after the required check on purpose, so that check still sees the real
		// readonly change before it is suppressed here.
		if(ignoreReadonlyChange) readonlyChanged = false;
		if (supportsLongDesc)
		{
			boolean oldLongDesc = cachedLongDesc;
			cachedLongDesc = this.hasLongDescription();
			longDescChanged = (oldLongDesc != cachedLongDesc);
		}
		SetValueError oldError = cachedError;
		cachedError = getCurrentError();
		// Errors are compared with equals, so a new error object that equals the old one does not
		// cause a re-render.
		errorChanged = oldError == null ? cachedError != null : !oldError.equals(cachedError);
		return (errorChanged ||
				longDescChanged ||
				dataChanged ||
				readonlyChanged ||
				requiredChanged ||
				lookupChanged ||
				appLinkChanged ||
				(super.hasChanged() ));
				
	}
	
	// Allow sub-classes to check these things without having to guess
	// the cached values.  It also allows sub-classes to reset these
	// if it does get rendered
	public boolean hasDataChanged()
	{
		// Each hasXxxChanged method reads the flag and clears it, so it reports true at most once
		// for each call to hasChanged.
		boolean b = dataChanged;
		dataChanged = false;
		return b;
	}
	
	public boolean hasLongDescChanged()
	{
		boolean b = longDescChanged;
		longDescChanged = false;
		return b;
	}
	
	public boolean hasReadonlyChanged()
	{
		boolean b = readonlyChanged;
		readonlyChanged = false;
		return b;
	}
	
	public boolean hasRequiredChanged()
	{
		boolean b = requiredChanged;
		requiredChanged = false;
		return b;
	}
	
	// Allow the data valid flag to be reset for sub-classes that
	// re-render the data whenever input is given
	public void setDataValid(boolean isDataValid)
	{
		this.isDataValid = isDataValid;
	}

	public boolean isDataValid()
	{
		return isDataValid;
	}

	public String getInputMode() {
		// getProperty is expected to give an empty string rather than null here, since the result
		// is lowercased straight away; an empty mode falls back to the linked component.
		String inputMode = getProperty("inputmode").toLowerCase();
		if (inputMode.length() == 0) {
			ComponentInstance linkedComp = getLinkedComponentInstance();
			if (linkedComp != null) {
				inputMode = linkedComp.getProperty("inputmode").toLowerCase();
			}
		}
		return inputMode;
	}
	
	public String getInputModeWithoutPasswordPrefix() {
		String presentationInputmodeLC = getInputMode();
		if (presentationInputmodeLC.startsWith("password")) {
			// Removes the eight-character "password" prefix, so "passwordrequired" gives
			// "required" and a plain "password" gives an empty string.
			return presentationInputmodeLC.substring(8);
		}
		return presentationInputmodeLC;
	}

	public void initialize()
	{
		super.initialize();
		WebClientSession wcs = getWebClientSession();
		app = wcs.getCurrentApp();

		prepend = WebClientRuntime.getPrependValue(getProperty("prepend"));		

		String inputmode = getInputModeWithoutPasswordPrefix();
		
		ignoreDataChange = getProperty("ignoredatachange").equalsIgnoreCase("true");
		ignoreReadonlyChange = getProperty("ignorereadonlychange").equalsIgnoreCase("true");
		ignoreRequiredChange = getProperty("ignorerequiredchange").equalsIgnoreCase("true");

		BoundComponentInstance linkedComponentInstance = (BoundComponentInstance) getLinkedComponentInstance();
		
		if (linkedComponentInstance != null) {
			// The linked component gets a back reference to this one, which getLinkBack returns.
			linkedComponentInstance.setLinkBack(this);
		}
		
		if (!WebClientRuntime.isNull(inputmode))
		{
			if (inputmode.equals("default"))
			{
				isdefault = true;
			}
			else if (inputmode.equals("query") || inputmode.equals("queryrequired"))
			{
				isquery = true;
			}
		}
		
		// Only look up the dataBean from the datasrc if it hasn't been set already
		if (dataBean == null)
		{
			AppInstance app = getWebClientSession().getCurrentApp();
			String datasrc = getControl().getDataSource();
			dataBean = app.getDataBean(datasrc);
		}

		// Without a data bean the component stays unbound and inttype is set to -1, which marks
		// the binding as invalid.
		if (dataBean == null)
		{
			if (getWebClientSession().getDesignmode() || wcs.getDebug())
			{
				System.err.println("Invalid binding, unable to find datasrc '" + getControl().getDataSource() + "' for control '" + getControl().getId() + "'");
			}
			setProperty(INT_TYPE, "-1");
			return;
		}
		
		String attribute = getProperty(DATA_ATTRIBUTE);
		
		// The long description check reaches the Mbo, so it only runs for a long description
		// lookup or when the longdesc property is set, and once per initialize.
		if("longdesc".equalsIgnoreCase(super.getLookupName()) || Boolean.valueOf(getProperty("longdesc"))){//ensures lazy resolution of haslongdescription property
			// Determine if a value supports long description, but only
			// once in initialize since the Mbo will be hit otherwise.

			if (WebClientRuntime.isNull(getProperty(HAS_LONG_DESCRIPTION)))
			{
				try
				{
					// If the mboset is null, then we don't need to bother.
					if (dataBean.getMboSet() != null)
					{
						try
						{
							MboValueInfoStatic mvi = dataBean.getMboValueInfo(attribute);
							setProperty(HAS_LONG_DESCRIPTION, String.valueOf(mvi.hasLongDescription()));
							supportsLongDesc = mvi.hasLongDescription();
						}
						catch (MXException e)
						{
							// Suppress error here since if it fails below it will set the property to a -1 so all
							// the error logic is in the below handling
						}
					}
				}
				catch (MXException e)
				{
					setProperty("inttype", "-1");
					if (wcs.getDebug()) System.err.println("Exception getting MboSet for component '" + this.app.getOrigId(getId()) + "' in app '" + this.app.getId() + "'");
					e.printStackTrace();
					return;
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			else
			{
				supportsLongDesc = Boolean.valueOf(getProperty(HAS_LONG_DESCRIPTION));
			}
			
			if (supportsLongDesc)
			{
				String ldattr = attribute;
				if (!ldattr.endsWith(LONGDESC_ATTRIBUTE_SUFFIX))
				{
					ldattr += LONGDESC_ATTRIBUTE_SUFFIX;
				}
				
				// We put an attribute in the dataBean if there isn't one already and it always goes on the current
				// row unless this control is on the table
				if (isOnTableRow())
				{
					dataBean.addAttribute(ldattr, new BitFlag(32L));
				}
				else
				{
					dataBean.addAttribute(ldattr, new BitFlag(0));
					
					if (dataBean.isTableAttribute(attribute))
					{
						dataBean.addAttribute(ldattr, new BitFlag(32L));
					}
				}		
			}
		}
		
		if (getWebClientSession().getDesignmode())
		{
			// Remove the dataattribute and title from being listed in the designtab
			removeProperty("dataattribute");
			removeProperty("title");
		}		
		
		if (WebClientRuntime.isNull(attribute))
		{
			if (getWebClientSession().getDesignmode())
			{
				// Since it's a designer we'll just put in the default title
				String label = getProperty("label");
				String defaultLabel = getControl().getProperty(DEFAULT_LABEL);
				if (!WebClientRuntime.isNull(label))
				{
					setProperty("title", label);
				}
				else if (!WebClientRuntime.isNull(defaultLabel))
				{
					setProperty("title", defaultLabel);
				}
			}
			if (wcs.getDebug() && this.getDescriptor().hasProperty("dataattribute"))
			{
				System.err.println("Unspecified or empty value for dataattribute property of component '" + this.app.getOrigId(getId()) + "' in app '" + this.app.getId() + "' possible invalid binding");
			}
			return;	
		}
		
		// Only an ordinary data-entry component becomes the control's bound component; default,
		// query and table components do not.
		if (!isdefault && !isquery && !getBoolean("ontable") && !isOnTableRow())
		{
			getControl().setBoundComponent(this);
		}
		
		MboValueInfoStatic mvi = null;
		
		HashMap<String, Property> compReg = null;
		try
		{
			mvi = dataBean.getMboValueInfo(attribute);
			compReg = getDescriptor().getProperties();

		}
		catch (Exception e)
		{
			setProperty("inttype", "-1");
			if (!getWebClientSession().getDesignmode()) System.err.println("Invalid binding, dataattribute=\"" + attribute + "\" on component '" + this.app.getOrigId(getId()) + "' in app '" + this.app.getId() + "'"); 
			e.printStackTrace();
			return;
		}

		if (mvi == null)
		{
			setProperty("inttype", "-1");
			if (!getWebClientSession().getDesignmode()) System.err.println("Invalid binding, dataattribute=\"" + attribute + "\" on component '" + this.app.getOrigId(getId()) + "' in app '" + this.app.getId() + "'"); 
			return;
		}
		// next, fill in the presentation properties associated with the
		// attribute of this component
		if (compReg.get(DATA_ATTRIBUTE) != null)
		{
			// Make sure the correct attribute is used as the component property
			setProperty(DATA_ATTRIBUTE, attribute);
		}
		
		if (compReg.get(REMARKS) != null && WebClientRuntime.isNull(getProperty(REMARKS)))
		{
			setProperty(REMARKS, mvi.getRemarks());
		}

		if (compReg.get(TITLE) != null && WebClientRuntime.isNull(getProperty(TITLE)))
		{
			String title = mvi.getTitle();
			String labelFormat = getProperty(LABELFORMAT);
			if (!WebClientRuntime.isNull(labelFormat))
				this.labelFormat = labelFormat;
			// The metadata title is set first and then replaced by the label when one is given.
			setProperty(TITLE, title);
			String label = getProperty(LABEL);
			if (!WebClientRuntime.isNull(label))
			{
				setProperty(TITLE, label);
			}
		}
		
		if (compReg.get(LENGTH) != null && WebClientRuntime.isNull(getProperty(LENGTH)))
		{
			setProperty(LENGTH, String.valueOf(mvi.getLength()));
		}
			
		if (compReg.get(SCALE) != null && WebClientRuntime.isNull(getProperty(SCALE)))
		{
			setProperty(SCALE, String.valueOf(mvi.getScale()));
		}

		if (compReg.get(IS_NUMERIC) != null && WebClientRuntime.isNull(getProperty(IS_NUMERIC)))
		{
			setProperty(IS_NUMERIC, String.valueOf(mvi.isNumeric()));
		}

		if (compReg.get(INT_TYPE) != null && WebClientRuntime.isNull(getProperty(INT_TYPE)))
		{
			setProperty(INT_TYPE, String.valueOf(mvi.getTypeAsInt()));
		}

		if (compReg.get(IS_PERSISTENT) != null && WebClientRuntime.isNull(getProperty(IS_PERSISTENT)))
		{
			setProperty(IS_PERSISTENT, String.valueOf(mvi.isPersistent()));
		}

		if (compReg.get(ENTITY_NAME) != null && WebClientRuntime.isNull(getProperty(ENTITY_NAME)))
		{
			setProperty(ENTITY_NAME, mvi.getEntityName());
		}

		if (compReg.get(OBJECT_NAME) != null && WebClientRuntime.isNull(getProperty(OBJECT_NAME)))
		{
			setProperty(OBJECT_NAME, mvi.getObjectName());
		}

		if (compReg.get(ATTRIBUTE_NAME) != null && WebClientRuntime.isNull(getProperty(ATTRIBUTE_NAME)))
		{
			setProperty(ATTRIBUTE_NAME, mvi.getAttributeName());
		}

		if (compReg.get(COLUMN_NAME) != null && WebClientRuntime.isNull(getProperty(COLUMN_NAME)))
		{
			setProperty(COLUMN_NAME, mvi.getEntityColumnName());
		}
		
		if (compReg.get(SIZE) != null && WebClientRuntime.isNull(getProperty(SIZE)))
		{
			String size = getProperty(LENGTH);
			if (!getProperty("usefieldsizegroup").equalsIgnoreCase("false")) {
				// Unless usefieldsizegroup is "false", the display size comes from the runtime
				// field size groups for the type and length; the table-cell case excludes the
				// filter row. These parseInt calls depend on INT_TYPE and LENGTH already being set
				// above.
				size = String.valueOf(WebClientRuntime.getWebClientRuntime().getFieldSize((Boolean.valueOf(getProperty("ontable")) || isOnTableRow()) && !isOnTableFilterRow(), Integer.parseInt(getProperty(INT_TYPE)), Integer.parseInt(getProperty(LENGTH))));
			}
			setProperty(SIZE, size);
		}
		// bound becomes true only when every step succeeded; any early return above leaves it
		// false, and getString then returns INVALID_BINDING.
		bound = true;
	}
	
	public String getString()
	{
		// An unbound component returns the text "Invalid Binding" instead of data so the broken
		// binding can be seen on the page.
		if (!bound) 
		{
			return INVALID_BINDING;
		}
			
		String value = "";
		
		if (webClientSession.getDesignmode())
		{
			
			return value;
		}
			
		String attribute = getProperty(DATA_ATTRIBUTE);
		if (dataBean == null || WebClientRuntime.isNull(attribute))
		{
			return value;
		}

		if (isdefault)
		{
			value = dataBean.getDefaultValue(attribute);
			if (value == null)
			{
				value = "";
			}
		}
		else
		{
			if (isquery)
			{
				value = dataBean.getQbe(getQbeNameWithPrepend());
				if (value == null) 
				{
					value = "";
				}
			}
			else
			{ 
				int row = getDataBeanRow();
				// A value the user chose to edit after an error is returned as it was typed until
				// render clears it; on a table it is only returned for the row it was typed on.
				if (editValue != null && (!isOnTableRow() || editRowValue == getDataBeanRow())) {
					// This is basically the user entered a bad value but marked it for editing so we're
					// returning this bad value back to the form until it can be successfully updated.
					return editValue;
				}
				if (row < 0)
				{
					value = dataBean.getString(attribute);
				}
				else
				{
					value = dataBean.getString(row, attribute);
				}
				
				// Masked values that are not empty are swapped for the configured mask string;
				// when no mask is configured the real value is returned.
				if(isMasked() && !WebClientRuntime.isNull(value)) {
					if(mask != null) {
						value = mask;
					}
				}
			}
		}
	  
		// Every leading backtick is removed, so "``abc" gives "abc".
		while (value.startsWith("`")){
			value = value.substring(1, value.length());
		}

		return value;
	}

	protected int getDataBeanRow() {
		int row = -1;
		try {
			String rowString = getControl().getRowNum();
			if (!WebClientRuntime.isNull(rowString)) {
				int rowProperty = Integer.parseInt(rowString);
				// A negative row number from the control means the data bean's current row is
				// used.
				if (rowProperty < 0) {
					rowProperty = getDataBean().getCurrentRow();
				}
				if (rowProperty >= 0) {
					// When table state flag 2048 is set, reading the row marks this component as
					// changed so it renders again.
					if(dataBean.getTableStateFlags().isFlagSet(2048L)) {
						setChangedFlag();
					}
					row = rowProperty;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return row;
	}
	
	public boolean getBoolean()
	{
		boolean b = false;
		if (!isMasked())
		{
			try
			{
				String attribute = getProperty(DATA_ATTRIBUTE);
				MboValueData mvd = getMboValueData(attribute);
				if (mvd != null && !mvd.isNull())
				{
					b = mvd.getDataAsBoolean();
				}
			}
			catch (Exception e)
			{
				System.out.println("Error getting data for control " + getControl().getId() + " in the app " + getWebClientSession().getCurrentAppId());
				e.printStackTrace();
			}
		}
		return b;

	}

	public void readOnlyCheck() throws MXException
	{
		if (isReadOnly())
		{			
			Object[] params = { getProperty(TITLE) };
			throw new MXApplicationException("jspmessages", "fieldreadonly", params);
		}
	}
	
	// isReadOnly determines if the input mode is readonly, the value is masked, page edits
	// are not allowed, or the bound value is readonly
	public boolean isReadOnly() {
		
		boolean readonly = false;
		// An input mode of readonly, a masked value, or an app that does not allow page edits
		// makes the field readonly; query fields skip the page-edit check.
		if (getInputModeWithoutPasswordPrefix().equals("readonly") || isMasked() || !(isquery || getPage().getAppInstance().allowPageEdits())) {
			readonly = true;
		}
		else if (!isdefault && !isquery && bound) {
			MboValueData mvd = getMboValueData();
			// With no Mbo data outside design mode the field is treated as readonly so nothing can
			// be typed into a missing value.
			if (mvd == null) {
				if(!getWebClientSession().getDesignmode()) {
					readonly = true;
				}
			}
			else {
				readonly = mvd.isReadOnly();
			}
		}
		return readonly;
	}
	
	public boolean isRequired() {
		boolean required = false;
		String inputMode = getInputModeWithoutPasswordPrefix();

		// The required and queryrequired input modes force required without reading the Mbo.
		if (inputMode.equals("required") || inputMode.equals("queryrequired")) {
			required = true;
		}
		else if (!isQuery() && bound) {
			MboValueData mvd = getMboValueData();

			if (mvd == null) {
				required = false;
			}
			else
				required = mvd.isRequired();
		}
		return required;
	}
	
	public String getLongDescription() {
		if (!bound)
		{
			return "";
		}

		String ldattr = getProperty(BoundComponentInstance.DATA_ATTRIBUTE);
		if (!ldattr.endsWith(LONGDESC_ATTRIBUTE_SUFFIX))
		{
			ldattr += LONGDESC_ATTRIBUTE_SUFFIX;
		}
		MboValueData mvd = getMboValueData(ldattr);
		if (mvd != null)
		{
			return mvd.getData();
		}

		return "";
	}
	
	public boolean hasLongDescription() {

		boolean hasLD = supportsLongDesc;
		
		if (supportsLongDesc) {
			// Long description is only reported when the attribute supports it and the text is not
			// empty.
			hasLD = !WebClientRuntime.isNull(this.getLongDescription());
			
			if (needsRender())
			{
				cachedLongDesc = hasLD;
			}
		}

		return hasLD;
	}	

	public int applink() throws RemoteException, MXException {
		WebClientSession wcs = getWebClientSession();

	    String linkedAppId = wcs.getCurrentEvent().getValueString();
		long uniqueid = -1;
		
		BoundComponentInstance linkedComponent = null;
		
		String linkedComponentId = getProperty("linkedcomponent");
		if (WebClientRuntime.isNull(linkedComponentId))
		{
			linkedComponentId = getProperty(ID);
			linkedComponent = this;
		}
		else
		{
			// The linked component id must name a BoundComponentInstance on the current page,
			// because the result is cast to that class without a check.
			linkedComponent = (BoundComponentInstance) app.getCurrentPage().getComponentInstance(linkedComponentId);
		}
		String value = linkedComponent.getString();
		String attribute = getProperty(DATA_ATTRIBUTE);

		if (!WebClientRuntime.isNull(attribute) && !WebClientRuntime.isNull(value))
		{
			MboRemote mbo = null;
			if (!isDefault() && !isQuery()) {
				mbo = dataBean.getMbo();
			}
			else {
				// Default and query components have no real current Mbo, so the zombie Mbo is used
				// for the smart find.
				mbo = dataBean.getZombie();
			}
			if (mbo != null)
			{
				MboSetRemote msr = mbo.smartFind(linkedAppId, attribute, linkedComponent.getString(), true);
				if (msr != null) {
					String completeWhereClause = msr.getCompleteWhere();
					// A where clause found by the smart find is handed to the target app through
					// the HTTP session; otherwise the unique id of the first match is put on the
					// URL.
					if (!WebClientRuntime.isNull(completeWhereClause)) {
						// Set the attribute for the startup where clause.
						wcs.getRequest().getSession().setAttribute("appstartupwhere", completeWhereClause);	
					}
					else {
						MboRemote mbo2 = msr.getMbo(0);
						if (mbo2 != null) {
							uniqueid = mbo2.getUniqueIDValue();
						}
					}
				}
			}
		}

	    dataBean.setReturnAttribute(attribute);
	    dataBean.setReturnComponent(linkedComponent);
	    dataBean.setReturnComponentId(linkedComponentId);
	    app.setAppLinkBean(dataBean);
	    if (linkedComponent.isReadOnly())
	    {
		    app.put("returninputR/O", "true");
	    }

		StringBuffer newUrl = new StringBuffer(wcs.getMaximoRequestURI());
		newUrl.append("?event=gotoapp&value=");
		newUrl.append(linkedAppId);
		// The uniqueid parameter is left off when nothing was found, since -1 means no match.
		if (uniqueid > -1)
		{
			newUrl.append("&uniqueid=");
			newUrl.append(uniqueid);
		}
		wcs.gotoApplink(newUrl.toString());
		return 1;
	}

	public int selectvalue() throws MXException {
		return showLookup(getLookupName());		
	}
	
	private int showLookup(String lookup) throws DOMException, MXException {
		if (!WebClientRuntime.isNull(lookup)) {
			WebClientSession wcs = getWebClientSession();
			String linkedComponentId = getProperty("linkedcomponent");
			if (WebClientRuntime.isNull(linkedComponentId))
			{
				linkedComponentId = getProperty(ID);
			}
			ComponentInstance linkedComp = getControl().getComponent(linkedComponentId);
			dataBean.setReturnComponent(linkedComp);
			// The return component is set twice, with the same value both times.
			dataBean.setReturnAttribute(linkedComp.getProperty(DATA_ATTRIBUTE));
			dataBean.setReturnComponent(linkedComp);
			dataBean.setReturnComponentId(linkedComponentId);
			boolean queryInput = isQuery();
			if (lookup.equalsIgnoreCase("datelookup"))
			{
				datelookup();
				return 1;
			}
			else
			{
				Element dialogElement = getDialogElement(lookup, queryInput);
				if (dialogElement != null) {
					PageInstance pi = app.createPageInstance(wcs, dialogElement, false);
				    
				    // Check to see if smart fill error exist lets put these in the lookup dialog as well
				    WebClientEvent event = wcs.getCurrentEvent();
				    
				    // A smart fill event moves the smart fill result set into the event and clears
				    // the error before the help element is added to the dialog.
				    if (event != null && "_smartfill".equals(event.getValue()))
				    {
				    	SetValueError error = getCurrentError();
				    	if (error instanceof SmartFillError)
				    	{
				    		SmartFillError sfError = (SmartFillError) error;
				    		event.setValue(sfError.getSmartFillMboSet());
				    	}
				    	removeError(error);
				    	
				    	
				    	Element helpElement = WebClientRuntime.getWebClientRuntime().getLibraryDescriptor("library", wcs).getElement("smartfillhelp");				    	
						pi.createControlInstance(helpElement, pi, 0);
				    }
				    
				    // Broadcast the datasrc instantiation and initialize events to the new lookup dialog
					try {
				    	
						pi.broadcastEvent(new WebClientEvent("instantiatedatasrc", getLookupDialogId(lookup, queryInput), null, wcs));
						DataBean dialogBean = pi.getDataBean();
						if (dialogBean != null) {
							// Loading the MboSet here means a failure closes the dialog and
							// reaches the caller, instead of showing an empty lookup.
							try {
								// Force the dialog's MboSet to load here
								dialogBean.getMboSet();
							}
							catch (MXException e) {
								app.popPage(pi, true);
								throw e;
							}
						}
						pi.broadcastEvent(new WebClientEvent("initialize", getLookupDialogId(lookup, queryInput), null, wcs));
					}
					catch (MXException e) {
						throw e;
					}
					catch (Throwable t) {
						app.popPage(pi, true);
						
						t.printStackTrace();
						return 0;
					}
				}
			}
		}
		return 1;
	}

	private String getLookupDialogId(String lookup, boolean queryInput) {
		// Query inputs use a separate dialog id, so "x" gives "query_lookup_x" in a query field
		// and "lookup_x" otherwise.
		return (queryInput ? "query_lookup_" : "lookup_") + lookup;
	}
	
	private Element getDialogElement(String lookup, boolean queryInput) throws DOMException {
		WebClientSession wcs = getWebClientSession();
		AppDescriptor ad = app.getAppDescriptor();
		String dialogId = getLookupDialogId(lookup, queryInput); 
		Element dialogElement = ad.getDialog(dialogId, wcs);
		// When the app has no dialog of that id, one is built from the shared lookup or
		// query_lookup template and the table from the lookups library.
		if (dialogElement == null) {
			LibraryDescriptor lookups = WebClientRuntime.getWebClientRuntime().getLibraryDescriptor("lookups", wcs);
			if (lookups != null) {
				 Element tableElement = lookups.getDialog(lookup, null);
				 if (tableElement != null) {
						//lock on tableElement doc to ensure only one thread manipulates this at a time
		        synchronized (tableElement.getOwnerDocument()) {
						String selectMode = tableElement.getAttribute("selectmode");
						if (!queryInput) {
							// A lookup whose table has selectmode "multiple" uses the query lookup
							// template even when the input is not a query.
							queryInput = selectMode != null && selectMode.equalsIgnoreCase("multiple");
						}
						dialogElement = ad.getDialog(queryInput ? "query_lookup" : "lookup", wcs);
						//lock on dialogElement doc to ensure only one thread manipulates this at a time
						synchronized (dialogElement.getOwnerDocument()) {
							 Element newDialogElement = (Element) dialogElement.cloneNode(false);
							 newDialogElement.setAttribute("id", dialogId);
							 NodeList children = dialogElement.getChildNodes();
							 for (int i = 0; i < children.getLength(); i++) {
								 if (children.item(i) instanceof Element) {
									 Element child = (Element) children.item(i);
									 if (child.getTagName().equalsIgnoreCase("lookup")) {
											Element cloneTableElement = (Element)tableElement.cloneNode(true);
											Node copyOfTheTable = newDialogElement.getOwnerDocument().importNode(cloneTableElement, true);	
											// A query lookup gets a selection column put before
											// the first tablecol of the copied table.
											if(queryInput){
												((Element)copyOfTheTable).setAttribute("selectmode","multiple");
												
												LibraryDescriptor ld = WebClientRuntime.getWebClientRuntime().getLibraryDescriptor("library", wcs);
												Element cloneQueryLookUpMultiSelectElement = (Element)ld.getElement("query_lookup_mult_sel").cloneNode(true);
												Node selectionBoxColumn = newDialogElement.getOwnerDocument().importNode(cloneQueryLookUpMultiSelectElement, true);
												Node firstColumnElement = WebClientRuntime.findElementByTagName((Element)copyOfTheTable,"tablecol");
												firstColumnElement.getParentNode().insertBefore(selectionBoxColumn, firstColumnElement);
											}
										    newDialogElement.appendChild(copyOfTheTable);
									} else {
										newDialogElement.appendChild(child.cloneNode(true));
									}
								 }
							 }
							 newDialogElement.setAttribute("datasrc", dialogId);
							 // Attributes missing from the template are copied from the lookup
							 // table, so values set on the template win.
							 if (WebClientRuntime.isNull(newDialogElement.getAttribute("orderby"))) {
								 newDialogElement.setAttribute("orderby", tableElement.getAttribute("orderby"));
							 }
							 if (WebClientRuntime.isNull(newDialogElement.getAttribute("whereclause"))) {
								 newDialogElement.setAttribute("whereclause", tableElement.getAttribute("whereclause"));
							 }
							 if (WebClientRuntime.isNull(newDialogElement.getAttribute("relationship"))) {
								 newDialogElement.setAttribute("relationship", tableElement.getAttribute("relationship"));
							 }
							 if (WebClientRuntime.isNull(newDialogElement.getAttribute("mboname"))) {
								 newDialogElement.setAttribute("mboname", tableElement.getAttribute("mboname"));
							 }
							 if (WebClientRuntime.isNull(newDialogElement.getAttribute("parentdatasrc"))) {
								 newDialogElement.setAttribute("parentdatasrc", tableElement.getAttribute("parentdatasrc"));
							 }
							 dialogElement = newDialogElement;
							} // end synchronized 2
				      } // end synchronized 1 
					}
			}
		}
		return dialogElement;
	}
	
	public boolean isOnCurrentRow() {
		if (dataBean == null) return true;	
		int currentRow = dataBean.getCurrentRow();
		
		// If the parent has a table row set, compare it against the current row of the dataBean
		String tableRow = getControl().getParentInstance().getRowNum();
		boolean current = true;
		if (!tableRow.equals("")) {
			// Non-empty parent row numbers must be numeric; an empty one means the component is
			// not on a table and counts as current.
			current = Integer.parseInt(tableRow) == currentRow;
		}
		return current;
	}
	
	public boolean isRowDeleted() {
		if (dataBean == null) return false;

		String tableRow = getControl().getRowNum();
		if (WebClientRuntime.isNull(tableRow)) return false; 
		else
		{
			int row = Integer.parseInt(tableRow);
			// A row the data bean does not have is reported as not deleted.
			if (!dataBean.hasRow(row)) return false;
			else
			{
				return dataBean.isRowDeleted(row);
			}
		}
	}
		
	public String getQbeNameWithPrepend () {
		String attribute = getProperty(DATA_ATTRIBUTE);
		if(!WebClientRuntime.isNull(prepend)) {
			// With a prepend value the QBE key has the form controlId/prepend/attribute, so query
			// fields of different controls on one attribute keep separate QBE values.
			return (getControl().getId()+ "/" + prepend + "/" + attribute);
		}
		
		return attribute;
	}
	
	/**
	 * Opens a profile dialog with its datasrc set from the dialog element's id, so opening
	 * one profile dialog doesn't change the datasrc of a previously opened one.  Similar
	 * to the method getDialogElement used for lookups.
	 */
	public int processProfile(String profileName) {
		WebClientSession wcs = getWebClientSession();
		AppDescriptor ad = app.getAppDescriptor();
		Element dialogElement = ad.getDialog(profileName, wcs);
		if (dialogElement != null) {
			//lock on dialogElement doc to ensure only one thread manipulates this at a time
			synchronized (dialogElement.getOwnerDocument()) {
				String id = dialogElement.getAttribute("id");
			    dialogElement.setAttribute("datasrc", id);
			    // This ensures that the dialog will not pick up it's datasrc from another
			    // existing profile dialog of the same name so nesting of profile dialogs will work
			    dialogElement.setAttribute("_forced_datasrc_", "true");
			    PageInstance pi = app.createPageInstance(wcs, dialogElement);
			    try {
			   	 pi.broadcastEvent(new WebClientEvent("initialize", profileName, null, wcs));
			    }
			    catch (Throwable t) {
				 	 t.printStackTrace();
				 	 return 0;
			    }
			}
		}
		return 1;
	}
	
	public DataBean getDataBean() {
		return dataBean;
	}
	
	public int exceptionhandled()
	{
		// Return the focus to where it should be and mark the data
		// as no longer valid.
		getControl().getPage().focusOnLast();
		setDataValid(false);
		return 1;
	}

	public int datelookup()
	{
		// We call the appropriate calendar popup based on the datatype
		String popupName = getDataType() == 4 ? "datetimepopup" : "datepopup";
		WebClientEvent popupevent = new WebClientEvent(popupName, getId(), null, getWebClientSession(), this);
		getWebClientSession().queueEvent(popupevent);

		return 1;
	}

	public String getLookupName() {
		String presentationDefinition = super.getLookupName();
		if (!WebClientRuntime.isNull(presentationDefinition)) {
			return presentationDefinition;
		}

		if (dataBean == null) {
			return "";
		}

		if (!bound) {
			return "";
		}

		MboValueData mvd = getMboValueData();

		if (mvd != null) {
			String lName = mvd.getLookupName();
			if (lName != null) {
				return mvd.getLookupName();			
			}
			else {
				// A query textbox on a type 12 attribute with no lookup gets the yes/no lookup
				// list.
				if (getControl().getType().equals("textbox") && isQuery()) {
					int mvdtype = mvd.getTypeAsInt();
					if (mvdtype == 12) {
						return "yornlookuplist";
					}
				}
			}
		}
		return "";
	}

	/**
	 * Returns the App Link name of the bound component.
	 * 
	 * @return the App Link name of the bound component.
	 */
	public String getApplink() {
		
		String presentationDefinition = super.getApplink();
		if (!WebClientRuntime.isNull(presentationDefinition)) {
			return presentationDefinition;
		}

		if (!bound) {
			return "";
		}

		MboValueData mvd = getMboValueData();
		if (mvd != null) {
			String [] links = mvd.getAppLink();
			
			StringBuffer applink = new StringBuffer("");
			if (links != null) {
				// Several app links are joined with commas, so links a and b give "a,b".
				for (int idx = 0; idx < links.length; idx++) {
					if (idx > 0) {
						applink.append(",");
					}
					applink.append(links[idx]);
				}
			}
			return applink.toString();			
		}
		
		return "";
	}

	public boolean isDefault()
	{
		return this.isdefault;
	}
	
	public boolean isQuery() {
		return this.isquery;
	}
	
	/**
	 * Looks up the dataBean for the control's datasrc and binds this component to it.
	 */	
	public void instantiatedatasrc()
	{
		AppInstance app = getWebClientSession().getCurrentApp();
		String datasrc = getControl().getDataSource();
		dataBean = app.getDataBean(datasrc);	
		if (dataBean != null) {
			dataBean.bindComponent(this);
		}
	}
	
	public int getDataType() {
		int ret = 0;
		try {
			// Any failure, including a missing attribute, gives type 0.
			if(dataBean == null) return ret;
			return dataBean.getMboValueInfo(getProperty(DATA_ATTRIBUTE)).getTypeAsInt();
		}
		catch (Throwable t) {
		}
		return ret;
	}

	public void cleanup()
	{
		if (dataBean != null) 
		{
			// The component is unbound from its data bean before its references are cleared so the
			// bean does not keep a link to a dead component.
			dataBean.unbindComponent(this);
		}
		super.cleanup();
		mvd = null;
		dataBean = null;
		componentLinkBack = null;
		clearErrors();
		cachedError = null;
		componentLinkBack = null;
		errorList = null;
		app = null;
	}
	
	private MboValueData getMboValueData() {
		// Table rows always read fresh Mbo data, since one component instance renders several rows
		// and the cache would hold the previous row.
		if (mvd == null || isOnTableRow()){
			mvd = getMboValueData(getProperty(DATA_ATTRIBUTE));
		}
		return mvd;
	}

	private MboValueData getMboValueData(String attribute) {
		// Return null for any invalid values
		if (!bound || dataBean == null || attribute == null) {
			return null;
		}

		try {
			// Query and default components read from the zombie Mbo rather than a real row.
			if (isquery || isdefault) {
				return dataBean.getZombieMboValueData(attribute);
			}

			if (isOnTableRow()) {
				int row = getDataBeanRow();
				if (row < 0)
					return null;
				return dataBean.getMboValueData(row, attribute);
			}

			return dataBean.getMboValueData(attribute);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public boolean isMasked()
	{
		boolean masked = false;
		String inputMode = getInputModeWithoutPasswordPrefix();

		if("masked".equalsIgnoreCase(inputMode)){
			masked = true;
		}
		else if (!isdefault && !isquery && bound) {
			try {
				String attribute = getProperty(DATA_ATTRIBUTE);
				if (isOnTableRow()) {
					int row = getDataBeanRow();
					if (row >= 0) {
						masked = dataBean.isMboHidden(row) || dataBean.isAttributeHidden(row, attribute);
					}
				}
				else {
					masked = dataBean.isMboHidden() || dataBean.isAttributeHidden(attribute);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The cached masked state is only updated while a render is due, so it matches what the
		// client was last sent.
		if (needsRender())
		{
			cachedMaskedState = masked;
		}
		return masked;
	}

	public void createChangedPropList()
	{
		super.createChangedPropList();

		if (hasPropertyChanged(TITLE))
		{
			// We're just checking for when the property gets nuked and has to
			// be regenerated from the underlying dataattribute
			if (WebClientRuntime.isNull(getProperty(TITLE)))
			{
				String attribute = getProperty(DATA_ATTRIBUTE);
				// For controlgroups and such there won't be a data attribute
				if (!WebClientRuntime.isNull(attribute))
				{
					try
					{
						MboValueInfoStatic mvi = dataBean.getMboValueInfo(attribute);
						String title = mvi.getTitle();
						String labelFormat = getProperty(LABELFORMAT);
						if (!WebClientRuntime.isNull(labelFormat))
							this.labelFormat = labelFormat;
						setProperty(TITLE, title);
						String label = getProperty(LABEL);
						if (!WebClientRuntime.isNull(label))
						{
							if (!WebClientRuntime.isNull(labelFormat))
								this.labelFormat = labelFormat;
							setProperty(TITLE, label);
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
			}
		}
	}
	
	public int render()
		throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
	{
		// The caches are refreshed before rendering so the next hasChanged compares against what
		// is sent now.
		if (needsRender()) {
			cachedError = getCurrentError();
			cachedDataValue = getString();
			
			cachedReadonlyState = isReadOnly();
			cachedRequiredState = isRequired();
			cachedLookup = getLookupName();
			cachedAppLink = getApplink();
		}

		// Recalculate the application required flag on the Mbo before rendering.
		requiredCheck();

		int ret = super.render();
		// After rendering, the cached Mbo data and error caches are cleared so the next request
		// reads fresh state.
		mvd = null;
		currentErrorSet = false;
		errorsEvaluated = false;
		if (errorList != null) {
			for (SetValueError error : errorList) {
				error.resetErrorChecked();
			}
		}
		// The edited value has been sent for its row, so getString goes back to the Mbo value.
		if (editValue != null && (!isOnTableRow() || editRowValue == getDataBeanRow())) {
			// The edited value has been rendered back to the client, so it no longer needs to be held here.
			editRowValue = -1;
			editValue = null;
		}
		return ret;
	}
	
	public String getDataValueInError() {
		return dataValueInError;
	}

	public void setDataValueInError(String s) {
		dataValueInError = s;
	}

	void setLinkBack(ComponentInstance comp) {
		componentLinkBack = comp;
	}
	
	public ComponentInstance getLinkBack()	{
		return componentLinkBack;
	}
	
	/**
	 * Returns true if the bound attribute is hidden and the Mbo itself is not hidden.
	 */
	public boolean dataRestrictionCheck(){
		boolean ret = false;
		try {
			if(!dataBean.isMboHidden()){
				ret = dataBean.isAttributeHidden(getProperty(DATA_ATTRIBUTE));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Increment the value of a date by 1 day and set it to input.
	 */
	public int increment() {
		int dataType = getDataType();
		Calendar currentCalendar;
		try{
			if(dataType == 3 || dataType == 5 || dataType == 4){
				currentCalendar = Calendar.getInstance(getWebClientSession().getTimeZone(),getWebClientSession().getLocale());
				currentCalendar.setLenient(false);
				Date attributeDataValue = dataBean.getDate(getProperty(DATA_ATTRIBUTE));
				if(attributeDataValue != null) currentCalendar.setTime(attributeDataValue);
				currentCalendar.add(Calendar.DAY_OF_MONTH, 1);
						
				if(dataBean != null){
					dataBean.setDate(this, currentCalendar.getTime());
				}
			} else{
				return 1;
			}
		}
		catch (MXException mx) {
			getWebClientSession().showMessageBox(mx);
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
		return 1;
	}
	
	public int decrement() throws MXException {
		int dataType = getDataType();
		Calendar currentCalendar;
		try {
			if(dataType == 3 || dataType == 5 || dataType == 4){
				currentCalendar = Calendar.getInstance(getWebClientSession().getTimeZone(),getWebClientSession().getLocale());
				currentCalendar.setLenient(false);
				Date attributeDataValue = dataBean.getDate(getProperty(DATA_ATTRIBUTE));
				if(attributeDataValue != null) currentCalendar.setTime(attributeDataValue);
				currentCalendar.add(Calendar.DAY_OF_MONTH, -1);
				if(dataBean != null){
					dataBean.setDate(this, currentCalendar.getTime());
				}
			} else{
				return 1;
			}
		} catch (MXException mx) {
			getWebClientSession().showMessageBox(mx);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 1;
	}
	
	public int setcurrentdate() throws MXException {
		int dataType = getDataType();
		Calendar currentCalendar;
		try{
			if(dataType == 3 || dataType == 5 || dataType == 4){
				currentCalendar = Calendar.getInstance(getWebClientSession().getTimeZone(),getWebClientSession().getLocale());
				currentCalendar.setLenient(false);
				Date attributeDataValue = dataBean.getDate(getProperty(DATA_ATTRIBUTE));
				currentCalendar.setTime(new Date());
				if(dataBean != null){
					dataBean.setDate(this, currentCalendar.getTime());
				}
			} else{
				return 1;
			}
		} catch (MXException mx) {
			getWebClientSession().showMessageBox(mx);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 1;
	}
	
	public void setBoundAsRequired()
	{
		dataBean.madeRequiredConditionally(getProperty(DATA_ATTRIBUTE));
	}
	
	protected void requiredCheck() {
		if (!bound) {
			return;
		}

		String dataAttribute = getProperty(DATA_ATTRIBUTE);
		if (dataAttribute.length() == 0) {
			return;
		}

		// Pop out on setting required if we don't need to change the value
		// or if this component doesn't hold the data.
		ControlInstance control = getControl();

		// The application required flag is only recalculated when the input mode, the display or
		// the control's render state changed, since it means reading and maybe changing the Mbo.
		if (control.hasChangedConditionally("inputmode")
				|| control.hasPropertyChanged("inputmode") 
				|| control.hasPropertyChanged("display")
				|| control.needsRender()) {
			MboRemote mbo = null;
			int row = -1;
			boolean onTable = isOnTableRow();
			if (onTable)
				row = getDataBeanRow();

			try {
				if (row < 0)
					mbo = dataBean.getMbo();
				else
					mbo = dataBean.getMbo(row);
				if (mbo != null) {
					MboValueData mvd = mbo.getMboValueData(dataAttribute);
					// A component counts as required only when its input mode contains "required"
					// and the control is visible, so a hidden required field does not block a
					// save.
					boolean componentRequired = (getInputMode().indexOf("required") >= 0) && control.isVisible();
					if (componentRequired != mvd.isApplicationRequired()) {
						mbo.setApplicationRequired(dataAttribute, componentRequired);
						dataBean.refreshTable();

					}
					// The cached Mbo data is cleared because setApplicationRequired may have
					// changed what it reports.
					this.mvd = null;
				}
			} catch (MXException ex) {
				ex.printStackTrace();
			} catch (RemoteException re) {
				re.printStackTrace();
			}
		}
	}

	public int popexception() throws IOException, MXException{
		
		boolean ispassword = isPasswordField();
		
		if (isOnTableRow())	{
			// This is to ensure the currentrow is set properly so WebClientEvent.getRow()
			// is set properly
			WebClientEvent event = webClientSession.getCurrentEvent();
			int row = event.getRow();
			// The current row is moved to the event's row so the error shown is the one for the
			// clicked row.
			if (row >= 0 && row != dataBean.getCurrentRow()) {
				dataBean.setCurrentRow(row);
			}
		}

		SetValueError currentError = getCurrentError();
		if (currentError == null) {
			// The error went away so there is nothing to show.
			return 1;
		}
		MXException asynchException = currentError.getException();
		String exception = "";
		String icon = "";
		int buttonOptions = 0;
		if (asynchException != null) {
			exception = webClientSession.getMessage(asynchException);
			if (asynchException instanceof MXApplicationYesNoCancelException) {
				MaxMessage msg = webClientSession.getMaxMessage(asynchException);
				if (msg != null) {
					buttonOptions = msg.getOptions();
				}
			}
		}
		else if (this.hasWarnings()){
			exception = this.getWarningMessages();
		}
		
		int exceptiontype = currentError.getErrorType();

		icon = getExcDialogIcon(exceptiontype);
		
		JSONObject exeData = new JSONObject();
		
		int eventRow = getWebClientSession().getCurrentEvent().getRow();
		String renderId = getRenderId();
		
		if (isOnTableRow())
		{
			renderId = WebClientRuntime.addRowMarker(renderId, eventRow);
		}
		
		exeData.put("fieldid", renderId);
		exeData.put("exceptiontype", exceptiontype);
		exeData.put("msgoptions",buttonOptions);
		exeData.put("dialogicon", icon);
		
		boolean iswarning = false;
		boolean iserror = false;
		
		// Type 0 sends the current value, types 2, 3 and 4 send the rejected entered value, and
		// password fields always send the mask so the real text never goes to the client.
		switch(exceptiontype){
			case 0:
				iswarning = true;
				iserror = false;
				if(ispassword){
					exeData.put("processvalue", mask);
				} else {
					exeData.put("processvalue", WebClientRuntime.makesafevalue(this.getString()));
				}
				break;
			case 2:
			case 4:
				iswarning = false;
				iserror = false;
				if(ispassword){
					exeData.put("processvalue", mask);
				} else {
					// processvalue is the value entered by the user that failed validation
					exeData.put("processvalue", WebClientRuntime.makesafevalue(currentError.getEnteredValue()));
				}
				break;
			case 3:
				iswarning = false;
				iserror = true;
				if(ispassword){
					 exeData.put("processvalue", mask);						
				} else {
					exeData.put("processvalue", WebClientRuntime.makesafevalue(currentError.getEnteredValue()));
				}
				break;
		}
		
		exception = WebClientRuntime.makesafevalue(exception);
		// The message is escaped before it is wrapped, so the inserted break tags are kept as
		// markup, about 60 characters a line.
		exception = WebClientRuntime.wrapText(exception, "<br/>", 60);
		exeData.put("exception", exception);
		exeData.put("iswarning", iswarning);
		exeData.put("iserror", iserror);
		
		if (webClientSession.getDebug())
		{
			System.out.println("<!-- Boundcomponentinstance#popexception exeData = " + exeData.toString() + " ->");
		}	
		
		try{
			HttpServletResponse response = webClientSession.getResponse();
			PrintWriter writer = null;
			// The JSON is written straight to the response, which is then closed, so nothing else
			// can be written for this request.
			response.setContentType("application/json");
			response.setCharacterEncoding("utf-8");
			writer = response.getWriter();
			writer.println(exeData.toString());
			writer.flush();
			writer.close();
		}
		catch(IOException ex){
			if (webClientSession.getDebug())
			{
				ex.printStackTrace();
			}
			System.out.println("<!-- Exception in Boundcomponentinstance#popexception. Popexception could not be processed " + ex.getMessage() + " ->");
		}
		
		return 1;
	}
	
	public int getExceptionType() {
		SetValueError error = getCurrentError();
		if (error != null) {
			return error.getErrorType();
		}
		return -1;
	}
	/**
	 * Removes the error from this component, invalidates it and clears the
	 * application error in the databean.
	 */
	private void removeError(final SetValueError error)
	{
		if (error != null && errorList != null) {
			errorList.remove(error);
			if (error == currentError) {
				currentError = null;
			}
			error.invalidate();
			
			// It has to be invalidated before the call to set error to null
			try {
				dataBean.setApplicationError(getProperty(DATA_ATTRIBUTE), getDataBeanRow(), null);
			}
			catch (MXException e) {
			}
		}
	}

	private void removeError()
	{
		removeError(getCurrentError());
	}
	/**
	 * This will return any warnings associated with the current error.
	 */
	public String getWarningMessages() {
		String msgs = "";
		if (!hasWarnings()) {
			return msgs;
		}
		
		StringBuffer allWarnings = new StringBuffer("");

		for (MXException warning : currentError.getWarnings()) {
			String wmsg = getWebClientSession().getMessage(warning);
			allWarnings.append(wmsg);
			// A newline is added after each warning only when the error list is empty.
			if (errorList.isEmpty()) {
				allWarnings.append("\n");
			}
		}
		
		msgs = allWarnings.toString();
		return msgs;
	}
	
	public int processAsyncYesNoCancel() {
		AppInstance app = webClientSession.getCurrentApp();

		SetValueError error = getCurrentError();
		MXException mxe = error.getException();

		if (mxe instanceof MXApplicationYesNoCancelException) {
			if (((MXApplicationYesNoCancelException)mxe).getContinueEvents() > 0) {
				// The original event is set on the current page so it can be processed as an
				// additional event.
				app.getCurrentPage().put("YNCAdditionalEvent", webClientSession.getOriginalEvent());
			}
		}
		
		// The event value must be a number or parseInt throws.
		int msgReturn = Integer.parseInt(webClientSession.getCurrentEvent().getValueString());
		processMsgReturn(msgReturn);
		return 1;
		
	}
			
	private void processMsgReturn(int msgReturn)
	{
		SetValueError error = getCurrentError();
		MXException mxe;
		if (error != null)
		{
			mxe = error.getException();

			// In the case of a yes/no/cancel we just clear the error on this return value
			if (msgReturn == 1 && mxe instanceof MXApplicationYesNoCancelException)
			{
				removeError();
				return;
			}
			
			webClientSession.setUserInput(mxe, msgReturn);

			// Reset the event status and queue the associated event again with the message return.
			WebClientEvent event = error.getAssociatedEvent();
			if (event != null){
				event.setStatus(1);
				event.setMessageReturn(msgReturn);
				if (mxe instanceof MXApplicationYesNoCancelException) {
					event.setMessageReturnId(((MXApplicationYesNoCancelException)mxe).getId());
				}

				// If the event's target can't be found on the current page, use the target
				// of the current event instead.
				if (webClientSession.getCurrentPage().getComponentInstance(event.getTargetId()) == null) {
					// The target id is changed on the queued event itself, because its original
					// component is no longer on the current page.
					event.targetId = webClientSession.getCurrentEvent().getTargetId();
				}
				
				webClientSession.queueEvent(event);
			}			
		}
	}
	
	public int processRevert()
	{
		SetValueError error = getCurrentError();
		if (error != null)
		{
			try {
				// Only warnings, type 0, wrote a value to the Mbo, so only they have a previous
				// value to write back.
				if (error.getErrorType() == 0) {
					dataBean.setValue(getProperty(BoundComponentInstance.DATA_ATTRIBUTE), error.getPreviousValue());
				}
	
				removeError(error);
				changedFlag = true;
				// This needs to be set to ensure the client doesn't fire an _setvalue which it would do since
				// the current value in the browser is different than the one on the backend.
				revertvalue = true;
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}

		return 1;
	}
	
	public int processIgnoreWarning()
	{
		removeError();
		changedFlag = true;
		return 1;
	}
	
	public int processEdit() {
		SetValueError curError = getCurrentError();
		
		if (curError != null) {
				changedFlag = true;
				// Remember the row and the entered value so the value is shown again
				// while it is being edited
				editRowValue = curError.getRow(); 
				editValue = curError.getEnteredValue();
				getWebClientSession().setErrorFieldFocus(getId(), false);
				removeError(curError);
		}
		return 1;
	}
	
	public boolean isRevert()
	{
		return this.revertvalue;
	}
	public void resetIsRevert()
	{
		this.revertvalue = false;
	}
	
	public boolean hasWarnings() {
		SetValueError error = getCurrentError();
		return (error != null && error.getErrorType() == 0);
	}
	
	// Returns the error for the current row of this component.  The result is cached in
	// currentError until the row changes or the component is rendered again.
	public SetValueError getCurrentError() {
		if (!bound || isQuery() || isDefault()){
			return currentError;
		}

		int row = getDataBeanRow();

		if (row < 0) {
			row = dataBean.getCurrentRow();
		}
		// The error is found again when the cache was cleared by render or retryErrorValues, or
		// when the component now points at a different row; otherwise the cached currentError is
		// returned without touching the list.
		if (!currentErrorSet || row != currentErrorRow) {
			currentError = null;
			if (errorList != null && !errorList.isEmpty()) {
				try {
					MboSetRemote componentMboSet = dataBean.getMboSet();
					MboSetRemote errorMboSet = null;
					SetValueError error;
					int errorRow = -1;
					for (Iterator errorIterator = errorList.iterator(); errorIterator.hasNext();) {
						error = (SetValueError) errorIterator.next();

						errorMboSet = error.getMboSet();
						errorRow = error.getRow();
						// Matching needs both the row and the same MboSet object, so an error
						// logged against a row of another set never shows on this component even
						// when the row number is the same.
						if ((row == errorRow) && errorMboSet == componentMboSet) {
							currentError = error;
							break;
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (MXException e) {
					e.printStackTrace();
				}
			}

			// If no error was found in the list, check the MBO for an application error and pick up the
			// matching error from the master list.
			if (currentError == null) {
				String attribute = getProperty(DATA_ATTRIBUTE);
				try {
					MboValueData mvd = dataBean.getMboValueData(row, attribute);
					if (mvd != null) {
						ApplicationError appError = mvd.getApplicationError();
						if (appError != null) {
							currentError = app.getErrorFromMasterList(appError);
							// An application error that the master list does not know, or whose
							// error type is -1, is cleared from the Mbo instead of being adopted,
							// so a stale marker cannot keep the field flagged.
							if (currentError == null || currentError.getErrorType() == -1) {
								// This should trigger just a proper clear of the app specific error
								dataBean.setApplicationError(attribute, row, null);
							} else {
								if (errorList == null) {
									errorList = new ArrayList<SetValueError>();
								}
								errorList.add(currentError);
							}
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (MXException e) {
					e.printStackTrace();
				}
			}
			// The row is cached even when no error was found, so later calls for the same row
			// return null without scanning the list or the Mbo again.
			currentErrorSet = true;
			currentErrorRow = row;
		}
		return currentError;
	}
	
	private void addError(SetValueError error) {
		if (errorList == null) {
			errorList = new ArrayList<SetValueError>();	
		}
		errorList.add(error);
		errorsEvaluated = false;
		
		int row = getDataBeanRow();
		if (row < 0) {
			row = dataBean.getCurrentRow();
		}
		
		if (error.getRow() == row) {
			currentError = error;
			currentErrorSet = true;
			currentErrorRow = row;	
		}

		// For a YNC we want to set a property on the app that points to the single Event so we'll know what
		// gets to be re-fired.
		if (error.getException() instanceof MXApplicationYesNoCancelException) {
			WebClientSession wcs = getWebClientSession();
			app.put("originalMessageEvent", wcs.getCurrentEvent());
		}
		
		error.notifyMbo();
		app.addErrorToMasterList(error);
		app.setRetryErrorValues(false);
		getControl().childHasError(this, error);
    }
	
	/**
	 * Adds an error to this component, replacing an existing error bound to the same Mbo.
	 */
	public void addSetValueError(SetValueError error) {
		if (error == null) {
			return;
		}
		
		if (errorList != null) {
			SetValueError existingError;
			for (Iterator errorIterator = errorList.iterator(); errorIterator.hasNext();) {
				existingError = (SetValueError) errorIterator.next();
				// At most one existing error is replaced, the first one bound to the same Mbo.
				if (existingError.boundToSameMbo(error)) {
					removeError(existingError);
					break;
				}
			}
		}
		error.setInitialComponent(this);
		addError(error);
	}
	
	public void addAttributeError(ERMAttributeError attributeError) {
		SetValueError newError = new SetValueError(attributeError, this);	
		
		// A required error replaces only an error of type 1 or -1 on the same Mbo; any other
		// existing error is kept and the new required error is dropped.
		if (errorList != null && attributeError.getErrorType() == ERMAttributeError.ErrorType.REQUIRED) {
			// Required errors only replace errors of type 1 or -1
			SetValueError existingError;
			for (Iterator errorIterator = errorList.iterator(); errorIterator.hasNext();) {
				existingError = (SetValueError) errorIterator.next();
				if (existingError.boundToSameMbo(newError)) {
					int errorType = existingError.getErrorType();
					if (errorType == 1 || errorType == -1) {
						removeError(existingError);
						break;
					}
					else {
						newError.invalidate();
						return;
					}
				}		
			}
		}

		addError(newError);
	}
	
	public List<MXException> getWarningList() {
		SetValueError error = getCurrentError();
		return (error != null && error.getErrorType() == 0 ? error.getWarnings() : null);	
	}
	
	public int getHighestErrorLevel() {
		if (!errorsEvaluated) {
			SetValueError error;
			highestErrorLevel = -1;
			if (errorList != null) {
				// The list is walked from the end so removing type -1 errors does not skip the
				// next element.
				for (int i = errorList.size() - 1; i >= 0; i--) {
					error = errorList.get(i);
					// Remove any removed errors
					if (error.getErrorType() == -1) {
						error.invalidate();
						errorList.remove(i);
					}
					else {
						highestErrorLevel = error.hasHigherError(highestErrorLevel);
					}
				}
			}
		}
		errorsEvaluated = true;
		return highestErrorLevel;
	}
	
	public void clearErrors() {
		if (errorList != null) {
			SetValueError error;
			while (errorList.size() > 0) {
				// Use remove here so the error gets removed from the list
				error = errorList.remove(0);
				// Only invalidate errors that were originally added by this component
				if (error.getInitialComponent() == this) {
					error.invalidate();
				}
			}
		}		
		errorsEvaluated = true;
		highestErrorLevel = -1;
		currentError = null;
		currentErrorSet = true;
		currentErrorRow = -1;
	}

	public String getExcDialogIcon(int exceptionType){
		String icon;
		switch(exceptionType){
			case 0:
				icon = "st_MessageWarning.png";
				break;
			case 1:
			case 3:
				icon = "st_MessageCritical.png";
				break;
			case 2:
				icon = "st_MessageQuestion.png";
				break;
			case 4:
				icon = "st_MessageSmartfill.png";
				break;
			default:
				icon = "st_MessageInformation.png";
				break;
		}
		return getWebClientSession().getImageSourcePath() + icon;
	}
	
	public boolean isPasswordField()
	{
		String desinputmode = getProperty("descinputmode");
		if(desinputmode != null && desinputmode.equalsIgnoreCase("password")){
			return true;
		}
		String inputmode = getInputMode();
		if(inputmode != null && inputmode.startsWith("password")){
			return true;
		}
		return false;
	}
	
	public boolean retryErrorValues() {
		if (errorList != null) {
			String attribute = getProperty(BoundComponentInstance.DATA_ATTRIBUTE);
			currentError = null;
			currentErrorSet = false;
			errorsEvaluated = false;

			// The errors are looped over a copy because the real list is rebuilt during the loop
			// with kept, retried and new errors.
			List<SetValueError> loopList = new ArrayList<SetValueError>(errorList);
			errorList.clear();
			SetValueError error;
			Iterator errorIterator = loopList.iterator();
			int row, errorType;
			MboSetRemote mboSet;
			MboRemote mbo;
			String enteredValue;
			SetValueError svError = null;
			WebClientEvent associatedEvent;
			WebClientSession wcs = getWebClientSession();
			WebClientEvent currentEvent = wcs.getCurrentEvent();
			
			while (errorIterator.hasNext()) {
				error = (SetValueError)errorIterator.next();
				error.resetErrorChecked();
				errorType = error.getErrorType();
				if (errorType == -1) {
					continue;
				}
				// Only error types 3, 4 and 2 are retried; all others are kept as they are.
				if (errorType != 3 &&
					errorType != 4 &&
					errorType != 2) {
					errorList.add(error);
					error.resetErrorChecked();
					continue;	
				}
				try {
					mboSet = error.getMboSet();
					row = error.getRow();
					// An error whose row no longer exists in its MboSet is dropped.
					if (mboSet == null || mboSet.getSize() <= row) {
						// The error's Mbo is no longer available, so the error is dropped.
						error.invalidate();
						continue;
					}
					
					// Keep errors on a different MboSet for the current row as they are
					if(!mboSet.equals(dataBean.getMboSet()) && row == dataBean.getCurrentRow()) {
						errorList.add(error);
						continue;
					}
					mbo = mboSet.getMbo(row);
					enteredValue = error.getEnteredValue();
					associatedEvent = error.getAssociatedEvent();
					// Each retry runs as the error's own event so the set value behaves as it did
					// when the value was typed; the real current event is put back after the loop.
					wcs.setCurrentEvent(associatedEvent);

					if (!isReadOnly()) {
						boolean valueSet = false;
						if (isSmartFillEnabled(mbo.getMboValueData(attribute))) {
							MboSetRemote msr = null;
							MboRemote sfMbo = null;
							try {
								msr = dataBean.smartFill(row, attribute, enteredValue, false);
								if (msr != null) {
									sfMbo = msr.getMbo(0);
									// No smart fill match sets the typed value with flag 16 so the
									// usual validation error is raised again.
									if (sfMbo == null) {
										// This will set this value and newly generate the exception
										dataBean.setValue(row, attribute, enteredValue, 16L);
									} else if (msr.getMbo(1) == null) {
										// A single match is set directly from the Mbo
										dataBean.setValue(row, attribute, sfMbo);
										valueSet = true;
									} else {
										// More than one match was found
										Object[] params = { enteredValue };
										MXException mxe = new MXApplicationWarningException("asynch", "morethanone", params);
										svError = new SmartFillError(attribute, mxe, dataBean, row, mboSet);
									}
								}
							} catch (MXApplicationException e) {
								// Use the process value of the Mbo as the entered value if there is one
								String processValue = mbo.getMboValueData(attribute).getProcessValue();
								if (!WebClientRuntime.isNullCheck(processValue)) {
									enteredValue = processValue;
								}
								if (associatedEvent != null && sfMbo != null) {
									associatedEvent.setValue(sfMbo);
								}
								svError = new SetValueError(attribute,e, dataBean, row, mboSet);
							} finally {
								// A smart fill result set is cleaned up unless it has changes to
								// save.
								if (msr != null && !msr.toBeSaved()) {
									msr.cleanup();
								}
							}
						}

						if (!valueSet && svError == null) {
							try {
								dataBean.setValue(row, attribute, enteredValue, 16L);
							} catch (MXApplicationException mxe) {
								svError = new SetValueError(attribute,mxe, dataBean, row, mboSet);
							}
						}
					}
					if (svError != null) {
						svError.setEnteredValue(enteredValue);
						svError.setAssociatedEvent(associatedEvent);
						svError.setInitialComponent(this);
						svError.setPreviousValue(error.getPreviousValue());
						errorList.add(svError);
						mbo.setApplicationError(attribute, svError.getApplicationError());
						// Also add this to the master error list.
						app.addErrorToMasterList(svError);
						// svError is cleared so the next error in the loop does not pick it up.
						svError = null;
					}
					error.invalidate();
				}
				catch (Exception e) {
					// If any error occurs we need to get this error object back out into
					// the list for any future use.
					errorList.add(error);
				}
			}
			wcs.setCurrentEvent(currentEvent);
			if (dataBean.boundToTable()) {
				dataBean.refreshTable();
			} else {
				dataBean.fireDataChangedEvent();
				app.setRetryErrorValues(false);
			}
		}
		
		// Returns true if any errors remain on this component
		return errorList != null && !errorList.isEmpty();
	}
	
	/**
	 * Returns the error of this component whose application error matches the one on the given row.
	 */
	public SetValueError getErrorForRow(int row) {
		if (errorList == null || errorList.isEmpty()) {
			return null;
		}
		try {
			MboSetRemote componentMboSet = dataBean.getMboSet();
			MboRemote mbo = componentMboSet.getMbo(row);
			MboValueData mvd = mbo.getMboValueData(getProperty(DATA_ATTRIBUTE));
			ApplicationError appError = mvd.getApplicationError();
			if (appError!= null) {
				SetValueError error;
				for (Iterator errorIterator = errorList.iterator(); errorIterator.hasNext();) {
					error = (SetValueError) errorIterator.next();
					if (appError.equals(error.getApplicationError())) {
						return error;
					}
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (MXException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public boolean isSmartFillEnabled(final MboValueData mvd) {
		if (WebClientRuntime.getWebClientProperty("webclient.smartfill", "on").equals("on")) {
			// Check for a presentation value first
			ControlInstance control = getControl();
			if (!"true".equals(control.getProperty("smartfilloff"))){
				String lookup = control.getProperty("lookup");//checks for instance override of lookup first
				if(WebClientRuntime.isNull(lookup) && mvd != null){//falls back to Mbo lookup
					lookup = mvd.getLookupName();
				}
			    // Long description, date and GL navigator lookups never use smart fill, and the
			    // webclient.smartfill property turns it off everywhere.
			    return !WebClientRuntime.isNull(lookup) && !lookup.equalsIgnoreCase("longdesc") && !lookup.equalsIgnoreCase("datelookup") && !lookup.equalsIgnoreCase("glnavigator");
			}
		}
		return false;
	}
	
}
