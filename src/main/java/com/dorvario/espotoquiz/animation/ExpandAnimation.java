package com.dorvario.espotoquiz.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Shows or hides a view by sliding its bottom margin, so the views below it move along. A view
 * with a negative bottom margin counts as hidden: it is made visible and its margin goes to 0.
 * Any other view goes to a margin of minus its height and is GONE at the end.
 */
public class ExpandAnimation extends Animation {

    private final View view;
    private final ViewGroup.MarginLayoutParams layoutParams;
    private final int marginStart;
    private final int marginEnd;
    private final boolean hideAtEnd;
    private boolean ended = false;

    public ExpandAnimation(View view, int duration) {
        this.view = view;
        // Throws ClassCastException unless the parent gives the view margin layout params.
        layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        marginStart = layoutParams.bottomMargin;
        // A bottom margin of 0 or more counts as shown, so the animation hides the view.
        hideAtEnd = marginStart >= 0;
        // Example: height 120 goes from 0 to -120. Before the first layout the height is 0, so the
        // view only ends GONE.
        marginEnd = hideAtEnd ? -view.getHeight() : 0;
        setDuration(duration);

        // Visible during the whole animation, also when it hides the view.
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        if (interpolatedTime < 1.0f) {
            // Example: from 0 to -120 at time 0.25 gives -30.
            layoutParams.bottomMargin = marginStart + (int) ((marginEnd - marginStart) * interpolatedTime);
            view.requestLayout();
        } else if (!ended) {
            // The last frame can be applied more than once; the end state is set only once.
            layoutParams.bottomMargin = marginEnd;
            view.requestLayout();
            if (hideAtEnd) {
                view.setVisibility(View.GONE);
            }
            ended = true;
        }
    }
}
