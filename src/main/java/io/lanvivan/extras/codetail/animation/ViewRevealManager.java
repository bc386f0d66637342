package io.lanvivan.extras.codetail.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Path;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the fallback reveal animators and clips each revealing child to its current circle
 * while its parent draws it.
 */
public class ViewRevealManager {

    /**
     * Children whose reveal is running, with their values.
     */
    private final Map<View, RevealValues> targets = new HashMap<>();
    private final Path path = new Path();

    public ViewRevealManager() {
    }

    /**
     * Animates the radius from startRadius to endRadius. The child is clipped only while the
     * animator runs.
     */
    public Animator dispatchCreateAnimator(final RevealValues data) {
        ValueAnimator animator = ValueAnimator.ofFloat(data.startRadius, data.endRadius);
        animator.addUpdateListener((animation) -> {
            data.radius = (float) animation.getAnimatedValue();
            // The clip is applied in the parent's drawChild, so the parent must redraw.
            ((View) data.target.getParent()).invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                targets.put(data.target, data);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Also called after a cancel.
                targets.remove(data.target);
            }
        });
        return animator;
    }

    /**
     * Clips the canvas to the child's circle when it is being revealed.
     *
     * @return true if the canvas was clipped
     */
    public boolean transform(Canvas canvas, View child) {
        final RevealValues values = targets.get(child);
        if (values == null) {
            return false;
        }
        path.reset();
        path.addCircle(child.getLeft() + values.centerX, child.getTop() + values.centerY,
                values.radius, Path.Direction.CW);
        canvas.clipPath(path);
        return true;
    }

    /**
     * False, so Lollipop and later use the platform reveal.
     */
    public boolean overrideNativeAnimator() {
        return false;
    }

    /**
     * The reveal of one view: its circle's center, relative to the view, and radii.
     */
    public static final class RevealValues {
        public final View target;
        public final int centerX;
        public final int centerY;
        public final float startRadius;
        public final float endRadius;
        /**
         * The current radius, updated by the animator.
         */
        public float radius;

        public RevealValues(View target, int centerX, int centerY, float startRadius, float endRadius) {
            this.target = target;
            this.centerX = centerX;
            this.centerY = centerY;
            this.startRadius = startRadius;
            this.endRadius = endRadius;
            this.radius = startRadius;
        }
    }

    /**
     * Gives the target the layer type while the animation runs, then restores its original one.
     */
    public static class ChangeViewLayerTypeAdapter extends AnimatorListenerAdapter {
        private final RevealValues viewData;
        private final int layerType;
        private int originalLayerType;

        public ChangeViewLayerTypeAdapter(RevealValues viewData, int layerType) {
            this.viewData = viewData;
            this.layerType = layerType;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            originalLayerType = viewData.target.getLayerType();
            viewData.target.setLayerType(layerType, null);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            viewData.target.setLayerType(originalLayerType, null);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            viewData.target.setLayerType(originalLayerType, null);
        }
    }
}
