package psdi.app.meter;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

/**
 * The meter of a deployed meter: the value must name a meter of METER, whose unit of measure
 * the record takes.
 */
public class FldDeployedMeterMeterName extends MAXTableDomain
{
    public FldDeployedMeterMeterName(MboValue mbv) throws MXException
    {
        super(mbv);
        // The relationship binds to this field's own name, so the class works whatever the
        // attribute is called.
        setRelationship("METER", "metername = :" + mbv.getName());
        setErrorMessage("meter", "invalidmeter");
    }

    /**
     * The record takes the unit of measure of the meter chosen, and none when it is cleared.
     */
    public void action() throws MXException, RemoteException
    {
        // The meter is looked up through the owning record's METER relationship, so the unit
        // follows the name just entered.
        MeterRemote meter = ((DeployedMeter)getMboValue().getMbo()).getTheMeter();
        // The unit is set with no validation or action, so changing it runs none of the unit's own
        // field rules.
        if (meter == null)
            getMboValue("measureunitid").setValueNull(NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
        else
            getMboValue("measureunitid").setValue(meter.getString("measureunitid"), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
    }
}
