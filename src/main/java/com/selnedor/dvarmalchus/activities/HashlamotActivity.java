/*
 * Shows a weekly table of study subjects against the seven days of the week, checks the boxes that
 * are recorded as done for the chosen parasha, and keeps those records both locally and on a
 * server. onCreate picks the last DM entry, and loadHashlamot gathers the current week's records
 * into the shared subjects list. buildTable then draws one row per subject and uses that list to
 * pre-check boxes. A click on a box writes to the local database when offline or unregistered;
 * otherwise it sends the record out as an "emmitHashlama" local broadcast. A "refreshDb"
 * broadcast, the day-navigation buttons and a full server sync all rebuild the table by clearing
 * it, reloading and redrawing, in that order.
 */
package com.selnedor.dvarmalchus.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.nkzawa.emitter.Emitter;
import com.google.gson.Gson;
import com.selnedor.dvarmalchus.R;
import com.selnedor.dvarmalchus.core.ApiClient;
import com.selnedor.dvarmalchus.core.AppDatabase;
import com.selnedor.dvarmalchus.core.Callback;
import com.selnedor.dvarmalchus.core.HashlamotDatabase;
import com.selnedor.dvarmalchus.core.PrefsManager;
import com.selnedor.dvarmalchus.data_types.DM;
import com.selnedor.dvarmalchus.data_types.Hashlama;
import com.selnedor.dvarmalchus.data_types.Subject;
import com.selnedor.dvarmalchus.repository.DmRepository;
import com.selnedor.dvarmalchus.views.HashlamotView;
import com.yahoo.squidb.data.SquidDatabase;
import com.yahoo.squidb.data.SquidCursor;

