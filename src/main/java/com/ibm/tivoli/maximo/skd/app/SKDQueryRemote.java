package com.ibm.tivoli.maximo.skd.app;

import psdi.mbo.MboRemote;

/**
 * A query (SKDACTQUERY, SKDRESQUERY, SKDLABORQUERY) of a scheduling project: the object and the
 * where clause that pick its records.
 */
public interface SKDQueryRemote extends MboRemote
{
}
