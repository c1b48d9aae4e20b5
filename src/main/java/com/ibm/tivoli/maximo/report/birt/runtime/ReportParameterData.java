package com.ibm.tivoli.maximo.report.birt.runtime;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of a report run, by name, in the order they were added; a name added again takes
 * the later value.
 */
public class ReportParameterData implements Serializable
{
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    public ReportParameterData()
    {
    }

    public void addParameter(String name, String value)
    {
        // A null value is kept, and it reads the same as a parameter that was not given.
        parameters.put(name, value);
    }

    /**
     * The value of the parameter, or null when it was not given.
     */
    public String getParameter(String name)
    {
        // The name must match exactly, case included.
        return parameters.get(name);
    }

    /**
     * The parameters, by name.
     */
    public Map<String, String> getParameters()
    {
        // This is the map itself, so changes made through it reach this data.
        return parameters;
    }
}
