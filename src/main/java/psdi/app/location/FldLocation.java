package psdi.app.location;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

/**
 * A location of the record's site: the value must name a location of LOCATIONS there.
 */
public class FldLocation extends MAXTableDomain
{
    public FldLocation(MboValue mbv) throws MXException
    {
        super(mbv);
        // Bound to the field's own name, so the class serves any location attribute.
        setRelationship("LOCATIONS", "location = :" + mbv.getName() + " and siteid = :siteid");
        setErrorMessage("locations", "invalidlocation");
    }
}
