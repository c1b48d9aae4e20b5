package psdi.app.scconfig;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * A portlet placed on a start center (LAYOUT), as its callers see it.
 */
public interface LayoutRemote extends MboRemote
{
    public void setDefaultsForResultSet() throws MXException, RemoteException;

    public void validateRSConditions() throws MXException, RemoteException;
}
