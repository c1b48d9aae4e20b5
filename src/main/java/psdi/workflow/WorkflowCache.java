package psdi.workflow;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import psdi.mbo.MaximoCache;
import psdi.security.ConnectionKey;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.logging.FixedLoggers;

/**
 * Cache of the Mbo names that are under Workflow control, read from the
 * Workflow Process table. The cache is checked to avoid unnecessary loading
 * of Workflow related objects.
 */

public class WorkflowCache implements MaximoCache 
{
	public static final String WFMBONAME = "WFMBONAME";
	//to save the mbo names which are under workflow control.
	volatile Set<String> mboNameSet = null;

	@Override
	public void init() throws MXException 
	{
		fetchNames();
	}
	
	@Override
	public void reload() throws MXException 
	{
		fetchNames();
	}
	
	/**
	 * @exception MXException if there is something wrong while fetching names.
	 */	
	private void fetchNames() throws MXException 
    {
		// A new set is built on each fetch and assigned only once it is complete, so readers
		// keep seeing the previous set while the query is still running.
		Set<String> names = Collections.synchronizedSet(new HashSet<String>());
		ConnectionKey sKey = null;
		Connection con = null;
		PreparedStatement s = null;
		ResultSet rs = null;
        try 
        {
        	sKey = MXServer.getMXServer().getDBManager().getSystemConnectionKey();
        	con =  MXServer.getMXServer().getDBManager().getConnection(sKey);
            // With no connection the set stays empty and every object reads as unaffected.
            if (con != null) 
            {
            	s = con.prepareStatement("select distinct objectname from wfprocess"); 
	            rs = s.executeQuery();
	            while(rs.next()) 
	            {
	            	names.add(rs.getString(1));
	            }
            }
        }
        catch (SQLException se) 
        {
            // The SQL error code is passed as a message parameter.
            Object[] params = {new Integer(se.getErrorCode()).toString()};
            FixedLoggers.MAXIMOLOGGER.error(se);
            throw new MXSystemException("system", "sql", params);
        } 
        catch (RemoteException re)
        {
        	throw new MXApplicationException("system", "remoteexception", re);
        }
        finally
        {
        	 try 
        	 {
                 if (rs != null) rs.close();
             } 
        	 catch (SQLException ex) { }
        	 try 
        	 {
                 if (s != null) s.close();
             } 
        	 catch (SQLException ex) { }
             try 
             {
                 // The connection is freed even when the query fails; errors on close are ignored
                 // so they do not hide the first exception.
                 if (con != null) MXServer.getMXServer().getDBManager().freeConnection(sKey);
             } 
             catch (Exception ex) { }
        }       
        // This runs after the finally block, so it applies to the set as fetched.
        if (names.contains("WOACTIVITY")) 
        {
            //workflow on WOACTIVITY also marks WORKORDER as affected
            names.add("WORKORDER");
        }
        mboNameSet = names;
	}
	
	@Override
	public void reload(String mboName) throws MXException 
	{
		if (mboNameSet == null) 
		{
			init();
		}
		// Adds one name without requerying. The name is stored as given, while isAffected compares
		// in upper case.
		mboNameSet.add(mboName);
	}
	
	@Override
	public String getName() 
	{
		return WFMBONAME;
	}
	
	/**
	 * used to check if the specified mboName is under Workflow control.
	 * @param mboName the name of the Mbo which will be checked.
	 * @throws RemoteException and MXException
	 */
	public boolean isAffected(String mboName) throws RemoteException, MXException 
	{
		if (mboNameSet == null) 
		{
			init();
		}
		// Object names are compared in upper case, which matches the stored names only if the
		// table keeps them in upper case.
		return mboNameSet.contains(mboName.toUpperCase());
	}

}
