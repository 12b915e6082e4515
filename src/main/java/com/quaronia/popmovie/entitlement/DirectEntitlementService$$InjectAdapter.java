/*
 * Supplies DirectEntitlementService to the Dagger 1 graph through its injected constructor. The
 * linker calls attach first, which looks up provider bindings for the five constructor arguments
 * by their class-name keys. getDependencies lists all five so the graph can check them, and get
 * asks each binding for an instance and passes them in. No members injection is done.
 */
package com.quaronia.popmovie.entitlement;

import com.quaronia.popmovie.configuration.SettingsService;
import com.quaronia.popmovie.signal.SignalFactory;
import com.quaronia.popmovie.utils.DeviceUtils;
import com.quaronia.popmovie.utils.HttpUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.quaronia.popmovie.entitlement.DirectEntitlementService}'s constructor
 * and members.
 */
public final class DirectEntitlementService$$InjectAdapter extends Binding<DirectEntitlementService> implements Provider<DirectEntitlementService> {
  /**
   * These bindings are null until attach runs, so get must not be called before linking.
   */
  private Binding<SignalFactory> signalFactory;
  private Binding<HttpUtils> httpUtils;
  private Binding<SettingsService> settingsService;
  private Binding<DeviceUtils> deviceUtils;
  private Binding<DirectEntitlementParser> xmlParser;

  public DirectEntitlementService$$InjectAdapter() {
    // The true argument flags the binding as a singleton, in line with @Singleton on the service.
    super("com.quaronia.popmovie.entitlement.DirectEntitlementService", "members/com.quaronia.popmovie.entitlement.DirectEntitlementService", true, DirectEntitlementService.class);
  }

  /* (non-Javadoc)
   * @see dagger.internal.Binding#attach(dagger.internal.Linker)
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // The SignalFactory is resolved and passed along even though the service constructor does not
    // keep it.
    signalFactory = (Binding<SignalFactory>)linker.requestBinding("com.quaronia.popmovie.signal.SignalFactory", DirectEntitlementService.class);
    httpUtils = (Binding<HttpUtils>)linker.requestBinding("com.quaronia.popmovie.utils.HttpUtils", DirectEntitlementService.class);
    settingsService = (Binding<SettingsService>)linker.requestBinding("com.quaronia.popmovie.configuration.SettingsService", DirectEntitlementService.class);
    deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("com.quaronia.popmovie.utils.DeviceUtils", DirectEntitlementService.class);
    xmlParser = (Binding<DirectEntitlementParser>)linker.requestBinding("com.quaronia.popmovie.entitlement.DirectEntitlementParser", DirectEntitlementService.class);
  }

  /* (non-Javadoc)
   * @see dagger.internal.Binding#getDependencies(java.util.Set, java.util.Set)
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into the first set because each one is needed to call the constructor.
    getBindings.add(signalFactory);
    getBindings.add(httpUtils);
    getBindings.add(settingsService);
    getBindings.add(deviceUtils);
    getBindings.add(xmlParser);
  }

  /* (non-Javadoc)
   * @see javax.inject.Provider#get()
   */
  @Override public DirectEntitlementService get() {
    // The arguments must stay in the constructor's parameter order; xmlParser resolves to the
    // shared singleton parser.
    return new DirectEntitlementService(signalFactory.get(), httpUtils.get(), settingsService.get(), deviceUtils.get(), xmlParser.get());
  }

}
