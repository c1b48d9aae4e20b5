/*
 * Remote view of an error's message, offering a retry of the message or writing its data to an
 * error file.
 */
package psdi.iface.app.interror;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * The message of an integration error.
 */
public interface MaxIntErrorMsgRemote extends MboRemote
{
    public void process() throws MXException, RemoteException;

    public void writeErrorData() throws MXException, RemoteException;
}
