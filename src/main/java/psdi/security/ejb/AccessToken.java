package psdi.security.ejb;

import java.io.Serializable;

/** Serializable class containing authentication/authorization information for the current session.
 */
public class AccessToken implements Serializable {
    private String userName = null;
    private String maximoBindingName = null;
    private SessionKey sessionKey = null;
    private long sessionCreationTime = 0;
    
    /** Constructs for the given user, binding name and session key.
     * 
     * @param authenticationToken name of the user for the current session.
     */
    AccessToken(String authenticationToken, String bindingName, SessionKey skey) {
        userName = authenticationToken;
        maximoBindingName = bindingName;
        sessionKey = skey;
        sessionCreationTime = System.currentTimeMillis();
    }

    /** Returns Maximo binding name to use.
     * 
     * @return Maximo binding name to use.
     */
    public String getMaximoBindingName() {
        return this.maximoBindingName;
    }
    
    /** Returns name of user.
     * 
     * @return name of user.
     */
    public String getUserName() {
        return this.userName;
    }
    
    /** Returns the session key.
     * 
     * @return the session key.
     */
    public SessionKey getSessionKey() {
        return this.sessionKey;
    }
    
    /** When was login performed.
     * @return System time in milliseconds when login was performed.
     */
    public long getSessionCreationTime() {
    	return sessionCreationTime;
    }
}
