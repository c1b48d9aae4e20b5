/*
 * Field class whose initValue fills in a Labor record's availability data, but only when the
 * record is owned by an ASSIGNLABOR-based object and that data is not yet calculated.
 */
package psdi.app.labor;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class FldLaborStartTime extends MboValueAdapter
{

    public FldLaborStartTime(MboValue mbv)
            throws MXException
    {
        super(mbv);
    }

    @Override
    public void initValue() throws MXException, RemoteException
    {
        Labor laborMbo = (Labor)getMboValue().getMbo();
        MboRemote owner = laborMbo.getOwner();

        // Checking availabilityDataCalculated first skips the calculation once it is marked done.
        if ( owner != null  &&  owner.isBasedOn("ASSIGNLABOR")  &&  !laborMbo.availabilityDataCalculated)
        {
            laborMbo.calculateAvailabilityData();
        }
    }


}
