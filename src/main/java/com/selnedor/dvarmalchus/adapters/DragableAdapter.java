/*
 * Drives a reorderable, swipe-removable list of daily study subjects, where each row shows a
 * title, a read-mark checkbox and an audio icon. Row order comes from subjectOrder, a list of
 * titles. Binding looks each title up in the day's data model to choose its colour, the record
 * behind its audio icon and the tag its checkbox carries, and it ticks the box when that tag
 * appears in the list of read subjects. Ticking a box stores or removes a completion row locally,
 * or sends it through the listener when online with a stored user email. Tapping a row resolves a
 * content path and asks the listener to open it. Moves and removals rewrite subjectOrder in place
 * and save it as JSON under the userMenu preference.
 */
package com.selnedor.dvarmalchus.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selnedor.dvarmalchus.R;
import com.selnedor.dvarmalchus.PageCallback;
import com.selnedor.dvarmalchus.core.AppDatabase;
import com.selnedor.dvarmalchus.core.HebrewDayParser;
import com.selnedor.dvarmalchus.core.PrefsManager;
import com.selnedor.dvarmalchus.core.AppUtils;
import com.selnedor.dvarmalchus.data_types.DM;
import com.selnedor.dvarmalchus.data_types.DMRecords;
import com.selnedor.dvarmalchus.data_types.Extra;
import com.selnedor.dvarmalchus.data_types.Hashlama;
import com.selnedor.dvarmalchus.data_types.Record;
import com.selnedor.dvarmalchus.data_types.Subject;

