/*
 * Saves two GBP to CHF rates for MAINORG, one with an expiry and a later open-ended one. It then
 * asks the CURRENCY service for the base currency and for rates on several dates in both
 * directions.
 */
package psdi.app.currency;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.security.UserInfo;

public class CurrencyServiceTest
{
    /**
     * The month is zero-based as in GregorianCalendar, so 0 is January and 11 is December.
     */
    private static Date day(int year, int month, int day)
    {
        return new GregorianCalendar(year, month, day).getTime();
    }

    /**
     * The rate active on the date is taken, a later one from its active date on; where only
     * the opposite direction is kept its inverse; an unknown pair gives 0 and a currency to
     * itself 1.
     */
    @Test
    public void ratesByDateAndDirection() throws Exception
    {
        MboSetRemote rates = MboTestSupport.getMboSet("EXCHANGE");
        // Each row is currency, active date, expiry date or null for none, and rate.
        Object[][] rows = {{"GBP", day(2020, 0, 1), day(2020, 11, 31), 1.2}, {"GBP", day(2021, 0, 1), null, 1.25}};
        for (Object[] row : rows)
        {
            MboRemote r = rates.add();
            r.setValue("currencycode", (String)row[0]);
            r.setValue("currencycodeto", "CHF");
            r.setValue("orgid", "MAINORG");
            r.setValue("activedate", (Date)row[1]);
            if (row[2] != null)
                r.setValue("expiredate", (Date)row[2]);
            r.setValue("exchangerate", (Double)row[3]);
        }
        rates.save();
        CurrencyServiceRemote service = (CurrencyServiceRemote)MboTestSupport.server().lookup("CURRENCY");
        UserInfo user = MboTestSupport.systemUser();
        assertEquals("USD", service.getBaseCurrency1("MAINORG", user));
        assertEquals(1.2, service.getCurrencyExchangeRate(user, "GBP", "CHF", day(2020, 5, 1), "MAINORG"), 0.0001);
        assertEquals(1.25, service.getCurrencyExchangeRate(user, "GBP", "CHF", day(2022, 5, 1), "MAINORG"), 0.0001);
        // Only GBP to CHF is stored, so CHF to GBP is the inverse of 1.25, which is 0.8.
        assertEquals(0.8, service.getCurrencyExchangeRate(user, "CHF", "GBP", day(2022, 5, 1), "MAINORG"), 0.0001);
        // A date before the first rate's active date finds no rate and gives 0.
        assertEquals(0.0, service.getCurrencyExchangeRate(user, "GBP", "CHF", day(2019, 5, 1), "MAINORG"), 0.0001);
        assertEquals(1.0, service.getCurrencyExchangeRate(user, "CHF", "CHF", day(2019, 5, 1), "MAINORG"), 0.0001);
    }
}
