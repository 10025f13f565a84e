package com.pelrevan.wjsmz.uc;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