import com.yahoo.squidb.sql.Query;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class DragableAdapter extends RecyclerView.Adapter<DragableAdapter.ItemViewHolder> implements PageCallback {
    private Context context;
    private Tracker tracker;
    private Calendar calendar;
    private DM dataModel;
    private List<String> subjectOrder;
    /**
     * Text colours of the first row ever bound, taken before any subject colour is applied. Later
     * binds restore them so a reused row does not keep another subject's colour.
     */
    private ColorStateList defaultTextColors = null;
    private String parashaTitle, parasha, year, dayName;
    /**
     * Subjects already marked read. markChecked compares each row's checkbox tag against their
     * getSubject values, and selectSubject reuses a matching entry.
     */
    private ArrayList<Subject> subjects;
    /**
     * Scratch value shared between the checkbox click handler and selectSubject; the handler sets
     * it to null before each lookup.
     */
    private Subject selectedSubject;
    /**
     * Day number as text, from Calendar.DAY_OF_WEEK (1 for Sunday to 7 for Saturday), used as the
     * key for content lookups on row tap. setCalendar does not update it, so callers change both.
     */
    private String dayOfWeek;
    /**
     * Title of the row whose audio is playing; that row's icon is switched on during binding.
     */
    private String playingSubject;
    private SharedPreferences preferences;
    private ItemListener listener;

    public DragableAdapter(Context context, Tracker tracker, List<String> subjectOrder, Calendar calendar,
                           DM dataModel, ArrayList<Subject> subjects, ItemListener listener,
                           String parashaTitle, String parasha, String year, String dayName) {
        this.subjectOrder = new ArrayList<>();
        this.context = context;
        this.tracker = tracker;
        this.calendar = calendar;
        this.dataModel = dataModel;
        this.subjects = subjects;
        this.listener = listener;
        dayOfWeek = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
        this.parashaTitle = parashaTitle;
        this.parasha = parasha;
        this.year = year;
        this.dayName = dayName;
        // This keeps the caller's list by reference, not a copy. The removals and swaps in
        // onItemDismissed and onItemMoved therefore change the caller's list too.
        this.subjectOrder = subjectOrder;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }
    
    // setters
    public void setSubjects(ArrayList<Subject> subjects) {
        this.subjects = subjects;
        // Rebinding all rows makes the checkboxes follow the new read list.
        notifyDataSetChanged();
    }
    public void setParashaTitle(String parashaTitle) {
        this.parashaTitle = parashaTitle;
    }
    public void setParasha(String parasha) {
        this.parasha = parasha;
    }
    public void setYear(String year) {
        this.year = year;
    }
    public void setDayName(String dayName) {
        this.dayName = dayName;
    }
    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }
    public void setDayOfWeek(String dayOfWeek) {this.dayOfWeek = dayOfWeek;}
    public void setPlayingSubject(String playingSubject) {
        // Rebinds every row so the old playing row goes back to the plain icon and the new one is
        // reported to the listener.
        this.playingSubject = playingSubject; notifyDataSetChanged();}

    /**
     * Picks the Subject for a clicked key. The last list entry with that getSubject wins, and a
     * new Subject built from the current parasha, year and day name is used when none match. A new
     * Subject is created at the first non-matching entry, but a later match still overwrites it.
     * Example: with list [A, B], key B gives B and key C gives a new Subject.
     */
    private void selectSubject(String clickedSubject) {
        if (subjects.size() > 0) {
            for (Subject subject : subjects) {
                if (subject.getSubject().equals(clickedSubject)) {
                    selectedSubject = subject;
                }
                if (selectedSubject == null) {
                    selectedSubject = new Subject(parasha, year, dayName, clickedSubject);
                }
            }
        } else {
            selectedSubject = new Subject(parasha, year, dayName, clickedSubject);
        }
    }

    @Override
    public int getItemCount() {
        // Row count follows subjectOrder, not subjects, so every ordered title gets a row whether
        // or not it was read.
        return subjectOrder.size();
    }

    /**
     * Holds the four views of one row; ButterKnife.bind fills the annotated fields when the holder
     * is created.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvSubject) TextView tvSubject;
        @BindView(R.id.cbReaded) CheckBox cbReaded;
        @BindView(R.id.audio) ImageView ivAoudio;
        @BindView(R.id.mainListItemLayout) LinearLayout mainLayout;

        ItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Shown after a checkbox tap when consumeFirstClick returns true. It cannot be cancelled and
     * closes only through its single button.
     */
    private void showReadMarkExplanation() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("על מה לחצתי?");
        dialog.setMessage("סימון זה מיועד שתדע\\י שכבר קראת חלק לימוד זה בתאריך הנוכחי\n\n" +
                "דבר זה עוזר לעקוב אחרי הלימוד ולהשלים במידת הצורך")
                .setCancelable(false)
                .setPositiveButton("הבנתי", (dialogInterface, i) -> dialogInterface.dismiss());
        dialog.create().show();
    }

    @Override
    public DragableAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself while the
        // parent still supplies the layout params.
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_custom, parent, false);
        return new ItemViewHolder(row);
    }

    @Override
    public void onComplete() {
        // Called back when page data is ready; every row is rebound against the current fields.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Position indexes subjectOrder, so the row's title is the stored order entry.
        String subject = subjectOrder.get(position);

        // reset row state
        holder.mainLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
        if (defaultTextColors == null) {
            defaultTextColors = holder.tvSubject.getTextColors();
        } else {
            holder.tvSubject.setTextColor(defaultTextColors);
        }
        holder.ivAoudio.setVisibility(View.GONE);
        holder.cbReaded.setVisibility(View.VISIBLE);
        // A row hidden for an empty daily extra was given height 1 and GONE; both are undone here
        // before the new subject decides again.
        if (holder.mainLayout.getVisibility() == View.GONE) {
            holder.mainLayout.setVisibility(View.VISIBLE);
            holder.mainLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        holder.cbReaded.setChecked(false);
        holder.tvSubject.setText(subject);
        holder.tvSubject.setBackgroundColor(Color.TRANSPARENT);
        holder.tvSubject.setTextColor(defaultTextColors);

        // Without a data model the row keeps only its title and unticked box, and its checkbox tag
        // is not set here.
        if (dataModel != null) {
            DMRecords records = dataModel.getRecords();
            // Built-in titles map to a record getter and a key. The key becomes the checkbox tag,
            // so read marks are stored under the key rather than the title, and paired titles such
            // as the two chumash titles share one key.
            switch (subject) {
                case "דבר מלכות":
                    holder.tvSubject.setTextColor(Color.parseColor("#1b3f94"));
                    String dvarMalchusRecord = records.getDvarMalchus();
                    bindRecord(holder.cbReaded, holder.ivAoudio, "dvar_malchus", dvarMalchusRecord);
                    break;

                case "חומש":
                case "חומש יומי":
                    String chumashRecord = records.getChumash(calendar.get(Calendar.DAY_OF_WEEK));
                    bindRecord(holder.cbReaded, holder.ivAoudio, "chumash", chumashRecord);
                    break;

                case "תהילים":
                    String tehilimRecord = records.getTehilim(calendar.get(Calendar.DAY_OF_WEEK));
                    bindRecord(holder.cbReaded, holder.ivAoudio, "tehilim", tehilimRecord);
                    break;

                case "תניא":
                case "תניא יומי":
                    String tanyaRecord = records.getTanya(calendar.get(Calendar.DAY_OF_WEEK));
                    bindRecord(holder.cbReaded, holder.ivAoudio, "tanya", tanyaRecord);
                    break;

                case "רמב\"ם 3 פרקים":
                    String rambam3Record = records.getRambamThree(calendar.get(Calendar.DAY_OF_WEEK));
                    bindRecord(holder.cbReaded, holder.ivAoudio, "rambam_three", rambam3Record);
                    break;

                case "רמב\"ם פרק 1":
                    String rambam1Record = records.getRambamOne(calendar.get(Calendar.DAY_OF_WEEK));
                    bindRecord(holder.cbReaded, holder.ivAoudio, "rambam_one", rambam1Record);
                    break;

                case "ספר המצוות":
                    String seferRecord = records.getSeferM(calendar.get(Calendar.DAY_OF_WEEK));
                    bindRecord(holder.cbReaded, holder.ivAoudio, "sefer_hamizvut", seferRecord);
                    break;

                case "זמני היום":
                    // This row has no read mark or audio. The title is still set as the tag so a
                    // later row tap can read it.
                    holder.cbReaded.setTag(subject);
                    holder.cbReaded.setVisibility(View.GONE);
                    holder.ivAoudio.setVisibility(View.GONE);
                    break;

                case "יום יום":
                case "היום יום":
                    String yomyomRecord = records.getYomyom(calendar.get(Calendar.DAY_OF_WEEK));
                    bindRecord(holder.cbReaded, holder.ivAoudio, "yomyom", yomyomRecord);
                    break;

                // default extra subjects
                default:
                    // Extras are matched by title, and a daily extra whose entry for today is
                    // empty is collapsed to height 1 and hidden. DAY_OF_WEEK runs from 1 to 7, so
                    // minus one indexes a seven-entry array: Tuesday, 3, reads index 2.
                    List<Extra> extras = dataModel.getExtras();
                    for (int i = 0; i < extras.size(); i++) {
                        Extra extra = extras.get(i);
                        if (subject.equals(extra.getSubject())) {
                            if (extra.getType().equals("daily")) {
                                if (extra.getArr().get(calendar.get(Calendar.DAY_OF_WEEK) - 1).equals("")) {
                                    holder.mainLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                                    holder.mainLayout.setVisibility(View.GONE);
                                }
                            }
                            if (extra.getSubject().equals(subject)) {
                                // An extra supplies its own colour string, and its checkbox tag is
                                // the title itself.
                                holder.tvSubject.setTextColor(Color.parseColor(extra.getTextColor()));
                                markChecked(holder.cbReaded, subject);
                            }
                        }
                    }
                    break;
            }
        }

        // Runs after the switch so the playing state applies to any subject. The listener gets the
        // view so it can update the icon when playback changes.
        if (playingSubject != null && playingSubject.equals(subject)) {
            holder.ivAoudio.setImageResource(R.drawable.audio_on);
            listener.setPlayingView(holder.ivAoudio);
        } else {
            holder.ivAoudio.setImageResource(R.drawable.audio);
        }

        // check box subject learned
        holder.cbReaded.setOnClickListener(view -> {
            // get subject
            CheckBox checkBox = (CheckBox) view;
            // The tag set during binding is the key the read mark is stored under.
            String clickedSubject = String.valueOf(checkBox.getTag());
            // Cleared so selectSubject does not fall back on the previous click's subject.
            selectedSubject = null;
            selectSubject(clickedSubject);

            String userMail = PrefsManager.getInstance(context).getString("userMail", null);
            selectedSubject.setUser(userMail);
            Hashlama tableRow = new Hashlama();
            tableRow.setSubject(selectedSubject.getSubject());
            tableRow.setParasha(selectedSubject.getParasha());
            tableRow.setDay(selectedSubject.getDay());
            tableRow.setYear(selectedSubject.getYear());
            tableRow.setUser(selectedSubject.getUser());

            // Records whether a network was present when the row was built.
            tableRow.setIsSavedOnline(AppUtils.isNetworkAvailable(context));

            // A ticked box means the subject is now read.
            if (checkBox.isChecked()) {
                // When online with a known user, only the flags are set here; the change is sent
                // through emitSocketEvent below. Otherwise it is written to the local table.
                if (AppUtils.isNetworkAvailable(context) && userMail != null) {
                    selectedSubject.setDeleteFromDB(false);
                    tableRow.setIsDeleteFromDB(false);
                } else {
                    AppDatabase.getInstance(context).persist(tableRow);
                }
            } else {
                if (AppUtils.isNetworkAvailable(context) && userMail != null) {
                    selectedSubject.setDeleteFromDB(true);
                    tableRow.setIsDeleteFromDB(true);
                } else {
                    // When offline, un-ticking deletes the local row matching day, year, parasha
                    // and subject. The user is not part of the match, and nothing is deleted
                    // unless exactly one row matches.
                    Query query = Query.select()
                            .where(Hashlama.DAY.eq(tableRow.getDay()).and(Hashlama.YEAR
                                    .eq(tableRow.getYear()).and(Hashlama.PARASHA
                                            .eq(tableRow.getParasha()).and(Hashlama.SUBJECT
                                                    .eq(tableRow.getSubject())))));
                    com.yahoo.squidb.data.SquidCursor<Hashlama> cursor = AppDatabase.getInstance(context)
                            .query(Hashlama.class, query);
                    if (cursor.getCount() == 1) {
                        cursor.moveToFirst();
                        AppDatabase.getInstance(context).delete(Hashlama.class,
                                cursor.get(Hashlama.ID));
                    }
                    // The cursor is closed whether or not a row was deleted.
                    cursor.close();
                }
            }

            // check for internet & save to online DB
            if (AppUtils.isNetworkAvailable(context) && userMail != null) {
                Gson gson = new Gson();
                String json = gson.toJson(selectedSubject);

                listener.emitSocketEvent("hashlama", json);
            }
            // Tells the listener the read list changed, passing false as its updateDb argument.
            listener.onSubjectsChanged(false);
            if (PrefsManager.getInstance(context).consumeFirstClick()) {
                showReadMarkExplanation();
            }
        });

        // Audio taps go to one listener-supplied handler, which can read the Record tag set in
        // bindRecord.
        holder.ivAoudio.setOnClickListener(listener.getAudioClickListener());

        holder.mainLayout.setOnClickListener(view -> {
            // This check runs before the tag is read below, because rows bound without a data
            // model may have no tag.
            if (dataModel == null) {
                Toast.makeText(context, "אין נתונים בתאריך המבוקש", Toast.LENGTH_LONG).show();
                return;
            }
            String pathName = null;
            // The title is read from the view at tap time, so it matches the row's current
            // binding.
            String subjectName = holder.tvSubject.getText().toString();
            String tag = holder.cbReaded.getTag().toString();

            int extraFile = -1;
            int subjectNumber;
            // Titles map to numbers first, then numbers map to content keys. Paired titles share a
            // branch below, and any unlisted title, including extras, gets -1.
            switch (subjectName) {
                case "דבר מלכות":
                    subjectNumber = 0;
                    break;
                case "חומש":
                    subjectNumber = 1;
                    break;
                case "חומש יומי":
                    subjectNumber = 2;
                    break;
                case "תהילים":
                    subjectNumber = 3;
                    break;
                case "תניא":
                    subjectNumber = 4;
                    break;
                case "תניא יומי":
                    subjectNumber = 5;
                    break;
                case "היום יום":
                    subjectNumber = 6;
                    break;
                case "יום יום":
                    subjectNumber = 7;
                    break;
                case "רמב\"ם 3 פרקים":
                    subjectNumber = 8;
                    break;
                case "רמב\"ם פרק 1":
                    subjectNumber = 9;
                    break;
                case "ספר המצוות":
                    subjectNumber = 10;
                    break;
                default:
                    subjectNumber = -1;
            }

            switch (subjectNumber) {
                case 0:
                    pathName = dataModel.getContent().getContent("dvarMalchus", dayOfWeek);
                    break;
                case 1:
                case 2:
                    pathName = dataModel.getContent().getContent("chumash", dayOfWeek);
                    break;
                case 3:
                    // A local tehilim file needs the downloaded flag and a tehilim_viewer setting
                    // other than app. Otherwise an external package is opened and the handler
                    // returns at once, so no analytics are sent.
                    if (preferences.getBoolean("tehilim_downloaded", false) &&
                            !(PrefsManager.getInstance(context).
                                    getString("tehilim_viewer", "app").equals("app"))) {
                        // The first word of parashaTitle is stripped of ASCII double quotes and
                        // the Hebrew geresh and gershayim marks. HebrewDayParser turns it into the
                        // file name, giving a path of the form tehilim/name.pdf.
                        String tehilim = parashaTitle.split(" ")[0]
                                .replace("\"", "")
                                .replace("\u05f4", "")
                                .replace("\u05f3", "");
                        tehilim = HebrewDayParser.parseHebrewDay(tehilim);
                        pathName = "tehilim/" + tehilim + ".pdf";
                    } else {
                        listener.openExternalApp("il.avimak.Tehillim");
                        return;
                    }
                    break;
                case 4:
                case 5:
                    String tanyaPath = dataModel.getContent().getContent("tanaya", dayOfWeek);
                    // With explanations turned off, any meuberet in the path becomes
                    // meuberetNoBiur, or else any regular becomes regularNoBiur: a/regular/5 turns
                    // into a/regularNoBiur/5. A path containing neither word stays unchanged.
                    if (!PrefsManager.getInstance(context).getBoolean("showTanyaWithExplain", true)) {
                        if (tanyaPath.contains("meuberet")) {
                            tanyaPath = tanyaPath.replace("meuberet", "meuberetNoBiur");
                        } else {
                            tanyaPath = tanyaPath.replace("regular", "regularNoBiur");
                        }
                    }
                    pathName = tanyaPath;
                    break;
                case 6:
                case 7:
                    pathName = dataModel.getContent().getContent("yomyom", dayOfWeek);
                    break;
                case 8:
                    pathName = dataModel.getContent().getContent("rambam3", dayOfWeek);
                    // For the two rambam subjects, extraFile passes a number to openSubjectFile;
                    // -1 selects the plain openSubject call.
                    extraFile = 3;
                    break;
                case 9:
                    pathName = dataModel.getContent().getContent("rambam1", dayOfWeek);
                    extraFile = 1;
                    break;
                case 10:
                    pathName = dataModel.getContent().getContent("seerm", dayOfWeek);
                    break;
                default:
                    List<Extra> extras = dataModel.getExtras();
                    // The last extra with this title decides the path. Daily extras take today's
                    // array entry at DAY_OF_WEEK minus one, and other extras take their url.
                    for (Extra extra : extras) {
                        if (extra.getSubject().equals(subjectName)) {
                            if (extra.getType().equals("daily")) {
                                pathName = extra.getArr().get(calendar.get(Calendar.DAY_OF_WEEK) - 1);
                            } else {
                                pathName = extra.getUrl();
                            }
                        }
                    }
                    break;
            }

            // track subject click
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("subject_click_" + subjectName)
                    .build());

            // also log to Firebase
            Bundle bundle = new Bundle();
            bundle.putString("name", subjectName);
            FirebaseAnalytics.getInstance(context)
                    .logEvent("subject_click_" + subjectName, bundle);

            // A null path means nothing matched, and the tap does nothing more.
            if (pathName != null) {
                try {
                    if (extraFile != -1) {
                        // Slashes become underscores before the listener gets the path, so
                        // tehilim/x.pdf arrives as tehilim_x.pdf.
                        listener.openSubjectFile(extraFile, pathName.replace("/", "_"), subjectName, tag);
                    } else {
                        listener.openSubject(pathName.replace("/", "_"), subjectName, tag);
                    }
                } catch (Exception e) {
                    AlertDialog.Builder adobeDialog = new AlertDialog.Builder(context);
                    adobeDialog.setTitle("הודעה!");
                    adobeDialog.setMessage("במכשירך חסרה תוכנה להצגת הקבצים, לחץ להורדה")
                            .setCancelable(false)
                            .setPositiveButton("הורדה", (dialog, id) -> {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.adobe.reader"));
                                                context.startActivity(intent);
                                                dialog.dismiss();
                                            })
                            .setNegativeButton("ביטול", (dialog, id) -> dialog.dismiss());
                    adobeDialog.create().show();
                }
            }
        });
    }

    // tag the checkbox and check it if the subject is already marked as read
    private void markChecked(CheckBox checkBox, String subject) {
        // The tag is set before the loop so it is present even when the subject is not read. The
        // loop stops at the first match.
        checkBox.setTag(subject);
        for (Subject sub : subjects) {
            if (sub.getSubject().equals(subject)) {
                checkBox.setChecked(true);
                break;
            }
        }
    }

    /**
     * Tags the checkbox with the key, then shows the audio icon only when a record exists. A null
     * or empty record is stored as noRecord in the Record tag, so the audio handler always finds a
     * tag.
     */
    private void bindRecord(CheckBox checkBox, ImageView ivAudio, String subject, String record) {
        markChecked(checkBox, subject);
        if (record == null || record.equals("")) {
            record = "noRecord";
            ivAudio.setVisibility(View.GONE);
        } else {
            ivAudio.setVisibility(View.VISIBLE);
        }
        ivAudio.setTag(new Record(subject, record));
    }

    @Override
    public void onItemDismissed(int position) {
        // subjectOrder is the caller's list, so the removal is shared with the caller. The new
        // order is saved under userMenu right away.
        subjectOrder.remove(position);
        notifyItemRemoved(position);
        preferences.edit().putString("userMenu", new Gson().toJson(subjectOrder)).apply();
    }

    @Override
    public void onItemMoved(int oldPos, int newPos) {
        // Adjacent swaps move the item one step at a time. Moving 1 to 3 swaps positions 1 and 2,
        // then 2 and 3, so the item lands at 3 and the two items after it each move up one.
        if (oldPos < newPos) {
            for (int i = oldPos; i < newPos; i++) {
                Collections.swap(subjectOrder, i, i + 1);
            }
        } else {
            for (int i = oldPos; i > newPos; i--) {
                Collections.swap(subjectOrder, i, i - 1);
            }
        }
        Gson gson = new Gson();
        String json = gson.toJson(subjectOrder);
        preferences.edit().putString("userMenu", json).apply();
        // The order is saved before the view is told of the move.
        notifyItemMoved(oldPos, newPos);
    }

    /**
     * Callbacks the adapter needs from its host: persisting and sending read changes, opening
     * content or another app, and handling audio.
     */
    public interface ItemListener {
        void onSubjectsChanged(boolean updateDb);
        void openSubjectFile(int extraFile, String pathName, String subject, String tag);
        void openSubject(String pathName, String subject, String tag);
        void emitSocketEvent(String event, String message);
        void openExternalApp(String packageName);
        View.OnClickListener getAudioClickListener();
        void setPlayingView(ImageView iv);
    }
}
