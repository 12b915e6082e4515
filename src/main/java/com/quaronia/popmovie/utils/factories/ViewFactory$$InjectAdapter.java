/*
 * Dagger binding that supplies ViewFactory through its no-argument constructor, registered under
 * the class's provide key and members key.
 */
package com.quaronia.popmovie.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@link com.quaronia.popmovie.utils.factories.ViewFactory}.
 */
public final class ViewFactory$$InjectAdapter extends Binding<ViewFactory> implements Provider<ViewFactory> {

  public ViewFactory$$InjectAdapter() {
    // The true argument marks the binding as a singleton, matching @Singleton on ViewFactory.
    super("com.quaronia.popmovie.utils.factories.ViewFactory", "members/com.quaronia.popmovie.utils.factories.ViewFactory", true, ViewFactory.class);
  }

  @Override
  public ViewFactory get() {
    return new ViewFactory();
  }

}
