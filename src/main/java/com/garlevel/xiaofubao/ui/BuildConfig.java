package com.garlevel.xiaofubao.ui;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
