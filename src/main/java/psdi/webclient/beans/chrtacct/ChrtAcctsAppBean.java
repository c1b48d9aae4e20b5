/*
 * Sets up the Chart of Accounts application bean with its own start-up order. initialize fills the
 * quick find set from the session by mboName and applies the app where clause when both are
 * present. If there is no result set, it then runs the site query setup and the inherited
 * initialize. Otherwise it applies app and user defaults to an existing set and does not call the
 * inherited initialize. setApp does nothing here.
 */
package psdi.webclient.beans.chrtacct;

import java.rmi.RemoteException;

import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.webclient.system.beans.AppBean;

/**
 * App bean for the Chart of Accounts application.
 * 
 */

public class ChrtAcctsAppBean extends AppBean 
{
    public ChrtAcctsAppBean()
    {
    }

    public boolean hasSigOptionAccess(String sigOption) throws RemoteException,
            MXException
    {
        return super.hasSigOptionAccess(sigOption);
    }
    public boolean hasSigOptionAccess(int row, String sigOption)
			throws RemoteException, MXException
	{
		return super.hasSigOptionAccess(row, sigOption);
	}
    protected void setApp() throws RemoteException
    {
    }

	protected void initialize() throws MXException, RemoteException
    {
        if (quickFindRemote == null)
        {
            MXSession s = getMXSession();
            if (s != null)
            {
                quickFindRemote = s.getMboSet(mboName);
                if (quickFindRemote != null && appWhere != null)
                {
                    try
                    {
                        quickFindRemote.setAppWhere(appWhere);
                    }
                    catch (RemoteException e)
                    {
                        handleRemoteException(e);
                    }
                }
            }
        }
        setApp();
        if (noResultSet)
        {
            setQueryBySiteQbe();
            super.initialize();
            return;
        }
        if (mboSetRemote != null)
        {
            setAppDefaults();
            setUserDefaults();
        }
    }

}
