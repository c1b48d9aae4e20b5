package psdi.app.kpigconfig;

import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import psdi.app.kpi.KPIRemote;
import psdi.app.kpi.KPISetRemote;
import psdi.app.kpi.KPIUtil;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Implementation of class for KPIGCONFIG.
 */
public class KPIGConfigSet extends MboSet implements KPIGConfigSetRemote
{
	/**
	 * Caches the KPI names held in this set. It is filled on the first call to getSelectedKPIs and
	 * is only emptied by resetSelectedKPIs.
	 */
	Vector vecKPIs = new Vector();
	/**
	 * Constructor
	 * @param ms the MboServerInterface reference
	 */
	public KPIGConfigSet(MboServerInterface ms) throws MXException, RemoteException {
		super(ms);
	}
	/** 
	 * Returns an instance of the Mbo for this set.
	 * @param ms the MboSetRemote for the MboSet to create the Mbo in. 
	 * @return the new MboRemote.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new KPIGConfig(ms);
	}
	
	
	/**
	 * Returns vector of strings from KPIGCONFIG object the selected kpi names.
	 * 
	 * @return Vector
	 * 
	 * @exception <code>java.rmi.RemoteException</code> if a communications error occurs.
	 * @exception <code>psdi.util.MXException</code> if an error occurs during the loading of the data.
	 */
	public Vector getSelectedKPIs() throws RemoteException, MXException {
		// The returned Vector is the cache itself, so a later reset also empties it for earlier
		// callers.
		if (!vecKPIs.isEmpty()) {
			return vecKPIs;
		} else {
		int i = 0;
		MboRemote mbo = null;
		
			for (;; i++) {
				 mbo = getMbo(i);
				if (mbo == null) {
					break;
				}
				vecKPIs.addElement(mbo.getString("kpiname"));

			}		
		return vecKPIs;
		}
	}	


	/**
	 * Updates the selected rows into kpigconfig table
	 * 
	 * @param MboSetRemote
	 * 
	 * @return None
	 * 
	 * @exception <code>java.rmi.RemoteException</code> if a communications error occurs.
	 * @exception <code>psdi.util.MXException</code> if an error occurs during the loading of the data.
	 */
	public void updateSelectedKPIs(MboSetRemote dataSet) throws RemoteException, MXException {
		// This only adds rows for newly selected names. Names that were unselected are not
		// removed, nothing is saved, and the added names are appended to the cache.
		int i = 0;
		MboRemote mbo = null;
		MboRemote faconfigMbo = null;
		Vector selectedKPIs = new Vector();
		
		for (;; i++) {
			 mbo = dataSet.getMbo(i); 
			if (mbo == null) {
				break;
			}
			String sKPIName = mbo.getString("kpiname").toString();
			if (mbo.isSelected()) {
				selectedKPIs.addElement(sKPIName);
			}
			
		}	
					
		Vector vecSelectedKPIs = getSelectedKPIs();
		String sKPI = "";
		for (int i1 = 0; i1 < selectedKPIs.size(); i1++) {
				sKPI = selectedKPIs.elementAt(i1).toString();
				if (!vecSelectedKPIs.contains(sKPI)) {
					faconfigMbo = add();
					faconfigMbo.setValue("kpiname", sKPI);
					vecSelectedKPIs.addElement(sKPI);
				}
			}
		}	
	
