package psdi.security;

import java.rmi.RemoteException;

import psdi.util.MXException;

/**
 * The security service (SECURITY), as its callers see it: the token that stands for a user's
 * session with a partner server, the users and their profiles.
 */
public interface SecurityServiceRemote
{
    /**
     * Each call gives a fresh random token; SecurityService makes it 32 lower-case hex digits.
     */
    public String generateSessionToken(UserInfo userInfo, String sessionId) throws MXException, RemoteException;

    /**
     * The user of the id (MAXUSER), as the server's work for that user runs.
     */
    public UserInfo getUserInfo(String userId) throws MXException, RemoteException;

    /**
     * The user's profile: the applications and options the user's groups grant.
     */
    public ProfileRemote getProfile(UserInfo userInfo) throws MXException, RemoteException;
}
