// Stand-in for outside code: application-server security that no package registry serves.
package com.ibm.websphere.security.auth;

import javax.security.auth.Subject;

/**
 * The security subjects of the application server's threads. This program's host (a servlet
 * container) signs no caller in through application-server security, so there is none.
 */
public class WSSubject
{
    public static Subject getCallerSubject()
    {
        return null;
    }
}
