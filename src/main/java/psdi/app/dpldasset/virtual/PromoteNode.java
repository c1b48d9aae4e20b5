package psdi.app.dpldasset.virtual;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.app.asset.AssetRemote;
import psdi.app.dpldasset.ComputerSystemRemote;
import psdi.app.dpldasset.DeployedAssetRemote;
import psdi.app.dpldasset.DeployedAssetSetRemote;
import psdi.app.dpldasset.PromoteDefault;
import psdi.app.dpldasset.PromoteSetAttributeFlags;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueData;
import psdi.mbo.Translate;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * The single node record represents a single deployed asset set record
 * and includes presentation and state logic for the promote process.
 */
public class PromoteNode extends Mbo implements PromoteNodeRemote, PromoteSetAttributeFlags
{
    /** 
     * Promotion logger  
     */
    public static MXLogger PROMOTION_LOGGER = MXLoggerFactory.getLogger("maximo.crontask.ESCALATION.ESCTLOAMPROMOTE");
    
    /** 
     * The message group of all Deployed Assets (TL OAM) messages.
     */
    public static final String MSG_GROUP_PROMOTION = "tloampromote";      
     
    /** 
     * Linked asset and parent asset records.
     */
    protected AssetRemote asset = null;
    protected AssetRemote parentAsset = null;

    /**
     * Linked deployed asset record.
     */
    protected DeployedAssetRemote deployedAsset = null;
  
    /**
     * Always make readonly fields that can or must be set by logic but cannot explicility be set by user.
     */
    protected static final String[] alwaysReadOnly = new String[] 
    {
        "nodeid", 
        "nodename",
        "domainname",
        "guid",
        "tloamhash",
        "description", 
        "dpldsiteid",
        "serialnumber",
        "assetclass",
        "tloamparentid", 
        "tloamplatformbase",
        "tloamispromoted", 
        "assetnum",
        "assetnum",
        "assetsiteid",
        "parentassetnum",
        "parentsiteid",
        "tloampartition",
        "siteid"
    };
	
    /**
     * The defaults status returned by setDefaults.
     */
    protected int defaultsStatus = 0;

    /** 
     * PromoteNode constructor.
     *
     * @param ms PromoteNode mbo set
     * @throws MXException Mbo exception
     * @throws RemoteException Network exception
     */
    public PromoteNode(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }
	
    /**
     * Initializes the dynamic user interface field flags. 
     *
     * @throws MXException Application error
     */
    public void init() throws MXException
    {
        super.init();
        // These fields are made read only after super.init, for every node.
        setFieldFlag(alwaysReadOnly, READONLY, true);
    }
	
    /**
      * Promotes the node. Application errors are caught and added to the set
      * as warnings, and the result is recorded in the set.
      * 
      * @param defaults Defaults node MBO
      * @param promotingTopLevelLinkedAsset true if the user has
      * explicity selected an asset for promotion.
      * @return Promotion node status:
      * <ul>
      * <li>1 Record already linked to asset/site.
      * <li>2 Record already promoted. 
      * <li>3 Record has been promoted.
      * <li>4 Record not promoted.
      * </ul>
      * @throws MXException Application error
      * @throws RemoteException Network error
      */
    public int promote(PromoteValuesRemote defaults,boolean promotingTopLevelLinkedAsset)
        throws MXException, RemoteException
    {
		// Preload the linked asset and parent asset.
        getLinkedAsset();
        // Both lookups run before the try block, so a missing deployed asset, a recon link without
        // an asset, or an unresolved parent makes promote throw. It then records no result and
        // promotes no children, rather than adding a warning. With false, a parent that is in this
        // set but not yet promoted yields null here instead of an error.
        getLinkedParentAsset(false);

        int status = 0;
        String nodename = getString("nodename");

        try
        {
            // The promoted check comes first, so a node that is both promoted and linked reports
            // 2.
            if (isPromoted())
            {
		if (PROMOTION_LOGGER.isDebugEnabled())
                    PROMOTION_LOGGER.debug("Node " + getString("nodeid") + " already promoted.");

                status = 2;
            }
            else if (asset != null)
            {
		if (PROMOTION_LOGGER.isDebugEnabled())
                    PROMOTION_LOGGER.debug("Node " + getString("nodeid") + " already linked to asset " + asset.getString("assetnum") + " in site " + asset.getString("siteid"));

                status = 1;
            }
            else
            {
                // The order matters. createPromotedAsset fills the asset field that
                // createReconLink reads. The promoted flag is saved on the deployed asset in its
                // own set. save(1L) then saves this set, which holds the new asset and link as
                // related sets of this node.
                createPromotedAsset( promotingTopLevelLinkedAsset );
                createReconLink( asset );
                setPromotedTrue();
                getThisMboSet().save(1L);
		if (PROMOTION_LOGGER.isInfoEnabled())
                {
                    String newlyPromotedLogLine = "Node " + getString("nodeid") + " promoted to asset " + asset.getString("assetnum") + " in site " 
			              + asset.getString("siteid");
			newlyPromotedLogLine += addPromoteLogInformation();
			PROMOTION_LOGGER.info(newlyPromotedLogLine);
                }
                status = 3;
                // This runs after the save and can still throw noCreatedTrans. That lands in the
                // catch below and turns status 3 into 4, even though the asset, link and promoted
                // flag are already saved.
                addCreatedMemo();
            }
        }
        catch(MXApplicationException mxe)
        {
            // Only application errors become warnings. Any other MXException or RemoteException
            // propagates, skipping addResult and child promotion.
            status = 4;
	    if (PROMOTION_LOGGER.isDebugEnabled())
	    	PROMOTION_LOGGER.debug("Error promoting node " + nodename + ":",mxe);
            Object[] params = { nodename, mxe.getMessage() };
            if (BidiUtils.isBidiEnabled())
            {
                params[0] = BidiUtils.buildAndPush(getName(), "nodename", (String)params[0],getUserInfo().getLangCode());
                params[1] = BidiUtils.buildAndPush(getName(),"",(String)params[1],getUserInfo().getLangCode());
            }
            MXApplicationException prme = new MXApplicationException(MSG_GROUP_PROMOTION, "promoteWarning", params);
            getThisMboSet().addWarning(prme);
        }
        ((PromoteNodeSet)getThisMboSet()).addResult(this,status);
	    
        // Children are promoted whatever this node's status was, including 1, 2 and 4, where the
        // node has an asset. Their results are merged into this set so the caller sees the whole tree.
        if (getBoolean("promotechildren"))
        {
            PromoteNodeSetRemote promotedChildren = promoteChildren(defaults);
            if(promotedChildren != null)
            {
                PromoteNodeSet thisSet = (PromoteNodeSet)getThisMboSet();
                thisSet.getAlreadyPromoted().addAll(promotedChildren.getAlreadyPromoted());
                thisSet.getAlreadyLinked().addAll(promotedChildren.getAlreadyLinked());
                thisSet.getNewlyPromoted().addAll(promotedChildren.getNewlyPromoted());
                thisSet.addWarnings(promotedChildren.getWarnings());
            }
        }
	        
	return status;
    }

