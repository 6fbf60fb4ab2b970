/*
 * Robolectric tests of SettingsActivity and two information screens. Each one makes a choice and
 * checks its effect in PrefsManager, in the screen's summary text, or on another screen. They
 * cover the location setting and the schedule of a week loaded after it, the PDF viewer, Tehilim
 * viewer and Tanya choices, the custom menu dialog, and deleting read marks, Tehilim files and
 * cached weeks. They also check the intents started by the contact screen's buttons. Within one
 * method the settings screen and MainActivity share prefs, the database and the files directory,
 * which is how a change made on one is checked on the other.
 */
package com.selnedor.dvarmalchus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnedor.dvarmalchus.activities.CreditsActivity;
import com.selnedor.dvarmalchus.activities.ExplenationActivity;
import com.selnedor.dvarmalchus.activities.SettingsActivity;
import com.selnedor.dvarmalchus.core.AppDatabase;
import com.selnedor.dvarmalchus.core.AppUtils;
import com.selnedor.dvarmalchus.core.HashlamotDatabase;
import com.selnedor.dvarmalchus.core.PrefsManager;
import com.selnedor.dvarmalchus.data_types.Hashlama;
import com.selnedor.dvarmalchus.dialogs.CustomMenuDialog;
import com.selnedor.dvarmalchus.repository.DmRepository;
import com.yahoo.squidb.sql.Query;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Builds the settings screen after Host.newProcess, for checks that need no loaded main
     * screen.
     */
    private static SettingsActivity settings() {
        Host.newProcess();
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static String text(SettingsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens a choice dialog of the screen, picks the choice at index and confirms. */
    private static RadioGroup choose(SettingsActivity activity, int row, int index) {
        // RadioGroup.check takes a view id, so picking by index only works because the dialog's
        // buttons have ids equal to their positions, 0, 1 and so on.
        activity.findViewById(row).performClick();
        Host.waitFor("the click", () -> true);
        // ShadowDialog returns the most recent dialog, so it must be the one this click opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup choices = dialog.findViewById(R.id.radioGroup);
        choices.check(index);
        dialog.findViewById(R.id.ok).performClick();
        return choices;
    }

    /**
     * Location starts on the first choice; picking index 1 stores the other country value, and the
     * summary shows a shorter label for it.
     */
    @Test
    public void locationIsSavedAndTheNextDayLoadAsksItsSchedule() {
        MainActivity main = Host.loadedMain(0);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("ארץ ישראל", text(activity, R.id.choose_location_current));
        activity.findViewById(R.id.choose_location).performClick();
        RadioGroup choices = ShadowDialog.getLatestDialog().findViewById(R.id.radioGroup);
        assertEquals("ארץ ישראל", ((RadioButton) choices.findViewById(choices.getCheckedRadioButtonId())).getText().toString());
        choices.check(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals("חוץ לארץ", PrefsManager.getInstance(activity).getUserCountry());
        assertEquals("חו״ל", text(activity, R.id.choose_location_current));

        // Picking a date one week ahead makes MainActivity load next week, whose chumash path for
        // day 1 then contains /us/.
        Calendar nextWeek = Calendar.getInstance(java.util.TimeZone.getTimeZone("Asia/Jerusalem"));
        nextWeek.add(Calendar.DATE, 7);
        main.onDateSet(null, nextWeek.get(Calendar.YEAR), nextWeek.get(Calendar.MONTH), nextWeek.get(Calendar.DAY_OF_MONTH));
        // Weeks are looked up by the string of their Sunday at midnight; getSundayOfWeek takes a
        // week offset, here 1 for next week.
        String sunday = AppUtils.getSundayMidnight(AppUtils.getSundayOfWeek(1)).toString();
        Host.waitFor("next week", () -> new DmRepository(main).findByDate(sunday) != null);
        assertTrue(new DmRepository(main).findByDate(sunday).getContent().getContent("chumash", "1").contains("/us/"));
    }

    @Test
    public void viewersAndTanyaAreSavedAndShown() {
        SettingsActivity activity = settings();
        // The PDF viewer starts unset, and confirming the dialog without a choice leaves it unset;
        // index 1 then stores external.
        assertEquals("לא הוגדר", text(activity, R.id.choose_pdf_viewer_current));
        activity.findViewById(R.id.choose_pdf_viewer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals("לא הוגדר", text(activity, R.id.choose_pdf_viewer_current));
        Host.waitFor("the click", () -> true);
        choose(activity, R.id.choose_pdf_viewer, 1);
        assertEquals("external", PrefsManager.getInstance(activity).getString("pdfViewer", null));
        assertEquals("מציג PDF חיצוני", text(activity, R.id.choose_pdf_viewer_current));

        // The Tehilim viewer shows a default before any choice, and index 1 stores pdf.
        assertEquals("אפליקציית תהילים - (מומלץ)", text(activity, R.id.choose_tehilim_viewer_current));
        choose(activity, R.id.choose_tehilim_viewer, 1);
        assertEquals("pdf", PrefsManager.getInstance(activity).getString("tehilim_viewer", null));
        assertEquals("קובץ PDF", text(activity, R.id.choose_tehilim_viewer_current));

        CheckBox tanya = activity.findViewById(R.id.tanyaWithExplain);
        // The Tanya box starts checked, and one click stores false; the getBoolean default of true
        // would hide a missing write.
        assertTrue(tanya.isChecked());
        Host.waitFor("the click", () -> true);
        tanya.performClick();
        assertFalse(PrefsManager.getInstance(activity).getBoolean("showTanyaWithExplain", true));
    }

    @Test
    public void customMenuHidesRemovesAndReorders() {
        MainActivity main = Host.loadedMain(0);
        Host.signIn(main, "menu@example.org", "Menu");
        // The main list must show its rows before the menu dialog is opened.
        Host.waitFor("the main list", () -> Host.rows(main).contains("חומש יומי"));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.choose_custom_menu).performClick();
        CustomMenuDialog dialog = (CustomMenuDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.lv);
        Host.waitFor("the menu", () -> list.getChildCount() > 0);
        // Only the first four laid-out rows are read to get the default order, while the adapter
        // holds ten items in all.
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            items.add(((TextView) list.getChildAt(i).findViewById(R.id.item)).getText().toString());
        }
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("דבר מלכות", "שיעור שבועי", "חומש יומי", "תהילים"), items);
        // Cancel saves nothing, so userMenu stays absent.
        dialog.findViewById(R.id.cancel).performClick();
        assertEquals(null, PrefsManager.getInstance(activity).getString("userMenu", null));

        activity.findViewById(R.id.choose_custom_menu).performClick();
        Host.waitFor("the click", () -> true);
        CustomMenuDialog again = (CustomMenuDialog) ShadowDialog.getLatestDialog();
        RecyclerView rows = again.findViewById(R.id.lv);
        Host.waitFor("the menu", () -> rows.getChildCount() > 0);
        // Starting from the default order, hiding row 2 and swapping rows 0 and 1 gives the first
        // two shown in reverse. Swiping position 3 then removes the row after the hidden one, so
        // nine items remain. The hidden item is still in the adapter.
        rows.getChildAt(2).findViewById(R.id.show).performClick();
        RecyclerView.Adapter<?> adapter = rows.getAdapter();
        ((PageCallback) adapter).onItemMoved(0, 1);
        Host.swipe(rows, rows.getLayoutManager().findViewByPosition(3));
        assertEquals(9, adapter.getItemCount());
        // Saving writes the shown order to userMenu as a JSON array and the hidden item to
        // userMenuIgnoreList; the swiped item is in neither the menu nor the list.
        again.findViewById(R.id.save).performClick();
        String menu = PrefsManager.getInstance(activity).getString("userMenu", "");
        assertTrue(menu.startsWith("[\"שיעור שבועי\",\"דבר מלכות\""));
        assertFalse(menu.contains("חומש יומי"));
        assertFalse(menu.contains("תהילים"));
        assertTrue(PrefsManager.getInstance(activity).getString("userMenuIgnoreList", "").contains("חומש יומי"));
        // MainActivity is told through onMenuSaved, after which its list drops the hidden row and
        // starts with the moved one.
        main.onMenuSaved();
        Host.waitFor("the main list", () -> !Host.rows(main).contains("חומש יומי"));
        assertEquals("שיעור שבועי", Host.rows(main).get(0));
    }

    @Test
    public void deletingReadMarksTehilimAndOldWeeks() {
        MainActivity main = Host.loadedMain(0);
        // One mark goes into AppDatabase and one into the hashlamot table of HashlamotDatabase by
        // raw SQL, so both stores can be shown cleared by one click.
        AppDatabase.getInstance(main).persist(new Hashlama().setSubject("chumash").setDay("ראשון").setParasha("נח").setYear("2026"));
        HashlamotDatabase old = new HashlamotDatabase(main);
        old.getWritableDatabase().execSQL("INSERT INTO hashlamot (parasha, year, day, subject) VALUES ('נח', '2026', 'שני', 'tanya')");
        // Loading next week (waiting for its Tehilim files too) and then last week leaves three
        // cached weeks and Tehilim files to delete.
        Calendar nextWeek = Calendar.getInstance(java.util.TimeZone.getTimeZone("Asia/Jerusalem"));
        nextWeek.add(Calendar.DATE, 7);
        main.onDateSet(null, nextWeek.get(Calendar.YEAR), nextWeek.get(Calendar.MONTH), nextWeek.get(Calendar.DAY_OF_MONTH));
        String sunday = AppUtils.getSundayMidnight(AppUtils.getSundayOfWeek(1)).toString();
        Host.waitFor("next week", () -> new DmRepository(main).findByDate(sunday) != null);
        Host.waitFor("the Tehilim files", () -> PrefsManager.getInstance(main).getBoolean("tehilim_downloaded", false));
        Calendar lastWeek = AppUtils.getSundayOfWeek(-1);
        main.onDateSet(null, lastWeek.get(Calendar.YEAR), lastWeek.get(Calendar.MONTH), lastWeek.get(Calendar.DAY_OF_MONTH));
        String lastSunday = AppUtils.getSundayMidnight(lastWeek).toString();
        Host.waitFor("last week", () -> new DmRepository(main).findByDate(lastSunday) != null);

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The click clears both stores immediately, with no confirmation step before the counts
        // are read.
        activity.findViewById(R.id.deleteAllHashlamot).performClick();
        assertEquals(0, AppDatabase.getInstance(activity).query(Hashlama.class, Query.select()).getCount());
        assertEquals(0, old.getAllHashlamot().size());

        Host.waitFor("the click", () -> true);
        activity.findViewById(R.id.deleteTehilim).performClick();
        // getFilesDirPath ends with a separator, so a bare file name is appended; the flag is
        // reset and a toast confirms.
        assertFalse(new File(AppUtils.getFilesDirPath(activity) + "tehilim_1.pdf").exists());
        assertFalse(PrefsManager.getInstance(activity).getBoolean("tehilim_downloaded", true));
        assertEquals("נמחק בהצלחה", ShadowToast.getTextOfLatestToast());

        // The list of old weeks shows next week in row 0. Deleting row 2 leaves it at the top with
        // its chumash file in place. Deleting row 0 then removes its repository entry and its file
        // at once, before the list shrinks to one.
        RecyclerView weeks = activity.findViewById(R.id.oldDm);
        Host.waitFor("the weeks", () -> weeks.getChildCount() == 3);
        String newest = new DmRepository(activity).findByDate(sunday).getTitle();
        assertEquals(newest, ((TextView) weeks.getChildAt(0).findViewById(R.id.parasha)).getText().toString());
        weeks.getChildAt(2).findViewById(R.id.delete).performClick();
        Host.waitFor("the two weeks left", () -> weeks.getChildCount() == 2);
        assertEquals(newest, ((TextView) weeks.getChildAt(0).findViewById(R.id.parasha)).getText().toString());
        String file = new DmRepository(activity).findByDate(sunday).getContent().getContent("chumash", "1").replace("/", "_");
        assertTrue(new File(AppUtils.getFilesDirPath(activity) + file).exists());
        weeks.getChildAt(0).findViewById(R.id.delete).performClick();
        assertEquals(null, new DmRepository(activity).findByDate(sunday));
        assertFalse(new File(AppUtils.getFilesDirPath(activity) + file).exists());
        Host.waitFor("the list", () -> weeks.getChildCount() == 1);
    }

    @Test
    public void creditsAndContactScreens() {
        // Credits is only built; each of the contact screen's four buttons starts one intent,
        // which is read from the shadow.
        Host.newProcess();
        Robolectric.buildActivity(CreditsActivity.class).setup();
        ExplenationActivity contact = Robolectric.buildActivity(ExplenationActivity.class).setup().get();
        contact.findViewById(R.id.downloadPDFReader).performClick();
        assertEquals("market://details?id=com.adobe.reader", shadowOf(contact).getNextStartedActivity().getDataString());
        // The mail intent is wrapped in a chooser, so it is the chooser's EXTRA_INTENT, and its
        // address is the scheme-specific part of its data.
        contact.findViewById(R.id.contactSsa).performClick();
        Intent chooser = shadowOf(contact).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contact@app-site.example", mail.getData().getSchemeSpecificPart());
        assertEquals("פניה מאפליקציית דבר מלכות", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        contact.findViewById(R.id.website).performClick();
        assertEquals("https://www.app-site.example", shadowOf(contact).getNextStartedActivity().getDataString());
        // Rate-us opens the store page of the app's own package.
        contact.findViewById(R.id.rateUs).performClick();
        assertEquals("market://details?id=com.selnedor.dvarmalchus", shadowOf(contact).getNextStartedActivity().getDataString());
    }
}
