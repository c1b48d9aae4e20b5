package psdi.app.mr;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * Remote view of a status history row of a material request.
 */
public interface MRStatusRemote extends MboRemote
{
	/**
	 * getAllHistoricalTransactions gathers one of these records for each history row.
	 */
	public Vector getMRStatusRecord() throws MXException, RemoteException;
}
