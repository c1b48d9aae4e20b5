/*
 * Field validation for a measure value on an asset feature record. Validation registers two
 * boundary-violation message keys with the parent class and clears both feature labels before the
 * inherited measure checks run. After a value is accepted, a feature whose type is the point type
 * gets its end measure and end offset set equal to its start values.
 */
package psdi.app.asset;

import java.rmi.RemoteException;
import java.util.Hashtable;

import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class FldAssetFeatureSpecMeasure extends FldMeasure
{

    public FldAssetFeatureSpecMeasure(MboValue mbo) throws MXException
    {
        super(mbo);
    }
    

	/**
	 * Kept on the instance and refilled on each validate call; the same two keys are overwritten
	 * each time, so it never holds more than two entries.
	 */
	private Hashtable<String, String> boundViolationErrMsgs = new Hashtable<String, String>();
	public void validate() throws MXException, RemoteException 
	{  		    
		//add the boundary violation error msgs in order to display violations and to avoid data violations
	    boundViolationErrMsgs.put("MEASUREEXCEEDSBOUNDS","assetfeatspec_measboundviolation");
	    boundViolationErrMsgs.put("MEASUREPLUSOFFSETEXCEEDBOUNDS","assetfeatspec_offsetmeas");
	    setBoundaryViolationMsgs(boundViolationErrMsgs);
	    
		super.getMboValue().getMbo().setValueNull("STARTFEATURELABEL", 11L);
		super.getMboValue().getMbo().setValueNull("ENDFEATURELABEL", 11L);
		
		super.validate();
	}
	
	public void action() throws MXException, RemoteException 
	{		
				
		super.action();

		MboRemote afs = this.getMboValue().getMbo();
		MboRemote owningAF = afs.getOwner();
		MboRemote assetfeature = null;
		
		if (owningAF != null && owningAF.isBasedOn("ASSETFEATURE"))
		{
			assetfeature = owningAF;
			String featuretype = "";
			String externalPointType = "";
			String feature = assetfeature.getString("feature");
			
			if (feature != null)
			{
			    featuretype = this.getMboValue().getMbo().getMboSet("FEATURE").getMbo(0).getString("featuretype");
				// The internal POINT value of the FEATURETYPE domain is translated to its external
				// value so it can be compared with the stored feature type.
				externalPointType = getTranslator().toExternalDefaultValue("FEATURETYPE", "POINT", this.getMboValue().getMbo());

				String[][] attrsStartEnd = { {"startmeasure", "endmeasure"},
					 {"startoffset", "endoffset"} };

				String attrStart = "";
				String attrEnd = "";
				for (int j=0; j<attrsStartEnd.length; j++)
				{
					attrStart = attrsStartEnd[j][0];
					attrEnd = attrsStartEnd[j][1];
			
					// Only a point feature with a known type and a non-null start value is
					// changed. For example, start measure 12.5 makes end measure 12.5, and start
					// offset 2 makes end offset 2.
					if (!featuretype.equalsIgnoreCase("") &&
						featuretype.equalsIgnoreCase(externalPointType) && !this.getMboValue(attrStart).isNull())
					{
						this.getMboValue(attrEnd).setValue(this.getMboValue(attrStart).getDouble(),
										   11L);
					}
				}
				
			}
		}
	}
}
