package com.sd.sharalhwadth;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
