package com.quaronia.popmovie;

import dagger.Module;

@Module(injects = {})
public class ApplicationModule {
}
