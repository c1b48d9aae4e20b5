package psdi.plusc.app.pm;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The date a PM's work is put off to: after the date the PM falls due (its NEXTDATE).
 */
public class FldPlusCPMExtDateExtDate extends MboValueAdapter
{
    public FldPlusCPMExtDateExtDate(MboValue mbv)
    {
        super(mbv);
    }

    public void validate() throws MXException, RemoteException
    {
        MboValue value = getMboValue();
        MboRemote pm = value.getMbo().getOwner();
        // The date is not checked where it is empty, where there is no owning PM, or where the PM
        // has no NEXTDATE.
        if (value.isNull() || pm == null || pm.isNull("nextdate"))
            return;
        // The date must be strictly later than NEXTDATE: a date equal to it is refused.
        if (!value.getDate().after(pm.getDate("nextdate")))
            throw new MXApplicationException("pm", "extDateNotAfterDue", new Object[] {pm.getString("pmnum"), pm.getString("nextdate")});
    }
}
