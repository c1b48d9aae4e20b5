/*
 * Set of software contract lines. Each record is an SFWViewLine, which sets its licensed state
 * from the capacity of its linked licenses.
 */
package psdi.app.contract.software;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class SFWViewLineSet extends MboSet
{
    public SFWViewLineSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new SFWViewLine(ms);
    }
}
