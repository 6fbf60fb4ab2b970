/*
 * Robolectric tests that drive MuPDFActivity, the PDF reader screen, both from a hand-built intent
 * and from rows of MainActivity's list. The first builds a three-page PDF with PDFBox in the app's
 * files directory, moves the page slider, and checks that a second reader opened with the same
 * intent starts on the page the first one left. The second signs in, opens subjects from the main
 * list and marks one read. It then follows that mark into the local database, the list's checkbox
 * and the server's record, and goes on to step days, open a Tanya file that has to be downloaded
 * again, pick a date, open a subject from a shortcut intent, and check the message shown for a day
 * whose file is absent. Activities built in one method share the files directory, PrefsManager and
 * AppDatabase, so later screens are checked against what earlier ones stored.
 */
package com.selnedor.dvarmalchus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnedor.dvarmalchus.activities.MuPDFActivity;
import com.selnedor.dvarmalchus.core.AppDatabase;
import com.selnedor.dvarmalchus.core.HebrewDayParser;
import com.selnedor.dvarmalchus.core.PrefsManager;
import com.selnedor.dvarmalchus.data_types.Hashlama;
import com.selnedor.dvarmalchus.data_types.ReadPosition;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.yahoo.squidb.sql.Query;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /**
     * Starts from Host.newProcess and builds a three-page book, so the page counter, which reads
     * current / total, starts at 1 / 3.
     */
    @Test
    public void sliderMovesThePagesAndTheReaderReturnsToTheLastOne() throws Exception {
        Host.newProcess();
        Host.server();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "book.pdf");
        // PDFBox's Android port has to load its resources from the application before a document
        // can be created or saved.
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
        // try-with-resources closes the document once it has been saved; three blank pages give
        // the 1 / 3 to 3 / 3 range checked below.
        try (PDDocument book = new PDDocument()) {
            for (int i = 0; i < 3; i++) book.addPage(new PDPage());
            book.save(file);
        }
        // The same intent is reused for the second reader, so both readers open the same file and
        // subject.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MuPDFActivity.class).putExtra("file", file.getPath())
                .putExtra("title", "ספר").putExtra("subject", "book").putExtra("parasha", "נח");
        MuPDFActivity reader = Robolectric.buildActivity(MuPDFActivity.class, open).setup().get();
        assertEquals("1 / 3", ((TextView) reader.findViewById(R.id.pageNumber)).getText().toString());
        ((SeekBar) reader.findViewById(R.id.pageSlider)).setProgress(2);
        assertEquals("3 / 3", ((TextView) reader.findViewById(R.id.pageNumber)).getText().toString());
        // A new reader built from the same intent opens at 3 / 3, so the page reached with the
        // slider is stored outside the first activity instance.
        MuPDFActivity again = Robolectric.buildActivity(MuPDFActivity.class, open).setup().get();
        assertEquals("3 / 3", ((TextView) again.findViewById(R.id.pageNumber)).getText().toString());
    }

    @Test
    public void readerShowsTheSubjectMarksItReadAndStepsDays() throws Exception {
        // System.nanoTime makes the address unique to this run, so the server query below only
        // sees this run's marks.
        String email = "reader-" + System.nanoTime() + "@example.org";
        // With this preference off, the Tanya file checked later is the regularNoBiur variant of
        // today's path.
        PrefsManager.getInstance(RuntimeEnvironment.getApplication()).saveBoolean("showTanyaWithExplain", false);
        MainActivity main = Host.loadedMain(0);
        Host.signIn(main, email, "Reader");
        Host.waitFor("the list", () -> Host.rows(main).contains("חומש יומי"));
        Host.row(main, "חומש יומי").performClick();
        // The row click starts the reader through an intent, which is taken from the shadow and
        // built into a real MuPDFActivity.
        Intent open = shadowOf(main).getNextStartedActivity();
        MuPDFActivity reader = Robolectric.buildActivity(MuPDFActivity.class, open).setup().get();

        assertEquals("חומש יומי", ((TextView) reader.findViewById(R.id.title)).getText().toString());
        // A non-null drawable shows that a page was rendered into the ImageView.
        assertNotNull(((ImageView) reader.findViewById(R.id.page)).getDrawable());
        assertEquals("1 / 1", ((TextView) reader.findViewById(R.id.pageNumber)).getText().toString());
        // The dedication text arrives asynchronously, so it is polled until it mentions the
        // subject key.
        Host.waitFor("the dedication", () -> ((TextView) reader.findViewById(R.id.inMemoryOf)).getText().toString().contains("chumash"));
        // Opening the reader stores exactly one ReadPosition row for the chumash subject.
        assertEquals(1, AppDatabase.getInstance(reader).query(ReadPosition.class,
                Query.select().where(ReadPosition.SUBJECT.eq("chumash"))).getCount());

        CheckBox read = reader.findViewById(R.id.readed);
        assertFalse(read.isChecked());
        read.performClick();
        // The Hashlama row is stored asynchronously, so the count is polled rather than read at
        // once.
        Host.waitFor("the relay's echo stored", () -> AppDatabase.getInstance(reader).query(Hashlama.class,
                Query.select().where(Hashlama.SUBJECT.eq("chumash"))).getCount() == 1);
        Host.waitFor("the list's mark", () -> ((CheckBox) Host.row(main, "חומש יומי").findViewById(R.id.cbReaded)).isChecked());
        // The same mark reaches the server: getAllUserHashlamot for this user returns JSON that
        // contains the subject.
        assertTrue(HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(Host.server().getBaseUrl() + "/getAllUserHashlamot?user=" + email)).build(),
                HttpResponse.BodyHandlers.ofString()).body().contains("\"subject\":\"chumash\""));
        // A fresh reader from the same intent shows the box checked, so the mark is read back from
        // storage and is not held by the first activity.
        MuPDFActivity again = Robolectric.buildActivity(MuPDFActivity.class, open).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.readed)).isChecked());

        // Days are counted in the Jerusalem time zone. Saturday is Calendar's last weekday, so on
        // Saturday the reader steps back instead of forward, which keeps the other day inside the
        // same week.
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("Asia/Jerusalem"));
        boolean saturday = today.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
        Host.waitFor("the click", () -> true);
        again.findViewById(saturday ? R.id.prevDay : R.id.nextDay).performClick();
        // The other day has no mark, so the box clears when the day changes.
        assertFalse(((CheckBox) again.findViewById(R.id.readed)).isChecked());
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; for example Tuesday 3 becomes 4
        // and Saturday 7 becomes 6.
        int otherDayOfWeek = today.get(Calendar.DAY_OF_WEEK) + (saturday ? -1 : 1);
        assertEquals(HebrewDayParser.getHebrewWeekdayName(otherDayOfWeek), ((TextView) again.findViewById(R.id.info)).getText().toString());
        String otherDay = String.valueOf(otherDayOfWeek);
        // Content paths contain slashes, while the downloaded file sits flat in the files
        // directory with each slash replaced by an underscore; the other day's file must already
        // be there.
        String otherFile = Host.thisWeek(main).getContent().getContent("chumash", otherDay).replace("/", "_");
        assertTrue(new File(main.getFilesDir(), otherFile).exists());

        // The week's content stores Tanya under the key tanaya. Deleting today's regularNoBiur
        // file forces the row click to download it before the reader starts.
        String tanya = Host.thisWeek(main).getContent().getContent("tanaya", String.valueOf(today.get(Calendar.DAY_OF_WEEK)));
        assertTrue(new File(main.getFilesDir(), tanya.replace("regular", "regularNoBiur").replace("/", "_")).delete());
        Host.row(main, "תניא יומי").performClick();
        // peekNextStartedActivity leaves the intent in the queue, so getNextStartedActivity can
        // take it once the download has finished.
        Host.waitFor("the downloaded file in the reader", () -> shadowOf(main).peekNextStartedActivity() != null);
        MuPDFActivity tanyaReader = Robolectric.buildActivity(MuPDFActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("תניא יומי", ((TextView) tanyaReader.findViewById(R.id.title)).getText().toString());
        tanyaReader.findViewById(saturday ? R.id.prevDay : R.id.nextDay).performClick();
        assertEquals(HebrewDayParser.getHebrewWeekdayName(otherDayOfWeek), ((TextView) tanyaReader.findViewById(R.id.info)).getText().toString());

        // A clone of today set to the other weekday is passed to MainActivity's date callback,
        // with null in place of the picker.
        Calendar picked = (Calendar) today.clone();
        picked.set(Calendar.DAY_OF_WEEK, otherDayOfWeek);
        main.onDateSet(null, picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
        // Both the title and the rebuilt list are awaited before the row is clicked.
        Host.waitFor("the picked day", () -> ((TextView) main.findViewById(R.id.title)).getText().toString()
                .startsWith(HebrewDayParser.getHebrewWeekdayName(otherDayOfWeek)) && Host.rows(main).contains("היום יום"));
        Host.row(main, "היום יום").performClick();
        MuPDFActivity pickedReader = Robolectric.buildActivity(MuPDFActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // A reader opened from the list after the pick shows the picked weekday, not today.
        assertEquals(HebrewDayParser.getHebrewWeekdayName(otherDayOfWeek), ((TextView) pickedReader.findViewById(R.id.info)).getText().toString());

        // With the shortcut action and subject_to_open, MainActivity starts the reader for a
        // result as soon as it is created, with no row click.
        Intent shortcut = new Intent("com.selnedor.dvarmalchus.SHORTCUT").putExtra("subject_to_open", "rambam_three");
        MainActivity started = Robolectric.buildActivity(MainActivity.class, shortcut).setup().get();
        Intent rambam = shadowOf(started).getNextStartedActivityForResult().intent;
        assertEquals("רמב\"ם 3 פרקים", ((TextView) Robolectric.buildActivity(MuPDFActivity.class, rambam).setup().get().findViewById(R.id.title)).getText().toString());

        // Once the other day's file is removed, stepping to that day shows a toast instead of
        // opening it.
        new File(main.getFilesDir(), otherFile).delete();
        MuPDFActivity third = Robolectric.buildActivity(MuPDFActivity.class, open).setup().get();
        third.findViewById(saturday ? R.id.prevDay : R.id.nextDay).performClick();
        assertEquals("הקובץ של יום זה לא הורד", ShadowToast.getTextOfLatestToast());
    }
}
