package com.ibm.tivoli.maximo.skd.model;

/**
 * Makes the resources of a scheduling project's model.
 */
public interface MXResourceFactory
{
	/**
	 * Factory returns a new resource with no id, name or properties.
	 */
	public MXResource createResource();
}
