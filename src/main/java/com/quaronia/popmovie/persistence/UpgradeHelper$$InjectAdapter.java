/*
 * Lets the Dagger object graph create and fill an UpgradeHelper without reflection. The linker
 * first calls attach, which looks up a binding for each of the four injected fields by its fully
 * qualified type key. After that, get and injectMembers read those bindings, so neither may run
 * before attach has set them.
 */
package com.quaronia.popmovie.persistence;

import com.quaronia.popmovie.entitlement.EntitlementService;
import com.quaronia.popmovie.utils.FileUtils;
import com.quaronia.popmovie.utils.SharedPreferencesFactory;
import com.quaronia.popmovie.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class UpgradeHelper$$InjectAdapter extends Binding<UpgradeHelper>
        implements MembersInjector<UpgradeHelper>, Provider<UpgradeHelper> {
    private Binding<SharedPreferencesFactory> _sharedPreferencesFactory;
    private Binding<EntitlementService> _entitlementService;
    private Binding<FileUtils> _fileUtils;
    private Binding<BackgroundExecutor> _backgroundExecutor;

    public UpgradeHelper$$InjectAdapter() {
        // The first key serves provisions of UpgradeHelper and the second serves members
        // injection; true marks the binding as a singleton, matching the @Singleton annotation on
        // the class.
        super("com.quaronia.popmovie.persistence.UpgradeHelper", "members/com.quaronia.popmovie.persistence.UpgradeHelper", true, UpgradeHelper.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        _sharedPreferencesFactory = (Binding<SharedPreferencesFactory>) linker.requestBinding("com.quaronia.popmovie.utils.SharedPreferencesFactory", UpgradeHelper.class);
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.quaronia.popmovie.entitlement.EntitlementService", UpgradeHelper.class);
        _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.quaronia.popmovie.utils.FileUtils", UpgradeHelper.class);
        _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.quaronia.popmovie.utils.concurrent.BackgroundExecutor", UpgradeHelper.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All four dependencies go into the members-injection set and none into getBindings,
        // because construction uses the no-argument constructor and every dependency arrives
        // through a field.
        injectMembersBindings.add(_sharedPreferencesFactory);
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_fileUtils);
        injectMembersBindings.add(_backgroundExecutor);
    }

    @Override
    public UpgradeHelper get() {
        // Builds the object with the no-argument constructor and then fills its fields, so the
        // instance is complete only after injectMembers returns.
        UpgradeHelper result = new UpgradeHelper();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(UpgradeHelper object) {
        object._sharedPreferencesFactory = _sharedPreferencesFactory.get();
        object._entitlementService = _entitlementService.get();
        object._fileUtils = _fileUtils.get();
        object._backgroundExecutor = _backgroundExecutor.get();
    }
}
