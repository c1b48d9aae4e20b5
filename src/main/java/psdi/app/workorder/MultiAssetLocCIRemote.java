package psdi.app.workorder;

import psdi.mbo.MboRemote;

/**
 * An asset, location or configuration item of a work order or ticket, as its callers see it.
 */
public interface MultiAssetLocCIRemote extends MboRemote
{
}
