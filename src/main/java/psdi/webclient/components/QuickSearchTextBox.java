package psdi.webclient.components;

import psdi.webclient.system.controller.BoundComponentInstance;

public class QuickSearchTextBox extends BoundComponentInstance
{

	public QuickSearchTextBox()
	{
		super();
	}
	/**
	 * The typed text is kept in the control's quicksearchvalue property and is never written to
	 * the bean.
	 */
	public int setvalue()
	{
		/* Texts from the Quick Search Box will never be stored into a DataBean attribute.
		 * The value is kept as a property of the control.
		*/
		setProperty("forceclear","false"); // we have a new text, don't clear the box.
		String changedValue = getWebClientSession().getRequest().getParameter("changedcomponentvalue");
		getControl().setProperty("quicksearchvalue",changedValue);
		return(1);
	}

	public boolean isReadOnly()
	{
		// Quick Search Box requires type to be editable by definition.
		return(false);
	}

	/**
	 * Always true, so the box is rerendered on every pass.
	 */
	public boolean hasChanged()
	{
		// Always treated as changed.
		return(true);
	}
	/**
	 * Has a side effect: sets forceclear when the control changed, so the next render empties the
	 * box.
	 */
	public boolean hasDataChanged()
	{
		/* If the control has changed, we have a text to clear, so we will
		 * report the change.
		 */
		if (getControl().hasChanged())
		{
			setProperty("forceclear","true");
			return(true);
		}
		else
		{
			return(false);
		}

	}
	/**
	 * Reads from the control, the same place setvalue writes to.
	 */
	public String getString()
	{
		return(getControl().getProperty("quicksearchvalue"));
	}

	public int render()
	throws java.lang.NoSuchMethodException, java.lang.IllegalAccessException, java.lang.reflect.InvocationTargetException
	{
		/* If the control has changed, the field should be cleared
		 * upon the control return of forceclear.
		 */
		if (getControl().hasChanged())
		{
			setProperty("forceclear","true");
		}
		return(super.render());
	}


}
