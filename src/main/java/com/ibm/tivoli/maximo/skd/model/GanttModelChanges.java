/*
 * Collects pending Gantt edits for one project. Activity changes are kept per activity ID, and
 * constraint changes are kept in the order they arrive. A constraint change is matched against
 * earlier ones by its _CONSTRAINTCHANGEID property, so repeated edits to one constraint collapse
 * into a single entry, and a constraint that is created and then removed leaves no entry at all.
 */
package com.ibm.tivoli.maximo.skd.model;

import ilog.views.gantt.model.general.IlvGeneralConstraint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class GanttModelChanges implements Serializable
{
	private String projectId = null;
	private HashMap<String, ActivityChange> activityChanges = new HashMap<String, ActivityChange>();
	private ArrayList<ConstraintChange> constraintChanges = new ArrayList<ConstraintChange>();
	
	public void addActivityChange(ActivityChange activityChange)
	{
		String id = activityChange.getActivity().getID();
		// HashMap put replaces any earlier change for the same ID, so only the latest change per
		// activity is kept; getActivitiesChanged gives them in no fixed order.
		activityChanges.put(id, activityChange);
	}
	
	public ActivityChange getActivityChange(String id)
	{
		return activityChanges.get(id);
	}
	
	public Iterator getActivitiesChanged()
	{
		return activityChanges.values().iterator();
	}
	
	public int getActivitiesChangedSize()
	{
		return activityChanges.size();
	}
	
	public String getProjectId()
	{
		return projectId;
	}

	public void setProjectId(String projectId)
	{
		this.projectId = projectId;
	}
	
	/**
	 * Example: a change for a constraint flagged _NEWCONSTRAINT with change id 7 is stored. A
	 * later CONSTRAINTREMOVED change with id 7 finds that entry and deletes it, leaving nothing to
	 * apply. Any other later change with id 7 swaps the constraint inside the existing entry and
	 * keeps its place. The new change id must be non-null because equals is called on it.
	 */
	public void addConstraintChange(ConstraintChange constraintChange)
	{
		IlvGeneralConstraint newGC = constraintChange.getConstraint();
		Long newConstraintChangeId = (Long) newGC.getProperty("_CONSTRAINTCHANGEID");
		String currentOperation = (String)newGC.getProperty("OPERATION");
		
		int cSize = constraintChanges.size();
		for (int i = 0; i < cSize; ++i)
		{
			ConstraintChange cChange = constraintChanges.get(i);
			IlvGeneralConstraint gC = cChange.getConstraint();
			gC.getFromActivity().getID();
			gC.getToActivity().getID();
			Long constraintChangeId = (Long) gC.getProperty("_CONSTRAINTCHANGEID");
			
			newGC.getFromActivity().getID();
			newGC.getToActivity().getID();

			if (newConstraintChangeId.equals(constraintChangeId))
			{
				// a new constraint that is removed again needs no change at all
				if (newGC.getProperty("_NEWCONSTRAINT") != null && currentOperation.equalsIgnoreCase("CONSTRAINTREMOVED"))
				{
					// Returning at once after the removal means the loop never goes on over
					// indexes that the removal has shifted.
					constraintChanges.remove(i);
					return;
				}
				else
				{
					cChange.setConstraint(newGC);
					return;
				}
			}
		}
		
		constraintChanges.add(constraintChange);
	}

	public Iterator getConstraintsChanged()
	{
		return constraintChanges.iterator();
	}

	public int getConstraintsChangedSize()
	{
		return constraintChanges.size();
	}

}
