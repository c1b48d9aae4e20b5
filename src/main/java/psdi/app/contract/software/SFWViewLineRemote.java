package psdi.app.contract.software;

import psdi.mbo.MboRemote;

/**
 * A line of a software contract, with the licenses linked to it.
 */
public interface SFWViewLineRemote extends MboRemote
{
}
