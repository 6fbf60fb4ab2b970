package com.selnedor.dvarmalchus.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.selnedor.dvarmalchus.activities.MuPDFActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers shared by the screens: network state, files, weeks, the PDF readers and the bucket keys.
 */
public class AppUtils {

    /**
     * Told when a file to open is not in the files dir yet, with the bucket keys to download.
     */
    public interface PathCallback {
        void onDownloadRequired(List<String> paths, String fileName);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Opens the installed app of the package, or its store page when it is not installed.
     */
    public static void launchOrInstallApp(Activity activity, String packageName) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        activity.startActivity(intent);
    }

    /**
     * The files dir with a trailing "/", where downloaded files are kept under their bucket key
     * with each "/" made "_".
     */
    public static String getFilesDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/";
    }

    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursively(child);
        }
        file.delete();
    }

    /**
     * The Sunday that starts this week, weekOffset weeks on, in Jerusalem time.
     */
    public static Calendar getSundayOfWeek(int weekOffset) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Jerusalem"));
        calendar.add(Calendar.DATE, 7 * weekOffset);
        if (calendar.getFirstDayOfWeek() == Calendar.MONDAY && calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            calendar.add(Calendar.DATE, -7);
        }
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        return calendar;
    }

    /**
     * Midnight that starts the calendar's day, in the calendar's time zone.
     */
    public static Date getSundayMidnight(Calendar calendar) {
        Calendar midnight = (Calendar) calendar.clone();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        return midnight.getTime();
    }

    /**
     * Decrypts Base64 text that was encrypted with AES (ECB, PKCS5 padding) under the first 16
     * bytes of the SHA-256 of key.
     */
    public static String decryptAes(String key, String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(digest, 0, 16, "AES"));
        return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    public static void lockOrientation(Activity activity) {
        boolean portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        activity.setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public static void resetOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Opens a downloaded file in the reader the "pdfViewer" setting picks: the app's own reader,
     * or an external viewer. A file not downloaded yet goes to callback first. Throws
     * ActivityNotFoundException when no external viewer is installed.
     */
    public static void openPdf(Activity activity, String file, PathCallback callback, String title,
                               int dayOffset, String parasha, String fileName) {
        Intent intent = readerIntent(activity, file, callback, title, dayOffset, parasha, fileName);
        if (intent != null) activity.startActivity(intent);
    }

    /**
     * As openPdf, for the Rambam subjects: the app's reader answers request 234 (one chapter,
     * readerType 1) or 235 (three chapters).
     */
    public static void openPdfFromActivity(Activity activity, Calendar calendar, int readerType, String file,
                                           PathCallback callback, String subject, int dayOffset,
                                           String parasha, String fileName) {
        Intent intent = readerIntent(activity, file, callback, subject, dayOffset, parasha, fileName);
        if (intent == null) return;
        if (intent.getComponent() != null) {
            intent.putExtra("date", calendar.getTimeInMillis());
            activity.startActivityForResult(intent, readerType == 1 ? 234 : 235);
        } else {
            activity.startActivity(intent);
        }
    }

    private static Intent readerIntent(Activity activity, String file, PathCallback callback, String title,
                                       int dayOffset, String parasha, String fileName) {
        File pdf = new File(getFilesDirPath(activity) + file);
        if (!pdf.exists()) {
            if (callback != null) {
                callback.onDownloadRequired(Collections.singletonList(file.replace("_", "/")), fileName);
            }
            return null;
        }
        if (PrefsManager.getInstance(activity).getString("pdfViewer", "app").equals("external")) {
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", pdf);
            Intent view = new Intent(Intent.ACTION_VIEW);
            view.setDataAndType(uri, "application/pdf");
            view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return view;
        }
        Intent reader = new Intent(activity, MuPDFActivity.class);
        reader.putExtra("file", pdf.getAbsolutePath());
        reader.putExtra("title", title);
        reader.putExtra("dayOffset", dayOffset);
        reader.putExtra("parasha", parasha);
        reader.putExtra("subject", fileName);
        return reader;
    }
}
