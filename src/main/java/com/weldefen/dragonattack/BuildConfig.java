package com.weldefen.dragonattack;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
