package psdi.webclient.beans.workorder;

import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class ActualLaborBean extends DataBean
{
    
    /**
     * Returning 1 stops the event when the user may not add records; returning 2 lets it continue.
     */
    public int aclabor()
    throws MXException
    {
        if (!checkMethodAccess("add"))
            return 1;
        else
            return 2;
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
