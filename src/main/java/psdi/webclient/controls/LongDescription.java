/*
 * A rich-text dialog control that edits the long description of the text field linked to the image
 * that raised the current event. initializeValues runs once, triggered by whichever of initialize,
 * getDataAttribute or getControlBean is called first. It takes its label, attribute, read-only
 * state and data source from the linked and source components, and records the starting value.
 * Reset returns the field to resetValue, which updateResetValue can move forward. Cancel restores
 * the value captured when the dialog opened and closes the dialog. Reset, clear and spellcheck
 * respect the read-only input mode.
 */
package psdi.webclient.controls;

import java.rmi.RemoteException;
import java.util.Iterator;

import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.BaseInstance;
import psdi.webclient.system.controller.BoundComponentInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.mbo.MboConstants;

public class LongDescription extends RichTextControl {
	private String pageId;
	private String originalLongDescValue = "";
	private String resetValue = "";
	
	private String dataAttribute;
	private DataBean controlBean;
	
	/**
	 * Set only at the end of initializeValues, so an early return leaves it false and later
	 * getters retry the setup.
	 */
	private boolean initialized;

	@Override
	public void initialize() {
        super.initialize();
		if (!initialized)	
			initializeValues();
	}
	
	/**
	 * Needs the current event's source to be a BoundComponentInstance that has a linked component;
	 * without one it prints an error and returns before any field is set.
	 */
	protected void initializeValues() {
		pageId = getWebClientSession().getCurrentPageId();
    	
		WebClientEvent currentEvent = getWebClientSession().getCurrentEvent();
		BoundComponentInstance sourceComponentInstance = (BoundComponentInstance) currentEvent.getSourceComponentInstance();
    	BoundComponentInstance linkedComponentInstance = (BoundComponentInstance) sourceComponentInstance.getLinkedComponentInstance();
    	if(linkedComponentInstance == null) {
    		System.out.println("FATAL ERROR in LongDesciption control configuration.  Image must be linked to textbox component in source control definition.");
    		return;
    	}
		
		setProperty("label", linkedComponentInstance.getString());

		// For example, linked attribute "DESCRIPTION" gives "DESCRIPTION_longdescription".
		dataAttribute = linkedComponentInstance.getProperty("dataattribute")+"_longdescription";	
		setProperty("dataattribute", dataAttribute);
		
		
	    //
	    // determine whether control should be marked as read-only
	    // 
		String inputmode=linkedComponentInstance.getProperty("inputmode");
		AppInstance app = getWebClientSession().getCurrentApp();
	    // Read-only is forced on the application page when the user lacks save access. Otherwise
	    // the linked inputmode applies first, and then longdescreadonly "true" or "false"
	    // overrides it.
	    if ( linkedComponentInstance.getPage() == app.getApplicationPage()
	    	 && !app.hasSaveAccess() )
	    {
	    	setProperty("inputmode", "readonly");
	    }
	    else
	    {
	    	if (inputmode!=null && inputmode.toLowerCase().indexOf("readonly")>-1)
	    	{
	    		setProperty("inputmode", "readonly");
	    	}
			//
			// check override param longdescreadonly (true | false)
			//
	    	inputmode=linkedComponentInstance.getProperty("longdescreadonly");
			if (inputmode!=null)
			{
				if (inputmode.equalsIgnoreCase("true"))
				{
					setProperty("inputmode", "readonly");
				}
				else
				if (inputmode.equalsIgnoreCase("false"))
				{
					setProperty("inputmode", "");	// in case linked control set to readonly
				}
			}
	    }
	    // In read-only mode, disables the push buttons inside child button groups.
	    if(getProperty("inputmode").toLowerCase().indexOf("readonly")>-1)
	    	{
		        for (Iterator<BaseInstance> children = getChildren().iterator(); children.hasNext();)
				{
			        ControlInstance controlInst = (ControlInstance)children.next();
			        if (controlInst instanceof ButtonGroup)
			        	{
				          for (Iterator<BaseInstance> buttons = controlInst.getChildren().iterator(); buttons.hasNext();)
					    	{
						        ControlInstance buttonGrpChild = (ControlInstance)buttons.next();
						        if (buttonGrpChild instanceof Pushbutton)
						        	buttonGrpChild.setDisabled(true);
						    }
						}
				}
	    	}
		controlBean = sourceComponentInstance.getDataBean();
		setProperty("datasrc",controlBean.getId());		
		// The same starting value seeds both the cancel value and the reset value.
		originalLongDescValue = controlBean.getString(dataAttribute);
		resetValue = originalLongDescValue;
		initialized = true;
	}
	
