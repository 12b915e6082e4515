/*
 * Base for services that send folios to the page. init builds one handler that merges a folio's
 * batched property changes into a single JSON object and hands it to sendFolioUpdate.
 * addFolioSignals and removeFolioSignals attach and detach that handler. init must run before
 * addFolioSignals, or a null handler is added.
 */
package com.quaronia.popmovie.jsapi;

import com.quaronia.popmovie.debug.log.DpsLog;
import com.quaronia.popmovie.debug.log.DpsLogCategory;
import com.quaronia.popmovie.model.Folio;
import com.quaronia.popmovie.model.PropertyChange;
import com.quaronia.popmovie.signal.Signal;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A service that shows folios to the page and sends it their changes.
 */
public abstract class FolioApiService extends JsApiService {

    private Signal.Handler<List<PropertyChange<Folio>>> _folioChangedHandler = null;

    protected void init() {
        _folioChangedHandler = new Signal.Handler<List<PropertyChange<Folio>>>() {
            @Override
            public void onDispatch(List<PropertyChange<Folio>> changes) {
                try {
                    JSONObject changed = new JSONObject();
                    for (PropertyChange<Folio> change : changes) {
                        // Changes are keyed by property name, so a later change to the same
                        // property overwrites an earlier one; title to X and isInstalled to true
                        // give {"title":"X","isInstalled":true}.
                        changed.put(change.getPropertyName(), JSONObject.wrap(change.getNewValue()));
                    }
                    // The first change's source stands for the folio of the whole batch.
                    sendFolioUpdate(changed, changes.get(0).getSource());
                } catch (JSONException e) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }
            }
        };
    }

    /**
     * Sends the changed properties of the folio to the page.
     */
    protected abstract void sendFolioUpdate(JSONObject folioUpdateJson, Folio folio) throws JSONException;

    protected JSONObject getFolioJson(Folio folio) throws JSONException {
        if (folio == null) {
            // A null folio gives null rather than an empty object.
            return null;
        }
        return new JSONObject()
                .put("id", folio.getId())
                .put("title", folio.getTitle())
                .put("isViewable", folio.isViewable())
                .put("isInstalled", folio.isInstalled())
                .put("isRightBinding", folio.isRightBinding());
    }

    protected void addFolioSignals(Folio folio) {
        if (folio != null) {
            folio.getChangedSignal().add(_folioChangedHandler);
        }
    }

    protected void removeFolioSignals(Folio folio) {
        if (folio != null) {
            folio.getChangedSignal().remove(_folioChangedHandler);
        }
    }
}
