/*
 * Looks up and validates a ticket's location, keeping the ticket's asset, asset site and GL
 * account consistent with the chosen location. getList narrows the pick list to non-disabled
 * locations and, by the ticket's asset filter, to locations linked to its asset user or custodian.
 * validate calls determineAssetNumAction to find the location at the ticket's asset site and its
 * asset, and to decide whether to replace the ticket's asset. It then calls
 * determineGLAccountAction to reconcile the GL account with calcGLAccount. Interactive users
 * answer dialogs over repeated validate passes, so the decision fields persist between passes, and
 * action resets them.
 */
package psdi.app.ticket;

import java.rmi.RemoteException;

import psdi.app.location.LocationRemote;
import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;

public class FldTKLoc extends MAXTableDomain {
    /**
     * Base filter shared by validate and getList; tempcriteria holds the base plus whatever extra
     * filter was last built on top of it.
     */
    private String criteria = null;
    private String tempcriteria = null;
    /**
     * Dialog progress kept between validate passes: each dialog question ends a pass by throwing,
     * and the answer arrives on the next pass.
     */
    boolean locShowDialog = false;
    boolean glDialogShown = false;
    /**
     * Asset decision from determineAssetNumAction: "DIDNOTASK" until asked, then "CANCEL" while a
     * question is pending, then "CHANGE" or "NOCHANGE"; validate only replaces the asset on
     * "CHANGE".
     */
    String changeAssetNum = "DIDNOTASK";
    String changeGL = "CHANGE";
    /**
     * Asset that getAssetForLocation returns for the resolved location; it may be null or empty.
     */
    String newAssetNum = "";
    boolean needuserchoice = false;

    public FldTKLoc(MboValue mbv) throws MXException {
        super(mbv);
        String thisAttr = this.getMboValue().getAttributeName();
        this.setRelationship("LOCATIONS", "location = :" + thisAttr);
        this.addConditionalListWhere("assetsiteid", "1", "siteid=:assetsiteid");
        this.criteria = " disabled = :no";
        this.tempcriteria = this.criteria;
        Mbo mbo = this.getMboValue().getMbo();
        // Zombie MBOs get no status filter; getList also falls back to the base criteria for them.
        if (!mbo.isZombie()) {
            // External values that map to DECOMMISSIONED, so the initial list leaves
            // decommissioned locations out.
            String status = this.getTranslator().toExternalList("LOCASSETSTATUS", "DECOMMISSIONED", mbo);
            this.tempcriteria = this.criteria + " and status not in (" + status + ")";
            this.setListCriteria(this.tempcriteria);
        }

        String[] target = new String[]{"assetsiteid", "location"};
        String[] source = new String[]{"siteid", "location"};
        // A lookup pick copies siteid into assetsiteid and then location into location, in that
        // order.
        this.setLookupKeyMapInOrder(target, source);
        this.setErrorMessage("locations", "NotValidNonInventoryLoc");
    }

    @Override
    public void validate() throws MXException, RemoteException {
        // Validation uses only the base criteria, so a location that the narrowed list filters out
        // is still accepted when typed.
        this.setListCriteria(this.criteria);
        super.validate();
        Ticket ticket = (Ticket)this.getMboValue().getMbo();
        UserInfo userInfo = ticket.getUserInfo();
        // Without a user session no dialog can be shown; determineAssetNumAction may set the asset
        // itself and return without marking "CHANGE".
        if (!userInfo.isInteractive()) {
            this.determineAssetNumAction();
            if (this.changeAssetNum.equals("CHANGE")) {
                ticket.setValue("AssetNum", this.newAssetNum, NOACCESSCHECK);
                ticket.applyAssetLoc();
                String mergedGLAccount = ticket.calcGLAccount();
                ticket.setValue("GLAccount", mergedGLAccount, NOACCESSCHECK);
            }

        } else {
            // An answer of 4 to the GL dialog restores the previous location and clears every
            // decision field, so the next change starts the questions from scratch.
            int userGLInput = MXApplicationYesNoCancelException.getUserInput("TICKETGL", MXServer.getMXServer(), userInfo);
            if (userGLInput == 4) {
                this.getMboValue().setValue(this.getMboValue().getPreviousValue().toString(), 11L);
                this.needuserchoice = false;
                this.locShowDialog = false;
                this.glDialogShown = false;
                this.changeGL = "CHANGE";
                this.changeAssetNum = "DIDNOTASK";
            } else {
                // By precedence this is (not yet asked) OR needuserchoice, so a pending
                // location/asset question is always re-run to collect its answer.
                if (!this.locShowDialog && this.changeAssetNum.equals("DIDNOTASK") || this.needuserchoice) {
                    this.determineAssetNumAction();
                }

                // The GL question is only worth asking when the asset will change or the GL
                // account is still marked for change.
                if (!this.glDialogShown && (this.changeAssetNum.equals("CHANGE") || this.changeGL.equals("CHANGE"))) {
                    this.determineGLAccountAction();
                }

                // The GL account has already been set by determineGLAccountAction, so unlike the
                // non-interactive path it is not recalculated here.
                if (this.changeAssetNum.equals("CHANGE")) {
                    ticket.setValue("AssetNum", this.newAssetNum, NOACCESSCHECK);
                    ticket.applyAssetLoc();
                }

            }
        }
    }

