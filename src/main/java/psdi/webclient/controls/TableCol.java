package psdi.webclient.controls;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;

import psdi.common.erm.ERMAttributeError;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValueInfoStatic;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.BoundComponentInstance;
import psdi.webclient.system.controller.ComponentInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.erm.UIERMBoundControl;
import psdi.webclient.system.runtime.BidiClientUtils;
import psdi.webclient.system.runtime.BindingDefinition;
import psdi.webclient.system.runtime.ControlDescriptor;
import psdi.webclient.system.runtime.WebClientRuntime;

/**
 * A <code>TableCol</code> defines properties for display tables.
 * Attributes like column name or sort order here defined.
 *
 */
public class TableCol extends ControlInstance
{
	/**
	 * Linked control element
	 */
	Element linkedControlElement = null;

	/**
	 * Linked control ID of this table column
	 */
	String linkedcontrolid = "";

	/**
	 * Is the control an internal control
	 */
	boolean internallyDefinedControls = false;

	/**
	 * Vector of the IDs of all the table cells of this column
	 */
	Vector<String> tableCells = new Vector<String>();

	/**
	 * Column number of this tableColumn instance
	 */
	int columnNum = -1;
	
	private boolean numeric = false;

	private boolean ltrOnly = false;

	private BoundComponentInstance errorComponment;

	/**
    * Sets column order number to the table column instance.
    *
    * @param num Column number
    */
    void setColumnNum(int num)
    {
	//Storing column number in table column
	columnNum = num;
    }


    /**
     * Returns the column order number of the table column instance
     *
     * @return Column order number
     */
    public int getColumnNum()
    {
	//Returning column number
	return columnNum;
    }

    /**
     * Initializes table column instance
     */
    public void initialize()
    {
		/* linkedcontrolid names a control element whose attributes
		 * supply this column's properties. */
			
		linkedcontrolid = super.getProperty("linkedcontrolid");
		
		// The linked element is looked up on the current page first and then in the whole
		// application.
		if (!WebClientRuntime.isNull(linkedcontrolid))
		{
		    //check this screen for the control
		    //if not here, check the current application
		    linkedControlElement = WebClientRuntime.findElement(this.getPage().getElement(), linkedcontrolid);
		    
		    if (linkedControlElement == null)
		    {
			linkedControlElement = WebClientRuntime.findElement(this.getWebClientSession().getCurrentApp().getElement(), linkedcontrolid);
		    }
		    
		    this.setProperty("linkedcontrolid", linkedcontrolid);
		}	
	
                super.initialize();
                String dataAttribute = this.getProperty("dataattribute");
                DataBean dataBean = this.getDataBean();
                // The numeric and left-to-right flags come from the bean's zombie record; failures
                // are swallowed and leave both flags false.
                if (dataBean.isAttribute(dataAttribute))
                {
                	MboValueInfoStatic mvi = null;
                	try
                    {
	                	MboRemote mbo = dataBean.getZombie();
	                	if (mbo != null)
	                	{
	                		mvi = mbo.getMboValueInfoStatic(dataAttribute);
		                	if (BidiClientUtils.isBidiEnabled() && (BidiClientUtils.isCELeftAligned(mvi.getComplexexpression())))
		                	{
		                		ltrOnly = true;
		                	}
		                	numeric = mvi.isNumeric();
	                	}
                    }
                    catch (Exception e)
                    {
                    	//Not logging the exception here
                    }
                }
    }

    /**
     * @see psdi.webclient.system.controller.ControlInstance#render()
     */
    public int render() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
    {
    	// A column draws no output of its own.
    	return 1;
    }

    /**
     * Gets the property value from linkedControlElement,
     * if the linkedControlElement is not null
     *
     * @param key The propery name
     * @return The property value
     */
    public String getLinkedProperty(String key)
    {
        String propVal = "";
		boolean useLinked = true;

		// The linked element's attribute wins over the column's own property, except for id and
		// label, and except inputmode when the column is itself read-only.
		useLinked = (propVal.equals("") && !key.equals("id") && !key.equals("label") && linkedControlElement != null);

		useLinked = useLinked && (!key.equals("inputmode") || 
				!super.getProperty("inputmode").equalsIgnoreCase("readonly"));

		if (useLinked)
	    {
			// Reads on the shared DOM are serialized on its owner document.
			synchronized(linkedControlElement.getOwnerDocument())
			{
		    	propVal = linkedControlElement.getAttribute(key);
			}
		
			if (propVal == null)
		    {
		    	propVal = "";
		    }
	    }
    	return propVal;
    }


