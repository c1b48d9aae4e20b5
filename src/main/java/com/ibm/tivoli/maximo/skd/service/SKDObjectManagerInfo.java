package com.ibm.tivoli.maximo.skd.service;

/**
 * A data manager class of a scheduler object.
 */
public class SKDObjectManagerInfo
{
	private String className = null;

	public SKDObjectManagerInfo(String className)
	{
		this.className = className;
	}

	/**
	 * Loads the class by name on every call and throws where no class of that name can be found.
	 */
	public Class getSKDObjectClass() throws ClassNotFoundException
	{
		return Class.forName(className);
	}
}
