/*
 * Orders ISKDResourceViewInfo objects by ascending index.
 */
package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders resource views by their index.
 */
public class SKDResourceViewInfoIndexComparator implements Comparator<ISKDResourceViewInfo>, Serializable
{
	public int compare(ISKDResourceViewInfo o1, ISKDResourceViewInfo o2)
	{
		// The indexes are compared rather than subtracted, so Integer.MIN_VALUE against 1 still
		// gives -1 instead of overflowing.
		return o1.getIndex() < o2.getIndex() ? -1 : (o1.getIndex() == o2.getIndex() ? 0 : 1);
	}
}
