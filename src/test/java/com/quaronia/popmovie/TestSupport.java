/*
 * Shared helpers for the Robolectric tests: preference lookups, objects from the application
 * graph, setting overrides through reflection, server startup, file writing and polling waits.
 * startServer relies on setSetting to point the app's endpoints at the server it starts.
 */
package com.quaronia.popmovie;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaronia.popmovie.configuration.SettingsService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandInServer;

public final class TestSupport {

    public static final String EMAIL = "reader@example.com";
    public static final String PASSWORD = "popcorn";

    private TestSupport() {
    }

    public static SharedPreferences prefs(String name) {
        return MainApplication.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String ticket() {
        return prefs("EntitlementPrefs").getString("entitlementTicket", null);
    }

    public static <T> T get(Class<T> type) {
        return MainApplication.getApplication().getApplicationGraph().get(type);
    }

    @SuppressWarnings("unchecked")
    public static void setSetting(String path, String value) throws Exception {
        SettingsService settings = get(SettingsService.class);
        // The returned value is discarded; the call is made before the private _settings map is
        // fetched and changed directly. The cast assumes that map holds strings.
        settings.getString(path);
        Field field = SettingsService.class.getDeclaredField("_settings");
        field.setAccessible(true);
        ((Map<String, String>) field.get(settings)).put(path, value);
    }

    /**
     * Starts a stand-in server on a free port with one account, the app's endpoints pointing at it.
     */
    public static StandInServer startServer() throws Exception {
        // Port 0 lets the system pick a free port, which getPort then reports for the endpoint
        // urls.
        StandInServer server = new StandInServer(0);
        server.addAccount(EMAIL, PASSWORD);
        server.start();
        setSetting("Endpoints/DirectEntitlement", "http://localhost:" + server.getPort() + "/entitlement");
        setSetting("Endpoints/Library", "http://localhost:" + server.getPort() + "/library");
        return server;
    }

    /**
     * Writes the files, each a path under the folder followed by its text.
     */
    public static File write(File folder, String... pathsAndTexts) throws IOException {
        // Arguments come in pairs of path and text; an odd count throws
        // ArrayIndexOutOfBoundsException on the last path. Parent folders are created so nested
        // paths work, and the folder is returned for chaining.
        for (int i = 0; i < pathsAndTexts.length; i += 2) {
            File file = new File(folder, pathsAndTexts[i]);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), pathsAndTexts[i + 1].getBytes("UTF-8"));
        }
        return folder;
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms and throws AssertionError after 5000 ms. A condition that is already
        // true returns at once, and an exception from the condition propagates.
        for (long end = System.currentTimeMillis() + 5000; !condition.call(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
        }
    }
}
