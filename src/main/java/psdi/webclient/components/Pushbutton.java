/*
 * Handles a button click by one of three routes. If the menu type is not NONE, it queues a
 * showMenu event. An mxevent with a targetid, or a launchexternal event, goes to the base click.
 * Any other mxevent is queued on the nearest enclosing table, table part, message box, dialog,
 * page or popup. An optional check for application errors on the data bean runs first.
 */
package psdi.webclient.components;

import java.rmi.RemoteException;

import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.BaseInstance;
import psdi.webclient.system.controller.ComponentInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

public class Pushbutton extends ComponentInstance
    {
    @Override
    public int click() throws RemoteException, MXException
        {
    	WebClientSession wcs = getWebClientSession();
    	
    	ControlInstance control = this.getControl(); 
        // When asyncerrorcheck is "true" in any case, checkForAppError runs first, so any
        // exception it throws ends the click before an event is queued.
        if ("true".equalsIgnoreCase(control.getProperty("asyncerrorcheck")))
        {
            DataBean checkBean = this.getDataBean();
            if (checkBean != null)
            {
                checkBean.checkForAppError();
            }
        }
    	
    	String menutype = control.getProperty("menutype");
    	
        // Menu buttons return right after queueing showMenu, so their mxevent is not handled here.
        if (!WebClientRuntime.isNull(menutype) && !menutype.equals("NONE"))
	        {
	    	    WebClientEvent event = new WebClientEvent("showMenu", getProperty("id"), menutype, wcs);
	            wcs.queueEvent(event);
	            
	            return 1;
	        }
    	    
    	String mxevent = this.getProperty("mxevent");
    	
 
    	if ( !(WebClientRuntime.isNull(mxevent)))
    	{
            String targetid = this.getProperty("targetid");
    		
    		if ( !WebClientRuntime.isNull(targetid) || mxevent.equalsIgnoreCase("launchexternal") )
    		{
    			//a targetid or an external launch is handled by super
    			return super.click();
    		}
    		else
    		{
				BaseInstance targetControl;
				// The value comes from the current request event; when it is null or an empty
				// string, the button's eventvalue property is used instead.
				Object value = wcs.getCurrentEvent().getValue();

				if (value == null || (value instanceof String && ((String) value).equals(""))) {
					value = this.getProperty("eventvalue");
				}
				
				targetControl = this.getControl();

				// Walks up parent instances until it reaches a container of one of the listed
				// types; the event is then addressed to that container's id.
				while( targetControl!=null && 
						targetControl.getType().equalsIgnoreCase("table") == false &&
						targetControl.getType().equalsIgnoreCase("tabledetails") == false &&
						targetControl.getType().equalsIgnoreCase("tablebody") == false &&
						targetControl.getType().equalsIgnoreCase("messagebox") == false &&
						targetControl.getType().equalsIgnoreCase("dialog") == false &&
						targetControl.getType().equalsIgnoreCase("page") == false &&
						targetControl.getType().equalsIgnoreCase("popup") == false)
				{
					targetControl = targetControl.getParentInstance();
				}

				
				// Inside table details or a table body, the current event's row goes with the
				// event as a string; row 3, for example, becomes "3".
				if (targetControl.getType().equalsIgnoreCase("tabledetails") ||
						targetControl.getType().equalsIgnoreCase("tablebody") )
				{
					int row = wcs.getCurrentEvent().getRow();
					 
					wcs.queueEvent(new WebClientEvent(mxevent, ((ControlInstance)targetControl).getId(), value, Integer.toString(row), wcs));
				}
				else
				{
					wcs.queueEvent(new WebClientEvent(mxevent, ((ControlInstance)targetControl).getId(), value, wcs));
				}
				
    		}
    	}
        // A blank mxevent does nothing beyond the optional error check and still returns 1.
        return 1;
        }
    }
