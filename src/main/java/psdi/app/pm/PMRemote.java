package psdi.app.pm;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * A preventive maintenance record, as its callers see it.
 */
public interface PMRemote extends MboRemote
{
    /**
     * genDuration counts days from today and must be above zero.
     */
    public void generateForecast(int genDuration) throws MXException, RemoteException;

    /**
     * The new date goes to the PM only with applyToPM.
     */
    public MboRemote addPlusCPMExtDate(boolean setPrevDate, Date extDate, boolean applyToPM, String comments) throws MXException, RemoteException;
}
