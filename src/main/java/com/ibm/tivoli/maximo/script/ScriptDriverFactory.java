package com.ibm.tivoli.maximo.script;

import java.util.HashMap;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Hands out the driver that runs a script: one for each script language, on the engine that
 * the Java scripting API finds under the language's name (e.g. javascript or nashorn).
 */
public class ScriptDriverFactory
{
	/**
	 * The single factory, so every caller shares one driver per language.
	 */
	private static final ScriptDriverFactory instance = new ScriptDriverFactory();

	/**
	 * Keyed by the lower-cased language name. Each driver keeps its engine for all scripts of that
	 * language. Only touched inside the synchronized getScriptDriver.
	 */
	private final Map<String, ScriptDriver> drivers = new HashMap<String, ScriptDriver>();

	private ScriptDriverFactory()
	{
	}

	public static ScriptDriverFactory getInstance()
	{
		return instance;
	}

	/**
	 * The driver of the script's language; an error where no engine serves it.
	 */
	public synchronized ScriptDriver getScriptDriver(String scriptName) throws MXException
	{
		// Lower-casing lets "JavaScript" and "javascript" share one driver and one engine.
		String language = ScriptCache.getInstance().getScriptInfo(scriptName).getLanguage().toLowerCase();
		ScriptDriver driver = drivers.get(language);
		if(driver == null)
		{
			ScriptEngine engine = new ScriptEngineManager().getEngineByName(language);
			// Nothing is stored when no engine is found, so a later call looks the engine up
			// again.
			if(engine == null)
				throw new MXApplicationException("script", "noscriptengine", new Object[] {language, scriptName});
			driver = new ScriptDriver(engine);
			drivers.put(language, driver);
		}
		return driver;
	}
}
