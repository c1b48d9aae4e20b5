/*
 * Local EJB view that supplies an access token and a binding name.
 */
package psdi.security.ejb;

import javax.ejb.EJBLocalObject;

public interface AccessTokenProviderLocal extends EJBLocalObject {
    public AccessToken getAccessToken();
    
    public String getBindingName();
}
