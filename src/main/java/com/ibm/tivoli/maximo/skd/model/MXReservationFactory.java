package com.ibm.tivoli.maximo.skd.model;

/**
 * Makes the reservations of a scheduling project's model.
 */
public interface MXReservationFactory
{
	/**
	 * Factory gives a new reservation on every call, never a shared one.
	 */
	public MXReservation createReservation(MXResource resource, MXActivity activity);
}
