/*
 * Supplies Dagger's runtime graph with ready-made PreviewCachingStrategyFactory objects. attach
 * asks the linker for the FolioPreviewProvider binding, and getDependencies reports it as a
 * members-injection dependency. get then builds the object through the no-argument constructor and
 * fills its field through injectMembers. attach must run before get or injectMembers, because the
 * binding field stays null until then.
 */
package com.quaronia.popmovie.library;

import com.quaronia.popmovie.library.preview.FolioPreviewProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PreviewCachingStrategyFactory$$InjectAdapter extends Binding<PreviewCachingStrategyFactory>
        implements Provider<PreviewCachingStrategyFactory>, MembersInjector<PreviewCachingStrategyFactory> {
    private Binding<FolioPreviewProvider> _folioPreviewProvider;

    public PreviewCachingStrategyFactory$$InjectAdapter() {
        // Dagger 1's Binding constructor takes the provider key, the members key, a singleton flag
        // and the requiring class; the flag is true here, matching the @Singleton annotation on
        // the class.
        super("com.quaronia.popmovie.library.PreviewCachingStrategyFactory", "members/com.quaronia.popmovie.library.PreviewCachingStrategyFactory", true, PreviewCachingStrategyFactory.class);
    }

    @Override
    public void attach(Linker linker) {
        _folioPreviewProvider = (Binding<FolioPreviewProvider>) linker.requestBinding("com.quaronia.popmovie.library.preview.FolioPreviewProvider", PreviewCachingStrategyFactory.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // The dependency goes in the members set, not the get set, because the constructor takes
        // no arguments and the provider is set on the field afterwards.
        injectMembersBindings.add(_folioPreviewProvider);
    }

    @Override
    public PreviewCachingStrategyFactory get() {
        PreviewCachingStrategyFactory result = new PreviewCachingStrategyFactory();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PreviewCachingStrategyFactory object) {
        // Writes the package-private field directly, which works because this class is in the same
        // package.
        object._folioPreviewProvider = _folioPreviewProvider.get();
    }

}
