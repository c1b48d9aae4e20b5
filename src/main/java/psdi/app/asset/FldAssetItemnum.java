/*
 * Field behaviour for the rotating item number on an asset. Validation either resets calibration
 * fields when the item is cleared, or checks that the item is rotating, allowed at the asset's
 * location and in an allowed status. The action copies item data onto the asset and sets the
 * condition-code flags. When assets are created from a receipt in one set, the AssetSet caches the
 * item, the item-org record and the first asset's specifications so later assets reuse them. The
 * list and smart find restrict choices to rotating items of the organization's item set.
 */
package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.app.assetcatalog.AssetCatalogService;
import psdi.app.financial.FinancialServiceRemote;
import psdi.app.inventory.MatRecTransRemote;
import psdi.app.item.FldItemnum;
import psdi.app.item.ItemRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class FldAssetItemnum extends FldItemnum
{

  public FldAssetItemnum(MboValue mbv) throws MXException, RemoteException
  {
    super(mbv,"ROTATING");

    // Set lookup keys for application lookups
    setLookupKeyMapInOrder(
            new String[]{"itemnum","itemtype"},
            new String[]{"itemnum","itemtype"});

    // Pairs this attribute and the four calibration attributes one-to-one with same-named
    // attributes on the lookup source.
    String[] source=new String[5];
    String[] target=new String[5];
    source[0] = mbv.getName();
    source[1] = "pluscismte";
    source[2] = "pluscismteclass";
    target[0] = mbv.getName();
    target[1] = "pluscismte";
    target[2] = "pluscismteclass";
    source[3] = target[3] = "pluscisinhousecal";
    source[4] = target[4] = "pluscsolution";
    setLookupKeyMapInOrder(target, source);
  }

  public static final String PLUSC_IS_MTE = "pluscismte";
  public static final String PLUSC_IS_MTE_CLASS = "pluscismteclass";
  public static final String PLUSC_IS_IN_HOUSE_CAL = "pluscisinhousecal";
  public static final String PLUSC_IS_SOLUTION = "pluscsolution";

  public void validate() throws MXException, java.rmi.RemoteException
  {
    Asset asset = (Asset)getMboValue().getMbo();

    // A cleared item skips all item checks. For a calibration asset, the in-house and solution
    // flags are set false, the tool rate is emptied and locked, and the item type is emptied.
    if (getMboValue().isNull())
    {
            //reset fields when inventory item is removed
            if (asset.getBoolean("iscalibration")) {
                asset.setValue(PLUSC_IS_IN_HOUSE_CAL, false);
                asset.setValue(PLUSC_IS_SOLUTION, false);
                asset.setValueNull("toolrate",11L);
                asset.setFieldFlag("toolrate", READONLY, true);
                asset.setValueNull("itemtype",11L);
            }
            return;
    }
    
    super.validate();

    // The first record of the field's related item set is the item just entered, and it must be
    // rotating.
    ItemRemote item = (ItemRemote)(getMboSet().getMbo(0));
    
    if (!item.isRotating())
    {
      throw new MXApplicationException("inventory","invalidRotAssetItem");
    }

    // An asset already saved at an inventory-type location cannot take a new item; new assets are
    // exempt.
    if (!asset.toBeAdded() && asset.isInventoryTypeLocation())
    {
      throw new MXApplicationException("asset","notinventoryloc");
    }
    asset.getIssueUnitForItem(asset.getString("location"));

    MboRemote itemMbo = getMboSet().getMbo(0);

    if (itemMbo != null)
    {
      if (itemMbo.getBoolean("capitalized"))
      {
        if (asset.getDouble("invcost")!=0.0)
        {
          throw new MXApplicationException("asset","assethasinvcost");
        }
      }
    }

    itemMbo.getThisMboSet().reset();

    // Without a location, the item needs an org-level status record. The error names the item and
    // the table, and the item number is reshaped for bidirectional text when that is enabled.
    if (asset.getString("location").equals(""))
    {
      MboSetRemote itemOrgSet = asset.getMboSet("ITEMORGINFOSTATUS");
      if (itemOrgSet.isEmpty())
      {
	itemOrgSet.close();
	String[] param ={asset.getString("itemnum"), "Item/Organization"};
	if(BidiUtils.isBidiEnabled())
	{
		param[0] = BidiUtils.buildAndPush(asset.getName(), "itemnum", param[0],
		asset.getUserInfo().getLangCode());
	}
        throw new MXApplicationException("item","ActionNotAllowedInvalidStatus",param);
      }
      itemOrgSet.close();
    }
    else if (asset.isInventoryLocation())
    {
      // At an inventory location, the first inventory row's status is translated to its internal
      // value and OBSOLETE or PENDING is rejected. Other statuses pass, and so do locations with
      // no inventory row.
      MboSetRemote invSet = asset.getMboSet("INVENTORY");
      if (!invSet.isEmpty())
      {
	invSet.close();
	String maxStatus = null;
	maxStatus = getTranslator().toInternalString("ITEMSTATUS", invSet.
          getMbo(0).getString("status"));
        if (maxStatus.equals("OBSOLETE") || maxStatus.equals("PENDING"))
	{
	  String[] param ={this.getMboValue().getMbo().getString("itemnum"), "Inventory"};
	  if(BidiUtils.isBidiEnabled())
		{
			param[0] = BidiUtils.buildAndPush(this.getMboValue().getMbo().getName(),
                                                                   "itemnum",param[0], 
                                                                   this.getMboValue().getMbo().getUserInfo().getLangCode());
		}
          throw new MXApplicationException("item","ActionNotAllowedInvalidStatus",
            param);
        }
      }
      invSet.close();
    }
  }

  public void action() throws MXException, RemoteException
  {
    Asset asset = (Asset)getMboValue().getMbo();

    // The new-inventory notice starts off and is switched on only if the bin lookup below fails.
    asset.notifyNewInventory(false);
	
	ItemRemote item=null;
	// check whether 'Add/Modify/Return' is selected through the receipts quantity action menu in Add Serialized Assets
	boolean isSerializeAssets = false;
	MboRemote ownerMatRec=asset.getOwner();
	// A new asset owned by a receipt transaction is being created from a received quantity, so
	// item and specification data cached by earlier assets in the same set may be reused.
	if((asset.toBeAdded()) && (ownerMatRec!= null) && (ownerMatRec instanceof MatRecTransRemote))
	{
		isSerializeAssets = true;
	}
	
    // Clearing the item undoes what the non-null branch sets: item type, suspense account, bin,
    // classification and specification rows. It also unlocks the classification.
    if (getMboValue().isNull())
    {
      asset.setValueNull("itemtype");
      asset.setValueNull("rotsuspacct", NOACCESSCHECK);
      asset.setValueNull("binnum", NOACCESSCHECK);
      asset.setFieldFlag("classstructureid", READONLY, false);
      MboSetRemote assetSpcSet = asset.getMboSet("ASSETSPECCLASS");

      assetSpcSet.deleteAll(
        NOACCESSCHECK);
      asset.setValueNull("classstructureid", NOACCESSCHECK);

        //reset fields when inventory item is removed
        if (asset.getBoolean("iscalibration")) {
            asset.setValue(PLUSC_IS_IN_HOUSE_CAL, false);
            asset.setValue(PLUSC_IS_SOLUTION, false);
            asset.setValueNull("toolrate",11L);
            asset.setFieldFlag("toolrate", READONLY, true);
            asset.setValueNull("itemtype",11L);
        }
    }
    else
    {
      String itemnum = getMboValue().getString();
           String prevItemnum = getMboValue().getPreviousValue().asString();
		   
		   
      AssetSet assetSet = (AssetSet)asset.getThisMboSet();
      item = (ItemRemote)assetSet.getItemMbo();
	         
	  // The cached item is reused only while serializing and only for the same item number.
	  // Otherwise the item is reloaded and cached, and the cached specification source is dropped
	  // because it belonged to another item.
	  if(!isSerializeAssets || item == null || !item.getString("itemnum").equals(itemnum))
		{
			item = (ItemRemote)(getMboSet().getMbo(0));
			assetSet.setItemMbo(item);
			assetSet.setAssetForSpecifications(null);
		}

      asset.setValue("itemtype", item.getString("itemtype"), NOACCESSCHECK);

      if (item.getString("itemtype").equals("TOOL"))
      {
        asset.setFieldFlag("toolrate", READONLY, false);
      }
      else
      {
        asset.setFieldFlag("toolrate", READONLY, true);
      }

      FinancialServiceRemote financial = (FinancialServiceRemote) MXServer.
          getMXServer().lookup("FINANCIAL");
      // The rotating suspense account defaults from the financial service's INVRELACC/ROTSUSPACCT
      // setting for the asset's organization.
      String glDefault = financial.getAccountDefaults(asset.getUserInfo(),
          "INVRELACC", "ROTSUSPACCT", asset.getString("orgid"));
      asset.setValue("rotsuspacct", glDefault, NOACCESSCHECK);

      try
      {
	//only serialized asset do not need ReceiptsQty,therefore, only call getBinNum for normal asset add.
	if(!isSerializeAssets)
	{
        asset.getBinnum();
      }
      }
      catch (MXException mxe)
      {
        asset.notifyNewInventory(true);
      }
    
      if(!item.isNull("classstructureid"))
      {
		// Regenerate the specifications when the item of a new asset changes within the same classification
		if(asset.toBeAdded() && prevItemnum!=null && !prevItemnum.equals("") && !itemnum.equals(prevItemnum) && item.getString("classstructureid").equals(asset.getString("classstructureid")))
		{				
			// Rows are deleted at index 0 until the set is empty, then regenerated from the asset
			// catalog for the new item. For example, changing a new asset's item from A to B in
			// the same class triggers this, but a first entry with an empty previous value does
			// not.
			MboSetRemote assetSpcSet = asset.getMboSet("ASSETSPECCLASS");
			while(assetSpcSet.getMbo(0)!=null)
			{
				assetSpcSet.deleteAndRemove(0,NOACCESSCHECK);
			}
			AssetCatalogService assetCatService = (AssetCatalogService) ((AppService)asset.getMboServer()).getMXServer().lookup("ASSETCATALOG");
            assetCatService.generateSpecSet(asset, asset.getString("itemnum"));
		}
        
		// Copy the specifications from the first asset of the set, if any
		MboRemote firstAsset = assetSet.getAssetForSpecifications();
		// The first asset handled in a set becomes the source, and each later asset takes the
		// class and copies that asset's specifications instead of generating them.
		if(firstAsset!=null)
		{
			asset.setValue("classstructureid",item.getString("classstructureid"),11L);
			((Asset)firstAsset).copyAssetSpecToAssetSpec(asset);
		}
		else
		{
			asset.setValue("classstructureid",item.getString("classstructureid"),3L);
			assetSet.setAssetForSpecifications(asset);
		}
      }

      else
      {
	      // An item without a classification clears the asset's classification and specification
	      // rows, except while serializing from a receipt.
	      if(!isSerializeAssets)
	      {
		      MboSetRemote assetSpcSet = asset.getMboSet("ASSETSPECCLASS");
		      assetSpcSet.deleteAll(NOACCESSCHECK);
		      asset.setValueNull("classstructureid", NOACCESSCHECK);
	      }
      }
      asset.setFieldFlag("classstructureid", READONLY, true);

      asset.setValue("description", item.getString("description"), NOACCESSCHECK);
	  if (!item.isNull("groupname"))
	  {
		  asset.setValue("groupname",item.getString("groupname"),11L);
	  }
      MboRemote itemorginfo;
     itemorginfo = assetSet.getItemOrgInfo();
		// The item-org record follows the same cache rule as the item. It is queried by item
		// number, item set and organization. Only when a row exists are the tool rate, GL account
		// and tool control account (taken from CONTROLACC) copied.
		if(!isSerializeAssets || (itemorginfo== null ) || !(itemorginfo.getString("itemnum").equals(itemnum)))
		{

      SqlFormat sqf = new SqlFormat(asset.getUserInfo(), "itemnum=:1 and itemsetid=:2 and orgid =:3 ");
      sqf.setObject(1, "ASSET", "itemnum", asset.getString("itemnum"));
      sqf.setObject(2, "ASSET", "itemsetid", asset.getString("itemsetid"));
      sqf.setObject(3, "ASSET", "orgid", asset.getString("orgid"));
      MboSetRemote itemOrgInfoSet = asset.getMboSet("ITEMORGINFO", "ITEMORGINFO", sqf.format());

		if (itemOrgInfoSet.count() > 0)
		{
				itemorginfo = itemOrgInfoSet.getMbo(0);
				assetSet.setItemOrgInfo(itemorginfo);
	    
				String toolRate = itemorginfo.getString("toolrate");
				
				asset.setValue("toolrate", toolRate, NOACCESSCHECK);
                    //Set Tools control accounts from the Item Org info
                    asset.setValue("GLACCOUNT",itemorginfo.getString("GLACCOUNT"),NOACCESSCHECK);
                    asset.setValue("TOOLCONTROLACCOUNT",itemorginfo.getString("CONTROLACC"),NOACCESSCHECK);
				
            }

			itemOrgInfoSet.close();
		}
    }

    // With no item, the condition code is cleared, read-only and not required. A condition-enabled
    // item makes it editable and required, and any other item clears and locks it.
    if (getMboValue().isNull() || (item != null && !item.isConditionEnabled()))
    {
        getMboValue("conditioncode").setValueNull(NOACCESSCHECK);
    }

    asset.setFieldFlag("conditioncode", READONLY, (item == null ||
                                                      !item.isConditionEnabled()));
    asset.setFieldFlag("conditioncode", REQUIRED, (item != null &&
                                                             item.isConditionEnabled()));
  }
      
  public MboSetRemote getList() throws MXException, RemoteException
  {
    Asset asset = (Asset)getMboValue().getMbo();

    SqlFormat sqf = null;
    // The organization record supplies the item set. The set name includes the current value, so
    // each value gets its own relationship set.
    sqf = new SqlFormat(asset.getUserInfo(), " orgid = :1");
    sqf.setObject(1, "ORGANIZATION", "ORGID", asset.getString("orgid"));
    MboRemote orgMbo = asset.getMboSet("$getOrgId"+getMboValue().getString(), "ORGANIZATION", sqf.format()).getMbo(0);

    String itemSetId = null;
    if (orgMbo!=null)
    {
      itemSetId = orgMbo.getString("itemsetid");
      orgMbo.getThisMboSet().reset();
    }

    // If the organization is not found, the list criteria are left as they were.
    if (itemSetId!= null)
    {
      // Item statuses allowed in the list
      String[] exclValues = { "ACTIVE", "PLANNING", "PENDOBS" };

      // Translate values to external to match items status
      String status = this.getTranslator().toExternalList("ITEMSTATUS", exclValues);

      // The item set is written to the asset because the list criteria bind :itemsetid from it.
      asset.setValue("itemsetid", itemSetId, 11L);    
      
      SqlFormat sqlf = null;

      // Restrict the list to items in the allowed statuses
      if(asset.getString("location").equals(""))
      {
          // With no location, only items whose org-level status in this organization is allowed
          // are listed. At an inventory-type location, the status check uses the inventory row at
          // that location and site. Any other location only requires a rotating item of the item
          // set.
          sqlf = new SqlFormat(asset, " and itemnum in "
                  + "( select itemnum from itemorginfo where orgid=:orgid and itemsetid =:itemsetid and status in (" + status + "))");
          this.setListCriteria(" itemsetid = :itemsetid and rotating =:YES " + sqlf.format());
          
      }
      else if(asset.isInventoryTypeLocation())
      {
          sqlf = new SqlFormat(asset, " and itemnum in "
                  +"( select itemnum from inventory where location=:location and siteid=:siteid and itemsetid=:itemsetid and status in (" + status + "))");
          this.setListCriteria(" itemsetid = :itemsetid and rotating =:YES " + sqlf.format());
      }
      else
      {
          this.setListCriteria(" itemsetid = :itemsetid and rotating =:YES");
      }       
    }
    
    return super.getList();
  }

  /**
   * Builds a fresh set of the given object with no fixed filter and narrows it by QBE on item
   * number and item set, plus site for INVENTORY. The exact flag controls exact matching, and
   * reset applies the QBE so the returned set holds the matches.
   */
  public MboSetRemote smartFind(String sourceObj, String
                                value,
                                boolean exact) throws MXException, RemoteException
  {
    MboValue mbv = getMboValue();
    MboRemote asset = mbv.getMbo();
    //first see if the item exists in the inventory table
    MboSetRemote invSet = asset.getMboSet("$$tempset" + sourceObj, sourceObj,
                                          "1=1");

    if(exact)
    {
      invSet.setQbeExactMatch(true);
    }
    else
    {
      invSet.setQbeExactMatch(false);
    }

    if (!sourceObj.equalsIgnoreCase("INVENTORY"))
    {
      invSet.setQbe("itemnum", mbv.getString());
      invSet.setQbe("itemsetid", asset.getString("itemsetid"));
    }
    else
    {
      invSet.setQbe("itemnum", mbv.getString());
      invSet.setQbe("itemsetid", asset.getString("itemsetid"));
      invSet.setQbe("siteid", asset.getString("siteid"));
    }
    invSet.reset();
    return invSet;
  }
}