    @Override
    public MboSetRemote getList() throws MXException, RemoteException {
        Mbo mbo = this.getMboValue().getMbo();
        if (mbo.isZombie()) {
            this.setListCriteria(this.criteria);
        } else {
            String assetuser = mbo.getString("ASSETUSER");
            String assetcust = mbo.getString("ASSETCUST");
            // The filter setting is compared by internal value, so any synonym of PUBLIC or
            // USERCUST behaves the same.
            String assetfilterby = mbo.getTranslator().toInternalString("ASSETFILTERBY", mbo.getString("assetfilterby"));
            if (assetfilterby.equals("PUBLIC")) {
                // PUBLIC keeps only locations that have no user or custodian rows at the ticket's
                // asset site.
                this.tempcriteria = this.criteria + " and not exists (select location from locationusercust where siteid=:assetsiteid and locationusercust.location=locations.location)";
            } else if (assetfilterby.equals("USERCUST")) {
                // USERCUST picks a subquery by which names are present. If user and custodian are
                // the same person, any link to that person counts. If they differ, the location
                // must be linked to the user as user or to the custodian as custodian. If only one
                // name is given, only that link counts.
                if (assetuser != null && !assetuser.equals("") || assetcust != null && !assetcust.equals("")) {
                    if (assetuser != null && !assetuser.equals("")) {
                        if (assetcust != null && !assetcust.equals("")) {
                            if (assetuser.equals(assetcust)) {
                                this.tempcriteria = this.criteria + " and (location in (select location from locationusercust where personid=:assetuser))";
                            } else {
                                this.tempcriteria = this.criteria + " and (location in (select location from locationusercust where personid=:assetuser and isuser=:yes) or location in (select location from locationusercust where personid=:assetcust and iscustodian=:yes) )";
                            }
                        } else {
                            this.tempcriteria = this.criteria + " and (location in (select location from locationusercust where personid=:assetuser and isuser=:yes) )";
                        }
                    } else {
                        this.tempcriteria = this.criteria + " and (location in (select location from locationusercust where personid=:assetcust and iscustodian=:yes) )";
                    }
                } else {
                    // no user or custodian given: match nothing
                    this.tempcriteria = "1=2";
                }
            } else {
                // Any other filter value leaves only the base criteria.
                this.tempcriteria = this.criteria;
            }

            this.setListCriteria(this.tempcriteria);
        }

        // With an organization but no site, the list is limited to that organization. The current
        // criteria are wrapped in parentheses, and this also applies to the zombie branch.
        if (mbo.isNull("assetsiteid") && !mbo.isNull("assetorgid")) {
            String criteriatemp = this.getListCriteria();
            this.setListCriteria("(" + criteriatemp + " and orgid=:assetorgid )");
        }

        return super.getList();
    }

