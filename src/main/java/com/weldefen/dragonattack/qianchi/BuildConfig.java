package com.weldefen.dragonattack.qianchi;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
