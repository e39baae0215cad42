/*
 * Measures each visible child, asks for a square-ish area about three times the largest child in
 * each direction, then places the visible children at equal angles around a circle centred in the
 * padded area. Both passes skip GONE children in the same order, and onLayout uses the sizes that
 * measureChild stored during onMeasure. The radius is the smaller padded half-extent minus the
 * largest child half-size, so each child's centre lies on the circle. A child larger than the area
 * makes the radius 0, and every child is then stacked on the centre.
 */
package com.milefen.transtrack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its visible children out evenly on a circle, the first one at the top and the rest
 * following clockwise. Each child is centred on the circle, and the radius is chosen so that
 * every child stays inside the layout's bounds.
 */
public class CircleLayout extends ViewGroup {

    public CircleLayout(Context context) {
        super(context);
    }

    public CircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxChildWidth = 0;
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChild subtracts this layout's padding from the parent's specs and applies the
            // child's LayoutParams, so children are never measured larger than the padded space
            // allows.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            maxChildWidth = Math.max(maxChildWidth, child.getMeasuredWidth());
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        // Without a size from the parent, leave room for a circle about three children across.
        int wantedWidth = maxChildWidth * 3 + getPaddingLeft() + getPaddingRight();
        int wantedHeight = maxChildHeight * 3 + getPaddingTop() + getPaddingBottom();
        wantedWidth = Math.max(wantedWidth, getSuggestedMinimumWidth());
        wantedHeight = Math.max(wantedHeight, getSuggestedMinimumHeight());
        // resolveSize keeps the wanted size under UNSPECIFIED, takes the parent's size under
        // EXACTLY and caps the wanted size under AT_MOST. For example, 40 px children with no
        // padding want 120, and an AT_MOST 100 spec gives 100.
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int visible = 0;
        int maxHalfWidth = 0;
        int maxHalfHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            visible++;
            maxHalfWidth = Math.max(maxHalfWidth, child.getMeasuredWidth() / 2);
            maxHalfHeight = Math.max(maxHalfHeight, child.getMeasuredHeight() / 2);
        }
        // With no visible children there is nothing to place, and returning here also keeps step
        // from dividing 2π by zero.
        if (visible == 0) {
            return;
        }

        // l, t, r and b are in the parent's coordinates, so only their differences are used; child
        // positions are relative to this view.
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int height = b - t - getPaddingTop() - getPaddingBottom();
        int centerX = getPaddingLeft() + width / 2;
        int centerY = getPaddingTop() + height / 2;
        // Example: a 300×200 padded area with a largest child of 40×30 gives half-sizes 20 and 15,
        // and min(150 − 20, 100 − 15) = 85.
        int radius = Math.max(0, Math.min(width / 2 - maxHalfWidth, height / 2 - maxHalfHeight));

        double step = 2 * Math.PI / visible;
        // Screen y grows downward, so −π/2 points straight up, and adding step moves the next
        // child clockwise.
        double angle = -Math.PI / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // With four children and radius 85, the angles −90°, 0°, 90° and 180° give centre
            // offsets (0, −85), (85, 0), (0, 85) and (−85, 0).
            int x = centerX + (int) Math.round(radius * Math.cos(angle));
            int y = centerY + (int) Math.round(radius * Math.sin(angle));
            // Right and bottom are written as left plus width, so each child keeps its exact
            // measured size even when the width or height is odd.
            child.layout(x - childWidth / 2, y - childHeight / 2,
                    x - childWidth / 2 + childWidth, y - childHeight / 2 + childHeight);
            angle += step;
        }
    }
}
