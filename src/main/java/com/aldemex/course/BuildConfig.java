package com.aldemex.course;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
