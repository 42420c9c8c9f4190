package com.weldefen.caizhu.dorrevik;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
