package psdi.app.mr;

import psdi.mbo.MboRemote;

/**
 * Remote view of a cost line of a material request line.
 */
public interface MRCostRemote extends MboRemote
{
}
