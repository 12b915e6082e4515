/*
 * Categories for DpsLog; each constant's name is the log tag used.
 */
package com.quaronia.popmovie.debug.log;

public enum DpsLogCategory {
    FOLIO_VIEW, FOLIO_CONTROLLER, FOLIO_VIEWMODEL, DATABASE, ACTIVITY, MODEL, JS_BRIDGE, HTML, ENTITLEMENT
}
