/*
 * Application bean for the purchase contract screen, with one upper-case handler per action. Most
 * handlers run a matching check on the current contract record and then return 2, so the event
 * carries on to the framework's default handling, such as opening the action's dialog. Each check
 * is declared to throw MXException, and an exception from it ends the handler before it returns.
 * SWLIC also creates the software license itself once its check passes. The two report handlers
 * only show a message box and return 1.
 */
package psdi.webclient.beans.contpurch;

import java.rmi.RemoteException;

import psdi.app.contract.purch.PurchViewRemote;
import psdi.util.MXException;
import psdi.webclient.beans.common.StatefulAppBean;
import psdi.webclient.system.controller.Utility;

public class ContPurchAppBean extends StatefulAppBean
{
  public ContPurchAppBean()
  {
  }

  public int DETAILREP()
    throws RemoteException
  {
    Utility.showMessageBox(sessionContext.getCurrentEvent(), "Not Implemented!!!", "Invoice details report is not implemented.", 0);
    return 1;
  }

  public int PRINTDOCS()
    throws RemoteException
  {
    Utility.showMessageBox(sessionContext.getCurrentEvent(), "Not Implemented!!!", "Printing of invoice is not implemented.", 0);
    return 1;
  }

  public int CREATEREPO()
    throws RemoteException, MXException
  {
    PurchViewRemote purchviewremote = (PurchViewRemote)getMbo();
    purchviewremote.canCreateRelease();
    return 2;
  }

  public int CREATERFQ()
    throws RemoteException, MXException
  {
    PurchViewRemote purchviewremote = (PurchViewRemote)getMbo();
    purchviewremote.canCreateRFQ();
    return 2;
  }

  /**
   * Copying PR lines, copying PO lines and applying a price adjustment all share this same general
   * check.
   */
  public int COPYPRLINE()
    throws RemoteException, MXException
  {
    PurchViewRemote purchviewremote = (PurchViewRemote)getMbo();
    purchviewremote.canPerformAction();
    return 2;
  }

  public int COPYPOLINE()
    throws RemoteException, MXException
  {
    PurchViewRemote purchviewremote = (PurchViewRemote)getMbo();
    purchviewremote.canPerformAction();
    return 2;
  }

  public int REVCONT()
    throws RemoteException, MXException
  {
    PurchViewRemote purchviewremote = (PurchViewRemote)getMbo();
    purchviewremote.canReviseContract();
    return 2;
  }

  public int VIEWRELCOS()
    throws RemoteException, MXException
  {
    PurchViewRemote purchviewremote = (PurchViewRemote)getMbo();
    purchviewremote.canViewRelCost();
    return 2;
  }

  public int CHGST()
    throws RemoteException, MXException
  {
    PurchViewRemote purchviewremote = (PurchViewRemote)getMbo();
    purchviewremote.canChangeLineStatus();
    return 2;
  }

  public int AUTHSITES()
    throws RemoteException, MXException
  {
    PurchViewRemote purchviewremote = (PurchViewRemote)getMbo();
    purchviewremote.canAuthSites();
    return 2;
  }

  public int SWLIC()
    throws RemoteException, MXException
  {
    PurchViewRemote purchviewremote = (PurchViewRemote)getMbo();
    purchviewremote.canCreateSWLic();
    // The license is created here, straight after the check, rather than in a dialog bean.
    purchviewremote.createSWLic();
    return 2;
  }

  public int APPLYPRAD()
    throws RemoteException, MXException
  {
    PurchViewRemote purchviewremote = (PurchViewRemote)getMbo();
    purchviewremote.canPerformAction();
    return 2;
  }
}
