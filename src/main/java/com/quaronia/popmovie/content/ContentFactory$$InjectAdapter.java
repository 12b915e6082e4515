/*
 * Supplies ContentFactory instances to Dagger's object graph and fills their injected fields. The
 * constructor registers the provide and members keys. The Linker then calls attach to resolve one
 * binding per dependency, and getDependencies reports those bindings back to the graph. get builds
 * an object and injectMembers copies each binding's value into the matching field. attach must run
 * before get or injectMembers, because every binding field is null until then.
 */
package com.quaronia.popmovie.content;

import com.quaronia.popmovie.folioview.controller.FolioViewUtils;
import com.quaronia.popmovie.folioview.model.FolioViewModel;
import com.quaronia.popmovie.image.BitmapFactory;
import com.quaronia.popmovie.pdf.PdfManager;
import com.quaronia.popmovie.signal.SignalFactory;
import com.quaronia.popmovie.utils.ActivityLifecycleService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * <p/>
 * Injects member variables of a ContentFactory.
 */
public final class ContentFactory$$InjectAdapter extends Binding<ContentFactory> implements MembersInjector<ContentFactory>, Provider<ContentFactory> {
  /**
   * Each field holds the resolved binding for one ContentFactory dependency. All seven stay null
   * until attach runs.
   */
  private Binding<RendererFactory> _rendererFactory;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<PdfManager> _pdfManager;
  private Binding<FolioViewModel> _folioViewModel;
  private Binding<SignalFactory> _signalFactory;
  private Binding<ActivityLifecycleService> _activityLifecycleService;

  public ContentFactory$$InjectAdapter() {
    // The first key is the provide key and the second the members-injection key. The true flag
    // marks the binding as a singleton, matching @Singleton on ContentFactory, so the graph hands
    // out one shared instance.
    super("com.quaronia.popmovie.content.ContentFactory", "members/com.quaronia.popmovie.content.ContentFactory", true, ContentFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    // ContentFactory.class is passed as the requiring class, so a dependency that cannot be
    // resolved is reported against ContentFactory.
    _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("com.quaronia.popmovie.content.RendererFactory", ContentFactory.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.quaronia.popmovie.folioview.controller.FolioViewUtils", ContentFactory.class);
    _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.quaronia.popmovie.image.BitmapFactory", ContentFactory.class);
    _pdfManager = (Binding<PdfManager>) linker.requestBinding("com.quaronia.popmovie.pdf.PdfManager", ContentFactory.class);
    _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("com.quaronia.popmovie.folioview.model.FolioViewModel", ContentFactory.class);
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.quaronia.popmovie.signal.SignalFactory", ContentFactory.class);
    _activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("com.quaronia.popmovie.utils.ActivityLifecycleService", ContentFactory.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectedBindings, Set<Binding<?>> dependentBindings) {
    // All seven bindings count as dependencies of this binding, which lets the graph link and
    // check them before it provides a ContentFactory.
    dependentBindings.add(_rendererFactory);
    dependentBindings.add(_folioViewUtils);
    dependentBindings.add(_bitmapFactory);
    dependentBindings.add(_pdfManager);
    dependentBindings.add(_folioViewModel);
    dependentBindings.add(_signalFactory);
    dependentBindings.add(_activityLifecycleService);
  }

  @Override
  public ContentFactory get() {
    ContentFactory result = new ContentFactory();
    // Fields are assigned only after the no-argument constructor returns, so the constructor
    // cannot use any injected field.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ContentFactory object) {
    // Each get() follows that dependency's own binding, so it may build a new object or return a
    // shared one.
    object._rendererFactory = _rendererFactory.get();
    object._folioViewUtils = _folioViewUtils.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._pdfManager = _pdfManager.get();
    object._folioViewModel = _folioViewModel.get();
    object._signalFactory = _signalFactory.get();
    object._activityLifecycleService = _activityLifecycleService.get();
  }
}