    /**
     * Returns the property value of an attribute of table column instance
     *
     * @param key The attribute of the table column name
     * @return The property value of table column
     */
    public String getProperty(String key)
    {
        String propVal = "";
        propVal = getLinkedProperty(key);
        // An empty linked value falls back to the column's own property, so an empty linked
        // attribute cannot blank out a property.
        if (propVal.equals(""))
            propVal = super.getProperty(key);
        return propVal;
    }

    /**
     * Is the column containing any internal controls
     *
     * @return Does the column contain any internal control
     */
    public boolean hasInternalControls()
    {
		return internallyDefinedControls;
    }

    /**
     * Sets the column internal control with true value
     */
    public void setInternalControls()
    {
		internallyDefinedControls = true;
    }

    /**
     * Returns the collection of the column table cells
     *
     * @return A collection of all the column table cells
     */
    public Vector getTableCells()
    {
		return tableCells;
    }

    /**
     * Adds a cell to the column.
     *
     * @param tableCellId - The ID of the cell to insert.
     */
    public void addTableCell(String tableCellId)
    {
		tableCells.add(tableCellId);
    }

    /**
     * Removes a child control from this column and flags the
     * owning table to be reinitialized and rendered again.
     *
     * @param child - child control to be removed
     */
    public void removeChild(ControlInstance child)
    {
		super.removeChild(child);
		// The parent of the parent of the generated control is taken to be a TableRow, whose table
		// is then marked for rebuild and rendering.
		Table table = ((TableRow)(child.getGeneratedControl().getParentInstance().getParentInstance()) ).getTableControl();
		table.setNeedsRender(true);
		table.setReInitialize(true);

		table.setReRenderFlags();
    }

    /**
     * Removes table cell from the table cell collection
     * instace present in this table column.
     *
     * @param id - TableCell id to be removed
     */
    public void removeTableCell(String id)
    {
		tableCells.remove(id);
    }

    /**
     * Clears all the cell collections of table column object
     */
    public void clearTableCells()
    {
		tableCells.clear();
    }
    
	/**
	* Sets designerselect property to the instance
	* @param selected
	* @return controlInstance od designer component
	*/
	public ControlInstance setDesignerSelected(boolean selected)
	{
	    Table table = this.getTableControl();
        // Setting this table flag makes the table redraw with the new selection.
        table.getDataBean().setTableFlag(2048L, true);

	    this.setProperty("designerselected", selected + "");
	    super.setDesignerSelected(selected);
	    return this;
	}
	
	public boolean isNumeric()
	{
		return numeric;

	}

	public boolean isLTROnly()
	{
		return ltrOnly;
	}
	
    /*
     * (non-Javadoc)
     * 
     * @see psdi.webclient.system.controller.ControlInstance#canRemove()
     */
    public boolean canRemove()
    {
    	// The last column of a body can never be removed.
    	if (getParentInstance().getChildren().size() == 1)
    	{
        	return false;
    	}
    	
        else
    	{
    		return super.canRemove();
    	}
    }
    
    
	/**
	 * Can insert the table column to the parent column instance
	 * @param newControl
	 * @return Can insert
	 */
	public boolean canInsert(ControlInstance newControl)
	{
	    ((TableBody)this.getParentInstance()).setReInitialize(true);
	    // The table is flagged for rebuild even when the insert is refused.
	    this.getTableControl().setReRenderFlags();
	    // A column holds at most one inner control, so an insert into a column that already holds
	    // more than one is refused.
	    if (getChildren().size() > 1)
	    {
	    	return false;
	    }
	    else
	    {
	    	return super.canInsert();
	    }
	}
	
	public void setComponentForErrorFocus(ControlInstance innerControl)
	{
		ControlDescriptor descriptor = (ControlDescriptor)innerControl.getDescriptor();
		List<BindingDefinition>  bindList = descriptor.getBindList();
		if (bindList != null)
		{
			// Only the first binding is used to find the component that receives error focus.
			BindingDefinition definition = bindList.get(0);
			ComponentInstance comp = definition.findFocusComponent(innerControl);
			if (comp instanceof BoundComponentInstance)
			{
					this.errorComponment = (BoundComponentInstance) comp;
			}
		}
	}
	
	@Override
	public void setErrorFocusOnControl(UIERMBoundControl ermControl, int mboIndex)
	{
		
		DataBean tableBean = this.getDataBean();
		// Nothing happens unless setComponentForErrorFocus found a bound component; the bean's
		// current row then moves to the failing record.
		if (this.errorComponment != null && tableBean != null)
		{
			try
			{
				tableBean.setCurrentRow(mboIndex);
			
				getTableControl().forceFocusRow(-1);
				this.getWebClientSession().setErrorFieldFocus(this.errorComponment.getId(),true);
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
	
	@Override
	public void setAttributeError(UIERMBoundControl boundControl,ERMAttributeError error)
	{
		if (this.errorComponment != null)
		{
			errorComponment.addAttributeError(error);
		}
	}
	

}
