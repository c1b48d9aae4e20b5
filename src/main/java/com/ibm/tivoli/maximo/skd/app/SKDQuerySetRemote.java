package com.ibm.tivoli.maximo.skd.app;

import psdi.mbo.MboSetRemote;

/**
 * The queries of a scheduling project.
 */
public interface SKDQuerySetRemote extends MboSetRemote
{
}
