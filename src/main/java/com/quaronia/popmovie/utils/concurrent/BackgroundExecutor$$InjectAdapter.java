/*
 * Dagger binding that supplies BackgroundExecutor by calling its no-argument constructor,
 * registered under the class's provide key and its members key.
 */
package com.quaronia.popmovie.utils.concurrent;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@link com.quaronia.popmovie.utils.concurrent.BackgroundExecutor}.
 */
public final class BackgroundExecutor$$InjectAdapter extends Binding<BackgroundExecutor> implements Provider<BackgroundExecutor> {

  public BackgroundExecutor$$InjectAdapter() {
    // The true argument marks the binding as a singleton, matching the @Singleton annotation on
    // the class.
    super("com.quaronia.popmovie.utils.concurrent.BackgroundExecutor", "members/com.quaronia.popmovie.utils.concurrent.BackgroundExecutor", true, BackgroundExecutor.class);
  }

  @Override
  public BackgroundExecutor get() {
    return new BackgroundExecutor();
  }

}
