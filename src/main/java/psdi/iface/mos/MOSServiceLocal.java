/*
 * Local EJB view of the MOS service: each method takes an XML document as bytes and a MOS name and
 * returns bytes, in plain, secured, credential-taking and web service variants.
 */
package psdi.iface.mos;

import javax.ejb.EJBLocalObject;

public interface MOSServiceLocal extends EJBLocalObject {
	
	byte[] processMOS(byte[] xmlDoc, String mosName);
    byte[] secureProcessMOS(byte[] xmlDoc, String mosName);
    byte[] maxSecureProcessMOS(String username, String password, byte[] xmlDoc, String mosName);
    
    byte[] wsProcessMOS(byte[] xmlDoc, String mosName);
    byte[] wsSecureProcessMOS(byte[] xmlDoc, String mosName);
    byte[] wsMaxSecureProcessMOS(String username, String password, byte[] xmlDoc, String mosName);

}
