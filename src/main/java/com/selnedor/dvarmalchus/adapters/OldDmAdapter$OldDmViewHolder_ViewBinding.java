/*
 * Assigns an OldDmViewHolder's delete and parasha fields from views found by id in a row view, and
 * fails if either view is absent. unbind clears both fields and the stored holder, and calling it
 * a second time throws IllegalStateException.
 */
package com.selnedor.dvarmalchus.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selnedor.dvarmalchus.R;

public class OldDmAdapter$OldDmViewHolder_ViewBinding implements Unbinder {
  private OldDmAdapter.OldDmViewHolder target;

  public OldDmAdapter$OldDmViewHolder_ViewBinding(OldDmAdapter.OldDmViewHolder target, View source) {
    this.target = target;

    target.delete = Utils.findRequiredView(source, R.id.delete, "field 'delete'");
    target.parasha = Utils.findRequiredViewAsType(source, R.id.parasha, "field 'parasha'", TextView.class);
  }

  @Override
  public void unbind() {
    OldDmAdapter.OldDmViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.delete = null;
    target.parasha = null;
  }
}
