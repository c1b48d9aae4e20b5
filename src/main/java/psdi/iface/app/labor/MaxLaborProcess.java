/*
 * Fills keys that inbound labor data may leave out. A LABORCRAFTRATE row without ORGID takes ORGID
 * from its own set's owner, and every PERSON row takes PERSONID from the owner of the given set.
 */
package psdi.iface.app.labor;

import java.rmi.RemoteException;

import psdi.iface.mic.StatefulMicSetIn;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public class MaxLaborProcess extends StatefulMicSetIn
{
  public MaxLaborProcess() throws MXException, RemoteException
  {
  }

  public void setAdditionalData(MboSetRemote pMboSet, String pProcessTable) throws MXException, RemoteException
  {
    if ((pProcessTable.equals("LABORCRAFTRATE")) && (this.mbo.isNull("ORGID")))
      this.mbo.setValue("orgid", this.mbo.getThisMboSet().getOwner().getString("orgid"), 38L);
    if (pProcessTable.equals("PERSON"))
      this.mbo.setValue("PERSONID", pMboSet.getOwner().getString("PERSONID"), 38L);
  }
}
