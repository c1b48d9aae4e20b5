package psdi.app.location;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

/**
 * A location that may be of any site: the value must name a location of LOCATIONS, and the
 * record keeps the location's site in a field of its own.
 */
public class FldCrossSiteLocation extends MAXTableDomain
{
    public FldCrossSiteLocation(MboValue mbv) throws MXException
    {
        super(mbv);
        // No site condition, so a location of any site passes.
        setRelationship("LOCATIONS", "location = :" + mbv.getName());
        setErrorMessage("locations", "invalidlocation");
    }
}
