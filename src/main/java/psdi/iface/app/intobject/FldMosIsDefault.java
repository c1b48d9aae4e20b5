/*
 * Handles the isdefault flag of an object structure application record. Setting it true requires
 * an app. getDefaultMbo then finds an existing default for the same app and usewith.
 * Non-interactive sessions clear that record's flag directly. Interactive users are asked through
 * a yes/no/cancel exception, and the answer decides which of the two records keeps the flag. When
 * the other record is cleared, its set joins this record's transaction, so both changes are saved
 * together.
 */
package psdi.iface.app.intobject;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;

public class FldMosIsDefault extends MboValueAdapter {
    /**
     * Holds the other default record between the question and the answer, so a later call on the
     * same instance can clear it.
     */
    MboRemote appMbo = null;
    public FldMosIsDefault(MboValue mbv) {
        super(mbv);
    }

    public void action() throws MXException, RemoteException {
        // Clearing the flag needs no checks, since it cannot create a second default.
        if (!getMboValue().getBoolean()) {
            return;
        } else {
            MboRemote thisMbo = getMboValue().getMbo();
            // The default lookup is keyed on app, so a null app raises missingurl, passing the app
            // field's title as its parameter.
            if (thisMbo.isNull("app")) {
                String params[] = {thisMbo.getMboValueInfoStatic("app").getTitle()};
                throw new MXApplicationException("iface",
                                                 "missingurl",
                                                 params);
            }
            // With no user to ask, an existing default simply loses its flag to this record.
            if (!thisMbo.getUserInfo().isInteractive()) {
                appMbo = getDefaultMbo();
                if (appMbo != null) {
                    appMbo.setValue("isdefault",
                                    false,
                                    11L);

                    appMbo.getThisMboSet().setMXTransaction(thisMbo.
                        getMXTransaction());
                }
            } else {
                // getUserInput returns the answer stored for the HasDefaultOS question, or -1
                // before it has been answered.
                int userInput =
                        MXApplicationYesNoCancelException.getUserInput("HasDefaultOS",
                        MXServer.getMXServer(), thisMbo.getUserInfo());
                switch (userInput) {
                    // no answer yet: ask the user if another default exists
                    case -1:
                        appMbo = getDefaultMbo();
                        // If no other default exists, nothing is asked and this record keeps the
                        // flag.
                        if (appMbo != null) {
                            String params[] = {
                                              appMbo.getString("app"),
                                              appMbo.getString("intobjectname")};
                            throw new MXApplicationYesNoCancelException("HasDefaultOS",
                                    "iface",
                                    "AppHasDefaultOS",
                                    params);
                        }
                        break;
                    // This branch relies on appMbo having been set by the earlier -1 pass on this
                    // instance.
                    case 8:
                        appMbo.setValue("isdefault",
                                        false,
                                        11L);

                        appMbo.getThisMboSet().setMXTransaction(thisMbo.
                            getMXTransaction());
                        break;
                    // Answer 16 keeps the existing default and clears this record's flag instead.
                    // Answers other than -1, 8 and 16 leave both records unchanged.
                    case 16:
                        thisMbo.setValue("isdefault",
                                         false,
                                         11L);
                        break;
                }
            }
        }
    }

    /**
     * Returns the first MAXINTOBJAPP record whose app matches, whose isdefault is 1 and whose
     * usewith matches, or null when the query finds none. The set is opened separately under the
     * current user.
     */
    public MboRemote getDefaultMbo() throws MXException, RemoteException {
        MboRemote thisMbo = getMboValue().getMbo();
        MboServerInterface service = getMboValue().getMbo().getMboServer();
        MboSetRemote appSet = service.getMboSet("MAXINTOBJAPP",
                                                thisMbo.getUserInfo());
        SqlFormat sqf1 = new SqlFormat(thisMbo.getUserInfo(),
            "app = :1 and isdefault = 1 and usewith=:2");
        sqf1.setObject(1, "MAXINTOBJAPP", "APP", thisMbo.getString("app"));
        // The record's usewith is converted to the APPINTUSEWITH external default value, so the
        // bound parameter matches the stored column.
        sqf1.setObject(2,
                       "MAXINTOBJAPP",
                       "USEWITH",
                       MXServer.getMXServer().getMaximoDD().
                       getTranslator().toExternalDefaultValue("APPINTUSEWITH",
                thisMbo.
                getString("usewith"), thisMbo));
        appSet.setWhere(sqf1.format());
        return appSet.getMbo(0);

    }
}
