package com.ibm.tivoli.maximo.script;

import psdi.util.MaxType;

/**
 * Conversions between the program's values and the values that scripts see.
 */
public class ScriptUtil
{
	/**
	 * The plain Java object of the value (String, Integer, Long, Double, Boolean or Date), or
	 * null for a null value.
	 */
	public static Object getValueFromMaxType(MaxType maxType)
	{
		// A null MaxType gives null instead of failing.
		return maxType == null ? null : maxType.asObject();
	}
}
