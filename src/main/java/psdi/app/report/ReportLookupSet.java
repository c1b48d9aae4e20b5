/*
 * Holds report parameter records, each built by getMboInstance as a ReportLookup, whose add copies
 * the report name and application from a REPORT owner.
 */
package psdi.app.report;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The parameters of reports (REPORTLOOKUP).
 */
public class ReportLookupSet extends MboSet
{
    public ReportLookupSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new ReportLookup(ms);
    }
}
