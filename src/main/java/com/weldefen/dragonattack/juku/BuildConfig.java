package com.weldefen.dragonattack.juku;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
