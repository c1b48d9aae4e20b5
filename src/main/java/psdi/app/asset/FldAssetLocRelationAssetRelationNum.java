/*
 * Relation-type field on an asset-to-location relation record. The list shows relations usable
 * with assets or marked linear, picking one copies its linear-reference flag, and validation runs
 * the record's relationship rules.
 */
package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.app.relation.FldRelationNum;
import psdi.app.relation.RelationRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

public class FldAssetLocRelationAssetRelationNum extends FldRelationNum
{

	public FldAssetLocRelationAssetRelationNum(MboValue mbv) throws MXException
    {
        super(mbv);
    }

    public MboSetRemote getList()
        throws MXException, RemoteException
    {
        SqlFormat criteria = new SqlFormat("usewith = :1 or linear=:YES");
        // The internal ASSET value of the RELUSEWITH domain is translated to the external value
        // compared with usewith; linear relations pass either way.
        String value = getTranslator().toExternalDefaultValue("RELUSEWITH", "ASSET", getMboValue().getMbo());
        criteria.setObject(1, "relation", "usewith", value);
        setListCriteria(criteria.format());
		return super.getList();
    }

    public void action()
        throws MXException, RemoteException
    {
		AssetLocRelationRemote AssetLocRelation = (AssetLocRelationRemote) getMboValue().getMbo();
		RelationRemote relation = (RelationRemote)this.getMboSet().getMbo(0);
		// With no matching relation, the linear-reference flag is left as it was.
		if (relation != null)
			AssetLocRelation.setValue("islinearref", relation.getString("islinearref"), 11L);
    }

	public void validate() throws MXException, RemoteException
	{
		AssetLocRelation assetrel = (AssetLocRelation)this.getMboValue().getMbo();
		if(assetrel==null){
			return;
		}
		assetrel.validateRelationshipRules();		
	}
}
