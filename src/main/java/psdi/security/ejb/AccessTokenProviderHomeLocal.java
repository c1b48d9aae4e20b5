/*
 * Local EJB home; create returns the local access-token provider.
 */
package psdi.security.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface AccessTokenProviderHomeLocal extends EJBLocalHome {
    /**
     * Creates an instance.
     */
    public AccessTokenProviderLocal create() throws CreateException;
}
