/*
 * Binds MainActivity's layout views to its fields and routes their clicks to its handler methods,
 * in the style of ButterKnife. The constructor looks up each view by id in source, casts it to the
 * field's type and assigns it. Where a view also takes clicks, a debouncing listener forwards the
 * click to the target. Views that carry listeners are kept in private fields so that unbind can
 * detach them. unbind must follow the constructor and may run only once: it clears the activity's
 * fields and the listeners, and a second call throws.
 */
package com.selnedor.dvarmalchus;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.common.SignInButton;
import com.google.android.material.navigation.NavigationView;

public class MainActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the bindings as already cleared.
     */
    private MainActivity target;

    /**
     * Views kept only so that unbind can remove their click listeners. stop and tvUpdate have no
     * field on the target, so they are reachable only through these holders.
     */
    private View inMemoryOfView;
    private View prevDayView;
    private View nextDayView;
    private View playPauseView;
    private View stopView;
    private View tvUpdateView;

    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        // Each required lookup fails with an exception when the id is missing or the view has the
        // wrong type. The quoted description is used in that error message.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        target.dedicationMoreText = Utils.findRequiredViewAsType(source, R.id.dedication_more_text, "field 'dedicationMoreText'", TextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.lv, "field 'recyclerView'", RecyclerView.class);
        target.cover = Utils.findRequiredViewAsType(source, R.id.ivCover, "field 'cover'", ImageView.class);
        target.dedicationImage = Utils.findRequiredViewAsType(source, R.id.dedication_image, "field 'dedicationImage'", ImageView.class);
        target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'mSeekBar'", SeekBar.class);

        // Uses findRequiredView and then castView, rather than the single typed lookup, because
        // the same View is also needed untyped to hold the click listener.
        View view = Utils.findRequiredView(source, R.id.inMemoryOf, "field 'inMemoryOf' and method 'onDedicationCLick'");
        target.inMemoryOf = Utils.castView(view, R.id.inMemoryOf, "field 'inMemoryOf'", TextView.class);
        inMemoryOfView = view;
        // The debouncing listener filters rapid repeated taps before calling the target.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onDedicationCLick(clickView);
            }
        });

        // prevDay, nextDay, playPause, stop and tvUpdate all call the same onClick, so that method
        // must tell them apart by the id of clickView.
        view = Utils.findRequiredView(source, R.id.prevDay, "field 'ivPrevDay' and method 'onClick'");
        target.ivPrevDay = Utils.castView(view, R.id.prevDay, "field 'ivPrevDay'", ImageView.class);
        prevDayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onClick(clickView);
            }
        });

        view = Utils.findRequiredView(source, R.id.nextDay, "field 'ivNextDay' and method 'onClick'");
        target.ivNextDay = Utils.castView(view, R.id.nextDay, "field 'ivNextDay'", ImageView.class);
        nextDayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onClick(clickView);
            }
        });

        target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
        target.navigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navigationView'", NavigationView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.restOfWeekProgress, "field 'progressBar'", ProgressBar.class);
        // Bound as a plain View with no cast, so any view type with this id is accepted.
        target.restOfWeekProgressTitle = Utils.findRequiredView(source, R.id.restOfWeekProgressTitle, "field 'restOfWeekProgressTitle'");

        view = Utils.findRequiredView(source, R.id.playPause, "field 'playPause' and method 'onClick'");
        target.playPause = Utils.castView(view, R.id.playPause, "field 'playPause'", ImageView.class);
        playPauseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onClick(clickView);
            }
        });

        target.signInButton = Utils.findRequiredViewAsType(source, R.id.sign_in_button, "field 'signInButton'", SignInButton.class);

        // Bound for its click only; the target has no field for this view.
        view = Utils.findRequiredView(source, R.id.stop, "method 'onClick'");
        stopView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onClick(clickView);
            }
        });

        view = Utils.findRequiredView(source, R.id.tvUpdate, "method 'onClick'");
        tvUpdateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onClick(clickView);
            }
        });
    }

    @Override
    public void unbind() {
        // The target is copied to a local and the field cleared before any other work, so a second
        // unbind call throws instead of clearing the bindings twice.
        MainActivity localTarget = target;
        if (localTarget == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        // Nulls every view field that the constructor assigned, so the activity no longer holds
        // these views.
        localTarget.toolbar = null;
        localTarget.mTitle = null;
        localTarget.dedicationMoreText = null;
        localTarget.recyclerView = null;
        localTarget.cover = null;
        localTarget.dedicationImage = null;
        localTarget.mSeekBar = null;
        localTarget.inMemoryOf = null;
        localTarget.ivPrevDay = null;
        localTarget.ivNextDay = null;
        localTarget.drawer = null;
        localTarget.navigationView = null;
        localTarget.progressBar = null;
        localTarget.restOfWeekProgressTitle = null;
        localTarget.playPause = null;
        localTarget.signInButton = null;

        // Each listener is removed before its holder is nulled; reversing a pair would dereference
        // null.
        inMemoryOfView.setOnClickListener(null);
        inMemoryOfView = null;
        prevDayView.setOnClickListener(null);
        prevDayView = null;
        nextDayView.setOnClickListener(null);
        nextDayView = null;
        playPauseView.setOnClickListener(null);
        playPauseView = null;
        stopView.setOnClickListener(null);
        stopView = null;
        tvUpdateView.setOnClickListener(null);
        tvUpdateView = null;
    }
}
