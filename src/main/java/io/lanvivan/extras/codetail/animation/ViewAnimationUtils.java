/*
 * Builds circular-reveal animators for a view whose parent is a RevealViewGroup, using the
 * platform animator on Lollipop and later unless the parent's manager asks to override it, and
 * otherwise letting the manager create the animator from the reveal geometry.
 */
package io.lanvivan.extras.codetail.animation;

import android.animation.Animator;
import android.os.Build;
import android.view.View;

public final class ViewAnimationUtils {

    private static final boolean LOLLIPOP_PLUS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;


    public static Animator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        // Without an explicit layer type, software layering is requested.
        return createCircularReveal(view, centerX, centerY, startRadius, endRadius, View.LAYER_TYPE_SOFTWARE);
    }


    public static Animator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius, int layerType) {
        // Fails fast because the reveal manager can only be obtained from such a parent.
        if (!(view.getParent() instanceof RevealViewGroup))
            throw new IllegalArgumentException("Parent must be instance of RevealViewGroup");

        ViewRevealManager revealManager = ((RevealViewGroup) view.getParent()).getViewRevealManager();

        if (!revealManager.overrideNativeAnimator() && LOLLIPOP_PLUS) {
            return android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
        } else {
            ViewRevealManager.RevealValues revealValues = new ViewRevealManager.RevealValues(view, centerX, centerY,
                    startRadius, endRadius);
            Animator animator = revealManager.dispatchCreateAnimator(revealValues);

            // The layer-type listener is added only when the requested type differs from the
            // view's current one, so the default software type on a view already using a software
            // layer adds none.
            if (layerType != view.getLayerType()) {
                animator.addListener(new ViewRevealManager.ChangeViewLayerTypeAdapter(revealValues, layerType));
            }

            return animator;
        }
    }

}
