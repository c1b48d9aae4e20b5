/*
 * Validates the new asset number a rotating asset takes when it moves to another site, and
 * controls whether that number can be edited on split lines. initValue makes the field editable on
 * a line split only when the usage line reports the asset already exists in the destination site.
 * validate requires a value and lets the asset check the number in its new site when the sites
 * differ. It then has the owning usage document check the number against the other lines.
 */
package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.app.asset.AssetRemote;
import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class FldInvUseLineNewAssetNum extends MAXTableDomain
{
    public FldInvUseLineNewAssetNum(MboValue mbv)
    {
        super(mbv);
        setRelationship("ASSET", "");
    }

    @Override
    public void initValue() throws MXException, RemoteException
    {
        MboRemote mbo = getMboValue().getMbo();
        // Only split records get the read-only toggle; other records keep their field flags.
        if (mbo != null && mbo.isBasedOn("LINESPLIT"))
        {
            InvUseLine invUseLine = (InvUseLine) mbo.getMboSet("INVUSELINE").getMbo(0);
            if (invUseLine.checkRotatingAssetExistInToSite(mbo.getString("rotassetnum")))
            {
                mbo.setFieldFlag("newassetnum", READONLY, false);
            }
            else
            {
                mbo.setFieldFlag("newassetnum", READONLY, true);
            }
        }
    }

    @Override
    public void validate() throws MXException, RemoteException
    {
        MboRemote line = getMboValue().getMbo();
        if (getMboValue().isNull())
        {
            String[] params =
            { line.getString("rotassetnum"), line.getString("tositeid") };
            throw new MXApplicationException("inventory", "blankNewAssetNum", params);
        }
        // When the destination site equals the line's own site, the new-site check is skipped.
        if (!line.getString("tositeid").equals(line.getString("siteid")))
        {
            MboSetRemote newAssetSet = line.getMboSet("NEWASSETSITE");
            if (!newAssetSet.isEmpty())
            {
                AssetRemote newAsset = (AssetRemote) newAssetSet.getMbo(0);
                // The target site and number are set on the asset before checkForNewAssetSite
                // runs.
                newAsset.setValue("newsite", line.getString("tositeid"), 11L);
                newAsset.setValue("newassetnum", line.getString("newassetnum"), 11L);
                newAsset.checkForNewAssetSite(false);
            }
        }
        // The duplicate check runs only when the line's owner's owner is a usage document and a
        // number is present; any other owner chain skips it.
        MboRemote owner = line.getOwner().getOwner();
        if (owner != null && owner.isBasedOn("InvUse") && !line.getString("newassetnum").equals(""))
        {
            ((InvUse) owner).checkNewAssetNumList(line.getString("newassetnum"), line);
        }
    }
}
