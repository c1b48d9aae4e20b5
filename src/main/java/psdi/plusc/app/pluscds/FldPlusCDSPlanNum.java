package psdi.plusc.app.pluscds;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;

/**
 * The data sheet an asset is linked to: one of the data sheets (PLUSCDSPLAN).
 */
public class FldPlusCDSPlanNum extends MAXTableDomain
{
    public FldPlusCDSPlanNum(MboValue mbv)
    {
        super(mbv);
        // The value must match DSPLANNUM of a PLUSCDSPLAN row; otherwise the plusc noDataSheet
        // error is raised.
        setRelationship("PLUSCDSPLAN", "dsplannum = :dsplannum");
        setErrorMessage("plusc", "noDataSheet");
    }
}
