/*
 * Links a software license to a contract line, and keeps the owning line's licensed status and the
 * owning view's fully-licensed flag in step when a link is deleted or saved. The owner chain is
 * expected to be contract line, then a record above it. add copies both keys down from that chain.
 * delete and save push recalculation back up, first through setSFWLicensed on the line and then
 * through setFullyLic on the view. save also sets or clears the linked license's associated flag,
 * except when the link's owner is a license itself.
 */
package psdi.app.sfwlicview;

import java.rmi.RemoteException;

import psdi.app.contract.software.SFWView;
import psdi.app.contract.software.SFWViewLine;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public class ContSfwLic extends Mbo implements ContSfwLicRemote
{

    public ContSfwLic(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    @Override
    public void add() throws MXException, RemoteException
    {
        super.add();
        // The owner is the contract line and its own owner supplies the contract id, so a new link
        // must be created under a line that itself has an owner. Both keys are copied down so the
        // user never has to enter them.
        MboRemote contLine = getOwner();
        setValue("contractid",contLine.getOwner().getInt("contractid"),11);
        setValue("contractlineid",contLine.getInt("contractlineid"),11);
    }

    @Override
    public void delete(long accessModifier) throws MXException, RemoteException
    {
        super.delete(accessModifier);
        //删除之后更新合同的各种计算、状态
        MboRemote ownerMbo = getOwner();
        if (ownerMbo instanceof SFWViewLine)
        {
            ((SFWViewLine)ownerMbo).setSFWLicensed(getThisMboSet());
            MboRemote ContlineOwnerMbo = ownerMbo.getOwner();
            if (ContlineOwnerMbo instanceof SFWView)
            {
                //更新fullylic
                ((SFWView)ContlineOwnerMbo).setFullyLic(((SFWViewLine)ownerMbo).getThisMboSet());
            }
        }
        else if (ownerMbo instanceof SfwLicense)
        {
        }
    }

    @Override
    protected void save() throws MXException, RemoteException
    {
        MboRemote ownerMbo = getOwner();
        if(!(ownerMbo instanceof SfwLicense))
        {
            // The license is marked associated on save, and unmarked when this is the last link
            // being deleted. A count of 1 in CONTSFWLIC_SFWLICID means only this pending-delete
            // link still points at the license.
            MboRemote swlicense = getMboSet("SFWLICENSE").getMbo(0);
            if (toBeDeleted())
            {
                MboSetRemote contLicenseSet = getMboSet("CONTSFWLIC_SFWLICID");
                if (contLicenseSet.count() == 1)
                {
                    swlicense.setValue("associated",false,11);
                }
            }
            else if (!(swlicense.getBoolean("associated")))
            {
                swlicense.setValue("associated",true,11);
            }
        }
        // The line and view statuses are recalculated from the current set before super.save
        // writes this record, so their new values are already set at that point.
        if (ownerMbo instanceof SFWViewLine)
        {
            ((SFWViewLine)ownerMbo).setSFWLicensed(getThisMboSet());
            MboRemote ContlineOwnerMbo = ownerMbo.getOwner();
            if (ContlineOwnerMbo instanceof SFWView)
            {
                //更新fullylic
                ((SFWView)ContlineOwnerMbo).setFullyLic(((SFWViewLine)ownerMbo).getThisMboSet());
            }
        }
        super.save();
    }

    @Override
    public void canDelete() throws MXException, RemoteException
    {
        try
        {
            MboRemote contractline = getOwner();
            if (contractline == null){
                return;
            }
            MboRemote contsw = contractline.getOwner();
            if (contsw instanceof SFWView)
            {
                ((SFWView)contsw).canDeleteAssociation();
            }
        } catch (RemoteException ex)
        {
            ex.printStackTrace();
        }
    }
}
