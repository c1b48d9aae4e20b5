package psdi.webclient.system.erm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

import psdi.common.erm.ERMAttribute;
import psdi.webclient.system.controller.LabelCache;
import psdi.webclient.system.controller.LabelCacheMgr;
import psdi.webclient.system.runtime.BindingDefinition;
import psdi.webclient.system.session.WebClientSession;

/**
 * Extends ERMAttribute by adding a collection of UIERMBoundControl objects.
 * 
 *
 */
public class UIERMAttribute extends ERMAttribute implements Serializable
{
	private static final long serialVersionUID = -3685435889407561861L;	
	private List<UIERMBoundControl> controls = new ArrayList<UIERMBoundControl>();
	private String sigOption;
	private UIERMEntity sigOptEntity;
	/**
	 * Plain mirror attribute held by the Mbo-side entity; every change to the required state must
	 * be copied to it.
	 */
	private ERMAttribute ermAttributeForRMI; // used when local objects are disabled

	/**
	 * Constructor.
	 * @param dataAttr the name of the data attribute (MboAttrInfo). 
	 */
	public UIERMAttribute(String dataAttr)
	{
		super(dataAttr);
	}		
	
	/**
	 * Add a control to the list.
	 * @param control	UIERMBoundControl to add to the list
	 */
	public void addControl(UIERMBoundControl control)
	{
		this.controls.add(control);
	}
	
	/**
	 * Get all the controls for this attribute.
	 * @return an unmodifiable list of UIERMBoundControl (empty if none exist)
	 */
	public List<UIERMBoundControl> getControls()
	{
		return Collections.unmodifiableList(this.controls);
	}
	
	/**
	 * get the label for the attribute based on the controls in the model	
	 * @param wcs	the WebClientSession
	 * @return the label for the attribute (may be null)
	 */
	public String getLabelForAttribute(WebClientSession wcs)
	{
		String label = null;
		List<UIERMBoundControl> boundControls = this.getControls();
		Iterator <UIERMBoundControl> it = boundControls.iterator();
		while (it.hasNext())
		{
			UIERMBoundControl control = it.next();

			// The app cache lookup does not depend on the control, yet it runs again on every pass
			// of the loop.
			LabelCache labelcache = LabelCacheMgr.getAppLabelCache(wcs.getCurrentAppId(), wcs);
			
			String id = control.getControlElement().getAttribute("id");
			BindingDefinition definition = control.getBindDefinition();
			String labelProperty = definition.getLabelProperty();
			// Controls whose binding has no label property are skipped. The first control that
			// yields a label wins, and the app cache is checked before the system cache.
			if (labelProperty != null && labelProperty.length() > 0)
			{
				//check the app label cache!
				label = labelcache.getString(id, labelProperty);

				if (label == null)
				{
					//check the system label cache!
					LabelCache syscache = LabelCacheMgr.getSystemLabelCache(wcs);
					label = syscache.getString(id, labelProperty);
				}
			}
			if (label != null)
			{
				break;
			}
		}
		
		return label;
	}

	/**
	 * Set the sig option for the attribute
	 * @param sigOption	the name of the so
	 * @param sigOptEntity	the entity the sig option belongs to
	 */
	public void setSigOption(String sigOption, UIERMEntity sigOptEntity)
	{
		this.sigOptEntity = sigOptEntity;
		this.sigOption = sigOption;
		// A sig option changes the result of isRequired, so the RMI mirror is refreshed here.
		if (this.ermAttributeForRMI != null)
			ermAttributeForRMI.setRequired(this.isRequired());
	}
	
	public boolean isRequired()
	{
		// An attribute guarded by a sig option is never reported as required, while
		// isPresentationRequired keeps the declared flag.
		return this.sigOption == null && super.isRequired();		
	}
	public boolean isPresentationRequired()
	{
		return super.isRequired();		
	}
	
	public String getSigOption()
	{
		return this.sigOption;
	}
	public UIERMEntity getSigOptEntity()
	{
		return this.sigOptEntity;
	}
	
	void setERMAttributeForRMI(ERMAttribute ermAttribute)
	{
		this.ermAttributeForRMI = ermAttribute;
	}
	
	public void setRequired(boolean required)
	{
		super.setRequired(required);
		if (this.ermAttributeForRMI != null)
			ermAttributeForRMI.setRequired(this.isRequired());
	}
}
