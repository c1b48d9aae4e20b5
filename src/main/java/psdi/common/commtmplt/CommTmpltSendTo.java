package psdi.common.commtmplt;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A recipient of a communication template (COMMTMPLTSENDTO): a role (ROLEID) that the
 * template's message is sent to (SENDTO), copied to (CC) or blind copied to (BCC).
 */
public class CommTmpltSendTo extends Mbo
{
    public CommTmpltSendTo(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * A recipient added under a template belongs to it.
     */
    public void add() throws MXException, RemoteException
    {
        super.add();
        MboRemote owner = getOwner();
        // Only an owner based on COMMTEMPLATE supplies the template id; under any other owner, or
        // none, TEMPLATEID is left as it is.
        if (owner != null && owner.isBasedOn("COMMTEMPLATE"))
            setValue("templateid", owner.getString("templateid"), NOACCESSCHECK);
    }
}
