/*
 * Guards the select-craft-rate action on planned labor. When the parent work order may not edit
 * its WPLABOR set, a WPItemEdit error naming the work order number, status and class description
 * is raised; otherwise 2 lets the event continue.
 */
package psdi.webclient.beans.workorder;

import java.rmi.RemoteException;

import psdi.app.workorder.WORemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class PlanLaborBean extends DataBean
{
    
    public int selectcraftrateonplans()
        throws MXException, RemoteException
    {
        WORemote wor = (WORemote) parent.getMbo();
        try 
        {
                wor.canEditRelatedSet("WPLABOR");
        } 
        catch (MXException ex) 
        {            
            // "work order" stays as the description if looking up the class description throws.
            String thisWOClassDesc = "work order";
            try {
                thisWOClassDesc = wor.getWOClassDescription(wor);
            } catch (Throwable t) {}

            Object param[] =
                {
                wor.getString("wonum"), wor.getString("status"), thisWOClassDesc
                };
            throw new psdi.util.MXApplicationException("workorder", "WPItemEdit", param);
        }
        
        return 2;
    }

}
