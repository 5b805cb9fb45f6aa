/*
 * Draws a black scrim in three layers: a top gradient fading out over the first 36% of the height,
 * a bottom gradient fading in from 48% down, and, when dimLevel is above zero, a flat black layer
 * over the whole bounds. The band between 36% and 48% gets only the flat layer.
 */
package app.poster;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class ScrimDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int dimLevel;

    public ScrimDrawable(int dimLevel) {
        // Clamped to 0..70, so for example 90 becomes 70 and -5 becomes 0.
        this.dimLevel = Math.max(0, Math.min(70, dimLevel));
    }

    /**
     * Alpha and color filter requests are ignored; the scrim's darkness depends only on dimLevel.
     */
    public void setAlpha(int alpha) {
    }

    public void setColorFilter(ColorFilter cf) {
    }

    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void draw(Canvas canvas) {
        Rect r = getBounds();
        if (r != null) {
            if (r.width() <= 0 || r.height() <= 0) return;
            float top = r.top;
            float bottom = r.bottom;
            float height = r.height();
            // With dimLevel 30, topAlpha is (0.52 + 0.09) * 255 = 155; at 0 it is 132 and at 70 it
            // is 186.
            int topAlpha = (int) ((0.52f + (dimLevel / 100.0f) * 0.30f) * 255.0f);
            paint.setShader(new LinearGradient(0.0f, top, 0.0f, top + (height * 0.36f), Color.argb(topAlpha, 0, 0, 0), Color.argb(0, 0, 0, 0), Shader.TileMode.CLAMP));
            canvas.drawRect(r.left, top, r.right, top + (height * 0.36f), paint);
            // With dimLevel 30, bottomAlpha is (0.60 + 0.09) * 255 = 175, so the bottom is always
            // darker than the top for the same level.
            int bottomAlpha = (int) ((0.60f + (dimLevel / 100.0f) * 0.30f) * 255.0f);
            paint.setShader(new LinearGradient(0.0f, top + (height * 0.48f), 0.0f, bottom, Color.argb(0, 0, 0, 0), Color.argb(bottomAlpha, 0, 0, 0), Shader.TileMode.CLAMP));
            canvas.drawRect(r.left, top + (height * 0.48f), r.right, bottom, paint);
            if (dimLevel > 0) {
                paint.setShader(null);
                // With dimLevel 30 the flat layer has alpha 255 * 30 / 100 = 76.
                paint.setColor(Color.argb((255 * dimLevel) / 100, 0, 0, 0));
                canvas.drawRect(r.left, top, r.right, bottom, paint);
            }
            // The shader is cleared and the colour made opaque again so the next draw starts from a
            // plain paint; the flat layer's alpha would otherwise also fade both gradients.
            paint.setShader(null);
            paint.setColor(Color.BLACK);
        }
    }
}
