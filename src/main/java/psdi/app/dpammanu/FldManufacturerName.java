/*
 * Table-domain field that looks up the entered value in dpammanufacturer by matching
 * manufacturername; instead of the inherited table-domain check, validate hands the field to
 * DPAMConversionTraget.validateConversionTarget.
 */
package psdi.app.dpammanu;

import java.rmi.RemoteException;

import psdi.app.dpamadpt.DPAMConversionTraget;
import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class FldManufacturerName extends MAXTableDomain {
	public FldManufacturerName(MboValue mbv) throws MXException {
		super(mbv);
		String searchFieldWhere = "manufacturername = :manufacturername";
        setRelationship("dpammanufacturer",searchFieldWhere);
	}

	public void validate() throws MXException ,RemoteException {
			DPAMConversionTraget.validateConversionTarget(this);
	}


}
