package com.tellatra.compass;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
