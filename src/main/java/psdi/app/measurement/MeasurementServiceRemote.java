package psdi.app.measurement;

import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * The measurement service, as its callers see it.
 */
public interface MeasurementServiceRemote
{
    /**
     * Returns 0, not an error, where neither direction of the conversion is stored.
     */
    public double getConversionFactor(UserInfo userInfo, String fromMeasureUnitId, String toMeasureUnitId) throws MXException, RemoteException;
}
