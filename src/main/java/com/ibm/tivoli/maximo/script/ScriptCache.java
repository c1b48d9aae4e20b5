package com.ibm.tivoli.maximo.script;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import psdi.mbo.MaximoCache;
import psdi.security.ConnectionKey;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.logging.FixedLoggers;

/**
 * The active automation scripts (AUTOSCRIPT) with their active launch points
 * (SCRIPTLAUNCHPOINT) and variables (AUTOSCRIPTVARS, bound as LAUNCHPOINTVARS overrides them).
 * Each load registers the launch points as listeners on their objects' events, in place of
 * those of the load before.
 */
public class ScriptCache implements MaximoCache, FixedLoggers
{
	/**
	 * The one cache for the whole server.
	 */
	private static final ScriptCache instance = new ScriptCache();

	private final ScriptListenerManager listenerManager = new ScriptListenerManager();
	private MXServer mxServer;
	/**
	 * Scripts by their upper-cased name. The map is replaced whole on reload and never changed in
	 * place.
	 */
	private Map<String, ScriptInfo> scripts = new HashMap<String, ScriptInfo>();

	/**
	 * A script: its language and source, and its launch points by name.
	 */
	public static class ScriptInfo
	{
		private final String name;
		private final String language;
		private final String source;
		private final Map<String, ScriptLaunchPointInfo> launchPoints = new HashMap<String, ScriptLaunchPointInfo>();

		ScriptInfo(String name, String language, String source)
		{
			this.name = name;
			this.language = language;
			this.source = source;
		}

		public String getName()
		{
			return name;
		}

		public String getLanguage()
		{
			return language;
		}

		public String getSource()
		{
			return source;
		}

		/**
		 * The launch point of the name, or null.
		 */
		public ScriptLaunchPointInfo getLaunchPoint(String launchPointName)
		{
			// Launch point names are kept upper-cased.
			return launchPointName == null ? null : launchPoints.get(launchPointName.toUpperCase());
		}
	}

	private ScriptCache()
	{
	}

	public static ScriptCache getInstance()
	{
		return instance;
	}

	public String getName()
	{
		return "SCRIPT";
	}

	public void init() throws MXException
	{
		reload();
	}

	/**
	 * The server must be set before any load, since load reads through it.
	 */
	public void init(MXServer mxs) throws MXException
	{
		mxServer = mxs;
		init();
	}

	/**
	 * Reads the scripts again and registers their launch points anew.
	 */
	public synchronized void reload() throws MXException
	{
		// The load comes before the unregister, so a failing load throws while the listeners of
		// the load before are still registered.
		Map<String, ScriptInfo> loaded = load();
		listenerManager.unregisterAllListeners();
		scripts = loaded;
		for(ScriptInfo script : scripts.values())
		{
			for(ScriptLaunchPointInfo launchPoint : script.launchPoints.values())
				listenerManager.registerScriptAsListener(script.name, launchPoint);
		}
		if(SCRIPTLOGGER.isDebugEnabled())
			SCRIPTLOGGER.debug("ScriptCache:: loaded scripts " + scripts.keySet());
	}

	/**
	 * A script's launch points may be registered on the objects of any other, so a change of
	 * one script reloads them all.
	 */
	public void reload(String key) throws MXException
	{
		reload();
	}

	/**
	 * The active script of the name; an error where there is none.
	 */
	public synchronized ScriptInfo getScriptInfo(String scriptName) throws MXException
	{
		// Any case of the name finds the script. A null name raises NullPointerException.
		ScriptInfo script = scripts.get(scriptName.toUpperCase());
		if(script == null)
			throw new MXApplicationException("script", "noscript", new Object[] {scriptName});
		return script;
	}

	private Map<String, ScriptInfo> load() throws MXException
	{
		DBManager dbManager = mxServer.getDBManager();
		ConnectionKey key = dbManager.getSystemConnectionKey();
		Connection con = dbManager.getConnection(key);
		if(con == null)
			throw new MXSystemException("system", "dbconnectionnull");
		Map<String, ScriptInfo> loaded = new HashMap<String, ScriptInfo>();
		try
		{
			try(PreparedStatement ps = con.prepareStatement("select autoscript, scriptlanguage, source from autoscript where active = ?"))
			{
				ps.setInt(1, 1);
				try(ResultSet rs = ps.executeQuery())
				{
					// Names are upper-cased, so two scripts whose names differ only in case leave
					// the later one read.
					while(rs.next())
						loaded.put(rs.getString(1).toUpperCase(), new ScriptInfo(rs.getString(1).toUpperCase(), rs.getString(2), rs.getString(3)));
				}
			}
			// Each launch point's variables: the script's, with the binding of the launch point
			// where it gives one and the variable allows it.
			Map<String, List<ScriptParamInfo>> params = new HashMap<String, List<ScriptParamInfo>>();
			// The launch point's binding is used only where allowoverride is 1 and the binding is
			// not null. Otherwise the script's own binding is used.
			try(PreparedStatement ps = con.prepareStatement("select lp.launchpointname, v.varname, v.vartype,"
				+ " coalesce(case when v.allowoverride = ? then lv.varbindingvalue end, v.varbindingvalue),"
				+ " v.varbindingtype, v.accessflag, v.literaldatatype, v.allowoverride"
				+ " from scriptlaunchpoint lp join autoscriptvars v on v.autoscript = lp.autoscript"
				+ " left join launchpointvars lv on lv.launchpointname = lp.launchpointname and lv.varname = v.varname"
				+ " where lp.active = ?"))
			{
				ps.setInt(1, 1);
				ps.setInt(2, 1);
				try(ResultSet rs = ps.executeQuery())
				{
					while(rs.next())
					{
						String lpName = rs.getString(1).toUpperCase();
						if(!params.containsKey(lpName))
							params.put(lpName, new ArrayList<ScriptParamInfo>());
						params.get(lpName).add(new ScriptParamInfo(rs.getString(2), rs.getString(3), rs.getString(4),
							rs.getString(5), rs.getLong(6), rs.getString(7), rs.getInt(8) == 1));
					}
				}
			}
			try(PreparedStatement ps = con.prepareStatement("select launchpointname, autoscript, launchpointtype, objectname,"
				+ " attributename, objectevent from scriptlaunchpoint where active = ?"))
			{
				ps.setInt(1, 1);
				try(ResultSet rs = ps.executeQuery())
				{
					while(rs.next())
					{
						// A launch point whose script is inactive or unknown is skipped.
						ScriptInfo script = loaded.get(rs.getString(2).toUpperCase());
						if(script == null)
							continue;
						String lpName = rs.getString(1).toUpperCase();
						List<ScriptParamInfo> lpParams = params.get(lpName);
						// The object name is upper-cased and a null attribute stays null. A launch
						// point without variables gets an empty list.
						script.launchPoints.put(lpName, new ScriptLaunchPointInfo(lpName, rs.getString(3), rs.getString(4).toUpperCase(),
							rs.getString(5) == null ? null : rs.getString(5).toUpperCase(), rs.getInt(6),
							lpParams == null ? new ArrayList<ScriptParamInfo>() : lpParams));
					}
				}
			}
		}
		catch(SQLException e)
		{
			throw new MXSystemException("system", "sql", e);
		}
		finally
		{
			dbManager.freeConnection(key);
		}
		return loaded;
	}
}
