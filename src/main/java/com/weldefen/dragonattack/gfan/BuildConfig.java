package com.weldefen.dragonattack.gfan;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
