package psdi.app.signature.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSession;

/**
 * A forgotten password request (FORGOTPSWD, in memory): the login id (LOGINID), the answer to the
 * user's password hint question (PWHINTANSWER) and the new password, twice (PASSWORD and
 * PASSWORDCHECK). Its rules: an active user of the login id, whose hint answer matches (case
 * aside), and a new password typed the same twice and at least mxe.sec.pwminlength (6) long.
 * Saving it puts the new password's hash on the user (its MAXUSER relationship).
 */
public class ForgotPswd extends NonPersistentMbo
{
    public ForgotPswd(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    public void appValidate() throws MXException, RemoteException
    {
        super.appValidate();
        // The user comes through the MAXUSER relationship, and none found is reported with the
        // login id.
        MboRemote user = getMboSet("MAXUSER").getMbo(0);
        if (user == null)
            throw new MXApplicationException("signature", "pwResetNoUser", new Object[] {getString("loginid")});
        String answer = user.getString("pwhintanswer");
        // A user with no stored hint answer can never reset this way. The typed answer is trimmed,
        // the stored one is not.
        if (answer.length() == 0 || !answer.equalsIgnoreCase(getString("pwhintanswer").trim()))
            throw new MXApplicationException("signature", "pwHintAnswerWrong");
        String password = getString("password");
        // Exact comparison, so case counts in the password.
        if (!password.equals(getString("passwordcheck")))
            throw new MXApplicationException("signature", "pwNoMatch");
        String minLength = MXServer.getMXServer().getProperty("mxe.sec.pwminlength");
        // 6 where the property is not set. Example: "8 " gives 8 after trim.
        int min = minLength == null ? 6 : Integer.parseInt(minLength.trim());
        if (password.length() < min)
            throw new MXApplicationException("signature", "pwTooShort", new Object[] {Integer.valueOf(min)});
    }

    protected void save() throws MXException, RemoteException
    {
        super.save();
        MboRemote user = getMboSet("MAXUSER").getMbo(0);
        // Only the hash goes onto the user. The plain password stays on this in-memory record.
        user.setValue("password", MXSession.hash(getString("password")), NOACCESSCHECK);
        // With PWEXPIRATION cleared, the new password never expires, and hasPasswordExpired gives
        // false.
        user.setValueNull("pwexpiration", NOACCESSCHECK);
    }
}
