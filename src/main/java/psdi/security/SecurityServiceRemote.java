package psdi.security;

import java.rmi.RemoteException;

import psdi.util.MXException;

/**
 * The security service (SECURITY), as its callers see it: the token that stands for a user's
 * session with a partner server.
 */
public interface SecurityServiceRemote
{
    public String generateSessionToken(UserInfo userInfo, String sessionId) throws MXException, RemoteException;
}
