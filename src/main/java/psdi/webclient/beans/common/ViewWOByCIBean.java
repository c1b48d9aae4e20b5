/*
 * Lists work for the parent CI. When SHOWCONTAINMENTCIS is set and the CI takes part in a
 * containment relation, the list widens to work linked to contained CIs under the relation's
 * ancestor. When the application's main record is a ticket or work order, that record's own entry
 * is filtered out. Structure and child change events follow every fetch, and doRefresh resets the
 * bean and redraws the table.
 */
package psdi.webclient.beans.common;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

public class ViewWOByCIBean extends RelateBean
{
	
	public ViewWOByCIBean()
	{
		super();
	}

	protected psdi.mbo.MboSetRemote getMboSetRemote() throws MXException, RemoteException
	{
		MboRemote parentMbo = parent.getMbo();
		boolean showContainmentCIs = parentMbo.getBoolean("SHOWCONTAINMENTCIS");
		MboSetRemote workset = parentMbo.getMboSet("VIEWWORK_BYCI");   //All the WOs associated with this CI
		String where = "";
		
		if (showContainmentCIs)
		{
			//Here, see if this CI's Parent contains this CI,
			//only then get the WOs of the children along with this CI
			//To do this check for Physical/containment relationships
			//for all Parent CIs of this CI.
			MboSetRemote cirelAncSet = parentMbo.getMboSet("$$containmntAnc", "CIRELATION", "(cirelation.sourceci=:cinum or cirelation.targetci=:cinum) and exists (select 1 from relationrules where cirelation.relationnum=relationrules.relationnum and containment=1 and sourceclass = (select classstructureid from ci where cinum=cirelation.sourceci) and targetclass = (select classstructureid from ci where cinum=cirelation.targetci)  ) ");
			// With no containment relation found, the plain VIEWWORK_BYCI set is kept.
			if(!cirelAncSet.isEmpty()){
				
				// Only the first relation row's ancestor CI is used.
				String cirelAnc = cirelAncSet.getMbo(0).getString("ancestorci");
				String ci = parentMbo.getString("cinum");
				// A WORKVIEW row qualifies when a multiassetlocci row with the same record key and
				// class, and with a matching or null work site, names either this CI (:1) or a CI
				// in a containment relation under ancestor :2.
				String relationship = "exists (select 1 from multiassetlocci where ((multiassetlocci.cinum=:1 and (multiassetlocci.worksiteid=workview.siteid or multiassetlocci.worksiteid is null) and multiassetlocci.recordkey=workview.recordkey and multiassetlocci.recordclass=workview.class) or (multiassetlocci.cinum is not null and (multiassetlocci.worksiteid=workview.siteid or multiassetlocci.worksiteid is null) and multiassetlocci.recordkey=workview.recordkey and multiassetlocci.recordclass=workview.class and exists (select 1 from cirelation where (cirelation.ancestorci=:2) and (multiassetlocci.cinum=cirelation.sourceci or multiassetlocci.cinum=cirelation.targetci) and exists (select 1 from relationrules where cirelation.relationnum=relationrules.relationnum and containment=1 and sourceclass = (select classstructureid from ci where cinum=cirelation.sourceci) and targetclass = (select classstructureid from ci where cinum=cirelation.targetci) )  )  )   )     )";
				SqlFormat sqf=new SqlFormat(parentMbo, relationship);
				sqf.setObject(1,"CI","CINUM", ci); sqf.setObject(2,"CI","CINUM", cirelAnc);
				workset = parentMbo.getMboSet("$ViewWorkForContainmentCIs", "WORKVIEW", sqf.format());
			}
		} // showContainmentCIs

		MboRemote owningMbo = null;
		SqlFormat sqf2 = null;
		// The main record of the running application, not the parent CI, decides which entry is
		// excluded.
		owningMbo = app.getAppBean().getMbo();

		if (owningMbo!=null)
		{
			// Tickets are matched by ticketid and class, and work orders by wonum, woclass and
			// siteid. Example: opened from work order W at site S, W's own workview row is removed
			// from the list.
			if (owningMbo.isBasedOn("TICKET"))
			{
				where = "workviewid not in (select workviewid from workview where recordkey=:1 and class=:2)";
				sqf2 = new SqlFormat(parentMbo,where);
				sqf2.setObject(1,"TICKET", "ticketid",owningMbo.getString("ticketid"));
				sqf2.setObject(2,"TICKET", "class",owningMbo.getString("class"));
				// setWhere is followed by reset so the added filter is applied to the set.
				workset.setWhere(sqf2.format());
				workset.reset();
			}
			else if (owningMbo.isBasedOn("WORKORDER"))
			{
				where = "workviewid not in (select workviewid from workview where recordkey=:1 and class=:2 and siteid=:3)";
				sqf2 = new SqlFormat(parentMbo,where);
				sqf2.setObject(1,"WORKORDER", "wonum",owningMbo.getString("wonum"));
				sqf2.setObject(2,"WORKORDER", "woclass",owningMbo.getString("woclass"));
				sqf2.setObject(3,"WORKORDER", "siteid",owningMbo.getString("siteid"));
				workset.setWhere(sqf2.format());
				workset.reset();	
			}
		}

		structureChangedEvent(this);
		fireChildChangedEvent();
		
		return workset;
	}

	public int doRefresh() throws MXException
	{
		// reset rebuilds the set through getMboSetRemote before the structure event and the table
		// redraw. The method returns 1.
		reset();

		structureChangedEvent(this);

		// Refresh table
		refreshTable();

		return 1;
	}
	
}
