package com.prirero.android.appscripts.core.context;

import java.io.Serializable;

/**
 * Marks a Java object that is exposed to scripts (script.context objects and models); adapters
 * wrap it for the engine.
 */
public interface JsObject extends Serializable {
}
