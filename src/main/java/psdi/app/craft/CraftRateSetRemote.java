package psdi.app.craft;

import java.rmi.RemoteException;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * The rates of crafts, of a labor rate contract where they belong to one.
 */
public interface CraftRateSetRemote extends MboSetRemote
{

}
