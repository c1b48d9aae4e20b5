/*
 * The remote face of an integration control, whose setControlType takes an internal CONTROLTYPE
 * value such as BOOLEAN.
 */
package psdi.iface.app.control;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * An integration control.
 */
public interface MaxIfaceControlRemote extends MboRemote
{
    public void setControlType(String controlType) throws MXException, RemoteException;
}
