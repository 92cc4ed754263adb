/*
 * Holds app-wide static values: two package names, two path strings and a shared bitmap that the
 * wallpaper service recycles.
 */
package com.quanotra.kissu1.utils;

import android.graphics.Bitmap;

public class Constant {
    
	public static final String MOBO_LITE_PKGNAME = "mobogenie.mobile.market.app.game";
	
	public static final String MOBO_PRO_PKGNAME = "com.mobogenie";
    
    public static String picture_path = "";//图片的选择路径
    
    public static Bitmap bitmap_ = null;

    public static String strpath = "";//图片的选择路径
    
}
