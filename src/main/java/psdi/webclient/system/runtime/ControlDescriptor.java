/*
 * Builds a control's descriptor from its XML element: after the base properties load, it reads
 * binding definitions from bindlist elements and then turns the first component-list into a tree
 * of component templates. While it builds that tree, it links each binding to the first template
 * whose parameterized dataattribute names it, and records which template takes focus or shows the
 * error icon. Both loading steps hold the lock of the element's owner document. getInstance later
 * hands out a control instance tied to a presentation element.
 */
package psdi.webclient.system.runtime;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.Property;
import psdi.webclient.system.session.WebClientSession;

public class ControlDescriptor extends BaseDescriptor
{
	/**
	 * Holds the top-level component templates in document order; nested templates hang off their
	 * parents instead. getComponents returns this list itself, not a copy.
	 */
	private List<ComponentDescriptor> components = new ArrayList<ComponentDescriptor>();
	/**
	 * Set once any template has erroricon equal to true and never reset, so it also steers the
	 * binding match for every template built after that one.
	 */
	private boolean indicatesChildError = false;
	/**
	 * Stays null when the element has neither a bindlist nor a dataattribute property, and
	 * getBindList then returns null.
	 */
	private List<BindingDefinition>bindingList;
		
	public ControlDescriptor()
	{
	}

	public ControlInstance getInstance(WebClientSession wcs, Element presentationElement)
	{
		// The base class builds the instance and the cast assumes it is a ControlInstance; a null
		// result is returned without an element being set.
		ControlInstance control = (ControlInstance) super.getInstance(wcs);
		if(control != null)
			control.setElement(presentationElement);
		return control;
	}
	
    @Override
    void loadProperties(Element element)
    {
    	synchronized(element.getOwnerDocument())
    	{
	        super.loadProperties(element);
	        
	        // Bindings must exist before templates are created, because createComponentTemplates
	        // looks them up to attach focus and error components.
	        loadBindList(element);
	        
	        // getElementsByTagName searches all descendants, so a nested component-list counts
	        // too; only the first one found is used, and only its element children start template
	        // trees.
	        NodeList componentList = element.getElementsByTagName("component-list");
	        if(componentList.getLength() > 0)
	        {
	            NodeList children = componentList.item(0).getChildNodes();
	            for(int i = 0; i < children.getLength(); i++)
	                if(children.item(i) instanceof Element)
	                    createComponentTemplates((Element)children.item(i), null, this);
	        }
    	}
    }
    
    public List<BindingDefinition>getBindList()
    {
    	return this.bindingList;
    }
    
    private void loadBindList(Element element)
    {
    	NodeList bindList = element.getElementsByTagName("bindlist");
    	if(bindList != null && bindList.getLength() >= 1)
    	{
    		bindingList = new ArrayList<BindingDefinition>();
    		
    		for(int k = 0; k < bindList.getLength(); k++)
    		{
		    	// Attributes from every bindlist are appended to one list, in document order.
		    	NodeList attributes = ((Element)bindList.item(k)).getElementsByTagName("attribute");
		    	for(int i=0; i<attributes.getLength();i++)
		    	{
		    		Element attribute = (Element)attributes.item(i);
		    		String dataAttrProp = attribute.getAttribute("property");
		    		
		    		String labelProp = null;
		    		String inputModeProp = null;
		    		NodeList children = attribute.getChildNodes();
		    		// Tag names compare case-insensitively; if several inputmode or label children
		    		// appear, the last one wins.
		    		for(int j = 0; j < children.getLength(); j++)
		    		{
		    			if(children.item(j) instanceof Element)
		    			{
		    				Element attrData = (Element)children.item(j);
		    					
		    				if(attrData.getTagName().equalsIgnoreCase("inputmode"))
		    					inputModeProp = attrData.getAttribute("property");
		    				else if(attrData.getTagName().equalsIgnoreCase("label"))
		    					labelProp = attrData.getAttribute("property");
		    			}
		    		}
		    		
		    		bindingList.add(new BindingDefinition(dataAttrProp, inputModeProp, labelProp));
		    	}
    		}
    	}
    	else
    	{
    		/* support for non bindlist use cases... 
    		 * for example when control doesn't have bindlist, but still wants
    		 * focus or menu to work... the default component template, if it
    		 * supports error icon/takes focus, and the control has 
    		 * a dataattribute property will get a default 1 binding per control...
    		 * this allows the data attribute to be used for error/focus 
    		 * notification if needed.
    		 */
    		if(this.getProperty("dataattribute") != null)
    		{
    			bindingList = new ArrayList<BindingDefinition>();
    			bindingList.add(new BindingDefinition());
    		}
    	}
    }
    

