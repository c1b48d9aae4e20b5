/*
 * Carries one design or library to importDesign of the report service, and as a Serializable it
 * can be sent to that remote service together with both of its maps. Plain fields are stored and
 * read back as given. Attribute names are upper-cased on both write and read. Parameters are kept
 * under their names exactly as given, and each map keeps its entries in the order they were first
 * added.
 */
package com.ibm.tivoli.maximo.report.birt.admin;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What an import of a report design or a library brings: its name and file name, the application
 * of a report, the design itself, the resources that go with it, the attributes of the report
 * (DESCRIPTION, REPORTFOLDER, ...) and of each of its parameters.
 */
public class ReportImportInfo implements Serializable
{
    private String name;
    private String fileName;
    private String appName;
    private byte[] xmlReportData;
    private byte[] resources;
    private boolean library;
    private boolean importResourcesEnabled;
    /**
     * Keyed by the upper-cased name, so setAttribute("description", "x") followed by
     * getAttribute("Description") gives "x"; setting a name again replaces its value but keeps its
     * first place in the order.
     */
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    /**
     * Unlike attributes, these keys are not upper-cased, so "Status" and "STATUS" are two separate
     * parameters.
     */
    private final Map<String, ReportImportParamInfo> parameters = new LinkedHashMap<String, ReportImportParamInfo>();

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getAppName()
    {
        return appName;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    public byte[] getXmlReportData()
    {
        return xmlReportData;
    }

    public void setXmlReportData(byte[] xmlReportData)
    {
        this.xmlReportData = xmlReportData;
    }

    public byte[] getResources()
    {
        return resources;
    }

    public void setResources(byte[] resources)
    {
        this.resources = resources;
    }

    public boolean isLibrary()
    {
        return library;
    }

    public void setLibrary(boolean library)
    {
        this.library = library;
    }

    public boolean isImportResourcesEnabled()
    {
        return importResourcesEnabled;
    }

    public void setImportResourcesEnabled(boolean importResourcesEnabled)
    {
        this.importResourcesEnabled = importResourcesEnabled;
    }

    public void setAttribute(String name, String value)
    {
        // A null name fails here with a NullPointerException, and the same holds in getAttribute.
        attributes.put(name.toUpperCase(), value);
    }

    public String getAttribute(String name)
    {
        return attributes.get(name.toUpperCase());
    }

    public void setParameter(String name, ReportImportParamInfo info)
    {
        parameters.put(name, info);
    }

    public Map<String, ReportImportParamInfo> getParameters()
    {
        // Returns the live map rather than a copy, so changes made through it change this info.
        return parameters;
    }
}
