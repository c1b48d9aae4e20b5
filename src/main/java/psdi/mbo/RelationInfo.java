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
    private final String cardinality;
    private final boolean dbJoinRequired;

    public RelationInfo(String name, String child, String whereClause)
    {
        // Without a cardinality or join flag, getCardinality gives null and getDbJoinReq gives
        // false.
        this(name, child, whereClause, null, false);
    }

    public RelationInfo(String name, String child, String whereClause, String cardinality, boolean dbJoinRequired)
    {
        // The name and child are upper-cased so lookups match whatever case they were given in,
        // and a null one throws here. The where clause is kept as written.
        this.name = name.toUpperCase();
        this.child = child.toUpperCase();
        this.whereClause = whereClause;
        this.cardinality = cardinality;
        this.dbJoinRequired = dbJoinRequired;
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

    /** How many child records the relationship leads to (MAXRELATIONSHIP.CARDINALITY). */
    public String getCardinality()
    {
        return cardinality;
    }

    /** Whether the relationship is a join that a query must make (MAXRELATIONSHIP.DBJOINREQUIRED). */
    public boolean getDbJoinReq()
    {
        return dbJoinRequired;
    }
}
