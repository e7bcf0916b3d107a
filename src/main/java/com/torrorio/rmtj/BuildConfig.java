package com.torrorio.rmtj;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
