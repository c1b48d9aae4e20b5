package psdi.app.bulletinboard;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A message of the bulletin board (BULLETINBOARD).
 */
public class BulletinBoard extends Mbo
{
    public BulletinBoard(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * The message's id, by which its view status rows name it, is its unique id.
     */
    public void add() throws MXException, RemoteException
    {
        super.add();
        // The value is copied from the record's own unique id, with no access check, validation or
        // action run on it.
        setValue("bulletinboarduid", getUniqueIDValue(), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
    }
}
