/*
 * Runs a live wallpaper that paints a background image and up to three kiss marks at recently
 * touched points. The service creates a PaperEngine and owns the mark list and touch counter that
 * the engine reads and writes. Each ACTION_DOWN adds a mark using one of three images chosen at
 * random, dropping the oldest once three exist, and then redraws. Drawing goes through the
 * mDrawRun runnable, which repaints and then reposts itself every 40 ms while the engine is
 * visible. The background is reloaded on each surface change to suit the orientation, and the
 * service's onDestroy recycles the background and mark bitmaps and resets the list and counter.
 */
package com.quanotra.kissu1.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.quanotra.kissu1.R;
import com.quanotra.kissu1.model.LipModel;
import com.quanotra.kissu1.utils.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Live wallpaper that draws kiss marks where the screen is touched.
 */
public class LipWallpaperService extends WallpaperService {

    /**
     * Created without a Looper, so it binds to the thread that constructs the service, and every
     * posted redraw runs on that thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * The marks currently on screen, oldest first. The engine appends and trims it, and draw
     * paints it in this order, so newer marks cover older ones.
     */
    private List<LipModel> list = new ArrayList<LipModel>();

    private Random random;
    /**
     * Number of ACTION_DOWN touches since the last reset. It must stay in step with list, because
     * the engine decides whether to trim the list from this count rather than from list.size().
     */
    private int num = 0;
    /**
     * Only the most recently created engine is kept, and onDestroy cleans up only that one.
     */
    private PaperEngine engine;

    @Override
    public Engine onCreateEngine() {
        // Creating a new engine also replaces random and overwrites the engine field.
        random = new Random();
        engine = new PaperEngine();
        return engine;
    }

    @Override
    public void onDestroy() {
        // Removes any pending frame before the bitmaps are recycled, so a queued draw cannot paint
        // a recycled bitmap.
        mHandler.removeCallbacks(engine.mDrawRun);
        if (engine.mBitmap != null && !engine.mBitmap.isRecycled()) {
            engine.mBitmap.recycle();
            engine.mBitmap = null;
        }
        if (engine.mBitmap1 != null && !engine.mBitmap1.isRecycled()) {
            engine.mBitmap1.recycle();
            engine.mBitmap1 = null;
        }
        if (engine.mBitmap2 != null && !engine.mBitmap2.isRecycled()) {
            engine.mBitmap2.recycle();
            engine.mBitmap2 = null;
        }
        if (engine.mBitmap3 != null && !engine.mBitmap3.isRecycled()) {
            engine.mBitmap3.recycle();
            engine.mBitmap3 = null;
        }
        if (Constant.bitmap_ != null && !Constant.bitmap_.isRecycled()) {
            Constant.bitmap_.recycle();
            Constant.bitmap_ = null;
        }
        // Clearing the list and resetting num together keeps the trimming rule in onTouchEvent
        // consistent: the next touch counts as 1 again and is added to an empty list.
        if (list != null) {
            list.clear();
        }
        num = 0;
        System.gc();
        super.onDestroy();
    }

    public class PaperEngine extends Engine {

        /**
         * Background image. init sets it first, and onSurfaceChanged replaces it to suit the
         * orientation.
         */
        private Bitmap mBitmap;
        /**
         * mBitmap1 to mBitmap3 are the three mark images, selected by a LipModel's next value of
         * 0, 1 or 2.
         */
        private Bitmap mBitmap1;
        private Bitmap mBitmap2;
        private Bitmap mBitmap3;
        private Bitmap mBitmapSelect;
        private Paint mPaint;
        /**
         * Set by onVisibilityChanged and cleared by onSurfaceDestroyed. draw reschedules itself
         * only while this is true.
         */
        private boolean mVisible;
        private SurfaceHolder surfaceHolder;

        public PaperEngine() {
            init();
        }
        
        public PaperEngine(SurfaceHolder holder) {
            super();
            surfaceHolder = holder;
            init();
        }

