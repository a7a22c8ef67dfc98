/*
 * Animates a view's layout height by interpolating, frame by frame, from the height the view had
 * when this was built to a target, while pinning the width to a fixed value. Each frame then
 * requests a new layout.
 */
package fi.fenravo.kit.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows or shrinks a view's layout height from its current height to the given one.
 */
public class ResizeAnimation extends Animation {

    private final View view;
    private final int startHeight;
    private final int targetHeight;
    private final int width;

    public ResizeAnimation(View view, int height, int width) {
        this.view = view;
        // Read once here, so the start is the height at construction, not when the animation
        // starts. Without layout params the start is 0.
        this.startHeight = view.getLayoutParams() != null ? view.getLayoutParams().height : 0;
        this.targetHeight = height;
        this.width = width;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear mix: start 100, target 300 and time 0.5 give 200. getLayoutParams() is used
        // unchecked here, so the view needs layout params by the first frame.
        view.getLayoutParams().height = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
        view.getLayoutParams().width = width;
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
