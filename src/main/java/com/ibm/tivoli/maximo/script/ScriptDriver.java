package com.ibm.tivoli.maximo.script;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.script.Bindings;
import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.server.MXServer;
import psdi.server.MaxVarServiceRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MaxType;

/**
 * Runs scripts of one language through the Java scripting API. A script runs with the entries
 * of its context and with the IN and INOUT variables of its launch point bound; afterwards its
 * OUT and INOUT variables bound to attributes are set on the record. A script refuses its work
 * by setting errorgroup and errorkey, which raise that error.
 */
public class ScriptDriver
{
	private final ScriptEngine engine;
	/**
	 * The keys are held weakly and by identity. A reload makes new ScriptInfo objects, so a script
	 * is compiled anew and the old compiled form can be let go.
	 */
	private final Map<ScriptCache.ScriptInfo, CompiledScript> compiled = new WeakHashMap<ScriptCache.ScriptInfo, CompiledScript>();

	ScriptDriver(ScriptEngine engine)
	{
		this.engine = engine;
	}

	/**
	 * One script runs at a time on a driver, since the engine and the compiled map are shared.
	 */
	public synchronized void runScript(String scriptName, Map<String, Object> context) throws MXException, RemoteException
	{
		ScriptCache.ScriptInfo script = ScriptCache.getInstance().getScriptInfo(scriptName);
		// Without a launch point, or with an unknown one, no variables are bound.
		ScriptLaunchPointInfo launchPoint = script.getLaunchPoint((String)context.get("launchPoint"));
		List<ScriptParamInfo> params = launchPoint == null ? new ArrayList<ScriptParamInfo>() : launchPoint.getParams();
		Mbo mbo = (Mbo)context.get("mbo");
		Bindings bindings = engine.createBindings();
		// The context is bound first, so a variable with the same name as a context entry takes
		// its place.
		bindings.putAll(context);
		for(ScriptParamInfo param : params)
		{
			// IN and INOUT variables are bound, and OUT variables are not.
			if(!param.getInoutType().equalsIgnoreCase("OUT"))
				bindings.put(param.getName(), getParamValue(param, mbo));
		}
		try
		{
			CompiledScript cs = compiled.get(script);
			// An engine that cannot compile reads the source again on every run.
			if(cs == null && engine instanceof Compilable)
			{
				cs = ((Compilable)engine).compile(script.getSource());
				compiled.put(script, cs);
			}
			if(cs != null)
				cs.eval(bindings);
			else
				engine.eval(script.getSource(), bindings);
		}
		catch(ScriptException e)
		{
			// An MXException anywhere in the chain of causes is thrown as it is, keeping its own
			// group and key.
			for(Throwable t = e.getCause(); t != null; t = t.getCause())
			{
				if(t instanceof MXException)
					throw (MXException)t;
			}
			throw new MXApplicationException("script", "scripterror", new Object[] {scriptName, e.getMessage()}, e);
		}
		// This is checked before any OUT value is set, so a refused run changes no attribute. An
		// unset errorgroup gives the group "null".
		if(bindings.get("errorkey") != null)
			throw new MXApplicationException(String.valueOf(bindings.get("errorgroup")), String.valueOf(bindings.get("errorkey")));
		for(ScriptParamInfo param : params)
		{
			// Values are written back only for OUT and INOUT variables bound to attributes, and
			// only where there is a record.
			if(!param.getInoutType().equalsIgnoreCase("IN") && param.isBindingMboAttr() && mbo != null)
				setParamValue(param, mbo, bindings.get(param.getName()));
		}
	}

