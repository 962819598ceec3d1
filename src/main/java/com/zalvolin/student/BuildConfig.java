package com.zalvolin.student;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
