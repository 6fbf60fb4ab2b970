/*
 * A settings screen that shows and changes stored preferences and offers cleanup actions. onCreate
 * binds the views, fills the location, PDF viewer and tehilim viewer labels from PrefsManager, and
 * lists DmRepository records in an OldDmAdapter. onClick opens RadioChoiceDialogs, deletes stored
 * entries or tehilim PDFs, toggles the Tanya setting, or builds the custom menu for a
 * CustomMenuDialog. Deletions, the toggle and menu saves are logged to both analytics objects. The
 * dialogs call back into onSelected, which refreshes the label for the chosen key, and
 * onMenuSaved, which rebuilds the menu and the list.
 */
package com.selnedor.dvarmalchus.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selnedor.dvarmalchus.R;
import com.selnedor.dvarmalchus.adapters.OldDmAdapter;
import com.selnedor.dvarmalchus.core.AppDatabase;
import com.selnedor.dvarmalchus.core.AppUtils;
import com.selnedor.dvarmalchus.core.HashlamotDatabase;
import com.selnedor.dvarmalchus.core.PrefsManager;
import com.selnedor.dvarmalchus.data_types.DM;
import com.selnedor.dvarmalchus.data_types.Extra;
import com.selnedor.dvarmalchus.data_types.Hashlama;
import com.selnedor.dvarmalchus.dialogs.CustomMenuDialog;
import com.selnedor.dvarmalchus.dialogs.RadioChoiceDialog;
import com.selnedor.dvarmalchus.repository.DmRepository;
import com.selnedor.dvarmalchus.views.DvarMalchusTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, RadioChoiceDialog.OnChoiceSelectedListener, CustomMenuDialog.MenuSaveListener {

    @BindView(R.id.choose_location_current)
    DvarMalchusTextView locationTextView;
    @BindView(R.id.choose_pdf_viewer_current)
    DvarMalchusTextView pdfTextView;
    @BindView(R.id.choose_tehilim_viewer_current)
    DvarMalchusTextView tehilimTextView;
    @BindView(R.id.oldDm)
    RecyclerView rvOldDM;

    @BindView(R.id.tanyaWithExplain)
    CheckBox chShowTanyaExplain;

    /**
     * Rebuilt from scratch by every loadCustomMenu call and handed to CustomMenuDialog.
     */
    private List<String> customMenu;

    private void showCountryDialog() {
        new RadioChoiceDialog(SettingsActivity.this, "userCountry", "ארץ ישראל",
                R.array.user_country, "בחר מיקום", this).show();
    }

    private void showTehilimDialog() {
        new RadioChoiceDialog(SettingsActivity.this, "tehilim_viewer", "אפליקציית תהילים - (מומלץ)",
                R.array.tehilim, R.array.tehilim_viewer_keys,
                "בחר מציג תהילים", this).show();
    }

    /**
     * Removes tehilim_1.pdf through tehilim_31.pdf from the path returned by getFilesDirPath, then
     * clears the "tehilim_downloaded" flag. The toast and the flag reset happen whether or not the
     * files existed.
     */
    private void deleteTehilimFiles() {
        for (int i = 1; i <= 31; i++) {
            File mFile = new File(AppUtils.getFilesDirPath(this) + "tehilim_" + i + ".pdf");
            AppUtils.deleteRecursively(mFile);
        }
        Toast.makeText(SettingsActivity.this, "נמחק בהצלחה", Toast.LENGTH_SHORT).show();
        PrefsManager.getInstance(this).saveBoolean("tehilim_downloaded", false);
    }

    /**
     * Returns the Sunday that starts the current week in Israel time. In a Monday-first locale,
     * setting DAY_OF_WEEK to Sunday moves to the Sunday that ends the week, so the date first
     * steps back seven days. On a Wednesday this lands on the Sunday three days earlier instead of
     * four days later. On a Sunday, or in a Sunday-first locale, there is no step back.
     */
    private Calendar getWeekStartCalendar() {
        final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Jerusalem"));
        cal.add(Calendar.DATE, 0);
        if (cal.getFirstDayOfWeek() == Calendar.MONDAY && cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            cal.add(Calendar.DATE, -7);
        }
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        return cal;
    }

    /**
     * Builds the order shown in the custom menu dialog. Entries from the saved ignore list come
     * first. Next comes each chapter from the saved "userMenu" order, or from R.array.chapters
     * when nothing is saved, skipping any already present. Finally each extra of this week's DM
     * record is inserted at its own position if its subject is missing. Ignore list [A], chapters
     * [A, B, C] and an extra D at position 1 give [A, D, B, C].
     */
    private void loadCustomMenu() {
        DmRepository dmRepository = new DmRepository(this);
        DM dm = dmRepository.findByDate(AppUtils.getSundayMidnight(getWeekStartCalendar()).toString());
        customMenu = new ArrayList<>();
        String ignoreList = PrefsManager.getInstance(this).getString("userMenuIgnoreList", null);
        if (ignoreList != null) {
            List<String> ignore = new Gson().fromJson(ignoreList, List.class);
            customMenu.addAll(ignore);
        }
        String[] menu = getResources().getStringArray(R.array.chapters);
        String userMenuSave = PrefsManager.getInstance(this).getString("userMenu", null);
        List<String> chapters = new ArrayList<>();
        if (userMenuSave == null) {
            for (String s : menu) {
                chapters.add(s);
            }
        } else {
            chapters = new Gson().fromJson(userMenuSave, List.class);
        }

        for (int i = 0; i < chapters.size(); i++) {
            String c = chapters.get(i);
            if (!customMenu.contains(c)) {
                customMenu.add(chapters.get(i));
            }
        }
        if (dm != null) {
            List<Extra> extras = dm.getExtras();
            if (extras != null && extras.size() > 0) {
                for (Extra e : extras) {
                    String subject = e.getSubject();
                    // The position is parsed from text, so a non-numeric value throws
                    // NumberFormatException, and a position beyond the current list size makes add
                    // throw IndexOutOfBoundsException.
                    int position = Integer.valueOf(e.getPosition());
                    if (!customMenu.contains(subject)) {
                        customMenu.add(position, subject);
                    }
                }
            }
        }
    }

    /**
     * Labels and keys are parallel arrays: the label at the index of the stored key is shown, and
     * a stored key that matches none leaves the text unchanged.
     */
    private void updatePdfViewerLabel() {
        String preferredViewer = PrefsManager.getInstance(this).getString("pdfViewer", "NONE");
        if (!preferredViewer.equals("NONE")) {
            List<String> pdfViewers = Arrays.asList(getResources().getStringArray(R.array.pdf_viewer));
            List<String> pdfViewerKeys = Arrays.asList(getResources().getStringArray(R.array.pdf_viewer_keys));
            for (int i = 0; i < pdfViewerKeys.size(); i++) {
                if (pdfViewerKeys.get(i).equals(preferredViewer)) {
                    pdfTextView.setText(pdfViewers.get(i));
                    break;
                }
            }
        } else {
            pdfTextView.setText("לא הוגדר");
        }
    }

    private void updateTehilimViewerLabel() {
        String preferredViewer = PrefsManager.getInstance(this).getString("tehilim_viewer", "NONE");
        if (!preferredViewer.equals("NONE")) {
            List<String> tehilimViewers = Arrays.asList(getResources().getStringArray(R.array.tehilim));
            List<String> tehilimViewersKeys = Arrays.asList(getResources().getStringArray(R.array.tehilim_viewer_keys));
            for (int i = 0; i < tehilimViewersKeys.size(); i++) {
                if (tehilimViewersKeys.get(i).equals(preferredViewer)) {
                    tehilimTextView.setText(tehilimViewers.get(i));
                    break;
                }
            }
        } else {
            // Unlike the PDF viewer, an unset tehilim viewer shows the default choice's label
            // rather than a not-set text.
            tehilimTextView.setText("אפליקציית תהילים - (מומלץ)");
        }
    }

    @Override
    public void onSelected(String key) {
        switch (key) {
            case "userCountry":
                String country = PrefsManager.getInstance(this).getString("userCountry", "ארץ ישראל");
                locationTextView.setText(country.matches("IL|ארץ ישראל") ? "ארץ ישראל" : "חו״ל");
                break;
            case "pdfViewer":
                updatePdfViewerLabel();
                break;
            case "tehilim_viewer":
                updateTehilimViewerLabel();
                break;
        }
    }

    @OnClick
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_location:
                showCountryDialog();
                break;
            case R.id.deleteAllHashlamot:
                // Clears both local stores of entries: the Hashlama table and HashlamotDatabase.
                AppDatabase.getInstance(SettingsActivity.this).deleteAll(Hashlama.class);
                new HashlamotDatabase(SettingsActivity.this).deleteAll();
                tracker.send(new HitBuilders.EventBuilder().setCategory("Settings_delete_hashlamot").build());
                // This bundle is the switch-wide variable that the later cases reassign before
                // use.
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "delete_hashlamot");
                analytics.logEvent("settings_delete_hashlamot", bundle);
                break;
            case R.id.choose_pdf_viewer:
                // This dialog gets its own listener, which refreshes the PDF label directly
                // instead of going through onSelected.
                new RadioChoiceDialog(SettingsActivity.this, "pdfViewer",
                        PrefsManager.getInstance(this).getString("pdfViewer", "NONE"),
                        R.array.pdf_viewer, R.array.pdf_viewer_keys, "בחר מציג PDF", (key) -> updatePdfViewerLabel()).show();
                break;
            case R.id.choose_tehilim_viewer:
                showTehilimDialog();
                break;
            case R.id.deleteTehilim:
                deleteTehilimFiles();
                tracker.send(new HitBuilders.EventBuilder().setCategory("Settings_delete_tehilim").build());
                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "delete_tehilim");
                analytics.logEvent("settings_delete_tehilim", bundle);
                break;
            case R.id.choose_custom_menu:
                // The menu is rebuilt before each opening, so the dialog reflects the latest saved
                // order and this week's extras.
                loadCustomMenu();
                new CustomMenuDialog(this, customMenu).show();
                break;

            case R.id.tanyaWithExplain:
                // The checkbox has already toggled when the click arrives, so isChecked is the new
                // value. That value is saved and embedded in the event names, for example
                // settings_tanya_with_explanation_false.
                CheckBox checkBox = (CheckBox) v;
                PrefsManager.getInstance(SettingsActivity.this).saveBoolean("showTanyaWithExplain", checkBox.isChecked());
                tracker.send(new HitBuilders.EventBuilder().setCategory("Settings_tanya_with_explanation_" + checkBox.isChecked()).build());
                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "tanya_with_explanation");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, String.valueOf(checkBox.isChecked()));
                analytics.logEvent("settings_tanya_with_explanation_" + checkBox.isChecked(), bundle);


                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        // Bound fields are valid only after this call, and every line below uses them.
        unbinder = ButterKnife.bind(this);
        sendScreenView(SettingsActivity.class.getSimpleName());
        // Defaults to checked when the preference was never saved.
        chShowTanyaExplain.setChecked(PrefsManager.getInstance(SettingsActivity.this).getBoolean("showTanyaWithExplain", true));
        rvOldDM.setHasFixedSize(true);
        rvOldDM.setLayoutManager(new LinearLayoutManager(this));
        rvOldDM.setAdapter(new OldDmAdapter(new DmRepository(this), AppUtils.getFilesDirPath(this), tracker, analytics));
        String country = PrefsManager.getInstance(this).getString("userCountry", "ארץ ישראל");
        locationTextView.setText(country.matches("IL|ארץ ישראל") ? "ארץ ישראל" : "חו״ל");
        updatePdfViewerLabel();
        updateTehilimViewerLabel();
    }

    @Override
    public void onMenuSaved() {
        // The menu is reloaded and the adapter replaced with a new one, so the list reflects the
        // saved menu change.
        loadCustomMenu();
        rvOldDM.setAdapter(new OldDmAdapter(new DmRepository(this), AppUtils.getFilesDirPath(this), tracker, analytics));
        tracker.send(new HitBuilders.EventBuilder().setCategory("Settings_custom_menu_changed").build());
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "custom_menu_changed");
        analytics.logEvent("settings_custom_menu_changed", bundle);
    }
}
