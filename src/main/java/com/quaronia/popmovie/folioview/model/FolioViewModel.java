/*
 * Holds the folio being read and the screen orientation, each guarded by this object's lock.
 * Setting a different folio fires a signal with the old and new folio. getOrientationToRequest
 * works out, from the current folio's articles, which orientations to ask for.
 */
package com.quaronia.popmovie.folioview.model;

import com.quaronia.popmovie.foliomodel.SupportedOrientations;
import com.quaronia.popmovie.model.Article;
import com.quaronia.popmovie.model.Folio;
import com.quaronia.popmovie.model.Orientation;
import com.quaronia.popmovie.signal.ChangeSignalMessage;
import com.quaronia.popmovie.signal.Signal;
import com.quaronia.popmovie.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The folio being read and the orientation it is shown in.
 */
@Singleton
public class FolioViewModel {

    private final SignalFactory.SignalImpl<ChangeSignalMessage<Folio>> _currentFolioChangedSignal;
    private Folio _currentFolio;
    private Orientation _currentOrientation;

    @Inject
    public FolioViewModel(SignalFactory signalFactory) {
        _currentFolioChangedSignal = signalFactory.createSignal();
    }

    public synchronized Folio getCurrentFolio() {
        return _currentFolio;
    }

    public void setCurrentFolio(Folio folio) {
        Folio old;
        synchronized (this) {
            old = _currentFolio;
            _currentFolio = folio;
        }
        // Compared by reference, so setting the same folio again fires nothing; the signal fires
        // outside the lock.
        if (old != folio) {
            _currentFolioChangedSignal.dispatch(new ChangeSignalMessage<Folio>(old, folio));
        }
    }

    public Signal<ChangeSignalMessage<Folio>> getCurrentFolioChangedSignal() {
        return _currentFolioChangedSignal;
    }

    public synchronized Orientation getCurrentOrientation() {
        return _currentOrientation;
    }

    public synchronized void setCurrentOrientation(Orientation orientation) {
        _currentOrientation = orientation;
    }

    /**
     * The orientations that all the current folio's articles support.
     */
    public SupportedOrientations getOrientationToRequest() {
        boolean portrait = true;
        boolean landscape = true;
        // Requires a current folio. Each flag stays true only while every article allows that
        // orientation; with no articles both stay true and BOTH is returned.
        for (Article article : getCurrentFolio().getArticles()) {
            SupportedOrientations orientations = article.getOrientations();
            portrait &= orientations == SupportedOrientations.PORTRAIT_ONLY || orientations == SupportedOrientations.BOTH;
            landscape &= orientations == SupportedOrientations.LANDSCAPE_ONLY || orientations == SupportedOrientations.BOTH;
        }
        // One PORTRAIT_ONLY article plus one BOTH gives PORTRAIT_ONLY, while PORTRAIT_ONLY plus
        // LANDSCAPE_ONLY gives NONE.
        if (portrait) {
            return landscape ? SupportedOrientations.BOTH : SupportedOrientations.PORTRAIT_ONLY;
        }
        return landscape ? SupportedOrientations.LANDSCAPE_ONLY : SupportedOrientations.NONE;
    }
}
