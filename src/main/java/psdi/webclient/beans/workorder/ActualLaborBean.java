package psdi.webclient.beans.workorder;

import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class ActualLaborBean extends DataBean
{
    
    /**
     * Returning 1 stops the event when the user may not add records; otherwise the event goes on to
     * add a row to the labor table (no dialog of its name follows).
     */
    public int aclabor()
    throws MXException
    {
        if (!checkMethodAccess("add"))
            return 1;
        else
            return addrow();
    }

    public int selectlaboronactuals()
        throws MXException
    {
        if (!checkMethodAccess("add"))
            return 1;
        else
            return 2;
    }

}
