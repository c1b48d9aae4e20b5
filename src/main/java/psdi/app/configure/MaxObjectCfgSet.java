package psdi.app.configure;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * The objects of the database configuration (MAXOBJECTCFG). The attributes of type GL hold GL
 * accounts, and all of them have the length of the GL account layout.
 */
public class MaxObjectCfgSet extends MboSet implements MaxObjectCfgSetRemote
{
    public MaxObjectCfgSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new MaxObjectCfg(ms);
    }

    /**
     * The length of the GL attributes of the set's objects (the longest, should they differ), or
     * 0 where they have none.
     */
    public int getGLMaxtypeLength() throws MXException, RemoteException
    {
        // Stays 0 when no object has a GL attribute.
        int length = 0;
        MboRemote object;
        for (int i = 0; (object = getMbo(i)) != null; i++)
        {
            MboSetRemote attributes = object.getMboSet("MAXATTRIBUTECFG");
            MboRemote attribute;
            for (int j = 0; (attribute = attributes.getMbo(j)) != null; j++)
            {
                // Only the exact type GL counts; the longest length wins, so 20 and 23 give 23.
                if (attribute.getString("maxtype").equals("GL"))
                    length = Math.max(length, attribute.getInt("length"));
            }
        }
        return length;
    }

    /**
     * Gives every GL attribute of the set's objects the length; it is written when the set is
     * saved.
     */
    public void setGLMaxtypeLength(int length) throws MXException, RemoteException
    {
        MboRemote object;
        for (int i = 0; (object = getMbo(i)) != null; i++)
        {
            MboSetRemote attributes = object.getMboSet("MAXATTRIBUTECFG");
            MboRemote attribute;
            for (int j = 0; (attribute = attributes.getMbo(j)) != null; j++)
            {
                // Every GL attribute of every object is set, whatever its CHANGED mark.
                if (attribute.getString("maxtype").equals("GL"))
                    attribute.setValue("length", length, NOACCESSCHECK);
            }
        }
    }
}
