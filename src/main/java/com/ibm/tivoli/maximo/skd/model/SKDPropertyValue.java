package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;
import java.util.Date;

/**
 * The value of a property of a scheduler object: its text and, for dates, numbers and yes/no
 * values, the typed value.
 */
public class SKDPropertyValue implements Serializable
{
	private String stringValue = null;
	private Date dateValue = null;
	private long longValue = 0;
	private double doubleValue = 0;
	/**
	 * Each setValue fills only its own field; the others keep 0, false or null, so the getter read
	 * must match the type set.
	 */
	private boolean booleanValue = false;

	public void setValue(String value)
	{
		stringValue = value;
	}

	public void setValue(Date value)
	{
		dateValue = value;
	}

	public void setValue(long value)
	{
		longValue = value;
	}

	public void setValue(double value)
	{
		doubleValue = value;
	}

	public void setValue(boolean value)
	{
		booleanValue = value;
	}

	public Date getDate()
	{
		return dateValue;
	}

	public long getLong()
	{
		return longValue;
	}
}
