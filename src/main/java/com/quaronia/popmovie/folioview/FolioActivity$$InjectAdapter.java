/*
 * Links FolioActivity into the Dagger 1 object graph by field injection. attach asks the Linker
 * for one binding per injected field, plus the members binding of DpsActivity. getDependencies
 * reports those bindings so the graph can check and link them. injectMembers copies each binding's
 * value into the matching activity field, then hands the object to the supertype binding. attach
 * must run before getDependencies, get or injectMembers, because every binding field stays null
 * until then. get builds a fresh activity with the no-argument constructor each time, because the
 * binding is registered as non-singleton.
 */
package com.quaronia.popmovie.folioview;

import com.quaronia.popmovie.content.ContentFactory;
import com.quaronia.popmovie.content.MediaPlaybackManager;
import com.quaronia.popmovie.content.RendererFactory;
import com.quaronia.popmovie.foliomodel.parser.FolioXmlReader;
import com.quaronia.popmovie.folioview.controller.NavigationController;
import com.quaronia.popmovie.folioview.controller.ViewControllerFactory;
import com.quaronia.popmovie.folioview.gesture.FolioViewGestureDetector;
import com.quaronia.popmovie.folioview.gesture.FolioViewGestureListener;
import com.quaronia.popmovie.folioview.model.FolioViewModel;
import com.quaronia.popmovie.image.BitmapFactory;
import com.quaronia.popmovie.image.BitmapPool;
import com.quaronia.popmovie.library.model.LibraryModel;
import com.quaronia.popmovie.library.operation.OperationFactory;
import com.quaronia.popmovie.pdf.PdfManager;
import com.quaronia.popmovie.persistence.PersistenceManager;
import com.quaronia.popmovie.utils.DeviceUtils;
import com.quaronia.popmovie.utils.DpsActivity;
import com.quaronia.popmovie.utils.StorageUtils;
import com.quaronia.popmovie.utils.concurrent.BackgroundExecutor;
import com.quaronia.popmovie.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for members of {@link com.quaronia.popmovie.folioview.FolioActivity}.
 */
