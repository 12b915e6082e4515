/*
 * Publishes the folio currently open in FolioViewModel under readingService. Activation attaches
 * folio signals to the current folio and listens for changes of the current folio. On a change it
 * moves those signals from the old folio to the new one and sends the new folio as a full update.
 * Per-folio changes arrive through sendFolioUpdate at readingService.currentFolio.
 */
package com.quaronia.popmovie.jsapi;

import com.quaronia.popmovie.debug.log.DpsLog;
import com.quaronia.popmovie.debug.log.DpsLogCategory;
import com.quaronia.popmovie.folioview.model.FolioViewModel;
import com.quaronia.popmovie.model.Folio;
import com.quaronia.popmovie.signal.ChangeSignalMessage;
import com.quaronia.popmovie.signal.Signal;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS-API Service for interacting with Reading Screen.
 */
@Singleton
public class ReadingApi extends FolioApiService {
    //region Fields
    private FolioViewModel _folioViewModel;

    private Signal.Handler<ChangeSignalMessage<Folio>> _currentFolioChanged = null;
    //endregion

    //region Constructor
    @Inject
    public ReadingApi(FolioViewModel folioViewModel) {
        _folioViewModel = folioViewModel;
    }
    //endregion

    //region Properties - Overridden
    @Override
    public String  getName(){
        return "readingService";
    }
    //endregion

    //region Methods - Protected / Overridden
    protected JSONObject getInitJson(){
        JSONObject result = null;
        try{
            // This produces {"path":"readingService","update":{"currentFolio":...}}. On a
            // JSONException the result stays null, and the mediator leaves this service out of
            // initialization.
            result = getFolioUpdateJson(getCurrentFolio());
        } catch (JSONException e){
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
        return result;
    }

    @Override
    public JSONObject onActivate(){
        // init creates _currentFolioChanged, so it must run before that handler is added below.
        init();

        addFolioSignals(getCurrentFolio());
        _folioViewModel.getCurrentFolioChangedSignal().add(_currentFolioChanged);

        return super.onActivate();
    }

    @Override
    protected void sendFolioUpdate(JSONObject folioUpdateJson, final Folio folio) throws JSONException {
        JSONObject updateJson = new JSONObject();
        updateJson.put("update", folioUpdateJson);
        // Unlike onCurrentFolioChanged, which replaces the whole state at readingService, this
        // sends only the changed part at readingService.currentFolio.
        sendUpdate(updateJson, "currentFolio");
    }

    protected void init() {
        super.init();

        // current folio handler
        _currentFolioChanged = new Signal.Handler<ChangeSignalMessage<Folio>>() {
            @Override
            public void onDispatch(ChangeSignalMessage<Folio> value) {
                ReadingApi.this.onCurrentFolioChanged(value.getOldValue(), value.getNewValue());
            }
        };
    }
    //endregion

    //region Methods - Private
    private Folio getCurrentFolio() {
        return _folioViewModel.getCurrentFolio();
    }

    private void onCurrentFolioChanged(Folio oldValue, Folio newValue) {
        // Signals are removed from the old folio even when the new one is null, but nothing is
        // sent in that case.
        removeFolioSignals(oldValue);

        if(newValue != null) {
            addFolioSignals(newValue);
            try {
                JSONObject folioUpdateJson = getFolioUpdateJson(newValue);
                sendUpdate(folioUpdateJson);
            } catch (JSONException e) {
                DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            }
        }
    }

    private JSONObject getFolioUpdateJson(Folio folio) throws JSONException{
        JSONObject updateJson = new JSONObject();
        updateJson.put("path", getName());

        JSONObject updateObjectJson = new JSONObject();
        updateObjectJson.put("currentFolio", getFolioJson(folio));

        updateJson.put("update", updateObjectJson);

        return updateJson;
    }

    //endregion
}
