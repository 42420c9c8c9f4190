package com.weldefen.dragonattack.sytx;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
