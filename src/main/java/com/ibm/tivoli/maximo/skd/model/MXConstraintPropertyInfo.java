package com.ibm.tivoli.maximo.skd.model;

/**
 * A property of the constraints shown in the viewer.
 */
public class MXConstraintPropertyInfo extends MXGanttPropertyInfo implements IMXConstraintPropertyInfo
{
}
