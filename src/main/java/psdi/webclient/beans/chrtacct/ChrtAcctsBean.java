/*
 * Supplies the set for a Chart of Accounts data bean. It prefers a set fetched from the session by
 * mboName and otherwise uses the parent record's relationship. getMboSetRemote returns null when
 * neither source is available, and setApp is overridden to do nothing.
 */
package psdi.webclient.beans.chrtacct;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.webclient.system.beans.DataBean;

/**
 * Data bean that gets its set by name or through the parent relationship,
 * using the parent's organization as the insert organization.
 *  
 */
public class ChrtAcctsBean extends DataBean
{
    protected void setApp() throws RemoteException
    {
    }

	protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
    {
        MboSetRemote setReturn = null;
        // When both are set, mboName takes precedence over the parent relationship.
        if (mboName != null)
        {
            MXSession s = getMXSession();
            if (s != null)
            {
                setReturn = s.getMboSet(mboName);
            }
        }
        else if (parent != null && parentRelationship != null)
        {
            MboRemote mboRemote = parent.getMbo();
            if (mboRemote != null)
            {
                setReturn = mboRemote.getMboSet(parentRelationship);            
                // New rows in the related set get the parent's organization, and the set is tagged
                // with the CHRTACCT application.
                setReturn.setInsertOrg(mboRemote.getString("orgid"));
                setReturn.setApp("CHRTACCT");
            }
        }
        return setReturn;        
    }
    

}
