/*
 * Robolectric tests of KissuActivity through its real views and buttons. Before each test the
 * activity's paper engine is pointed at a 320x470 BitmapHolder and the surface callbacks are
 * fired, so drawing lands in a bitmap whose pixels the tests read back. The tests cover touches,
 * the gallery pick result and the set-wallpaper button. A fake media-store provider supplies
 * picked file paths, and ShadowLog stands in for recorded actions. Constant.strpath is static and
 * shared, so the pick test compares it before and after instead of assuming a starting value.
 */
package com.quanotra.kissu1;

import static com.quanotra.kissu1.BitmapHolder.BG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.quanotra.kissu1.application.LiveWallpaperApplication;
import com.quanotra.kissu1.service.LipWallpaperService;
import com.quanotra.kissu1.utils.Constant;
import com.quanotra.kissu1.view.CustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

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
        // Swaps the engine's surfaceHolder field by reflection so its frames go into the test
        // bitmap. Both field names must match the activity's fields or setup fails.
        ReflectionHelpers.setField(ReflectionHelpers.getField(activity, "paperEngine"), "surfaceHolder", screen);
        SurfaceView view = activity.findViewById(R.id.view);
        // Calling surfaceCreated on every registered callback stands in for the display creating
        // the surface, which triggers the first draw.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(screen);
        }
    }

    @Test
    public void startsAndDrawsBackgroundOverTheWholeSurface() {
        assertTrue(activity.getApplication() instanceof LiveWallpaperApplication);
        // covered() samples the four corners and the centre, so the background must fill the whole
        // 320x470 surface.
        assertTrue(screen.covered(BG));
    }

    @Test
    public void pressesAddKissMarksAndKeepTheLastThree() {
        // MOVE and UP are expected to leave no mark. Only the DOWN at (100,150) adds one, which
        // covers (10,20) but does not reach (190,220).
        touch(MotionEvent.ACTION_MOVE, 280, 350);
        touch(MotionEvent.ACTION_UP, 280, 350);
        touch(MotionEvent.ACTION_DOWN, 100, 150);
        assertTrue(screen.kissAt(10, 20));
        assertEquals(BG, screen.pixel(190, 220));

        // These three presses make four marks in all. Only the last three stay, so the first
        // mark's pixel (10,20) goes back to background. Each later mark shows 50 px further along,
        // at (60,70), (110,120) and (160,170).
        touch(MotionEvent.ACTION_DOWN, 150, 200);
        touch(MotionEvent.ACTION_DOWN, 200, 250);
        touch(MotionEvent.ACTION_DOWN, 250, 300);
        assertEquals(BG, screen.pixel(10, 20));
        assertTrue(screen.kissAt(60, 70) && screen.kissAt(110, 120) && screen.kissAt(160, 170));
    }

    @Test
    public void pickedPictureShowsInPlaceOfBackground() throws Exception {
        // btn_more is expected to ask for an image from the external media store through
        // ACTION_PICK.
        activity.findViewById(R.id.btn_more).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        // The static path is saved first so the test can show a cancelled result changes neither
        // it nor the drawn background.
        String path = Constant.strpath;
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(path, Constant.strpath);
        assertTrue(screen.covered(BG));

        // Registers the fake provider under the media authority. The activity's query of the
        // picked content URI then gets MediaStoreProvider.path back.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Intent picked = new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
        // A picked file that cannot be read leaves the background in place.
        MediaStoreProvider.path = new File(activity.getCacheDir(), "unreadable.png").getPath();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertTrue(screen.covered(BG));

        File file = new File(activity.getCacheDir(), "picked.png");
        // A wide picture, cropped to cover the tall surface, shows only its yellow middle third.
        Bitmap picture = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        Canvas middle = new Canvas(picture);
        // Only columns 20 to 40 turn yellow. Scaled to cover 470 px of height, the 60x20 picture
        // grows by 23.5 to 1410 px wide. A centred 320 px window then spans source columns of
        // about 23 to 37, all inside the yellow band.
        middle.clipRect(20, 0, 40, 20);
        middle.drawColor(Color.YELLOW);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaStoreProvider.path = file.getPath();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        // A readable pick replaces the shared path with the picked file's path.
        assertEquals(file.getPath(), Constant.strpath);
        assertTrue(screen.covered(Color.YELLOW));
    }

    @Test
    public void setWallpaperOpensThePreviewWhenMobogenieIsInstalled() {
        PackageInfo mobogenie = new PackageInfo();
        mobogenie.packageName = Constant.MOBO_PRO_PKGNAME;
        // Either Mobogenie package satisfies Utils.isMoboInstalled; installing the pro one is
        // enough.
        shadowOf(activity.getPackageManager()).installPackage(mobogenie);
        activity.findViewById(R.id.btn_setwalls).performClick();

        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        // The preview must name this app's LipWallpaperService, the component put under
        // EXTRA_LIVE_WALLPAPER_COMPONENT.
        assertEquals(new ComponentName(activity, LipWallpaperService.class),
                preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // Utils.recordAction writes through Log.i, which ShadowLog captures, so the logs show the
        // action was recorded.
        assertTrue(logged("To Set Wallpaper"));
    }

    @Test
    public void setWallpaperWithoutMobogenieShowsDialogWhoseOkOpensItsSite() {
        // A fresh Robolectric package manager has neither Mobogenie package installed, so the
        // button takes the dialog path.
        activity.findViewById(R.id.btn_setwalls).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialog && dialog.isShowing());
        assertEquals(activity.getString(R.string.install_mobogenie), text(dialog, R.id.title));
        assertEquals(activity.getString(R.string.install_mobogenie_desc), text(dialog, R.id.message));
        assertTrue(logged("Show Dialog"));

        // Pressing OK runs the Builder's positive listener, which should open the site, log the
        // action and close the dialog.
        dialog.findViewById(R.id.positiveButton).performClick();
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://m.mobogenie.com", site.getDataString());
        assertTrue(logged("To GooglePlay"));
        assertFalse(dialog.isShowing());
    }

    private void touch(int action, float x, float y) {
        // Goes through the activity's full dispatch path, as a real touch would; x and y are in
        // surface pixels.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static boolean logged(String action) {
        // Matches on part of the message in every log entry captured during the test, whatever its
        // tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(action)) {
                return true;
            }
        }
        return false;
    }

    /** Stands in for the system's media store: answers the picked image's DATA column. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static because Robolectric builds the provider itself. The test sets the path before
         * each result is delivered.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The columns come from the caller's projection, and each row holds one value. The
            // projection must therefore have exactly one column, or MatrixCursor rejects the row.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Reports PNG for every URI, whatever is asked.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The pick flow only reads, so write calls change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
