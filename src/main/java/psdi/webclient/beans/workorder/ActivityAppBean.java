/*
 * Work order application bean that filters the result list to non-history records on start-up,
 * unless it is in app-link mode. It also routes the predecessor selection according to whether the
 * current record is a task.
 */
package psdi.webclient.beans.workorder;

import java.rmi.RemoteException;

import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.webclient.system.beans.DataBean;

public class ActivityAppBean extends WOAppBean
{
    public void initializeApp() throws MXException, RemoteException {
        // In app-link mode the results bean is left untouched, and only the superclass
        // initialization runs.
        if (app.inAppLinkMode() == false)
        {
                DataBean resultsBean = app.getResultsBean();
                String noneValue = MXFormat.getDisplayNoValue(clientSession.getLocale());
                resultsBean.setQbe("historyflag", noneValue);
                resultsBean.reset();        	
        }
        super.initializeApp();
    }

    
    /**
     * Returns 1 after loading the dialog, which ends the event, or 2 to pass the event on.
     */
    public int selectpredtasks()
          throws MXException, RemoteException
    {
        //For a work order, open the predecessor work orders dialog.
        //For a task, let the event continue.
        if (getMbo().getBoolean("ISTASK") == false)
        {
            clientSession.loadDialog("selectpredwos");
            return 1;
        }
        else
        {
        	return 2;
        }
    }

    @Override
    public boolean appSupportsRepairFacilities() {
        return false;
    }
}