	/**
	 * The value of a variable: a literal of its type, a system property, a system variable of
	 * the record's site (or organization), or an attribute of the record or of the first record
	 * of its relation path, or a flag or earlier value of that attribute. An array variable gets
	 * the attribute of every record the path reaches.
	 */
	private Object getParamValue(ScriptParamInfo param, Mbo mbo) throws MXException, RemoteException
	{
		if(!param.hasVarBindingValue())
			return null;
		String binding = param.getVarBindingValue();
		if(param.isBindingLiteral())
			return new MaxType(MaxType.getTypeFromName(param.getLiteralValueType()), binding).asObject();
		if(param.isBindingMaxProp())
			return MXServer.getMXServer().getProperty(binding);
		if(param.isBindingMaxVar())
		{
			MaxVarServiceRemote maxVar = (MaxVarServiceRemote)MXServer.getMXServer().lookup("MAXVARS");
			// The site of the record is used first, then its organization.
			return maxVar.getString(binding, mbo == null ? null : orgSite(mbo));
		}
		if(!param.isBindingMboAttr() || mbo == null)
			return null;
		MboSetRemote set = getRelatedSet(mbo, param.getMboRelationPath());
		String attr = param.getMboAttributeNameLocalPart();
		// With no relation path the set is null, and the result is an empty array.
		if(param.isArrayType())
		{
			List<Object> values = new ArrayList<Object>();
			for(int i = 0; set != null && set.getMbo(i) != null; i++)
				values.add(((Mbo)set.getMbo(i)).getMboValueData(attr).getDataAsObject());
			return values.toArray();
		}
		// Without a path, the attribute is read from the record itself.
		Mbo target = set == null ? mbo : (Mbo)set.getMbo(0);
		if(target == null)
			return null;
		MboValue value = target.getMboValue(attr);
		if(!param.isMboAttributeFlag())
			return value.getMboValueData().getDataAsObject();
		if(param.isMboAttributeFlagRequired())
			return value.isRequired();
		if(param.isMboAttributeFlagReadonly())
			return value.isReadOnly();
		if(param.isMboAttributeFlagModified())
			return value.isModified();
		if(param.isMboAttributeFlagInitial())
			return ScriptUtil.getValueFromMaxType(value.getInitialValue());
		if(param.isMboAttributeFlagPrevious())
			return ScriptUtil.getValueFromMaxType(value.getPreviousValue());
		throw new MXApplicationException("script", "unsupportedflag", new Object[] {param.getName(), param.getMboAttributeFlagName()});
	}

	/**
	 * Sets an OUT variable on its attribute, with the variable's access flags, or sets the
	 * attribute's required or read-only flag.
	 */
	private void setParamValue(ScriptParamInfo param, Mbo mbo, Object value) throws MXException, RemoteException
	{
		// Array variables are never written back.
		if(!param.hasVarBindingValue() || param.isArrayType())
			return;
		MboSetRemote set = getRelatedSet(mbo, param.getMboRelationPath());
		Mbo target = set == null ? mbo : (Mbo)set.getMbo(0);
		if(target == null)
			return;
		String attr = param.getMboAttributeNameLocalPart();
		// Only Boolean.TRUE sets a flag, and any other value clears it. A whole number is set as a
		// long, for example 3.0 as 3, and any other number as a double.
		if(param.isMboAttributeFlagRequired())
			target.setFieldFlag(attr, MboConstants.REQUIRED, Boolean.TRUE.equals(value));
		else if(param.isMboAttributeFlagReadonly())
			target.setFieldFlag(attr, MboConstants.READONLY, Boolean.TRUE.equals(value));
		else if(param.isMboAttributeFlag())
			throw new MXApplicationException("script", "unsupportedflag", new Object[] {param.getName(), param.getMboAttributeFlagName()});
		else if(value == null)
			target.setValueNull(attr, param.getAccessFlag());
		else if(value instanceof Boolean)
			target.setValue(attr, ((Boolean)value).booleanValue(), param.getAccessFlag());
		else if(value instanceof Date)
			target.setValue(attr, (Date)value, param.getAccessFlag());
		else if(value instanceof Number && ((Number)value).doubleValue() == Math.rint(((Number)value).doubleValue()))
			target.setValue(attr, ((Number)value).longValue(), param.getAccessFlag());
		else if(value instanceof Number)
			target.setValue(attr, ((Number)value).doubleValue(), param.getAccessFlag());
		else
			target.setValue(attr, value.toString(), param.getAccessFlag());
	}

	/**
	 * The set that the dotted relation path reaches from the record, through the first record
	 * of each set on the way, or the empty set where the path stops short; null for no path.
	 */
	private MboSetRemote getRelatedSet(Mbo mbo, String relationPath) throws MXException, RemoteException
	{
		if(relationPath == null)
			return null;
		MboRemote current = mbo;
		MboSetRemote set = null;
		// For example, "A.B" reads A of the record, then B of the first record of A. Where A is
		// empty, the empty A set is returned.
		for(String relation : relationPath.split("\\."))
		{
			if(current == null)
				return set;
			set = current.getMboSet(relation);
			current = set.getMbo(0);
		}
		return set;
	}

	private String orgSite(Mbo mbo) throws MXException, RemoteException
	{
		// An attribute counts only where the object has it and its value is not null.
		for(String attr : new String[] {"SITEID", "ORGID"})
		{
			if(((psdi.mbo.MboSet)mbo.getThisMboSet()).getMboSetInfo().getMboValueInfo(attr) != null && !mbo.isNull(attr))
				return mbo.getString(attr);
		}
		return null;
	}
}
