/*
 * Bridges one WebView to a set of named JsApiService objects and carries JSON both ways. Page
 * JavaScript calls out with one event object or an array of them. processJson records the bridge
 * location, answers the ready event by activating every service and sending their initial state,
 * and routes each action to the service whose name matches its destination. All output goes
 * through sendToBridge, which posts a javascript: URL to the WebView. The ready and actions event
 * types come from subclass overrides.
 */
package com.quaronia.popmovie.jsapi;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.quaronia.popmovie.MainApplication;
import com.quaronia.popmovie.debug.log.DpsLog;
import com.quaronia.popmovie.debug.log.DpsLogCategory;
import com.quaronia.popmovie.utils.Version;
import com.quaronia.popmovie.utils.concurrent.ThreadUtils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Base class for the service mediating the communication over the JS API Bridge.
 */
public class JsApiMediator {

    // Controls how large the JSON string of the message has to be before sending it over the JS
    // API bridge in chunks.
    public static int MESSAGE_CHUNK_SIZE = 1024 * 1024;

    @Inject ThreadUtils _threadUtils;

    protected Map<String, JsApiService> _services = new LinkedHashMap<String, JsApiService>();

    private String _bridgeLocation = null;
    private Version _apiVersion = null;
    private String _apiId = null;
    private Boolean _canSendPartialInput = null;
    private WebView _webView = null;

    public JsApiMediator(WebView webView) {
        _webView = webView;
        // Injection has to happen here because subclasses such as LibraryApiMediator read their
        // injected service fields as soon as super(webView) returns.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @JavascriptInterface
    public void out(String json) {
        try {
            // A top-level array is treated as a batch of events handled in order. Any other JSON
            // value, such as a bare string, is ignored without logging.
            Object value = new JSONTokener(json).nextValue();
            if (value instanceof JSONArray){
                JSONArray jsonArray = (JSONArray)value;
                int jsonLength = jsonArray.length();
                for (int i=0; i < jsonLength; i++){
                    // A JSONException from any element ends the batch, so later elements are
                    // dropped and the whole input is logged.
                    processJson(jsonArray.getJSONObject(i));
                }

            } else if (value instanceof JSONObject) {
                processJson((JSONObject) value);
            }

        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, "Can't parse JSON data from bridge: %s", json);
        }
    }

    public void sendJsonUpdate(JSONObject json, String path){
        try{
            // The path is written into the caller's object, which is then sent as a one-element
            // array of type _update.
            json.put("path", path);
            JSONArray updateArray = new JSONArray();
            updateArray.put(json);
            sendToBridge(updateArray, "_update");
        } catch (JSONException e){
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
    }

    /**
     * Gets the event type indicating the bridge API is ready.
     * This needs to be overridden in the subclass.
     */
    protected String getJsApiReadyEventType(){
        return "";
    }

    /**
     * Gets the event type containing a list of actions.
     * This needs to be overridden in the subclass.
     */
    protected String getJsApiActionsEventType(){
        return "";
    }

    /**
     * Services are visited in the map's insertion order. A null init JSON is left out, and the
     * array is sent even when it ends up empty.
     */
    private void initializeServices() {
        JSONArray initJson = new JSONArray();
        for (JsApiService service : _services.values()) {
            JSONObject serviceInitJson = service.activate(this);
            if (serviceInitJson != null) {
                initJson.put(serviceInitJson);
            }
        }

        sendToBridge(initJson, "_initialize");
    }

    private void processJson(JSONObject json) throws JSONException {
        JSONObject event = json.getJSONObject("event");
        String eventType = event.getString("type");
        // BridgeInitialized has to arrive before the ready event, because the initialization
        // output is addressed through the bridge location stored here.
        if (eventType.equals("BridgeInitialized")) {
            // The location is used to send output back over the bridge.
            _bridgeLocation = event.getString("bridgeLocation");
        } else if (eventType.equals(getJsApiReadyEventType())) {
            _apiVersion = Version.fromString(event.getString("version"));
            _apiId = event.getString("id");

            DpsLog.v(DpsLogCategory.JS_BRIDGE, "%s: version: %s id: %s", getJsApiReadyEventType(), _apiVersion, _apiId);

            initializeServices();

        } else if (eventType.equals(getJsApiActionsEventType())) {
            JSONArray actions = event.getJSONArray("actions");

            int actionsLength = actions.length();
            for (int i = 0; i < actionsLength; i++) {
                JsApiAction action = new JsApiAction(actions.getJSONObject(i));
                // Actions whose destination names no registered service are dropped silently.
                if (_services.containsKey(action.getDestination())) {
                    _services.get(action.getDestination()).processAction(action);
                }
            }


        }
    }


    /**
     * Only API versions newer than 1.0 can handle partial input.
     *
     * @return Whether it can send partial input or must do it all or nothing.
     *
     */
    private boolean canSendPartialInput(){
        // The value is computed once and cached, so it reflects the API version known at the first
        // send. For example, a version above 1.0 gives true and 1.0 itself gives false.
        if (_canSendPartialInput == null){
            _canSendPartialInput = _apiVersion.compareTo(new Version(1, 0)) > 0;
        }

        return _canSendPartialInput;
    }

    private void sendToBridge(JSONArray json, final String type) {
        final String fullJson = json.toString();
        if (canSendPartialInput() && fullJson.length() > MESSAGE_CHUNK_SIZE) {

        }

        // WebView methods must run on the UI thread, but bridge calls arrive on another thread, so
        // the load is posted.
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With bridge location bridge and type _initialize this produces
                // javascript:bridge.input([...],'_initialize'), with the JSON text inlined as a
                // JavaScript literal.
                _webView.loadUrl(String.format(Locale.US, "javascript:%s.input(%s,'%s')", _bridgeLocation, fullJson, type));
            }
        });
    }

    public String getId(){
        return _apiId;
    }

}
