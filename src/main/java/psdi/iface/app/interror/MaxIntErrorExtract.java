/*
 * Writes the not-yet-extracted errors of one external system to a file and marks each as
 * extracted. It picks rows with deleteflag 0 and a status other than EXTRACT, in maxinterrorid
 * order. extracterrors builds the whole file text in memory, writes it in one call and only then
 * records the file name, date and count on this row. The error set is saved before this extract's
 * own set, and it is closed in every case.
 */
package psdi.iface.app.interror;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;

import psdi.iface.mic.MicUtil;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The extract of the errors of an external system (MAXINTERROREXTRACT): the errors on the queue
 * are written to a file, in the format of FILEFORMAT (XML, or FLAT: a line an error, its fields
 * separated by tabs), under errorextract/EXTSYSNAME/xmlfiles (or flatfiles) of the integration
 * global directory, and move to status EXTRACT.
 */
public class MaxIntErrorExtract extends Mbo implements MaxIntErrorExtractRemote
{
    public MaxIntErrorExtract(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * Writes the file and answers its name; the errors extracted and this extract are saved.
     */
    public String extracterrors() throws MXException, RemoteException
    {
        String extSysName = getString("extsysname");
        // The format is turned into its internal value so it can be compared with "XML"; any other
        // value takes the flat, tab-separated branch.
        String format = getTranslator().toInternalString("INTFILEFORMAT", getString("fileformat"), this);
        // The status column holds external values, so the external form of EXTRACT is used both to
        // filter and to set the status.
        String extract = getTranslator().toExternalDefaultValue("INTERRORSTATUS", "EXTRACT", this);
        MboSetRemote errors = getMboServer().getMboSet("MAXINTERROR", getUserInfo());
        try
        {
        // Leaving out rows already in EXTRACT keeps a second run from writing the same errors
        // again.
        SqlFormat sqf = new SqlFormat("extsysname = :1 and deleteflag = 0 and status != :2");
        sqf.setString(1, extSysName);
        sqf.setString(2, extract);
        errors.setWhere(sqf.format());
        errors.setOrderBy("maxinterrorid");
        errors.reset();
        // The finally block still closes the error set when this exception is thrown.
        if (errors.isEmpty())
            throw new MXApplicationException("iface", "noerrorstoextract", new Object[] {extSysName});

        // This one date is used for the file name, each error's statusdate and this row's
        // extractdate, so all three match.
        Date now = MXServer.getMXServer().getDate();
        boolean xml = format.equals("XML");
        // For external system EXT1 in flat format, the name is "EXT1_" plus 17 digits (date to the
        // millisecond) plus ".txt".
        String fileName = extSysName + "_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(now) + (xml ? ".xml" : ".txt");
        // FLAT gives errorextract/EXT1/flatfiles and XML gives errorextract/EXT1/xmlfiles under
        // the global directory.
        File dir = new File(new File(new File(MicUtil.getGlobalDir(), "errorextract"), extSysName), format.toLowerCase() + "files");
        StringBuilder text = new StringBuilder();
        if (xml)
            text.append("<ERRORS extsysname=\"").append(MaxIntErrorMsg.xml(extSysName)).append("\">\n");
        int count = 0;
        // The loop ends when getMbo returns null, so count finishes as the number of errors
        // written and is stored as errcount.
        for (MboRemote error; (error = errors.getMbo(count)) != null; count++)
        {
            // Only the first message row is used; an error with no message gets empty text for
            // both fields.
            MboRemote msg = error.getMboSet("MAXINTERRORMSG").getMbo(0);
            String errorMsg = msg == null ? "" : msg.getString("errormsg");
            String data = msg == null ? "" : msg.getString("errordata");
            if (xml)
            {
                text.append("<ERROR id=\"").append(error.getString("maxinterrorid"))
                    .append("\" ifacename=\"").append(MaxIntErrorMsg.xml(error.getString("ifacename"))).append("\">")
                    .append("<ERRORMSG>").append(MaxIntErrorMsg.xml(errorMsg)).append("</ERRORMSG>")
                    .append("<MESSAGE>").append(MaxIntErrorMsg.xml(data)).append("</MESSAGE></ERROR>\n");
            }
            else
            {
                text.append(error.getString("maxinterrorid")).append('\t').append(error.getString("ifacename")).append('\t')
                    .append(flat(errorMsg)).append('\t').append(flat(data)).append('\n');
            }
            // The status is set with no validation or action, and nothing is saved until the file
            // has been written.
            error.setValue("status", extract, NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
            error.setValue("statusdate", now, NOACCESSCHECK);
            error.setValue("userid", getUserInfo().getUserName(), NOACCESSCHECK);
        }
        if (xml)
            text.append("</ERRORS>\n");
        File file = new File(dir, fileName);
        try
        {
            Files.createDirectories(dir.toPath());
            Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            throw new MXApplicationException("iface", "extractfailed", new Object[] {file.getPath()}, e);
        }
        setValue("filename", fileName, NOACCESSCHECK);
        setValue("extractdate", now, NOACCESSCHECK);
        setValue("errcount", count, NOACCESSCHECK);
        errors.save();
        getThisMboSet().save();
        return fileName;
        }
        finally
        {
            errors.close();
        }
    }

    private static String flat(String s)
    {
        // For example, "a\tb\r\nc" becomes "a b  c", so one error stays on one line with exactly
        // four tab-separated fields.
        return s.replace('\t', ' ').replace('\r', ' ').replace('\n', ' ');
    }
}
