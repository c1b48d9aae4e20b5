package com.ibm.tivoli.maximo.skd.app;

import psdi.mbo.MboSetRemote;

/**
 * The property maps of the scheduler.
 */
public interface SKDPropertyMapSetRemote extends MboSetRemote
{
}
