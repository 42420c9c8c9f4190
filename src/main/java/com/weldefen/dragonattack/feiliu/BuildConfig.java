package com.weldefen.dragonattack.feiliu;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