    @Override
    public void action() throws MXException, RemoteException {
        // Clearing the decision fields makes the next validate cycle ask its questions again.
        this.locShowDialog = false;
        this.glDialogShown = false;
        this.changeAssetNum = "DIDNOTASK";
        this.needuserchoice = false;
        Ticket ticketMbo = (Ticket)this.getMboValue().getMbo();
        if (this.changeAssetNum.equals("CHANGE")) {
            ticketMbo.setValue("assetnum", this.newAssetNum, NOACCESSCHECK);
        }

        // A chosen location applies its asset data and locks the asset site. A cleared location
        // unlocks the site only when no asset remains on the ticket.
        if (!this.getMboValue().isNull()) {
            ticketMbo.applyAssetLoc();
            ticketMbo.setFieldFlag("assetsiteid", READONLY, true);
        } else if (ticketMbo.getString("assetnum") == null || ticketMbo.getString("assetnum").equals("")) {
            ticketMbo.setFieldFlag("assetsiteid", READONLY, false);
        }

    }

    /**
     * Compares the current GL account with calcGLAccount. An empty account is filled in silently,
     * an equal one is left alone, and a different one triggers the TICKETGL question; nothing
     * happens when the location is empty.
     */
    private void determineGLAccountAction() throws MXException, RemoteException {
        Ticket ticket = (Ticket)this.getMboValue().getMbo();
        MboValue glValue = this.getMboValue("GLAccount");
        String glAccount = this.getMboValue("GLAccount").getString();
        String mergedGLAccount = ticket.calcGLAccount();
        UserInfo userInfo = this.getMboValue().getMbo().getUserInfo();
        MboValue locValue = this.getMboValue();
        if (!locValue.isNull()) {
            if (glAccount.equals("")) {
                glValue.setValue(mergedGLAccount, 2L);
            } else if (!glAccount.equals(mergedGLAccount)) {
                int userInput = MXApplicationYesNoCancelException.getUserInput("TICKETGL", MXServer.getMXServer(), userInfo);
                this.locShowDialog = true;
                // -1 means there is no answer yet, so the exception is thrown to pose the
                // question. 8 takes the calculated account and 16 keeps the current one; any other
                // answer changes nothing.
                switch (userInput) {
                    case -1:
                        throw new MXApplicationYesNoCancelException("TICKETGL", "ticket", "ChangeGLAccount");
                    case 8:
                        glValue.setValue(mergedGLAccount, 2L);
                        this.changeGL = "CHANGE";
                        return;
                    case 16:
                        glValue.setValue(glAccount, 2L);
                        this.changeGL = "NOCHANGE";
                        return;
                    default:
                        return;
                }
            }

        }
    }

