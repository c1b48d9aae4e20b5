package psdi.security;

import java.io.Serializable;

/**
 * Names the database connection that one user's work runs on. Each key stands for its own
 * connection; in preview mode the work on it is rolled back instead of committed.
 */
public class ConnectionKey implements Serializable
{
    private final String loginUserName;
    /**
     * Starts false, so work on a new key is committed until setPreview(true) is called.
     */
    private boolean preview = false;

    public ConnectionKey(String loginUserName)
    {
        this.loginUserName = loginUserName;
    }

    public String getLoginUserName()
    {
        return loginUserName;
    }

    public boolean isPreview()
    {
        return preview;
    }

    public void setPreview(boolean preview)
    {
        this.preview = preview;
    }
}
