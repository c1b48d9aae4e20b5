package com.ibm.tivoli.maximo.skd.model;

import ilog.views.gantt.IlvTimeInterval;

/**
 * Makes the activities of a scheduling project's model.
 */
public interface MXActivityFactory
{
	/**
	 * MXActivity.Factory gives the activity no id or name.
	 */
	public MXActivity createActivity(IlvTimeInterval interval);
}
