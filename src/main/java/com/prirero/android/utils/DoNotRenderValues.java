package com.prirero.android.utils;

/**
 * Sentinel render values for data sources whose responses must not be rendered: MustacheHelper
 * checks for this very instance and returns such templates unrendered.
 */
public final class DoNotRenderValues extends RenderValues {

    private static final long serialVersionUID = 4204185883309758094L;

    /**
     * Recognised by identity, so it must stay the only instance; the constructor is private for
     * that reason.
     */
    public static final DoNotRenderValues instance = new DoNotRenderValues();

    private DoNotRenderValues() {
        super();
    }

    /**
     * The instance is shared by every block, and nothing is ever rendered with it, so values put
     * into it are dropped instead of leaking from one block to another.
     */
    @Override
    public Object put(String key, Object value) {
        // Returns null, as if the key had no previous value, and stores nothing.
        return null;
    }
}
