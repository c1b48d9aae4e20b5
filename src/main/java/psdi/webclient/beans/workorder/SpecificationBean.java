/*
 * Wraps the inherited table fetch so that, after each fetch, table flag 1 records whether any rows
 * came back; the inherited row count is returned unchanged.
 */
package psdi.webclient.beans.workorder;

import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class SpecificationBean extends DataBean 
{
	@Override
	public synchronized int fetchTableData(int startingRows) throws MXException, java.rmi.RemoteException 
	{
		int rows = super.fetchTableData(startingRows);
		// flag whether the table has any rows
		setTableFlag(1L, rows > 0);
		return rows;
	}
}
