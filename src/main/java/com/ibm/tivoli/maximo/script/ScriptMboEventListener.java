package com.ibm.tivoli.maximo.script;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import psdi.mbo.Mbo;
import psdi.mbo.MboValue;
import psdi.server.event.EventListener;
import psdi.util.MXException;

/**
 * Listens on the events of one object's records for a launch point of a script.
 */
public class ScriptMboEventListener implements EventListener
{
	private String scriptName;
	private String launchPointName;
	private String objectName;
	private String attributeName;

	/**
	 * @param attributeName the attribute of an ATTRIBUTE launch point, or null for an OBJECT one
	 */
	public ScriptMboEventListener(String scriptName, String launchPointName, String objectName, String attributeName)
	{
		this.scriptName = scriptName;
		this.launchPointName = launchPointName;
		this.objectName = objectName;
		this.attributeName = attributeName;
	}

	/**
	 * For an attribute launch point, puts a ScriptMboValueAdapter on the attribute of the record
	 * being initialised, so that the script runs when the value is validated. For an object
	 * launch point, runs the script with the record and the event's name (init, add, update or
	 * delete) under "event"; the record's values that the script sets are saved with it.
	 */
	public void eventAction(String topic, Object eventObject) throws MXException, RemoteException
	{
		Mbo mbo = (Mbo)eventObject;
		// Events from records not based on this launch point's object are passed over.
		if(!mbo.isBasedOn(objectName))
			return;
		if(attributeName != null)
		{
			MboValue mboValue = mbo.getMboValue(attributeName);
			// The script does not run from this event; the adapter runs it later, when the value
			// is validated.
			mboValue.addMboValueListener(new ScriptMboValueAdapter(scriptName, launchPointName, mboValue, true));
			return;
		}
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("mbo", mbo);
		context.put("scriptName", scriptName);
		context.put("launchPoint", launchPointName);
		context.put("mboname", mbo.getName());
		// This is the text after the topic's last dot, lower-cased, so a topic ending in ".ADD"
		// gives "add". A topic without a dot is used whole.
		context.put("event", topic.substring(topic.lastIndexOf('.') + 1).toLowerCase());
		// The driver is looked up on each event, so one driver per language serves every launch
		// point.
		ScriptDriverFactory.getInstance().getScriptDriver(scriptName).runScript(scriptName, context);
	}
}
