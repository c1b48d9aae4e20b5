package psdi.app.appsetup;

import psdi.mbo.MaximoCache;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.logging.FixedLoggers;

/**
 * A cache that holds no presentations itself, only a reload-all flag and a UI session count, both
 * kept per instance.
 */
public class PresentationCache implements MaximoCache, FixedLoggers {

    private boolean reloadAll = false;
    private int uiSessionCount = 0;

    // Reference to the enclosing MXServer, set by init(MXServer)
    MXServer mxs = null;

    /**
     * Returns the name of the cache class
     */
    public String getName() {
        return "PRESENTATION";
    }

    /**
     * Initializes the presentation cache
     * 
     * @exception MXException
     */
    public void init() throws MXException {
        reloadAll = false;
    }

    /**
     * Initializes the PresentationCache, this version of the method supplies a reference
     * to the MXServer. It also sets reloadAll to false by calling init().
     * 
     * @exception MXException
     */
    public void init(MXServer mxs) throws MXException {
        init();
        // Save copy of reference to enclosing MXServer class
        this.mxs = mxs;
    }

    /**
     * Marks all Presentations for this cache for reload
     * 
     * @exception MXException
     */
    public void reload() throws MXException {
        // Sets the flag only; whoever checks presentationsInvalid() does the reload and then must
        // call reset(), or the flag stays set.
        reloadAll = true;
    }

    /**
     * Marks all Presentations for this cache for reload; the key is ignored
     * 
     * @param key
     * @exception MXException
     */
    public void reload(String key) throws MXException {
        // Per-key reload is not supported, so any key marks everything for reload.
        reloadAll = true;
    }

    /**
     * Returns the reloadAll flag which indicates whether we want to
     * force a reset on all Presentations without knowing individual IDs that need reloading.
     */
    public boolean presentationsInvalid() {
        return (this.reloadAll);
    }

    /**
     * Resets reloadAll boolean flag back to false after reloading is complete
     */
    public void reset() {
        this.reloadAll = false;
    }

    /**
     * Stored as given, with no range check; a negative count is kept unchanged.
     */
    public void setUISessionCount(int uiSessionCount) {
        this.uiSessionCount = uiSessionCount;
    }

    /**
     * Returns UI sessions count
     */
    public int getUISessionCount() {
        return uiSessionCount;
    }
}
