/*
 * Dagger binding that supplies ThreadUtils by calling its no-argument constructor, registered
 * under the class's provide key and members key.
 */
package com.quaronia.popmovie.utils.concurrent;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@link com.quaronia.popmovie.utils.concurrent.ThreadUtils}.
 */
public final class ThreadUtils$$InjectAdapter extends Binding<ThreadUtils> implements Provider<ThreadUtils> {

  public ThreadUtils$$InjectAdapter() {
    // The true argument marks this binding as a singleton, in line with @Singleton on ThreadUtils.
    super("com.quaronia.popmovie.utils.concurrent.ThreadUtils", "members/com.quaronia.popmovie.utils.concurrent.ThreadUtils", true, ThreadUtils.class);
  }

  @Override
  public ThreadUtils get() {
    return new ThreadUtils();
  }

}