        public void init() {
            mPaint = new Paint();
            mPaint.setColor(Color.WHITE);
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(2f);
            mVisible = false;
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStyle(Paint.Style.FILL);
            
            InputStream is = LipWallpaperService.this.getResources().openRawResource(R.drawable.bg);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            // Decodes at half width and half height, which uses a quarter of the memory.
            // onSurfaceChanged later replaces this bitmap with a quarter-scale decode.
            opts.inSampleSize = 2;
            
            mBitmap = BitmapFactory.decodeStream(is, null, opts);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The mark images are decoded at full size and drawn unscaled, so their pixel size
            // decides how large a mark appears.
            mBitmap1 = BitmapFactory.decodeResource(LipWallpaperService.this.getResources(), R.drawable.kiss_ic_01);
            mBitmap2 = BitmapFactory.decodeResource(LipWallpaperService.this.getResources(), R.drawable.kiss_ic_02);
            mBitmap3 = BitmapFactory.decodeResource(LipWallpaperService.this.getResources(), R.drawable.kiss_ic_03);
            
        }

        /**
         * Calling run() directly draws at once on the caller's thread. Posting it to mHandler
         * draws on the handler's thread.
         */
        private final Runnable mDrawRun = new Runnable() {

            @Override
            public void run() {
                draw(list);
            }

        };

        private void draw(List<LipModel> list) {
            
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            
            try {
                // lockCanvas can return null, for example when no surface exists yet. In that case
                // the method returns early and does not schedule another frame.
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    // The canvas keeps its previous contents, so it is cleared to black first. The
                    // background rect can leave bands uncovered or hang off the edges.
                    canvas.drawColor(Color.BLACK);
                    Rect rect = getRect(canvas, mBitmap);
                    canvas.drawBitmap(mBitmap, null, rect, mPaint);

                    if (list.size() != 0) {
                        for (int i = 0; i < list.size(); i++) {
                            int next = list.get(i).getNext();
                            float x = list.get(i).getPosition_x();
                            float y = list.get(i).getPosition_y();
                            // Only next values 0, 1 and 2 draw anything. Any other value leaves
                            // that entry invisible.
                            if (next == 0) {
                                canvas.drawBitmap(mBitmap1, x, y, mPaint);
                            } else if (next == 1) {
                                canvas.drawBitmap(mBitmap2, x, y, mPaint);
                            } else if (next == 2) {
                                canvas.drawBitmap(mBitmap3, x, y, mPaint);
                            }
                        }
                    }
                } else {
                    Log.e("Engine", "Canvas is null !");
                    return;
                }

            } finally {
                // The canvas must be unlocked and posted even if drawing throws, or the surface
                // stays locked. The null check covers the early-return path.
                if (canvas != null)
                    holder.unlockCanvasAndPost(canvas);
            }
            // Removing pending callbacks before reposting keeps at most one frame queued, even
            // when draw is also triggered by touches or by surface and visibility events.
            mHandler.removeCallbacks(mDrawRun);
            if (mVisible) {
                mHandler.postDelayed(mDrawRun, 40);
            }
        }
        
        // Fits the background into the canvas, keeping its aspect ratio and centring it
        private Rect getRect( Canvas canvas,Bitmap bitmap )
    	{
    		float surfaceWidth = canvas.getWidth();
    		float surfaceHeight = canvas.getHeight();
    		float imgWidth = mBitmap.getWidth();
    		float imgHeight = mBitmap.getHeight();
    		
    		float rectW,rectH;
    		int startX = 0,startY = 0,endX = 0,endY = 0;
    		
    		// A zero surface or image height would make the ratio divide by zero, so in that case
    		// the rect simply covers the whole surface from (0,0).
    		if( 
    			surfaceHeight !=  0 &&
    			imgHeight != 0
    			)
    		{
    			float surfaceScale = surfaceWidth / surfaceHeight;
    			float imgScale = imgWidth / imgHeight;
    			
    			if( surfaceScale > imgScale )
    			{
    				// When the surface is wider than the image, the width is filled and the height
    				// overflows equally at top and bottom. For example, a 1080x1920 surface and a
    				// 540x1200 image give rectH = 2400, startY = -240 and endY = 2160.
    				rectH = ((int)surfaceWidth * imgHeight) / imgWidth;
    				
    				startX = 0;
    				endX = (int) surfaceWidth;
    				startY = ( (int)surfaceHeight - (int)rectH ) / 2;
    				endY = (int)surfaceHeight - startY;
    				
    			}else
    			{
    				// Otherwise the height is filled and the width is centred, so a wider image
    				// gets a negative startX and is cut at both sides.
    				rectW = ((int)surfaceHeight * imgWidth) / imgHeight;
    				
    				startX = ( (int)surfaceWidth - (int) rectW ) / 2;
    				endX = (int)surfaceWidth - startX;
    				startY = 0;
    				endY = (int)surfaceHeight ;
    			}
    			
    			
    		}else
    		{
    			endX = (int)surfaceWidth;
    			endY = (int)surfaceHeight;
    		}
    		return new Rect(startX,startY,endX,endY);
    	}

