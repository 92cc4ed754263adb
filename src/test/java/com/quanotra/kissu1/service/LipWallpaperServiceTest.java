/*
 * Robolectric tests of LipWallpaperService and its PaperEngine. Most tests build an engine over
 * their own BitmapHolder through the inner-class constructor that takes a surface holder. They
 * call its surface, touch and visibility callbacks directly and check pixels and frame counts. The
 * redraw timer is checked by advancing the main looper by hand. Reflection reads the engine's
 * bitmap fields to confirm that onDestroy recycles them.
 */
package com.quanotra.kissu1.service;

import static com.quanotra.kissu1.BitmapHolder.BG;
import static com.quanotra.kissu1.BitmapHolder.BG_H;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.quanotra.kissu1.BitmapHolder;
import com.quanotra.kissu1.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LipWallpaperServiceTest {

    private LipWallpaperService service;
    private WallpaperService.Engine created;

    @Before
    public void start() {
        // setupService runs onCreate; onCreateEngine then yields the engine the system would get.
        service = Robolectric.setupService(LipWallpaperService.class);
        created = service.onCreateEngine();
    }

    @Test
    public void isTheAppsWallpaperAndDrawsTheBackgroundForTheSurfaceShape() {
        List<ResolveInfo> wallpapers = service.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(service.getPackageName()),
                PackageManager.GET_META_DATA);
        // The manifest must declare this class as the package's handler of the wallpaper service
        // interface.
        assertEquals(LipWallpaperService.class.getName(), wallpapers.get(0).serviceInfo.name);
        assertTrue(created instanceof LipWallpaperService.PaperEngine);

        BitmapHolder portrait = new BitmapHolder(60, 100);
        // The portrait 60x100 surface expects bg and the landscape 100x60 one expects bg_h, so the
        // background depends on which side is longer.
        service.new PaperEngine(portrait).onSurfaceChanged(portrait, 0, 60, 100);
        assertTrue(portrait.covered(BG));
        BitmapHolder landscape = new BitmapHolder(100, 60);
        service.new PaperEngine(landscape).onSurfaceChanged(landscape, 0, 100, 60);
        assertTrue(landscape.covered(BG_H));
    }

    @Test
    public void pressesAddMarksAboveAndLeftOfTheFingerAndKeepThree() {
        BitmapHolder screen = new BitmapHolder(200, 300);
        LipWallpaperService.PaperEngine engine = service.new PaperEngine(screen);
        // The MOVE must add nothing. The DOWN at (100,100) adds a mark covering (10,10) but not
        // (60,60).
        engine.onTouchEvent(event(MotionEvent.ACTION_MOVE, 150, 150));
        engine.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        assertTrue(screen.kissAt(10, 10));
        assertEquals(BG, screen.pixel(60, 60));

        // After these three presses there are four marks. The first is dropped, and the probes sit
        // inside the other three.
        engine.onTouchEvent(event(MotionEvent.ACTION_DOWN, 150, 200));
        engine.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 250));
        engine.onTouchEvent(event(MotionEvent.ACTION_DOWN, 190, 290));
        assertEquals(BG, screen.pixel(10, 10));
        assertTrue(screen.kissAt(60, 110) && screen.kissAt(10, 160) && screen.kissAt(100, 200));
    }

    @Test
    public void framesRepeatEveryFortyMillisecondsOnlyWhileVisible() {
        BitmapHolder screen = new BitmapHolder(60, 100);
        LipWallpaperService.PaperEngine engine = service.new PaperEngine(screen);
        engine.onVisibilityChanged(true);
        idle(40);
        // Becoming visible draws one frame, and idling 40 ms brings the next: 2 frames.
        assertEquals(2, screen.frames);

        engine.onVisibilityChanged(false);
        // While hidden, 200 ms pass with no new frame.
        idle(200);
        assertEquals(2, screen.frames);

        engine.onVisibilityChanged(true);
        engine.onSurfaceDestroyed(screen);
        idle(200);
        // Becoming visible draws one more frame (3). Destroying the surface straight after must
        // stop the timer, so 200 ms add nothing.
        assertEquals(3, screen.frames);
    }

    @Test
    public void onDestroyFreesTheBitmapsAndStartsTheMarksAfresh() {
        Bitmap[] bitmaps = new Bitmap[4];
        String[] names = {"mBitmap", "mBitmap1", "mBitmap2", "mBitmap3"};
        for (int i = 0; i < names.length; i++) {
            // Takes the service engine's four bitmaps before onDestroy; the names must match its
            // fields.
            bitmaps[i] = ReflectionHelpers.getField(created, names[i]);
        }
        // Fills the static bitmap so the test can see onDestroy clear it.
        Constant.bitmap_ = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        BitmapHolder screen = new BitmapHolder(200, 300);
        LipWallpaperService.PaperEngine engine = service.new PaperEngine(screen);
        for (int i = 0; i < 4; i++) {
            // Four presses leave three marks before the service is destroyed.
            engine.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100 + 30 * i, 100 + 40 * i));
        }

        service.onDestroy();
        for (Bitmap bitmap : bitmaps) {
            assertTrue(bitmap.isRecycled());
        }
        assertNull(Constant.bitmap_);
        engine.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        assertTrue(screen.kissAt(10, 10));
        // Once onDestroy has cleared the earlier marks, only the new mark at (10,10) shows and
        // (130,130) stays background.
        assertEquals(BG, screen.pixel(130, 130));
    }

    private static MotionEvent event(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    private static void idle(long millis) {
        // Runs main-looper tasks that fall due within the given time while moving the fake clock
        // forward, which fires the engine's delayed redraws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
