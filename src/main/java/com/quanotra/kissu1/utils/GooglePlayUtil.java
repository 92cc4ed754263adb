/*
 * Opens store and web pages through ACTION_VIEW intents carrying FLAG_ACTIVITY_NEW_TASK, so any
 * Context, not only an Activity, can start them. exchangeFlowPartner picks the route. If the Play
 * Store package is present it calls startGooglePlay, which targets the store's own activity and,
 * if that start throws, reports status 2 and resends the same URI as an implicit intent. Otherwise
 * startMarkets sends the market URI to any app that handles it and falls back to a fixed web page
 * in a browser. Market URIs are the details URI for a package name followed by a referrer suffix.
 */
package com.quanotra.kissu1.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class GooglePlayUtil {

	public static final String PROTOCOL = "&referrer=utm_source%3Dwww.mobogenie.com";
	public static final String GOOGLEPLAYAPP = "com.android.vending";
	public static final String MOBOGENIE = "com.mobogenie";
	public static final String CLAUNCHER = "com.cyou.cma.clauncher";
	
	private static final String MOBOGENIE_URL = "http://m.mobogenie.com/pictures/live-wallpapers";

	/****
	 * 是否安装GooglePlay
	 * 
	 * @param context
	 * @return
	 */
	public static boolean googlePlayIsInstalled(Context context) {
		boolean isInstall = false;
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent. That
			// exception is caught here, so the method returns false instead of failing.
			packageInfo = packageManager
					.getPackageInfo(GOOGLEPLAYAPP, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
		}
		if (packageInfo != null) {
			isInstall = true;
		}
		return isInstall;
	}

	/***
	 * 转为GooglePlay 操作
	 * 
	 * @param context
	 * @param pname
	 */
	public static void startGooglePlay(Context context, String pname) {
		// PROTOCOL begins with '&', so it joins the package id as an extra query parameter that
		// carries the referrer.
		String googleplayurl = "market://details?id=" + pname + PROTOCOL;
		startGooglePlay(context, googleplayurl, null);
	}

	/***
	 * 转为GooglePlay 操作
	 * 
	 * @param context
	 * @param googleplayurl
	 */
	public static void startGooglePlay(Context context, String googleplayurl,
			GooglePlayRedirectCallback callback) {
		try {
			Uri uri = Uri.parse(googleplayurl);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);

			String GOOGLEPLAYACTIVITY = "com.android.vending.AssetBrowserActivity";

			// Pinning the class name makes startActivity throw when the store or that activity is
			// missing. That sends control to the catch block, which retries without the class
			// name.
			i.setClassName(GOOGLEPLAYAPP, GOOGLEPLAYACTIVITY);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			// Status 0 is reported only after startActivity has returned without throwing.
			if (callback != null) {
				callback.onRedirectStatus(0);
			}
		} catch (Exception e) {
			if (callback != null) {
				callback.onRedirectStatus(2);
			}

			// Same URI as before, but as an implicit intent, so any app that accepts it can open
			// it.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(googleplayurl));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

	}

	/***
	 * 内嵌跳转,进入商店
	 * 
	 * @param context
	 * @param pname
	 */
	public static void startMarkets(Context context, String pname) {
		try {
			String Google_url = "market://details?id=" + pname + PROTOCOL;
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setData(Uri.parse(Google_url));
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		} catch (Exception e) {

			// Reached when no app accepts the market URI. The fallback opens a fixed web page
			// instead.
			startDetailAppToMarketsByBrowse(context, MOBOGENIE_URL);
		}
	}

	/****
	 * 跳转到GooglePlay 详情页
	 * 
	 * @param pname
	 */
	public static void startDetailAppToMarketsByGooglePlay(Context context,
			String pname, String refurl) {

		// refurl is appended verbatim, so callers must supply any leading '&' themselves.
		String googleplaycomment = "market://details?id=" + pname + refurl;
		startGooglePlay(context, googleplaycomment, null);
	}
	
	/***
	 * 直接跳转Google
	 * @param context
	 * @param url
	 */
	public static void startGoogleByUrl(Context context,String url){
		startGooglePlay(context, url, null);
	}

	/****
	 * 跳转到手机自带的的市场中去 跳转到详情页面
	 * 
	 * @param pname
	 *            包名
	 * @param refurl
	 *            参数
	 */
	public static void startDetailAppToMarketsByThirdMarkets(Context context,
			String pname, String refurl) {

		// This method has no catch block, so if no app handles the URI the exception reaches the
		// caller.
		String ThirdMarketurl = "market://details?id=" + pname + refurl;

		Intent commentIntent = new Intent(Intent.ACTION_VIEW);
		commentIntent.setData(Uri.parse(ThirdMarketurl));
		commentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(commentIntent);

	}

	/****
	 * 跳转到手机自带的浏览器
	 * 
	 * @param url
	 */
	public static void startDetailAppToMarketsByBrowse(Context context,
			String url) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public static void exchangeFlowPartner(Context context, String pname){
		if(GooglePlayUtil.googlePlayIsInstalled(context)){
			GooglePlayUtil.startGooglePlay(context, pname);
		}else{
			GooglePlayUtil.startMarkets(context, pname);
		}
	}
}
