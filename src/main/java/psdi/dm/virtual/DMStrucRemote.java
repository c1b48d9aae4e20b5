package psdi.dm.virtual;

import psdi.mbo.NonPersistentMboRemote;

/**
 * A node of a structure of records.
 */
public interface DMStrucRemote extends NonPersistentMboRemote
{
}
