/*
 * Supplies Dagger with LibraryModel objects that get dependencies in two ways: two through the
 * constructor and seven through package-private fields. attach resolves all nine keys through the
 * linker, and getDependencies sorts them into constructor (get) and members sets so the graph can
 * be checked. get calls the constructor with the resolved arguments and then runs injectMembers on
 * the new object. attach must run before get, since every binding field starts out null.
 */
package com.quaronia.popmovie.library.model;

import com.quaronia.popmovie.auth.AuthenticationProvider;
import com.quaronia.popmovie.configuration.SettingsService;
import com.quaronia.popmovie.library.operation.OperationFactory;
import com.quaronia.popmovie.model.FolioFactory;
import com.quaronia.popmovie.persistence.PersistenceManager;
import com.quaronia.popmovie.signal.SignalFactory;
import com.quaronia.popmovie.utils.AssetUtils;
import com.quaronia.popmovie.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LibraryModel$$InjectAdapter extends Binding<LibraryModel> implements Provider<LibraryModel>,
        MembersInjector<LibraryModel> {
    /**
     * The parameter_ bindings feed the constructor in get, while the field_ bindings feed the
     * field assignments in injectMembers.
     */
    private Binding<SignalFactory> parameter_signalFactory;
    private Binding<AuthenticationProvider> parameter_authenticationProvider;
    private Binding<PersistenceManager> field__persistenceManager;
    private Binding<OperationFactory> field__operationFactory;
    private Binding<BackgroundExecutor> field__executor;
    private Binding<SignalFactory> field__signalFactory;
    private Binding<FolioFactory> field__folioFactory;
    private Binding<AssetUtils> field__assetUtils;
    private Binding<SettingsService> field__settingsService;

    public LibraryModel$$InjectAdapter() {
        super("com.quaronia.popmovie.library.model.LibraryModel", "members/com.quaronia.popmovie.library.model.LibraryModel", true, LibraryModel.class);
    }

    @Override
    public void attach(Linker linker) {
        parameter_signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.quaronia.popmovie.signal.SignalFactory", LibraryModel.class);
        parameter_authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("com.quaronia.popmovie.auth.AuthenticationProvider", LibraryModel.class);
        field__persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.quaronia.popmovie.persistence.PersistenceManager", LibraryModel.class);
        field__operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.quaronia.popmovie.library.operation.OperationFactory", LibraryModel.class);
        field__executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.quaronia.popmovie.utils.concurrent.BackgroundExecutor", LibraryModel.class);
        // Asks for the same SignalFactory key a second time. The model receives it both as a
        // constructor argument and in its _signalFactory field.
        field__signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.quaronia.popmovie.signal.SignalFactory", LibraryModel.class);
        field__folioFactory = (Binding<FolioFactory>) linker.requestBinding("com.quaronia.popmovie.model.FolioFactory", LibraryModel.class);
        field__assetUtils = (Binding<AssetUtils>) linker.requestBinding("com.quaronia.popmovie.utils.AssetUtils", LibraryModel.class);
        field__settingsService = (Binding<SettingsService>) linker.requestBinding("com.quaronia.popmovie.configuration.SettingsService", LibraryModel.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Only the constructor arguments go into getBindings. Everything assigned after
        // construction is a members-injection dependency.
        getBindings.add(parameter_signalFactory);
        getBindings.add(parameter_authenticationProvider);
        injectMembersBindings.add(field__persistenceManager);
        injectMembersBindings.add(field__operationFactory);
        injectMembersBindings.add(field__executor);
        injectMembersBindings.add(field__signalFactory);
        injectMembersBindings.add(field__folioFactory);
        injectMembersBindings.add(field__assetUtils);
        injectMembersBindings.add(field__settingsService);
    }

    @Override
    public LibraryModel get() {
        // The constructor runs before any field is set, so the model's constructor (which
        // registers an authentication handler) can use only its two arguments, not the injected
        // fields.
        LibraryModel result = new LibraryModel(parameter_signalFactory.get(), parameter_authenticationProvider.get());
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(LibraryModel object) {
        // Each assignment stands alone, so their order does not matter. All seven must be set
        // before the model is used, because its methods read these fields without null checks.
        object._persistenceManager = field__persistenceManager.get();
        object._operationFactory = field__operationFactory.get();
        object._executor = field__executor.get();
        object._signalFactory = field__signalFactory.get();
        object._folioFactory = field__folioFactory.get();
        object._assetUtils = field__assetUtils.get();
        object._settingsService = field__settingsService.get();
    }

}
