package psdi.app.configure;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.server.MaxVarServiceRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * An object of the database configuration (MAXOBJECTCFG); its attributes are the MAXATTRIBUTECFG
 * relationship. CHANGED tells what the next configuration run does with it: I adds it, R removes
 * it, Y changes it, N leaves it as it is.
 */
public class MaxObjectCfg extends Mbo implements MaxObjectCfgRemote
{
    public MaxObjectCfg(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    public void add() throws MXException, RemoteException
    {
        // Every new object is marked to be added by the next run.
        super.add();
        setValue("changed", "I", NOACCESSCHECK);
    }

    /**
     * A change to an object that is already in the database marks it changed for the next run.
     */
    protected void save() throws MXException, RemoteException
    {
        if (!toBeAdded() && !toBeDeleted() && isModified() && getString("changed").equals("N"))
            setValue("changed", "Y", NOACCESSCHECK);
        super.save();
    }

    /**
     * An object that is in the database is marked to be removed by the next run, not deleted.
     */
    public void delete(long accessModifier) throws MXException, RemoteException
    {
        // An object that exists only in the configuration is deleted outright, as the database has
        // nothing to remove.
        if (toBeAdded() || getString("changed").equals("I"))
        {
            super.delete(accessModifier);
            return;
        }
        setValue("changed", "R", NOACCESSCHECK);
    }

    public void undelete() throws MXException, RemoteException
    {
        super.undelete();
        // Only an R mark is taken back.
        if (getString("changed").equals("R"))
            setValue("changed", "N", NOACCESSCHECK);
    }

    /**
     * Drops the related sets made under the object, all but its attributes, with any records in
     * them that a refused change left behind.
     */
    public void clearNonEssentialRelatedSets() throws MXException, RemoteException
    {
        // Only sets that were already made are reset. MAXATTRIBUTECFG is kept, so pending
        // attribute edits survive.
        for (java.util.Iterator<psdi.mbo.MboSetInfo.RelationInfo> it = getThisMboSet().getMboSetInfo().getRelationsInfo(); it.hasNext();)
        {
            String name = it.next().getName();
            MboSetRemote set = getExistingMboSet(name);
            if (set != null && !name.equalsIgnoreCase("MAXATTRIBUTECFG"))
                set.reset();
        }
    }

    /**
     * Adds the tax attributes (TAXnCODE and TAXn for each of the NUMTAX taxes) that the object
     * does not have yet, to be added by the next configuration run.
     */
    public void setTaxData() throws MXException, RemoteException
    {
        // Throws NotTaxObject unless the object has a TAX1CODE attribute.
        canNumTax(this);
        MaxVarServiceRemote maxvars = (MaxVarServiceRemote) MXServer.getMXServer().lookup("MAXVARS");
        String numTax = maxvars.getString("NUMTAX", null);
        // An unset or empty NUMTAX means no taxes. The value is trimmed; anything else that is not
        // a number throws NumberFormatException.
        int taxes = numTax == null || numTax.isEmpty() ? 0 : Integer.parseInt(numTax.trim());
        MboSetRemote attributes = getMboSet("MAXATTRIBUTECFG");
        // NUMTAX 2 asks for TAX1CODE, TAX1, TAX2CODE and TAX2. Those already present are skipped,
        // so calling again adds nothing.
        for (int n = 1; n <= taxes; n++)
        {
            // Codes are UPPER with length 8; amounts are AMOUNT with length 10.
            addTaxAttribute(attributes, "TAX" + n + "CODE", "UPPER", 8);
            addTaxAttribute(attributes, "TAX" + n, "AMOUNT", 10);
        }
        if (getString("changed").equals("N"))
            setValue("changed", "Y", NOACCESSCHECK);
    }

    private void addTaxAttribute(MboSetRemote attributes, String name, String maxType, int length) throws MXException, RemoteException
    {
        MboRemote attribute;
        // Names are compared exactly, case included.
        for (int i = 0; (attribute = attributes.getMbo(i)) != null; i++)
        {
            if (attribute.getString("attributename").equals(name))
                return;
        }
        attribute = attributes.add();
        attribute.setValue("objectname", getString("objectname"), NOACCESSCHECK);
        attribute.setValue("attributename", name, NOACCESSCHECK);
        attribute.setValue("maxtype", maxType, NOACCESSCHECK);
        attribute.setValue("length", length, NOACCESSCHECK);
        attribute.setValue("changed", "I", NOACCESSCHECK);
    }

    /**
     * Only an object that holds tax codes (its TAX1CODE attribute) takes the tax data.
     */
    public void canNumTax(MboRemote object) throws MXException, RemoteException
    {
        MboSetRemote attributes = object.getMboSet("MAXATTRIBUTECFG");
        MboRemote attribute;
        for (int i = 0; (attribute = attributes.getMbo(i)) != null; i++)
        {
            // The name must match exactly, so a lower-case tax1code does not count.
            if (attribute.getString("attributename").equals("TAX1CODE"))
                return;
        }
        throw new MXApplicationException("configure", "NotTaxObject", new Object[] {object.getString("objectname")});
    }
}