	/**
	 * run the selected kpis
	 * 
	 * @param None
	 * 
	 * @return None
	 * 
	 * @exception <code>java.rmi.RemoteException</code> if a communications error occurs.
	 * @exception <code>psdi.util.MXException</code> if an error occurs during the loading of the data.
	 */
	public void runSelectedKPI() throws RemoteException,MXException
	{
	    KPIRemote kpir;
	    MboSetRemote kpiSet;
	    int i = 0;
	    String sKPINames = "";
	    Vector vec = getSelectedKPIs();
	    for(i = 0; i < vec.size(); i++)
	    {
	        if(i == 0)
	            sKPINames = "'" + KPIUtil.replaceSingleQuotes(vec.elementAt(i).toString()) + "'";
	        else
	            sKPINames = sKPINames + ",'" + KPIUtil.replaceSingleQuotes(vec.elementAt(i).toString()) + "'";
	    }
	
	    // This return comes before the query because an empty list would produce "kpiname in ()".
	    if(vec.isEmpty())
	        return;
	    kpiSet = MXServer.getMXServer().getMboSet("KPIMAIN", getUserInfo());
	    // Only KPIs that have a select statement are run.
	    kpiSet.setWhere("kpiname in (" + sKPINames + ") and selectstmt is not null");

	    i = 0;
		try {
			while ((kpir = (KPIRemote)kpiSet.getMbo(i)) != null) 
			{
				kpir.run();
			    i++;
			}
		}
		catch (MXException e) {
			String msg = e.getMessage();
			Object[] param = { msg };
			throw new MXApplicationException("startcntr","kpierror", param);
		}
		
	    // Saving persists the values each run produced. The reset then drops the loaded rows.
	    kpiSet.save();
	    kpiSet.reset();
	}

	/**
	 * retrieves latest date of all the runned kpis
	 * 
	 * @param None
	 * 
	 * @return String - date
	 * 
	 * @exception <code>java.rmi.RemoteException</code> if a communications error occurs.
	 * @exception <code>psdi.util.MXException</code> if an error occurs during the loading of the data.
	 */
	public String latestDate() throws RemoteException,MXException
	{
	    KPIRemote kpir;
	    MboSetRemote kpiSet;
	    int i = 0;
	    String sMaxDate = "";
	    String sKPINames = "";
	    Date dMax = null;
	    Date dCurrent = null;
	    
	    Vector vec = getSelectedKPIs();
	    if(vec.isEmpty())
	        return "";
	    for(i = 0; i < vec.size(); i++)
	    {
	        if(i == 0)
	            sKPINames = "'" + KPIUtil.replaceSingleQuotes(vec.elementAt(i).toString()) + "'";
	        else
	            sKPINames = sKPINames + ",'" + KPIUtil.replaceSingleQuotes(vec.elementAt(i).toString()) + "'";
	    }
	
	    kpiSet = MXServer.getMXServer().getMboSet("KPIMAIN", getUserInfo());
	    kpiSet.setWhere("kpiname in (" + sKPINames + ")");
	    kpiSet.setFlag(39L, true);
	    i = 0;
	    while((kpir = (KPIRemote)kpiSet.getMbo(i)) != null) 
	    {
	        DateFormat df = DateFormat.getInstance();
	        // lastupdated is parsed with the default DateFormat only to compare dates. The
	        // original string of the latest row is what gets returned.
	        String sDate = kpir.getString("lastupdated");
	        try
	        {
	        	dCurrent = df.parse(sDate);
	        } catch(Exception e) { }
	        if(dMax == null) {
	        	dMax = dCurrent;
	        	sMaxDate = sDate;
	        }
	        else 
	        {
	        	if(dCurrent.after(dMax)){
	        		dMax = dCurrent;
	        		sMaxDate = sDate;
	        	}
	        }
	       i++;
	    }
	
	    return sMaxDate;
	}

	/**
	 * Retrieve selected kpiinfo's from kpigconfig and return the vector
	 * 
	 * @param None
	 * 
	 * @return Vector
	 * 
	 * @exception <code>java.rmi.RemoteException</code> if a communications error occurs.
	 * @exception <code>psdi.util.MXException</code> if an error occurs during the loading of the data.
	 */
	public Vector getKPIInfo() throws RemoteException, MXException
	{
		// The cache is cleared first so the names are reread from the current rows.
		resetSelectedKPIs();
		try {

			KPISetRemote allKpis;
			allKpis = (KPISetRemote) MXServer.getMXServer().getMboSet("KPIMAIN", getUserInfo());
			return allKpis.kpiInfo(getSelectedKPIs());
			} catch (Throwable t) {
			t.printStackTrace();
			return vecKPIs;
		}
		
		
	}
	public void  resetSelectedKPIs() throws RemoteException, MXException {
		 vecKPIs.clear();
	}
	
	
}
