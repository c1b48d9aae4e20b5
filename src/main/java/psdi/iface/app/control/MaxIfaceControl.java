package psdi.iface.app.control;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * An integration control (MAXIFACECONTROL): a named setting that the enterprise services read,
 * of a type of the CONTROLTYPE domain: a single VALUE, a BOOLEAN (0 or 1), a LIST of values or a
 * CROSSREFERENCE of values.
 */
public class MaxIfaceControl extends Mbo implements MaxIfaceControlRemote
{
    public MaxIfaceControl(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * Gives the control its type, the internal value of CONTROLTYPE; a boolean control starts
     * at 0.
     */
    public void setControlType(String controlType) throws MXException, RemoteException
    {
        // controltype holds the domain's external value, so the internal value given is translated
        // first.
        setValue("controltype", getTranslator().toExternalDefaultValue("CONTROLTYPE", controlType, this), NOACCESSCHECK);
        // Only an empty default is filled, so a boolean control keeps a value it already has.
        if (controlType.equals("BOOLEAN") && isNull("defaultvalue"))
            setValue("defaultvalue", "0", NOACCESSCHECK);
    }

    /**
     * A boolean control's value is 0 or 1.
     */
    public void appValidate() throws MXException, RemoteException
    {
        super.appValidate();
        // Compared on the internal value, so the check holds whatever external value BOOLEAN has.
        String type = getTranslator().toInternalString("CONTROLTYPE", getString("controltype"), this);
        // Anything but exactly "0" or "1", such as "true" or " 1", is rejected.
        if (type.equals("BOOLEAN") && !getString("defaultvalue").equals("0") && !getString("defaultvalue").equals("1"))
            throw new MXApplicationException("iface", "invalidboolcontrol", new Object[] {getString("ifacecontrol")});
    }
}
