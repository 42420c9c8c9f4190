package com.weldefen.caizhu.uc;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