    /**
     * This hook adds text to the info line for a newly promoted node. By default it adds nothing.
     */
    protected String addPromoteLogInformation() throws MXException,RemoteException
    {
	return "";
    }

    /**
     * Returns true if promoted attribute is yes.
     *
     * @return Boolean Indicates whether node is promoted.
     * @throws RemoteException Network exception
     * @throws MXException Mbo exception
     */
    protected boolean isPromoted() throws RemoteException, MXException
    {
        // A null or empty flag means not promoted. Otherwise the value goes through the TLOAMYESNO
        // domain, so any external value that maps to YES counts.
        String tloamispromoted = getString("tloamispromoted");
        if (tloamispromoted != null && tloamispromoted.length() != 0)
        {
            String isPromoted = getTranslator().toInternalString("TLOAMYESNO", getString("tloamispromoted"), this);
            if (isPromoted.equals("YES"))
            {
                return true;
            }
        }
        return false;
    }
	
    /**
     * Marks the record promoted by setting the promoted flag to true.
     *
     * @throws RemoteException Network exception
     * @throws MXException Mbo exception
     */
    public void setPromotedTrue() throws RemoteException, MXException
    {
        // The flag is written to the deployed asset record in a separate set and saved at once,
        // independent of this node set. The finally block closes that set even if the save fails.
        DeployedAssetSetRemote dpas = (DeployedAssetSetRemote) MXServer.getMXServer().getMboSet("deployedasset", getUserInfo()); 
        
        try
        {
            dpas.setWhere("nodeid=" + getLong("nodeid"));
            DeployedAssetRemote dpa = (DeployedAssetRemote) dpas.getMbo(0);
            // The external value stored is the domain default for the internal YES.
            String isPromoted = getTranslator().toExternalDefaultValue("TLOAMYESNO", "YES", dpa);
            dpa.setValue("tloamispromoted", isPromoted, NOACCESSCHECK);
            dpas.save();
        }
        finally
        {
            dpas.close();
        }
    }

    /**
     * Returns the linked asset, looking it up through the recon link of the
     * deployed asset if not yet set. Returns null if there is no recon link.
     *
     * @return AssetRemote
     * @throws RemoteException Network exception
     * @throws MXException Mbo exception, also if a recon link exists without an asset
     */
    public AssetRemote getLinkedAsset() throws RemoteException, MXException
    {
        // The cache is never refreshed here. Only setLinkedAsset and createPromotedAsset replace
        // it.
        if (asset != null)
        {
            return asset;
        }
		
        // With no recon link the node is unlinked and null is returned. A link that leads to no
        // asset throws noAssetForLink instead.
        MboSetRemote linkSet = getDeployedAsset().getMboSet("RECONLINK");
        if (linkSet != null && !linkSet.isEmpty())
        {
            // Only the first link is used.
            MboSetRemote assetSet = linkSet.getMbo(0).getMboSet("TLOAMASSETLINK");
            if (assetSet != null && !assetSet.isEmpty())
            {
                // Only the first asset is used.
                setLinkedAsset( (AssetRemote) assetSet.getMbo(0) );
            }
            else
            {
                Object[] params  = { getString("nodeid"), getString("nodename") };
                if (BidiUtils.isBidiEnabled())
                {
                    params[0] = BidiUtils.buildAndPush(getName(), "nodeid", (String)params[0],getUserInfo().getLangCode());
                    params[1] = BidiUtils.buildAndPush(getName(), "nodename", (String)params[1],getUserInfo().getLangCode());
                }
                throw new MXApplicationException(MSG_GROUP_PROMOTION, "noAssetForLink", params);
            }
        }
        return this.asset;
    }
	
