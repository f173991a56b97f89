package cn.com.symedor;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
