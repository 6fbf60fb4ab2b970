/*
 * Fills the four view fields of an adapter row holder from its inflated row view, and clears them
 * again on unbind. The constructor looks up each view by resource id and expected type. Every
 * lookup is required, so a row layout missing one of the ids fails when the holder is bound
 * instead of leaving a null field.
 */
package com.selnedor.dvarmalchus.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selnedor.dvarmalchus.R;

public class DragableAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    private DragableAdapter.ItemViewHolder target;

    public DragableAdapter$ItemViewHolder_ViewBinding(DragableAdapter.ItemViewHolder target, View source) {
        this.target = target;

        target.mainLayout = Utils.findRequiredViewAsType(source, R.id.mainListItemLayout, "field 'mainLayout'", LinearLayout.class);
        target.tvSubject = Utils.findRequiredViewAsType(source, R.id.tvSubject, "field 'tvSubject'", TextView.class);
        target.cbReaded = Utils.findRequiredViewAsType(source, R.id.cbReaded, "field 'cbReaded'", CheckBox.class);
        target.ivAoudio = Utils.findRequiredViewAsType(source, R.id.audio, "field 'ivAoudio'", ImageView.class);
    }

    @Override
    public void unbind() {
        // Unbind may run only once. The target is cleared before the fields are nulled, so a
        // second call finds null and throws instead of touching the holder again.
        DragableAdapter.ItemViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mainLayout = null;
        target.tvSubject = null;
        target.cbReaded = null;
        target.ivAoudio = null;
    }
}
