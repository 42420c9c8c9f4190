package com.weldefen.dragonattack.lexun;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
