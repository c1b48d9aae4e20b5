package psdi.app.safety;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

/**
 * Listener on the values of a link that are not stored but name its lexicon entry: the hazard,
 * the asset or location and the tagout. Once a hazard is given, a change must leave a lexicon
 * entry that the values name, and the link then points at that entry.
 */
public class FldSPLexiconLinkNonPer extends MboValueAdapter
{
    public FldSPLexiconLinkNonPer(MboValue mbv)
    {
        super(mbv);
    }

    private boolean namesLexicon() throws MXException, RemoteException
    {
        // Only these four fields name a lexicon entry, and only once a hazard is set.
        String name = getMboValue().getName();
        return (name.equals("HAZARDID") || name.equals("ASSETNUM") || name.equals("LOCATION") || name.equals("TAGOUTID"))
            && !getMboValue().getMbo().isNull("hazardid");
    }

    /**
     * Refuses values that no lexicon entry of the link's site has.
     */
    public void validate() throws MXException, RemoteException
    {
        if (namesLexicon())
            ((SPLexiconLink)getMboValue().getMbo()).getSafetyLexicon();
    }

    public void action() throws MXException, RemoteException
    {
        if (!namesLexicon())
            return;
        MboRemote lexicon = ((SPLexiconLink)getMboValue().getMbo()).getSafetyLexicon();
        // Written without validation or action, so setting the id does not start this listener
        // again.
        getMboValue().getMbo().setValue("safetylexiconid", lexicon.getLong("safetylexiconid"), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
    }
}
