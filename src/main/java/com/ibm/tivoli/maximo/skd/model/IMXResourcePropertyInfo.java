package com.ibm.tivoli.maximo.skd.model;

/**
 * A property of the resources shown in the viewer.
 */
public interface IMXResourcePropertyInfo extends IMXGanttPropertyInfo
{
}
