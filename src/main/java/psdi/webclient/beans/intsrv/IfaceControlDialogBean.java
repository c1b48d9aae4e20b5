/*
 * Manages a dialog that lists integration controls. properties opens the detail dialog for a
 * clicked row. The add handlers insert a new control of one type and open its detail dialog, and
 * cancelDialog drops a row that was never saved. Detail event names are the control type in
 * lowercase plus "detail", e.g. "VALUE" gives "valuedetail".
 */
package psdi.webclient.beans.intsrv;

import java.rmi.RemoteException;

import psdi.iface.app.control.MaxIfaceControlRemote;
import psdi.mbo.MboRemote;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;

public class IfaceControlDialogBean extends DataBean
{
    public int properties()
    {
        try
        {
            WebClientEvent event = clientSession.getCurrentEvent();
            int row = event.getRow();
            // Making the clicked row current is what makes getMbo return that control.
            setCurrentRow(row);
            String type = getMbo().getString("controltype"); 
            // The stored control type is mapped to its internal CONTROLTYPE value, so the event
            // name does not depend on the value shown to the user.
            String controlType = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("CONTROLTYPE", type);
            clientSession.queueEvent(new WebClientEvent(controlType.toLowerCase() + "detail", event.getTargetId(), "", clientSession));
        }
        catch(Exception ex)
        {
            // Any failure is only printed, and the event still counts as handled.
            ex.printStackTrace();
        } 
        return EVENT_HANDLED;
    }

    public int addvalcontrol() throws MXException, RemoteException
    {
        return addcontrol("VALUE");
    }
    
    public int addboolcontrol() throws MXException, RemoteException
    {
        return addcontrol("BOOLEAN");
    }
    
    public int addlistcontrol() throws MXException, RemoteException
    {
        return addcontrol("LIST");
    }
    
    public int addxrefcontrol() throws MXException, RemoteException
    {
        return addcontrol("CROSSREFERENCE");
    }
    
    public int addcontrol(String controltype) throws MXException, RemoteException
    {
        WebClientEvent event = clientSession.getCurrentEvent();
        MboRemote mbo = getMbo();
        // The INSERT authorization is checked against the current record, and the check is skipped
        // when the set has no current record.
        if (mbo != null) 
        {
            //check authorization for insert
            mbo.sigOptionAccessAuthorized("INSERT");
        }
        // Uses the override below, so the new row goes in at startrow and then becomes the record
        // getMbo returns.
        insert();
        ((MaxIfaceControlRemote) getMbo()).setControlType(controltype);
        clientSession.queueEvent(new WebClientEvent(controltype.toLowerCase() + "detail", event.getTargetId(), "", clientSession));
        return EVENT_HANDLED;
    }
   
    public int cancelDialog() throws MXException, RemoteException {
        // Only a row still waiting to be added is deleted; an existing control is left as it is.
        if(getMbo().toBeAdded()) {
            deleteAndRemove();
            reset();
         }
        return super.cancelDialog();
    }
    
    public synchronized void insert() throws MXException, RemoteException 
    { 
        insert(startrow); 
    }
    
    public int selectControlDialog() throws MXException, RemoteException
    {
    	return EVENT_HANDLED;
    }
    
}
