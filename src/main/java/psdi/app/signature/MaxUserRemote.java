/*
 * Declares the user operations that callers may invoke remotely; MaxUser carries them out.
 */
package psdi.app.signature;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * A user of the program, as its callers see it.
 */
public interface MaxUserRemote extends MboRemote
{
    public void createPersonMbo(String personId, MboSetRemote personSet, boolean active) throws MXException, RemoteException;

    public void setLoginIdDefault() throws MXException, RemoteException;

    public boolean userWasDuplicated() throws MXException, RemoteException;

    public void addGroupUser() throws MXException, RemoteException;

    /**
     * It signals refusal by throwing, never by returning false, when the user is the signed-in
     * user or the administrator.
     */
    public void maxUserCanDelete() throws MXException, RemoteException;

    public boolean deleteThisUser() throws MXException, RemoteException;

    /**
     * Must come before cancelMainRecordDialog with the same id, case ignored; a cancel without a
     * matching open does nothing.
     */
    public void openMainRecordDialog(String dialogId) throws MXException, RemoteException;

    public void cancelMainRecordDialog(String dialogId) throws MXException, RemoteException;

    /**
     * Fills both password fields. clearGenPswdInfo empties them again, and save also empties them
     * after it stores the hash.
     */
    public void generatePassword() throws MXException, RemoteException;

    public void clearGenPswdInfo() throws MXException, RemoteException;
}
