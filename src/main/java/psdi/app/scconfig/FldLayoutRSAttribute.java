/*
 * Checks that a portlet attribute names one of the portlet's columns, then copies it into the
 * field the portlet stores.
 */
package psdi.app.scconfig;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The attribute that a result set portlet's colour conditions (RSCONDITIONATTR) or its chart
 * (RSGRAPHATTR) use: one of the portlet's columns; it becomes the portlet's CONDITIONATTRIBUTE
 * or GROUPBYATTRIBUTE.
 */
public class FldLayoutRSAttribute extends MboValueAdapter
{
    public FldLayoutRSAttribute(MboValue mbv)
    {
        super(mbv);
    }

    public void validate() throws MXException, RemoteException
    {
        MboValue value = getMboValue();
        // An empty value is allowed, so the attribute can be cleared.
        if (value.isNull())
            return;
        MboSetRemote columns = value.getMbo().getMboSet("RSCONFIG");
        MboRemote column;
        // The loop ends when getMbo returns null after the last row. Rows marked for deletion are
        // skipped, and the match ignores case, so "wonum" matches the column WONUM.
        for (int i = 0; (column = columns.getMbo(i)) != null; i++)
        {
            if (!column.toBeDeleted() && column.getString("querycolumn").equalsIgnoreCase(value.getString()))
                return;
        }
        throw new MXApplicationException("rsconfig", "notacolumn", new Object[] {value.getString()});
    }

    public void action() throws MXException, RemoteException
    {
        MboValue value = getMboValue();
        // Any field other than RSCONDITIONATTR writes to GROUPBYATTRIBUTE. The write skips
        // validation and action, so it starts no further listeners.
        String target = value.getName().equalsIgnoreCase("rsconditionattr") ? "conditionattribute" : "groupbyattribute";
        value.getMbo().setValue(target, value.getString(), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
    }
}
