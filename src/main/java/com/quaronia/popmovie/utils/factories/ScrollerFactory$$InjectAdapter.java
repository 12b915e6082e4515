/*
 * Dagger binding that supplies ScrollerFactory through its no-argument constructor, registered
 * under the class's provide key and its members key.
 */
package com.quaronia.popmovie.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@link com.quaronia.popmovie.utils.factories.ScrollerFactory}.
 */
public final class ScrollerFactory$$InjectAdapter extends Binding<ScrollerFactory> implements Provider<ScrollerFactory> {

  public ScrollerFactory$$InjectAdapter() {
    // The true argument marks the binding as a singleton, matching the @Singleton annotation on
    // ScrollerFactory.
    super("com.quaronia.popmovie.utils.factories.ScrollerFactory", "members/com.quaronia.popmovie.utils.factories.ScrollerFactory", true, ScrollerFactory.class);
  }

  @Override
  public ScrollerFactory get() {
    return new ScrollerFactory();
  }

}
