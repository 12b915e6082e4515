package com.quaronia.popmovie;

import com.quaronia.popmovie.auth.AuthenticationProvider;
import com.quaronia.popmovie.configuration.SettingsService;
import com.quaronia.popmovie.entitlement.DirectEntitlementParser;
import com.quaronia.popmovie.entitlement.DirectEntitlementService;
import com.quaronia.popmovie.entitlement.EntitlementService;

import dagger.Module;
import dagger.Provides;

@Module(library = true, injects = {
        DirectEntitlementParser.class,
        DirectEntitlementService.class,
        EntitlementService.class,
        SettingsService.class
})
public class ApplicationModule {

    @Provides
    AuthenticationProvider provideAuthenticationProvider(EntitlementService entitlementService) {
        return entitlementService;
    }
}
