/*
 * Connects views of an inflated layout to fields of a MuPDFActivity and routes clicks on four of
 * them to its onClick. The constructor looks up each view by id and assigns it to the target,
 * keeping the clickable views in its own fields. unbind later clears the target's fields and
 * detaches those listeners, and may run once per instance.
 */
package com.selnedor.dvarmalchus.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnedor.dvarmalchus.R;

import views.VerticalSeekBar;

public class MuPDFActivity_ViewBinding implements Unbinder {
  private MuPDFActivity target;

  /**
   * These are kept so unbind can remove the click listeners; nextDay and prevDay have no matching
   * field in the activity.
   */
  private View inMemoryOfView;

  private View readedView;

  private View nextDayView;

  private View prevDayView;

  public MuPDFActivity_ViewBinding(MuPDFActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView and its typed variants throw IllegalStateException, naming the description
    // string, when the id is absent from source, so every listed view must exist in the layout.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.topBarMain = Utils.findRequiredView(source, R.id.topBarMain, "field 'topBarMain'");
    target.mPageSlider = Utils.findRequiredViewAsType(source, R.id.pageSlider, "field 'mPageSlider'", VerticalSeekBar.class);
    target.mPageNumberView = Utils.findRequiredViewAsType(source, R.id.pageNumber, "field 'mPageNumberView'", TextView.class);
    target.mInfoView = Utils.findRequiredViewAsType(source, R.id.info, "field 'mInfoView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.inMemoryOf, "field 'inMemoryOf' and method 'onClick'");
    target.inMemoryOf = Utils.castView(view, R.id.inMemoryOf, "field 'inMemoryOf'", TextView.class);
    inMemoryOfView = view;
    // DebouncingOnClickListener suppresses further clicks on these listeners until the main thread
    // has handled the current one, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.dedicationMoreText = Utils.findRequiredViewAsType(source, R.id.dedication_more_text, "field 'dedicationMoreText'", TextView.class);
    target.dedicationImage = Utils.findRequiredViewAsType(source, R.id.dedication_image, "field 'dedicationImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.readed, "field 'readedCheckBox' and method 'onClick'");
    target.readedCheckBox = Utils.castView(view, R.id.readed, "field 'readedCheckBox'", CheckBox.class);
    readedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.nextDay, "method 'onClick'");
    nextDayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.prevDay, "method 'onClick'");
    prevDayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    MuPDFActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.topBarMain = null;
    target.mPageSlider = null;
    target.mPageNumberView = null;
    target.mInfoView = null;
    target.inMemoryOf = null;
    target.dedicationMoreText = null;
    target.dedicationImage = null;
    target.readedCheckBox = null;

    // Listeners are removed so the views no longer hold references back to the activity.
    inMemoryOfView.setOnClickListener(null);
    inMemoryOfView = null;
    readedView.setOnClickListener(null);
    readedView = null;
    nextDayView.setOnClickListener(null);
    nextDayView = null;
    prevDayView.setOnClickListener(null);
    prevDayView = null;
  }
}
