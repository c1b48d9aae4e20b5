/*
 * Lets remote callers read a line's status as its internal CONTLINESTATUS value, empty if unset.
 */
package psdi.app.contract;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * A contract line (CONTRACTLINE).
 */
public interface ContractLineRemote extends MboRemote
{
	public String getInternalLineStatus() throws MXException, RemoteException;
}
