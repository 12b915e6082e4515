/*
 * Creates the reading screen's controllers, passing them the singletons injected into its fields;
 * their constructors are package-private, so outside this package they come only from here.
 */
package com.quaronia.popmovie.folioview.controller;

import android.app.Activity;

import com.quaronia.popmovie.content.ContentFactory;
import com.quaronia.popmovie.model.Folio;
import com.quaronia.popmovie.utils.concurrent.ThreadUtils;
import com.quaronia.popmovie.utils.factories.ViewFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ViewControllerFactory {

    /**
     * Set by the injector after construction, so they are ready for the create methods but not
     * inside the constructor.
     */
    @Inject ViewFactory _viewFactory;
    @Inject ContentFactory _contentFactory;
    @Inject NavigationController _navigationController;
    @Inject ThreadUtils _threadUtils;

    @Inject
    public ViewControllerFactory() {
    }

    public HudViewController createHudViewController(Activity activity, Folio folio) {
        return new HudViewController(activity, _threadUtils);
    }

    public FolioViewController createFolioController(Folio folio, Activity activity) {
        return new FolioViewController(folio, activity, _viewFactory, _contentFactory, _navigationController, _threadUtils);
    }
}
