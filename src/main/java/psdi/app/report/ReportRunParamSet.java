package psdi.app.report;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMboSet;
import psdi.util.MXException;

/**
 * The run parameters of an ad hoc report (REPORTRUNPARAM: whom to e-mail it to), or the report
 * list of an application (REPORTLIST): one record made on opening.
 */
public class ReportRunParamSet extends NonPersistentMboSet
{
    public ReportRunParamSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    public void init() throws MXException, RemoteException
    {
        super.init();
        // setup runs after super.init, so the in-memory set has its one record before any caller
        // reads it.
        setup();
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        // Each record is a plain Mbo with no behaviour of its own.
        return new Mbo(ms);
    }
}
