/*
 * Implements the Gantt library's resource as a bean whose id and name are set after construction,
 * keeping properties in its own map and passing each write to a private MXProperties that records
 * replaced values.
 */
package com.ibm.tivoli.maximo.skd.model;

import ilog.views.gantt.IlvResource;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A resource of a scheduling project (a labor or craft record) with the properties read from its
 * record.
 */
public class MXResource implements IlvResource, Serializable
{
	/**
	 * Null until setID is called; the factory returns resources with no id or name set.
	 */
	private String id;
	private String name;
	private HashMap<String, Object> properties = new HashMap<String, Object>();
	private MXProperties props = new MXProperties();

	/** Makes the resources of the scheduler service. */
	public static class Factory implements MXResourceFactory
	{
		public MXResource createResource()
		{
			return new MXResource();
		}
	}

	public String getID()
	{
		return id;
	}

	public void setID(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Object getProperty(String key)
	{
		return properties.get(key);
	}

	public void setProperty(String key, Object value)
	{
		Object old = properties.get(key);
		// Removing on null keeps the map free of null values, which makes old != null the test for
		// whether the key already had a value.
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

	public String toString()
	{
		return id;
	}
}
