package com.ibm.tivoli.maximo.skd.model;

import ilog.views.gantt.IlvConstraintType;

/**
 * Makes the constraints of a scheduling project's model.
 */
public interface MXConstraintFactory
{
	/**
	 * MXConstraint.Factory makes a plain MXConstraint of the two activities and the type.
	 */
	public MXConstraint createConstraint(MXActivity from, MXActivity to, IlvConstraintType type);
}
