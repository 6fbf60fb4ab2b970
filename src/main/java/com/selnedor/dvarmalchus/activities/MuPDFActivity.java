/*
 * Shows a PDF file one rendered page at a time and ties the reading to a key of subject, Hebrew
 * weekday name, parasha and year. open works this key out from the Jerusalem date dayOffset days
 * from now. It then loads the file, restores the page kept for that key and the read mark, and
 * asks the server for the dedication. showPage renders a page, moves the slider and saves the page
 * under the same key, so every page change writes to the database. The day buttons call stepDay,
 * which finds the other day's file in the cached week and calls open again, replacing both the key
 * and the document.
 */
package com.selnedor.dvarmalchus.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.selnedor.dvarmalchus.R;
import com.selnedor.dvarmalchus.core.ApiClient;
import com.selnedor.dvarmalchus.core.AppDatabase;
import com.selnedor.dvarmalchus.core.AppUtils;
import com.selnedor.dvarmalchus.core.Callback;
import com.selnedor.dvarmalchus.core.HebrewDayParser;
import com.selnedor.dvarmalchus.core.ImageLoadTask;
import com.selnedor.dvarmalchus.core.PrefsManager;
import com.selnedor.dvarmalchus.data_types.DM;
import com.selnedor.dvarmalchus.data_types.FullInMemoryOf;
import com.selnedor.dvarmalchus.data_types.Hashlama;
import com.selnedor.dvarmalchus.data_types.ReadPosition;
import com.selnedor.dvarmalchus.data_types.Subject;
import com.selnedor.dvarmalchus.repository.DmRepository;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.sql.Property.StringProperty;
import com.yahoo.squidb.sql.Query;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import views.VerticalSeekBar;

/**
 * The in-app PDF reader: shows one page at a time of the file it is started with, the subject's
 * dedication and its read mark, keeps the page read last for each subject and day, and steps to
 * the same subject's file of the next or previous day from the cached week.
 */
public class MuPDFActivity extends BaseActivity {

