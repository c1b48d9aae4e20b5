/*
 * Opens message boxes, each with a fixed message group and key. The confirmation methods read the
 * current event's message return. A negative value shows the box, and the same method handles any
 * other value as the reply. A reply of 8 or 16 loads msgyesdialog or msgnodialog, and a reply of 2
 * in showmsgOKCAN loads msgokdialog.
 */
package psdi.refapp.webclient.beans;

import java.rmi.RemoteException;

import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.beans.common.StatefulAppBean;
import psdi.webclient.system.controller.WebClientEvent;

public class MessageBoxBean extends StatefulAppBean
{
    public void initializeApp() throws MXException, RemoteException
    {
        super.initializeApp();
    }

    public int showmsg1() throws MXException, RemoteException
    {
        clientSession.showMessageBox(clientSession.getCurrentEvent(), "system", "resetListTable", null);

        // Each method returns 2 after showing a box and 1 after loading a dialog. showmsgYN also
        // returns 2 for unmatched replies, while the other reply handlers return 1.
        return 2;
    }
 
    // display the message of an application exception
    public int showExceptionMessage() throws MXException, RemoteException
    {
        // The exception is built from a group and key only, and the message box is given the
        // exception object itself.
        MXApplicationException mxe = new MXApplicationException("reports", "birtmsgExcepSBNoHandler");
        
        clientSession.showMessageBox(clientSession.getCurrentEvent(), mxe);

        return 2;
    }

    public int showStatusMessage() throws MXException, RemoteException 
    {
        clientSession.showMessageBox(clientSession.getCurrentEvent(), "system", "deleterecord", null);

        return 2;
   
   }

   public int showmsgOK() throws MXException, RemoteException 
   {
       clientSession.showMessageBox(clientSession.getCurrentEvent(), "dm", "DMDD_METADATA", null);
       return 2;
  
   }

   public int showmsgCLOSE() throws MXException, RemoteException
   {
       // Reuses showmsg1, so it shows the same resetListTable box.
       showmsg1();

       return 2;
   }

    public int showmsgOKCAN() throws MXException, RemoteException
    {        
        WebClientEvent event = clientSession.getCurrentEvent();
        int msgRet = event.getMessageReturn();
        if (msgRet < 0)
	{
            clientSession.showMessageBox(event, "pm", "deleteAndReforecast", null);
            return 2;
        }
        if (msgRet == 2)
        {
            clientSession.loadDialog("msgokdialog");
            return 1;
            }
        return 1;
        }

    public int showmsgYN() throws MXException, RemoteException
    {
        WebClientEvent event = clientSession.getCurrentEvent();
        int msgRet = event.getMessageReturn();
        if (msgRet < 0) {
        	clientSession.showMessageBox(event, "dm", "overwrite", null);
        } else {
        	// Other non-negative replies load nothing and fall through to return 2.
        	if (msgRet == 8) {
        		clientSession.loadDialog("msgyesdialog");
        		return 1;
        	} else if (msgRet == 16) {
        		clientSession.loadDialog("msgnodialog");
        		return 1;
        	}
        }
        return 2;
    }
    
    // yes/no/cancel message: savecontinue
    public int showmsgYNC() throws MXException, RemoteException
    {
        WebClientEvent event = clientSession.getCurrentEvent();
        int msgRet = event.getMessageReturn();
        if (msgRet < 0) {
        	clientSession.showMessageBox(event, "jspmessages", "savecontinue", null);
        	return 2;
        } else {
        	if (msgRet == 8) {
        		clientSession.loadDialog("msgyesdialog");
        		return 1;
        	} else if (msgRet == 16) {
        		clientSession.loadDialog("msgnodialog");
        		return 1;
        	}
        }
        // Unlike in showmsgYN, an unmatched reply returns 1 here.
        return 1;
    }
}
