package psdi.webclient.system.beans;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

public class LookupBean extends DataBean
{
	boolean usingSmartFill = false;
	public int execute() throws MXException, RemoteException
	{
		// The parent gets a value only when the set has rows. An empty set just returns 1.
		if (getMboSet() != null && !mboSetRemote.isEmpty())
		{
			return parent.returnLookupValue(getMboSet());
		}
		return 1;
	}

	//Overriding this method to check for the case of smartfill
	public MboSetRemote getMboSetRemote() throws MXException, RemoteException
	{
		MboSetRemote mboSetRemote = null;
		if (creatingEvent != null && creatingEvent.getValue() instanceof MboSetRemote)
		{
			// When the creating event carries a set, smartfill is being used for the lookup.
			usingSmartFill = true;
			mboSetRemote = (MboSetRemote) creatingEvent.getValue();
			setTableFlag(32L, true);
			setTableFlag(256L, true);
			fetchData = true;
		}
		else if(mboName != null || parentRelationship != null)
		{
			// With an mbo name or relationship, the standard DataBean set is used and
			// usingSmartFill stays false.
			return super.getMboSetRemote();
		}	
		else if (mboSetRemote == null && parent != null)
		{
			try
			{
				// Otherwise the parent bean supplies the set for the lookup.
				mboSetRemote = parent.getRemoteForLookup();
			}

			catch (MXException e)
			{
				throw e;
			}
			catch (RemoteException e)
			{
				throw new MXSystemException("system", "remoteexception", e);
			}
			catch (Throwable t)
			{
				// Any other failure is only printed, so null is returned.
				t.printStackTrace();
			}

		}
		// The result is null when there is no parent and no smartfill set.
		return mboSetRemote;

	}


	//------------------------------------------------------------

	public int selectrecord() throws MXException
	{
		WebClientEvent event = clientSession.getCurrentEvent();
		int row = getRowIndexFromEvent(event);

		try
		{
			// The value reaches the parent before the dialog closes.
			parent.returnLookupValue(getMbo(row));		
			WebClientRuntime.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), null, clientSession));
		}
		catch (RemoteException re)
		{
			throw new MXSystemException("system", "remoteexception", re);
		}
		return 1;
	}

	//The following method can be overriden in case a lookup needs more 
	//than just the selected value to be returned. An example of this is smartfill.
	public int lucontinue() throws MXException
	{
		if (usingSmartFill)
		{
			// Smartfill returns the parent's smartfill value, not a selected row.
			parent.returnLookupValue(parent.getSmartFillValue());
		}
		
		WebClientRuntime.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), null, clientSession));

		return 1;
	}

	// for a smartfill lookup on a table row, flag the parent when the lookup is canceled
	public int cancelDialog() throws MXException
	{
		if (usingSmartFill && parent.getReturnComponent() != null && parent.getReturnComponent().isOnTableRow())
		{
			parent.setTableFlag(1024L, true);
		}
        return 1;
	}
	
	//the lookup stays open while its set has unsaved changes
	public boolean shouldCloseBean()
	{
		try
		{
			return !mboSetRemote.toBeSaved();
		} catch (Exception e) //if something is wrong, go back
		{
			return true;
		}
	}
	
	public void setupBean(WebClientSession wcs)
	{
		super.setupBean(wcs);
		if(mboName != null)
		{
			//look for a reference to the parent
			ControlInstance parentInstance = creatingEvent.getSourceControlInstance();
			if(parentInstance != null)
			{
				String parentDataSrc =  parentInstance.getProperty("datasrc");
				if(!WebClientRuntime.isNull(parentDataSrc))
				{
					parent = app.getDataBean(parentDataSrc);
				}
			}
		}
	}
}