    /**
     * Explicitly sets the linked asset and copies its asset number, site, location,
     * status, classification and item into the node.
     * 
     * @param assetMbo an asset for the node.
     * @throws RemoteException Network error.
     * @throws MXException Application error.
     */
    public void setLinkedAsset(AssetRemote assetMbo) throws RemoteException, MXException
    {
        asset = assetMbo;
        setValue("assetnum", assetMbo.getString("assetnum"), 3L);
        setValue("assetsiteid", assetMbo.getString("siteid"), 3L);
		
        // Set site ID to asset site ID so we can alter location in the appropriate scope.
        setValue("siteid", assetMbo.getString("siteid"), 3L);
        setValue("location", assetMbo.getString("location"), 3L);
        setValue("status", assetMbo.getString("status"), 3L);
        setValue("classstructureid", assetMbo.getString("classstructureid"), 3L);
        setValue("itemsetid", assetMbo.getString("itemsetid"), 3L);
        setValue("itemnum", assetMbo.getString("itemnum"), 3L);
    }

    /**
     * Explicitly sets the linked deployed asset, sets the partition flag and makes
     * the promote children flag read only when the deployed asset has no children.
     *
     * @param deployedAsset deployed asset for the node.
     * @throws RemoteException Network error.
     * @throws MXException Application error.
     */
    public void setDeployedAsset(DeployedAssetRemote deployedAsset)
        throws RemoteException, MXException
    {
        this.deployedAsset = deployedAsset;
        setValue("tloampartition", isPartition(), 3L);
        
        // The promote children flag is only editable when there are children to promote.
        if( hasDeployedChildren() )
        {
            setFieldFlag("promotechildren", READONLY, false);
        }
        else
        {
            // The flag is cleared before it is made read only, so a node without children never
            // carries true into promote.
            setValue("promotechildren", false, 3L);
            setFieldFlag("promotechildren", READONLY, true);
        }
    }
    
    /**
     * Returns true if the deployed asset is a partition.
     * @return true if the deployed asset is a computer system with parents.
     * @throws MXException Application error.
     * @throws RemoteException network error. 
     */
    protected boolean isPartition() throws MXException, RemoteException
    {
        DeployedAssetRemote dpa = getDeployedAsset();
        // Only a computer system with parents is a partition. Any other deployed asset never is.
        if( dpa instanceof ComputerSystemRemote && ((ComputerSystemRemote)dpa).hasParents() )
            return true; 
        return false;
    }
    
    /**
     * Returns true if the deployed asset has children.
     * @throws MXException
     * @throws RemoteException
     */
    protected boolean hasDeployedChildren() throws MXException, RemoteException
    {
        DeployedAssetRemote dpa = getDeployedAsset();
        if( dpa instanceof ComputerSystemRemote && ((ComputerSystemRemote)dpa).hasChildren() )
            return true; 
        return false;
    }
    
    /**
     * Explicitly sets the linked parent asset of the deployed asset related to this node,
     * and copies its asset number, org, site and location into the node.
     * 
     * @param assetMbo the parent asset for a lower level asset.
     * @throws RemoteException Network error.
     * @throws MXException Application error.
     */
    public void setLinkedParentAsset(AssetRemote assetMbo) throws RemoteException, MXException
    {
        // The field is set first so later getLinkedParentAsset calls return it without a lookup.
        // The local String parentAsset below shadows the field.
        this.parentAsset = assetMbo;
        String parentAsset = assetMbo.getString("assetnum");
        String parentOrg = assetMbo.getString("orgid");
        String parentSite = assetMbo.getString("siteid");
        String parentLocation = assetMbo.getString("location");
     
        // These fields are in alwaysReadOnly, so the access check is skipped to write them.
        setValue("parentassetnum", parentAsset, NOACCESSCHECK);
        setValue("parentsiteid", parentSite, NOACCESSCHECK);
 
        // Keep org/site/location in line with the parent asset.
        setValue("orgid", parentOrg, 11L);
        setValue("siteid", parentSite, 11L);
        setValue("location", parentLocation, 11L);
    }
	
