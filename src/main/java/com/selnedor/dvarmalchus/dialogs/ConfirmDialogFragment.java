/*
 * Abstract click-handling dialog fragment; subclasses implement onConfirmed for a boolean result.
 */
package com.selnedor.dvarmalchus.dialogs;

import android.app.DialogFragment;
import android.view.View;

public abstract class ConfirmDialogFragment extends DialogFragment implements View.OnClickListener {

    public abstract void onConfirmed(boolean result);
}
