/*
 * Holds one activity, set only by the constructor and read back by getActivity, since the class
 * has no setter.
 */
package com.ibm.tivoli.maximo.skd.model;

import ilog.views.gantt.IlvActivity;
import java.io.Serializable;

/**
 * An activity that the viewer changed.
 */
public class ActivityChange implements Serializable
{
	private IlvActivity activity = null;

	public IlvActivity getActivity()
	{
		return activity;
	}

	public ActivityChange(IlvActivity activity)
	{
		this.activity = activity;
	}
}
