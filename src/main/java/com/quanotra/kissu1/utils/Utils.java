package com.quanotra.kissu1.utils;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.quanotra.kissu1.application.LiveWallpaperApplication;

public class Utils {

	/**
	 * Whether either Mobogenie market app is installed.
	 */
	public static boolean isMoboInstalled(PackageManager packageManager) {
		return isInstalled(packageManager, Constant.MOBO_LITE_PKGNAME)
				|| isInstalled(packageManager, Constant.MOBO_PRO_PKGNAME);
	}

	private static boolean isInstalled(PackageManager packageManager, String packageName) {
		try {
			packageManager.getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens the system's preview of the live wallpaper that the given service class provides.
	 */
	public static void startLiveWallpaperPreview(Activity activity, String packageName, String className) {
		Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(packageName, className));
		activity.startActivity(intent);
	}

	/**
	 * Records a user action. No analytics service is attached, so it goes to Android's log.
	 */
	public static void recordAction(LiveWallpaperApplication application, String screen, String action, String label) {
		Log.i("Action", screen + ": " + action + " (" + label + ")");
	}
}