	@Override
	public String getDataAttribute() {
		if (!initialized)	
			initializeValues();
		return dataAttribute;
	}
	
	@Override
	public DataBean getControlBean() {
		if (!initialized)	
			initializeValues();
		return controlBean;
	}
	
	@Override
	public String getCurrentValue() {		
		return getControlBean().getString(getDataAttribute());
	}
	
	/**
	 * Mobile apps get a textarea or a viewer depending on "rendertextarea"; desktop apps get the
	 * rich-text editor.
	 */
	protected String getEditableComponent() {
		if (getWebClientSession().getCurrentApp().isMobile()) {			
			if ("true".equals(getProperty("rendertextarea")))
				return "-longdescription_textarea";
			else
				return "-longdescription_richtextviewer";

		}
		else
			return "-longdescription_richtexteditor";
	}
	
	/**
	 * Read-only mode throws the "fieldreadonly" message with the field title. A RemoteException
	 * from getTitle goes to the bean's handler instead.
	 */
	public int resetvalue() throws MXException {
		if (getProperty("inputmode").equalsIgnoreCase("readonly"))
        {
            try {
        		Object[] p = { controlBean.getTitle(dataAttribute.toUpperCase()) };
                throw new MXApplicationException("jspmessages", "fieldreadonly", p);
            }
            catch (RemoteException e) {
                controlBean.handleRemoteException(e);
            }
        }
		else
		{
			getControlBean().setValue(getDataAttribute(), resetValue);  
		}	 
		return 1;
	}
	
	/**
	 * Applies the same read-only rule as resetvalue, and otherwise sets the value to an empty
	 * string.
	 */
	public int clearvalue() throws MXException {
		if (getProperty("inputmode").equalsIgnoreCase("readonly"))
        {
            try {
        		Object[] p = { controlBean.getTitle(dataAttribute.toUpperCase()) };
                throw new MXApplicationException("jspmessages", "fieldreadonly", p);
            }
            catch (RemoteException e) {
                controlBean.handleRemoteException(e);
            }
        }
		else
			getControlBean().setValue(getDataAttribute(), "");		
		
		return 1;
	}
	
	public int savechanges() {
        return WebClientRuntime.sendEvent(new WebClientEvent("dialogclose", pageId, null, getWebClientSession()));
	}
	
	/**
	 * NOACCESSCHECK lets the original value be written back even when access checks would refuse
	 * it, and then the dialog closes.
	 */
	public int dialogcancel() throws MXException {
		getControlBean().setValue(getDataAttribute(), originalLongDescValue, MboConstants.NOACCESSCHECK);
        WebClientRuntime.sendEvent(new WebClientEvent("dialogclose", pageId, null, getWebClientSession()));
        return 1;
	}
	
	/**
	 * Opens the spellcheck dialog only when the control is editable and the value is non-empty.
	 */
	@Override
	public int spellcheck() {
		if(getProperty("inputmode").equalsIgnoreCase("readonly"))
			return 1;
		String value = controlBean.getString(dataAttribute);
		if (value != null && !value.equals("")) {
        	WebClientRuntime.sendEvent(new WebClientEvent("spellcheck_dialog", getId(), this, getWebClientSession()));
		}
		return 1;
	}
	
	public void updateResetValue() {
		resetValue = getCurrentValue();
	}
	
	/**
	 * Writes the corrected text returned by the spellcheck dialog into the field.
	 */
	@Override
	public int spellcheckreturn() throws MXException {
		String spellCheckValue = getWebClientSession().getCurrentEvent().getValueString();

		getControlBean().setValue(getDataAttribute(), spellCheckValue);
		return 1;
	}
}
