package ru.dranezo.yaxi;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
