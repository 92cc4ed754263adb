/*
 * Shows a full-screen SurfaceView that draws a background picture and, at each tap, one of three
 * stamp images chosen at random, and lets the user replace the background with a picture from the
 * gallery or go on to set the live wallpaper. Taps go from the activity's onTouchEvent into
 * PaperEngine, which records them in the shared list and draws the frame. The activity fields
 * list, num and isFirst are read by PaperEngine's draw runnable, while the picked picture is also
 * kept in the static Constant.bitmap_ and Constant.strpath. Once mVisible is true, each draw
 * reposts itself on mHandler about every 40 ms, until the surface is destroyed.
 */
package com.quanotra.kissu1;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.quanotra.kissu1.application.LiveWallpaperApplication;
import com.quanotra.kissu1.model.LipModel;
import com.quanotra.kissu1.service.LipWallpaperService;
import com.quanotra.kissu1.utils.Constant;
import com.quanotra.kissu1.utils.GooglePlayUtil;
import com.quanotra.kissu1.utils.Utils;
import com.quanotra.kissu1.view.CustomDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class KissuActivity extends Activity implements View.OnClickListener {

	private static final String MOBOGENIE_URL = "http://m.mobogenie.com";
	
	/**
	 * Created with the activity on the main thread, so the redraws posted to it run on that
	 * thread.
	 */
	private final  Handler mHandler = new Handler();
	
	private RelativeLayout btn_setwalls;
	private RelativeLayout btn_more;
	
	/**
	 * Built in onCreate and used by every later touch, gallery result and onDestroy.
	 */
	private PaperEngine paperEngine;
	/* 动态随机数字 */
	private Random random;
	
	/**
	 * Request code that onActivityResult matches against the gallery pick started by btn_more.
	 */
	private static int RESULT_LOAD_IMAGE = 1;
	private SurfaceView surfaceView;
	private static final String SCREEN_NAME = "KissuActivity";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
					&& null != data) {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				cursor.close();
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = false;
				opts.inSampleSize = 2;
				Constant.bitmap_ = BitmapFactory.decodeFile(picturePath, opts);
				Constant.strpath = picturePath;
				// A picture that cannot be decoded keeps the background.
				isFirst = Constant.bitmap_ == null;
				// The picked bitmap becomes the background, and the draw is run at once instead of
				// waiting for the next frame.
				paperEngine.setmBitmapSelect(Constant.bitmap_);
				paperEngine.mDrawRun.run();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stamps drawn over the background, in tap order; PaperEngine adds to it and removes from it.
	 */
	private List<LipModel> list = new ArrayList<LipModel>();
	/**
	 * Counts every ACTION_DOWN over the life of the activity and is never reset; PaperEngine uses
	 * it to tell when the list is full.
	 */
	private int num = 0;
	/**
	 * Stays true until a picked picture decodes, and tells draw to use the bundled background.
	 */
	private boolean isFirst = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_kissu);

		initView();

		surfaceView = findViewById(R.id.view);
		
		random = new Random();
		// Recycles any picture that an earlier instance left in the shared Constant.bitmap_,
		// before this one loads its own.
		if(Constant.bitmap_!=null){Constant.bitmap_.recycle();}
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		paperEngine = new PaperEngine(surfaceHolder);
		// Drawing waits for the surface callbacks; nothing is drawn before surfaceCreated.
		surfaceHolder.addCallback(paperEngine);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		if(list!=null){list.clear();}
		// Each bitmap is recycled only if it is not recycled already, and is then set to null so
		// that a second pass skips it. mBitmapSelect is not listed because the only value it is
		// given is Constant.bitmap_, which is released below.
		if(paperEngine.mBitmap!=null&&paperEngine.mBitmap.isRecycled()==false){paperEngine.mBitmap.recycle();paperEngine.mBitmap = null;}
		if(paperEngine.mBitmap1!=null&&paperEngine.mBitmap1.isRecycled()==false){paperEngine.mBitmap1.recycle();paperEngine.mBitmap1 = null;}
		if(paperEngine.mBitmap2!=null&&paperEngine.mBitmap2.isRecycled()==false){paperEngine.mBitmap2.recycle();paperEngine.mBitmap2 = null;}
		if(paperEngine.mBitmap3!=null&&paperEngine.mBitmap3.isRecycled()==false){paperEngine.mBitmap3.recycle();paperEngine.mBitmap3 = null;}
		if(Constant.bitmap_!=null&&Constant.bitmap_.isRecycled()==false){Constant.bitmap_.recycle();Constant.bitmap_=null;}
		System.gc();
		super.onDestroy();
	}
	
	private Bitmap bitmapZoom(String str) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(str,opts);
	    int height = opts.outHeight;
	    int width =  opts.outWidth;
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int widthPixels = dm.widthPixels;
	    int heightPixels = dm.heightPixels;
	    int sampleSize;
	    if ( widthPixels / heightPixels > width / height ){
	    	sampleSize = height/widthPixels;
	    }else{
	    	sampleSize = width/heightPixels;
	    }
	    opts.inSampleSize = sampleSize ;
	    opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(str,opts);
	}
	/**
	 * Both buttons share this activity as their listener, and onClick tells them apart by view id.
	 */
	private void initView() {
		btn_setwalls = findViewById(R.id.btn_setwalls);
		btn_more = findViewById(R.id.btn_more);
		btn_setwalls.setOnClickListener(this);
		btn_more.setOnClickListener(this);

	}
	
	/**
	 * Owns the bitmaps and the paint and runs the draw loop on the activity's surface. mVisible is
	 * false until surfaceChanged and becomes false again in surfaceDestroyed; while it is true,
	 * each draw schedules the next one.
	 */
	public class PaperEngine implements SurfaceHolder.Callback {

		/**
		 * mBitmap is the default background, mBitmap1 to mBitmap3 are the stamps for next values
		 * 0, 1 and 2, and mBitmapSelect is the picked picture.
		 */
		private  Bitmap mBitmap;
		private  Bitmap mBitmap1;
		private  Bitmap mBitmap2;
		private  Bitmap mBitmap3;
		private  Bitmap mBitmapSelect;
		private  Paint mPaint;
		private boolean mVisible;

		private SurfaceHolder surfaceHolder;

		public PaperEngine() {
			init();
		}
		public PaperEngine(SurfaceHolder surfaceHolder){
			this.surfaceHolder = surfaceHolder;
			init();
		}

		/**
		 * The background is decoded from a raw stream at half size on each side, and the stream is
		 * closed afterwards. The three stamps are decoded at full size.
		 */
		public void init() {
			mPaint = new Paint();
			mPaint.setColor(Color.WHITE);
			mPaint.setAntiAlias(true);
			mPaint.setStrokeWidth(2);
			mVisible = false;
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStyle(Paint.Style.FILL);
			InputStream is = getResources().openRawResource(R.drawable.bg);
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = false;
			option.inSampleSize = 2;
			mBitmap = BitmapFactory.decodeStream(is, null, option);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mBitmap1 = BitmapFactory.decodeResource(getResources(),R.drawable.kiss_ic_01);
			mBitmap2 = BitmapFactory.decodeResource(getResources(),R.drawable.kiss_ic_02);
			mBitmap3 = BitmapFactory.decodeResource(getResources(),R.drawable.kiss_ic_03);
		}
		
		public Bitmap getmBitmapSelect() {
			return mBitmapSelect;
		}

		public void setmBitmapSelect(Bitmap mBitmapSelect) {
			this.mBitmapSelect = mBitmapSelect;
		}
		
		/**
		 * Clears the canvas to black, draws the background to fill it, then draws each stamp with
		 * its top-left corner at the stored position. A next value outside 0 to 2 draws nothing.
		 */
		private void draw(List<LipModel> list,boolean isFirst) {
			SurfaceHolder holder = surfaceHolder;
			Canvas c = null;
			try {
				// lockCanvas gives null while the surface is not ready; the method then returns
				// before rescheduling, so the loop stops until a later draw.
				c = holder.lockCanvas();
				if (c != null) {
					c.drawColor(Color.BLACK);
					// Until a picture is picked the background is bg, after that the picked picture.
					Bitmap back = isFirst ? mBitmap : mBitmapSelect;
					Rect rect = getRect(c,back);
					c.drawBitmap(back,null,rect, mPaint);
				
					if(list.size()!=0){//显示动态图片
						for (int i = 0; i < list.size(); i++) {
							int next = list.get(i).getNext();
							float posx = list.get(i).getPosition_x();
							float posy = list.get(i).getPosition_y();
							if (next == 0) {
							c.drawBitmap(mBitmap1, posx, posy, mPaint);
							} else if (next == 1) {
							c.drawBitmap(mBitmap2, posx, posy, mPaint);
							} else if (next == 2) {
							c.drawBitmap(mBitmap3, posx, posy, mPaint);
							}
						}
					}
				} else {
					Log.e("Engine", "Canvas is null !");
					return;
				}
			} finally {
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}
			// Removing first keeps at most one pending frame, even when a tap or a gallery pick
			// calls the runnable while a frame is already queued. 1000 / 25 gives a 40 ms delay,
			// or about 25 frames per second.
			mHandler.removeCallbacks(mDrawRun);
			if (mVisible) {
				mHandler.postDelayed(mDrawRun, 1000 / 25);
			}
		}
		
		/**
		 * Scales the background to cover the whole canvas, keeping its aspect ratio and cropping
		 * the overflow equally on both sides. For example, a 1080x1920 canvas and an 800x1000
		 * bitmap take the else branch: height 1920, scaled width 1536, left = (1080 - 1536) / 2 =
		 * -228, right = 1308.
		 */
		private Rect getRect(Canvas c,Bitmap b){
			float cw = c.getWidth();
			float ch = c.getHeight();
			float w = b.getWidth();
			float h = b.getHeight();
			int left = 0;
			int top = 0;
			int right = (int) cw;
			int bottom = (int) ch;
			// A zero canvas or bitmap height would divide by zero below, so the whole canvas is
			// returned instead.
			if(ch==0||h==0){
				return new Rect(left, top, right, bottom);
			}
			float bili1 = cw / ch;
			float bili2 = w / h;
			if (bili1 > bili2) {
				left = 0;
				right = (int) (cw);
				bottom = (int) (cw * h / w);
				// top comes out negative when the scaled height exceeds the canvas, and bottom mirrors
				// it so the crop is centred.
				top = ((int) ch - bottom) / 2;
				bottom = (int) ch - top;
			} else {
				top = 0;
				bottom = (int) (ch);
				right = (int) (ch * w / h);
				left = ((int) cw - right) / 2;
				right = (int) cw - left;
			}
			return new Rect(left, top, right, bottom);
		}

		/**
		 * Reads the activity's list and isFirst each time it runs, so each frame shows the latest
		 * taps and background.
		 */
		private final Runnable mDrawRun = new Runnable() {
			public void run() {
				draw(list,isFirst);
			}
		};

		public void surfaceCreated(SurfaceHolder holder) {
			// Draws once while mVisible is still false, so this first draw does not start the
			// repeating loop.
			mDrawRun.run();
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
			mVisible = true;
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			mHandler.removeCallbacks(mDrawRun);
			mVisible = false;
		}

		/**
		 * Keeps only the latest three stamps. With num at 1, 2 and 3 the list grows to three, and
		 * from num 4 on the oldest is removed before each add. The event argument is not read.
		 */
		public boolean onTouchEvent(MotionEvent event,int num,Float x,Float y,int next) {
			LipModel li = new LipModel();
			if (num < 4) {
				li.setPosition_x(x);// 横坐标
				li.setPosition_y(y);//纵坐标
				li.setNext(next);
				list.add(li);
			}
			if (num > 3) {
				list.remove(0);
				li.setPosition_x(x);
				li.setPosition_y(y);
				li.setNext(next);
				list.add(li);
			}
			paperEngine.mDrawRun.run();
			return true;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN adds a stamp; other actions return false. The offsets of 90 and 130
		// move the stamp's top-left corner up and to the left of the finger, and nextInt(3) picks
		// one of the three stamps.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			num++;
			return  paperEngine == null ? super.onTouchEvent(event) : paperEngine.onTouchEvent(event,num,event.getX()-90,event.getY()-130,random.nextInt(3));
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// btn_setwalls opens the live wallpaper preview for LipWallpaperService when
		// Utils.isMoboInstalled passes; otherwise it shows a dialog that offers the download page.
		// Each path records an analytics action. btn_more starts the gallery pick that returns to
		// onActivityResult.
		switch (v.getId()) {
		case R.id.btn_setwalls:
			if(Utils.isMoboInstalled(this.getPackageManager())){
				Utils.startLiveWallpaperPreview(KissuActivity.this, getPackageName(), LipWallpaperService.class.getName());
				Utils.recordAction(((LiveWallpaperApplication)getApplication()), SCREEN_NAME, "To Set Wallpaper", getString(R.string.set_wallpaper));
			}else{
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(KissuActivity.this);
				customBuilder
						.setTitle(R.string.install_mobogenie)
						.setMessage(R.string.install_mobogenie_desc)
						.setPositiveButton(R.string.ok,new DialogOnClickListener());
				Dialog dialog = customBuilder.create();
				dialog.show();
				Utils.recordAction(((LiveWallpaperApplication)getApplication()), SCREEN_NAME, "Show Dialog", getString(R.string.ok));
			}
			
			break;
		case R.id.btn_more:
			Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(i, RESULT_LOAD_IMAGE);
			break;
		}
	}
	/**
	 * Acts only on the positive button: it opens the page in MOBOGENIE_URL, records the action and
	 * dismisses the dialog. Other buttons do nothing here.
	 */
	private final class DialogOnClickListener implements android.content.DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case Dialog.BUTTON_POSITIVE:
				GooglePlayUtil.startDetailAppToMarketsByBrowse(KissuActivity.this, MOBOGENIE_URL);
				Utils.recordAction(((LiveWallpaperApplication)getApplication()), SCREEN_NAME, "To GooglePlay", getString(R.string.ok));
				dialog.dismiss();
				break;
			}

		}
	}
}
