/*
 * Wires a SettingsActivity to its views. The constructor looks up each required view in source,
 * stores five of them into the activity's fields, and attaches a debounced click listener to seven
 * views that all forward to the activity's single onClick. unbind reverses this by clearing those
 * fields and listeners so the views no longer reach the activity, and it may run only once per
 * instance.
 */
package com.selnedor.dvarmalchus.activities;

import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnedor.dvarmalchus.R;
import com.selnedor.dvarmalchus.views.DvarMalchusTextView;

public class SettingsActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null here means the bindings were already released.
   */
  private SettingsActivity target;

  /**
   * The listener-bearing views are kept here so unbind can detach their listeners, even though the
   * activity has a field for only one of them.
   */
  private View tanyaWithExplainView;

  private View deleteTehilimView;

  private View chooseCustomMenuView;

  private View choosePdfViewerView;

  private View chooseLocationView;

  private View chooseTehilimViewerView;

  private View deleteAllHashlamotView;

  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    // The findRequired helpers throw if the id is not under source; the quoted text names the
    // field or method in that error.
    target.rvOldDM = Utils.findRequiredViewAsType(source, R.id.oldDm, "field 'rvOldDM'", RecyclerView.class);
    // This view is both stored as a CheckBox field and given a click listener, so it is looked up
    // once and then cast separately.
    view = Utils.findRequiredView(source, R.id.tanyaWithExplain, "field 'chShowTanyaExplain' and method 'onClick'");
    target.chShowTanyaExplain = Utils.castView(view, R.id.tanyaWithExplain, "field 'chShowTanyaExplain'", CheckBox.class);
    tanyaWithExplainView = view;
    // The debouncing listener suppresses repeated clicks that arrive in quick succession, so a
    // rapid double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every listener forwards to the same onClick, which has to tell the views apart by their
        // id.
        target.onClick(v);
      }
    });
    target.locationTextView = Utils.findRequiredViewAsType(source, R.id.choose_location_current, "field 'locationTextView'", DvarMalchusTextView.class);
    target.pdfTextView = Utils.findRequiredViewAsType(source, R.id.choose_pdf_viewer_current, "field 'pdfTextView'", DvarMalchusTextView.class);
    target.tehilimTextView = Utils.findRequiredViewAsType(source, R.id.choose_tehilim_viewer_current, "field 'tehilimTextView'", DvarMalchusTextView.class);
    // The six views from here on have no field on the activity; only the click handler is bound.
    view = Utils.findRequiredView(source, R.id.deleteTehilim, "method 'onClick'");
    deleteTehilimView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.choose_custom_menu, "method 'onClick'");
    chooseCustomMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.choose_pdf_viewer, "method 'onClick'");
    choosePdfViewerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.choose_location, "method 'onClick'");
    chooseLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.choose_tehilim_viewer, "method 'onClick'");
    chooseTehilimViewerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.deleteAllHashlamot, "method 'onClick'");
    deleteAllHashlamotView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    SettingsActivity target = this.target;
    // A second unbind call fails here instead of touching views that were already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvOldDM = null;
    target.chShowTanyaExplain = null;
    target.locationTextView = null;
    target.pdfTextView = null;
    target.tehilimTextView = null;

    // Each anonymous listener captures target, so it is removed to keep the view from holding on
    // to the activity.
    tanyaWithExplainView.setOnClickListener(null);
    tanyaWithExplainView = null;
    deleteTehilimView.setOnClickListener(null);
    deleteTehilimView = null;
    chooseCustomMenuView.setOnClickListener(null);
    chooseCustomMenuView = null;
    choosePdfViewerView.setOnClickListener(null);
    choosePdfViewerView = null;
    chooseLocationView.setOnClickListener(null);
    chooseLocationView = null;
    chooseTehilimViewerView.setOnClickListener(null);
    chooseTehilimViewerView = null;
    deleteAllHashlamotView.setOnClickListener(null);
    deleteAllHashlamotView = null;
  }
}
