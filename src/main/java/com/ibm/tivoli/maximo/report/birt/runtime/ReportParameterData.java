package com.ibm.tivoli.maximo.report.birt.runtime;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The named parameters of a report run, in the order they were added.
 */
public class ReportParameterData implements Serializable
{
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	public void addParameter(String name, String value)
	{
		parameters.put(name, value);
	}
}
