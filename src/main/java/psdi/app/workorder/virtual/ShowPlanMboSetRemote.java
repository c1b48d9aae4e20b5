package psdi.app.workorder.virtual;

import psdi.mbo.NonPersistentMboSetRemote;

/**
 * The set class's remote interface; the parts picked in the illustrated parts catalog are handed back to it.
 */
public interface ShowPlanMboSetRemote extends NonPersistentMboSetRemote
{
}
