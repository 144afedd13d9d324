package com.ralvivio.xzyd;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
