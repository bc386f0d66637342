/*
 * Linear layout that passes each child's drawing through a replaceable reveal manager, which may
 * change the canvas before the child draws.
 */
package io.lanvivan.extras.codetail.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import io.lanvivan.extras.codetail.animation.RevealViewGroup;
import io.lanvivan.extras.codetail.animation.ViewRevealManager;

public class RevealLinearLayout extends LinearLayout implements RevealViewGroup {

    private ViewRevealManager manager = new ViewRevealManager();

    public RevealLinearLayout(Context context) {
        this(context, null);
    }

    public RevealLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RevealLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        try {
            // Saving before the transform and restoring in finally keeps the manager's changes to
            // this one child, even when drawing throws.
            canvas.save();
            manager.transform(canvas, child);
            // The manager's result is ignored; only the default draw result is returned.
            return super.drawChild(canvas, child, drawingTime);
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
        // Rejecting null lets drawChild call the manager without a check.
        if(manager == null) throw new NullPointerException("ViewRevealManager is null");
        this.manager = manager;
    }
}
