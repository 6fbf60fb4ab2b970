/*
 * Shows the credits screen from its layout and reports a screen view under the class's simple
 * name.
 */
package com.selnedor.dvarmalchus.activities;

import android.os.Bundle;

import com.selnedor.dvarmalchus.R;

public class CreditsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credits);
        sendScreenView(CreditsActivity.class.getSimpleName());


    }
}
