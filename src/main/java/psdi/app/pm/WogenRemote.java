/*
 * Remote interface for the record type, adding nothing to MboRemote.
 */
package psdi.app.pm;

import psdi.mbo.MboRemote;

public interface WogenRemote extends MboRemote
{
}
