package jp.talnerel.www.atfuiwnd;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