    /**
     * Returns the parent asset if such an asset exists, or else null.
     *
     * @param promoting true when called during promotion.
     * @return AssetRemote parent asset.
     * @throws RemoteException Network error.
     * @throws MXException Application error.
     */
    public AssetRemote getLinkedParentAsset(boolean promoting) throws RemoteException, MXException
    {
        // Only computer systems can have parents.
        DeployedAssetRemote deployedAsset = getDeployedAsset();
        // A node that is not a computer system, or has no parents, returns null even if a parent
        // asset was set earlier.
        if (!(deployedAsset instanceof ComputerSystemRemote))
        {
            return null;
        }
	        
        ComputerSystemRemote computer = (ComputerSystemRemote) deployedAsset;
        if (!computer.hasParents()){
            return null;
        }

        if (parentAsset != null)
        {
            return parentAsset;
        }
	
        MboSetRemote parentSet = computer.getParents();
        if (parentSet != null && !parentSet.isEmpty())
        {
            // Only the first parent is used.
            boolean parentInMboSet = false;
            // The parent is looked up in this set by tloamparentid. It matters only when the
            // parent has no link yet.
            if(((PromoteNodeSet)getThisMboSet()).findByNodeID(getLong("tloamparentid"))!=null)
                parentInMboSet = true;
                
            // The link set is reset so that it is read again. A link saved after the set was first
            // fetched, such as one made when the parent was promoted earlier in this run, is then
            // seen.
            MboSetRemote linkSet = parentSet.getMbo(0).getMboSet("RECONLINK");
            if(linkSet!=null)
                linkSet.reset();
            if (linkSet != null && !linkSet.isEmpty())
            {
                // Only the first link is used.
                MboSetRemote assetSet = linkSet.getMbo(0).getMboSet("TLOAMASSETLINK");
                if (assetSet != null && !assetSet.isEmpty())
                {
                    // Only the first asset is used.
                    setLinkedParentAsset((AssetRemote) assetSet.getMbo(0));
                }
                else
                {
                // The parent has a recon link, but the link leads to no asset.
                MboRemote link = linkSet.getMbo(0);
                Object[] params = { link.getString("assetnum"),link.getString("siteid"), 
                                    getString("tloamparentid"),
                                    parentSet.getMbo(0).getString("nodename") };
                if (BidiUtils.isBidiEnabled())
                {
                    params[0] = BidiUtils.buildAndPush(link.getName(), "assetnum", (String)params[0],link.getUserInfo().getLangCode());
                    params[1] = BidiUtils.buildAndPush(link.getName(), "siteid", (String)params[1],link.getUserInfo().getLangCode());
                    params[2] = BidiUtils.buildAndPush(getName(), "tloamparentid", (String)params[2],getUserInfo().getLangCode());
                    params[3] = BidiUtils.buildAndPush(parentSet.getMbo(0).getName(), "nodename", (String)params[3],parentSet.getMbo(0).getUserInfo().getLangCode());
                }
                    throw new MXApplicationException(MSG_GROUP_PROMOTION, "noParentAssetLink", params);
                }
            }
            else if (parentInMboSet && !promoting)
            {
		// The parent is in the mbo set and not promoted yet, so no parent asset exists.
		return null;
            }
            else
            {
                // With promoting true, a parent with no recon link is always an error, even when
                // it is in this set. A parent must therefore be promoted before its children.
                Object[] params = { getString("tloamparentid"),
                parentSet.getMbo(0).getString("nodename"),
                getString("nodeid"), getString("nodename") 
                };
                if (BidiUtils.isBidiEnabled())
                {
                    params[0] = BidiUtils.buildAndPush(getName(), "tloamparentid", (String)params[0],getUserInfo().getLangCode());
                    params[1] = BidiUtils.buildAndPush(parentSet.getMbo(0).getName(), "nodename", (String)params[1],parentSet.getMbo(0).getUserInfo().getLangCode());
                    params[2] = BidiUtils.buildAndPush(getName(), "nodeid", (String)params[2],getUserInfo().getLangCode());
                    params[3] = BidiUtils.buildAndPush(getName(), "nodename", (String)params[3],getUserInfo().getLangCode());
                }
                throw new MXApplicationException(MSG_GROUP_PROMOTION, "noParentLink", params );
            }
        }
        else
        {
           // The node is a computer system that reports parents, yet no parent record was
           // returned.
           Object[] params = { getString("tloamparentid"), getString("nodeid"), getString("nodename") };
           if (BidiUtils.isBidiEnabled())
           {
               params[0] = BidiUtils.buildAndPush(getName(), "tloamparentid", (String)params[0],getUserInfo().getLangCode());
               params[1] = BidiUtils.buildAndPush(getName(), "nodeid", (String)params[1],getUserInfo().getLangCode());
               params[2] = BidiUtils.buildAndPush(getName(), "nodename", (String)params[2],getUserInfo().getLangCode());
           }
           throw new MXApplicationException(MSG_GROUP_PROMOTION, "parentNotFound", params );
        }
	    
        return parentAsset;
    }

    /**
      * Returns the associated deployed asset.
      *
      * @return DeployedAssetRemote deployed asset.
      * @throws RemoteException Network error.
      * @throws MXException Application error.
      */
    public DeployedAssetRemote getDeployedAsset() throws RemoteException, MXException
    {
	// The first call resolves COMPUTERSYSTEM before DEPLOYEDASSET, so a computer system is typed
	// as ComputerSystemRemote for the parent and child checks. It caches the result through
	// setDeployedAsset, which also writes tloampartition and promotechildren. A node with neither
	// throws computerNotFound.
	if(deployedAsset!=null)
		return deployedAsset;
		
        MboSetRemote deployedAssetSet = getMboSet("COMPUTERSYSTEM");
        if (deployedAssetSet.isEmpty())
        {
            deployedAssetSet = getMboSet("DEPLOYEDASSET");
            if (deployedAssetSet.isEmpty())
            {
                Object[] params = { getString("nodeid"), getString("nodename") };
                if (BidiUtils.isBidiEnabled())
                {
                    params[0] = BidiUtils.buildAndPush(getName(), "nodeid", (String)params[0],getUserInfo().getLangCode());
                    params[1] = BidiUtils.buildAndPush(getName(), "nodename", (String)params[1],getUserInfo().getLangCode());
                }
                throw new MXApplicationException(MSG_GROUP_PROMOTION, "computerNotFound", params );
            }
        }
        setDeployedAsset((DeployedAssetRemote)deployedAssetSet.getMbo(0));
        return this.deployedAsset;
    }
	
