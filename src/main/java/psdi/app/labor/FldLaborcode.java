package psdi.app.labor;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

/**
 * Field class of a record's labor: the record's labor code, where one is given, must be a labor of
 * the record's organization.
 */
public class FldLaborcode extends MAXTableDomain
{
    public FldLaborcode(MboValue mbv) throws MXException
    {
        super(mbv);
        // The code must match within the record's orgid, so a code of another organization fails.
        setRelationship("LABOR", "laborcode = :laborcode and orgid = :orgid");
        setErrorMessage("labor", "invalidlabor");
    }

    public void validate() throws MXException, RemoteException
    {
        // An empty labor code is allowed; only a given code is looked up in LABOR.
        if (getMboValue().getMbo().isNull("laborcode"))
            return;
        super.validate();
    }
}
