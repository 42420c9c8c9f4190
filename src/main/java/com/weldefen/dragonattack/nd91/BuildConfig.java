package com.weldefen.dragonattack.nd91;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
