/*
 * Builds a tree from nodes that each hold an MXNodeElement, a parent link and an ordered list of
 * children. The two links are kept apart: addChild only appends and never sets the child's parent,
 * so the parent has to be given to the constructor or through setParent.
 */
package com.ibm.tivoli.maximo.skd.service;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A node of a tree built from rows that name their parents.
 */
public class MXHierarchyNode
{
	private MXNodeElement nodeElement;
	private MXHierarchyNode parent;
	private ArrayList<MXHierarchyNode> children = new ArrayList<MXHierarchyNode>();

	public MXHierarchyNode(MXNodeElement nodeElement, MXHierarchyNode parent)
	{
		this.nodeElement = nodeElement;
		this.parent = parent;
	}

	public MXNodeElement getNodeElement()
	{
		return nodeElement;
	}

	public MXHierarchyNode getParent()
	{
		return parent;
	}

	public void setParent(MXHierarchyNode parent)
	{
		this.parent = parent;
	}

	public void addChild(MXHierarchyNode child)
	{
		children.add(child);
	}

	public int getChildCount()
	{
		return children.size();
	}

	public MXHierarchyNode getChild(int index)
	{
		return children.get(index);
	}

	/**
	 * Reverses the list in place: after adding X and then Y, getChild(0) returns Y.
	 */
	public void reverseChildOrder()
	{
		Collections.reverse(children);
	}
}
