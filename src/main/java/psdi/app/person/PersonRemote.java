package psdi.app.person;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.app.common.AvailCalc;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * A person, as its callers see it.
 */
public interface PersonRemote extends MboRemote
{
    /**
     * Whether the person's status translates to ACTIVE.
     */
    public boolean isActive() throws MXException, RemoteException;

    /**
     * The people this person supervises, their ids separated by commas.
     */
    public String getSupervisees() throws MXException, RemoteException;

    /**
     * The person's work period on the date in the organization, or null where the person is
     * not available that day.
     */
    public MboRemote getAvailableMbo(Date workDate, String orgId, AvailCalc availCalc) throws MXException, RemoteException;

    /**
     * The hours the person is available on the date in the organization.
     */
    public double getAvailableHours(Date workDate, String orgId, AvailCalc availCalc) throws MXException, RemoteException;
}
