/*
 * Filled through its setters by SKDDD.reload, with one instance per SKDDATAGROUP row. Only the
 * group name, the sequence and the title have getters; the scheduler object name and class name
 * are stored but cannot be read back through this class.
 */
package com.ibm.tivoli.maximo.skd.service;

/**
 * A group of scheduler objects shown together under one heading (a data group of SKDDATAGROUP).
 */
public class SKDDataGroupInfo
{
	private String groupName = null;
	private String SKDObjectName = null;
	private String className = null;
	/**
	 * Zero until setGroupSequence runs; SKDDD sets it from groupseq.
	 */
	private int groupSequence = 0;
	private String title = null;

	public String getGroupName()
	{
		return groupName;
	}

	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}

	public void setSKDObjectName(String SKDObjectName)
	{
		this.SKDObjectName = SKDObjectName;
	}

	public void setClassName(String className)
	{
		this.className = className;
	}

	public int getGroupSequence()
	{
		return groupSequence;
	}

	public void setGroupSequence(int groupSequence)
	{
		this.groupSequence = groupSequence;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}
}
