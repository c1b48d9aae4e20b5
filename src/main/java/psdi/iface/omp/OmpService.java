package psdi.iface.omp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import psdi.iface.app.lmo.LMOSetRemote;
import psdi.iface.app.omp.OmpRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The service of the operational management products (OMP): the integration modules (IM) that
 * run on them and the logical management operations (LMO) that each IM offers on an OMP.
 */
public class OmpService extends AppService implements OmpServiceRemote
{
    /**
     * Matches {NAME} or {OMP.NAME}, with names of letters, digits and underscores. Group 1 marks
     * an OMP place, and group 2 is the attribute. Other braces stay as written.
     */
    private static final Pattern PLACE = Pattern.compile("\\{(OMP\\.)?([A-Za-z0-9_]+)\\}");

    public OmpService(MXServer mxServer) throws RemoteException
    {
        super(mxServer);
    }

    /**
     * The LMOs not yet offered by the IM on the OMP of the record given (an IMOMP row: IM name,
     * version and OMP guid), read with the record's user.
     */
    public LMOSetRemote getLMOsNotAssociatedWithIMAndOmp(MboRemote imOmp) throws MXException, RemoteException
    {
        // The set is read with the record's user, not the system user.
        LMOSetRemote lmos = (LMOSetRemote) getMboSet("LMO", imOmp.getUserInfo());
        // The subquery ties each LMO row to the IM's offers by LMO name and namespace together.
        SqlFormat sqf = new SqlFormat("not exists (select 1 from imlmoomp where imlmoomp.imname = :1 and imlmoomp.imversion = :2"
            + " and imlmoomp.ompguid = :3 and imlmoomp.lmoname = lmo.lmoname and imlmoomp.lmonamespace = lmo.lmonamespace)");
        sqf.setString(1, imOmp.getString("imname"));
        sqf.setString(2, imOmp.getString("imversion"));
        sqf.setString(3, imOmp.getString("ompguid"));
        lmos.setWhere(sqf.format());
        lmos.setOrderBy("lmoname");
        // Reset so that the new where clause and order take effect.
        lmos.reset();
        return lmos;
    }

    /**
     * The launch entry of the name (MAXLAUNCHENTRY), or null.
     */
    public MaxLaunchEntryInfo getLaunchEntry(String launchEntryName) throws MXException, RemoteException
    {
        // Launch entries are read as the system user.
        MboSetRemote entries = getMboSet("MAXLAUNCHENTRY", getMXServer().getSystemUserInfo());
        SqlFormat sqf = new SqlFormat("launchentryname = :1");
        sqf.setString(1, launchEntryName);
        entries.setWhere(sqf.format());
        // The first matching entry, or null where there is none.
        MboRemote entry = entries.getMbo(0);
        if (entry == null)
            return null;
        // A null product stays null, because that is what marks an entry needing no OMP.
        return new MaxLaunchEntryInfo(entry.getString("consoleurl"), entry.getString("targetwindow"),
            entry.isNull("ompproductname") ? null : entry.getString("ompproductname"));
    }

    /**
     * The OMPs that the launch entry can launch to from the record: those of the entry's product;
     * null where the entry needs no OMP (or there is no such entry).
     */
    public MboSetRemote getOMPList(String launchEntryName, MboRemote mainMbo) throws MXException, RemoteException
    {
        MaxLaunchEntryInfo entry = getLaunchEntry(launchEntryName);
        // No entry, or an entry without a product, gives null rather than an empty set.
        if (entry == null || entry.getOmpProductName() == null)
            return null;
        MboSetRemote omps = getMboSet("OMP", mainMbo.getUserInfo());
        SqlFormat sqf = new SqlFormat("ompproductname = :1");
        sqf.setString(1, entry.getOmpProductName());
        omps.setWhere(sqf.format());
        omps.setOrderBy("omphostname");
        omps.reset();
        return omps;
    }

    /**
     * The entry's console URL made for the record: each {ATTRIBUTE} place takes the record's
     * value and each {OMP.ATTRIBUTE} the OMP's (empty without an OMP), URL-encoded; null where
     * there is no such entry.
     */
    public String getURL(String launchEntryName, OmpRemote omp, MboRemote mainMbo) throws MXException, RemoteException
    {
        MaxLaunchEntryInfo entry = getLaunchEntry(launchEntryName);
        if (entry == null)
            return null;
        Matcher m = PLACE.matcher(entry.getConsoleURL());
        StringBuffer url = new StringBuffer();
        while (m.find())
        {
            // An OMP place with no OMP, or a record place with no record, gives an empty value.
            MboRemote source = m.group(1) != null ? omp : mainMbo;
            String value = source == null ? "" : source.getString(m.group(2));
            try
            {
                // Values are form-encoded, so "A B" becomes "A+B". quoteReplacement keeps a $ or \
                // in the text from being read as a group reference.
                m.appendReplacement(url, Matcher.quoteReplacement(URLEncoder.encode(value, "UTF-8")));
            }
            catch (UnsupportedEncodingException e)
            {
                throw new MXApplicationException("iface", "url_encoding_error", e);
            }
        }
        // Text after the last place is kept as written.
        m.appendTail(url);
        return url.toString();
    }
}
