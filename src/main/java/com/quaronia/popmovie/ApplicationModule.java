/*
 * Builds the app's Dagger object graph. The injects list names the classes the graph may create or
 * inject as entry points. The one provider method binds the AuthenticationProvider interface to
 * the EntitlementService instance the graph already makes, so code that asks for the interface and
 * code that signs in share one ticket store and one change signal.
 */
package com.quaronia.popmovie;

import com.quaronia.popmovie.auth.AuthenticationProvider;
import com.quaronia.popmovie.configuration.SettingsService;
import com.quaronia.popmovie.content.ContentFactory;
import com.quaronia.popmovie.entitlement.DirectEntitlementParser;
import com.quaronia.popmovie.entitlement.DirectEntitlementService;
import com.quaronia.popmovie.entitlement.EntitlementService;
import com.quaronia.popmovie.folioview.FolioActivity;
import com.quaronia.popmovie.folioview.model.FolioViewModel;
import com.quaronia.popmovie.jsapi.LibraryApiMediator;
import com.quaronia.popmovie.jsapi.ReadingApiMediator;
import com.quaronia.popmovie.library.LibraryActivity;
import com.quaronia.popmovie.library.PreviewCachingStrategyFactory;
import com.quaronia.popmovie.library.model.LibraryModel;
import com.quaronia.popmovie.library.operation.OperationFactory;
import com.quaronia.popmovie.persistence.PersistenceManager;
import com.quaronia.popmovie.persistence.UpgradeHelper;

import dagger.Module;
import dagger.Provides;

/**
 * Dagger 1 lets ObjectGraph.get and inject work only on types listed here, which is why
 * UpgradeHelper, fetched directly in MainApplication.onCreate, must stay in the list.
 */
@Module(injects = {
        ContentFactory.class,
        DirectEntitlementParser.class,
        DirectEntitlementService.class,
        EntitlementService.class,
        FolioActivity.class,
        FolioViewModel.class,
        LibraryActivity.class,
        LibraryApiMediator.class,
        LibraryModel.class,
        OperationFactory.class,
        PersistenceManager.class,
        PreviewCachingStrategyFactory.class,
        ReadingApiMediator.class,
        SettingsService.class,
        UpgradeHelper.class
})
public class ApplicationModule {

    // EntitlementService is a singleton, so every AuthenticationProvider injected is that same
    // object.
    @Provides
    AuthenticationProvider provideAuthenticationProvider(EntitlementService entitlementService) {
        return entitlementService;
    }
}
