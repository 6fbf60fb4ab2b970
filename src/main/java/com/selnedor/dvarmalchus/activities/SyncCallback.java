/*
 * Callback for the hashlamot upload that treats failure the same as success. In both cases the
 * activity's onSignUpSuccess closes the dialog and finishes, so a failed upload does not block
 * finishing sign-up.
 */
package com.selnedor.dvarmalchus.activities;

import android.app.ProgressDialog;

import com.selnedor.dvarmalchus.core.Callback;

class SyncCallback implements Callback {
    final SignUpActivity activityRef;
    final ProgressDialog dialog;

    SyncCallback(final SignUpActivity activityRef, final ProgressDialog dialog) {
        this.activityRef = activityRef;
        this.dialog = dialog;
    }

    @Override
    public void onFailure(Object response) {
        activityRef.onSignUpSuccess(dialog);
    }

    @Override
    public void onSuccess(Object response) {
        activityRef.onSignUpSuccess(dialog);
    }
}
