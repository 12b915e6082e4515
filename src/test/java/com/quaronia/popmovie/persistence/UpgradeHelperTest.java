/*
 * Drives UpgradeHelper.upgradeViewer against a local server started before each test and stopped
 * after it. The oldViewerVersion and cleanUpLegacyFoliosDone entries in the UpgradePrefs
 * preferences decide what an upgrade does. Results appear off the test thread, so positive
 * outcomes are polled with await, and where nothing should happen a fixed 200 ms sleep gives late
 * work time to show up before the asserts.
 */
package com.quaronia.popmovie.persistence;

import static com.quaronia.popmovie.TestSupport.await;
import static com.quaronia.popmovie.TestSupport.get;
import static com.quaronia.popmovie.TestSupport.prefs;
import static com.quaronia.popmovie.TestSupport.ticket;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quaronia.popmovie.MainApplication;
import com.quaronia.popmovie.TestSupport;
import com.quaronia.popmovie.entitlement.EntitlementService;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeHelperTest {

    private StandInServer _server;

    @Before
    public void setUp() throws Exception {
        _server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        _server.stop();
    }

    @Test
    public void freshInstallOnlySavesTheVersion() {
        // upgradeViewer is never called here, yet the stored version is already 31.4.0 and
        // ticket() is null.
        assertEquals("31.4.0", prefs("UpgradePrefs").getString("oldViewerVersion", null));
        assertNull(ticket());
    }

    @Test
    public void olderVersionsQueueTheirEntitlementTasks() throws Exception {
        get(EntitlementService.class).signIn(TestSupport.EMAIL, TestSupport.PASSWORD);
        // 31.2.0 and 31.3.0 must each change the ticket, while 31.4.0 must leave it as it was; the
        // registered device count stays at 1 through all three passes.
        for (String version : new String[] {"31.2.0", "31.3.0", "31.4.0"}) {
            final String before = ticket();
            prefs("UpgradePrefs").edit().putString("oldViewerVersion", version).commit();
            get(UpgradeHelper.class).upgradeViewer();
            if (!version.equals("31.4.0")) {
                await(() -> !before.equals(ticket()) && _server.getRegisteredDevices().size() == 1);
            }
            // Gives late work time to change the ticket or register another device before the
            // checks run.
            Thread.sleep(200);
            // The ticket stays the same only for 31.4.0, and every pass ends with the stored
            // version reset to 31.4.0.
            assertEquals(version.equals("31.4.0"), before.equals(ticket()));
            assertEquals(1, _server.getRegisteredDevices().size());
            assertEquals("31.4.0", prefs("UpgradePrefs").getString("oldViewerVersion", null));
        }
    }

    @Test
    public void legacyFoldersAreRemovedOnce() throws Exception {
        File external = MainApplication.getAppContext().getExternalFilesDir(null);
        final File library = new File(external, ".library");
        // First waits for the cleanup started with the app to finish, then clears the flag so the
        // next upgradeViewer runs the cleanup again on the folders made below.
        await(() -> prefs("UpgradePrefs").getBoolean("cleanUpLegacyFoliosDone", false));
        prefs("UpgradePrefs").edit().putBoolean("cleanUpLegacyFoliosDone", false).commit();
        for (String name : new String[] {".library", ".previews", ".temp"}) {
            assertTrue(new File(external, name + "/sub").mkdirs());
        }
        get(UpgradeHelper.class).upgradeViewer();
        await(() -> prefs("UpgradePrefs").getBoolean("cleanUpLegacyFoliosDone", false));
        assertFalse(library.exists() || new File(external, ".previews").exists() || new File(external, ".temp").exists());

        // With the flag set again, a recreated .library folder must survive another upgrade.
        assertTrue(library.mkdirs());
        get(UpgradeHelper.class).upgradeViewer();
        Thread.sleep(200);
        assertTrue(library.exists());
    }
}