        @Override
        public void onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The count is incremented before the call, so the first touch passes 1.
                num++;
                // The mark's top-left corner is placed 90 px up and to the left of the touch
                // point. nextInt(3) returns 0, 1 or 2, matching the three mark images.
                onTouchEvent(event, num, (event.getX() - 90), (event.getY() - 90),
                        random.nextInt(3));
            }
            // The base class still receives every event, including the ones handled above.
            super.onTouchEvent(event);
        }

        // Keeps at most the last three touches
        public boolean onTouchEvent(MotionEvent event, int num, Float x, Float y, int next) {
            LipModel model = new LipModel();
            // num counts touches from 1. This relies on the service's num staying in step with
            // list, and onDestroy resets both together.
            if (num < 4) {
                model.setPosition_x(x);
                model.setPosition_y(y);
                model.setNext(next);
                list.add(model);
            }
            if (num > 3 && list != null) {
                list.remove(0);
                model.setPosition_x(x);
                model.setPosition_y(y);
                model.setNext(next);
                list.add(model);
            }
            // Redraws at once so the new mark appears without waiting for the next scheduled
            // frame.
            mDrawRun.run();
            return true;
        }
        
        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
        	// Touch delivery must be enabled here, or onTouchEvent never receives events.
        	setTouchEventsEnabled(true);
			super.onCreate(surfaceHolder);
        }
        
        @Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
        	
        	// A wider-than-tall surface uses the landscape background, and any other shape uses
        	// the portrait one. Both are decoded at a quarter of their width and height.
        	if( width > height )
			{
				BitmapFactory.Options opts = new BitmapFactory.Options();    
				opts.inSampleSize = 4;
				mBitmap  = BitmapFactory.decodeResource(LipWallpaperService.this.getResources(), R.drawable.bg_h, opts );
			}else
			{
				BitmapFactory.Options opts = new BitmapFactory.Options();    
				opts.inSampleSize = 4;
				mBitmap  = BitmapFactory.decodeResource(LipWallpaperService.this.getResources(), R.drawable.bg, opts );
			}
			 
			// Draws immediately so the new background, and its rect recomputed in draw, are shown
			// at the new size.
			mDrawRun.run();
			super.onSurfaceChanged(holder, format, width, height);
		}

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            mVisible = false;
            // Cancels the pending frame, so the 40 ms loop stops while there is no surface.
            mHandler.removeCallbacks(mDrawRun);
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // mVisible is set before run() because draw checks it to decide whether to schedule
            // the next frame. Setting it afterwards would leave only a single frame drawn when the
            // wallpaper becomes visible.
            mVisible = visible;
            if (visible) {
                mDrawRun.run();
            } else {
                mHandler.removeCallbacks(mDrawRun);
            }
            super.onVisibilityChanged(visible);
        }
        
        @Override
        public SurfaceHolder getSurfaceHolder() {
        	// Returns the holder passed to the one-argument constructor when there is one, and
        	// otherwise the framework's holder.
        	return surfaceHolder == null ? super.getSurfaceHolder() : surfaceHolder;
        }
        
    }
}
