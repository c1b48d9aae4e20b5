package com.ibm.tivoli.maximo.skd.model;

import ilog.views.gantt.model.general.IlvGeneralConstraint;
import java.io.Serializable;

/**
 * A constraint that the viewer added, changed or removed (its OPERATION property says which).
 */
public class ConstraintChange implements Serializable
{
	private IlvGeneralConstraint constraint = null;

	public IlvGeneralConstraint getConstraint()
	{
		return constraint;
	}

	public void setConstraint(IlvGeneralConstraint constraint)
	{
		this.constraint = constraint;
	}

	/**
	 * Keeps the constraint object itself; setConstraint replaces it, and its OPERATION property is
	 * read from it.
	 */
	public ConstraintChange(IlvGeneralConstraint constraint)
	{
		this.constraint = constraint;
	}
}
