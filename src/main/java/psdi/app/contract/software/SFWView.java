package psdi.app.contract.software;

import java.rmi.RemoteException;

import psdi.app.contract.Contract;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.Translate;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.app.asset.AssetSetRemote;

/**
 * A software contract: its lines priced, their statuses changed and releases and requests for
 * quotation made from them as on any contract; its fully-licensed state (FULLYLIC, domain SFWLICENSED) follows the
 * licensed state of its lines, and its license links may be changed only while the contract
 * is open.
 */
public class SFWView extends Contract implements SFWViewRemote
{
    /** Internal contract statuses (CONTRACTSTATUS) under which license links are kept as they are. */
    private static final String[] LOCKED_STATUSES = {"CLOSE", "CAN", "REVISD"};

    public SFWView(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /**
     * Sets FULLYLIC from the lines of the set that are not to be deleted: below capacity when any
     * line is, at capacity when every line is, otherwise above capacity when any line is, and
     * not licensed in all other cases.
     */
    public void setFullyLic(MboSetRemote contractLineSet) throws MXException, RemoteException
    {
        Translate tr = getTranslator();
        int lines = 0;
        int below = 0;
        int at = 0;
        int above = 0;
        // The loop stops at the first null record. Lines marked for deletion are skipped, so the
        // state reflects deletions that are not yet saved.
        for (int i = 0; contractLineSet.getMbo(i) != null; i++)
        {
            MboRemote line = contractLineSet.getMbo(i);
            if (line.toBeDeleted())
                continue;
            lines++;
            // A value matching none of the three states counts toward the line total only.
            String state = tr.toInternalStringNoException("SFWLICENSED", line.getString("sfwlicensed"));
            if ("BELOWCAPACITY".equals(state))
                below++;
            else if ("ATCAPACITY".equals(state))
                at++;
            else if ("ABOVECAPACITY".equals(state))
                above++;
        }
        String fullyLic;
        if (below > 0)
            fullyLic = "BELOWCAPACITY";
        else if (at > 0 && at == lines)
            fullyLic = "ATCAPACITY";
        else if (above > 0)
            fullyLic = "ABOVECAPACITY";
        else
            fullyLic = "NOTLICENSED";
        String external = tr.toExternalDefaultValue("SFWLICENSED", fullyLic, this);
        // The value is written only when it changes, without validation or actions.
        if (!external.equals(getString("fullylic")))
            setValue("fullylic", external, NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
    }

    /**
     * Refuses to change the license links of a contract that is closed, canceled or revised.
     */
    public void canDeleteAssociation() throws MXException, RemoteException
    {
        // A status that does not translate matches no locked status, so the change is allowed.
        String status = getTranslator().toInternalStringNoException("CONTRACTSTATUS", getString("status"));
        for (String locked : LOCKED_STATUSES)
        {
            if (locked.equals(status))
                throw new MXApplicationException("contsfw", "cannotDeleteAssociation",
                    new Object[] {getString("contractnum"), getString("status")});
        }
    }

	/**
	 * Narrows the parameter to asset sets for the remote interface; the copy itself is Contract's.
	 */
	public void copyAssetsToContractAsset(AssetSetRemote assets) throws MXException, RemoteException
	{
		super.copyAssetsToContractAsset(assets);
	}
}
