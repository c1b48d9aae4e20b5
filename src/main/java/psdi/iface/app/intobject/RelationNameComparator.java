package psdi.iface.app.intobject;

import java.util.Comparator;

import psdi.mbo.RelationInfo;

/**
 * Orders relationships by name, for the list of relationships a structure's object may use.
 */
public class RelationNameComparator implements Comparator<RelationInfo>
{
    public int compare(RelationInfo first, RelationInfo second)
    {
        // Case-sensitive String order, so upper-case names sort before lower-case ones.
        return first.getName().compareTo(second.getName());
    }
}
