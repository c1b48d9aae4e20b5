/*
 * Field class for the PO number on a service receipt transaction. The constructor passes
 * APPRORINPRG to the base class and maps siteid, porevisionnum and ponum to the PO's siteid,
 * revisionnum and ponum for lookups. validate lets one specific status error pass when
 * PO.NOCHECKPOCLOSE is posted, and action copies currency, exchange rates and the PO site onto the
 * receipt and may create child lines.
 */
package psdi.app.labor;

import java.rmi.RemoteException;

import psdi.app.currency.CurrencyServiceRemote;
import psdi.app.po.FldPONum;
import psdi.app.po.PORemote;
import psdi.mbo.MboValue;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class FldServRecTransPonum extends FldPONum
{

        public FldServRecTransPonum(MboValue mbv)
                throws MXException, RemoteException
        {
                super(mbv, "APPRORINPRG");
                setLookupKeyMapInOrder(new String[] {
                    "siteid", "porevisionnum", "ponum"
                }, new String[] {
                        "siteid", "revisionnum", "ponum"
                });
}



    /**
     * Validates the PO, but ignores the not approved or in progress error
     * when PO.NOCHECKPOCLOSE is posted on the bulletin board.
     */
    @Override
	public void validate() throws MXException, RemoteException
    {
        try
        {
            super.validate();
        }
        catch (MXApplicationException e)
        {
            // messages can be suppressed using the bulletin board
            boolean check = MXServer.getBulletinBoard().isPosted("PO.NOCHECKPOCLOSE");

            // The error is swallowed only when all three hold: the flag is posted, the group is po
            // and the key is NotAPPROrINPRG; every other error is rethrown.
            if (!check || !e.getErrorGroup().equalsIgnoreCase("po") || !e.getErrorKey().equalsIgnoreCase("NotAPPROrINPRG"))
            {
                throw e;
            }
        }
    }

        @Override
        public void action()
                throws MXException, RemoteException
        {
                ServRecTrans servMbo = (ServRecTrans)getMboValue().getMbo();
                // Clearing the PO number removes dependent child receipts and skips all copying.
                if(getMboValue().isNull())
                {
                    servMbo.deleteChildReceipts();
                    return;
                }
                PORemote po = servMbo.getPO();
                servMbo.setValue("currencycode", po.getString("currencycode"), NOACCESSCHECK);
                double exchangeRate = 0.0D;
                // Buy-ahead POs keep their stored rate; otherwise the rate from the PO currency to
                // the organization's base currency is looked up for the current client date and
                // time zone.
                if(po.getBoolean("buyahead"))
                    exchangeRate = po.getDouble("exchangerate");
                else
        {
            CurrencyServiceRemote currService=(CurrencyServiceRemote)MXServer.getMXServer().lookup("CURRENCY");
            String poCurrency=po.getString("currencycode");
            String currencyCodeTo=currService.getBaseCurrency1(po.getString("orgid"), po.getUserInfo());
            exchangeRate =
                    currService.getCurrencyExchangeRate(servMbo.getUserInfo(), poCurrency,
                        currencyCodeTo,
                        MXServer.getMXServer().getDate(servMbo.getClientLocale(),
                                    servMbo.getClientTimeZone()),
                        servMbo.getString("orgid"));
        }
                // A zero rate falls back to 1 so converted costs equal the currency cost instead
                // of becoming zero.
                if(exchangeRate == 0.0D)
                    exchangeRate = 1.0D;
                // exchangerate2 is copied only when the PO has a nonzero value, leaving any
                // existing value otherwise.
                if(po.getDouble("exchangerate2") != 0.0D)
                    servMbo.setValue("exchangerate2", po.getDouble("exchangerate2"), NOACCESSCHECK);
                servMbo.setValue("exchangerate", exchangeRate, NOACCESSCHECK);
                servMbo.setValue("positeid", po.getString("siteid"), NOACCESSCHECK);
                String issueType = servMbo.getTranslator().toInternalString("ISSUETYP", servMbo.getString("issuetype"), servMbo);
                 // Child lines need a filled PO line number and RECEIPT issue type, matching the
                 // check in the line-number field, so either order of entry creates them.
                 if(!servMbo.getString("polinenum").equalsIgnoreCase("") && "RECEIPT".equalsIgnoreCase(issueType))
                    servMbo.createChildMatServLines();

        }
}
