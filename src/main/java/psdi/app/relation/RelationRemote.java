package psdi.app.relation;

import psdi.mbo.MboRemote;

/**
 * A relation type that asset and location relations use, as its callers see it.
 */
public interface RelationRemote extends MboRemote
{
}
