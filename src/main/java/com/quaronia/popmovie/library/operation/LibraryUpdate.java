/*
 * Runs as a state-changing operation owned by the library model. It builds the folio-list URL from
 * the configured library endpoint and performs a GET. It parses the body into folios against that
 * URL and, unless cancelled meanwhile, hands the folios and the Last-Modified header to the model
 * under the operation's key. A non-success status becomes an IOException, which Operation records
 * as the throwable.
 */
package com.quaronia.popmovie.library.operation;

import android.net.Uri;

import com.quaronia.popmovie.configuration.SettingsService;
import com.quaronia.popmovie.foliomodel.parser.FolioXmlReader;
import com.quaronia.popmovie.library.model.LibraryModel;
import com.quaronia.popmovie.model.Folio;
import com.quaronia.popmovie.utils.HttpUtils;
import com.quaronia.popmovie.utils.UriUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * Fetches the folio list from the library server and adds its folios to the library.
 */
public class LibraryUpdate extends Operation<Void> {

    private final LibraryModel _libraryModel;
    private final SettingsService _settingsService;
    private final HttpUtils _httpUtils;
    private final FolioXmlReader _folioXmlReader;

    LibraryUpdate(LibraryModel libraryModel, SettingsService settingsService, HttpUtils httpUtils, FolioXmlReader folioXmlReader) {
        super(libraryModel, true);
        _libraryModel = libraryModel;
        _settingsService = settingsService;
        _httpUtils = httpUtils;
        _folioXmlReader = folioXmlReader;
    }

    @Override
    protected void work() throws Exception {
        String url = UriUtils.combinePathParts(_settingsService.getString("Endpoints/Library"), "/folios");
        HttpURLConnection conn = _httpUtils.createConnection(url, null, null, null, null, "GET", 0L);
        try {
            int responseCode = conn.getResponseCode();
            // Any status that isHttpSuccessful rejects ends the work here; the finally block still
            // disconnects.
            if (!HttpUtils.isHttpSuccessful(responseCode)) {
                throw new IOException("Library update refused with response code " + responseCode);
            }
            // The request URL is passed as the base URI alongside the response stream.
            List<Folio> folios = _folioXmlReader.readLibraryXml(conn.getInputStream(), Uri.parse(url));
            // A cancel during the download leaves the model untouched; the parsed folios are
            // simply dropped.
            if (!isCancelled()) {
                // getKey returns the ModificationKey given through provideKey, and it is passed
                // with each change to the model.
                _libraryModel.addFolios(getKey(), folios);
                _libraryModel.setServerLastModifiedDate(getKey(), conn.getHeaderField("Last-Modified"));
            }
        } finally {
            // Runs on success, failure and cancellation alike.
            conn.disconnect();
        }
    }
}
