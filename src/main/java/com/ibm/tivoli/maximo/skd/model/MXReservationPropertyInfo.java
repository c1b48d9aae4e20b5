package com.ibm.tivoli.maximo.skd.model;

/**
 * A property of the reservations shown in the viewer.
 */
public class MXReservationPropertyInfo extends MXGanttPropertyInfo implements IMXReservationPropertyInfo
{
}
