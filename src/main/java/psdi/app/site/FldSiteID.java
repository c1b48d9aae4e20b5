package psdi.app.site;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

/**
 * A site of any organization: the value must name a site of SITE, whose record getMboSet
 * gives.
 */
public class FldSiteID extends MAXTableDomain
{
    public FldSiteID(MboValue mbv) throws MXException
    {
        super(mbv);
        // The relationship matches on this attribute's own name, so the class serves any site
        // field.
        setRelationship("SITE", "siteid = :" + mbv.getName());
        setErrorMessage("site", "invalidsite");
    }
}
