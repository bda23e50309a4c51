package com.velrelor.app.velrelor;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
