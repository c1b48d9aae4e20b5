package psdi.app.contract.software;

import psdi.mbo.MboRemote;

/**
 * A software contract, seen with the licensed state of its lines.
 */
public interface SFWViewRemote extends MboRemote
{
}