    /**
      * Applies the defaults to the node.
      * <p>
      * Child nodes take site and location from their parent node if it is in the set;
      * top level nodes take site and location from the defaults. Either the item or
      * the classification is applied, depending on whether a default item is given.
      * <p>
      * If the node is linked to an asset, we return immediately without applying defaults.
      *
      * @param defaults defaults with default values.
      * @param fromApplyDefaultsButton 
      * @return The defaults status.
      * @throws RemoteException Network exception
      * @throws MXException Application error.
      */
    public int setDefaults(PromoteValuesRemote defaults, boolean fromApplyDefaultsButton)
        throws RemoteException, MXException
    {
        defaultsStatus = 0;
	
        // Apply the default for the promote children checkbox	
        if (hasDeployedChildren()) {
            applyDefaultAttribute(defaults, "promotechildren");
	}
		
        // A linked node keeps the values copied from its asset. Only the promotechildren default
        // has been applied by this point.
        if (getLinkedAsset()  != null)
        {
            return defaultsStatus;
        } 
        else if( getDeployedAsset() instanceof ComputerSystemRemote && ((ComputerSystemRemote)getDeployedAsset()).hasParents() ) 
        {
            // Take site and location from the parent node if it is in the mbo set.
            if( !isNull("tloamparentid") )
            {
                // A parent node outside this set leaves site and location unchanged. They normally
                // came from setLinkedParentAsset.
                Long parentNodeid = getLong("tloamparentid");
                PromoteNodeRemote parentDeployedNode = ((PromoteNodeSetRemote)getThisMboSet()).findByNodeID(parentNodeid);
                if( parentDeployedNode != null ){
                    setValue("siteid", parentDeployedNode.getString("siteid"), 11L);
                    setValue("location", parentDeployedNode.getString("location"), 11L);
                }
            }
        }
        else
        {
            // No parent so a top level deployed asset.
            setValue("siteid", defaults.getString("siteid"), NOACCESSCHECK);
            applyDefaultAttribute(defaults, "location");
        }

        applyDefaultAttribute(defaults, "status");
		
        // Item and classification are mutually exclusive.
        clearAttribute("itemnum");
        clearAttribute("classstructureid");
        if(!defaults.isNull("itemnum"))
        {
            // itemsetid is applied before itemnum so the item is resolved in that item set.
            applyDefaultAttribute(defaults, "itemsetid");
            applyDefaultAttribute(defaults, "itemnum", 1L);
        }
        else
        {
            applyDefaultAttribute(defaults, "classstructureid", 1L);
        }
        return defaultsStatus;
    }
	
    /** 
     * Clears the named attribute.
     *
     * @param attributeName Name of the attribute to be cleared.
     * @throws MXException Application error.
     * @throws RemoteException Network error.
     */
    private void clearAttribute(String attributeName)
        throws MXException, RemoteException
    {
        setValueNull(attributeName, NOACCESSCHECK);
    }
    
    /**
     * Apply the named attribute.
     *
     * @param attributeName Used to name an attribute specified by a default source.
     * @throws MXException Application error.
     * @throws RemoteException Network error.
     */
    protected void applyDefaultAttribute(PromoteValuesRemote defaults, String attributeName)
        throws MXException, RemoteException
    {
        applyDefaultAttribute(defaults, attributeName, Mbo.NOACCESSCHECK);
    }

    /**
      * Set the named attribute using the specified access modifier.
      *
      * @param attributeName Used to name an attribute specified by a default source.
      * @throws MXException Application error.
      * @throws RemoteException Network error.
      */
    private void applyDefaultAttribute(PromoteValuesRemote defaults, String attributeName, long accessModifier)
        throws MXException, RemoteException
    {
        // NOACCESSCHECK is always added, so the access check is skipped whatever modifier is
        // passed.
        setValue(attributeName, defaults.getString(attributeName), accessModifier|NOACCESSCHECK);
    }
	
