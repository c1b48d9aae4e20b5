package psdi.app.safety;

import psdi.mbo.MboSetRemote;

/**
 * The links of safety lexicon entries to work assets, as their callers see them.
 */
public interface SPLexiconLinkSetRemote extends MboSetRemote
{
}
