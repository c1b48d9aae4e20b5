package psdi.app.site;

import psdi.mbo.MboSetRemote;

/**
 * Remote interface of the set of organizations.
 */
public interface OrganizationSetRemote extends MboSetRemote
{
}
