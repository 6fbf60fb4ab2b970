/*
 * Base activity for the app's screens: before the framework's own onCreate runs, it fetches the
 * application's analytics tracker and a Firebase Analytics instance, so subclasses can call
 * sendScreenView from their own onCreate. On destroy it releases any view binding a subclass
 * stored in unbinder.
 */
package com.selnedor.dvarmalchus.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.Unbinder;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnedor.dvarmalchus.DvarMalchusApplication;

public class BaseActivity extends AppCompatActivity {
    protected Tracker tracker;
    protected Unbinder unbinder;
    protected FirebaseAnalytics analytics;

    /**
     * Reports the screen to both backends. The tracker gets a screen-view hit, and Firebase gets
     * an event named "screen_" plus the name, e.g. "screen_SignUpActivity".
     */
    protected void sendScreenView(final String name) {
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        analytics.logEvent("screen_" + name, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final DvarMalchusApplication application = (DvarMalchusApplication) getApplication();
        tracker = application.getTracker();
        analytics = FirebaseAnalytics.getInstance(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when a subclass never bound views.
        if (unbinder != null) unbinder.unbind();
    }
}