public final class FolioActivity$$InjectAdapter extends Binding<FolioActivity>
    implements MembersInjector<FolioActivity>, Provider<FolioActivity> {
  /**
   * Each field holds the resolved binding for the FolioActivity field of the same name, set only
   * by attach and read by getDependencies and injectMembers.
   */
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<NavigationController> _navigationController;
  private Binding<ContentFactory> _contentFactory;
  private Binding<FolioXmlReader> _folioXmlReader;
  private Binding<ViewControllerFactory> _controllerFactory;
  private Binding<LibraryModel> _libraryModel;
  private Binding<OperationFactory> _operationFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<FolioViewModel> _viewModel;
  private Binding<RendererFactory> _rendererFactory;
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<BitmapPool> _bitmapPool;
  private Binding<PdfManager> _pdfManager;
  private Binding<MediaPlaybackManager> _mediaPlaybackManager;
  private Binding<PersistenceManager> _persistenceManager;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<StorageUtils> _storageUtils;
  private Binding<FolioViewGestureDetector> _gestureDetector;
  private Binding<FolioViewGestureListener> _gestureListener;
  /**
   * This is the members-injection binding of the superclass, used to fill the fields FolioActivity
   * inherits from DpsActivity after its own fields are set.
   */
  private Binding<DpsActivity> supertype;

  public FolioActivity$$InjectAdapter() {
    // Registers under two keys: the plain class name, used when an instance is requested, and the
    // members/ prefixed name, used when only fields are injected. false marks it as non-singleton,
    // and the class is recorded for error messages.
    super("com.quaronia.popmovie.folioview.FolioActivity", "members/com.quaronia.popmovie.folioview.FolioActivity", false, FolioActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified type names with no qualifier, so each one must match a binding of
    // exactly that type in the graph. Passing FolioActivity.class lets a missing-binding error
    // name the class that needed it.
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.quaronia.popmovie.utils.DeviceUtils", FolioActivity.class);
    _navigationController = (Binding<NavigationController>) linker.requestBinding("com.quaronia.popmovie.folioview.controller.NavigationController", FolioActivity.class);
    _contentFactory = (Binding<ContentFactory>) linker.requestBinding("com.quaronia.popmovie.content.ContentFactory", FolioActivity.class);
    _folioXmlReader = (Binding<FolioXmlReader>) linker.requestBinding("com.quaronia.popmovie.foliomodel.parser.FolioXmlReader", FolioActivity.class);
    _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("com.quaronia.popmovie.folioview.controller.ViewControllerFactory", FolioActivity.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.quaronia.popmovie.library.model.LibraryModel", FolioActivity.class);
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.quaronia.popmovie.library.operation.OperationFactory", FolioActivity.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.quaronia.popmovie.utils.concurrent.BackgroundExecutor", FolioActivity.class);
    _viewModel = (Binding<FolioViewModel>) linker.requestBinding("com.quaronia.popmovie.folioview.model.FolioViewModel", FolioActivity.class);
    _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("com.quaronia.popmovie.content.RendererFactory", FolioActivity.class);
    _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.quaronia.popmovie.image.BitmapFactory", FolioActivity.class);
    _bitmapPool = (Binding<BitmapPool>) linker.requestBinding("com.quaronia.popmovie.image.BitmapPool", FolioActivity.class);
    _pdfManager = (Binding<PdfManager>) linker.requestBinding("com.quaronia.popmovie.pdf.PdfManager", FolioActivity.class);
    _mediaPlaybackManager = (Binding<MediaPlaybackManager>) linker.requestBinding("com.quaronia.popmovie.content.MediaPlaybackManager", FolioActivity.class);
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.quaronia.popmovie.persistence.PersistenceManager", FolioActivity.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.quaronia.popmovie.utils.concurrent.ThreadUtils", FolioActivity.class);
    _storageUtils = (Binding<StorageUtils>) linker.requestBinding("com.quaronia.popmovie.utils.StorageUtils", FolioActivity.class);
    _gestureDetector = (Binding<FolioViewGestureDetector>) linker.requestBinding("com.quaronia.popmovie.folioview.gesture.FolioViewGestureDetector", FolioActivity.class);
    _gestureListener = (Binding<FolioViewGestureListener>) linker.requestBinding("com.quaronia.popmovie.folioview.gesture.FolioViewGestureListener", FolioActivity.class);
    // The superclass is requested by its members key. false lets DpsActivity have no injectable
    // members, and true marks it as a library binding, so it is not reported as unused.
    supertype = (Binding<DpsActivity>) linker.requestBinding("members/com.quaronia.popmovie.utils.DpsActivity", FolioActivity.class, false, true);
  }

  /**
   * Used internally to collect dependencies for bindings/providers
   * according to their dependency graph.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into injectMembersBindings and none into getBindings, because this
    // adapter only sets fields and passes nothing to a constructor. The graph walks these sets to
    // link and check dependencies.
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_navigationController);
    injectMembersBindings.add(_contentFactory);
    injectMembersBindings.add(_folioXmlReader);
    injectMembersBindings.add(_controllerFactory);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_viewModel);
    injectMembersBindings.add(_rendererFactory);
    injectMembersBindings.add(_bitmapFactory);
    injectMembersBindings.add(_bitmapPool);
    injectMembersBindings.add(_pdfManager);
    injectMembersBindings.add(_mediaPlaybackManager);
    injectMembersBindings.add(_persistenceManager);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_storageUtils);
    injectMembersBindings.add(_gestureDetector);
    injectMembersBindings.add(_gestureListener);
    // The supertype binding is listed too, so the inherited DpsActivity fields are checked
    // together with FolioActivity's own.
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns an instance of {@link com.quaronia.popmovie.folioview.FolioActivity}
   * with its members injected.
   */
  @Override
  public FolioActivity get() {
    // Construction and injection are two steps, so get returns an activity whose @Inject fields
    // are all filled by the same path that injectMembers uses.
    FolioActivity result = new FolioActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the {@code Inject} annotated fields of the given instance,
   * then the members of its supertype.
   */
  @Override
  public void injectMembers(FolioActivity object) {
    // Each get() asks that dependency's own binding for a value, so whether an instance is shared
    // or new per call is decided there, not in this adapter.
    object._deviceUtils = _deviceUtils.get();
    object._navigationController = _navigationController.get();
    object._contentFactory = _contentFactory.get();
    object._folioXmlReader = _folioXmlReader.get();
    object._controllerFactory = _controllerFactory.get();
    object._libraryModel = _libraryModel.get();
    object._operationFactory = _operationFactory.get();
    object._executor = _executor.get();
    object._viewModel = _viewModel.get();
    object._rendererFactory = _rendererFactory.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._bitmapPool = _bitmapPool.get();
    object._pdfManager = _pdfManager.get();
    object._mediaPlaybackManager = _mediaPlaybackManager.get();
    object._persistenceManager = _persistenceManager.get();
    object._threadUtils = _threadUtils.get();
    object._storageUtils = _storageUtils.get();
    object._gestureDetector = _gestureDetector.get();
    object._gestureListener = _gestureListener.get();
    // Superclass injection runs last, after all of FolioActivity's own fields have been assigned.
    supertype.injectMembers(object);
  }

}
