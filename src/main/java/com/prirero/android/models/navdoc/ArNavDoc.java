package com.prirero.android.models.navdoc;

/**
 * Nav document of type "ar_nav" (augmented reality). It is read like any nav document; no
 * settings of its own are read yet.
 */
public class ArNavDoc extends NavDoc {
    /**
     * Adds no fields; every setting comes from NavDoc.
     */
    private static final long serialVersionUID = -2393006517104650914L;
}
