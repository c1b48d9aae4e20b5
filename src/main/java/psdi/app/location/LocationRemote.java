/*
 * Declares what callers may ask of a location object: yes-or-no checks, the lone asset there,
 * checks that refuse by throwing, ticket filling and generation of due PM work.
 */
package psdi.app.location;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * A location, as its callers see it.
 */
public interface LocationRemote extends MboRemote
{
    public boolean isStore() throws MXException, RemoteException;

    public boolean inPrimarySystem() throws MXException, RemoteException;

    public String getAssetForLocation() throws MXException, RemoteException;

    public void validateOrderQty() throws MXException, RemoteException;

    public void canApplyIAS() throws MXException, RemoteException;

    public boolean canAssociateSystem() throws MXException, RemoteException;

    /**
     * Like hasReadings, this answers by throwing when the location has none; a normal return means
     * the check passed.
     */
    public void hasMeters() throws MXException, RemoteException;

    public void hasReadings() throws MXException, RemoteException;

    public void createTicket(MboRemote ticket) throws MXException, RemoteException;

    public void autoWogen() throws MXException, RemoteException;
}
