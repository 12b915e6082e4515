/*
 * Tests EntitlementService's sign-in state, background ticket renewal and device re-registration
 * against a local server restarted for every test. Tickets are read back through
 * TestSupport.ticket() and the shared preferences, so the assertions observe what the service
 * stored rather than its fields. The queued operations finish asynchronously, so those tests poll
 * with await until the stored state changes.
 */
package com.quaronia.popmovie.entitlement;

import static com.quaronia.popmovie.TestSupport.EMAIL;
import static com.quaronia.popmovie.TestSupport.PASSWORD;
import static com.quaronia.popmovie.TestSupport.await;
import static com.quaronia.popmovie.TestSupport.prefs;
import static com.quaronia.popmovie.TestSupport.ticket;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quaronia.popmovie.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EntitlementServiceTest {

    private StandInServer _server;
    private EntitlementService _service;

    @Before
    public void setUp() throws Exception {
        _server = TestSupport.startServer();
        _service = TestSupport.get(EntitlementService.class);
    }

    @After
    public void tearDown() {
        _server.stop();
    }

    @Test
    public void signInStoresTheTicketAndSignOutDropsIt() throws Exception {
        final List<Boolean> changes = new ArrayList<Boolean>();
        // Each authentication-changed value is recorded; after one sign-in and one sign-out the
        // list must be exactly [true, false], so a duplicate or missing signal fails the test.
        _service.getAuthenticationChangedSignal().add(changes::add);

        _service.signIn(EMAIL, PASSWORD);
        assertNotNull(ticket());
        assertTrue(_service.isAuthenticated());

        _service.signOut();
        assertNull(ticket());
        assertFalse(_service.isAuthenticated());
        assertEquals(Arrays.asList(true, false), changes);
    }

    @Test
    public void queueAuthenticateRenewsAValidTicketAndSignsOutOnARefusedOne() throws Exception {
        _service.signIn(EMAIL, PASSWORD);
        final String first = ticket();
        // A ticket the server still accepts is exchanged for a new one, so the wait is for a
        // ticket that is non-null and differs from the first.
        _service.queueAuthenticate();
        await(() -> ticket() != null && !first.equals(ticket()));

        // The stored ticket is overwritten with a value the server refuses, and that refusal
        // during renewal must clear the ticket.
        prefs("EntitlementPrefs").edit().putString("entitlementTicket", "stale").commit();
        _service.queueAuthenticate();
        await(() -> ticket() == null);
    }

    @Test
    public void queueReregisterDeviceReachesTheServerWithTheDeviceId() throws Exception {
        _service.queueReregisterDevice();
        await(() -> !_server.getRegisteredDevices().isEmpty());
        // Only the first registration is compared, and its id must equal the one kept under
        // deviceId in DevicePrefs.
        assertEquals(prefs("DevicePrefs").getString("deviceId", null), _server.getRegisteredDevices().get(0));
    }
}
