package psdi.mbo;

/**
 * A record that lives only in memory.
 */
public interface NonPersistentMboRemote extends MboRemote
{
}
