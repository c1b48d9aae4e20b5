package psdi.app.contract;

import psdi.mbo.MboSetRemote;

/**
 * The lines of a contract.
 */
public interface ContractLineSetRemote extends MboSetRemote
{
}
