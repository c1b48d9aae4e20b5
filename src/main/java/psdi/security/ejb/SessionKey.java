/*
 * Holds session bytes and returns a fresh copy on each read, or null when none were given.
 */
package psdi.security.ejb;

import java.io.Serializable;

public class SessionKey implements Serializable {
    private byte[] sessionData = null;
    
    SessionKey(byte[] data) {
        sessionData = data;
    }
    
    public byte[] getSessionData() {
        if (sessionData == null)
            return sessionData;
        
        // The returned array is a new one, so changing it leaves the stored bytes unchanged.
        byte[] copyOfSessionData = new byte[sessionData.length];
        for (int i = 0; i < copyOfSessionData.length; i++)
            copyOfSessionData[i] = sessionData[i];
        
        return copyOfSessionData;
    }
}
