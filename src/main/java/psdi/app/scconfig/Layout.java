package psdi.app.scconfig;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A portlet placed on a start center (LAYOUT): its column, its row in the column (ROWNUMBER), whether it
 * is shown open, and the settings of a result set portlet.
 */
public class Layout extends Mbo implements LayoutRemote
{
    public Layout(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * Fills the fields that a result set portlet is configured through: the name of its saved
     * query (QUERYNAME, the query's description) and the attributes its colour conditions and
     * its chart use (RSCONDITIONATTR, RSGRAPHATTR), from what the portlet holds.
     */
    public void setDefaultsForResultSet() throws MXException, RemoteException
    {
        MboRemote query = getMboSet("$rsquery", "QUERY", "app = :queryapp and clausename = :queryclausename and owner = :queryowner").getMbo(0);
        // No matching query leaves queryname empty.
        setValue("queryname", query == null ? "" : query.getString("description"), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
        // Written without validation or action, so FldLayoutRSAttribute neither checks these
        // values against the columns nor copies them back while they are being loaded.
        setValue("rsconditionattr", getString("conditionattribute"), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
        setValue("rsgraphattr", getString("groupbyattribute"), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
    }

    /**
     * A result set portlet may not be left with colour conditions but no attribute they apply
     * to, nor with its chart shown but no attribute the chart groups its records by.
     */
    public void validateRSConditions() throws MXException, RemoteException
    {
        // Conditions with no attribute cannot be applied to any column.
        if (!getMboSet("RSCONDITION").isEmpty() && isNull("conditionattribute"))
            throw new MXApplicationException("rsconfig", "noconditionattr");
        // A chart with no group-by attribute has nothing to group the records by.
        if (getBoolean("showchart") && isNull("groupbyattribute"))
            throw new MXApplicationException("rsconfig", "nographattr");
    }
}
