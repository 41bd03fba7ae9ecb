package com.valvato.mgf;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
