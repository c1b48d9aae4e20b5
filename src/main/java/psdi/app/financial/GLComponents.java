package psdi.app.financial;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * A value of one GL account component of an organization (GLCOMPONENTS): the component is the
 * field at its glorder in the organization's GL layout (GLCONFIGURE), and the value is active
 * or not.
 */
public class GLComponents extends Mbo implements GLComponentsRemote
{
    public GLComponents(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * Activates the component value and every GL account of the organization (CHARTOFACCOUNTS)
     * that holds the value in the component's place.
     */
    public void activateGLComponent() throws MXException, RemoteException
    {
        // The value itself is activated even when its place in the layout is not found.
        activateComponent();
        // Where the component stands in the account: after the lower ordered fields and their
        // delimiters.
        MboSetRemote layout = getMboSet("$glconfigure", "GLCONFIGURE", "orgid = :orgid");
        int order = getInt("glorder");
        int start = 0;
        int length = -1;
        MboRemote field;
        for (int i = 0; (field = layout.getMbo(i)) != null; i++)
        {
            // The start is the sum of each lower field's length and its delimiter's length. Fields
            // of length 3 and 4, each with "-", give 3+1+4+1 = 9.
            if (field.getInt("glorder") < order)
                start += field.getInt("gllength") + field.getString("delimiter").length();
            else if (field.getInt("glorder") == order)
                length = field.getInt("gllength");
        }
        // With no field at this order, the accounts are left as they are.
        if (length < 0)
            return;
        String value = getString("compvalue");
        MboSetRemote accounts = getMboSet("$chartofaccounts", "CHARTOFACCOUNTS", "orgid = :orgid");
        MboRemote account;
        for (int i = 0; (account = accounts.getMbo(i)) != null; i++)
        {
            String glAccount = account.getString("glaccount");
            // Accounts too short for the place are skipped, so substring never runs past the end.
            if (glAccount.length() >= start + length && glAccount.substring(start, start + length).equals(value))
                account.setValue("active", true, NOACCESSCHECK);
        }
    }

    /**
     * Activates the component value alone; its GL accounts stay as they are.
     */
    public void activateComponent() throws MXException, RemoteException
    {
        setValue("active", true, NOACCESSCHECK);
    }
}
