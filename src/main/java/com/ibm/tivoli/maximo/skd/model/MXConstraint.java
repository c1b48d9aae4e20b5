/*
 * Extends the Gantt library's general constraint to track edits: each setProperty passes the old
 * and new value to a private MXProperties, whose record isModified and getModifiedProperties then
 * report.
 */
package com.ibm.tivoli.maximo.skd.model;

import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.model.general.IlvGeneralConstraint;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A constraint between two activities of a scheduling project (a work order's predecessor).
 */
public class MXConstraint extends IlvGeneralConstraint
{
	private MXProperties props = new MXProperties();

	/** Makes the constraints of the scheduler service. */
	public static class Factory implements MXConstraintFactory
	{
		public MXConstraint createConstraint(MXActivity from, MXActivity to, IlvConstraintType type)
		{
			return new MXConstraint(from, to, type);
		}
	}

	public MXConstraint(MXActivity from, MXActivity to, IlvConstraintType type)
	{
		super(from, to, type);
	}

	public void setProperty(String key, Object value)
	{
		// Checks props for null because a setProperty call made while the superclass constructor
		// runs comes before this field is assigned, so such early writes are not tracked.
		boolean had = props != null && getProperty(key) != null;
		Object old = had ? getProperty(key) : null;
		super.setProperty(key, value);
		if (props != null)
			props.changed(key, had, old, value);
	}

	public boolean isModified()
	{
		return props.isModified();
	}

	public Iterator getModifiedProperties()
	{
		return props.getModifiedProperties();
	}

	public HashMap<String, SKDPropertyValue> getValueHash()
	{
		return props.getValueHash();
	}
}
