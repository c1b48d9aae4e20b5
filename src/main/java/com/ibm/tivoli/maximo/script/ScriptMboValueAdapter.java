/*
 * Runs a launch point script each time a field value is validated, giving the script a context map
 * that describes the object, the field and its current, initial and previous values.
 */
package com.ibm.tivoli.maximo.script;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;
import psdi.util.MaxType;

/**
 * Adapter on an mbo value that runs the launch point script when the value is validated.
 */
public class ScriptMboValueAdapter extends MboValueAdapter
{
	
	private String scriptName;
	private String launchPointName;
	private String attrName;
	
	public ScriptMboValueAdapter(String scriptName, String launchPointName, MboValue mboValue, boolean init)
	{
		super(mboValue);
		this.scriptName = scriptName;
		this.launchPointName = launchPointName;
		// Lower-casing fixes the context keys: for an attribute STATUS the script sees status,
		// status_initial and status_previous.
		this.attrName = mboValue.getAttributeName().toLowerCase();
	}
	
	@Override
	public void validate() throws MXException, RemoteException
	{
		//get initial and previous values
		Object initalValue = getInitialValue();
		Object prevValue = getPreviousValue();
		
		//setup context for script driver
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("mbo", getMboValue().getMbo());
		context.put("mboattr", attrName);
		context.put("scriptName", scriptName);
		context.put("launchPoint", launchPointName);
		context.put("mboname", getMboValue().getMbo().getName());
		context.put(attrName + "_initial", initalValue);
		context.put(attrName + "_previous", prevValue);
		// The current value comes straight from the value data as an Object, while initial and
		// previous go through ScriptUtil; the driver is looked up by script name on every
		// validation.
		context.put(attrName, getMboValue().getMboValueData().getDataAsObject());
		
		//run script driver
		ScriptDriverFactory.getInstance().getScriptDriver(scriptName).runScript(scriptName, context);
	}
	
	protected Object getInitialValue() throws MXException
	{
        // Both helpers convert the MaxType held by the value into an Object through
        // ScriptUtil.getValueFromMaxType.
        MaxType maxType = this.getMboValue().getInitialValue();
        Object initalValue = ScriptUtil.getValueFromMaxType(maxType);
        return initalValue;
	}
	
	protected Object getPreviousValue() throws MXException
	{
        MaxType maxType = this.getMboValue().getPreviousValue();
        Object prevValue = ScriptUtil.getValueFromMaxType(maxType);
        return prevValue;
	}
	
}
