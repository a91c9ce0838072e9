package net.norlatec.sms;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
