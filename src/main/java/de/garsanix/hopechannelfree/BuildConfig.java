package de.garsanix.hopechannelfree;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
