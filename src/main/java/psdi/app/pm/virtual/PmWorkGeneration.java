/*
 * Fills in the notification address when a work generation record is added. For async generation
 * it uses the current user's primary email, falling back to the mxe.adminEmail property. Otherwise
 * the address field is made read-only.
 */
package psdi.app.pm.virtual;

import java.rmi.RemoteException;
import java.util.Properties;

import psdi.app.common.OrgSetHolderForConditionalUI;
import psdi.app.common.OrgSetHolderForConditionalUIRemote;
import psdi.app.person.EmailRemote;
import psdi.app.person.Person;
import psdi.app.person.PersonSetRemote;
import psdi.mbo.MboSet;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PmWorkGeneration extends OrgSetHolderForConditionalUI implements OrgSetHolderForConditionalUIRemote
{
	public PmWorkGeneration(MboSet ms) throws MXException,RemoteException
	{
		super(ms);
	}	
	public void add() throws MXException, RemoteException {
		super.add();
		// Looks up the current user's person record by personid and takes the first match.
		PersonSetRemote personSet = (PersonSetRemote) getMboSet("PERSONSET$", "PERSON","personid='" + getUserInfo().getPersonId() + "'");
		Person personMbo = (Person) personSet.getMbo(0);
		// The primary email record may be absent, in which case this is null.
		EmailRemote email = (EmailRemote)personMbo.getMboSet("PRIMARYEMAIL").getMbo(0);
		// the notification address is only used for async generation, otherwise it is read-only
		if (getBoolean("async")) {
		// A null email record or a null address sends control to the admin address fallback.
		if (email != null && !email.isNull("emailaddress")) {
				setValue("toEmailAddr",email.getString("emailaddress"),NOACCESSCHECK);
		}
		else {
			//get the admin email address from mxe.adminEmail
			Properties configData = MXServer.getMXServer().getConfig();
			String emailAdmin = configData.getProperty("mxe.adminEmail");
			setValue("toEmailAddr",emailAdmin,11L);
		}
		
		}
		else
			setFieldFlag("TOEMAILADDR",READONLY,true);
	
	}
	
	
}
