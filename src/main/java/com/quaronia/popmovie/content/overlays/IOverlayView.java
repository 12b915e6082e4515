/*
 * Content shown as an overlay, whose data identifies it by a string id.
 */
package com.quaronia.popmovie.content.overlays;

import com.quaronia.popmovie.content.IContent;

public interface IOverlayView extends IContent {

    class OverlayData {
        public final String id;

        public OverlayData(String id) {
            this.id = id;
        }
    }

    OverlayData getData();
}
