package psdi.app.sfwlicview;

import psdi.mbo.MboRemote;

/**
 * A link between a contract line and a software license.
 */
public interface ContSfwLicRemote extends MboRemote
{
}
