package psdi.app.relation;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

/**
 * A relation type: the value must name a relation of RELATION.
 */
public class FldRelationNum extends MAXTableDomain
{
    public FldRelationNum(MboValue mbv) throws MXException
    {
        super(mbv);
        // The bind variable is the field's own name, so the domain works on whichever attribute
        // holds it.
        setRelationship("RELATION", "relationnum = :" + mbv.getName());
        setErrorMessage("relation", "invalidrelation");
    }
}