    void createComponentTemplates(Element componentElement, ComponentDescriptor parent, ControlDescriptor control)
    {
        try
        {   
        	if(componentElement == null)
        		return;

        	synchronized(componentElement.getOwnerDocument())
        	{
	        	WebClientRuntime wcr = WebClientRuntime.getWebClientRuntime();
	            String type = componentElement.getTagName();
	            ComponentDescriptor componentDesc = wcr.getComponentDescriptor(type);
	            // An unknown tag is reported on standard output and its whole subtree is skipped;
	            // its siblings are still built by the caller's loop.
	            if(componentDesc == null)
	            {
	                System.out.println("Component Descriptor is missing:  " + type);
	                return;
	            }
	            ComponentDescriptor componentTmplt = componentDesc.getInstanceTemplate(componentElement);

	            
	            if("true".equals(componentTmplt.getProperty("erroricon")))
	            	indicatesChildError = true;

	            boolean takesFocus = false;
	            if("true".equals(componentTmplt.getProperty("takesfocus")))
	            	takesFocus = true;
		            
	            /*discover if the component template has a dataattribute that 
	             * is part of the bindlist (if any). If so, update the first matching
	             * binding for error/focus notification to this component.
	             */
	            if(this.bindingList != null && (indicatesChildError || takesFocus))
	            {
	            	Map<String, Property> properties = componentTmplt.getProperties();
	            	Property dataAttribute = properties.get("dataattribute");
	            	// Only a parameterized dataattribute is considered, so a template with a plain
	            	// one never becomes a focus or notify component.
	            	if(dataAttribute != null && dataAttribute.isParameterized())
	            	{
	            		List<String> parameters = dataAttribute.getParameterList();
	            		Iterator bindingIterator = bindingList.iterator();
	            		while(bindingIterator.hasNext())
	            		{
	            			BindingDefinition definition = (BindingDefinition)bindingIterator.next();
	            			
	            			if(parameters.contains(definition.getDataAttributeProperty()))
	            			{
	            				if(takesFocus == true)
	            					definition.setFocusComponent(componentTmplt);

	            				if(indicatesChildError == true)
	            					definition.setNotifyComponent(componentTmplt);
	            				break;
	            			}
	            		}
	            	}
	            }
	            
	            // Top-level templates join this control's list; nested ones are linked to their
	            // parent both ways, so the tree can be walked up and down.
	            if(parent == null)
	                control.addComponent(componentTmplt);
	            else
	            {
	                parent.addChild(componentTmplt);
	                componentTmplt.setParent(parent);
	            }
	            componentTmplt.setControlDescriptor(control);
	            
	            NodeList childNodes = componentElement.getChildNodes();
	            // Recursion runs depth-first in document order, so a parent is fully linked before
	            // its children are created.
	            for(int i = 0; i < childNodes.getLength(); i++)
	                if(childNodes.item(i) instanceof Element)
	                    createComponentTemplates((Element)childNodes.item(i), componentTmplt, control);
        	}
        } catch(Exception e)
        {
            // Any exception is printed and swallowed, so one failing component drops only its own
            // subtree and loading goes on.
            e.printStackTrace();
        }
    }

    public List<ComponentDescriptor> getComponents()
    {
        return components;
    }

    /**
     * Synchronized so that concurrent additions do not interleave; getComponents is not
     * synchronized.
     */
    public synchronized void addComponent(ComponentDescriptor component)
    {
        components.add(component);
    }
    
    public boolean indicatesChildError()
    {
    	return indicatesChildError;
    }
  
}