    /**
     * Creates the asset for the deployed asset of this node.
     * @throws RemoteException
     * @throws MXException
     */
    protected void createPromotedAsset( boolean promotingTopLevelLinkedAsset) throws RemoteException, MXException
    {
        // Validate that the parent asset can be found.
        getLinkedParentAsset(true);
	
        // A node without a site fails before any asset is created.
        String siteid = getString("siteid");
        if (siteid == null || siteid.length() == 0)
        {
            Object[] params = { getString("nodename") };
            if (BidiUtils.isBidiEnabled())
            {
                params[0] = BidiUtils.buildAndPush(getName(), "nodename", (String)params[0],getUserInfo().getLangCode());
            }
            throw new MXApplicationException(MSG_GROUP_PROMOTION, "siteNotSet", params);
        }
	    
        // Create the asset in a temporary empty set.
        MboSetRemote assetSet = getMboSet("$assetset", "ASSET", "1=2");
        asset = (AssetRemote) assetSet.add(NOACCESSCHECK);

        asset.generateAutoKey();
        asset.setValue("siteid", siteid, NOACCESSCHECK);
        // With promoting true, this returns non-null for any computer system with parents, or it
        // throws. Null means the node has no parents, so the stored parentassetnum is used
        // instead.
        if(getLinkedParentAsset(true)!=null)
            asset.setValue("parent", getLinkedParentAsset(true).getString("assetnum"), NOACCESSCHECK);
        else
            asset.setValue("parent", getString("parentassetnum"), NOACCESSCHECK);

        String location = getString("location");
        asset.setValue("location", location);

        // These fail if the value is too long for the asset field.
        verifySizeCopy("serialnumber", "serialnum");
        verifySizeCopy("assettag", "assettag");

        // Copy the hash value to the asset so that we can find it again even
        // if assetnum is reassigned by somebody.
        asset.setValue("tloamhash",getString("tloamhash"), NOACCESSCHECK);
      	asset.setValue("tloampartition",isPartition(), NOACCESSCHECK);

        String description = getString("description");
        MboValueData descriptionMbv = asset.getMboValueData("description");
        // For example, with a 100 character field and a 130 character description, the first 100
        // characters go into description and all 130 into the long description.
        if (description.length() <= descriptionMbv.getLength())
        {
            asset.setValue("description", description, NOACCESSCHECK);
        }
        else
        {
            asset.setValue("description", truncateCopiedAttributeValue(description, descriptionMbv.getLength(), ""), NOACCESSCHECK);
            asset.setValue("description_longdescription", description);
        }

        String itemnum = null;
        // The item is copied only for a top level asset the user selected. promoteChildren always
        // passes false, so a promoted child gets no item and needs a classification, or it fails
        // below.
        if( promotingTopLevelLinkedAsset )
		{
            // Apply the item if one is set.
            if (!isNull("itemnum"))
            {
				itemnum = getString("itemnum");
                asset.setValue("itemsetid", getString("itemsetid"), NOACCESSCHECK);
                asset.setValue("itemnum", itemnum, NOACCESSCHECK);
            }
		}

	    // If we're not setting the item number, we need classification.
        if(itemnum == null || itemnum.length() == 0)
        {
            String classid = getString("classstructureid");
            if (classid == null || classid.length() == 0)
            {
                Object[] params = { getString("nodename") };
                if (BidiUtils.isBidiEnabled())
                {
                    params[0] = BidiUtils.buildAndPush(getName(), "nodename", (String)params[0],getUserInfo().getLangCode());
                }
				// Subclasses can change the message key through this method.
				String errorMessageKey = getClassificationErrorMsgKey();
				throw new MXApplicationException(MSG_GROUP_PROMOTION, errorMessageKey, params);
			}
			asset.setValue("classstructureid", classid, NOACCESSCHECK);
        }
	    
	    // Map the status.
        String requestedExternalStatus = getString("status");
        // With no status on the node, the asset status is left as the asset sets it.
        if (requestedExternalStatus != null && requestedExternalStatus.length() > 0)
        {
            // The node status is mapped into the asset status domain for this asset.
            String assetExternalStatus = getNewDomainValue("LOCASSETSTATUS", requestedExternalStatus, asset);
            asset.setValue("status", assetExternalStatus, NOACCESSCHECK);
        }
    }
	
	/**
	 * Returns the message key which will be used to throw an MX exception when classification information 
	 * is missing. Subclasses may override this method.
	 * @return the message key
	 */
    protected String getClassificationErrorMsgKey() { return "classificationNotSet"; }

    /**
     * Copies a deployed asset attribute to an asset attribute, throwing an error if the
     * value does not fit.
     *
     * @param deployedAssetAttribute The name of the attribute in the deployed asset.
     * @param assetAttribute Copies the deployed asset attribute value to this asset attribute.
     * @throws RemoteException Network error.
     * @throws MXException Application error.
     */
    protected void verifySizeCopy(String deployedAssetAttribute, String assetAttribute)
        throws RemoteException, MXException
    {
        MboValueData mbvTarget = asset.getMboValueData(assetAttribute);
        String copiedValue = getDeployedAsset().getString(deployedAssetAttribute);
        if (mbvTarget.getLength() > copiedValue.length())
        {
            asset.setValue(assetAttribute, copiedValue, Mbo.NOACCESSCHECK);
        }
        else
        {
            Object[] params = { asset.getThisMboSet().getName(), assetAttribute.toUpperCase(), 
                                Integer.toString(mbvTarget.getLength()),
                                getDeployedAsset().getThisMboSet().getName(),
                                deployedAssetAttribute.toUpperCase(), 
                                Integer.toString(copiedValue.length()) };
            if (BidiUtils.isBidiEnabled())
            {
                params[0] = BidiUtils.buildAndPush(asset.getThisMboSet().getName(), "", (String)params[0],asset.getThisMboSet().getUserInfo().getLangCode());
                params[1] = BidiUtils.buildAndPush(getName(), "", (String)params[1],getUserInfo().getLangCode());
                params[3] = BidiUtils.buildAndPush(getDeployedAsset().getThisMboSet().getName(), "", (String)params[3],getDeployedAsset().getThisMboSet().getUserInfo().getLangCode());
                params[4] = BidiUtils.buildAndPush(getName(), "", (String)params[4],getUserInfo().getLangCode());
            }
            throw new MXApplicationException(MSG_GROUP_PROMOTION, "tooSmallToFit", params );
        }
    }
	
    /**
     * Returns the value truncated to fit into the field.
     *
     * @param value Text to be truncated.
     * @param maxlength Max length for text.
     * @param warningAttributeName Attribute name used in the warning log.
     * @throws RemoteException Network error.
     * @throws MXException Application error.
     */
    private String truncateCopiedAttributeValue(String value, int maxlength, String warningAttributeName) 
        throws RemoteException, MXException
    {
	    if (value.length() <= maxlength)
	    {
	        return value;
	    }
	    
	    if (PROMOTION_LOGGER.isWarnEnabled() && warningAttributeName != null && warningAttributeName != "")
	    {
            PROMOTION_LOGGER.warn("Asset " + asset.getString("assetnum") + " in site " + asset.getString("siteid") + ": " + 
                                  warningAttributeName + " truncated to '" + value.substring(0, maxlength) + "' from " +
				  " nodename " + this.getString("nodename") + " " + warningAttributeName + ": '" + value + "'.");	    
	    }
	    
	    return value.substring(0, maxlength);
	}
	
