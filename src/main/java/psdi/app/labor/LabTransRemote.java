/*
 * Remote interface for labor transaction objects, exposing approval, copying selected values from
 * another object, and two contract criteria strings, one of which includes revision.
 */
package psdi.app.labor;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface LabTransRemote extends MboRemote
{
    public abstract void approveLaborTransaction()
        throws MXException, RemoteException;
   public  void setSelectedValues(MboRemote mbo)
            throws MXException, RemoteException;
   public String getCriteriaForContract()
            throws MXException, RemoteException;
   public String getCriteriaForContractWithRevision()
            throws MXException, RemoteException;
}
