package com.ibm.tivoli.maximo.report.birt.admin;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The attributes (REQUIRED, HIDDEN, ...) that an import gives to one parameter of a report.
 */
public class ReportImportParamInfo implements Serializable
{
    /**
     * Attribute names are upper-cased both when set and when read, so "required" and "REQUIRED"
     * name the same attribute.
     */
    private final Map<String, String> attributes = new HashMap<String, String>();

    public void setAttribute(String name, String value)
    {
        attributes.put(name.toUpperCase(), value);
    }

    public String getAttribute(String name)
    {
        return attributes.get(name.toUpperCase());
    }
}