    /**
      * Adds a memo naming the node to the created transaction of the new asset.
      *
      * @throws RemoteException Network error.
      * @throws MXException Application error, also if no created transaction exists.
      */
    public void addCreatedMemo()
        throws RemoteException, MXException
    {
        // The external values for CREATED form the IN list. :assetid and :siteid are bound from
        // the new asset, and only the first matching transaction gets the memo.
        String externalCreatedAssetTransaction = getTranslator().toExternalList("ASSETTRANSTYPE", "CREATED", null, null);
        String relationshipClause = "assetid = :assetid and siteid = :siteid and transtype in (" + externalCreatedAssetTransaction + ")";
        MboSetRemote assetTransSet = asset.getMboSet("$created", "ASSETTRANS", relationshipClause);
        if (assetTransSet != null && !assetTransSet.isEmpty())
        {
            try
            {
                MboRemote assetTransMbo = assetTransSet.getMbo(0);
                MboValueData memoMbv = assetTransMbo.getMboValueData("memo");
                Object[] params = { getString("nodeid"), getString("nodename") };
                if (BidiUtils.isBidiEnabled())
                {
                    params[0] = BidiUtils.buildAndPush(getName(), "nodeid", (String)params[0],getUserInfo().getLangCode());
                    params[1] = BidiUtils.buildAndPush(getName(), "nodename", (String)params[1],getUserInfo().getLangCode());
                }
                String memo = getMessage(MSG_GROUP_PROMOTION, "nodeMemo", params);
                assetTransMbo.setValue("memo", truncateMemo(memo, memoMbv.getLength()), NOACCESSCHECK);
                assetTransSet.save();
            }
            finally
            {
                assetTransSet.close();
            }
        }
        else
        {
           Object[] params = { asset.getString("assetnum"), asset.getString("siteid") };
           if (BidiUtils.isBidiEnabled())
           {
               params[0] = BidiUtils.buildAndPush(asset.getName(), "assetnum", (String)params[0],asset.getUserInfo().getLangCode());
               params[1] = BidiUtils.buildAndPush(asset.getName(), "siteid", (String)params[1],asset.getUserInfo().getLangCode());
           }
           // An asset with no created transaction is an error.
           throw new MXApplicationException(MSG_GROUP_PROMOTION, "noCreatedTrans", params );
        }
    }
	
    /**
      * Returns the memo truncated to fit into the field.
      *
      * @param memo Text to be truncated.
      * @param maxlength Max length for text.
      * @throws RemoteException Network error.
      * @throws MXException Application error.
      */
    private String truncateMemo(String memo, int maxlength)
        throws RemoteException, MXException
    {
        // For example, a 300 character memo in a 254 character field keeps its first 254
        // characters and logs a warning.
        if (memo.length() <= maxlength)
        {
            return memo;
        }
        
    if (PROMOTION_LOGGER.isWarnEnabled())
    {
    	PROMOTION_LOGGER.warn("Asset " + asset.getString("assetnum") + " in site " + asset.getString("siteid") + ": "
                              + "Asset transaction memo truncated to '" + memo.substring(0, maxlength) + "' from " 
                              + "'" + memo + "'.");
    
    }
	        
        // The cut is by characters, with no word boundary.
        return memo.substring(0, maxlength);
    }
    
    /**
      * Promotes the child nodes that are not already in this set.
      *
      * @return Mbo set of child nodes.
      * @throws RemoteException Network error.
      * @throws MXException Application error.
      */
    protected PromoteNodeSetRemote promoteChildren(PromoteValuesRemote defaults)
        throws RemoteException, MXException
    {
        // Without an asset for this node there is no parent asset to give the children.
        if (asset == null)
            return null;

        PromoteNodeSetRemote children = (PromoteNodeSetRemote) getMboSet("CHILDREN");

        PromoteNodeRemote child;
        for (int i = 0; (child = (PromoteNodeRemote) children.getMbo(i)) != null; i++)
        {
       	     Long nodeid = child.getLong("nodeid");
	     
	     // Skip over any child that is itself in the set; it is processed in turn.
             PromoteNodeRemote alreadySelectedMbo = ((PromoteNodeSetRemote)getThisMboSet()).findByNodeID(nodeid);
             // A child that is also selected in this set is promoted when the set reaches it.
             // Promoting it here as well would run it twice, so only its parent asset is
             // refreshed.
             if (alreadySelectedMbo != null)
	     {
                 // Only update its parent asset.
                 alreadySelectedMbo.setLinkedParentAsset(asset);
		 if (PROMOTION_LOGGER.isDebugEnabled())
   		     PROMOTION_LOGGER.debug("Node " + nodeid + " selected as child of node " + getString("nodeid") + " exists as " +
                                            "in mboset and will be or has been processed in turn.");
		 continue;
	     }

             if (PROMOTION_LOGGER.isDebugEnabled())
                 PROMOTION_LOGGER.debug("Node " + nodeid  + " being processed as child of node " + getString("nodeid") + ".");
		 
	     // Set the asset of our node as its parent.
	     child.setLinkedParentAsset(asset);
	     // A subclass can return false to skip a child. The child is promoted with false, so it
	     // gets no item. Its result is recorded in the children set and merged by the caller.
	     if (setDefaults(child, defaults))
	     {
                 child.promote(defaults, false);
	     }
        }
	    
        // Note that children may have failed to promote, etc.
        return children;
    }

