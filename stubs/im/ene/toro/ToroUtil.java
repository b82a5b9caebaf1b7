// A stand-in for Toro's ToroUtil (im.ene.toro), which is not served.
package im.ene.toro;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

public final class ToroUtil {

    private ToroUtil() {
    }

    /**
     * The part of the player's view that is visible on screen and inside {@code parent}, from 0
     * (hidden) to 1 (wholly visible).
     */
    public static float visibleAreaOffset(ToroPlayer player, ViewParent parent) {
        View playerView = player.getPlayerView();
        float area = (float) playerView.getWidth() * playerView.getHeight();
        if (area <= 0) {
            return 0f;
        }
        Rect visible = new Rect();
        if (!playerView.getGlobalVisibleRect(visible)) {
            return 0f;
        }
        if (parent instanceof View) {
            Rect parentRect = new Rect();
            if (!((View) parent).getGlobalVisibleRect(parentRect) || !visible.intersect(parentRect)) {
                return 0f;
            }
        }
        return Math.min(1f, (float) visible.width() * visible.height() / area);
    }
}
