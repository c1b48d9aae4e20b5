package com.ibm.tivoli.maximo.skd.model;

/**
 * A property of the constraints shown in the viewer.
 */
public interface IMXConstraintPropertyInfo extends IMXGanttPropertyInfo
{
}
