package com.quanotra.kissu1;

import static com.quanotra.kissu1.BitmapHolder.BG;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.quanotra.kissu1.application.LiveWallpaperApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KissuActivityTest {

    private KissuActivity activity;
    private BitmapHolder screen;

    /** Starts the activity and creates its surface over a bitmap, as the display would. */
    @Before
    public void start() {
        activity = Robolectric.buildActivity(KissuActivity.class).setup().get();
        screen = new BitmapHolder(320, 470);
        ReflectionHelpers.setField(ReflectionHelpers.getField(activity, "paperEngine"), "surfaceHolder", screen);
        SurfaceView view = activity.findViewById(R.id.view);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(screen);
        }
    }

    @Test
    public void startsAndDrawsBackgroundOverTheWholeSurface() {
        assertTrue(activity.getApplication() instanceof LiveWallpaperApplication);
        assertTrue(screen.covered(BG));
    }
}

