package com.weldefen.dragonattack.baibaoxiang;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
