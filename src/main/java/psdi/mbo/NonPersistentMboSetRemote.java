package psdi.mbo;

/**
 * A set of records that live only in memory.
 */
public interface NonPersistentMboSetRemote extends MboSetRemote
{
}
