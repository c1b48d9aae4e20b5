package psdi.iface.app.omp;

import psdi.mbo.MboRemote;

/**
 * An operational management product (OMP) record.
 */
public interface OmpRemote extends MboRemote
{
}
