package psdi.plusc.app.pluscds;

import psdi.mbo.MboRemote;

/**
 * A link of a data sheet to an asset (PLUSCDSASSETLINK), as its callers see it.
 */
public interface PlusCDSAssetsLinkRemote extends MboRemote
{
}
