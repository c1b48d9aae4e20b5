package psdi.app.currency;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * The currency service (MAXSERVICE CURRENCY), as its callers see it.
 */
public interface CurrencyServiceRemote
{
    /**
     * The organization's first base currency.
     */
    public String getBaseCurrency1(String orgId, UserInfo userInfo) throws MXException, RemoteException;

    /**
     * The rate that turns an amount in one currency into the other on the date, in the
     * organization; 0 where no rate is known.
     */
    public double getCurrencyExchangeRate(UserInfo userInfo, String currencyCodeFrom, String currencyCodeTo, Date asOf, String orgId)
        throws MXException, RemoteException;
}
