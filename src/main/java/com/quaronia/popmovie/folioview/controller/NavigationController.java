/*
 * Keeps a stack of scroll positions for going back within one folio. goToArticle pushes the
 * position being left and moves the folio; goToLastSavedPosition pops it back; each fires its own
 * signal after the change. setCurrentFolio must be called first, since the other methods use the
 * stored folio.
 */
package com.quaronia.popmovie.folioview.controller;

import android.content.Intent;

import com.quaronia.popmovie.MainApplication;
import com.quaronia.popmovie.library.LibraryActivity;
import com.quaronia.popmovie.model.Folio;
import com.quaronia.popmovie.model.ScrollPosition;
import com.quaronia.popmovie.signal.Signal;
import com.quaronia.popmovie.signal.SignalFactory;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Moves the reader through the current folio, whose scroll position is where it is read. Going
 * to an article saves the position left, so the reader can go back to it.
 */
@Singleton
public class NavigationController {

    private final SignalFactory.SignalImpl<Void> _newPositionSavedSignal;
    private final SignalFactory.SignalImpl<Void> _navigatedBackSignal;
    /**
     * Most recent position on top; cleared whenever the folio changes, since positions belong to
     * one folio.
     */
    private final Deque<ScrollPosition> _savedPositions = new ArrayDeque<ScrollPosition>();
    private Folio _folio;

    @Inject
    public NavigationController(SignalFactory signalFactory) {
        _newPositionSavedSignal = signalFactory.createSignal();
        _navigatedBackSignal = signalFactory.createSignal();
    }

    /**
     * The beginning of a right-bound folio is its last article.
     */
    public synchronized void setCurrentFolio(Folio folio) {
        _folio = folio;
        _savedPositions.clear();
        // Only a folio still at BEGINNING is moved, so an existing reading place is kept; with
        // five articles it goes to index 4.
        if (folio.isRightBinding() && folio.getScrollPosition().equals(ScrollPosition.BEGINNING)) {
            folio.setScrollPosition(new ScrollPosition(folio.getArticles().size() - 1));
        }
    }

    public void goToArticle(int index) {
        synchronized (this) {
            // The current position is pushed even when index equals it, so every call adds one
            // back step.
            _savedPositions.push(_folio.getScrollPosition());
            _folio.setScrollPosition(new ScrollPosition(index));
        }
        // Signals fire after leaving the lock, so listeners run without holding this object's
        // monitor.
        _newPositionSavedSignal.dispatch(null);
    }

    public synchronized boolean canGoToPreviousReadingPosition() {
        return !_savedPositions.isEmpty();
    }

    public void goToLastSavedPosition() {
        synchronized (this) {
            // With nothing saved, the position stays and no signal fires.
            if (_savedPositions.isEmpty()) {
                return;
            }
            _folio.setScrollPosition(_savedPositions.pop());
        }
        _navigatedBackSignal.dispatch(null);
    }

    public Signal<Void> getNewPositionSavedSignal() {
        return _newPositionSavedSignal;
    }

    public Signal<Void> getNavigatedBackSignal() {
        return _navigatedBackSignal;
    }

    public void gotoLibrary() {
        // The application context is not an activity, so NEW_TASK is required to start an activity
        // from it; CLEAR_TOP reuses a library activity already in the task and finishes those
        // above it.
        MainApplication.getAppContext().startActivity(new Intent(MainApplication.getAppContext(), LibraryActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
