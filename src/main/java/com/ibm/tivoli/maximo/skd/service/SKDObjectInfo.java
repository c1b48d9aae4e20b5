package com.ibm.tivoli.maximo.skd.service;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An object that a scheduler object is read from (a row of SKDOBJECT): its data group, its
 * place in the group, the object it is the same as, and its data managers.
 */
public class SKDObjectInfo
{
	private String SKDObjectName = null;
	private String objectName = null;
	private String dataGroupName = null;
	private int objectSequence = 0;
	private String sameAsObjectName = null;
	private ArrayList<SKDObjectManagerInfo> managers = new ArrayList<SKDObjectManagerInfo>();

	public String getObjectName()
	{
		return objectName;
	}

	public String getDataGroupName()
	{
		return dataGroupName;
	}

	public int getObjectSequence()
	{
		return objectSequence;
	}

	public String getSameAsObjectName()
	{
		return sameAsObjectName;
	}

	/**
	 * Package-private, so these objects are built only in this package, which also adds their
	 * managers.
	 */
	SKDObjectInfo(String skdObjectName, String objectName, String dataGroupName, int objectSequence, String sameAsObjectName)
	{
		this.SKDObjectName = skdObjectName;
		this.objectName = objectName;
		this.dataGroupName = dataGroupName;
		this.objectSequence = objectSequence;
		this.sameAsObjectName = sameAsObjectName;
	}

	/**
	 * Managers are kept in the order they are added, and duplicates are kept.
	 */
	void addManager(SKDObjectManagerInfo manager)
	{
		managers.add(manager);
	}

	/**
	 * The iterator walks the list itself, so adding a manager while iterating makes it throw
	 * ConcurrentModificationException.
	 */
	public Iterator<SKDObjectManagerInfo> getObjectManagerInfoIterator()
	{
		return managers.iterator();
	}
}
