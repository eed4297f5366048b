package com.ixviria;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
