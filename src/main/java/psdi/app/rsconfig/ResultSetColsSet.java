package psdi.app.rsconfig;

import java.rmi.RemoteException;

import psdi.mbo.MboServerInterface;
import psdi.mbo.PlainMboSet;
import psdi.util.MXException;

/**
 * The columns that result set portlets may show for each application (RESULTSETCOLS): the
 * attribute and the table (MAINTABLE) it is read from.
 */
public class ResultSetColsSet extends PlainMboSet implements ResultSetColsSetRemote
{
    public ResultSetColsSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }
}
