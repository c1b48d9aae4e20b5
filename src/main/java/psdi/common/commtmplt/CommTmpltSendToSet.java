/*
 * Reads the recipients of a communication template, each made as a CommTmpltSendTo.
 */
package psdi.common.commtmplt;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The recipients of a communication template.
 */
public class CommTmpltSendToSet extends MboSet
{
    public CommTmpltSendToSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * Added under a COMMTEMPLATE owner, a recipient takes that template's id.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new CommTmpltSendTo(ms);
    }
}
