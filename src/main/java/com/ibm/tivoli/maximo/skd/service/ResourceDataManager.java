/*
 * Defines the calls a resource data manager answers. These are context; count and populate from
 * one flat list of queries rather than a map; property details; and initialize and load for each
 * MXResource from a business object.
 */
package com.ibm.tivoli.maximo.skd.service;

import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import ilog.views.gantt.IlvResource;

import java.util.ArrayList;
import java.util.List;

import psdi.mbo.MboRemote;

/**
 * Reads the resources of a project (labor, crafts) from an object.
 */
public interface ResourceDataManager
{
	public void setDataManagerContext(DataManagerContext context);

	public int resourceRecordCount(ArrayList<String> queries) throws SchedulerException;

	public void populateResources(ArrayList<String> queries) throws SchedulerException;

	public void populateResourcePropertyDetails() throws SchedulerException;

	public void initializeResource(MXResource resource, String objectName, MboRemote mboObject) throws SchedulerException;

	public void loadResource(MXResource resource, String objectName, MboRemote mboObject) throws SchedulerException;

	/**
	 * Returns the children of the given resource as a List of IlvResource, with the MXGanttModel
	 * and the object name passed in; the order is whatever the implementation chooses.
	 */
	public List<IlvResource> sortResourceChildren(MXResource resource, String objectName, MXGanttModel model) throws SchedulerException;
}
