/*
 * Implements the Gantt library's reservation as a resource and an activity fixed at construction,
 * with its own property map whose writes are passed to a private MXProperties for change tracking.
 */
package com.ibm.tivoli.maximo.skd.model;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A resource that an activity of a scheduling project uses.
 */
public class MXReservation implements IlvReservation, Serializable
{
	private MXResource resource;
	private MXActivity activity;
	private HashMap<String, Object> properties = new HashMap<String, Object>();
	private MXProperties props = new MXProperties();

	/** Makes the reservations of the scheduler service. */
	public static class Factory implements MXReservationFactory
	{
		public MXReservation createReservation(MXResource resource, MXActivity activity)
		{
			return new MXReservation(resource, activity);
		}
	}

	public MXReservation(MXResource resource, MXActivity activity)
	{
		this.resource = resource;
		this.activity = activity;
	}

	public IlvActivity getActivity()
	{
		return activity;
	}

	public IlvResource getResource()
	{
		return resource;
	}

	public Object getProperty(String key)
	{
		return properties.get(key);
	}

	public void setProperty(String key, Object value)
	{
		Object old = properties.get(key);
		// A null value removes the key rather than storing it, so a later non-null write counts as
		// a first value: e.g. writing 1 then 2 records the key, 2 then null records it, but null
		// then 3 does not.
		if (value == null)
			properties.remove(key);
		else
			properties.put(key, value);
		props.changed(key, old != null, old, value);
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