    /**
     * The bound views are null until ButterKnife.bind has run in onCreate.
     */
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.topBarMain)
    View topBarMain;
    @BindView(R.id.pageSlider)
    VerticalSeekBar mPageSlider;
    @BindView(R.id.pageNumber)
    TextView mPageNumberView;
    @BindView(R.id.info)
    TextView mInfoView;
    @BindView(R.id.inMemoryOf)
    TextView inMemoryOf;
    @BindView(R.id.dedication_more_text)
    TextView dedicationMoreText;
    @BindView(R.id.dedication_image)
    ImageView dedicationImage;
    @BindView(R.id.readed)
    CheckBox readedCheckBox;

    /**
     * The open file and its renderer; closeDocument releases the file before open loads another,
     * and again in onDestroy.
     */
    private PDDocument document;
    private PDFRenderer renderer;
    private ImageView pageView;
    /**
     * The subject extra serves both as part of the database key and, through contentKey, for
     * finding other days' files.
     */
    private String subject;
    /**
     * Days from today, in Jerusalem time, of the day shown; stepDay adds to it, so steps are
     * counted from the clock, not from a stored date.
     */
    private int dayOffset;
    /**
     * Key parts of the shown day, set by open and matched together by sameDay for read positions
     * and marks.
     */
    private String day, parasha, year;
    /**
     * Zero-based index of the page on screen; showPage sets it before moving the slider, so the
     * slider's listener sees no change.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mupdf);
        // Binding comes first, because the title and listener below use bound views.
        unbinder = ButterKnife.bind(this);
        pageView = findViewById(R.id.page);
        // PDFBox needs its resources set up before the first PDDocument.load in open.
        PDFBoxResourceLoader.init(getApplicationContext());
        subject = getIntent().getStringExtra("subject");
        mTitle.setText(getIntent().getStringExtra("title"));
        mPageSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // showPage moves the slider itself with page already equal to the new progress, so
                // this check keeps that move from rendering the page again; drags and
                // VerticalSeekBar taps both pass.
                if (renderer != null && progress != page) showPage(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Without a dayOffset extra, the file is taken as today's.
        open(getIntent().getStringExtra("file"), getIntent().getIntExtra("dayOffset", 0));
        sendScreenView(MuPDFActivity.class.getSimpleName());
    }

    private void open(String file, int dayOffset) {
        this.dayOffset = dayOffset;
        // The weekday and week are worked out in Jerusalem time, whatever zone the device is in.
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("Asia/Jerusalem"));
        date.add(Calendar.DATE, dayOffset);
        day = HebrewDayParser.getHebrewWeekdayName(date.get(Calendar.DAY_OF_WEEK));
        mInfoView.setText(day);
        Calendar saturday = (Calendar) date.clone();
        // The year is that of the Saturday in the date's week, as the calendar's locale counts
        // weeks: a weekday late in December whose Saturday falls in January is kept under the new
        // year.
        saturday.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        year = String.valueOf(saturday.get(Calendar.YEAR));
        DM dm = weekOf(date);
        // Without a cached week, the parasha extra is used as a one-word title; with one, the last
        // space-separated word of the week's title is taken, so a two-word title yields its second
        // word.
        String[] title = dm == null ? new String[]{getIntent().getStringExtra("parasha")} : dm.getTitle().split(" ");
        parasha = title[title.length - 1];
        // The previous document is closed before loading, so stepping between days does not leave
        // files open.
        closeDocument();
        try {
            document = PDDocument.load(new File(file));
            renderer = new PDFRenderer(document);
        } catch (IOException e) {
            Toast.makeText(this, "לא ניתן לפתוח את הקובץ", Toast.LENGTH_LONG).show();
            // On failure the method stops after the toast; the day and key fields above have
            // already been set for the new day.
            return;
        }
        mPageSlider.setMax(document.getNumberOfPages() - 1);
        ReadPosition position = readPosition();
        page = -1;
        // A saved position holds the page index in its yPosition; with none, the file opens at its
        // first page.
        showPage(position == null ? 0 : position.getYPosition().intValue());
        // setChecked does not run onClick, so restoring the box sends and stores nothing.
        readedCheckBox.setChecked(readMark().getCount() > 0);
        loadDedication(date);
    }

    private void showPage(int index) {
        // Clamps the index to the document: with 12 pages, 15 gives 11 and -3 gives 0.
        page = Math.max(0, Math.min(index, document.getNumberOfPages() - 1));
        try {
            // A scale of 1.5 renders the page at one and a half times PDFBox's 72 dpi base.
            Bitmap bitmap = renderer.renderImage(page, 1.5f);
            pageView.setImageBitmap(bitmap);
        } catch (IOException e) {
            Toast.makeText(this, "לא ניתן להציג את העמוד", Toast.LENGTH_SHORT).show();
        }
        mPageSlider.setProgress(page);
        // The number is shown one-based: index 0 of 12 pages reads "1 / 12".
        mPageNumberView.setText((page + 1) + " / " + document.getNumberOfPages());
        // The page is saved each time one is shown, including the one open restores.
        saveReadPosition();
    }

    /** The rows of this subject and day, by the given columns of its table. */
    private Query sameDay(StringProperty subjectColumn, StringProperty dayColumn, StringProperty parashaColumn,
                          StringProperty yearColumn) {
        // All four parts must match, so a row for the same weekday in another parasha or year is
        // not found.
        return Query.select().where(subjectColumn.eq(subject).and(dayColumn.eq(day))
                .and(parashaColumn.eq(parasha)).and(yearColumn.eq(year)));
    }

    private ReadPosition readPosition() {
        SquidCursor<ReadPosition> cursor = AppDatabase.getInstance(this).query(ReadPosition.class,
                sameDay(ReadPosition.SUBJECT, ReadPosition.DAY, ReadPosition.PARASHA, ReadPosition.YEAR));
        try {
            return cursor.moveToFirst() ? new ReadPosition(cursor) : null;
        } finally {
            // The cursor is closed whether or not a row was read.
            cursor.close();
        }
    }

    /** The page is kept as yPosition; this reader has no zoom or offsets of its own. */
    private void saveReadPosition() {
        // The stored row is looked up first; a new one is built only when none exists.
        ReadPosition position = readPosition();
        if (position == null) {
            position = new ReadPosition().setSubject(subject).setDay(day).setParasha(parasha).setYear(year);
        }
        // Only the page matters here; the other fields are given fixed values.
        position.setYPosition((double) page).setXPosition(0d).setXOffset(0d).setYOffset(0d).setZoom(1d);
        AppDatabase.getInstance(this).persist(position);
    }

    private SquidCursor<Hashlama> readMark() {
        // Returns an open cursor, which the caller is responsible for closing.
        return AppDatabase.getInstance(this).query(Hashlama.class,
                sameDay(Hashlama.SUBJECT, Hashlama.DAY, Hashlama.PARASHA, Hashlama.YEAR));
    }

    private DM weekOf(Calendar date) {
        Calendar sunday = (Calendar) date.clone();
        // Moves to the Sunday of the same week, as the calendar's locale counts it.
        sunday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        // The week is looked up by the text of that Sunday's midnight Date, so cached weeks must
        // be stored under text in the same form.
        return new DmRepository(this).findByDate(AppUtils.getSundayMidnight(sunday).toString());
    }

    private void loadDedication(Calendar date) {
        // The date is sent as the epoch milliseconds of the moment dayOffset days from now, not of
        // that day's midnight.
        ApiClient.getInstance().getInMemoryOf(String.valueOf(date.getTimeInMillis()), subject, new Callback() {
            @Override
            public void onSuccess(Object response) {
                FullInMemoryOf dedication = (FullInMemoryOf) response;
                // The description is shown when present, and the name otherwise.
                String text = dedication.getDescription() != null ? dedication.getDescription() : dedication.getName();
                inMemoryOf.setText(dedication.getTitle() + "\n" + text);
                dedicationMoreText.setText(dedication.getMore());
                // The image loads on the shared thread pool, so it does not wait behind other
                // AsyncTasks.
                new ImageLoadTask(dedicationImage, MuPDFActivity.this, false, null)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dedication.getImage());
            }

            @Override
            public void onFailure(Object response) {
                // On failure, the text last saved under "inMemoryOf" is shown, or nothing if none
                // was saved.
                inMemoryOf.setText(PrefsManager.getInstance(MuPDFActivity.this).getString("inMemoryOf", ""));
            }
        });
    }

    /** The same subject's file on the day step days away, where the cached week has it downloaded. */
    private void stepDay(int step) {
        // The target is worked out from now plus the offset and the step, so a step from a
        // Saturday reaches the next Sunday through that week's own cached entry in weekOf.
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("Asia/Jerusalem"));
        date.add(Calendar.DATE, dayOffset + step);
        DM dm = weekOf(date);
        String key = contentKey(subject);
        String path = dm == null || key == null ? null
                : dm.getContent().getContent(key, String.valueOf(date.get(Calendar.DAY_OF_WEEK)));
        // With Tanya's explanation turned off (the setting defaults to on), a path holding
        // "meuberet" gets "meuberetNoBiur", and any other path has "regular" changed to
        // "regularNoBiur".
        if (path != null && key.equals("tanaya") && !PrefsManager.getInstance(this).getBoolean("showTanyaWithExplain", true)) {
            path = path.contains("meuberet") ? path.replace("meuberet", "meuberetNoBiur") : path.replace("regular", "regularNoBiur");
        }
        // Downloaded files sit in the files dir under their path with each "/" made "_": "a/b.pdf"
        // becomes "a_b.pdf".
        File file = path == null ? null : new File(AppUtils.getFilesDirPath(this) + path.replace("/", "_"));
        if (file == null || !file.exists()) {
            // A subject without a content key, a week missing from the cache or a file not
            // downloaded all end here, and the current file stays open.
            Toast.makeText(this, "הקובץ של יום זה לא הורד", Toast.LENGTH_SHORT).show();
            return;
        }
        // open replaces dayOffset, so further steps continue from the new day.
        open(file.getAbsolutePath(), dayOffset + step);
    }

    private static String contentKey(String subject) {
        // Maps subject extras to the keys of the week's content; any other subject gets null,
        // which stepDay treats as not downloaded.
        switch (subject) {
            case "chumash":
                return "chumash";
            case "tanya":
                return "tanaya";
            case "yomyom":
                return "yomyom";
            case "rambam_one":
                return "rambam1";
            case "rambam_three":
                return "rambam3";
            case "sefer_hamizvut":
                return "seerm";
            case "dvar_malchus":
                return "dvarMalchus";
            default:
                return null;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.inMemoryOf:
                // The more text and the image both follow the more text's visibility, so they show
                // and hide together.
                boolean shown = dedicationMoreText.getVisibility() == View.VISIBLE;
                dedicationMoreText.setVisibility(shown ? View.GONE : View.VISIBLE);
                dedicationImage.setVisibility(shown ? View.GONE : View.VISIBLE);
                break;
            // The check box has already toggled when this runs, so isChecked gives the new state.
            case R.id.readed:
                String mail = PrefsManager.getInstance(this).getString("userMail", null);
                if (AppUtils.isNetworkAvailable(this) && mail != null) {
                    // Signed in and online, the mark goes out over MainActivity's socket, and the
                    // relay's answer stores it, as for the main list's and the report's boxes.
                    Subject mark = new Subject(parasha, year, day, subject);
                    mark.setUser(mail);
                    mark.setDeleteFromDB(!readedCheckBox.isChecked());
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("emmitHashlama")
                            .putExtra("hashlama", new Gson().toJson(mark)));
                    break;
                }
                // When offline or signed out, the mark is kept only in the local database.
                SquidCursor<Hashlama> marks = readMark();
                // A mark is added only when none exists, so checking again does not duplicate it;
                // a checked box with marks already stored changes nothing.
                if (readedCheckBox.isChecked() && marks.getCount() == 0) {
                    // The user is the saved mail, null when signed out, and isSavedOnline records
                    // whether a network was up at this moment.
                    AppDatabase.getInstance(this).persist(new Hashlama().setSubject(subject).setDay(day)
                            .setParasha(parasha).setYear(year)
                            .setUser(mail)
                            .setIsSavedOnline(AppUtils.isNetworkAvailable(this)));
                } else if (!readedCheckBox.isChecked()) {
                    // Unchecking removes every mark of the day, duplicates included.
                    while (marks.moveToNext()) {
                        AppDatabase.getInstance(this).delete(Hashlama.class, marks.get(Hashlama.ID));
                    }
                }
                marks.close();
                break;
            case R.id.nextDay:
                stepDay(1);
                break;
            case R.id.prevDay:
                stepDay(-1);
                break;
            default:
                break;
        }
    }

    private void closeDocument() {
        if (document != null) {
            try {
                document.close();
            } catch (IOException ignore) {
            }
            // The field is cleared even when close failed, so a second call does nothing.
            document = null;
        }
    }

    @Override
    protected void onDestroy() {
        closeDocument();
        super.onDestroy();
    }
}
