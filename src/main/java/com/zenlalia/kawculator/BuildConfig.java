package com.zenlalia.kawculator;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
