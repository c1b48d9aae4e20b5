package psdi.app.feature;

import psdi.mbo.MboRemote;

/**
 * A specification of a feature's classification, as its callers see it.
 */
public interface FeatureSpecRemote extends MboRemote
{
}
