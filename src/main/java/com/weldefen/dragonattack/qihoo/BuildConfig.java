package com.weldefen.dragonattack.qihoo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
