package com.prirero.android.utils;

/**
 * Render values for the templates of the activation screens (e.g. the landing page footer urls).
 * No event is active yet there, so on top of the common values it gives the branding the user is
 * activating with and the device language.
 */
public class ActivationRenderValues extends RenderValues {

    private static final long serialVersionUID = 1L;

    protected static final String BRANDING_KEY = "branding";
    protected static final String LANGUAGE_KEY = "lang";

    public ActivationRenderValues() {
        super();
        put(BRANDING_KEY, mApp.getAppBranding());
        // Copies "systemlang" from the values set in super(), so it must run after super(). It is
        // null if the base values have none.
        put(LANGUAGE_KEY, get("systemlang"));
    }
}
