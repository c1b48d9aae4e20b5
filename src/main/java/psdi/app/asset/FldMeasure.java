package psdi.app.asset;

import java.rmi.RemoteException;
import java.util.Hashtable;

import psdi.app.measurement.MeasurementServiceRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A start or end measure along a linear asset (STARTMEASURE, ENDMEASURE): with its offset
 * (STARTOFFSET, ENDOFFSET) it must lie within the asset's own measures, and its value in the
 * base unit (STARTBASEMEASURE, ENDBASEMEASURE) follows it.
 */
public class FldMeasure extends MboValueAdapter
{
    /**
     * Empty until setBoundaryViolationMsgs is called. Where a key is missing, checkBound falls
     * back to the lowercase default key it is given.
     */
    private Hashtable<String, String> boundaryViolationMsgs = new Hashtable<String, String>();

    public FldMeasure(MboValue mbv) throws MXException
    {
        super(mbv);
    }

    /**
     * The message keys (of the asset group) that a measure beyond the asset's bounds
     * (MEASUREEXCEEDSBOUNDS) and a measure whose offset takes it beyond them
     * (MEASUREPLUSOFFSETEXCEEDBOUNDS) give.
     */
    public void setBoundaryViolationMsgs(Hashtable<String, String> msgs)
    {
        boundaryViolationMsgs = msgs;
    }

    private String attribute(String suffix)
    {
        String name = getMboValue().getName();
        // The value's name must end in MEASURE. For example, STARTMEASURE with OFFSET gives
        // STARTOFFSET, and with BASEMEASURE gives STARTBASEMEASURE. The result is null where the
        // object has no such attribute.
        String attribute = name.substring(0, name.length() - "MEASURE".length()) + suffix;
        return ((MboSet)getMboValue().getMbo().getThisMboSet()).getMboSetInfo().getMboValueInfo(attribute) == null ? null : attribute;
    }

    private void checkBound(double value, double low, double high, String key, String defaultKey) throws MXApplicationException
    {
        // Both bounds are inclusive. The message gets the column title, the value and the two
        // bounds as its parameters.
        if (value < low || value > high)
        {
            String msg = boundaryViolationMsgs.get(key);
            throw new MXApplicationException("asset", msg == null ? defaultKey : msg,
                new Object[] {getMboValue().getColumnTitle(), Double.valueOf(value), Double.valueOf(low), Double.valueOf(high)});
        }
    }

    /**
     * On a linear asset the measure, and the measure with its offset, must lie between the
     * asset's start and end measures.
     */
    public void validate() throws MXException, RemoteException
    {
        MboRemote asset = AssetService.getLinearAsset(getMboValue().getMbo(), "");
        // A null measure, or a record with no linear asset, is not checked at all.
        if (getMboValue().isNull() || asset == null || !asset.getBoolean("islinear"))
            return;
        // Taking min and max lets an asset measured downwards, e.g. start 100 and end 20, still
        // give the range 20 to 100.
        double low = Math.min(asset.getDouble("startmeasure"), asset.getDouble("endmeasure"));
        double high = Math.max(asset.getDouble("startmeasure"), asset.getDouble("endmeasure"));
        double value = getMboValue().getDouble();
        checkBound(value, low, high, "MEASUREEXCEEDSBOUNDS", "measureexceedsbounds");
        String offset = attribute("OFFSET");
        // The offset is checked only where the object has an offset attribute with a value. For
        // example, measure 95 with offset 10 fails on 20..100, because 105 lies beyond it.
        if (offset != null && !getMboValue(offset).isNull())
            checkBound(value + getMboValue(offset).getDouble(), low, high, "MEASUREPLUSOFFSETEXCEEDBOUNDS", "measureplusoffsetexceedbounds");
    }

    /**
     * The base measure takes the measure converted from its unit to the base unit.
     */
    public void action() throws MXException, RemoteException
    {
        String base = attribute("BASEMEASURE");
        if (base == null)
            return;
        Mbo mbo = getMboValue().getMbo();
        if (getMboValue().isNull())
        {
            // Clearing the measure clears its base measure. The flags keep the base measure's own
            // validation and action from running.
            mbo.setValueNull(base, NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
            return;
        }
        // The factor stays 1 where either unit is missing or the service gives no positive factor,
        // so the base measure then equals the measure.
        double factor = 1.0D;
        String unit = attribute("MEASUREUNITID");
        MboSetInfo info = ((MboSet)mbo.getThisMboSet()).getMboSetInfo();
        if (unit != null && info.getMboValueInfo("BASEMEASUREUNITID") != null && !mbo.isNull(unit) && !mbo.isNull("basemeasureunitid"))
        {
            MeasurementServiceRemote measurement = (MeasurementServiceRemote)MXServer.getMXServer().lookup("MEASUREMENT");
            double conversion = measurement.getConversionFactor(mbo.getUserInfo(), mbo.getString(unit), mbo.getString("basemeasureunitid"));
            if (conversion > 0.0D)
                factor = conversion;
        }
        // For example, measure 2.5 with a conversion factor of 1000 gives a base measure of 2500.
        mbo.setValue(base, getMboValue().getDouble() * factor, NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
    }
}
