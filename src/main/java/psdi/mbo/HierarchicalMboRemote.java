package psdi.mbo;

/**
 * A record that stands in a hierarchy of records of its object.
 */
public interface HierarchicalMboRemote extends MboRemote
{
}
