package psdi.iface.mic;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.StatefulMboRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * Processes the messages of a structure whose top object has a status: the status of a record
 * is not set as a value but changed, after the other values, where the message gives one that
 * differs from the record's (with the message's STATUSMEMO); the classification is set by the
 * processing class (setClassStructureId).
 */
public class StatefulMicSetIn extends MicSetIn
{
    public StatefulMicSetIn() throws MXException, RemoteException
    {
        super();
    }

    /**
     * STATUS and CLASSSTRUCTUREID, in any case, are left to this class rather than set with the
     * other values.
     */
    protected boolean isSetByProcess(String attributeName)
    {
        return attributeName.equalsIgnoreCase("STATUS") || attributeName.equalsIgnoreCase("CLASSSTRUCTUREID");
    }

    public void checkValidateErrors() throws MXException, RemoteException
    {
        // The other values are set and validated first, so the status change sees them.
        super.checkValidateErrors();
        // An absent or empty STATUS, or one equal to the record's ignoring case, changes nothing.
        if (!struc.isCurrentDataNull("STATUS") && !struc.getCurrentData("STATUS").equalsIgnoreCase(mbo.getString("STATUS")))
            changeStatus(mbo, struc.getCurrentData("STATUS"), struc.getCurrentData("STATUSMEMO"));
    }

    /**
     * Changes the record's status as of now.
     */
    public void changeStatus(MboRemote setMbo, String stat, String memo) throws MXException, RemoteException
    {
        // A record without status handling gets the status as a plain value, with no date or memo.
        if (setMbo instanceof StatefulMboRemote)
            ((StatefulMboRemote) setMbo).changeStatus(stat, MXServer.getMXServer().getDate(), memo);
        else
            setMbo.setValue("STATUS", stat);
    }

    /**
     * The record's classification, where the message gives one: set even where the record's own
     * rules make it read-only.
     */
    protected void setClassStructureId() throws MXException, RemoteException
    {
        // An absent element leaves the classification untouched. An empty one clears it.
        if (struc.isInCurrentData("CLASSSTRUCTUREID"))
        {
            if (struc.isCurrentDataNull("CLASSSTRUCTUREID"))
                mbo.setValueNull("CLASSSTRUCTUREID", MboConstants.NOACCESSCHECK);
            else
                mbo.setValue("CLASSSTRUCTUREID", struc.getCurrentData("CLASSSTRUCTUREID"), MboConstants.NOACCESSCHECK);
        }
    }
}
