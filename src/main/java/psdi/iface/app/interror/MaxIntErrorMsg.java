package psdi.iface.app.interror;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.RemoteException;

import psdi.iface.mic.MicUtil;
import psdi.mbo.MboSet;
import psdi.mbo.Mbo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The message of an integration error (MAXINTERRORMSG): the data that the external system sent,
 * the error that it met and how often it was tried. Its owner is the error.
 */
public class MaxIntErrorMsg extends Mbo implements MaxIntErrorMsgRemote
{
    public MaxIntErrorMsg(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    private MaxIntError getError() throws MXException, RemoteException
    {
        // When reached through its error, the owner is used directly, so changes land in the
        // owner's set.
        if (getOwner() instanceof MaxIntError)
            return (MaxIntError) getOwner();
        // Otherwise the error is looked up by MAXINTERRORID; when none is found it fails with
        // cannotcontinue, as a deleted error does.
        MaxIntError error = (MaxIntError) getMboSet("$error", "MAXINTERROR", "maxinterrorid = :maxinterrorid").getMbo(0);
        if (error == null)
            throw new MXApplicationException("iface", "cannotcontinue", new Object[] {getString("maxinterrorid")});
        return error;
    }

    /**
     * Sends the message to be tried again: the error moves to RETRY, its tries counted again from
     * nought, and is saved.
     */
    public void process() throws MXException, RemoteException
    {
        MaxIntError error = getError();
        // The error changes status, not this message; saving the error's set writes that change.
        error.retry();
        error.getThisMboSet().save();
    }

    /**
     * The message is not to be processed: its data and error are written to the error file of
     * its external system, errorfiles/EXTSYSNAME/MAXINTERRORID.xml under the global directory, and
     * the error is taken off the queue (saved with the set of the error).
     */
    public void writeErrorData() throws MXException, RemoteException
    {
        MaxIntError error = getError();
        // Error 42 of system EXT1 goes to errorfiles/EXT1/42.xml under the global directory.
        File dir = new File(new File(MicUtil.getGlobalDir(), "errorfiles"), error.getString("extsysname"));
        File file = new File(dir, error.getString("maxinterrorid") + ".xml");
        StringBuilder text = new StringBuilder();
        // Values go through xml(), so quotes and brackets in them keep the file well formed.
        text.append("<ERROR id=\"").append(error.getString("maxinterrorid"))
            .append("\" extsysname=\"").append(xml(error.getString("extsysname")))
            .append("\" ifacename=\"").append(xml(error.getString("ifacename"))).append("\">\n");
        text.append("<ERRORMSG>").append(xml(getString("errormsg"))).append("</ERRORMSG>\n");
        // MESSAGE is left out when there is no data; ERRORMSG is always written.
        if (!isNull("errordata"))
            text.append("<MESSAGE>").append(xml(getString("errordata"))).append("</MESSAGE>\n");
        text.append("</ERROR>\n");
        try
        {
            Files.createDirectories(dir.toPath());
            // An earlier file for the same error id is replaced.
            Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            // Thrown before markDeleted, so the error stays on the queue when the file cannot be
            // written.
            throw new MXApplicationException("iface", "extractfailed", new Object[] {file.getPath()}, e);
        }
        error.markDeleted();
        // The error is saved here, not left to the caller.
        error.getThisMboSet().save();
    }

    /**
     * & is replaced first so the entities added later are not escaped twice: a<b&"c" gives
     * a&lt;b&amp;&quot;c&quot;.
     */
    static String xml(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
