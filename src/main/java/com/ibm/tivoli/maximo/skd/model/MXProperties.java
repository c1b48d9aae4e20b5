package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * The typed values and the changed properties of a scheduler object. A property counts as changed
 * when a value it already had is replaced by another; names starting with '_' are the program's
 * own and never count.
 */
class MXProperties implements Serializable
{
	private HashMap<String, SKDPropertyValue> valueHash = new HashMap<String, SKDPropertyValue>();
	/**
	 * Names in the order they first changed, each kept once.
	 */
	private LinkedHashSet<String> modified = new LinkedHashSet<String>();

	HashMap<String, SKDPropertyValue> getValueHash()
	{
		return valueHash;
	}

	/**
	 * Only a replacement counts: 1 then 2 marks the name, a first value never does, and a value
	 * replaced by null does.
	 */
	void changed(String name, boolean had, Object oldValue, Object newValue)
	{
		if (name.startsWith("_") || !had)
			return;
		if (oldValue == null ? newValue != null : !oldValue.equals(newValue))
			modified.add(name);
	}

	void mark(String name)
	{
		modified.add(name);
	}

	boolean isModified()
	{
		return !modified.isEmpty();
	}

	Iterator<String> getModifiedProperties()
	{
		return modified.iterator();
	}
}
