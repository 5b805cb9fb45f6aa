/*
 * Draws an ImageView clipped to a rounded rectangle of the given radius; a radius of zero or less,
 * or an unmeasured view, draws normally without clipping.
 */
package app.poster;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView {
    private final Path clipPath = new Path();
    private float radius;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The two standard constructors leave radius at 0, so clipping is off until setRadius is
     * called.
     */
    public RoundImageView(Context context, float radius) {
        super(context);
        this.radius = radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // Redraws so the new radius takes effect at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius <= 0.0f || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        clipPath.reset();
        // The path is rebuilt on each draw so it follows the current size.
        clipPath.addRoundRect(0.0f, 0.0f, getWidth(), getHeight(), radius, radius, Path.Direction.CW);
        // Save and restore keep the clip from applying to anything drawn after this view's
        // content.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
