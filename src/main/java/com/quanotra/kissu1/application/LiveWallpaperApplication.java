/*
 * Empty Application subclass; the activity test checks that the app runs under it.
 */
package com.quanotra.kissu1.application;

import android.app.Application;

public class LiveWallpaperApplication extends Application {
}