    /**
     * Resolves the location record and its asset site, then sets newAssetNum and changeAssetNum.
     * For interactive users whose asset sits elsewhere, it asks before replacing the asset; an
     * empty location only unlocks the asset site.
     */
    private void determineAssetNumAction() throws MXException, RemoteException {
        Ticket ticket = (Ticket)this.getMboValue().getMbo();
        if (!this.getMboValue().isNull()) {
            MboValue assetAttr = this.getMboValue("assetnum");
            MboSetRemote locset = ticket.getMboSet("LOCATION");
            MboRemote location = null;
            String assetsiteid = null;
            // When the LOCATION relationship finds nothing, every location with this code is
            // fetched, across all sites.
            if (locset.isEmpty()) {
                locset = ticket.getMboSet("$$$$$-location", "LOCATIONS", "location=:location");

                // stop at the location whose site matches the ticket's asset site
                for(int i = 0; (location = locset.getMbo(i)) != null && (ticket.isNull("assetsiteid") || !location.getString("siteid").equals(ticket.getString("assetsiteid"))); ++i) {
                }
            }

            // Falls back to the first record, so with no site match the first site returned wins.
            if (location == null) {
                location = locset.getMbo(0);
            }

            if (location != null) {
                assetsiteid = location.getString("siteid");
            }

            // The ticket's asset site is taken from the location when the ticket has none or it
            // differs.
            if (ticket.isNull("assetsiteid") || assetsiteid != null && !assetsiteid.equals(ticket.getString("assetsiteid"))) {
                ticket.setValue("assetsiteid", assetsiteid, NOACCESSCHECK);
            }

            if (location != null) {
                this.newAssetNum = ((LocationRemote)location).getAssetForLocation();
            }

            // Related records lock the asset site.
            MboSetRemote tkAssetSet = ticket.getMboSet("LINEARRELATED");
            if (!tkAssetSet.isEmpty()) {
                ticket.setFieldFlag("assetsiteid", READONLY, true);
            }

            // A ticket with no asset simply takes the location's asset.
            if (this.newAssetNum != null && assetAttr.isNull()) {
                this.changeAssetNum = "CHANGE";
            } else if (!assetAttr.isNull()) {
                MboSetRemote assetsset = ticket.getMboSet("ASSET");
                MboRemote asset = null;
                if (assetsset.isEmpty()) {
                    // Same site-matching search as for the location, here for the ticket's current
                    // asset.
                    assetsset = ticket.getMboSet("$$$$$-ASSET", "ASSET", "assetnum=:assetnum");

                    // stop at the asset whose site matches the ticket's asset site
                    for(int i = 0; (asset = assetsset.getMbo(i)) != null && (ticket.isNull("assetsiteid") || !asset.getString("siteid").equals(ticket.getString("assetsiteid"))); ++i) {
                    }
                }

                if (asset == null) {
                    asset = assetsset.getMbo(0);
                }

                // With no asset record found, the empty string makes any non-empty ticket location
                // count as different.
                String assetsLoc = "";
                if (asset != null) {
                    assetsLoc = asset.getString("LOCATION");
                }

                if (!ticket.getString("LOCATION").equals(assetsLoc)) {
                    UserInfo userInfo = ticket.getUserInfo();
                    // Non-interactive callers get the location's asset directly when the ticket
                    // lacks an asset or location. This path returns without touching
                    // changeAssetNum.
                    if (!userInfo.isInteractive()) {
                        if ((ticket.isNull("AssetNum") || ticket.getString("LOCATION").equals("")) && !this.newAssetNum.equals("")) {
                            ticket.setValue("AssetNum", this.newAssetNum, NOACCESSCHECK);
                            ticket.applyAssetLoc();
                            String mergedGLAccount = ticket.calcGLAccount();
                            ticket.setValue("GLAccount", mergedGLAccount, NOACCESSCHECK);
                        }

                        return;
                    }

                    // A single known asset is named in the question; otherwise the "multiple"
                    // message is used.
                    if (this.newAssetNum != null && !this.newAssetNum.equals("")) {
                        // "CANCEL" is set first, so an unrecognised answer leaves the asset
                        // unchanged.
                        this.changeAssetNum = "CANCEL";
                        int userInput = MXApplicationYesNoCancelException.getUserInput("tikcetlocationasset_change", MXServer.getMXServer(), userInfo);
                        // -1 flags needuserchoice and throws to ask. 8 replaces the asset and 16
                        // keeps it; both leave the GL account marked for change.
                        switch (userInput) {
                            case -1:
                                this.needuserchoice = true;
                                Object[] params = new Object[]{this.newAssetNum};
                                throw new MXApplicationYesNoCancelException("tikcetlocationasset_change", "ticket", "LocationChangeAsset", params);
                            case 8:
                                this.changeAssetNum = "CHANGE";
                                this.changeGL = "CHANGE";
                                this.needuserchoice = false;
                                return;
                            case 16:
                                this.changeAssetNum = "NOCHANGE";
                                this.changeGL = "CHANGE";
                                this.needuserchoice = false;
                                return;
                            default:
                                return;
                        }
                    } else {
                        this.changeAssetNum = "CANCEL";
                        int userInput = MXApplicationYesNoCancelException.getUserInput("tikcetlocationasset_change", MXServer.getMXServer(), userInfo);
                        switch (userInput) {
                            case -1:
                                this.needuserchoice = true;
                                throw new MXApplicationYesNoCancelException("tikcetlocationasset_change", "ticket", "LocationChangeAssetMultiple");
                            case 8:
                                this.changeAssetNum = "CHANGE";
                                this.changeGL = "CHANGE";
                                this.needuserchoice = false;
                                return;
                            case 16:
                                this.changeAssetNum = "NOCHANGE";
                                this.changeGL = "CHANGE";
                                this.needuserchoice = false;
                                return;
                            default:
                                return;
                        }
                    }
                }
            }

        } else {
            // Clearing the location unlocks the asset site only when the ticket has no asset
            // either.
            if (ticket.getString("assetnum") == null || ticket.getString("assetnum").equals("")) {
                ticket.setFieldFlag("assetsiteid", READONLY, false);
            }

        }
    }
}
