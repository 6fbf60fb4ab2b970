/*
 * Downloads an image from a URL on a background thread, optionally caches it, then hands the
 * result to the UI. When cache is true the bitmap is recompressed as JPEG at quality 50,
 * Base64-encoded and stored under prefKey in default shared preferences, which is the form
 * AdvertiseDialog decodes. On the main thread the bitmap goes to the ImageView if one was given,
 * otherwise a listener is notified with its params.
 */
package com.selnedor.dvarmalchus.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
    private ImageView imageView;
    private Context context;
    private boolean cache;
    private String prefKey;
    private ImageLoadListener listener;
    private Map<String, String> listenerParams;

    public ImageLoadTask(ImageView imageView, Context context, boolean cache, String prefKey) {
        this.imageView = imageView;
        this.context = context;
        this.cache = cache;
        this.prefKey = prefKey;
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        // Only the first argument passed to execute is used.
        String urlDisplay = strings[0];

        Bitmap bitmap = null;
        try (InputStream in = new URL(urlDisplay).openStream()) {
            bitmap = BitmapFactory.decodeStream(in);

            if (cache) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                String cValue = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(prefKey, cValue);
                editor.apply();
            }

        } catch (Exception e) {
            // Any failure, including a stream that does not decode into a bitmap, ends here and
            // the task returns null, which the image view then receives.
            e.printStackTrace();
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (imageView != null) {
            imageView.setImageBitmap(result);
        } else if (listener != null) {
            listener.onLoaded(listenerParams);
        }
    }

    public interface ImageLoadListener {
        void onLoaded(Map<String, String> params);
    }
}
