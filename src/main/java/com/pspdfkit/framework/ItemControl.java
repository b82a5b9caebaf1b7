/*
 * Controls an item's enabled state and asks it to refresh.
 */
package com.pspdfkit.framework;

public interface ItemControl {
    void setEnabled(boolean enabled);
    boolean isEnabled();
    void refresh();
}
