package psdi.app.ticket;

import java.rmi.RemoteException;

import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.StatefulMbo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.app.asset.AssetSetRemote;
import psdi.app.workorder.MultiAssetLocCISet;

/**
 * A ticket: a service request, incident or problem (TKCLASS), about an asset or a location.
 */
public class Ticket extends StatefulMbo implements TicketRemote
{
    // whether the user has asked to edit this ticket although it is in history
    private boolean editHistory = false;

    public Ticket(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * A new ticket is known by its unique id until the user names it, and is reported now.
     */
    public void add() throws MXException, RemoteException
    {
        super.add();
        // Runs after super.add so that TICKETUID already holds its value. A TICKETID the defaults
        // already gave is kept.
        if (isNull("ticketid"))
            setValue("ticketid", getLong("ticketuid"), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
        setValue("reportdate", psdi.server.MXServer.getMXServer().getDate(), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
    }

    /**
     * The statuses of a ticket are those of its class: SRSTATUS, INCIDENTSTATUS, PROBLEMSTATUS.
     */
    protected String getStatusListName()
    {
        try
        {
            // A ticket with no class uses the SR list. For example, a class that translates to
            // INCIDENT gives INCIDENTSTATUS.
            String tkclass = isNull("class") ? "SR" : getTranslator().toInternalString("TKCLASS", getString("class"), this);
            return tkclass + "STATUS";
        }
        catch (MXException | RemoteException e)
        {
            // Where translation fails, the ticket falls back to the SR list rather than failing
            // the status check.
            return "SRSTATUS";
        }
    }

    protected String getStatusHistoryName()
    {
        return "TKSTATUS";
    }

    /**
     * A closed ticket keeps its status; a ticket goes back to NEW from no other status.
     */
    protected void canChangeStatus(String fromStatus, String toStatus, long accessModifier) throws MXException, RemoteException
    {
        // The checks of super run first, and the two rules below come on top of them.
        super.canChangeStatus(fromStatus, toStatus, accessModifier);
        if (fromStatus.equals("CLOSED"))
            throw new MXApplicationException("ticket", "TicketClosed", new Object[] {getString("ticketid")});
        if (toStatus.equals("NEW"))
            throw new MXApplicationException("ticket", "NoChangeToNew", new Object[] {getString("ticketid")});
    }

    protected void fillStatusHistory(MboRemote history) throws MXException, RemoteException
    {
        history.setValue("ticketid", getString("ticketid"), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
        history.setValue("class", getString("class"), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
    }

    /**
     * A closed ticket goes to history.
     */
    protected void statusChanged(String fromStatus, String toStatus, Date asOfDate, long accessModifier) throws MXException, RemoteException
    {
        // Reaching CLOSED sets HISTORYFLAG; no status change in this class clears it.
        if (toStatus.equals("CLOSED"))
            setValue("historyflag", true, NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
    }

    /**
     * The ticket takes the template's values: its owner group, commodity group and commodity,
     * classification, and its description where the ticket has none; the template must be
     * active and of the ticket's class (or of none).
     */
    public void applyTemplate(TKTemplateRemote template) throws MXException, RemoteException
    {
        // The status is compared as stored, case-sensitive and untranslated.
        if (!"ACTIVE".equals(template.getString("status")))
            throw new MXApplicationException("ticket", "TemplateNotActive", new Object[] {template.getString("templateid")});
        // A template with no class fits every ticket. Otherwise the class must match exactly as
        // stored.
        if (!template.isNull("class") && !template.getString("class").equals(getString("class")))
            throw new MXApplicationException("ticket", "TemplateWrongClass", new Object[] {template.getString("templateid"), getString("class")});
        long modifier = NOACCESSCHECK | NOVALIDATION_AND_NOACTION;
        for (String attribute : new String[] {"ownergroup", "commoditygroup", "commodity", "classstructureid"})
        {
            // A null field of the template leaves the ticket's value unchanged.
            if (!template.isNull(attribute))
                setValue(attribute, template.getString(attribute), modifier);
        }
        // A description the ticket already has is never replaced.
        if (isNull("description"))
            setValue("description", template.getString("description"), modifier);
        setValue("templateid", template.getString("templateid"), modifier);
    }

    /**
     * Takes the asset's site and organization, and its location where the ticket has none.
     */
    public void applyAssetLoc() throws MXException, RemoteException
    {
        // With no asset number, or an asset that is not found, nothing changes.
        if (isNull("assetnum"))
            return;
        MboRemote asset = getMboSet("ASSET").getMbo(0);
        if (asset == null)
            return;
        setValue("assetsiteid", asset.getString("siteid"), NOVALIDATION_AND_NOACTION | NOACCESSCHECK);
        setValue("assetorgid", asset.getString("orgid"), NOVALIDATION_AND_NOACTION | NOACCESSCHECK);
        if (isNull("location"))
            setValue("location", asset.getString("location"), NOVALIDATION_AND_NOACTION | NOACCESSCHECK);
    }

    /**
     * The GL account that the ticket's asset and location give: the asset's account, each of
     * its unknown (?) characters filled from the location's account, and then from the
     * ticket's own.
     */
    public String calcGLAccount() throws MXException, RemoteException
    {
        String assetGL = isNull("assetnum") ? "" : getString("ASSET.glaccount");
        String locationGL = isNull("location") ? "" : getString("LOCATION.glaccount");
        // The location's account fills the ticket's, then the asset's account is filled from that
        // result. So the asset wins, then the location, then the ticket.
        return mergeGL(assetGL, mergeGL(locationGL, getString("glaccount")));
    }

    /**
     * Fills each '?' of first with the character in the same place of second. For example,
     * "6000-???" with "6000-200" gives "6000-200". Where second is shorter, the remaining '?'
     * stay; where first is empty, second is returned whole.
     */
    private static String mergeGL(String first, String second)
    {
        if (first.isEmpty())
            return second;
        StringBuilder merged = new StringBuilder(first);
        for (int i = 0; i < merged.length() && i < second.length(); i++)
        {
            if (merged.charAt(i) == '?')
                merged.setCharAt(i, second.charAt(i));
        }
        return merged.toString();
    }

    /**
     * Whether the self-service users may see the ticket's solution: on service requests.
     */
    public boolean allowSelfServiceSolutionAccess() throws MXException, RemoteException
    {
        // A null class gives false without being translated.
        return !isNull("class") && "SR".equals(getTranslator().toInternalString("TKCLASS", getString("class"), this));
    }

    /**
     * Whether the ticket is in history (HISTORYFLAG).
     */
    private boolean isInHistory() throws MXException, RemoteException
    {
        // A null HISTORYFLAG counts as not in history.
        return !isNull("historyflag") && getBoolean("historyflag");
    }

    /**
     * Whether the ticket is in history and the user edits it there (editHistory).
     */
    public boolean isTicketInEditHist() throws MXException, RemoteException
    {
        // Both must hold: the editHistory flag stays set even if the ticket later leaves history.
        return editHistory && isInHistory();
    }

    /**
     * Lets the user edit the ticket although it is in history. A ticket not in history cannot
     * be put in edit history.
     */
    public void editHistory() throws MXException, RemoteException
    {
        if (!isInHistory())
            throw new psdi.util.MXApplicationException("ticket", "TicketNotInHistory", new Object[] {getString("ticketid")});
        // Only this object's READONLY flag is cleared, and editHistory is not reset here.
        editHistory = true;
        setFlag(READONLY, false);
    }

    /**
     * Each selected asset becomes an asset of the ticket's multiple assets (MULTIASSETLOCCI),
     * once.
     */
    public void copyAssetsToMultiAsset(AssetSetRemote assets) throws MXException, RemoteException
    {
        // Passes the ticket's id and class; the copy itself is done by
        // MultiAssetLocCISet.copyAssets.
        MultiAssetLocCISet.copyAssets(getMboSet("MULTIASSETLOCCI"), assets, getString("ticketid"), getString("class"), null);
    }

    /**
     * The person group becomes the ticket's owner group.
     */
    public void applyOwnerGroup(String ownerGroup) throws MXException, RemoteException
    {
        // Unlike the other setters here, this one uses no modifier, so the usual access checks and
        // field validation run.
        setValue("ownergroup", ownerGroup);
    }
}
