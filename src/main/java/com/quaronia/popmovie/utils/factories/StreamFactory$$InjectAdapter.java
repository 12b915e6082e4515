/*
 * Dagger binding that supplies StreamFactory through its no-argument constructor, registered under
 * the class's provide and members keys.
 */
package com.quaronia.popmovie.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@link com.quaronia.popmovie.utils.factories.StreamFactory}.
 */
public final class StreamFactory$$InjectAdapter extends Binding<StreamFactory> implements Provider<StreamFactory> {

  public StreamFactory$$InjectAdapter() {
    // The true argument marks the binding as a singleton, matching @Singleton on StreamFactory.
    super("com.quaronia.popmovie.utils.factories.StreamFactory", "members/com.quaronia.popmovie.utils.factories.StreamFactory", true, StreamFactory.class);
  }

  @Override
  public StreamFactory get() {
    return new StreamFactory();
  }

}
