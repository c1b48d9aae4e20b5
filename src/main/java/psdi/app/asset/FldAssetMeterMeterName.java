/*
 * Extends the deployed-meter name action for asset meters. After the inherited action, a
 * continuous meter gets the default ASSET roll-down source, and when the meter's asset is linear
 * the asset's start and end measures are copied onto the meter record.
 */
package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.app.meter.DeployedMeter;
import psdi.app.meter.FldDeployedMeterMeterName;
import psdi.app.meter.MeterRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class FldAssetMeterMeterName extends FldDeployedMeterMeterName
{

    public FldAssetMeterMeterName(MboValue mbv)
        throws MXException
    {
        super(mbv);
    }

    public void action()
        throws MXException, RemoteException
    {
        super.action();
		DeployedMeter dm = (DeployedMeter) getMboValue().getMbo();
        MeterRemote meter = dm.getTheMeter();
        if (meter != null && meter.isContinuous() )
        {
        	// The stored value is the external default for the ASSET roll-down source.
        	String rolldownAcceptedFrom = getTranslator().toExternalDefaultValue("ROLLDOWNSOURCE", "ASSET", dm);
            getMboValue("rolldownsource").setValue(rolldownAcceptedFrom, 11L);
        }
        AssetMeter assetMeter = (AssetMeter)getMboValue().getMbo();
        MboRemote assetMbo = assetMeter.getMboSet("ASSET").getMbo(0);       
		// Measures are copied only when the asset exists, the meter exists and is continuous, and
		// the asset is linear.
		if (assetMbo != null && meter != null && meter.isContinuous() && assetMbo.getBoolean("IsLinear"))
		{
			assetMeter.setValue("STARTMEASURE", assetMbo.getDouble("STARTMEASURE"), NOACCESSCHECK);
			assetMeter.setValue("ENDMEASURE", assetMbo.getDouble("ENDMEASURE"), NOACCESSCHECK);
		}        
    }   
}
