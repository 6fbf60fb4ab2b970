/*
 * Shows an information screen with four buttons that each send the user out of the app, to a store
 * listing, an email composer or a website. onCreate registers the activity as the click listener
 * for all four views. onClick dispatches on the clicked view's id and ignores any other id.
 */
package com.selnedor.dvarmalchus.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.selnedor.dvarmalchus.R;

public class ExplenationActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.downloadPDFReader: {
                // The market: scheme opens the device's store app at the listing for a PDF reader
                // package. startActivity throws if no app can handle it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.adobe.reader")));
                break;
            }
            case R.id.contactSsa: {
                // Uri.fromParts builds a mailto: address with no fragment. ACTION_SENDTO with that
                // scheme limits the handlers to email apps, and the chooser titled by the second
                // string lets the user pick one.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "contact@app-site.example", null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "פניה מאפליקציית דבר מלכות");
                startActivity(Intent.createChooser(intent, "צור קשר"));
                break;
            }
            case R.id.website: {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(
                        Uri.parse("https://www.app-site.example"));
                startActivity(browserIntent);

                break;
            }
            case R.id.rateUs:
                // Same store link as the PDF reader button, but for this app's own package.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.selnedor.dvarmalchus")));
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explenation);
        findViewById(R.id.downloadPDFReader).setOnClickListener(this);
        findViewById(R.id.contactSsa).setOnClickListener(this);
        findViewById(R.id.rateUs).setOnClickListener(this);
        findViewById(R.id.website).setOnClickListener(this);

        sendScreenView(ExplenationActivity.class.getSimpleName());


    }
}
