/*
 * Content whose ready state is kept and signalled by a lifecycle delegate.
 */
package com.quaronia.popmovie.content;

import com.quaronia.popmovie.content.delegates.IContentLifecycle;

public interface IContent {

    IContentLifecycle getLifecycleDelegate();
}