    /**
     * Set the default values in the specified child node, and return whether or not
     * the child should be promoted in this context.
     * <p>
     * @param child Associate child node.
     * @param  defaults Default value node.
     * @return true if the child should be promoted.
     * @throws RemoteException Network error.
     * @throws MXException Application error.
     */
    protected boolean setDefaults(PromoteNodeRemote child, PromoteValuesRemote defaults)
        throws RemoteException, MXException
    {
        // false tells setDefaults that the call does not come from the apply defaults button.
        child.setDefaults(defaults, false);
        return true;
    }

    /**
     * Returns the external value to use in the domain for the given mbo: the given value
     * if it is valid there, otherwise the default external value for its internal value.
     *
     * @param domain Target domain
     * @param externalValue Current value
     * @param mbo
     * @return new value
     * @throws MXException Application error.
     */
    protected String getNewDomainValue(String domain, String externalValue, MboRemote mbo)
        throws MXException
    {
        // An empty value stays empty. A value valid for the target mbo is kept, and an unknown
        // domain keeps the value. Otherwise the domain default for the same internal value is
        // returned, for example when a status valid for the node is not listed for the asset.
        if (externalValue == null || externalValue.length() == 0)
        {
            return "";
        }

        Translate tr = getTranslator();
        String internalValue = tr.toInternalStringNoException(domain, externalValue, this);
        String[] possibleValues = tr.getExternalValues(domain, internalValue, mbo);
        if (possibleValues == null)
        {
            return externalValue;
        }

        for (String possible : possibleValues)
        {
            if (externalValue.equals(possible))
            {
                return externalValue;
            }
        }

        return tr.toExternalDefaultValue(domain, internalValue, mbo);
    }

    /**
      * Creates a link back to the original deployed asset record/s.
      *
      * @param assetMbo the associated asset with which to create the link.
      * @throws RemoteException Network error.
      * @throws MXException Application error.
      */
    protected void createReconLink(MboRemote assetMbo)
        throws RemoteException, MXException
    {
        // The link is added to an empty related set of this node and is saved with this node's set
        // in promote.
        MboSetRemote linkSet = getMboSet("$linkset", "RECONLINK", "1=2");
        MboRemote link = linkSet.add(NOACCESSCHECK);
        link.setValue("assetid", assetMbo.getString("assetid"), NOACCESSCHECK);
        link.setValue("assetnum", assetMbo.getString("assetnum"), NOACCESSCHECK);
        link.setValue("siteid", assetMbo.getString("siteid"), NOACCESSCHECK);
        link.setValue("nodeid", getString("nodeid"), NOACCESSCHECK);
        link.setValue("assetclass", getString("assetclass"), NOACCESSCHECK);
        link.setValue("guid", getDeployedAsset().getString("guid"), NOACCESSCHECK);
        // These constants mark the link as one created by promotion of a deployed asset.
        link.setValue("linkrulename", "PROMOTED", NOACCESSCHECK);
        link.setValue("recontype", "ASSET", NOACCESSCHECK);
        link.setValue("compset", "DEPLOYED ASSET", NOACCESSCHECK);
        // The link date is the server date in the client locale and time zone.
        Date currentDate = MXServer.getMXServer().getDate(getClientLocale(),getClientTimeZone());
        link.setValue("linkdate", currentDate, NOACCESSCHECK);
    }
	
    /**
      * Set classstructureid to null.
      * @throws MXException Application error.
      */
    public void clearClassification() throws MXException
    {
        // Unlike clearAttribute, this call passes no access modifier.
        getMboValue("classstructureid").setValueNull();
    }

    /** Fields made read only when the node is linked to an asset. */
    protected static final String[] readonlyFields_whenLinked = { "location", "siteid", "itemnum", "status", "classstructureid", "classstructure.hierarchypath" };
    
    /** Fields made read only when the node has a parent. */
    protected static final String[] readonlyFields_whenChild = { "location", "siteid" };

    /**
     * Sets the promote attribute flags. 
     */
    public void setAttributeFlags() throws MXException, RemoteException
    {
        // If an asset is linked already, will not be editable.
        if(getLinkedAsset()!=null)
        {
            // set asset linked attributes readonly
            assetLinkedSetReadOnlyAttr();
        }
        else 
        {
             // The child fields are set after PromoteDefault, so read only wins for a node with a
             // parent. Its site and location come from the parent.
             PromoteDefault.setAttributeFlags(this);
             
             if(!isNull("tloamparentid")) {
                 // set fields readonly if node has a parent, when PromoteDefault has set them to editable
                 setFieldFlag(readonlyFields_whenChild, READONLY, true);
             }
        }
    }
    
    /**
      * Sets fields readonly when it has been linked to an asset.
      * Subclasses may override this to make more fields read only.
     */
    public void assetLinkedSetReadOnlyAttr() throws MXException, RemoteException{
        // set asset linked attributes readonly
        setFieldFlag(readonlyFields_whenLinked, READONLY, true);
    }
}
