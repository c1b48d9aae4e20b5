/*
 * Represents one cost-distribution line under a PR line, splitting that line's quantity and costs
 * by percentage. On add it must be owned by a PR line, and it copies that line's accounts, keys
 * and amounts. Deletion is refused unless the parent PR's internal status is WAPPR. On save, a
 * zero percentage zeroes the amounts, and then the non-deleted lines' costs must sum to the PR
 * line's cost. Interactive users instead get the last line adjusted to close a gap in percentage
 * or cost.
 */
package psdi.app.pr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.security.UserInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXMath;

/**
 * Implementation of the PRCost object.
 */
public class PRCost extends Mbo implements PRCostRemote
{

    public PRCost(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    public void init() throws MXException
    {
        super.init();

        // The key fields and loaded cost are read-only on every record; loaded cost is only set by
        // code.
        String alwaysReadOnly[] =
        {
            "prcostid", "prnum", "prlineid", "loadedcost"
        };
        setFieldFlag(alwaysReadOnly, READONLY, true);
    }


    public void add() throws MXException, RemoteException
    {
        super.add();

        MboRemote prLine = getOwner();
        // The owner is checked before any field is read from it, since the copied fields come from
        // a PR line.
        if (!(prLine instanceof psdi.app.pr.PRLineRemote))
        {
            throw new psdi.util.MXApplicationException("pr", "OwnerMustBePRLine");
        }
        
        setValue("glcreditacct", prLine.getString("glcreditacct"), 11L);
        setValue("fincntrlid", prLine.getString("fincntrlid"), 11L);
        setValue("prnum", prLine.getString("prnum"), 11L);
        setValue("prlineid", prLine.getString("prlineid"), 11L);
        setValue("linecost", prLine.getDouble("linecost"), 11L);
        setValue("loadedcost", prLine.getDouble("loadedcost"), 11L);
        // The next line number is one above the highest in this set, e.g. a highest of 3 gives 4.
        setValue("costlinenum", (int) getThisMboSet().max("costlinenum") + 1, 11L);
        setValue("quantity", prLine.getString("orderqty"), 11L);
    }


    public void canDelete() throws MXException, RemoteException
    {
        getThisMboSet();
        MboRemote prLineRemote = getOwner();

        // Without an owner, the PR line is taken as the first record of the PRLINE relationship.
        if (prLineRemote == null)
        {
            getMboSet("PR");
            MboSetRemote prLineSet = getMboSet("PRLINE");
            prLineRemote = prLineSet.getMbo(0);
        }

        MboRemote prRemote = prLineRemote.getOwner();

        // Likewise, the PR comes from the PR line's owner or else from the first record of its PR
        // relationship.
        if (prRemote == null)
        {
            MboSetRemote prSet = prLineRemote.getMboSet("PR");
            prRemote = prSet.getMbo(0);
        }

        String status = ((psdi.app.pr.PR) prRemote).getInternalStatus();

        // Comparing the internal value lets synonyms of WAPPR pass; any other status throws.
        if (!status.equalsIgnoreCase("WAPPR"))
        {
            throw new psdi.util.MXApplicationException("pr", "cannotDeletePRCost");
        }
    }

    protected boolean skipCopyField(psdi.mbo.MboValueInfo mvi) throws java.rmi.RemoteException, psdi.util.MXException
    {
        // When this record is copied, its own key, the PR and PR line keys, org and site are not
        // carried over to the copy.
        if (mvi.getName().equalsIgnoreCase("PRCOSTID"))
        {
            return true;
        }
        else if (mvi.getName().equalsIgnoreCase("PRLINEID"))
        {
            return true;
        }
        else if (mvi.getName().equalsIgnoreCase("PRNUM"))
        {
            return true;
        }
        else if (mvi.getName().equalsIgnoreCase("ORGID"))
        {
            return true;
        }
        else if (mvi.getName().equalsIgnoreCase("SITEID"))
        {
            return true;
        }
        return false;
    }

    // If the percentage is 0, then the monetary amount should also be 0.
    public void save() throws MXException, RemoteException
    {
        if (getDouble("percentage") == 0.0)
        {
            setValue("linecost", 0.0, 11L);
            setValue("loadedcost", 0.0, 11L);
            setValue("quantity", 0.0, 11L);
        }
        
        // Validation runs after the zeroing, so a zero-percent line adds nothing to the cost
        // total.
        checkPRCostValidity();
    }

    public void checkPRCostValidity() throws psdi.util.MXException, RemoteException
    {

        MboRemote owner = getOwner();
        // Without a PR-line owner there is no line cost to compare against, so nothing is checked.
        if (! (owner instanceof psdi.app.pr.PRLine))
        {
            return;
        }
        //if my parent is being deleted, it doesn't matter what the cost total is, skip this check
        if (owner.toBeDeleted())
        {
            return;
        }
        double totalPRCostLineCost = 0.0;
        double totalPRCostPercentage = 0.0;
        MboSetRemote prCostSetRemote = getThisMboSet();
        MboRemote prCostRemote;
        // The PR line number fills the message of each validation error below.
        String params[] =
        {
            owner.getString("prlinenum")
        };
        int i = 0;
        // Walks the set until getMbo returns null, summing the cost and percentage of lines not
        // marked for deletion.
        while ( (prCostRemote = prCostSetRemote.getMbo(i)) != null)
        {
            if (!prCostRemote.toBeDeleted())
            {
                totalPRCostLineCost = MXMath.add(totalPRCostLineCost, prCostRemote.getDouble("linecost"));
                totalPRCostPercentage = MXMath.add(totalPRCostPercentage, prCostRemote.getDouble("percentage"));
            }
            i++;
        }

        //check to see if we are doing it interactively, in which case we'll divy the cost up for them
        UserInfo userInfo = getUserInfo();
        // Here the costs match but the percentages don't: e.g. 40 and 55 give 95, so the last kept
        // line gets +5. A total over 100 gives a negative gap and throws.
        if (totalPRCostLineCost == owner.getDouble("linecost") && totalPRCostPercentage != 100)
        {
            if (!userInfo.isInteractive())
            {
                throw new MXApplicationException("pr", "prcostsuminvalid", params);
            }

            //first, let's get the record we'll adjust, we'll use the last one we find that is not being deleted
            prCostRemote = prCostSetRemote.moveLast();
            // Steps back from the end past records marked for deletion.
            while (prCostRemote != null && prCostRemote.toBeDeleted())
            {
                prCostRemote = prCostSetRemote.movePrev();
            }

            //now let's add the percentage that doesn't add up to the one we found
            double percentageoffset = MXMath.subtract(100, totalPRCostPercentage);
            if (percentageoffset < 0)
            {
                throw new MXApplicationException("pr", "prcostsuminvalid", params);
            }
            prCostRemote.setValue("percentage", prCostRemote.getDouble("percentage") + percentageoffset, 11L);
            totalPRCostPercentage = MXMath.add(totalPRCostPercentage, percentageoffset);
        }
        // Here the percentages total 100 but the costs differ: e.g. a PR line cost of 100 with
        // lines summing to 99.99 puts the missing 0.01 on the last kept line. A surplus throws.
        if (totalPRCostLineCost != owner.getDouble("linecost") && totalPRCostPercentage == 100)
        {
            if (!userInfo.isInteractive())
            {
                throw new MXApplicationException("pr", "prcostsuminvalid", params);
            }

            //first, let's get the record we'll adjust, we'll use the last one we find that is not being deleted
            prCostRemote = prCostSetRemote.moveLast();
            while (prCostRemote != null && prCostRemote.toBeDeleted())
            {
                prCostRemote = prCostSetRemote.movePrev();
            }

            //now let's add the cost that doesn't add up to the one we found
            double lineCostoffset = MXMath.subtract(owner.getDouble("linecost"), totalPRCostLineCost);
            if (lineCostoffset < 0)
            {
                throw new MXApplicationException("pr", "prcostsuminvalid", params);
            }
            prCostRemote.setValue("linecost", prCostRemote.getDouble("linecost") + lineCostoffset, 11L);
            // Keeping the local total in step lets the final check pass after an adjustment.
            totalPRCostLineCost = MXMath.add(totalPRCostLineCost, lineCostoffset);
        }

        // Whatever path was taken, the kept lines' costs must equal the PR line cost or saving
        // fails.
        if (totalPRCostLineCost != owner.getDouble("linecost"))
        {
            throw new MXApplicationException("pr", "prcostsuminvalid", params);
        }
    }

}
