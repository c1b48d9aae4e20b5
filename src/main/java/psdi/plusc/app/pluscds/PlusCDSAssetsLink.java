package psdi.plusc.app.pluscds;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A link of a data sheet (DSPLANNUM, a PLUSCDSPLAN) to an asset: the asset's number and site
 * come from the asset it is added under.
 */
public class PlusCDSAssetsLink extends Mbo implements PlusCDSAssetsLinkRemote
{
    public PlusCDSAssetsLink(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    public void add() throws MXException, RemoteException
    {
        // A link added outside an asset keeps assetnum and siteid empty. The keys are set without
        // the access check, so read-only fields still take them.
        MboRemote asset = getOwner();
        if (asset != null)
        {
            setValue("assetnum", asset.getString("assetnum"), NOACCESSCHECK);
            setValue("siteid", asset.getString("siteid"), NOACCESSCHECK);
        }
    }
}
