/*
 * Binds a check box to a data bean attribute. Both toggle and setvalue write the inverse of the
 * current boolean value back through the bean. initialize turns optional msgtrue and msgfalse
 * lookups into message texts, and getCustomTooltip picks one of them by the current state.
 */
package psdi.webclient.components;

import psdi.util.MXException;
import psdi.webclient.system.controller.BoundComponentInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

public class Checkbox extends BoundComponentInstance 
{	
	/**
	 * Filled in initialize; each stays null when its property is blank, so getCustomTooltip can
	 * return null.
	 */
	public String checkedMessage = null, unCheckedMessage = null;
	
	public int toggle() throws MXException 
	{
        // The new value is the inverse of the current one as a string: a checked box sends "false"
        // and an unchecked one sends "true".
        dataBean.setValueFromComponent(this, getWebClientSession().getCurrentEvent(), getBoolean()?"false":"true");        
		return 1;
	}
	
	public int setvalue() throws MXException
	{
		try 
		{
			// This write is the same as in toggle, but a rejected value is handled here instead of
			// being thrown to the caller.
			dataBean.setValueFromComponent(this, getWebClientSession().getCurrentEvent(), getBoolean()?"false":"true");
		}
		catch (MXException mxe) 
		{
			WebClientEvent event = getWebClientSession().getCurrentEvent();
			// The current event's status is set to 0 before the error is shown in a message box,
			// and the table is then refreshed from the bean.
			getWebClientSession().getCurrentEvent().setStatus(0);			
			getWebClientSession().showMessageBox(event, mxe);
			
			dataBean.refreshTable();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			dataBean.refreshTable();
		}
		
		
		return 1;
	}

	public void initialize()
	{
		super.initialize();
				
		String msgChecked = this.getProperty("msgtrue");
		String msgUnchecked = this.getProperty("msgfalse");

		if (WebClientRuntime.isNull(msgChecked) == false)
		{
			// breakupMsgLookup splits the property into the two parts that are passed, in order,
			// to getMaxMessage.
			String[] checkedMsgPair = WebClientRuntime.breakupMsgLookup(msgChecked);
			checkedMessage = this.getWebClientSession().getMaxMessage(checkedMsgPair[0], checkedMsgPair[1]).getMessage();
			
		}
		if (WebClientRuntime.isNull(msgUnchecked) == false)
		{
			String[] unCheckedMsgPair = WebClientRuntime.breakupMsgLookup(msgUnchecked);
			unCheckedMessage = this.getWebClientSession().getMaxMessage(unCheckedMsgPair[0], unCheckedMsgPair[1]).getMessage();			
		}
		

	}	

	public String getCustomTooltip()
	{
		return this.getBoolean()?checkedMessage:unCheckedMessage;
	}
	
}
