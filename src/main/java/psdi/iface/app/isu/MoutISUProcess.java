/*
 * Screens outbound MATUSETRANS records and adjusts their outgoing values, while records of any
 * other object return 1 untouched. Deletes and updates raised by an event, direct issues and types
 * other than ISSUE or RETURN return 2. Issues and returns that are kept get a negated QUANTITY
 * and, when an item is set, an ITEMTYPE in the override map.
 */
package psdi.iface.app.isu;

import java.rmi.RemoteException;
import java.util.Map;

import psdi.iface.mic.MicSetOut;
import psdi.iface.mic.MicUtil;
import psdi.iface.mos.MosDetailInfo;
import psdi.mbo.MboRemote;
import psdi.util.MXException;

public class MoutISUProcess extends MicSetOut
{
  public MoutISUProcess() throws MXException, RemoteException
  {
  }

  public int checkBusinessRules(MboRemote pMbo, MosDetailInfo pDetInfo, Map<String, Object> _OvrdColValueMap) throws MXException, RemoteException
  {
    INTEGRATIONLOGGER.debug("Entering checkBusinessRules ");
    if (pMbo.getName().equals("MATUSETRANS"))
    {
      if (this.event)
      {
        if ((this.isActionDelete(pMbo)) || (this.isActionUpdate(pMbo)))
        {
          return 2;
        }
      }
      if ((this.isValueEQ("ISSUETYP", "ISSUE", pMbo.getString("ISSUETYPE"))) || (this.isValueEQ("ISSUETYP", "RETURN", pMbo.getString("ISSUETYPE"))))
      {
        // A PO number with no storeroom marks a direct issue, which returns 2 here.
        if ((!pMbo.isNull("PONUM")) && (pMbo.isNull("STORELOC")))
        {
          INTEGRATIONLOGGER.debug("Returning back from checkBusinessRules() due to PONUM is present and STORELOC is not present meaning it is Direct Issue.");
          return 2;
        }
        // Example: a stored quantity of -4 goes out as 4. Only the override map changes, not the
        // record.
        _OvrdColValueMap.put("QUANTITY", Double.valueOf(pMbo.getDouble("QUANTITY") * -1.0D));
        if (!pMbo.isNull("itemnum"))
        {
          String _Type = MicUtil.getItemType(pMbo, "ITEM");
          _OvrdColValueMap.put("ITEMTYPE", _Type);
        }
      }
      else
      {
        INTEGRATIONLOGGER.info("Returning back from checkBusinessRules() due to ISSUETYPE = INVOICE.");
        return 2;
      }
    }
    INTEGRATIONLOGGER.debug("Leaving checkBusinessRules ");
    return 1;
  }
}
