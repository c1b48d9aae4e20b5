package psdi.mbo;

/**
 * A relationship (MAXRELATIONSHIP): its name, the child object and the where clause, with
 * :attribute binds that the parent fills.
 */
public class RelationInfo
{
    private final String name;
    private final String child;
    private final String whereClause;

    public RelationInfo(String name, String child, String whereClause)
    {
        this.name = name.toUpperCase();
        this.child = child.toUpperCase();
        this.whereClause = whereClause;
    }

    public String getName()
    {
        return name;
    }

    public String getDest()
    {
        return child;
    }

    public String getSqlExpr()
    {
        return whereClause;
    }
}
