package psdi.common.role;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;

/**
 * A field that holds a role: the value must be a role of MAXROLE.
 */
public class FldRoleID extends MAXTableDomain
{
    public FldRoleID(MboValue mbv)
    {
        super(mbv);
        // The field's own name becomes the bind, so the domain serves any attribute that holds a
        // role.
        setRelationship("MAXROLE", "maxrole = :" + mbv.getName().toLowerCase());
        setErrorMessage("role", "InvalidRole");
    }
}
