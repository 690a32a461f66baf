package com.ZalmeTro;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
