/*
 * Runs the dialog's execute and then calls autoWogen on the asset and/or location tied to the
 * parent record. For a work order parent, the dialog works on that single work order, saving the
 * parent first if it has pending changes. For a multi asset/location parent, it works on the rows
 * of the parent's set that share its asset and site. Any other parent uses the default set.
 */
package psdi.webclient.beans.common;

import java.rmi.RemoteException;

import psdi.app.asset.AssetMeterRemote;
import psdi.app.asset.AssetRemote;
import psdi.app.location.LocationRemote;
import psdi.app.workorder.MultiAssetLocCIRemote;
import psdi.app.workorder.WORemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class AutoWogenBean extends DataBean {

/**
	* getMboSetRemote()
	* Will return the set for the bean instance
	*
	* @return  MboSetRemote
	*/
	protected MboSetRemote getMboSetRemote() throws MXException, RemoteException{
		MboRemote parentmbo = parent.getMbo();
		if (((parentmbo != null && parentmbo instanceof WORemote)) || (parentmbo instanceof MultiAssetLocCIRemote)) {
			if (parentmbo instanceof WORemote) {
				// Pending changes are saved before the relationship set is built from the parent.
				if (parent.toBeSaved()) {
					parent.save();
				}
				MboSetRemote woset = parentmbo.getMboSet("$$$WORKORDER","WORKORDER", "workorderid=:workorderid");
				return woset;
			} else {
				 MboSetRemote multiset = parentmbo.getThisMboSet();
                 // Example: a complete where of "a=1" becomes "a=1 and  assetnum=:assetnum and
                 // siteid = :siteid"; an empty where gets only the asset and site clause.
                 String newwhere = multiset.getCompleteWhere();
                   if (newwhere != null && !newwhere.equals(""))
                   {
                       newwhere += " and ";
                   }
                   newwhere +=" assetnum=:assetnum and siteid = :siteid";
                   MboSetRemote singlemultiset = parentmbo.getMboSet("$$$MULTIASSETLOCCI","MULTIASSETLOCCI", newwhere);
				return singlemultiset;
			}
		}
		return super.getMboSetRemote();
	}

	public int execute() throws MXException, RemoteException
	{
		// Dispatches on the type of the dialog's first record.
		if (getMbo(0) instanceof WORemote || getMbo(0) instanceof MultiAssetLocCIRemote) {
			MboRemote parentmbo = parent.getMbo();
			if (parentmbo instanceof WORemote || parentmbo instanceof MultiAssetLocCIRemote) {
				super.execute();
				// The parent's first ASSET and LOCATION records, if any, each get autoWogen.
				AssetRemote asset = (AssetRemote)parentmbo.getMboSet("ASSET").getMbo(0);
				LocationRemote location = (LocationRemote)parentmbo.getMboSet("LOCATION").getMbo(0);
				if (asset != null) {
					asset.autoWogen();
				}
				if (location != null) {
					location.autoWogen();
				}
			}
		}
		else if (getMbo(0) instanceof AssetMeterRemote) {
			// A meter record means the parent record is taken to be an asset.
			super.execute();
			((AssetRemote)this.getParent().getMbo()).autoWogen();
		}
		else {
			// Any other record type means the parent record is taken to be a location.
			super.execute();
			((LocationRemote)this.getParent().getMbo()).autoWogen();
		}
		return 1;
	}
}
