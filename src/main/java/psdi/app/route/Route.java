package psdi.app.route;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A route (ROUTES): the stops (ROUTE_STOP) that a round of work visits in their sequence, each at
 * an asset; the path asset (PATHASSETNUM) is where the linear assets to add are looked up from.
 */
public class Route extends Mbo implements RouteRemote
{
    public Route(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * Adds a stop at the target asset of each relation picked, after the route's last stop; an
     * asset that is a stop already is not added twice. None picked is refused.
     */
    public void copyLinearAssets(MboSetRemote linearAssetRelations) throws MXException, RemoteException
    {
        Vector picked = linearAssetRelations.getSelection();
        if (picked.isEmpty())
            throw new MXApplicationException("route", "noLinearAssetSelected");
        MboSetRemote stops = getMboSet("ROUTE_STOP");
        // The new stops go after the highest sequence on the route. Stops marked for deletion
        // still count towards that highest value.
        int sequence = 0;
        MboRemote stop;
        for (int i = 0; (stop = stops.getMbo(i)) != null; i++)
            sequence = Math.max(sequence, stop.getInt("stopsequence"));
        for (int p = 0; p < picked.size(); p++)
        {
            String assetnum = ((MboRemote) picked.elementAt(p)).getString("targetassetnum");
            boolean onRoute = false;
            // A stop marked for deletion does not count as being on the route, so its asset can be
            // added again as a new stop.
            for (int i = 0; !onRoute && (stop = stops.getMbo(i)) != null; i++)
                onRoute = !stop.toBeDeleted() && stop.getString("assetnum").equals(assetnum);
            if (onRoute)
                continue;
            // Steps of 10 leave room to insert stops later. For example, with existing stops 10
            // and 20, two new assets get 30 and 40.
            sequence += 10;
            MboRemote newStop = stops.add();
            newStop.setValue("route", getString("route"), NOACCESSCHECK);
            newStop.setValue("siteid", getString("siteid"), NOACCESSCHECK);
            newStop.setValue("stopsequence", sequence, NOACCESSCHECK);
            newStop.setValue("assetnum", assetnum, NOACCESSCHECK);
        }
        // Clears the picks so that a repeated call does not act on the same relations again.
        linearAssetRelations.unselectAll();
    }
}
