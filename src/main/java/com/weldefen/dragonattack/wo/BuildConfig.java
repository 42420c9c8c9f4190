package com.weldefen.dragonattack.wo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
