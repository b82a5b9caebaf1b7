package com.prirero.android.appscripts.core;

public final class AsExecutors {

public static AsExecutor getAsExecutor() {
        return JsEngine.getInstance().getAsExecutor();
    }
}
