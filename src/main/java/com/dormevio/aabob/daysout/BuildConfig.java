package com.dormevio.aabob.daysout;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
