/*
 * onDraw rebuilds a circular clip path centred in the content box on each draw. It then lets
 * ImageView draw inside a saved canvas state, so the clip ends with this draw.
 */
package com.velnodex.redline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its drawable clipped to the largest circle inside its padding.
 */
public class CircleImageView extends ImageView {

    /**
     * Reused across frames and reset on each draw, so no Path is allocated per frame.
     */
    private final Path clipPath = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no drawable, the image drawing is skipped; the background is still drawn by View
        // before onDraw.
        if (getDrawable() == null) {
            return;
        }
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The smaller side sets the radius. For example, a 100x80 content box gives a radius of
        // 40, and the circle touches the top and bottom.
        float radius = Math.min(contentWidth, contentHeight) / 2f;
        float centerX = getPaddingLeft() + contentWidth / 2f;
        float centerY = getPaddingTop() + contentHeight / 2f;

        clipPath.reset();
        clipPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
        // save and restoreToCount limit the clip to this call, so later drawing on the same canvas
        // is not clipped.
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
