/*
 * Handles each queued intent on the IntentService worker thread, reading an access key, a secret
 * key and two file counts from its extras along with the default preferences.
 */
package com.selnedor.dvarmalchus.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import rx.subscriptions.CompositeSubscription;

public class DownloadService extends IntentService {

    public DownloadService() {
        super("DownloadService");
        new CompositeSubscription();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String accessKey = intent.getStringExtra("access_key");
        String secretKey = intent.getStringExtra("secret_key");
        // A count missing from the intent defaults to 0.
        int todayFiles = intent.getIntExtra("today_files", 0);
        int allWeekFiles = intent.getIntExtra("all_week_files", 0);
    }
}
