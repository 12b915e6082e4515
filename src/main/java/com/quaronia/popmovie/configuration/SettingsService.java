/*
 * Loads assets/settings.xml once, on the first lookup, into a map from element path to trimmed
 * text, and answers string and integer lookups from that map.
 */
package com.quaronia.popmovie.configuration;

import android.text.TextUtils;

import com.quaronia.popmovie.MainApplication;
import com.quaronia.popmovie.debug.log.DpsLog;
import com.quaronia.popmovie.debug.log.DpsLogCategory;
import com.quaronia.popmovie.utils.BaseXmlParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;

/**
 * The app's settings, read from assets/settings.xml: the path of an element below the root, such
 * as Endpoints/DirectEntitlement, is the key of its text.
 */
@Singleton
public class SettingsService extends BaseXmlParser {

    /**
     * Null until the first lookup; after a read, successful or not, it stays set and the file is
     * never read again.
     */
    private Map<String, String> _settings;

    @Inject
    public SettingsService() {
    }

    public String getString(String path) {
        return settings().get(path);
    }

    /**
     * A missing setting reads as 0.
     */
    public int getInteger(String path) {
        String value = getString(path);
        // Text that is not a number makes parseInt throw NumberFormatException; surrounding spaces
        // are trimmed first, so " 30 " reads as 30.
        return value == null ? 0 : Integer.parseInt(value.trim());
    }

    /**
     * Synchronized so that two threads making the first lookup at once read the file only once and
     * never see a half-filled map.
     */
    private synchronized Map<String, String> settings() {
        if (_settings == null) {
            _settings = new HashMap<String, String>();
            try {
                InputStream in = MainApplication.getAppContext().getAssets().open("settings.xml");
                try {
                    XmlPullParser parser = createParser(in);
                    // The names of the open elements, root first, used as a stack.
                    List<String> path = new ArrayList<String>();
                    for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                        if (event == XmlPullParser.START_TAG) {
                            path.add(parser.getName());
                        } else if (event == XmlPullParser.END_TAG) {
                            path.remove(path.size() - 1);
                        } else if (event == XmlPullParser.TEXT && path.size() > 1 && !parser.isWhitespace()) {
                            // The root's name is dropped from the key: text in
                            // Settings/Endpoints/DirectEntitlement is stored as
                            // Endpoints/DirectEntitlement. A repeated path keeps the last text.
                            _settings.put(TextUtils.join("/", path.subList(1, path.size())), parser.getText().trim());
                        }
                    }
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                // On failure the map keeps whatever entries were read before it; missing keys then
                // read as null, or as 0 through getInteger.
                DpsLog.e(DpsLogCategory.MODEL, e, "Cannot read the settings");
            }
        }
        return _settings;
    }
}