import com.yahoo.squidb.sql.Query;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class HashlamotActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView titleView;
    /**
     * Index into dmList of the DM whose title supplies the parasha; onCreate sets it to the last
     * entry and onClick keeps it within 0 to dmList.size() - 1.
     */
    private int dayIndex = 0;
    /**
     * Days added to today before loadHashlamot snaps the date back to a Sunday.
     */
    private int dayOffset;
    private String parasha, year, dayName;
    private TableLayout table;
    private HashlamotDatabase subjectStore;
    private DmRepository dmStore;
    private ArrayList<DM> dmList;
    /**
     * Records for the shown parasha and year, refilled by loadHashlamot and read by bindDayBox and
     * selectSubject.
     */
    private ArrayList<Subject> subjects = new ArrayList<>();
    /**
     * Set by selectSubject on each checkbox click and then read by that click's listener.
     */
    private Subject selectedSubject;
    private SharedPreferences prefs;
    /**
     * Rebuilds the table when a "refreshDb" local broadcast arrives; the views are removed first
     * because buildTable only appends rows.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            table.removeAllViews();
            loadHashlamot();
            buildTable();
        }
    };

    public HashlamotActivity() {
        // Listener for incoming hashlama updates; the instance is not kept anywhere
        new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // The first event argument is a Subject in JSON form; its fields are copied into a
                // Hashlama row.
                final String jsonSubject = String.valueOf(args[0]);
                Gson gson = new Gson();
                Subject incoming = gson.fromJson(jsonSubject, Subject.class);
                final Hashlama h = new Hashlama();
                h.setSubject(incoming.getSubject());
                h.setParasha(incoming.getParasha());
                h.setDay(incoming.getDay());
                h.setYear(incoming.getYear());
                h.setUser(incoming.getUser());
                h.setIsSavedOnline(isNetworkConnected());
                // A delete event removes every local row that matches day, year, parasha and
                // subject. When there are no such rows it deletes through subjectStore instead.
                if (incoming.isDeleteFromDB()) {
                    Query where = Query
                            .select()
                            .where(Hashlama.DAY.eq(h.getDay())
                                    .and(Hashlama.YEAR.eq(h.getYear())
                                            .and(Hashlama.PARASHA.eq(h.getParasha())
                                                    .and(Hashlama.SUBJECT.eq(h.getSubject())))));
                    SquidCursor<Hashlama> c = AppDatabase.getInstance(HashlamotActivity.this).query(Hashlama.class, where);
                    if (c.getCount() > 0) {
                        while (c.moveToNext()) {
                            AppDatabase.getInstance(HashlamotActivity.this).delete(Hashlama.class, c.get(Hashlama.ID));
                        }
                        c.close();
                    } else
                        subjectStore.deleteHashlamot(incoming);

                } else {
                    AppDatabase.getInstance(HashlamotActivity.this).persist(h);
                }
                // Database work runs on the emitter's thread, so the reload is posted to the UI
                // thread; only the subjects list is refreshed here, not the table rows.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadHashlamot();
                    }
                });
            }
        };
    }

    /**
     * True only when an active network exists and reports itself connected; a null active network
     * counts as offline.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hashlamot);
        sendScreenView(HashlamotActivity.class.getSimpleName());
        toolbar = findViewById(R.id.toolbar);
        titleView = toolbar.findViewById(R.id.title);
        table = findViewById(R.id.table);
        setSupportActionBar(toolbar);
        titleView.setText(R.string.hashlamot_report);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        subjectStore = new HashlamotDatabase(this);
        dmStore = new DmRepository(this);
        // A null result stops setup before the buttons are wired and the receiver is registered.
        dmList = dmStore.getAll();
        if (dmList == null) {
            Toast.makeText(this, "אין השלמות לתצוגה", Toast.LENGTH_SHORT).show();
            return;
        }
        // After sorting, the last entry is shown first; with an empty list no table is built, and
        // both navigation buttons just show a toast, because 0 < -1 and 0 > 0 are both false.
        Collections.sort(dmList, new DM.DateComparator());
        if (dmList.size() > 0) {
            dayIndex = dmList.size() - 1;
            loadHashlamot();
            buildTable();
        } else {
            Toast.makeText(this, "יש להוריד קובץ שבועי תחילה", Toast.LENGTH_SHORT).show();
        }
        findViewById(R.id.nextDay).setOnClickListener(this);
        findViewById(R.id.prevDay).setOnClickListener(this);
        findViewById(R.id.syncHashlamot).setOnClickListener(this);
        findViewById(R.id.doch).setOnClickListener(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("refreshDb"));
    }

    /**
     * Fills subjects for the week that starts on the Sunday on or before today (shifted by
     * dayOffset) in the Asia/Jerusalem zone, with the parasha taken from the selected DM.
     */
    private void loadHashlamot() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Jerusalem"));
        cal.add(Calendar.DATE, dayOffset);
        // set(DAY_OF_WEEK, SUNDAY) stays within the calendar's current week. In a Monday-first
        // week Sunday is the last day, so from a Wednesday it would jump forward four days; going
        // back seven days first lands on the previous Sunday. A Sunday is left alone because it
        // already belongs to the right week.
        if (cal.getFirstDayOfWeek() == Calendar.MONDAY && cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
            cal.add(Calendar.DATE, -7);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        // The year is that of the computed Sunday, not of the DM entry.
        year = String.valueOf(cal.get(Calendar.YEAR));
        dayName = formatDayName(cal);
        // The parasha is the last space-separated word of the DM title; for example, a title with
        // three words yields its third word.
        String[] title = dmList.get(dayIndex).getTitle().split(" ");
        parasha = title[title.length - 1];
        titleView.setText(getString(R.string.hashlamot_report) + "\n" + "פרשת " + parasha);
        subjects.clear();
        // dayName starts at Sunday after the set above, so the seven steps cover Sunday through
        // Saturday and end back at Sunday.
        for (int i = 0; i < 7; i++) {
            subjects.addAll(subjectStore.getHashlamotByDay(parasha, year, dayName));
            dayName = nextDayName(dayName);
        }
        // Rows from AppDatabase for the same parasha and year are appended after the subjectStore
        // results, so the same record can appear twice in the list.
        Query where = Query
                .select()
                .where(Hashlama.PARASHA.eq(parasha)
                        .and(Hashlama.YEAR.eq(year)));
        SquidCursor<Hashlama> c = AppDatabase.getInstance(this).query(Hashlama.class, where);
        while (c.moveToNext()) {
            String day = c.get(Hashlama.DAY);
            String parsha = c.get(Hashlama.PARASHA);
            String yr = c.get(Hashlama.YEAR);
            String sub = c.get(Hashlama.SUBJECT);
            String usr = c.get(Hashlama.USER);
            long id = c.get(Hashlama.ID);
            // Null boolean columns are read as false.
            boolean deleteFromDb = c.get(Hashlama.DELETE_FROM_D_B) != null && c.get(Hashlama.DELETE_FROM_D_B);
            boolean saved = c.get(Hashlama.SAVED_ONLINE) != null && c.get(Hashlama.SAVED_ONLINE);
            Subject s = new Subject();
            s.setDay(day);
            s.setParasha(parsha);
            s.setYear(yr);
            s.setSubject(sub);
            s.setUser(usr);
            s.setDeleteFromDB(deleteFromDb);
            s.setSavedOnline(saved);
            subjects.add(s);
        }
        c.close();
    }

    /**
     * Appends one HashlamotView row per subject name. The names come from the "userMenu" JSON list
     * in preferences when it is set, and from the chapters string array otherwise.
     */
    private void buildTable() {
        final String[] stringArray = getResources().getStringArray(R.array.chapters);
        String userMenu = prefs.getString("userMenu", null);
        List<String> arr = new ArrayList<>();
        if (userMenu == null) {
            for (String aStringArray : stringArray) {
                arr.add(aStringArray);
            }
        } else
            arr = new Gson().fromJson(userMenu, List.class);
        for (int i = 0; i < arr.size(); i++) {
            final String subject = Subject.getSubjectConstant(arr.get(i));
            HashlamotView row = new HashlamotView(this);
            // Days 1 to 7 match Calendar.SUNDAY to Calendar.SATURDAY, which is how dayNameOf turns
            // them into day names for matching.
            for (int day = 1; day <= 7; day++) {
                CheckBox cb = row.getDayCheckBox(day);
                bindDayBox(cb, subject, day, parasha, year);
            }
            row.setSubject(arr.get(i));
            table.addView(row);
        }
    }

    /**
     * Needs a stored userMail. It first uploads all local records, and only after that succeeds
     * does it download the user's records and replace the local Hashlama table with them.
     */
    private void syncWithServer() {
        final String mail = PrefsManager.getInstance(this).getString("userMail", null);
        if (mail == null) {
            Toast.makeText(this, "יש להירשם תחילה למערכת", Toast.LENGTH_SHORT).show();
            return;
        }
        final ProgressDialog progress = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progress.setIndeterminate(true);
        progress.setTitle("מסנכרן נתונים");
        progress.setMessage("אנא המתן");
        progress.show();
        final Map<String, Object> data = buildSyncPayload(mail);
        ApiClient.getInstance().syncHashlamot(data, new Callback() {
            @Override
            public void onFailure(Object response) {
                progress.dismiss();
                String message = "בעיה בסנכרון נתונים. נסה שוב מאוחר יותר";
                Toast.makeText(HashlamotActivity.this, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(Object response) {
                // The download runs only after the upload has succeeded; deleteAll below wipes
                // local rows that buildSyncPayload has just included in the upload.
                ApiClient.getInstance().getUserHashlamot(mail, new Callback() {
                    @Override
                    public void onFailure(Object response) {
                        progress.dismiss();
                        String message = "בעיה בסנכרון נתונים. נסה שוב מאוחר יותר";
                        Toast.makeText(HashlamotActivity.this, message, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(Object response) {
                        List<Subject> hashlamot = (List<Subject>) response;
                        SquidDatabase db = AppDatabase.getInstance(HashlamotActivity.this);
                        db.deleteAll(Hashlama.class);
                        for (Subject s : hashlamot) {
                            Hashlama h = new Hashlama();
                            h.setSubject(s.getSubject());
                            h.setParasha(s.getParasha());
                            h.setDay(s.getDay());
                            h.setYear(s.getYear());
                            h.setUser(s.getUser());
                            // Rows rebuilt from the server are marked as saved online, and the
                            // table is then cleared, reloaded and redrawn.
                            h.setIsSavedOnline(true);
                            db.persist(h);
                        }
                        table.removeAllViews();
                        loadHashlamot();
                        buildTable();
                        Toast.makeText(HashlamotActivity.this, "השלמות עודכנו",
                                Toast.LENGTH_SHORT).show();
                        // The progress dialog is dismissed on each of the three outcomes: upload
                        // failure, download failure and success.
                        progress.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nextDay:
                // Moves one step through the sorted DM list and rebuilds the table; at the last
                // entry it only shows a toast.
                if (dayIndex < dmList.size() - 1) {
                    dayIndex++;
                    table.removeAllViews();
                    loadHashlamot();
                    buildTable();
                } else
                    Toast.makeText(this, "אין עוד נתונים", Toast.LENGTH_SHORT).show();
                break;
            case R.id.prevDay:
                // Moves one step back through the sorted DM list; at index 0 it only shows a
                // toast.
                if (dayIndex > 0) {
                    dayIndex--;
                    table.removeAllViews();
                    loadHashlamot();
                    buildTable();
                } else
                    Toast.makeText(this, "אין עוד נתונים", Toast.LENGTH_SHORT).show();
                break;
            case R.id.syncHashlamot:
                syncWithServer();
                break;
            case R.id.doch:
                // The email request, like sync, needs a stored userMail and otherwise stops with a
                // toast.
                String mail = PrefsManager.getInstance(this).getString("userMail", null);
                if (mail == null) {
                    Toast.makeText(this, "יש להירשם תחילה למערכת", Toast.LENGTH_SHORT).show();
                    return;
                }
                ApiClient.getInstance().emailHashlamot(mail, new Callback() {
                    @Override
                    public void onFailure(Object response) {
                        String message = "בעיה ברשת. נסה שוב מאוחר יותר";
                        Toast.makeText(HashlamotActivity.this, message, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(Object response) {
                        Toast.makeText(HashlamotActivity.this, "מייל נשלח אליך", Toast.LENGTH_LONG).show();
                    }
                });
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy so no refresh reaches a destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    /**
     * Maps the calendar's day of week to the Hebrew day name used as the stored day value; it
     * returns an empty string for anything else.
     */
    private String formatDayName(Calendar cal) {
        String day = "";
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                day = "ראשון";
                break;
            case Calendar.MONDAY:
                day = "שני";
                break;
            case Calendar.TUESDAY:
                day = "שלישי";
                break;
            case Calendar.WEDNESDAY:
                day = "רביעי";
                break;
            case Calendar.THURSDAY:
                day = "חמישי";
                break;
            case Calendar.FRIDAY:
                day = "שישי";
                break;
            case Calendar.SATURDAY:
                day = "שבת";
                break;
        }
        return day;
    }

    /**
     * Builds the upload body. It merges every record from a new HashlamotDatabase with every
     * AppDatabase row, stamps each with the given mail, and stores them as one JSON string under
     * the key "hashlamot".
     */
    private Map<String, Object> buildSyncPayload(String mail) {
        List<Subject> data = new HashlamotDatabase(this).getAllHashlamot();
        for (Subject s : data) {
            s.setUser(mail);
        }
        Query where = Query.select();
        SquidCursor<Hashlama> c = AppDatabase.getInstance(this).query(Hashlama.class, where);
        while (c.moveToNext()) {
            String day = c.get(Hashlama.DAY);
            String parsha = c.get(Hashlama.PARASHA);
            String yr = c.get(Hashlama.YEAR);
            String sub = c.get(Hashlama.SUBJECT);
            String usr = c.get(Hashlama.USER);
            Subject h = new Subject();
            h.setDay(day);
            h.setParasha(parsha);
            h.setYear(yr);
            h.setSubject(sub);
            // Local rows are sent under the current mail, not the user stored in the row, and as
            // saved online and not deleted.
            h.setUser(mail);
            h.setDeleteFromDB(false);
            h.setSavedOnline(true);
            data.add(h);
        }
        c.close();
        String dataJson = new Gson().toJson(data);
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("hashlamot", dataJson);
        return dataMap;

    }

    /**
     * Returns the following day name, wrapping Saturday back to Sunday; an unknown name gives
     * null.
     */
    private String nextDayName(String dayName) {
        switch (dayName) {
            case "ראשון":
                return "שני";
            case "שני":
                return "שלישי";
            case "שלישי":
                return "רביעי";
            case "רביעי":
                return "חמישי";
            case "חמישי":
                return "שישי";
            case "שישי":
                return "שבת";
            case "שבת":
                return "ראשון";
            default:
                return null;
        }
    }

    /**
     * The tag "subject=year" is how the click listener later recovers subject and year by
     * splitting on "="; a subject or year that contains "=" would shift those parts.
     */
    private void bindDayBox(CheckBox cb, String subject, int day, String parasha, String year) {
        cb.setTag(subject + "=" + year);
        setupDayClick(cb, parasha);
        // A box starts checked when any loaded record has the same subject and day name; parasha
        // and year are not compared because subjects holds only the shown parasha and year.
        for (Subject s : subjects) {
            if (s.getSubject().equals(subject) && dayNameOf(day).equals(s.getDay())) {
                cb.setChecked(true);
                break;
            }
        }
    }

    private void setupDayClick(CheckBox cb, final String parasha) {
        // Each click rebuilds a record from the box's id and tag, updates local storage or flags
        // the change, and when online with a mail sends it out as an "emmitHashlama" local
        // broadcast.
        cb.setOnClickListener(view -> {
            CheckBox checkBox = (CheckBox) view;
            String day = "";
            String dayStr = "";
            switch (checkBox.getId()) {
                case R.id.sunday:
                    dayStr = dayNameOf(Calendar.SUNDAY);
                    break;
                case R.id.monday:
                    dayStr = dayNameOf(Calendar.MONDAY);
                    break;
                case R.id.tuesday:
                    dayStr = dayNameOf(Calendar.TUESDAY);
                    break;
                case R.id.wednesday:
                    dayStr = dayNameOf(Calendar.WEDNESDAY);
                    break;
                case R.id.thursday:
                    dayStr = dayNameOf(Calendar.THURSDAY);
                    break;
                case R.id.friday:
                    dayStr = dayNameOf(Calendar.FRIDAY);
                    break;
                case R.id.saturday:
                    dayStr = dayNameOf(Calendar.SATURDAY);
                    break;
            }
            String[] tag = String.valueOf(checkBox.getTag()).split("=");
            String subjectStr = tag[0];
            subjectStr = Subject.getSubjectConstant(subjectStr);
            day = dayStr;
            final String year = tag[1];
            // Cleared before selectSubject so a match from an earlier click is not reused.
            selectedSubject = null;
            // Display names are turned into stored keys such as "yomyom" or "tanya"; a value not
            // listed passes through unchanged.
            switch (subjectStr) {
                case "היום יום":
                    subjectStr = "yomyom";
                    break;
                case "רמב\"ם פרק 1":
                    subjectStr = "rambam_one";
                    break;
                case "רמב\"ם 3 פרקים":
                    subjectStr = "rambam_three";
                    break;
                case "דבר מלכות":
                    subjectStr = "dvar_malchus";
                    break;
                case "חומש יומי":
                    subjectStr = "chumash";
                    break;
                case "תהילים":
                    subjectStr = "tehilim";
                    break;
                case "תניא יומי":
                    subjectStr = "tanya";
                    break;
                case "ספר המצוות":
                    subjectStr = "sefer_hamizvut";
                    break;
            }
            selectSubject(subjectStr, parasha, day, year);

            final String mail = PrefsManager.getInstance(HashlamotActivity.this).getString("userMail", null);
            selectedSubject.setUser(mail);

            final Hashlama tb = new Hashlama();
            tb.setSubject(selectedSubject.getSubject());
            tb.setParasha(selectedSubject.getParasha());
            tb.setDay(selectedSubject.getDay());
            tb.setYear(selectedSubject.getYear());
            tb.setUser(selectedSubject.getUser());
            // Marked as saved online when a network is present at this moment.
            tb.setIsSavedOnline(isNetworkConnected());

            if (checkBox.isChecked()) {

                // Offline or unregistered, a checked box is persisted locally; otherwise only the
                // delete flag is cleared and the record is left to the broadcast below.
                if (!isNetworkConnected() || mail == null) {
                    AppDatabase.getInstance(HashlamotActivity.this).persist(tb);
                } else {
                    selectedSubject.setDeleteFromDB(false);
                    tb.setIsDeleteFromDB(false);

                }
            } else {//clicked my check-box and changed state to false meaning user wants to remove it
                if (!isNetworkConnected() || mail == null) {
                    Query where = Query
                            .select()
                            .where(Hashlama.DAY.eq(tb.getDay())
                                    .and(Hashlama.YEAR.eq(tb.getYear())
                                            .and(Hashlama.PARASHA.eq(tb.getParasha())
                                                    .and(Hashlama.SUBJECT.eq(tb.getSubject())))));
                    SquidCursor<Hashlama> hashlamot = AppDatabase.getInstance(HashlamotActivity.this).query(Hashlama.class, where);
                    // Only an exact single match is deleted; zero matches, or more than one, leave
                    // the table unchanged.
                    if (hashlamot.getCount() == 1) {
                        hashlamot.moveToFirst();
                        long dbId = hashlamot.get(Hashlama.ID);
                        AppDatabase.getInstance(HashlamotActivity.this).delete(Hashlama.class, dbId);
                    }
                    hashlamot.close();
                } else {
                    // Online with a mail, an uncheck is not deleted locally but flagged for
                    // deletion and sent in the broadcast.
                    selectedSubject.setDeleteFromDB(true);
                    tb.setIsDeleteFromDB(true);
                }
            }
            if (isNetworkConnected() && mail != null) {
                final String subjectJson = new Gson().toJson(selectedSubject);
                Intent intent = new Intent("emmitHashlama");
                intent.putExtra("hashlama", subjectJson);
                LocalBroadcastManager.getInstance(HashlamotActivity.this).sendBroadcast(intent);

            }
        });

    }

    /**
     * Picks the first loaded record that matches subject, parasha, day and year; with no match, or
     * an empty list, it builds a new Subject from those four values.
     */
    private void selectSubject(String subjectStr, String parasha, String day, String year) {
        if (subjects.size() > 0) {
            for (Subject e : subjects) {
                if (e.getSubject().equals(subjectStr) && parasha.equals(e.getParasha()) && day.equals(e.getDay()) && year.equals(e.getYear())) {
                    selectedSubject = e;
                    return;
                }
            }
            if (selectedSubject == null)
                selectedSubject = new Subject(parasha, year, day, subjectStr);
        } else {
            selectedSubject = new Subject(parasha, year, day, subjectStr);
        }
    }

    /**
     * Same mapping as formatDayName but from a raw Calendar day constant, so 1 gives Sunday's name
     * and 7 Saturday's; any other value returns an empty string.
     */
    private String dayNameOf(int day) {
        String dayStr = "";
        switch (day) {
            case Calendar.SUNDAY:
                dayStr = "ראשון";
                break;
            case Calendar.MONDAY:
                dayStr = "שני";
                break;
            case Calendar.TUESDAY:
                dayStr = "שלישי";
                break;
            case Calendar.WEDNESDAY:
                dayStr = "רביעי";
                break;
            case Calendar.THURSDAY:
                dayStr = "חמישי";
                break;
            case Calendar.FRIDAY:
                dayStr = "שישי";
                break;
            case Calendar.SATURDAY:
                dayStr = "שבת";
                break;
        }
        return dayStr;
    }
}
