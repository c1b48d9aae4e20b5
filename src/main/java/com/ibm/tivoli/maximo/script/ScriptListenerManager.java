/*
 * Registers scripts as listeners on the server event topic tree and keeps the ids it gets back so
 * they can be unregistered later. registerScriptAsListener turns a launch point into topic names
 * of the form maximo.<object>.<event>, registers a ScriptMboEventListener on each, and records the
 * ids in eventMap. unregisterListeners and unregisterAllListeners walk that map and hand each
 * topic name and id back to the tree.
 */
package com.ibm.tivoli.maximo.script;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import psdi.server.MXServer;
import psdi.server.event.EventTopicTree;
import psdi.util.MXException;

/**
 * This class manages event listeners registered on MBOs.
 */
public class ScriptListenerManager
{
	
	/**
	 * Nested by script name, then launch point name, then topic name, ending in the id returned by
	 * EventTopicTree.register; unregister needs the topic name and id together.
	 */
	private Map<String, Map<String, Map<String, Integer>>> eventMap = 
		new HashMap<String, Map<String, Map<String, Integer>>>();
	
	public ScriptListenerManager()
	{
	}
	
	public void registerScriptAsListener(String scriptName, ScriptLaunchPointInfo launchPointInfo) throws MXException
	{
		EventTopicTree evt = MXServer.getEventTopicTree();
		Map<String, Map<String, Integer>> lpEventMap = eventMap.get(scriptName);
		if(lpEventMap == null)
		{
			lpEventMap = new HashMap<String,Map<String, Integer>>();
			eventMap.put(scriptName, lpEventMap);
		}
		
		String objectName = launchPointInfo.getMboName();
		Map<String, Integer> lpEventIds = new HashMap<String,Integer>();
		int eventId;
		if(launchPointInfo.getType().equals("OBJECT"))
		{
			// One listener instance is shared by every topic this launch point subscribes to, and
			// it is built with a null attribute name, unlike the ATTRIBUTE case.
			ScriptMboEventListener listener = new ScriptMboEventListener(scriptName, launchPointInfo.getName(), objectName, null);
			List<String> eventNames = new ArrayList<String>();
			String eventName = null;
			if(launchPointInfo.isOnMboInit())
			{
				if(ScriptCache.SCRIPTLOGGER.isDebugEnabled())
					ScriptCache.SCRIPTLOGGER.debug("ScriptListenerManager:: adding script listener for init of " + objectName + " for script " + scriptName);
				// For an object named ASSET this topic is maximo.ASSET.init; each enabled flag
				// adds one more topic and id.
				eventName = "maximo."+objectName+".init";
				eventId = evt.register(eventName, listener);
				lpEventIds.put(eventName, eventId);
			}
			if(launchPointInfo.isOnMboAdd())
			{
				if(ScriptCache.SCRIPTLOGGER.isDebugEnabled())
					ScriptCache.SCRIPTLOGGER.debug("ScriptListenerManager:: adding script listener for add of " + objectName + " for script " + scriptName);
				eventName = "maximo."+objectName+".add";
				eventId = evt.register(eventName, listener);
				lpEventIds.put(eventName, eventId);
			}
			if(launchPointInfo.isOnMboUpdate())
			{
				if(ScriptCache.SCRIPTLOGGER.isDebugEnabled())
					ScriptCache.SCRIPTLOGGER.debug("ScriptListenerManager:: adding script listener for update of " + objectName + " for script " + scriptName);
				eventName = "maximo."+objectName+".update";
				eventId = evt.register(eventName, listener);
				lpEventIds.put(eventName, eventId);
			}
			if(launchPointInfo.isOnMboDelete())
			{
				if(ScriptCache.SCRIPTLOGGER.isDebugEnabled())
					ScriptCache.SCRIPTLOGGER.debug("ScriptListenerManager:: adding script listener for delete of " + objectName + " for script " + scriptName);
				eventName = "maximo."+objectName+".delete";
				eventId = evt.register(eventName, listener);
				lpEventIds.put(eventName, eventId);
			}
		}
		else if(launchPointInfo.getType().equals("ATTRIBUTE"))
		{
			String mboAttributeName = launchPointInfo.getAttributeName();
			ScriptMboEventListener listener = new ScriptMboEventListener(scriptName, launchPointInfo.getName(), objectName, mboAttributeName);
			// Attribute launch points subscribe only to the object's init topic, passing the
			// attribute name to the listener instead of choosing among add, update and delete.
			String eventName = "maximo."+objectName+".init";
			eventId = evt.register(eventName, listener);
			lpEventIds.put(eventName, eventId);
		}
		
		// A launch point that registered nothing, such as an OBJECT one with all four flags off,
		// is not stored; a launch point stored again under the same name replaces its earlier ids
		// in the map.
		if(lpEventIds.size() > 0)
		{
			lpEventMap.put(launchPointInfo.getName(), lpEventIds);
		}
	}

	public void unregisterAllListeners() throws MXException
	{
		Set<String> scriptSet = eventMap.keySet();
		Iterator<String> itr = scriptSet.iterator();
		while(itr.hasNext())
		{
			String scriptName = itr.next();
			// unregisterListeners leaves eventMap unchanged, so iterating its key set here is not
			// disturbed; the map is emptied only after every script has been processed.
			unregisterListeners(scriptName);
		}
		eventMap.clear();
	}
	
	/**
	 * Unregisters every launch point of one script; an unknown name returns at once, and the
	 * script's entries stay in eventMap either way.
	 */
	public void unregisterListeners(String scriptName) throws MXException
	{
       	Map<String, Map<String, Integer>> objListenMap = eventMap.get(scriptName);
       	if(objListenMap == null)
       	{
       		return;
       	}
       	
       	Iterator<String> itr = objListenMap.keySet().iterator();
       	while(itr.hasNext())
       	{
       		String lpName = itr.next();
       		Map<String, Integer> listEvtIds = objListenMap.get(lpName);
       		unregisterListener(listEvtIds);
       	}
	}
	
    /**
     * Passes each topic name and its stored id back to the event topic tree, one unregister call
     * per entry.
     */
    private void unregisterListener(Map<String, Integer> listEvtIds) throws MXException
    {
        EventTopicTree evt = MXServer.getEventTopicTree();
        Set<Entry<String, Integer>> entrySet = listEvtIds.entrySet();
        Iterator<Entry<String, Integer>> entryIter = entrySet.iterator();
        while(entryIter.hasNext())
        {
        	Entry<String, Integer> entry = entryIter.next();
       		evt.unregister(entry.getKey(), entry.getValue().intValue());        	
        }
    }
}
