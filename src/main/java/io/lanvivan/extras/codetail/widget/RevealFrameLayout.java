/*
 * Frame layout that hands each child's canvas to a replaceable reveal manager before the child
 * draws, so reveal effects apply per child. The manager can be swapped at runtime but never set to
 * null.
 */
package io.lanvivan.extras.codetail.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import io.lanvivan.extras.codetail.animation.RevealViewGroup;
import io.lanvivan.extras.codetail.animation.ViewRevealManager;

public class RevealFrameLayout extends FrameLayout implements RevealViewGroup {

    private ViewRevealManager manager = new ViewRevealManager();

    public RevealFrameLayout(Context context) {
        this(context, null);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        try {
            // Each child draws inside its own save/restore pair, so a transform applied for one
            // child never carries over to the next; the restore in finally runs even if drawing
            // throws.
            canvas.save();
            boolean transformed = manager.transform(canvas, child);
            boolean result = super.drawChild(canvas, child, drawingTime);
            // True only when the manager reports a transform and the default draw also returns
            // true.
            return  transformed & result;
        } finally {
            canvas.restore();
        }
    }

    @Override
    public ViewRevealManager getViewRevealManager() {
        return manager;
    }

    @Override
    public void setViewRevealManager(ViewRevealManager manager) {
        if(manager == null) throw new NullPointerException("ViewRevealManager is null");
        this.manager = manager;
    }
}
