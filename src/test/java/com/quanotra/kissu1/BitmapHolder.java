package com.quanotra.kissu1;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Arrays;
import java.util.List;

/** Stands in for the display in tests: a surface holder whose canvas draws into a bitmap. */
public class BitmapHolder extends ShadowSurfaceView.FakeSurfaceHolder {

    /** The colours of the placeholder drawables bg, bg_h and kiss_ic_01..03. */
    public static final int BG = Color.rgb(0x1A, 0x23, 0x7E);
    public static final int BG_H = Color.rgb(0x1B, 0x5E, 0x20);
    public static final List<Integer> KISSES = Arrays.asList(
            Color.rgb(0xE5, 0x39, 0x35), Color.rgb(0xF0, 0x62, 0x92), Color.rgb(0xFF, 0xA0, 0x00));

    public final Bitmap bitmap;
    public int frames;

    public BitmapHolder(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public Canvas lockCanvas() {
        return new Canvas(bitmap);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return lockCanvas();
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        frames++;
    }

    public int pixel(int x, int y) {
        return bitmap.getPixel(x, y);
    }

    /** Whether every corner and the centre show the given colour. */
    public boolean covered(int color) {
        int w = bitmap.getWidth() - 1;
        int h = bitmap.getHeight() - 1;
        return pixel(0, 0) == color && pixel(w, 0) == color && pixel(0, h) == color
                && pixel(w, h) == color && pixel(w / 2, h / 2) == color;
    }

    public boolean kissAt(int x, int y) {
        return KISSES.contains(pixel(x, y));
    }
}
