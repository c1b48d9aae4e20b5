package psdi.plusc.app.pm;

import psdi.mbo.MboRemote;

/**
 * An extension of a PM's due date (PLUSCPMEXTDATE), as its callers see it.
 */
public interface PlusCPMExtDateRemote extends MboRemote
{
}
