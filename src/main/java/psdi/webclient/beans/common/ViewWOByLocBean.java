/*
 * Lists work for the parent location, choosing the relationship from its SHOWCHILDREN and
 * SHOWPARENTS flags and requerying the chosen set. setvalue also copies a query-mode HISTORYFLAG
 * field into the parent's SHOWHISTORY attribute, normalized to the user's locale. doRefresh resets
 * the bean and redraws the table.
 */
package psdi.webclient.beans.common;

import java.rmi.RemoteException;

import javax.servlet.http.HttpServletRequest;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.webclient.system.controller.BoundComponentInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

public class ViewWOByLocBean extends RelateBean
{
	public ViewWOByLocBean()
	{
		super();
	}

	protected psdi.mbo.MboSetRemote getMboSetRemote() throws MXException, RemoteException
	{						
		// Get Parent MBO (the location MBO)
		MboRemote parentMbo = parent.getMbo();
		
		// Refresh - Variables that tell what to show
		boolean showChildren = parentMbo.getBoolean("SHOWCHILDREN");
		boolean showAncestors = parentMbo.getBoolean("SHOWPARENTS");
		
		MboSetRemote workset = parentMbo.getMboSet("VIEWWORK_BYLOC");
		
		// Neither flag keeps VIEWWORK_BYLOC, one flag adds children or ancestors, and both flags
		// use the family relationship.
		if (showChildren && !showAncestors)
		{
			workset = parentMbo.getMboSet("VIEWWORK_BYLOCANDCHILDREN");
		}
		else if (showAncestors && !showChildren)
		{
			workset = parentMbo.getMboSet("VIEWWORK_BYLOCANDANCESTORS");
		}
		else if (showAncestors && showChildren)
		{
			workset = parentMbo.getMboSet("VIEWWORK_BYLOCANDFAMILY");
		}
		
		// The chosen set is reset before it is returned, so it is queried again on every fetch.
		workset.reset();	
				
		structureChangedEvent(this);
		fireChildChangedEvent();
		
		return workset;
	}

	// Change the history flag to run the query
	public int setvalue() throws psdi.util.MXException, java.rmi.RemoteException
	{
		// The superclass result is returned unchanged, whatever happens below.
		int ret = super.setvalue();

		HttpServletRequest request = clientSession.getRequest();
		WebClientEvent event = clientSession.getCurrentEvent();
		String targetId = event.getTargetId();
		BoundComponentInstance changedComponent = null;
		
		// Retrieve the component that changed using the target Id
		Object changeComp = clientSession.getCurrentApp().getCurrentPage().getComponentInstance(targetId);
		
		if(changeComp != null && changeComp instanceof BoundComponentInstance )
		{
			changedComponent = (BoundComponentInstance) changeComp;
			String dataAttribute = changedComponent.getProperty("dataattribute");
			boolean isQueryAttr = changedComponent.isQuery();
			
			// Only a HISTORYFLAG field in query mode is handled.
			if(dataAttribute.equalsIgnoreCase("HISTORYFLAG") && (isQueryAttr==true))
			{
				
				String newValue = null;
				newValue = request.getParameter("changedcomponentvalue");
								
				// If the value is not present in the request object, use the value
				// packaged into the WebClientEvent instead.
				if (WebClientRuntime.isNull(newValue))
				{
					newValue = event.getValueString();
				}
				
				// An empty value clears SHOWHISTORY. Any other value is parsed as a boolean and
				// written back as that boolean's string in the session locale.
				if (newValue.equals(""))
				{
					parent.setValue("SHOWHISTORY","");
				}
				else
				{
					boolean bYorN = MXFormat.stringToBoolean(newValue, getMXSession().getLocale());
					String strYorN = MXFormat.booleanToString(bYorN, getMXSession().getLocale());

					parent.setValue("SHOWHISTORY", strYorN);
				}
			}
		}

		
		return ret;
	}
	
	public int doRefresh() throws MXException
	{
		// reset rebuilds the set through getMboSetRemote before the structure event and the table
		// redraw. The method returns 1.
		reset();

		structureChangedEvent(this);

		// Refresh table
		refreshTable();
		
		return 1;
	}



}
