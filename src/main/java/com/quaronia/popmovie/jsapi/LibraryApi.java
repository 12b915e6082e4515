/*
 * Publishes the library's folio collection over the bridge under the name libraryService.
 * Activation creates two handlers, attaches them to the model's add and remove signals, and calls
 * addFolioSignals for every folio already present. The initial state lists every folio under
 * folioMap. After that, added folios are sent as an add list of folio JSON and removed ones as a
 * remove list of ids, both at libraryService.folioMap. Single-folio changes go to
 * libraryService.folioMap['id'].
 */
package com.quaronia.popmovie.jsapi;

import com.quaronia.popmovie.debug.log.DpsLog;
import com.quaronia.popmovie.debug.log.DpsLogCategory;
import com.quaronia.popmovie.library.model.LibraryModel;
import com.quaronia.popmovie.model.Folio;
import com.quaronia.popmovie.signal.Signal;
import com.quaronia.popmovie.signal.collection.SignalingMap;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS-API Bridge service for Library Screen.
 */
@Singleton
public class LibraryApi extends FolioApiService {
    //region Fields
    private Signal.Handler<List<Folio>> _folioRemovedHandler = null;
    /**
     * Both handlers are created in init and held here, so the instances attached to the signals in
     * onActivate are the ones init made.
     */
    private Signal.Handler<List<Folio>> _folioAddedHandler = null;
    private LibraryModel _libraryModel = null;
    //endregion

    //region Constructor
    @Inject
    LibraryApi(LibraryModel libraryModel) {
        _libraryModel = libraryModel;
    }
    //endregion

    //region Properties - Overridden
    public String getName() {
        return "libraryService";
    }
    //endregion

    //region Methods - Protected / Overridden

    @Override
    public JSONObject onActivate() {
        // init must run first because it creates the two handlers added to the signals just below.
        // Without it, the null field values would be added instead.
        init();

        SignalingMap<String, Folio> folios = _libraryModel.getFolios();
        if(folios != null) {
            folios.getAddSignal().add(_folioAddedHandler);
            folios.getRemoveSignal().add(_folioRemovedHandler);

            // Folios present before activation get their signals here. Folios added later get them
            // in onFolioAdded.
            for(Folio item : folios.values())
            {
                addFolioSignals(item);
            }
        }

        // This method only runs on the first activation, so the signal handlers are attached once.
        return super.onActivate();
    }

    protected JSONObject getInitJson() {
        JSONObject result = null;
        try {
            // The result has the form {"path":"libraryService","update":{"folioMap":[folio,
            // ...]}}, with folioMap a JSON array.
            result = new JSONObject();
            result.put("path", getName());

            JSONObject currentUpdate = new JSONObject();
            JSONArray folioMap = new JSONArray();

            SignalingMap<String, Folio> signalingFolios = _libraryModel.getFolios();
            Map<String, Folio> folios = signalingFolios != null ? signalingFolios.clone() : null;
            if(folios != null) {
                for(Folio item : folios.values()) {
                    folioMap.put(getFolioJson(item));
                }
            }

            currentUpdate.put("folioMap", folioMap);
            result.put("update", currentUpdate);
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);

            // A null result makes the mediator leave this service out of its _initialize message.
            result = null;
        }

        return result;
    }

    protected void init() {
        super.init();

        // create reusable handlers for adding/removing signals
        // Folio added signal handler
        _folioAddedHandler = new Signal.Handler<List<Folio>>() {
            @Override
            public void onDispatch(List<Folio> value) {
                LibraryApi.this.onFolioAdded(value);
            }
        };

        // Folio removed signal handler
        _folioRemovedHandler = new Signal.Handler<List<Folio>>() {
            @Override
            public void onDispatch(List<Folio> value) {
                LibraryApi.this.onFolioRemoved(value);
            }
        };
    }

    @Override
    protected void sendFolioUpdate(JSONObject folioUpdateJson, Folio folio) throws JSONException {
        // The folio JSON is wrapped as {"update":...}. For example, a folio with id abc is sent at
        // libraryService.folioMap['abc'].
        JSONObject updateJson = new JSONObject();
        updateJson.put("update", folioUpdateJson);

        // the id is quoted so it is used as a map key in the path
        sendUpdate(updateJson, "folioMap['" + folio.getId() + "']");
    }

    private void sendFolioMapUpdate(final JSONObject updateJson) throws JSONException {
        sendUpdate(updateJson, "folioMap");
    }
    //endregion

    //region Methods - Private

    private void onFolioAdded(List<Folio> folios) {
        try {
            JSONObject folioAddedJson = new JSONObject();
            JSONArray folioMapAddArray = new JSONArray();

            // Each new folio gets its signals before its JSON is collected. Then all of them go
            // out in one update of the form {"add":[...]}.
            for (Folio folio : folios) {
                addFolioSignals(folio);
                folioMapAddArray.put(getFolioJson(folio));
            }

            folioAddedJson.put("add", folioMapAddArray);
            sendFolioMapUpdate(folioAddedJson);
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
    }

    private void onFolioRemoved(List<Folio> folios) {
        try {
            JSONObject folioRemovedJson = new JSONObject();
            JSONArray folioMapRemoveArray = new JSONArray();

            for (Folio folio : folios) {
                removeFolioSignals(folio);
                // Only ids are sent for removed folios, for example {"remove":["abc"]}, and each
                // folio's signals are detached first.
                folioMapRemoveArray.put(folio.getId());
            }

            folioRemovedJson.put("remove", folioMapRemoveArray);
            sendFolioMapUpdate(folioRemovedJson);
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
    }
    //endregion
}
