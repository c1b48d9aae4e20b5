package com.ibm.tivoli.maximo.skd.service;

/**
 * The id and the value of a node of a tree built from rows that name their parents.
 */
public class MXNodeElement
{
	private String id;
	private Object element;

	/**
	 * The id is fixed here; only the element can be replaced later.
	 */
	public MXNodeElement(String id, Object element)
	{
		this.id = id;
		this.element = element;
	}

	public Object getElement()
	{
		return element;
	}

	public void setElement(Object element)
	{
		this.element = element;
	}
}
