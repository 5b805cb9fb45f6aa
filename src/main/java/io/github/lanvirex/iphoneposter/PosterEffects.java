package io.github.lanvirex.iphoneposter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import java.util.Random;

public final class PosterEffects {
    public static final String NONE = "none";
    public static final String FROSTED = "frosted";
    public static final String MATTE = "matte";
    public static final String PARTICLES = "particles";
    public static final String GLOW = "glow";

    private PosterEffects() {
    }

    public static String normalizeMode(String value) {
        if (FROSTED.equals(value) || MATTE.equals(value) || PARTICLES.equals(value) || GLOW.equals(value)) {
            return value;
        }
        return NONE;
    }

    public static void apply(ImageView view, String mode, int blurRadius) {
        if (view == null) {
            return;
        }
        String value = normalizeMode(mode);
        if (MATTE.equals(value)) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0.68f);
            view.setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            view.clearColorFilter();
        }
        float effectiveBlur = FROSTED.equals(value) ? Math.max(20f, blurRadius) : blurRadius;
        if (effectiveBlur > 0) {
            applyBlur(view, effectiveBlur);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            clearBlur(view);
        }
    }

    private static void applyBlur(ImageView view, float radius) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            blurView(view, radius);
        }
    }

    private static void blurView(ImageView view, float radius) {
        try {
            RenderEffect effect = RenderEffect.createBlurEffect(radius, radius, Shader.TileMode.CLAMP);
            view.setRenderEffect(effect);
        } catch (Throwable ignored) {
        }
    }

    private static void clearBlur(ImageView view) {
        try {
            view.setRenderEffect(null);
        } catch (Throwable ignored) {
        }
    }

    public static class EffectView extends View {
        private String mode = NONE;
        private Bitmap noiseBitmap;
        private BitmapShader noiseShader;
        private final Paint noisePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint particlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float[] particleX;
        private float[] particleY;
        private float[] particleRadius;
        private float[] particleSpeed;
        private float[] particlePhase;
        private boolean attached;

        public EffectView(Context context, String mode) {
            super(context);
            this.mode = normalizeMode(mode);
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            setClickable(false);
            setFocusable(false);
            initNoise();
        }

        private void initNoise() {
            int size = 96;
            noiseBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Random random = new Random(20261213L);
            int[] pixels = new int[size * size];
            for (int i = 0; i < pixels.length; i++) {
                int value = 120 + random.nextInt(136);
                pixels[i] = Color.argb(255, value, value, value);
            }
            noiseBitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            noiseShader = new BitmapShader(noiseBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }

        public String getMode() {
            return mode;
        }

        public void setMode(String mode) {
            this.mode = normalizeMode(mode);
            invalidate();
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            attached = true;
        }

        @Override
        protected void onDetachedFromWindow() {
            attached = false;
            super.onDetachedFromWindow();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            Random random = new Random(751464746L);
            int count = 34;
            particleX = new float[count];
            particleY = new float[count];
            particleRadius = new float[count];
            particleSpeed = new float[count];
            particlePhase = new float[count];
            for (int i = 0; i < count; i++) {
                particleX[i] = random.nextFloat();
                particleY[i] = random.nextFloat();
                particleRadius[i] = 1.2f + random.nextFloat() * 2.8f;
                particleSpeed[i] = 0.015f + random.nextFloat() * 0.05f;
                particlePhase[i] = random.nextFloat() * (float) (Math.PI * 2.0);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int width = getWidth();
            int height = getHeight();
            if (width <= 0 || height <= 0 || NONE.equals(mode)) {
                return;
            }
            if (FROSTED.equals(mode)) {
                canvas.drawColor(Color.argb(46, 255, 255, 255));
                drawNoise(canvas, Color.argb(36, 255, 255, 255));
                return;
            }
            if (MATTE.equals(mode)) {
                canvas.drawColor(Color.argb(28, 0, 0, 0));
                drawNoise(canvas, Color.argb(56, 255, 255, 255));
                return;
            }
            if (GLOW.equals(mode)) {
                drawGlow(canvas, width, height);
                return;
            }
            if (PARTICLES.equals(mode)) {
                drawParticles(canvas, width, height);
            }
        }

        private void drawNoise(Canvas canvas, int alphaColor) {
            noisePaint.setShader(noiseShader);
            noisePaint.setAlpha(Color.alpha(alphaColor));
            canvas.drawRect(0, 0, getWidth(), getHeight(), noisePaint);
            noisePaint.setShader(null);
            noisePaint.setAlpha(255);
        }

        private void drawGlow(Canvas canvas, int width, int height) {
            noisePaint.setShader(new RadialGradient(width * 0.16f, height * 0.12f, width * 0.85f,
                    new int[]{Color.argb(85, 255, 176, 103), Color.TRANSPARENT}, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, width, height, noisePaint);
            noisePaint.setShader(new RadialGradient(width * 0.92f, height * 0.72f, width * 0.78f,
                    new int[]{Color.argb(68, 59, 130, 255), Color.TRANSPARENT}, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, width, height, noisePaint);
            noisePaint.setShader(null);
        }

        private void drawParticles(Canvas canvas, int width, int height) {
            if (particleX == null || particleY == null || particleRadius == null || particleSpeed == null || particlePhase == null) {
                return;
            }
            long time = SystemClock.uptimeMillis();
            float phase = (time % 18000L) / 18000f;
            float density = getResources().getDisplayMetrics().density;
            for (int i = 0; i < particleX.length; i++) {
                float y = particleY[i] - phase * particleSpeed[i] * 7f;
                y = y - (float) Math.floor(y);
                float x = particleX[i] + (float) Math.sin((float) (Math.PI * 2.0) * phase * 2f + particlePhase[i]) * 0.018f;
                if (x < 0f) {
                    x = x + 1f;
                }
                if (x > 1f) {
                    x = x - 1f;
                }
                float twinkle = 0.5f + 0.5f * (float) Math.sin((float) (Math.PI * 4.0) * phase + particlePhase[i] * 2f);
                int alpha = (int) (150f * (0.35f + twinkle * 0.65f));
                particlePaint.setColor(Color.argb(alpha / 3, 255, 246, 222));
                canvas.drawCircle(x * width, y * height, particleRadius[i] * density * 2.4f, particlePaint);
                particlePaint.setColor(Color.argb(alpha, 255, 246, 222));
                canvas.drawCircle(x * width, y * height, particleRadius[i] * density, particlePaint);
            }
            if (attached) {
                postInvalidateOnAnimation();
            }
        }
    }
}
