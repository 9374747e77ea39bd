package org.galmera.notepad;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
