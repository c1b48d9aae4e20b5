package com.ibm.tivoli.maximo.skd.model;

/**
 * A property of the activitys shown in the viewer.
 */
public class MXActivityPropertyInfo extends MXGanttPropertyInfo implements IMXActivityPropertyInfo
{
}
