/*
 * Application class that loads six bundled typefaces into FontLoader at startup and lazily builds
 * one Google Analytics tracker on request. onCreate runs before any activity, so the fonts are
 * ready before the first screen is built. The tracker is created on the first getTracker call and
 * then reused from a static field.
 */
package com.selnedor.dvarmalchus;

import android.graphics.Typeface;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.selnedor.dvarmalchus.core.FontLoader;

public class DvarMalchusApplication extends MultiDexApplication {

    /**
     * Null until the first getTracker call; later calls return the same instance.
     */
    public static Tracker tracker;

    private void loadFonts() {
        // Arguments are passed by position, so the file order here must match the parameter order
        // of setTypefaces.
        FontLoader.setTypefaces(
                Typeface.createFromAsset(getAssets(), "fonts/open_sans_bold.ttf"),
                Typeface.createFromAsset(getAssets(), "fonts/open_sans_regular.ttf"),
                Typeface.createFromAsset(getAssets(), "fonts/Orion-Regular.otf"),
                Typeface.createFromAsset(getAssets(), "fonts/Orion-Bold.otf"),
                Typeface.createFromAsset(getAssets(), "fonts/Orion-ExtraBold.otf"),
                Typeface.createFromAsset(getAssets(), "fonts/Orion-Black.otf")
        );
    }

    /**
     * Synchronized so that two threads making the first call at once cannot both see null and
     * build two trackers.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
            // The version reported to analytics is this fixed string, not read from the package.
            tracker.setAppVersion("5.0.0");
            tracker.enableExceptionReporting(true);
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(true);
        }
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Called after super.onCreate so the asset manager is available for createFromAsset.
        loadFonts();
    }
}
