package psdi.app.common.purchasing.ecomm;

import psdi.mbo.MboRemote;

/**
 * Takes the lines of one request to and from an e-commerce catalog.
 */
public class ECommHelper implements ECommHelperRemote
{
    /**
     * The request is fixed when the helper is built and never changes afterwards.
     */
    private final MboRemote owner;

    public ECommHelper(MboRemote owner)
    {
        this.owner = owner;
    }

    public MboRemote getOwner()
    {
        return owner;
    }
}
