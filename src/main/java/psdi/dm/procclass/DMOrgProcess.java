/*
 * Handles inbound integration records for ORGANIZATION, SITE, ADDRESS and BILLTOSHIPTO. After the
 * base validation runs, it registers newly added organization and site ids with DMUtil and sets a
 * flag on their MAXVARS sets. When a BILLTOSHIPTO address code matches an address added in the
 * same message, its validation is switched off. Failures when deleting or replacing ADDRESS, SITE
 * and BILLTOSHIPTO rows are logged at debug level instead of being thrown, so processing carries
 * on.
 */
package psdi.dm.procclass;

import java.rmi.RemoteException;

import psdi.app.system.MaxVarsSetRemote;
import psdi.dm.util.DMUtil;
import psdi.iface.mic.MicSetIn;
import psdi.iface.mos.MosDetailInfo;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class DMOrgProcess extends MicSetIn
{
	public DMOrgProcess() throws MXException, RemoteException
	{
		super();
	}

	public void checkValidateErrors() throws MXException, RemoteException
	{
		super.checkValidateErrors();
		// Only a new ORGANIZATION record, not an update, has its orgid passed to
		// DMUtil.putNewDeployValues under the ORGANIZATION key.
		if (mbo.getName().equals("ORGANIZATION") && mbo.toBeAdded())
		{
			DMUtil.putNewDeployValues("ORGANIZATION", mbo.getString("orgid"));
			
			MaxVarsSetRemote varSet = (MaxVarsSetRemote)mbo.getMboSet("MAXVARS");
			// The flag value 8L is set only when the MAXVARS set has at least one row; an empty
			// set is left untouched.
			if(!varSet.isEmpty()) varSet.setFlag(8L, true);
		}
		if (mbo.getName().equals("SITE") && mbo.toBeAdded())
		{
			// This follows the same steps as the ORGANIZATION branch, keyed by siteid. The two
			// name checks cannot both match one record.
			DMUtil.putNewDeployValues("SITE", mbo.getString("siteid"));
			
			MaxVarsSetRemote varSet = (MaxVarsSetRemote)mbo.getMboSet("MAXVARS");
			if(!varSet.isEmpty()) varSet.setFlag(8L, true);
		}
	}
	public void setAdditionalData(MboSetRemote mboSet, String tableName) throws MXException, RemoteException
	{
		if(tableName.equals("BILLTOSHIPTO"))
		{
			String shipAdd = mbo.getString("addresscode");
			// A null addresscode skips the search entirely, so its validation stays on.
			if(!mbo.isNull("addresscode"))
			{
				boolean found = false;
				// The address set is read from the record's owner's owner, two levels up. Only
				// rows marked toBeAdded count, and the match ignores case, so "a100" matches a new
				// "A100".
				MboSetRemote addSet = mbo.getOwner().getOwner().getMboSet("address");
				for(int i=0;i<addSet.getSize();i++)
				{
					MboRemote addMbo = addSet.getMbo(i);
					if(addMbo != null && addMbo.toBeAdded())
					{
						String newAdd = addMbo.getString("addresscode");
						if(newAdd!=null && newAdd.equalsIgnoreCase(shipAdd))
						{
							found = true; 
							break;
						}
					}
				}
				// A match means the code points to an address that is pending addition in the same
				// message, so field validation of addresscode is turned off for this record.
				if(found)
				{
					MboValue mv = ((Mbo)mbo).getMboValue("addresscode");
					if(mv==null) return;
					((Mbo)mbo).getMboValue("addresscode").setToBeValidated(false);
				}
			}
		}
	}

	@Override
	public void delete(MboRemote mbo, MosDetailInfo mdi)
			throws MXException, RemoteException {
		// These three names are deleted directly on the mbo rather than through the superclass.
		// Any exception is caught and logged only when debug is enabled, so a failed delete does
		// not stop the message.
		if(mbo!=null && mbo.getName().equalsIgnoreCase("ADDRESS"))
		{
			try
			{
				mbo.delete();
			}
			catch(Exception e)
			{
				if(DMUtil.DMLOGGER.isDebugEnabled())
					DMUtil.DMLOGGER.debug("Can not delete address code "+mbo.getString("addresscode"), e);
			}
		}
		else if(mbo!=null && mbo.getName().equalsIgnoreCase("SITE"))
		{
			try
			{
				mbo.delete();
			}
			catch(Exception e)
			{
				if(DMUtil.DMLOGGER.isDebugEnabled())
					DMUtil.DMLOGGER.debug("Can not delete site "+mbo.getString("siteid"), e);
			}
		}
		else if(mbo!=null && mbo.getName().equalsIgnoreCase("BILLTOSHIPTO"))
		{
			try
			{
				mbo.delete();
			}
			catch(Exception e)
			{
				if(DMUtil.DMLOGGER.isDebugEnabled())
					DMUtil.DMLOGGER.debug("Can not delete billtoshipto "+mbo.getString("address"), e);
			}
		}
		else
			super.delete(mbo, mdi);
	}

	@Override
	public void afterReplace(MboRemote child) throws MXException, RemoteException {
		// For these three names, a failure inside the superclass replace is caught and logged at
		// debug level. For any other name, the exception propagates to the caller.
		if(child.getName().equalsIgnoreCase("ADDRESS"))
		{
			try
			{
				super.afterReplace(child);
			}
			catch(Exception e)
			{
				if(DMUtil.DMLOGGER.isDebugEnabled())
					DMUtil.DMLOGGER.debug("Can not delete address code "+child.getString("addresscode"), e);
			}
		}
		else if(child.getName().equalsIgnoreCase("SITE"))
		{
			try
			{
				super.afterReplace(child);
			}
			catch(Exception e)
			{
				if(DMUtil.DMLOGGER.isDebugEnabled())
					DMUtil.DMLOGGER.debug("Can not delete site "+child.getString("siteid"), e);
			}
		}
		else if(child.getName().equalsIgnoreCase("BILLTOSHIPTO"))
		{
			try
			{
				super.afterReplace(child);
			}
			catch(Exception e)
			{
				if(DMUtil.DMLOGGER.isDebugEnabled())
					DMUtil.DMLOGGER.debug("Can not delete billtoshipto "+child.getString("address"), e);
			}
		}
		else
			super.afterReplace(child);
	}
}
