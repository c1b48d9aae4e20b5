package psdi.app.dpldasset;

import java.rmi.RemoteException;

import psdi.util.MXException;

/**
 * A record that carries the values an asset is promoted with (site, location, status, item or
 * classification) and sets which of them may be edited.
 */
public interface PromoteSetAttributeFlags
{
    /**
     * Makes the promotion values editable or read only as the record stands.
     */
    public void setAttributeFlags() throws MXException, RemoteException;
}
