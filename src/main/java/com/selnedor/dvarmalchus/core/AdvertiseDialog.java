/*
 * Builds a title-less dialog from an Advertise, filling the image, title, content and read-more
 * views and hiding each one whose source value is null or empty. The image is not fetched here: it
 * is decoded from a Base64 string kept in default shared preferences, the same encoding
 * ImageLoadTask stores when caching. Tapping read-more opens the advertise link in a browser.
 */
package com.selnedor.dvarmalchus.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnedor.dvarmalchus.R;
import com.selnedor.dvarmalchus.data_types.Advertise;

public class AdvertiseDialog extends androidx.appcompat.app.AppCompatDialog {


    public AdvertiseDialog(final Context context, Advertise advertise) {
        super(context);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_advertise);

        ImageView image = findViewById(R.id.image);
        // The advertise's image value only decides whether the image view shows; the bitmap itself
        // comes from the cached preference, and if that cache is empty the view stays visible but
        // blank.
        if (advertise.getImage() != null && !advertise.getImage().equals("")) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String imageStr = preferences.getString("advertiseImage", "");
            if (!imageStr.equalsIgnoreCase("")) {
                byte[] decodedString = Base64.decode(imageStr, Base64.DEFAULT);
                Bitmap decodedImage = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                image.setImageBitmap(decodedImage);
            }
        } else {
            image.setVisibility(View.GONE);
        }

        TextView title = findViewById(R.id.title);
        String titleStr = advertise.getTitle();
        if (titleStr != null && !titleStr.equals(""))
            title.setText(titleStr);
        else
            title.setVisibility(View.GONE);

        TextView content = findViewById(R.id.content);
        String contentStr = advertise.getContent();
        if (contentStr != null && !contentStr.equals(""))
            content.setText(contentStr);
        else
            content.setVisibility(View.GONE);

        final String link = advertise.getLink();
        TextView readMore = findViewById(R.id.readMore);
        // readMore is null-checked so a layout without it still works; title and content get no
        // such check.
        if (readMore != null) {
            if (link != null && !link.equals("")) {
                String readMoreStr = advertise.getReadMoreText();
                // Without custom text the layout's default label stays.
                if (readMoreStr != null && !readMoreStr.equals("")) {
                    readMore.setText(readMoreStr);
                }
                readMore.setOnClickListener(v -> {
                    String url = link;
                    if (!url.startsWith("https://") && !url.startsWith("http://")) {
                        url = "http://" + url;
                    }
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(browserIntent);
                });
            } else {
                readMore.setVisibility(View.GONE);
            }
        }
    }
}
