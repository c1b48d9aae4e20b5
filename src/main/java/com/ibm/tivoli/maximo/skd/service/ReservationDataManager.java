/*
 * Defines the calls a reservation data manager answers: context, count, populate, property
 * details, and initialize and load for each MXReservation. Two query maps, actQueries and
 * resQueries, are passed to both the count call and the populate call. Unlike the constraint
 * manager, it declares no save or apply call.
 */
package com.ibm.tivoli.maximo.skd.service;

import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import java.util.ArrayList;
import java.util.HashMap;

import psdi.mbo.MboRemote;

/**
 * Reads the resources that a project's activities use (assignments) from an object.
 */
public interface ReservationDataManager
{
	public void setDataManagerContext(DataManagerContext context);

	public int reservationRecordCount(HashMap<String, ArrayList<String>> actQueries, HashMap<String, ArrayList<String>> resQueries) throws SchedulerException;

	public void populateReservations(HashMap<String, ArrayList<String>> actQueries, HashMap<String, ArrayList<String>> resQueries) throws SchedulerException;

	public void populateReservationPropertyDetails() throws SchedulerException;

	public void initializeReservation(MXReservation reservation, String objectName, MboRemote mboObject) throws SchedulerException;

	public void loadReservation(MXReservation reservation, String objectName, MboRemote mboObject) throws SchedulerException;
}
