package com.pspdfkit.framework;

/**
 * Lets inspector views report height limits so the container can size itself between the minimum
 * and maximum.
 */
public interface Resizable {
    /**
     * @return The current suggested height for the view.
     */
    int getSuggestedHeight();

    /**
     * @return The current minimum height of the view.
     */
    int getMinimumHeight();

    /**
     * @return The current maximum height of the view.
     */
    int getMaximumHeight();

    /**
     * @return True if the view should be resized, false otherwise.
     */
    boolean isResizable();
}
