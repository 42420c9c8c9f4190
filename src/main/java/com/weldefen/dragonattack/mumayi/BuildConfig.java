package com.weldefen.dragonattack.mumayi;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
