/*
 * Base for a named service that sends its state and updates to every JsApiMediator that activated
 * it. The first activate call runs onActivate, where subclasses register their listeners. Later
 * calls from other mediators only return getInitJson, so listeners are registered once however
 * many WebViews share the service. processAction routes add and call actions to overridable hooks,
 * and sendUpdate fans an update out to every stored mediator while the service is active.
 */
package com.quaronia.popmovie.jsapi;

import com.google.common.base.Strings;
import com.quaronia.popmovie.debug.log.DpsLog;
import com.quaronia.popmovie.debug.log.DpsLogCategory;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

/**
 * Base class for services communicating over the JS-API bridge.
 */
public abstract class JsApiService {

    //region Fields
    // whether a JS-API service is currently active - i.e., sending out updates
    protected boolean _active = false;

    /**
     * The copy-on-write set lets sendUpdate iterate while another mediator is being added. Adding
     * the same mediator twice keeps one entry, so it receives each update once.
     */
    protected Set<JsApiMediator> _mediators = new CopyOnWriteArraySet<JsApiMediator>();
    //endregion

    //region Properties - Abstract / Virtual
    /**
     * The name of the service. The name is used in actions and updates to direct to/from specific
     * services.
     */
    public abstract String getName();

    /**
     * Raised when the service has been initialized and is ready to start service dispatches over
     * the JS-API bridge.
     * @return A JSONObject encapsulating the service binding and initial state.
     */
    public JSONObject onActivate() {
        return getInitJson();
    }

    /**
     * @return A JSONObject containing service description and initial state.
     */
    protected abstract JSONObject getInitJson();
    //endregion

    //region Methods
    /**
     * Marks the service as active and adds the JsApiMediator. If not already active, raises the onActivate implementation.
     * @param jsApiMediator The JsApiMediator mediating a specific WebView.
     * @return A JSONObject containing service description and initial state.
     */
    public JSONObject activate(JsApiMediator jsApiMediator) {
        JSONObject result;

        // The mediator is stored before the active check, so it receives updates whether or not
        // this call is the first activation.
        _mediators.add(jsApiMediator);

        if (!_active) {
            _active = true;
            result = onActivate();
        } else {
            result = getInitJson();
        }

        return result;
    }

    /**
     * Process actions dispatched by the JS clients that use the api.js framework.
     * @param action A JsApiAction indicating what was received.
     */
    public void processAction(JsApiAction action) {
        // call out to protected methods to handle actions processed into different categories.
        if(action.action.equals("add")) {
            // add and call do nothing in this class; subclasses override them to act on actions.
            add(action);
        } else if(action.action.equals("call")) {
            call(action);
        } else {
            // unknown action, so we should notify that it's unsupported. At this stage it's just a message.
            DpsLog.w(DpsLogCategory.JS_BRIDGE, "Unknown JS action: %s", action.action);
        }
    }
    //endregion

    //region Helper Methods
    protected void add(JsApiAction action) {
    }

    protected void call(JsApiAction action) {
    }

    /**
     * Sends an update at the service's path to all mediators.
     *
     * @param updateJson A JSONObject containing the update
     */
    protected void sendUpdate(JSONObject updateJson) {
        sendUpdate(updateJson, null);
    }

    /**
     * Sends an update to all mediators, at the service's path extended by the given sub path.
     *
     * @param updateJson A JSONObject containing the update
     * @param subPath The sub path at which the update occurs.
     */
    protected void sendUpdate(JSONObject updateJson, String subPath) {
        // Updates sent before the first activation are dropped.
        if(_active) {
            String fullPath = getName();

            if(!Strings.isNullOrEmpty(subPath)) {
                // For example, the name libraryService with subPath folioMap gives
                // libraryService.folioMap. A null or empty subPath leaves just the name.
                fullPath = fullPath + "." + subPath;
            }

            for (JsApiMediator jsApiMediator : _mediators) {
                jsApiMediator.sendJsonUpdate(updateJson, fullPath);
            }
        }
    }
    //endregion
}
