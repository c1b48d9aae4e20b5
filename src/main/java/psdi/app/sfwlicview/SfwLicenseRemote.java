package psdi.app.sfwlicview;

import psdi.mbo.MboRemote;

/**
 * A software license, with its capacity and the contract lines it is linked to.
 */
public interface SfwLicenseRemote extends MboRemote
{
}
