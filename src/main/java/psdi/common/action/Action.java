package psdi.common.action;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * An action (ACTION) that workflow and the program carry out on a record. Its TYPE says what
 * it does: CUSTOM runs the ActionCustomClass that VALUE names with the caller's parameters;
 * SETVALUE sets the record's attribute PARAMETER to VALUE.
 */
public class Action extends Mbo implements ActionRemote
{
    public Action(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    public void executeAction(MboRemote mbo, Object[] params) throws MXException, RemoteException
    {
        String type = getString("type");
        // TYPE is compared exactly, so any other spelling or case falls to the unknown-type error.
        if (type.equals("CUSTOM"))
        {
            ActionCustomClass custom;
            try
            {
                // The class needs a public no-argument constructor and must implement
                // ActionCustomClass. Otherwise a system error naming the action and class is
                // thrown. A new instance is made for every execution.
                custom = (ActionCustomClass)Class.forName(getString("value")).getConstructor().newInstance();
            }
            catch (ReflectiveOperationException | ClassCastException e)
            {
                throw new MXSystemException("action", "noclass", new Object[] {getString("action"), getString("value")}, e);
            }
            custom.applyCustomAction(mbo, params);
        }
        else if (type.equals("SETVALUE"))
        {
            // The parameters are not used for SETVALUE. The value is set without access flags.
            mbo.setValue(getString("parameter"), getString("value"));
        }
        else
        {
            throw new MXApplicationException("action", "unknowntype", new Object[] {getString("action"), type});
        }
    }
}
