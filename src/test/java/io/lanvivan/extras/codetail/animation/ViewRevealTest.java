/*
 * Checks both paths of ViewAnimationUtils.createCircularReveal through the reveal layouts. With a
 * manager whose overrideNativeAnimator returns true, the fallback ValueAnimator from
 * ViewRevealManager runs, and the test records the clip radius while it runs. With the default
 * manager the platform animator comes back. A child whose parent is not a reveal layout is refused
 * with IllegalArgumentException.
 */
package io.lanvivan.extras.codetail.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import io.lanvivan.extras.codetail.widget.RevealFrameLayout;
import io.lanvivan.extras.codetail.widget.RevealLinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewRevealTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void overridingManagerClipsAndGrowsTheChildWhileItRuns() {
        RevealFrameLayout parent = new RevealFrameLayout(app);
        View child = new View(app);
        parent.addView(child);
        // Returning true forces the fallback animator.
        ViewRevealManager manager = new ViewRevealManager() {
            @Override
            public boolean overrideNativeAnimator() {
                return true;
            }
        };
        parent.setViewRevealManager(manager);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));

        // The center is at (10, 10) inside the child, and the radius grows from 0 to 100.
        Animator animator = ViewAnimationUtils.createCircularReveal(child, 10, 10, 0, 100);
        List<Float> clippedRadii = new ArrayList<>();
        ((ValueAnimator) animator).addUpdateListener(animation -> {
            if (manager.transform(canvas, child)) {
                clippedRadii.add((float) animation.getAnimatedValue());
            }
        });
        // Before start the child is not among the manager's targets, so nothing is clipped.
        assertFalse(manager.transform(canvas, child));
        animator.start();
        // While the animation runs, the child is on a software layer.
        assertEquals(View.LAYER_TYPE_SOFTWARE, child.getLayerType());
        // The test treats one second of looper time as enough to finish. The last recorded radius
        // then equals endRadius, 100, and the end callbacks have dropped the child from the
        // targets and restored its layer type.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(100f, clippedRadii.get(clippedRadii.size() - 1), 0);
        assertFalse(manager.transform(canvas, child));
        assertEquals(View.LAYER_TYPE_NONE, child.getLayerType());
    }

    @Test
    public void defaultManagerLeavesTheRevealToThePlatformAndOtherParentsAreRefused() {
        RevealLinearLayout parent = new RevealLinearLayout(app);
        View child = new View(app);
        parent.addView(child);
        // The platform reveal needs an attached view.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(parent);
        // The default manager returns false from overrideNativeAnimator, so the platform animator
        // comes back, not a ValueAnimator.
        assertFalse(ViewAnimationUtils.createCircularReveal(child, 0, 0, 0, 10) instanceof ValueAnimator);

        View orphan = new View(app);
        // A plain FrameLayout is not a reveal layout, so the call below must throw.
        new FrameLayout(app).addView(orphan);
        try {
            ViewAnimationUtils.createCircularReveal(orphan, 0, 0, 0, 10);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
