/*
 * Lets the select-tools event continue with 2 only when canEditRelatedSet accepts the WPTOOL set.
 * Any MXException it raises propagates unchanged.
 */
package psdi.webclient.beans.workorder;

import java.rmi.RemoteException;

import psdi.app.workorder.WORemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class PlanToolsBean extends DataBean
{
    public int selecttoolsonplans()
        throws MXException, RemoteException
    {
        WORemote wor = (WORemote) parent.getMbo();
        wor.canEditRelatedSet("WPTOOL");
        return 2;
    }

}
