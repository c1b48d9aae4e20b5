// Stand-in for outside code: application-server security that no package registry serves.
package com.ibm.websphere.security.cred;

/**
 * A credential of the application server's security: its token.
 */
public interface WSCredential
{
    public byte[] getCredentialToken() throws Exception;
}
