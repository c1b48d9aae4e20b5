package psdi.app.item;

import psdi.mbo.MboSetRemote;

/**
 * A set of tools (items of the TOOL item type), as its callers see it.
 */
public interface ToolItemSetRemote extends MboSetRemote
{
}
