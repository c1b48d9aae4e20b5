/*
 * Registers a PresentationCache with the test server and checks that a server reload flags its
 * presentations as invalid until reset clears the flag.
 */
package psdi.app.appsetup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import psdi.mbo.MboTestSupport;
import psdi.server.MXServer;

public class PresentationCacheTest
{
    @Test
    public void aServerReloadMarksThePresentationsUntilReset() throws Exception
    {
        MXServer server = MboTestSupport.server();
        PresentationCache cache = new PresentationCache();
        server.addToMaximoCache("PRESENTATION", cache);
        assertFalse(cache.presentationsInvalid());
        // The reload uses the same "PRESENTATION" key the cache was added under.
        server.reloadMaximoCache("PRESENTATION", "someapp", true);
        assertTrue(cache.presentationsInvalid());
        cache.reset();
        assertFalse(cache.presentationsInvalid());
    }
}
