/*
 * Robolectric tests of HashlamotActivity, the weekly grid of Hashlama read marks. One checks the
 * toast shown when no week is cached. The other stores one mark locally and one on the server,
 * then checks the grid, the refusals when paging forward and when mailing without a user, a tick
 * made offline, the sync that brings the server's mark into AppDatabase, and the mail file the
 * stub server writes.
 */
package com.selnedor.dvarmalchus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TextView;

import com.selnedor.dvarmalchus.activities.HashlamotActivity;
import com.selnedor.dvarmalchus.core.AppDatabase;
import com.selnedor.dvarmalchus.core.AppUtils;
import com.selnedor.dvarmalchus.core.PrefsManager;
import com.selnedor.dvarmalchus.data_types.Hashlama;
import com.selnedor.dvarmalchus.views.HashlamotView;
import com.yahoo.squidb.sql.Query;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /**
     * Counts every Hashlama row in AppDatabase, whether it was added locally or by a sync.
     */
    private static int marks() {
        return AppDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).query(Hashlama.class, Query.select()).getCount();
    }

    @Test
    public void withoutACachedWeekTheReportSaysSo() {
        // After a fresh process no week is loaded, so the report has nothing to show and says so
        // in a toast.
        Host.newProcess();
        Robolectric.buildActivity(HashlamotActivity.class).setup();
        assertEquals("אין השלמות לתצוגה", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weekGridMarksSyncAndMailsTheReport() throws Exception {
        // A unique address per run keeps this user's server marks and outbox file apart from other
        // runs.
        String email = "report-" + System.nanoTime() + "@example.org";
        MainActivity main = Host.loadedMain(0);
        // The greedy regex drops everything up to the last space, so a title "A B" gives "B".
        String parasha = Host.thisWeek(main).getTitle().replaceAll(".* ", "");
        String year = String.valueOf(AppUtils.getSundayOfWeek(0).get(Calendar.YEAR));
        // The local mark is for chumash and the server mark for yomyom on a different day; the
        // server mark reaches the app only through the sync below.
        AppDatabase.getInstance(main).persist(new Hashlama().setSubject("chumash").setDay("שני").setParasha(parasha).setYear(year));
        // The hashlamot field is itself a JSON array encoded as a string, which is why the quotes
        // are escaped twice.
        Host.post("/syncHashlamot", "{\"hashlamot\":\"[{\\\"subject\\\":\\\"yomyom\\\",\\\"parasha\\\":\\\"" + parasha
                + "\\\",\\\"year\\\":\\\"" + year + "\\\",\\\"day\\\":\\\"שלישי\\\",\\\"user\\\":\\\"" + email + "\\\"}]\"}");

        HashlamotActivity report = Robolectric.buildActivity(HashlamotActivity.class).setup().get();
        assertEquals(report.getString(R.string.hashlamot_report) + "\nפרשת " + parasha,
                ((TextView) report.findViewById(R.id.title)).getText().toString());
        TableLayout table = report.findViewById(R.id.table);
        // The table has eight rows; chumash is row 1 and yomyom is row 4 in the checks below.
        assertEquals(8, table.getChildCount());
        HashlamotView chumash = (HashlamotView) table.getChildAt(1);
        // Day boxes count from Sunday as 1, so box 2 holds the local mark and box 4 is the day
        // mailed at the end.
        assertTrue(chumash.getDayCheckBox(2).isChecked());

        // There is no later week to page to, and without a saved userMail the report cannot be
        // mailed.
        report.findViewById(R.id.nextDay).performClick();
        assertEquals("אין עוד נתונים", ShadowToast.getTextOfLatestToast());
        report.findViewById(R.id.doch).performClick();
        assertEquals("יש להירשם תחילה למערכת", ShadowToast.getTextOfLatestToast());

        // With no active network the tick is still stored locally, raising the count from one to
        // two.
        shadowOf(report.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        CheckBox wednesday = chumash.getDayCheckBox(4);
        wednesday.performClick();
        assertEquals(2, marks());

        // Once userMail is saved, the sync adds the server's yomyom mark, making three rows, and
        // the table is looked up again to see it in box 3.
        PrefsManager.getInstance(report).saveString("userMail", email);
        report.findViewById(R.id.syncHashlamot).performClick();
        Host.waitFor("the sync", () -> "השלמות עודכנו".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, marks());
        HashlamotView yomyom = (HashlamotView) ((TableLayout) report.findViewById(R.id.table)).getChildAt(4);
        assertTrue(yomyom.getDayCheckBox(3).isChecked());

        report.findViewById(R.id.doch).performClick();
        Host.waitFor("the mail", () -> "מייל נשלח אליך".equals(ShadowToast.getTextOfLatestToast()));
        // The stub server writes each mail to a file named after the address; it lists the offline
        // tick as parasha, year, day name and subject.
        String mail = new String(Files.readAllBytes(new File("stubs/server/outbox/" + email + ".txt").toPath()), "UTF-8");
        assertTrue(mail.contains(parasha + " " + year + " רביעי: chumash"));
    }
}
