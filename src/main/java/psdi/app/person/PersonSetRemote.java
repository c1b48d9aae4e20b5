package psdi.app.person;

import psdi.mbo.MboSetRemote;

/**
 * Remote interface of the set of people.
 */
public interface PersonSetRemote extends MboSetRemote
{
}
