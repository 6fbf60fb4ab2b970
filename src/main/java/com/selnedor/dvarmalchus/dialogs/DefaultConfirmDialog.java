/*
 * Concrete confirm dialog whose click and confirmation handlers both do nothing.
 */
package com.selnedor.dvarmalchus.dialogs;

import android.view.View;

public class DefaultConfirmDialog extends ConfirmDialogFragment {

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onConfirmed(boolean result) {
    }
}
