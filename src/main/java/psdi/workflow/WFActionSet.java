/*
 * Manages the actions of one node or show-input record: it creates WFAction rows, limits where
 * they may be added, and keeps them ordered by sequence. It also finds actions by id or by
 * positive/negative flag, counts member-node actions of each kind, and copies actions with their
 * notifications into a new revision. Action ids come from the process two owners up.
 */
package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXAccessException;
import psdi.util.MXException;
import psdi.workflow.virtual.ShowWFInput;

public class WFActionSet extends MboSet implements WFActionSetRemote
{

	public WFActionSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected psdi.mbo.Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new WFAction(ms);
	}

	public void canAdd() throws MXException
	{
		MboRemote owner = this.getOwner();
		// actions may only be added under a node or a show input workflow
		if (owner!=null && (owner instanceof WFNode || owner instanceof ShowWFInput))
		{
    		return;
		} else {
			throw new MXAccessException("workflow","NoAddAction");
		}
	}

	/**
	 * The set's owner must be a node whose own owner is a WFProcess, or the cast fails.
	 */
	public int getNextActionNum() throws MXException, RemoteException
	{
		WFProcess process = (WFProcess) this.getOwner().getOwner();
		return process.getNextActionNum();
	}

	/**
	 * Linear scan returning the first action with this id, or null when none has it.
	 */
	public WFAction getActionForID(int actionid) throws MXException, RemoteException
	{
		WFAction retaction = null;
		for (int xx = 0; (retaction = (WFAction) this.getMbo(xx)) != null; xx++)
		{
			if (retaction.getInt("ACTIONID") == actionid)
				return retaction;
		}
		return null;
	}

	/**
	 * Returns the first action whose ISPOSITIVE matches ipValue, or null.
	 */
	public WFActionRemote getAction(boolean ipValue) throws MXException, RemoteException
	{
		WFActionRemote retaction = null;
		for (int xx = 0; (retaction = (WFActionRemote) this.getMbo(xx)) != null; xx++)
		{
			if (retaction.getBoolean("ISPOSITIVE") == ipValue)
				return retaction;
		}
		return null;
	}

	/**
	 * Only actions with a non-zero MEMBERNODEID are counted; the negative count below follows the
	 * same rule.
	 */
	public int countPositiveAction() throws RemoteException, MXException
	{
		int count = 0;
		MboRemote action = null;
		for (int xx = 0; ((action = this.getMbo(xx)) != null); xx++)
		{
			int membernodeid = action.getInt("MEMBERNODEID");
			if (membernodeid != 0)
			{
				if (action.getBoolean("ISPOSITIVE"))
				{
					count++;
				}
			}
		}
		return count;
	}

	public int countNegativeAction() throws RemoteException, MXException
	{
		int count = 0;
		MboRemote action = null;
		for (int xx = 0; ((action = this.getMbo(xx)) != null); xx++)
		{
			int membernodeid = action.getInt("MEMBERNODEID");
			if (membernodeid != 0)
			{
				if (!action.getBoolean("ISPOSITIVE"))
				{
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Override init to set additional ordering.
	 */
	public void init() throws MXException, RemoteException
	{
		super.init();
		setOrderBy("sequence");
	}

	/**
	 * Rows are paired by position, so this set must hold only the copies, in the same order as
	 * origActions, when the loop starts.
	 */
	public void duplicateActions(WFActionSet origActions) throws RemoteException, MXException
	{
		origActions.copy(this);
		// now duplicate all the notifications of the individual actions
		int y = 0;
		MboRemote origAction = origActions.getMbo(y);
		MboRemote revAction = this.getMbo(y);
		while (origAction != null)
		{
			origAction.getMboSet("NOTIFICATIONS").copy(revAction.getMboSet("NOTIFICATIONS"));
			// keep the process's action id counter in step with the copied action
			((WFProcess) this.getOwner().getOwner()).setNextActionNum(revAction.getInt("ACTIONID"));
			y++;
			origAction = origActions.getMbo(y);
			revAction = this.getMbo(y);
		}
	}

}
