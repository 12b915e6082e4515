/*
 * Builds each operation with the services it needs, which are injected once into this singleton.
 * Operations come back constructed but not started; callers start them. The library model comes
 * either from the caller or from a Provider at build time. The content resolver for parsing comes
 * from the application context.
 */
package com.quaronia.popmovie.library.operation;

import com.quaronia.popmovie.MainApplication;
import com.quaronia.popmovie.configuration.SettingsService;
import com.quaronia.popmovie.entitlement.EntitlementService;
import com.quaronia.popmovie.foliomodel.parser.FolioXmlReader;
import com.quaronia.popmovie.library.model.LibraryModel;
import com.quaronia.popmovie.model.Folio;
import com.quaronia.popmovie.purchasing.PurchasingService;
import com.quaronia.popmovie.signal.Signal;
import com.quaronia.popmovie.utils.HttpUtils;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Makes the operations; all but the folio parse change the library's state. All are owned by the
 * library model.
 */
@Singleton
public class OperationFactory {

    /**
     * A Provider rather than the model itself, so the model is looked up on each get call rather
     * than at injection.
     */
    @Inject Provider<LibraryModel> _libraryModel;
    @Inject EntitlementService _entitlementService;
    @Inject SettingsService _settingsService;
    @Inject HttpUtils _httpUtils;
    @Inject FolioXmlReader _folioXmlReader;

    @Inject
    public OperationFactory() {
    }

    /**
     * Uses the model passed in, not the injected provider, as both owner and target.
     */
    public LibraryUpdate createUpdate(LibraryModel libraryModel) {
        return new LibraryUpdate(libraryModel, _settingsService, _httpUtils, _folioXmlReader);
    }

    /**
     * The handler, when not null, hears when the sign-in's work is done.
     */
    public SignIn createSignIn(String username, String password, Signal.Handler<Operation<Void>> workDoneHandler) {
        SignIn signIn = new SignIn(_libraryModel.get(), _entitlementService, username, password);
        // Attached before the operation is returned, so it is in place before any start can
        // dispatch.
        if (workDoneHandler != null) {
            signIn.getWorkDoneSignal().add(workDoneHandler);
        }
        return signIn;
    }

    public SignOut createSignOut() {
        return new SignOut(_libraryModel.get(), _entitlementService);
    }

    public Subscribe createSubscribe(LibraryModel libraryModel, String subscriptionId, PurchasingService.PurchaseResponse response) {
        return new Subscribe(libraryModel, subscriptionId, response);
    }

    public FolioParse createFolioParse(Folio folio, int focusIndex) {
        // Owned by the model, so it registers and completes like the others, though it is not
        // state-changing.
        return new FolioParse(_libraryModel.get(), folio, focusIndex, _folioXmlReader,
                MainApplication.getAppContext().getContentResolver());
    }
}
