/*
 * Adds a toolbar-button row for a workflow process. The new row takes the object, application and
 * process names from the parent record and gets a localized default description. Its toolbar
 * sequence is the next multiple of ten above the highest sequence already used for the same
 * application in the set.
 */
package psdi.webclient.beans.wfdesign;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.util.Resolver;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;

public class WFAppToollBarBean extends DataBean
{
	public int addrow()
	    throws MXException
	{
		try
		{
			MboSetRemote thisSet = getMboSet();
			// Clears flag bit 1 on the set before the row is added; a RemoteException here is
			// ignored.
			thisSet.setFlag(1L, false);
		}
		catch(RemoteException re)
		{
			;
		}
		super.addrow();
		Resolver resolver = Resolver.getResolver();
		setValue("OBJECTNAME", parent.getString("objectname"), MboConstants.NOACCESSCHECK);
		setValue("DESCRIPTION", resolver.getMessage("workflow", "ButtonGeneralDesc").getMessage(), MboConstants.NOACCESSCHECK);
		try
		{
			// An MXException while setting APPNAME is swallowed so that PROCESSNAME and the
			// sequence are still set.
			setValue("APPNAME", parent.getString("APPNAME"), MboConstants.NOACCESSCHECK);
		}
		catch(MXException me) { }
		setValue("PROCESSNAME", parent.getString("PROCESSNAME"), MboConstants.NOACCESSCHECK);
		WebClientEvent event = clientSession.getCurrentEvent();
		String appname = parent.getString("APPNAME");
		int nextseqnum = 0;
		try
		{
			MboRemote mbo = getMbo();
			MboSetRemote mboset = mbo.getThisMboSet();
			int i = 0;
			MboRemote apptool = mboset.getMbo(i);
			for(; apptool != null; apptool = mboset.getMbo(i))
			{
				if(appname.equals(apptool.getString("appname")) && apptool.getInt("toolbarsequence") > nextseqnum)
					nextseqnum = apptool.getInt("toolbarsequence");
				i++;
			}
		}
		catch(RemoteException e)
		{
			clientSession.showMessageBox(event, e);
		}
		// Examples: a highest value of 0 or 7 gives 10, 23 gives 30, and 30 gives 40.
		if(nextseqnum < 10)
			nextseqnum = 10;
		else
		if(nextseqnum % 10 > 0)
			nextseqnum += 10 - nextseqnum % 10;
		else
			nextseqnum += 10;
		setValue("TOOLBARSEQUENCE", "" + nextseqnum, MboConstants.NOACCESSCHECK);
		return 1;
	}
}
