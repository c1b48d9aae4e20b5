package psdi.app.report.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMboSet;
import psdi.util.MXException;

/**
 * The record of the dialog that imports a report library, made on opening.
 */
public class ReportDialogImportLibSet extends NonPersistentMboSet
{
    public ReportDialogImportLibSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /**
     * The set starts with its one record.
     */
    public void init() throws MXException, RemoteException
    {
        super.init();
        // setup must follow super.init, which prepares the set it fills.
        setup();
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        // Every record is a ReportDialogImportLib, so the import methods are available on it.
        return new ReportDialogImportLib(ms);
    }
}
