/*
 * Runs the app's main screen. It picks a day as an offset from today in Jerusalem time and derives
 * that day's Hebrew date, weekday name, parsha and year. It then loads that week's dm from the
 * local cache or from the server and downloads its files in two batches, today's first and then
 * the rest of the week, before building the subject list. A bound PlayerService plays recordings,
 * and local broadcasts feed its progress back into the player bar. A socket, Firestore, Google
 * sign-in and Play Billing keep per-user hashlama rows, device ids and subscriptions; shared
 * fields such as dayOffset, dm, visibleSubjects and the download counters tie these paths
 * together.
 */
package com.selnedor.dvarmalchus;

import android.app.DatePickerDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.selnedor.dvarmalchus.activities.BaseActivity;
import com.selnedor.dvarmalchus.activities.CreditsActivity;
import com.selnedor.dvarmalchus.activities.ExplenationActivity;
import com.selnedor.dvarmalchus.activities.HashlamotActivity;
import com.selnedor.dvarmalchus.activities.SettingsActivity;
import com.selnedor.dvarmalchus.adapters.DragableAdapter;
import com.selnedor.dvarmalchus.adapters.DragableTouchCallback;
import com.selnedor.dvarmalchus.core.AdvertiseDialog;
import com.selnedor.dvarmalchus.core.ApiClient;
import com.selnedor.dvarmalchus.core.AppDatabase;
import com.selnedor.dvarmalchus.core.AppUtils;
import com.selnedor.dvarmalchus.core.Callback;
import com.selnedor.dvarmalchus.core.HashlamotDatabase;
import com.selnedor.dvarmalchus.core.HebrewDayParser;
import com.selnedor.dvarmalchus.core.ImageLoadTask;
import com.selnedor.dvarmalchus.core.PrefsManager;
import com.selnedor.dvarmalchus.core.ReadingMode;
import com.selnedor.dvarmalchus.dialogs.CustomMenuDialog;
import com.selnedor.dvarmalchus.dialogs.DefaultConfirmDialog;
import com.selnedor.dvarmalchus.dialogs.HebrewDatePickerDialog;
import com.selnedor.dvarmalchus.dialogs.RadioChoiceDialog;
import com.selnedor.dvarmalchus.repository.DmRepository;
import com.selnedor.dvarmalchus.data_types.Advertise;
import com.selnedor.dvarmalchus.data_types.Configurations;
import com.selnedor.dvarmalchus.data_types.DM;
import com.selnedor.dvarmalchus.data_types.DMContent;
import com.selnedor.dvarmalchus.data_types.Extra;
import com.selnedor.dvarmalchus.data_types.FullInMemoryOf;
import com.selnedor.dvarmalchus.data_types.Hashlama;
import com.selnedor.dvarmalchus.data_types.Record;
import com.selnedor.dvarmalchus.data_types.SimpleRes;
import com.selnedor.dvarmalchus.data_types.Subject;
import com.selnedor.dvarmalchus.services.PlayerService;
import com.selnedor.dvarmalchus.views.DvarMalchusTextView;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.sql.Query;

import okhttp3.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

/**
 * Implements four listener interfaces so dialogs and the drawer call straight back into this
 * activity. Choosing a country reloads the current day, choosing a date resets dayOffset, drawer
 * items route to other screens or actions, and saving the custom menu rebuilds the subject list.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class MainActivity extends BaseActivity
        implements RadioChoiceDialog.OnChoiceSelectedListener,
        DatePickerDialog.OnDateSetListener, NavigationView.OnNavigationItemSelectedListener, CustomMenuDialog.MenuSaveListener {

    @BindView(R.id.restOfWeekProgress)
    ProgressBar progressBar;
    @BindView(R.id.playPause)
    ImageView playPause;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.nav_view)
    NavigationView navigationView;
    @BindView(R.id.inMemoryOf)
    TextView inMemoryOf;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawer;
    @BindView(R.id.lv)
    RecyclerView recyclerView;
    @BindView(R.id.sign_in_button)
    SignInButton signInButton;
    @BindView(R.id.dedication_image)
    ImageView dedicationImage;
    @BindView(R.id.dedication_more_text)
    TextView dedicationMoreText;
    @BindView(R.id.ivCover)
    ImageView cover;
    @BindView(R.id.seekbar)
    SeekBar mSeekBar;
    @BindView(R.id.restOfWeekProgressTitle)
    View restOfWeekProgressTitle;
    @BindView(R.id.nextDay)
    ImageView ivNextDay;
    @BindView(R.id.prevDay)
    ImageView ivPrevDay;

    /**
     * Display names of the subjects the list shows, in menu order, rebuilt by buildMenuLists.
     * loadDm and addFileIfVisible download a subject's files only when its title is in this list,
     * so the list must be built before a download batch starts.
     */
    private List<String> visibleSubjects;
    /**
     * Starts from the stored ignore list, but buildMenuLists also appends every menu item and
     * every extra subject not already present, so after a build it holds every subject name known
     * for the current dm.
     */
    private List<String> menuIgnoredSubjects;
    private GoogleSignInClient signInClient;
    /**
     * Gate checked by loadSavedDm: until it is true, no dm is read from the cache or requested.
     * markDataLoaded and handlePurchaseRegistration set it.
     */
    private boolean dataLoaded = false;
    /**
     * Set when loadDm is called before the configuration keys have arrived; the configurations
     * success handler then calls loadDm(dm) again.
     */
    private boolean pendingDayLoad;
    private ProgressDialog downloadDialog;
    private DefaultConfirmDialog bottomDialog;
    private BottomSheetBehavior bottomSheet;
    /**
     * Created in the constructor; it stays null if the configured address fails to parse as a URI.
     */
    private Socket socket;
    /**
     * Holds only file-download subscriptions, so cancelling the download dialog can drop them
     * without touching the data requests in dataSubscriptions; onDestroy clears both.
     */
    private CompositeSubscription downloadSubscriptions;
    private CompositeSubscription dataSubscriptions;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Null until onServiceConnected delivers the bound service, so every use outside the
     * connection callback either checks for null or depends on serviceBound.
     */
    private PlayerService playerService;
    private ServiceConnection serviceConnection;
    private boolean serviceBound;
    private boolean isPlaying;
    /**
     * Last seek-bar thumb position in milliseconds, written while the user drags and handed to
     * seekTo when the drag ends.
     */
    private int seekPosition;
    private View.OnClickListener itemClickListener;
    private BillingClient billingClient;
    private boolean billingReady;
    /**
     * A BehaviorSubject, so any subscriber that joins later still receives the latest
     * billing-ready value that onBillingSetupFinished pushed.
     */
    private BehaviorSubject<Boolean> billingStateSubject;
    private ProgressDialog progressDialog;
    /**
     * Icon of the list row whose record is playing or was last started. Its tag, the Record
     * object, is what playRecord compares to tell whether a tap hits the same record or a
     * different one.
     */
    private ImageView playingView;
    Callback dmCallback;
    /**
     * Calendar of the day being shown. loadDayForDate replaces it with a clone of the requested
     * day, and openSubject and loadDm read its DAY_OF_WEEK (Sunday is 1) to pick that day's files.
     */
    private Calendar selectedDate;
    private HashlamotDatabase subjectStore;
    private ArrayList<Subject> subjects;
    private DragableAdapter adapter;
    private ItemTouchHelper touchHelper;
    private DM dm;
    /**
     * Access and secret key strings as received from the configurations call. They are decrypted
     * only inside downloadFiles, and loadDm waits until both are non-null.
     */
    private String awsAccessKey;
    private String awsSecretKey;
    /**
     * Days between today in Asia/Jerusalem and the shown day: 0 is today, -1 yesterday, 3 three
     * days ahead. It is saved as "daysManipulation" and every date calculation adds it to a fresh
     * Jerusalem calendar.
     */
    private int dayOffset;
    private String downloadTitle;
    /**
     * Files for the shown weekday and for the other six days plus the weekly file, both filled by
     * loadDm before each download batch.
     */
    private List<String> todayFiles;
    private List<String> restOfWeekFiles;
    DragableAdapter.ItemListener adapterCallback;
    /**
     * Final, so it is assigned exactly once, in the constructor; adapterCallback, onActivityResult
     * and openSubject pass it on to AppUtils.
     */
    private final AppUtils.PathCallback downloadCallback;
    /**
     * Count of today's files not yet finished. Each completion decrements it, and reaching 0 ends
     * the first batch and starts the rest-of-week batch.
     */
    private int todayRemaining;
    private int tehilimRemaining;
    private boolean downloading;
    /**
     * The Bundle given to onCreate, kept so onServiceConnected, which runs later, can resume
     * playback from the saved position.
     */
    private Bundle savedState;
    private SharedPreferences prefs;
    private int restOfWeekTotal;
    private int todayTotal;
    private int restOfWeekRemaining;
    private Emitter.Listener socketListener;
    private DmRepository cacheStore;
    private String parasha;
    private String dayName;
    private String year;
    private String parashaTitle;
    /**
     * Values remembered by openSubjectFile so that onActivityResult can repeat the same open call
     * once the request launched under code 234 or 235 returns RESULT_OK.
     */
    private int pendingDayType;
    private String pendingSubject;
    private String pendingParasha;
    /**
     * Set to a literal in checkVersionMigration. It is compared with the stored "version"
     * preference there and with the configurations' Android version to decide whether to show the
     * update label.
     */
    private String currentVersion;
    private String currentSubject;

    /**
     * Builds every listener and callback up front, before onCreate wires them to the socket, the
     * receiver, the service and the adapter. None of them touches a view until it is invoked.
     */
    public MainActivity() {
        try {
            // The socket address comes from the "dvarmalchus.socket" system property and falls
            // back to a built-in default when the property is absent.
            socket = IO.socket(System.getProperty("dvarmalchus.socket", "https://app-server.example"));
        } catch (URISyntaxException e) {
            // On a malformed address the exception is only logged and socket stays null.
            Log.d("****************", e.getMessage());
        }
        downloadSubscriptions = new CompositeSubscription();
        dataSubscriptions = new CompositeSubscription();
        billingStateSubject = BehaviorSubject.create();
        socketListener = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // The first argument is taken as JSON for a Subject; its day, year, parasha,
                // subject and user are copied into a new Hashlama row.
                String data = String.valueOf(args[0]);
                Gson gson = new Gson();
                Subject item = gson.fromJson(data, Subject.class);
                Hashlama hashlama = new Hashlama();
                hashlama.setSubject(item.getSubject());
                hashlama.setParasha(item.getParasha());
                hashlama.setDay(item.getDay());
                hashlama.setYear(item.getYear());
                hashlama.setUser(item.getUser());
                // The row counts as saved online only if the network is reachable at the moment
                // the event arrives.
                hashlama.setIsSavedOnline(AppUtils.isNetworkAvailable(MainActivity.this));
                // For a delete event, every local row matching day, year, parasha and subject is
                // removed one by one by id. If none match, the same item is deleted from
                // subjectStore instead, so a delete reaches whichever store holds the mark.
                if (item.isDeleteFromDB()) {
                    Query q = Query.select().where(Hashlama.DAY.eq(hashlama.getDay())
                            .and(Hashlama.YEAR.eq(hashlama.getYear())
                                    .and(Hashlama.PARASHA.eq(hashlama.getParasha()).and(Hashlama.SUBJECT.eq((hashlama.getSubject()))))));

                    SquidCursor<Hashlama> cr = AppDatabase.getInstance(MainActivity.this).query(Hashlama.class, q);
                    if (cr.getCount() > 0) {
                        while (cr.moveToNext()) {
                            long id = cr.get(Hashlama.ID);
                            AppDatabase.getInstance(MainActivity.this).delete(Hashlama.class, id);
                        }
                        cr.close();
                    } else {
                        subjectStore.deleteHashlamot(item);
                    }

                } else {
                    // Any event not flagged for deletion is stored as a new local row.
                    AppDatabase.getInstance(MainActivity.this).persist(hashlama);
                }
                // Reloading subjects touches the adapter, so it is posted to the UI thread rather
                // than run from the socket callback.
                MainActivity.this.runOnUiThread(() -> {
                    reloadSubjects(true);
                });
                // Sends an empty "refreshDb" local broadcast so any other registered receiver can
                // reload its data.
                Intent intent = new Intent("refreshDb");
                LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
            }
        };
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Handles exactly the actions added in registerPlayerReceiver; unknown actions
                // fall to default and are ignored.
                switch (intent.getAction()) {
                    case "com.selnedor.dvarmalchus.PROGRESS":
                        int currentPosition = intent.getIntExtra("progress", 0);
                        // Formats milliseconds as minutes and seconds: 125000 ms gives
                        // 125000/60000 = 2 and 125000/1000 % 60 = 5, shown as "02:05". Minutes are
                        // not wrapped at 60, so a 75-minute position shows "75:00".
                        String dateFormatted = String.format(Locale.US, "%02d:%02d", currentPosition / 60000, currentPosition / 1000 % 60);
                        TextView startTime = MainActivity.this.findViewById(R.id.start);
                        startTime.setText(dateFormatted);
                        mSeekBar.setProgress(currentPosition);
                        break;
                    case "com.selnedor.dvarmalchus.DURATION":
                        int duration = intent.getIntExtra("duration", 0);
                        String maxDateFormatted = String.format(Locale.US, "%02d:%02d", duration / 60000, duration / 1000 % 60);
                        // The seek bar's maximum is the duration in milliseconds, so later
                        // PROGRESS values in milliseconds map straight onto the bar.
                        mSeekBar.setMax(duration);
                        TextView tvDuration = MainActivity.this.findViewById(R.id.duration);
                        tvDuration.setText(maxDateFormatted);
                        // A duration report comes with playback starting, so the button switches
                        // to the pause icon.
                        if (playPause != null) {
                            playPause.setImageResource(R.drawable.pause_new);
                        }
                        break;
                    case "com.selnedor.dvarmalchus.LOADED":
                        MainActivity.this.findViewById(R.id.loading).setVisibility(View.GONE);
                        break;
                    case "com.selnedor.dvarmalchus.CLOSE":
                        // Resets the player UI only when a row icon is still marked as playing,
                        // and cancels notification 770 along with it.
                        if (playingView != null) {
                            playingView.setImageResource(R.drawable.audio);
                            playingView = null;
                            isPlaying = false;
                            hidePlayer();
                            cancelNotification(770);
                        }
                        break;
                    case "com.selnedor.dvarmalchus.PLAY_PAUSE":
                        // Ignored until the service is bound. Otherwise it toggles play and pause
                        // like the on-screen button, stopping the progress timer while paused, but
                        // without logging analytics.
                        if (playerService == null) {
                            break;
                        }
                        if (playerService.isPlaying()) {
                            playerService.stopProgressTimer();
                            playerService.pause();
                            if (playPause != null) {
                                playPause.setImageResource(R.drawable.play_new);
                            }
                        } else {
                            playerService.startProgressTimer();
                            playerService.play();
                            if (playPause != null) {
                                playPause.setImageResource(R.drawable.pause_new);
                            }
                        }
                        break;
                    case "com.selnedor.dvarmalchus.NEW_GCM_MESSAGE":
                        // Cancels notification 1, then shows an advertise dialog built from the
                        // intent's extras when its action extra matches.
                        cancelNotification(MainActivity.this, 1);
                        showAdvertiseFromIntent(intent);
                        break;
                    case "emmitHashlama":
                        String hashlama = intent.getStringExtra("hashlama");
                        // Relays the hashlama string from other parts of the app to the server as
                        // a "hashlama" socket event.
                        socket.emit("hashlama", hashlama);
                        break;
                    default:
                        break;
                }
            }
        };
        dmCallback = new Callback() {
            @Override
            public void onFailure(Object error) {
                Log.d("******** getDvarMalchus", error.toString());
                downloading = false;
                Toast.makeText(MainActivity.this, "בדוק חיבור לאינטרנט", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(Object data) {
                // A null result clears dm, so onResume and openSubject treat the week as not
                // loaded.
                if (data == null) {
                    dm = null;
                    downloading = false;
                    Toast.makeText(MainActivity.this, "לא נמצאו נתונים", Toast.LENGTH_LONG).show();
                    return;
                }
                // The data is cast to a list and only its first element is used; an empty list
                // just clears the downloading flag.
                List<DM> DMs = (List<DM>) data;
                if (DMs.size() > 0) {
                    dm = DMs.get(0);
                    // buildMenuLists must run before loadDm, because loadDm keeps only files whose
                    // subject is in the freshly built visibleSubjects.
                    buildMenuLists();
                    loadDm(dm);
                    mTitle.setText(dayName + " - " + parashaTitle + "\n" + dm.getTitle());
                    mTitle.setContentDescription("תאריך ופרשה");
                    // The parasha is the last space-separated word of the dm title: a title "a b
                    // c" gives "c".
                    String[] str = dm.getTitle().split(" ");
                    parasha = str[str.length - 1];
                } else {
                    downloading = false;
                }
            }
        };
        adapterCallback = new DragableAdapter.ItemListener() {

            @Override
            public void emitSocketEvent(String event, String message) {
                socket.emit(event, message);
            }

            @Override
            public void onSubjectsChanged(boolean updateDb) {
                reloadSubjects(updateDb);
            }

            @Override
            public View.OnClickListener getAudioClickListener() {
                return itemClickListener;
            }

            @Override
            public void openExternalApp(String packageName) {
                AppUtils.launchOrInstallApp(MainActivity.this, packageName);
            }

            @Override
            public void openSubject(String parasha, String title, String fileName) {
                // Passes both the parasha chosen by the adapter and this activity's parasha field,
                // plus downloadCallback so a missing file can be fetched first.
                AppUtils.openPdf(MainActivity.this, parasha, MainActivity.this.downloadCallback, title, dayOffset, MainActivity.this.parasha, fileName);
            }

            @Override
            public void setPlayingView(ImageView v) {
                playingView = v;
            }

            @Override
            public void openSubjectFile(int reader, String subject, String parasha, String fileName) {
                // The reader type, subject and parasha are stored before the call because
                // onActivityResult reuses them for request codes 234 and 235.
                pendingDayType = reader;
                pendingSubject = subject;
                pendingParasha = parasha;
                // The calendar is rebuilt from today plus dayOffset rather than taken from
                // selectedDate.
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Jerusalem"));
                calendar.add(Calendar.DATE, dayOffset);
                AppUtils.openPdfFromActivity(MainActivity.this, calendar, reader, subject, MainActivity.this.downloadCallback, parasha, dayOffset, MainActivity.this.parasha, fileName);
            }
        };
        downloadCallback = new AppUtils.PathCallback() {
            @Override
            public void onDownloadRequired(List<String> paths, String fileName) {
                // Shows a blocking progress dialog, then downloads the listed paths in SingleFile
                // mode; that batch's completion dismisses this dialog and opens the file under
                // fileName.
                progressDialog = ProgressDialog.show(MainActivity.this, "מכין קובץ", "אנא המתן...", true);
                downloadFiles(paths, ReadingMode.SingleFile, fileName);
            }
        };
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playRecord(v);
            }

            // Chooses one of three cases from serviceBound, isPlaying and whether the tapped
            // icon's Record tag equals playingView's tag: start when nothing plays, switch when
            // another record plays, otherwise stop.
            private void playRecord(View v) {
                ImageView imageView = (ImageView) v;
                // Rows without a recording carry the string "noRecord" as their tag instead of a
                // Record, so they only show a toast.
                if (String.valueOf(v.getTag()).equals("noRecord")) {
                    Toast.makeText(MainActivity.this, "אין הקלטה לשיעור זה", Toast.LENGTH_LONG).show();
                    return;
                }
                final Record record = (Record) v.getTag();
                //no record is playing - start player and mediaPlayer
                if (serviceBound && !isPlaying && (playingView == null || !playingView.getTag().equals(v.getTag()))) {
                    // First start: if no row was marked, this icon becomes the playing view; if
                    // another row was marked while paused, that row's icon is reset and the
                    // service stopped before starting the new record.
                    if (playingView == null) {
                        playingView = imageView;
                    } else {
                        if (!playingView.getTag().equals(v.getTag())) {
                            playingView.setImageResource(R.drawable.audio);
                            // A hidden player layout gets a full reset through hidePlayer; a
                            // visible one only has its seek bar and time labels zeroed.
                            if (findViewById(R.id.playerLayout).getVisibility() == View.GONE) {
                                hidePlayer();
                            } else {
                                mSeekBar.setProgress(0);
                                TextView startTime = MainActivity.this.findViewById(R.id.start);
                                startTime.setText("00:00");
                                TextView tvDuration = MainActivity.this.findViewById(R.id.duration);
                                tvDuration.setText("--:--");
                            }
                            playerService.stop();
                        }
                    }
                    MainActivity.this.findViewById(R.id.loading).setVisibility(View.VISIBLE);
                    MainActivity.this.findViewById(R.id.playerLayout).setVisibility(View.VISIBLE);
                    String subjectName = "";
                    // Maps the record's subject key to a display name used for the stream title
                    // and the analytics event names; unknown keys are shown as they are, for
                    // example "tanya" becomes its display name while a key "x" stays "x".
                    switch (record.getSubject()) {
                        case "chumash":
                            subjectName = "חומש";
                            break;
                        case "yomyom":
                            subjectName = "היום יום";
                            break;
                        case "dvar_malchus":
                            subjectName = "דבר מלכות";
                            break;
                        case "rambam_one":
                            subjectName = "רמבם פרק 1";
                            break;
                        case "rambam_three":
                            subjectName = "רמבם 3 פרקים";
                            break;
                        case "tanya":
                            subjectName = "תניא";
                            break;
                        case "tehilim":
                            subjectName = "תהילים";
                            break;
                        default:
                            subjectName = record.getSubject();
                            break;
                    }
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Player_play_" + subjectName)
                            .build());

                    Bundle params = new Bundle();
                    analytics.logEvent("player_play_" + subjectName, params);
                    currentSubject = subjectName;
                    DvarMalchusTextView streamTitle = MainActivity.this.findViewById(R.id.streamTitle);
                    streamTitle.setText(subjectName);
                    // Playback starts at position 0, and isPlaying and playingView are updated so
                    // the next tap lands in the switch or stop branch.
                    playerService.play(subjectName, record.getUrl(), 0);
                    mSeekBar.setVisibility(View.VISIBLE);
                    isPlaying = true;
                    if (imageView != null) {
                        imageView.setImageResource(R.drawable.audio_on);
                    }
                    playingView = imageView;
                } else if (serviceBound && isPlaying && (playingView == null || !playingView.getTag().equals(v.getTag()))) {
                    if (playingView != null) {
                        playingView.setImageResource(R.drawable.audio);
                    }
                    playingView = imageView;
                    playingView.setImageResource(R.drawable.audio_on);
                    playerService.stopProgressTimer();
                    playerService.stop();
                    mSeekBar.setProgress(0);
                    DvarMalchusTextView startTime = MainActivity.this.findViewById(R.id.start);
                    startTime.setText("00:00");
                    DvarMalchusTextView durationTime = MainActivity.this.findViewById(R.id.duration);
                    durationTime.setText("--:--");
                    DvarMalchusTextView title = MainActivity.this.findViewById(R.id.streamTitle);
                    title.setText("");
                    playPause.setImageResource(R.drawable.play_new);
                    String subjectName = "";
                    switch (record.getSubject()) {
                        case "chumash":
                            subjectName = "חומש";
                            break;
                        case "yomyom":
                            subjectName = "היום יום";
                            break;
                        case "dvar_malchus":
                            subjectName = "דבר מלכות";
                            break;
                        case "rambam_one":
                            subjectName = "רמבם פרק 1";
                            break;
                        case "rambam_three":
                            subjectName = "רמבם 3 פרקים";
                            break;
                        case "tanya":
                            subjectName = "תניא";
                            break;
                        case "tehilim":
                            subjectName = "תהילים";
                            break;
                        default:
                            subjectName = record.getSubject();
                            break;
                    }
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Player_play_" + subjectName)
                            .build());
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "play");
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, subjectName);
                    analytics.logEvent("player_play_" + subjectName, params);
                    currentSubject = subjectName;
                    ((DvarMalchusTextView) MainActivity.this.findViewById(R.id.streamTitle)).setText(subjectName);
                    MainActivity.this.findViewById(R.id.loading).setVisibility(View.VISIBLE);
                    MainActivity.this.findViewById(R.id.playerLayout).setVisibility(View.VISIBLE);
                    playerService.play(subjectName, record.getUrl(), 0);
                } else {
                    // The remaining case, such as tapping the icon of the record that is playing,
                    // stops playback, resets the icon and hides the player.
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Player_stop_" + playerService.getTitle())
                            .build());
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "play");
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, playerService.getTitle());
                    analytics.logEvent("player_play_" + playerService.getTitle(), params);

                    playerService.stopProgressTimer();
                    playerService.stop();
                    playingView.setImageResource(R.drawable.audio);
                    hidePlayer();
                    playingView = null;
                    isPlaying = false;
                }
            }

        };

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // The binder is the service's LocalBinder, so the service instance is read
                // directly from it.
                PlayerService.LocalBinder binder = (PlayerService.LocalBinder) iBinder;
                playerService = binder.getService();
                serviceBound = true;
                // After a recreation, playback resumes from the saved url, title and position
                // written by onSaveInstanceState, and the adapter is told which subject is playing
                // so it marks that row.
                if (savedState != null) {
                    isPlaying = savedState.getBoolean("playing", false);
                    if (isPlaying) {
                        long position = savedState.getLong("currentPosition", 0);
                        String url = savedState.getString("url", null);
                        String title = savedState.getString("title", null);
                        MainActivity.this.findViewById(R.id.loading).setVisibility(View.VISIBLE);
                        MainActivity.this.findViewById(R.id.playerLayout).setVisibility(View.VISIBLE);
                        ((TextView) MainActivity.this.findViewById(R.id.streamTitle)).setText(title);
                        playerService.play(title, url, position);
                        currentSubject = savedState.getString("currentAdapterItemSubject", "");
                        if (adapter != null) {
                            adapter.setPlayingSubject(currentSubject);
                        }
                    }
                }

            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Only clears serviceBound; playerService keeps its last reference.
                serviceBound = false;
            }
        };

    }

// ******************************************* Life cycle functions ********************************************

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 456 and 935 are Google sign-in results and go to handleSignInResult. Codes 234 and
        // 235 repeat the pending open with subject "rambam_one" or "rambam_three", but only when
        // the result is RESULT_OK.
        switch (requestCode) {
            case 456:
            case 935:
                handleSignInResult(requestCode, data);
                break;
            case 234:
            case 235:
                if (resultCode == RESULT_OK) {
                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Jerusalem"));
                    calendar.add(Calendar.DATE, dayOffset);
                    String subject = requestCode == 234 ? "rambam_one" : "rambam_three";
                    AppUtils.openPdfFromActivity(this, calendar, pendingDayType, pendingSubject, downloadCallback, pendingParasha, dayOffset, parasha, subject);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded dedication sheet and only otherwise leaves the screen.
        if (bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            super.onBackPressed();
        } else {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }


    @OnClick
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playPause:
                // Toggles the bound service, logs pause or resume to both analytics trackers, and
                // stops the progress timer while paused so no PROGRESS updates arrive.
                if (playerService != null) {
                    if (playerService.isPlaying()) {
                        playerService.stopProgressTimer();
                        playerService.pause();

                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Player_pause_" + playerService.getTitle())
                                .build());

                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "pause");
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, playerService.getTitle());
                        analytics.logEvent("player_pause_" + playerService.getTitle(), params);

                        playPause.setImageResource(R.drawable.play_new);
                    } else {
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Player_resume_" + playerService.getTitle())
                                .build());

                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "resume");
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, playerService.getTitle());
                        analytics.logEvent("Player_resume_" + playerService.getTitle(), params);

                        playerService.startProgressTimer();
                        playerService.play();
                        playPause.setImageResource(R.drawable.pause_new);
                    }
                }
                break;
            case R.id.stop:
                // Stops playback and resets the player bar and the playing row icon; it does
                // nothing if the service is not bound.
                if (playerService != null) {

                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Player_stop_" + playerService.getTitle())
                            .build());

                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "stop");
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, playerService.getTitle());
                    analytics.logEvent("player_stop_" + playerService.getTitle(), params);

                    playerService.stopProgressTimer();
                    playerService.stop();
                    hidePlayer();
                    if (playingView != null) {
                        playingView.setImageResource(R.drawable.audio);
                    }
                    playingView = null;
                    isPlaying = false;
                }
                break;
            case R.id.nextDay:
                // Day changes are refused while a download batch runs, because loading another day
                // would replace the file lists and counters the running batch depends on.
                if (isDownloadInProgress()) {
                    return;
                }
                // The offset is changed first and then added to a fresh Jerusalem calendar for
                // today, so each tap moves exactly one day from the shown day.
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Jerusalem"));
                calendar.add(Calendar.DATE, ++dayOffset);
                loadDayForDate(calendar);
                updateInMemoryOf();
                break;
            case R.id.prevDay:
                if (isDownloadInProgress()) {
                    return;
                }
                Calendar prevCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Jerusalem"));
                prevCalendar.add(Calendar.DATE, --dayOffset);
                loadDayForDate(prevCalendar);
                updateInMemoryOf();
                break;
            case R.id.tvUpdate:
                // Opens the app's store listing through a market URI.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.selnedor.dvarmalchus")));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // savedState is kept before anything else so that onServiceConnected, which runs after
        // onStart, can resume playback.
        this.savedState = savedInstanceState;
        super.onCreate(savedInstanceState);
        showAdvertiseFromIntent(getIntent());
        String mail = PrefsManager.getInstance(this).getString("userMail", null);
        setContentView(R.layout.activity_main);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // A saved mail without a Firebase user means a login from before the current sign-in
        // method; a non-cancelable dialog sends the user to Google sign-in with code 456.
        if (user == null && mail != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("הודעה!");
            builder.setMessage("שידרגנו את אופן ההתחברות לאפליקציה ללא סיסמא\nאנא התחברו מחדש")
                    .setCancelable(false)
                    .setPositiveButton("התחבר", (dialog, id) ->
                            startGoogleSignIn(456));
            AlertDialog alert = builder.create();
            alert.show();
        }
        sendScreenView(MainActivity.class.getSimpleName());
        // Binding must follow setContentView and precede every use of the bound views below,
        // starting with signInButton.
        ButterKnife.bind(this);
        setSignInButtonText(signInButton, "התחבר");
        signInButton.setOnClickListener((v) -> startGoogleSignIn(456));
        updateSignInVisibility(user);
        updateMenuForUser(user);
        // Order matters here: restoreState loads prefs, which setupRecyclerView and
        // checkVersionMigration read, and checkVersionMigration also needs subjectStore from
        // initStores.
        initStores();
        restoreState(savedInstanceState);
        setupRecyclerView();
        checkVersionMigration();
        loadCoverImage();
        fetchConfigurations();

        // Whatever the first argument, this sets dataLoaded to true; passing false as the second
        // argument means no day is loaded here.
        markDataLoaded(false, false);
        setupSeekBar();

        // Both flags are stored as true at every start.
        PrefsManager.getInstance(this).saveBoolean("show_ads", true);
        PrefsManager.getInstance(this).saveBoolean("has_subscription", true);

        // On the first run the country defaults to Israel and the picker is shown; its choice
        // reaches onSelected, which loads the day. On later runs only a signed-in user triggers
        // the load here.
        if (PrefsManager.getInstance(this).consumeFirstRun()) {
            PrefsManager.getInstance(this).setUserCountry("ארץ ישראל");
            showCountryPicker();
        } else if (user != null) {
            loadDayForOffset();
        }

        registerPlayerReceiver();
        connectSocket();
        handleShortcutIntent();
        setupBottomSheet();
        fetchServerMessage();
        setupBilling();
        registerDevice();
        createNotificationChannel();
        // signInClient is created last. The sign-in dialog and button above only call
        // startGoogleSignIn on a later click, by which time it exists.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        signInClient = GoogleSignIn.getClient(this, gso);
        checkForAppUpdate();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The selected date is cloned from now, so it keeps the current time of day and the
        // difference is whole days apart from daylight-saving shifts, which daysBetween rounds
        // away.
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("Asia/Jerusalem"));
        selectedDate = (Calendar) today.clone();
        selectedDate.set(year, month, day);
        dayOffset = (int) daysBetween(today.getTime(), selectedDate.getTime());
        loadDayForDate(selectedDate);
    }

    @OnClick
    public void onDedicationCLick(View v) {
        // Toggles the dedication sheet between collapsed and expanded and logs each direction;
        // other states, such as dragging, are ignored.
        switch (bottomSheet.getState()) {
            case BottomSheetBehavior.STATE_COLLAPSED:
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("DedicationOpen")
                        .build());
                Bundle params = new Bundle();
                analytics.logEvent("DedicationOpen", params);
                break;
            case BottomSheetBehavior.STATE_EXPANDED:
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("DedicationClose")
                        .build());
                params = new Bundle();
                analytics.logEvent("DedicationClose", params);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the progress timer, disconnects the socket, drops all Rx subscriptions and unbinds
        // the service, so no callback reaches this activity after it is gone.
        if (playerService != null) {
            playerService.stopProgressTimer();
        }
        socket.disconnect();
        dataSubscriptions.clear();
        downloadSubscriptions.clear();
        unbindService(serviceConnection);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Stays null for unhandled menu ids, so the analytics event below is then named
        // "menu_null".
        String eventName = null;
        int id = item.getItemId();
        switch (id) {
            case R.id.logout:
                // Logout signs out of Firebase, removes the user preferences, deletes every cached
                // file of every saved dm, clears the local databases and resets the drawer menu.
                FirebaseAuth.getInstance().signOut();

                PrefsManager.getInstance(this).removeKey("userName");
                PrefsManager.getInstance(this).removeKey("userMail");
                PrefsManager.getInstance(this).removeKey("show_ads");
                PrefsManager.getInstance(this).removeKey("has_subscription");
                ArrayList<DM> savedDms = cacheStore.getAll();
                if (savedDms != null) {
                    for (DM dm : savedDms) {
                        ArrayList<String> fileNames = collectDmFileNames(dm);
                        for (String fileName : fileNames) {
                            // File names are stored with "/" replaced by "_", the same mapping
                            // downloadFiles uses when writing, so "a/b.pdf" is deleted as
                            // "a_b.pdf".
                            String path = AppUtils.getFilesDirPath(this) + "/" + fileName.replace("/", "_");
                            AppUtils.deleteRecursively(new File(path));
                        }
                    }
                }
                clearUserData();
                updateMenuForUser(null);
                eventName = "logout";
                break;
            case R.id.signup:
                startGoogleSignIn(456);
                eventName = "signup";
                break;
            case R.id.nav_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                eventName = "settings";
                break;
            case R.id.nav_credit:
                startActivity(new Intent(this, CreditsActivity.class));
                eventName = "credits";
                break;
            case R.id.hashlamot:
                startActivity(new Intent(this, HashlamotActivity.class));
                eventName = "hashlamot";
                break;
            case R.id.nav_contact:
                startActivity(new Intent(this, ExplenationActivity.class));
                eventName = "contact";
                break;
            case R.id.nav_pick_date:
                // The Hebrew date picker opens on today's Jerusalem date, and its choice returns
                // through onDateSet.
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Jerusalem"));
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                HebrewDatePickerDialog datePicker = new HebrewDatePickerDialog(this, this, year, month, day);
                datePicker.show();
                eventName = "date_picker";
                break;
            case R.id.nav_share:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(
                        Intent.EXTRA_TEXT,
                        "אפליקציית דבר מלכות לאנדרואיד להורדה חינם -  https://play.google.com/store/apps/details?id=com.selnedor.dvarmalchus"
                );
                intent.setType("text/plain");
                startActivity(intent);
                eventName = "share_app";
                break;
        }
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("menu_" + eventName)
                .build());
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, eventName);
        analytics.logEvent("menu_" + eventName, params);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to the running activity may carry an advertise message, shown the
        // same way as at creation.
        if (intent != null) {
            showAdvertiseFromIntent(intent);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-reads the marks for the shown day, since they may have changed while another screen
        // was in front.
        reloadSubjects(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Dm is null if there was no connection while last loading
        if (dm != null) {
            // The menu and adapter are rebuilt because the user may have changed the menu or
            // preferences in another screen.
            buildMenuLists();
            setupAdapter(visibleSubjects);
            recyclerView.setAdapter(adapter);
            reloadSubjects(true);
        }
        // Keeps the screen on while this activity is visible; onStop clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        updateInMemoryOf();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back by restoreState; the player fields are read by
        // onServiceConnected through savedState.
        outState.putInt("daysManipulation", dayOffset);
        outState.putInt("tehilimDownloadedFiles", tehilimRemaining);
        outState.putInt("todayDownloadedFiles", todayRemaining);
        outState.putInt("restOfWeekDownloadedFiles", restOfWeekRemaining);
        outState.putInt("todayKeysSize", todayTotal);
        outState.putInt("allKeysSize", restOfWeekTotal);
        if (dm != null) {
            outState.putString("downloadTitle", dm.getTitle());
        }
        outState.putBoolean("playing", isPlaying);
        if (playerService != null) {
            outState.putLong("currentPosition", playerService.getPosition());
            outState.putString("url", playerService.getUrl());
            outState.putString("title", playerService.getTitle());
            // The player title is also stored as the playing adapter subject, and
            // onServiceConnected passes it to adapter.setPlayingSubject.
            outState.putString("currentAdapterItemSubject", playerService.getTitle());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, PlayerService.class);
        // Binding on each start with BIND_AUTO_CREATE creates the service if needed;
        // onServiceConnected then sets playerService and serviceBound.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

// ******************************************* Private functions ********************************************

    private void setupSeekBar() {
        // While the user drags, the progress timer is stopped so service updates do not move the
        // thumb; the chosen position is sought and the timer restarted on release.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekPosition = progress;
                // Same minutes:seconds format as the PROGRESS broadcast, so the label follows the
                // thumb during a drag.
                String dateFormatted = String.format(Locale.US, "%02d:%02d", progress / 60000, progress / 1000 % 60);

                TextView startTime = findViewById(R.id.start);
                startTime.setText(dateFormatted);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                playerService.stopProgressTimer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                playerService.seekTo(seekPosition);
                playerService.startProgressTimer();
            }
        });
    }

    private void setupRecyclerView() {
        // Also connects the drawer, tints the day arrows white, shows the stored dedication text
        // and installs the toolbar with a drawer toggle; it reads prefs, so restoreState must run
        // first.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        DividerItemDecoration divider = new DividerItemDecoration(this,
                manager.getOrientation());
        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(manager);
        navigationView.setNavigationItemSelectedListener(this);
        ivPrevDay.setColorFilter(ContextCompat.getColor(this, R.color.white));
        ivNextDay.setColorFilter(ContextCompat.getColor(this, R.color.white));
        inMemoryOf.setText(prefs.getString("inMemoryOf", ""));
        setSupportActionBar(toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
    }

    private boolean isDownloadInProgress() {
        // Returns true and shows a wait toast while a download batch is marked running.
        if (downloading) {
            Toast.makeText(MainActivity.this, "יש להמתין לסיום ההורדה", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    private void loadCoverImage() {
        // The cover is read from a Base64 string under "coverImage" in the default preferences; an
        // empty or missing value leaves the current image in place.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String previousString = sharedPrefs.getString("coverImage", "");
        if (!previousString.equalsIgnoreCase("")) {
            byte[] b = Base64.decode(previousString, Base64.DEFAULT);
            Bitmap bitImage = BitmapFactory.decodeByteArray(b, 0, b.length);
            cover.setImageBitmap(bitImage);
        }
    }

    private void refreshDmViews() {
        // Requires a non-null dm: the title and parasha come from it, and the menu and adapter are
        // rebuilt from it.
        mTitle.setText(dayName + " - " + parashaTitle + "\n" + dm.getTitle());
        String[] str = dm.getTitle().split(" ");
        parasha = str[str.length - 1];
        buildMenuLists();
        setupAdapter(visibleSubjects);
        recyclerView.setAdapter(adapter);
    }

    private void initStores() {
        subjectStore = new HashlamotDatabase(this);
        cacheStore = new DmRepository(this);
    }

    final void startPurchaseFlow() {
        // Queries the "annual_subscription" subscription product and launches the billing flow
        // with the first detail returned; purchases come back through the listener set in
        // setupBilling.
        List<String> skuList = new ArrayList<>();
        skuList.add("annual_subscription");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        params.setType("subs");
        billingClient.querySkuDetailsAsync(params.build(),
                (responseCode, skuDetailsList) -> {
                    BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder();
                    flowBuilder.setSkuDetails(skuDetailsList.get(0));
                    BillingFlowParams flowParams = flowBuilder.build();
                    billingClient.launchBillingFlow(this, flowParams);
                });
    }

    /**
     * Rebuilds both subject lists from the stored ignore list, the stored menu order or the
     * default chapters resource, and the current dm's extras. It reads dm.getExtras, so dm must be
     * non-null.
     */
    private void buildMenuLists() {
        visibleSubjects = new ArrayList<>();
        menuIgnoredSubjects = new ArrayList<>();
        String menuIgnoreList = prefs.getString("userMenuIgnoreList", null);
        List<String> ignored = new ArrayList<>();
        if (menuIgnoreList != null) {
            Gson gson = new Gson();
            // Both stored lists are JSON arrays of subject names parsed with Gson.
            ignored = gson.fromJson(menuIgnoreList, List.class);
            menuIgnoredSubjects.addAll(ignored);
        }
        String[] defaultSubjects = getResources().getStringArray(R.array.chapters);
        String sMenu = prefs.getString("userMenu", null);
        List<String> menuItems = new ArrayList<>();
        if (sMenu == null) {
            for (String item : defaultSubjects) {
                menuItems.add(item);
            }
        } else {
            Gson gson = new Gson();
            menuItems = gson.fromJson(sMenu, List.class);
        }

        for (int i = 0; i < menuItems.size(); i++) {
            String item = menuItems.get(i);
            if (!ignored.contains(menuItems.get(i))) {
                // Built-in daily subjects are always listed unless ignored; any other menu name is
                // listed only when the current dm has an extra with that subject.
                if (!menuItems.get(i).matches("חומש יומי|תהילים|היום יום|דבר מלכות|תניא יומי|ספר המצוות|רמב\"ם 3 פרקים|רמב\"ם פרק 1")) {
                    Boolean nonDailyChapterHasExtra = false;
                    List<Extra> extras = dm.getExtras();
                    for (Extra e : extras != null ? extras : new ArrayList<Extra>()) {
                        if (e.getSubject().equals(menuItems.get(i)))
                            nonDailyChapterHasExtra = true;
                    }
                    if (nonDailyChapterHasExtra) {
                        visibleSubjects.add(menuItems.get(i));
                    }
                } else {
                    visibleSubjects.add(menuItems.get(i));
                }
            }
            // Every menu item is added here whether or not it was ignored, so this list ends up as
            // the complete set of names.
            if (!menuIgnoredSubjects.contains(item))
                menuIgnoredSubjects.add(menuItems.get(i));
        }
        // Extras not yet listed are inserted at their own position, clamped to the list size: an
        // extra at position 7 with 5 visible subjects lands at index 5. The position must parse as
        // an integer.
        List<Extra> extras = dm.getExtras();
        if (extras != null && extras.size() > 0) {
            for (Extra extra : extras) {
                String subject = extra.getSubject();
                int pos = Integer.valueOf(extra.getPosition());
                if (!ignored.contains(subject) && !visibleSubjects.contains(subject)) {
                    visibleSubjects.add(Math.min(pos, visibleSubjects.size()), subject);
                }
                if (!menuIgnoredSubjects.contains(subject)) {
                    menuIgnoredSubjects.add(Math.min(pos, menuIgnoredSubjects.size()), subject);
                }
            }
        }
        // The launcher shortcuts follow the freshly built list.
        updateShortcuts(visibleSubjects);
    }

    private void updateInMemoryOf() {
        // Compares only the day-of-month fields of today and the shown day. When they differ, the
        // banner turns red with a not-today warning; otherwise it shows the stored dedication.
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("Asia/Jerusalem"));
        Calendar selectedDate = Calendar.getInstance(TimeZone.getTimeZone("Asia/Jerusalem"));
        selectedDate.add(Calendar.DATE, dayOffset);
        if (today.get(Calendar.DATE) != selectedDate.get(Calendar.DATE)) {
            inMemoryOf.setBackgroundColor(Color.parseColor("#ac161c"));
            inMemoryOf.setText("שימו לב\u05bf\nזהו לא התאריך של היום הנוכחי");
        } else {
            inMemoryOf.setBackgroundColor(Color.parseColor("#2c3136"));
            inMemoryOf.setText(prefs.getString("inMemoryOf", ""));
        }
    }

    private void showSaveFailedDialog() {
        // The retry button runs loadSavedDm again, which reads the cache or requests the week from
        // the server.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("תקלה בהורדה");
        builder.setCancelable(false)
                .setPositiveButton("נסה שוב", (dialog, id) -> {
                    loadSavedDm();
                    dialog.dismiss();
                })
                .setNegativeButton("ביטול", (dialog, id) ->
                        dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showDownloadProgress() {
        // Shows the week's title from dm, or the restored downloadTitle when dm is not yet loaded.
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setTitle("מוריד שיעורים יומיים");
        if (dm != null) {
            downloadDialog.setMessage(dm.getTitle() + "\nעלול להימשך מספר רגעים");
        } else {
            downloadDialog.setMessage(downloadTitle + "\nעלול להימשך מספר רגעים");
        }
        downloadDialog.setIndeterminate(true);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setCancelable(false);
        downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "ביטול",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel drops all download subscriptions and clears the downloading flag
                        // so day navigation is allowed again.
                        downloadSubscriptions.clear();
                        downloadSubscriptions.unsubscribe();
                        downloading = false;
                        dialog.dismiss();
                    }
                });
        // The maximum is today's file count; the dialog stays indeterminate until the first file
        // completes.
        downloadDialog.setMax(todayRemaining);
        downloadDialog.show();
    }

    /**
     * send data request
     */
    private void requestDmData() {
        // Marks a download as running before the request so day navigation is blocked until the
        // callback or the batches clear the flag.
        Calendar c = getWeekStartCalendar();
        downloading = true;
        // The week's Sunday is formatted in Jerusalem time with a literal "Z" suffix.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
        formatter.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));
        String weekStartDateFormatted = formatter.format(c.getTime());
        Map<String, String> data = new HashMap<String, String>();
        data.put("date", weekStartDateFormatted);
        Toast.makeText(this, "מוריד מידע ראשוני. אנא המתן", Toast.LENGTH_LONG).show();
        // The country preference picks the endpoint: "IL" or the Hebrew name of Israel use the IL
        // request, any other value the US one.
        if (PrefsManager.getInstance(this).getUserCountry().matches("IL|ארץ ישראל")) {
            dataSubscriptions.add(ApiClient.getInstance().getDmIl(data, dmCallback));
        } else {
            dataSubscriptions.add(ApiClient.getInstance().getDmUs(data, dmCallback));
        }
    }

    private void checkForAppUpdate() {
        // When the store reports an update, a flexible in-app update flow starts.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(MainActivity.this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                startUpdateFlow(appUpdateInfo, AppUpdateType.FLEXIBLE);
            }
        });
    }

    private void handleShortcutIntent() {
        // Launcher shortcuts and the widget both pass the subject key in "subject_to_open"; each
        // logs its own analytics event and opens the subject, which needs dm to be loaded.
        Intent intent = getIntent();
        if (intent.getAction() != null) {
            if (intent.getAction().equals("com.selnedor.dvarmalchus.SHORTCUT")) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("AppShortcut_" + intent.getStringExtra("subject_to_open"))
                        .build());
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, intent.getStringExtra("subject_to_open"));
                analytics.logEvent("app_shortcut_" + intent.getStringExtra("subject_to_open"), params);
                openSubject(intent.getStringExtra("subject_to_open"));
            } else if (intent.getAction().equals("widgetShortcut")) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("WidgetShortcut_" + intent.getStringExtra("subject_to_open"))
                        .build());
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, intent.getStringExtra("subject_to_open"));
                analytics.logEvent("widget_shortcut_" + intent.getStringExtra("subject_to_open"), params);
                openSubject(intent.getStringExtra("subject_to_open"));
            }
        }
    }

    private void registerDevice() {
        // Runs only for a saved user mail. It reads the Firestore "devices" document named by that
        // mail and adds this device's ANDROID_ID to its "ids" list if it is not there yet.
        String userMail = PrefsManager.getInstance(this).getString("userMail", null);
        if (!TextUtils.isEmpty(userMail)) {
            String deviceId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            FirebaseFirestore.getInstance().collection("devices")
                    .document(userMail).get()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) return;
                        DocumentSnapshot document = task.getResult();
                        if (!document.exists()) {
                            ArrayList<String> list = new ArrayList<>();
                            saveDeviceId(userMail, deviceId, list);
                        } else {
                            ArrayList<String> list = (ArrayList<String>) document.get("ids");
                            if (!list.contains(deviceId)) {
                                saveDeviceId(userMail, deviceId, list);
                            }
                        }
                    });
        }
    }

    final void showCountryPicker() {
        // Shows a single-choice dialog for the "userCountry" preference with Israel preselected;
        // the choice comes back through onSelected.
        RadioChoiceDialog dialog = new RadioChoiceDialog(this, "userCountry", "ארץ ישראל", R.array.user_country, "בחר מיקום", this);
        dialog.show();
    }

    private void clearUserData() {
        // Clears both hashlama stores and the cached dms through fresh store instances, leaving
        // the field instances untouched.
        HashlamotDatabase database = new HashlamotDatabase(this);
        database.clearHashlamot();
        DmRepository cacheStore = new DmRepository(this);
        cacheStore.deleteAll();
        AppDatabase.getInstance(this).clear();
    }

    private void connectSocket() {
        // Only signed-in users connect. The listener is registered both on an event named after
        // the user's mail and on the shared "hashlama" event.
        if (PrefsManager.getInstance(this).getString("userMail", null) != null) {
            socket.on(PrefsManager.getInstance(this).getString("userMail", null), socketListener);
            socket.on("hashlama", socketListener);
            socket.connect();
        }
    }

    private void downloadTehilim() {
        // Runs once per install until it succeeds, and never while another batch runs: the 31
        // files "tehilim/1.pdf" through "tehilim/31.pdf" form one batch.
        if (!prefs.getBoolean("tehilim_downloaded", false) && !downloading) {
            List<String> tehilim = new ArrayList<>();
            for (int i = 0; i < 31; i++) {
                tehilim.add("tehilim/" + (i + 1) + ".pdf");
            }
            tehilimRemaining = tehilim.size();
            downloadFiles(tehilim, ReadingMode.Tehilim, null);
        }
    }

    private void fetchServerMessage() {
        // Stores the server's date message; errors are ignored, and the stored date is later the
        // base for a subscription's end date.
        ApiClient.getInstance().getCurrentDate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object serverDateRes) {
                        SimpleRes simpleRes = (SimpleRes) serverDateRes;
                        PrefsManager.getInstance(MainActivity.this).saveLastServerDate(simpleRes.getMessage());

                    }
                });
    }

    private void fetchConfigurations() {
        Subscription s = ApiClient.getInstance().getConfigurations(new Callback() {
            @Override
            public void onFailure(Object error) {
                Log.d("*********************", "get configurations");
                Log.d("*********************", String.valueOf(error));
                Toast.makeText(MainActivity.this, "בדוק חיבור לאינטרנט", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(Object data) {
                // Stores the encrypted keys, resumes a day load that was waiting for them,
                // compares the Android version with currentVersion, starts the one-time tehilim
                // download and loads either the advertise image or the plain cover.
                Configurations config = (Configurations) data;
                awsAccessKey = config.getAws().getAccessKey();
                awsSecretKey = config.getAws().getSecretKey();
                // loadDm receives the dm field as it is now; it is null if no week has arrived
                // yet, in which case the load stays pending.
                if (pendingDayLoad) {
                    loadDm(dm);
                }
                if (!config.getAndroid().equals(currentVersion)) {
                    TextView tvUpdate = MainActivity.this.findViewById(R.id.tvUpdate);
                    tvUpdate.setVisibility(View.VISIBLE);
                }
                downloadTehilim();
                if (config.getAdvertise() != null) {
                    final String link = config.getAdvertise().getLink();
                    Glide.with(MainActivity.this).load(config.getAdvertise().getImage()).into(cover);
                    cover.setOnClickListener((view) -> {
                        String url = link;
                        if (!url.startsWith("https://") && !url.startsWith("http://")) {
                            url = "http://" + url;
                        }
                        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(openUrlIntent);
                        loadCoverImage();
                        cover.setOnClickListener(null);

                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Advertise_click_" + config.getAdvertise().getTitle())
                                .build());

                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "click");
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, config.getAdvertise().getTitle());
                        analytics.logEvent("advertise_click_" + config.getAdvertise().getTitle(), params);
                    });
                } else {
                    Log.d("*********************", "4");
                    Glide.with(MainActivity.this).load(config.getCoverImage()).into(cover);
                }
            }
        });
        dataSubscriptions.add(s);
    }

    private Calendar getWeekStartCalendar() {
        // Returns the Sunday that starts the shown week. With a Sunday-first locale, setting
        // DAY_OF_WEEK to SUNDAY moves back within the week. With a Monday-first locale it moves
        // forward, so a week is subtracted first unless the day is already Sunday: a Wednesday
        // goes 7 days back, then 4 forward, ending on the previous Sunday.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Jerusalem"));
        c.add(Calendar.DATE, dayOffset);
        if (c.getFirstDayOfWeek() == Calendar.MONDAY) {
            if (c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                c.add(Calendar.DATE, -7);
            }
        }
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        return c;
    }

    private void loadDayForOffset() {
        // Loads the day at dayOffset from today in Jerusalem time.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Jerusalem"));
        calendar.add(Calendar.DATE, dayOffset);
        loadDayForDate(calendar);
    }

    private void loadSavedDm() {
        // The cache key is the week's Sunday midnight as a string, the same key used when a
        // finished download is saved. A miss requests the week from the server; a hit rebuilds the
        // views at once.
        if (dataLoaded) {
            Calendar c = getWeekStartCalendar();
            dm = cacheStore.findByDate(AppUtils.getSundayMidnight(c).toString());
            if (dm == null) {
                requestDmData();
            } else {
                refreshDmViews();
            }
        }
    }

    private void loadDedication() {
        // Geresh, gershayim and both quote characters are stripped from the Hebrew date before it
        // is sent as the dedication key.
        String parashaEditted = parashaTitle.replace("׳", "").replace("\"", "").replace("״", "").replace("'", "");
        Subscription s = ApiClient.getInstance().getMainInMemoryOf(parashaEditted, new Callback() {
            @Override
            public void onFailure(Object error) {
            }

            @Override
            public void onSuccess(Object data) {
                // The stored dedication is the title, a newline and the description, or the name
                // when there is no description; the image loads on the thread pool.
                FullInMemoryOf fullInMemoryOf = (FullInMemoryOf) data;
                if (data != null) {
                    String title = "";

                    Log.d("MainActivity", "onResponse: " + data);
                    title = fullInMemoryOf.getTitle();
                    String text = fullInMemoryOf.getDescription();
                    String imageUrl = fullInMemoryOf.getImage();
                    String moreText = fullInMemoryOf.getMore();
                    if (text == null) {
                        text = fullInMemoryOf.getName();
                    }
                    prefs.edit().putString("inMemoryOf", title + "\n" + text).apply();
                    updateInMemoryOf();
                    dedicationMoreText.setMovementMethod(new ScrollingMovementMethod());
                    dedicationMoreText.setText(moreText);
                    ImageLoadTask imageLoadTask = new ImageLoadTask(dedicationImage, MainActivity.this, false, null);
                    imageLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl);

                }
            }
        });
        dataSubscriptions.add(s);
    }

    private void setupBilling() {
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.enablePendingPurchases();
        // Response code 0 means OK; each returned purchase is registered through handlePurchase.
        builder.setListener((billingResult, purchases) -> {
            if (billingResult.getResponseCode() == 0
                    && purchases != null) {
                for (Object purchase : purchases) {
                    handlePurchase((Purchase) purchase);
                }
            }
        });

        billingClient = builder.build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A successful connection confirms the bottom dialog if it is showing, otherwise
                // it records billingReady, and in both cases publishes true to
                // billingStateSubject.
                if (billingResult.getResponseCode() == 0) {
                    if (bottomDialog != null && bottomDialog.isVisible()) {
                        bottomDialog.onConfirmed(true);
                    } else {
                        billingReady = true;
                    }
                    billingStateSubject.onNext(true);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

    }

    private void setupBottomSheet() {
        // In portrait the collapsed sheet peeks by the dedication height; in landscape it is fully
        // hidden.
        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            bottomSheet.setPeekHeight((int) getResources().getDimension(R.dimen.dedication_height));

        else
            bottomSheet.setPeekHeight(0);
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    private void checkVersionMigration() {
        // A missing "version" preference reads as "OLD", meaning no version was ever stored: only
        // the saved-files table is created. A different stored version resets the hashlama
        // database when it is empty or cannot be queried, then deletes all downloaded files and
        // cached dms so everything downloads fresh.
        currentVersion = "5.0.0";
        if (prefs.getString("version", "OLD").equals("OLD")) {
            subjectStore.createSavedFilesTable();
            prefs.edit().putString("version", currentVersion).apply();
        } else if (!prefs.getString("version", "OLD").equals(currentVersion)) {
            try {
                Query q = Query.select();
                SquidCursor cr = AppDatabase.getInstance(this).query(Hashlama.class, q);
                if (cr.getCount() == 0) {
                    AppDatabase.getInstance(this).clear();
                    AppDatabase.getInstance(this).recreate();
                }
            } catch (Exception e) {
                AppDatabase.getInstance(this).clear();
                AppDatabase.getInstance(this).recreate();
            }
            prefs.edit().putString("version", currentVersion).apply();
            AppUtils.deleteRecursively(new File(AppUtils.getFilesDirPath(this)));
            DmRepository cacheStore = new DmRepository(this);
            cacheStore.deleteAll();
        }
    }

    private void hidePlayer() {
        // Hides the player bar and resets its seek bar, times, title and button icon.
        findViewById(R.id.playerLayout).setVisibility(View.GONE);
        mSeekBar.setProgress(0);
        TextView startTime = findViewById(R.id.start);
        startTime.setText("00:00");
        TextView tvDuration = findViewById(R.id.duration);
        tvDuration.setText("--:--");
        TextView streamTitle = findViewById(R.id.streamTitle);
        streamTitle.setText("");
        playPause.setImageResource(R.drawable.play_new);
    }

    private void createNotificationChannel() {
        // Android O and later require a channel; its id and name are the same string and its
        // importance is high.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            CharSequence name = "דבר מלכות";
            String description = "דבר מלכות";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(name.toString(), description, importance);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    private void registerPlayerReceiver() {
        // The actions here must match the cases in broadcastReceiver; an action handled there but
        // missing here would never arrive.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selnedor.dvarmalchus.PROGRESS");
        filter.addAction("com.selnedor.dvarmalchus.DURATION");
        filter.addAction("com.selnedor.dvarmalchus.LOADED");
        filter.addAction("com.selnedor.dvarmalchus.CLOSE");
        filter.addAction("com.selnedor.dvarmalchus.PLAY_PAUSE");
        filter.addAction("com.selnedor.dvarmalchus.NEW_GCM_MESSAGE");
        filter.addAction("emmitHashlama");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
    }

    private void updateSignInVisibility(FirebaseUser user) {
        // Signed-out users see only the sign-in button; the subject list appears after sign-in.
        if (user == null) {
            signInButton.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

        } else {
            signInButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

        }
    }

    private void updateAdapterDetails(int dayOfWeek) {
        // Pushes the shown day's fields into the current adapter; before the first adapter exists
        // they reach it through setupAdapter instead.
        if (adapter != null) {
            adapter.setCalendar(selectedDate);
            adapter.setDayOfWeek(String.valueOf(dayOfWeek));
            adapter.setParashaTitle(parashaTitle);
            adapter.setParasha(parasha);
            adapter.setYear(year);
            adapter.setDayName(dayName);
        }
    }

    private void updateMenuForUser(FirebaseUser user) {
        // Shows sign-up or logout in the drawer depending on the user and refreshes the header.
        if (user == null) {
            navigationView.getMenu().findItem(R.id.signup).setVisible(true);
            navigationView.getMenu().findItem(R.id.logout).setVisible(false);
        } else {
            navigationView.getMenu().findItem(R.id.signup).setVisible(false);
            navigationView.getMenu().findItem(R.id.logout).setVisible(true);
        }
        updateNavHeader(user);
    }

    private void openSubject(String subject) {
        // Maps a subject key to that weekday's file name in dm: "tanya" reads "tanaya",
        // "sefer_hamizvut" reads "seerm", and an unknown key is looked up among the extras.
        // Nothing opens while dm is null.
        if (dm == null) {
            Toast.makeText(MainActivity.this, "מוריד קובץ שבועי תחילה", Toast.LENGTH_SHORT).show();
            return;
        }
        String dayOfWeek = String.valueOf(selectedDate.get(Calendar.DAY_OF_WEEK));
        String url = null;
        int readerType = -1;
        switch (subject) {
            case "sefer_hamizvut":
                url = dm.getContent().getContent("seerm", dayOfWeek);
                break;
            case "dvar_malchus":
                url = dm.getContent().getContent("dvarMalchus", dayOfWeek);
                break;
            case "chumash":
                url = dm.getContent().getContent("chumash", dayOfWeek);
                break;
            case "yomyom":
                url = dm.getContent().getContent("yomyom", dayOfWeek);
                break;
            case "tanya":
                url = dm.getContent().getContent("tanaya", dayOfWeek);
                // The no-commentary variant is chosen by renaming, in the same way as
                // addSubjectFile and collectDmFileNames, so the opened name matches the downloaded
                // one.
                if (!PrefsManager.getInstance(this).getBoolean("showTanyaWithExplain", true)) {
                    if (url.contains("meuberet")) {
                        url = url.replace("meuberet", "meuberetNoBiur");
                    } else {
                        url = url.replace("regular", "regularNoBiur");
                    }
                }
                break;
            case "tehilim":
                // The local tehilim file is used only when it was downloaded and the viewer
                // preference is not "app"; the day of month comes from the first word of the
                // Hebrew date with quote marks removed. Otherwise an external app is opened and
                // nothing else happens.
                if (prefs.getBoolean("tehilim_downloaded", false) && !PrefsManager.getInstance(this).getString("tehilim_viewer", "app").equals("app")) {
                    String[] str = parashaTitle.split(" ");
                    url = "tehilim/" + HebrewDayParser.parseHebrewDay(str[0].replace("\"", "").replace("״", "").replace("׳", "")) + ".pdf";
                } else {
                    AppUtils.launchOrInstallApp(this, "il.avimak.Tehillim");
                    return;
                }
                break;
            case "rambam_three":
                url = dm.getContent().getContent("rambam3", dayOfWeek);
                // The two rambam subjects set a reader type, 3 or 1, and go through
                // openPdfFromActivity; every other subject uses openPdf.
                readerType = 3;
                break;
            case "rambam_one":
                url = dm.getContent().getContent("rambam1", dayOfWeek);
                readerType = 1;
                break;
            default:
                List<Extra> extras = dm.getExtras();
                for (Extra extra : extras) {
                    if (extra.getSubject().equals(subject)) {
                        if (extra.getType().equals("daily")) {
                            // A daily extra's array is indexed by weekday from 0, so Sunday
                            // (DAY_OF_WEEK 1) reads index 0.
                            url = extra.getArr().get(selectedDate.get(Calendar.DAY_OF_WEEK) - 1);
                        } else {
                            url = extra.getUrl();
                        }
                    }
                }
                break;
        }
        // If no name was found, nothing opens. An exception while opening shows a dialog offering
        // a PDF viewer from the store.
        if (url != null) {
            try {
                if (readerType != -1) {
                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Jerusalem"));
                    calendar.add(Calendar.DATE, dayOffset);
                    AppUtils.openPdfFromActivity(this, calendar, readerType, url.replace("/", "_"), downloadCallback, Subject.getSubjectConstant(subject), dayOffset, parasha, subject);
                } else {
                    AppUtils.openPdf(this, url.replace("/", "_"), downloadCallback, Subject.getSubjectConstant(subject), dayOffset, parasha, subject);
                }
            } catch (Exception e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("הודעה!");
                builder.setMessage("במכשירך חסרה תוכנה להצגת הקבצים, לחץ להורדה")
                        .setCancelable(false)
                        .setPositiveButton("הורדה", (dialog, id) -> {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.adobe.reader")));
                            dialog.dismiss();
                        })
                        .setNegativeButton("ביטול", (dialog, id) ->
                                dialog.dismiss());
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    private void setupAdapter(List<String> chapters) {
        // The previous touch helper is detached before a new one attaches, so the list never has
        // two drag handlers.
        adapter = new DragableAdapter(this, tracker, chapters, selectedDate, dm, subjects, adapterCallback, parashaTitle, parasha, year, dayName);
        DragableTouchCallback callback = new DragableTouchCallback(adapter);
        if (touchHelper != null) {
            touchHelper.attachToRecyclerView(null);
        }
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    public void cancelNotification(int notifyId) {
        // Instance variant used by the receiver's CLOSE case; the static variant below serves
        // callers that only have a Context.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notifyId);
    }

    public static void cancelNotification(Context context, int notifyId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifyId);
    }

    private void saveDeviceId(String userMail, String deviceId, ArrayList<String> list) {
        // Adds the id to the list that was read and writes the whole "ids" field, replacing the
        // document.
        list.add(deviceId);
        Map<String, Object> data = new HashMap<>();
        data.put("ids", list);
        FirebaseFirestore.getInstance().collection("devices")
                .document(userMail).set(data);
    }

    private ArrayList<String> collectDmFileNames(DM dm) {
        // Lists every file name a dm may have led to, including both tanya variants for all seven
        // days, the weekly file and all extras, so logout can delete them. Repeated names only
        // lead to repeated delete attempts.
        DMContent content = dm.getContent();
        String dvar_malchus = dm.getContent().getContent("dvarMalchus", null);
        String chumash, rambam_3, rambam_1, yom_yom, tania, beurTanania, seerm4;
        ArrayList<String> fileNames = new ArrayList<>();
        fileNames.add(dvar_malchus);
        for (int i = 1; i <= 7; i++) {
            String j = String.valueOf(i);
            chumash = content.getContent("chumash", j);
            tania = content.getContent("tanaya", j);
            beurTanania = content.getContent("tanaya", j);
            if (tania.contains("meuberet")) {
                beurTanania = beurTanania.replace("meuberet", "meuberetNoBiur");
            } else {
                beurTanania = beurTanania.replace("regular", "regularNoBiur");
            }
            tania = content.getContent("tanaya", j);
            yom_yom = content.getContent("yomyom", j);
            rambam_1 = content.getContent("rambam1", j);
            rambam_3 = content.getContent("rambam3", j);
            seerm4 = content.getContent("seerm", j);
            fileNames.add(chumash);
            fileNames.add(tania);
            fileNames.add(beurTanania);
            fileNames.add(tania);
            fileNames.add(yom_yom);
            fileNames.add(rambam_1);
            fileNames.add(rambam_3);
            fileNames.add(seerm4);
        }
        if (dm.getExtras() != null && dm.getExtras().size() > 0) {
            for (Extra extra : dm.getExtras()) {

                if (extra.getType().equals("daily")) {
                    for (int i = 0; i < extra.getArr().size(); i++) {
                        String s = extra.getArr().get(i);
                        if (s != null && !s.equals("")) {
                            fileNames.add(s);
                        }
                    }
                } else {
                    fileNames.add(extra.getUrl());
                }
            }
        }
        return fileNames;
    }

    private void updateNavHeader(FirebaseUser user) {
        // Shows a guest greeting with empty fields when signed out, otherwise the account's name
        // and email.
        DvarMalchusTextView tvName = navigationView.getHeaderView(0).findViewById(R.id.user_name);
        DvarMalchusTextView tvEmail = navigationView.getHeaderView(0).findViewById(R.id.email);
        if (user == null) {
            tvName.setText("שלום אורח");
            tvEmail.setText("");
            DvarMalchusTextView tvExp = navigationView.getHeaderView(0).findViewById(R.id.expiration);
            tvExp.setText("");
        } else {
            tvName.setText(user.getDisplayName());
            tvEmail.setText(user.getEmail());
        }
    }

    void markDataLoaded(boolean value, boolean dm) {
        // Always sets dataLoaded; the first argument is not read, and the second, when true, also
        // loads the day at dayOffset.
        dataLoaded = true;
        if (dm) {
            loadDayForOffset();
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        // selectedDate starts as now in Jerusalem. The download counters and title are restored,
        // and the progress dialog reappears when today's batch had files left.
        selectedDate = Calendar.getInstance(TimeZone.getTimeZone("Asia/Jerusalem"));
        if (savedInstanceState != null) {
            dayOffset = savedInstanceState.getInt("daysManipulation");
            tehilimRemaining = savedInstanceState.getInt("tehilimDownloadedFiles");
            todayRemaining = savedInstanceState.getInt("todayDownloadedFiles");
            restOfWeekRemaining = savedInstanceState.getInt("restOfWeekDownloadedFiles");
            todayTotal = savedInstanceState.getInt("todayKeysSize");
            restOfWeekTotal = savedInstanceState.getInt("allKeysSize");
            downloadTitle = savedInstanceState.getString("downloadTitle");
            if (todayRemaining > 0) {
                showDownloadProgress();
            }
            if (savedInstanceState.getBoolean("playing", false)) {
                Toast.makeText(MainActivity.this, "מכין המשך האזנה. המתן מספר שניות", Toast.LENGTH_LONG).show();
            }
        }
        // prefs is assigned here, so any code that reads prefs must run after restoreState.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    private void handlePurchaseRegistration(Purchase purchase) {
        // Shows a blocking dialog and adds the purchase to the Firestore "subscriptions"
        // collection. On success it writes a "wl" document keyed by the user's mail with the end
        // date set to the stored server date plus one year, and dismisses the dialog only when
        // that write succeeds.
        ProgressDialog pd = new ProgressDialog(this);
        pd.setTitle("מעדכן מנוי שנתי");
        pd.setMessage("אנא המתן");
        pd.setIndeterminate(true);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCancelable(false);
        pd.show();
        PrefsManager.getInstance(MainActivity.this).saveBoolean("show_ads", true);
        PrefsManager.getInstance(MainActivity.this).saveBoolean("has_subscription", true);
        dataLoaded = true;
        Map<String, Object> data = new HashMap<>();
        data.put("email", PrefsManager.getInstance(MainActivity.this).getString("userMail", null));
        data.put("orderId", purchase.getOrderId());
        data.put("packageName", purchase.getPackageName());
        data.put("purchaseTime", purchase.getPurchaseTime());
        data.put("purchaseState", purchase.getPurchaseState());
        data.put("purchaseToken", purchase.getPurchaseToken());
        FirebaseFirestore.getInstance().collection("subscriptions")
                .add(data)
                .addOnSuccessListener(documentReference -> {
                    if (PrefsManager.getInstance(MainActivity.this).consumeFirstRun()) {
                        PrefsManager.getInstance(MainActivity.this).setUserCountry("ארץ ישראל");
                        showCountryPicker();
                    }
                    Toast.makeText(MainActivity.this, "נוסף בהצלחה", Toast.LENGTH_LONG).show();
                    String mail = PrefsManager.getInstance(MainActivity.this).getString("userMail", null);
                    Map<String, Object> wlData = new HashMap<>();
                    wlData.put("u", mail);
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
                    Date date = PrefsManager.getInstance(MainActivity.this).getLastServerDate();
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    cal.add(Calendar.YEAR, 1);
                    String weekStartDateFormatted = formatter.format(cal.getTime());
                    wlData.put("ed", weekStartDateFormatted);
                    String udid = Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    wlData.put("udid", udid);
                    FirebaseFirestore.getInstance().collection("wl")
                            .document(mail).set(wlData)
                            .addOnSuccessListener(aVoid -> {
                                pd.dismiss();
                            })
                            .addOnFailureListener(e -> {
                                Toast.makeText(MainActivity.this, "בעיה בעדכון מנוי שנתי, פתח מחדש", Toast.LENGTH_SHORT).show();
                            });
                })
                .addOnFailureListener(e -> Log.e("", e.getMessage()));
        // The first-run check runs both here and in the success callback; consumeFirstRun decides
        // which one shows the country picker, and otherwise the day loads.
        if (PrefsManager.getInstance(MainActivity.this).consumeFirstRun()) {
            PrefsManager.getInstance(MainActivity.this).setUserCountry("ארץ ישראל");
            showCountryPicker();
        } else {
            loadDayForOffset();
        }
    }

    private void updateShortcuts(List<String> visibleSubjects) {
        // On Android 7.1 and later, at most the first 5 visible subjects become dynamic shortcuts:
        // 8 subjects give 5 shortcuts. Each opens this activity with the SHORTCUT action that
        // handleShortcutIntent reads.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            List<String> subList;
            if (visibleSubjects.size() > 5) {
                subList = visibleSubjects.subList(0, 5);
            } else {
                subList = visibleSubjects;
            }
            List<ShortcutInfo> shortcuts = new ArrayList<>();
            for (String subject : subList) {
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                intent.setAction("com.selnedor.dvarmalchus.SHORTCUT");
                intent.putExtra("subject_to_open", Subject.getSubjectConstant(subject));
                shortcuts.add(new ShortcutInfo.Builder(MainActivity.this, Subject.getSubjectConstant(subject))
                        .setShortLabel(subject)
                        .setLongLabel(subject)
                        .setIcon(Icon.createWithResource(MainActivity.this, Subject.getShortcutImageResourceId(subject)))
                        .setIntent(intent)
                        .build());
            }
            shortcutManager.setDynamicShortcuts(shortcuts);
        }
    }

    private void loadDm(DM dm) {
        // Needs both keys and a dm; otherwise the load is marked pending and retried when
        // configurations arrive. The weekly file always goes into the rest-of-week batch.
        if (awsAccessKey != null && awsSecretKey != null && dm != null) {
            DMContent content = dm.getContent();
            todayFiles = new ArrayList<>();
            restOfWeekFiles = new ArrayList<>();
            restOfWeekFiles.add(dm.getContent().getContent("dvarMalchus", null));
            int dayOfWeek = selectedDate.get(Calendar.DAY_OF_WEEK);
            // Days run 1 to 7 as in Calendar.DAY_OF_WEEK, so the shown weekday's files go into
            // today's batch and the other six days into the rest.
            for (int i = 1; i <= 7; i++) {
                String day = String.valueOf(i);
                boolean today = dayOfWeek == i;
                addSubjectFile("chumash", content, day, today);
                addSubjectFile("tanaya", content, day, today);
                addSubjectFile("yomyom", content, day, today);
                addSubjectFile("rambam1", content, day, today);
                addSubjectFile("rambam3", content, day, today);
                addSubjectFile("seerm", content, day, today);
            }
            if (dm.getExtras() != null && dm.getExtras().size() > 0) {
                for (Extra extra : dm.getExtras()) {
                    if (visibleSubjects.contains(extra.getSubject())) {
                        // A daily extra's entry at index i belongs to day i+1, and empty entries
                        // are skipped; a non-daily extra always joins today's batch.
                        if (extra.getType().equals("daily")) {
                            for (int i = 0; i < extra.getArr().size(); i++) {
                                String file = extra.getArr().get(i);
                                if (file != null && !file.equals("")) {
                                    if (dayOfWeek == i + 1) {
                                        todayFiles.add(file);
                                    } else {
                                        restOfWeekFiles.add(file);
                                    }
                                }
                            }
                        } else {
                            todayFiles.add(extra.getUrl());
                        }
                    }
                }
            }
            // Sets the counters and totals that the batch handlers use for progress, locks the
            // orientation for the whole download, and starts today's batch; its completion starts
            // the rest of the week.
            todayRemaining = todayFiles.size();
            todayTotal = todayFiles.size();
            restOfWeekRemaining = restOfWeekFiles.size();
            restOfWeekTotal = restOfWeekFiles.size();
            progressBar.setMax(restOfWeekRemaining);
            showDownloadProgress();
            AppUtils.lockOrientation(this);
            downloadFiles(todayFiles, ReadingMode.Today, null);
        } else {
            pendingDayLoad = true;
        }
    }

    // Queues the file of a weekly subject for today or for the rest of the week when the subject is shown
    private void addSubjectFile(String key, DMContent content, String day, boolean today) {
        switch (key) {
            case "dvarMalchus":
                addFileIfVisible(key, content, day, "דבר מלכות", today);
                break;
            case "chumash":
                addFileIfVisible(key, content, day, "חומש יומי", today);
                break;
            case "tanaya":
                if (visibleSubjects.contains("תניא יומי")) {
                    String file = content.getContent("tanaya", day);
                    if (!PrefsManager.getInstance(this).getBoolean("showTanyaWithExplain", true)) {
                        if (file.contains("meuberet")) {
                            file = file.replace("meuberet", "meuberetNoBiur");
                        } else {
                            file = file.replace("regular", "regularNoBiur");
                        }
                    }
                    if (today) {
                        todayFiles.add(file);
                    } else {
                        restOfWeekFiles.add(file);
                    }
                }
                break;
            case "yomyom":
                addFileIfVisible(key, content, day, "היום יום", today);
                break;
            case "rambam1":
                addFileIfVisible(key, content, day, "רמב\"ם פרק 1", today);
                break;
            case "rambam3":
                addFileIfVisible(key, content, day, "רמב\"ם 3 פרקים", today);
                break;
            case "seerm":
                addFileIfVisible(key, content, day, "ספר המצוות", today);
                break;
            default:
                break;
        }
    }

    /**
     * Adds the file only when its subject title is visible and reports whether it did; a hidden
     * subject's files are never downloaded.
     */
    private boolean addFileIfVisible(String key, DMContent content, String day, String title, boolean today) {
        if (visibleSubjects.contains(title)) {
            if (today) {
                todayFiles.add(content.getContent(key, day));
            } else {
                restOfWeekFiles.add(content.getContent(key, day));
            }
            return true;
        }
        return false;
    }

    private void showAdvertiseFromIntent(Intent intent) {
        // Only intents whose "action" extra is the new-message action build an advertise dialog
        // from the title, link, image, content and read-more extras.
        String action = intent.getStringExtra("action");
        if (action != null && "com.selnedor.dvarmalchus.NEW_MESSAGE".equals(action)) {
            String title = intent.getStringExtra("title");
            String link = intent.getStringExtra("link");
            String image = intent.getStringExtra("image");
            String content = intent.getStringExtra("content");
            String readMoreText = intent.getStringExtra("readMoreText");
            new AdvertiseDialog(this, new Advertise(image, link, title, content, readMoreText)).show();
        }
    }

    private long daysBetween(Date startDate, Date endDate) {
        // Divides the millisecond difference by one day and rounds, so a 23-hour span across a
        // clock change still counts as 1 day, and 36 hours counts as 2.
        long end = endDate.getTime();
        long start = startDate.getTime();
        return Math.round((end - start) / (double) TimeUnit.DAYS.toMillis(1));
    }

    private void loadDayForDate(Calendar calendar) {
        // The weekday name and Hebrew date come from the requested day; then the calendar is moved
        // to Saturday to get the week's parsha and year. With a Sunday-first week, a Tuesday moves
        // forward to the Saturday of the same week.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        String dayName = HebrewDayParser.getHebrewWeekdayName(dayOfWeek);
        JewishCalendar dateTime = new JewishCalendar();
        dateTime.setDate(calendar);
        HebrewDateFormatter formatter = new HebrewDateFormatter();
        formatter.setHebrewFormat(true);
        // selectedDate is cloned before the calendar is moved to Saturday, so it keeps the
        // requested day.
        selectedDate = (Calendar) calendar.clone();
        String parashaTitle = formatter.format(dateTime);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        dateTime.setDate(calendar);
        String parasha = formatter.formatParsha(dateTime);
        String year = "" + calendar.get(Calendar.YEAR);
        this.parashaTitle = parashaTitle;
        this.parasha = parasha;
        this.year = year;
        this.dayName = dayName;
        // After the shown-day fields are set, the adapter, the dm, the dedication and the marks
        // all reload for the new day.
        updateAdapterDetails(dayOfWeek);
        loadSavedDm();
        loadDedication();
        reloadSubjects(true);
    }

    private void reloadSubjects(boolean refresh) {
        // Merges the marks from subjectStore with local rows matching parasha, year and day name;
        // null flags on those rows count as false.
        subjects = subjectStore.getHashlamotByDay(parasha, year, dayName);
        Query q = Query.select().where(Hashlama.PARASHA.eq(parasha).and(Hashlama.YEAR.eq(year)).and(Hashlama.DAY.eq(dayName)));
        SquidCursor<Hashlama> cr = AppDatabase.getInstance(this).query(Hashlama.class, q);

        String day, yearStr, subject, user, parashaStr;
        boolean deleteFromDb, savedOnline;
        while (cr.moveToNext()) {
            day = cr.get(Hashlama.DAY);
            parashaStr = cr.get(Hashlama.PARASHA);
            yearStr = cr.get(Hashlama.YEAR);
            subject = cr.get(Hashlama.SUBJECT);
            user = cr.get(Hashlama.USER);
            deleteFromDb = cr.get(Hashlama.DELETE_FROM_D_B) != null ? cr.get(Hashlama.DELETE_FROM_D_B) : false;
            savedOnline = cr.get(Hashlama.SAVED_ONLINE) != null ? cr.get(Hashlama.SAVED_ONLINE) : false;
            Subject mark = new Subject();
            mark.setDay(day);
            mark.setParasha(parashaStr);
            mark.setYear(yearStr);
            mark.setSubject(subject);
            mark.setUser(user);
            mark.setDeleteFromDB(deleteFromDb);
            mark.setSavedOnline(savedOnline);
            subjects.add(mark);
        }
        cr.close();
        // The adapter is updated only when asked to and when it exists; otherwise the list is kept
        // for the next setupAdapter.
        if (refresh && adapter != null) {
            adapter.setSubjects(subjects);
        }
    }

    private void signInWithGoogle(int RC_SIGN_IN_ROUTE, GoogleSignInAccount acct) {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // The credential is built from the Google account's id token alone. On success the user
        // preferences are saved, the socket connected, the menu updated and the user's marks
        // fetched; failure shows a snackbar.
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("מתחבר, אנא המתן");
        progressDialog.show();
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        String deviceId = Settings.Secure.getString(getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                        updateSignInVisibility(user);
                        PrefsManager.getInstance(this).saveString("userName", user.getDisplayName());
                        PrefsManager.getInstance(this).saveString("userMail", user.getEmail());
                        connectSocket();
                        updateMenuForUser(user);
                        ApiClient.getInstance().getUserHashlamot(user.getEmail(), new SubjectSyncCallback(this, user, progressDialog, deviceId, RC_SIGN_IN_ROUTE));
                    } else {
                        Snackbar.make(findViewById(R.id.drawer_layout), "Authentication Failed.", Snackbar.LENGTH_SHORT).show();
                    }
                });
    }

    private void handleSignInResult(int RC_SIGN_IN_ROUTE, Intent data) {
        // A sign-in that fails with ApiException is only logged, so the user stays signed out.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // Google Sign In was successful, authenticate with Firebase
            GoogleSignInAccount account = task.getResult(ApiException.class);
            signInWithGoogle(RC_SIGN_IN_ROUTE, account);
        } catch (ApiException e) {
            Log.w("MainActivity", "Google sign in failed", e);
        }
    }

// ******************************************* Implementation functions ********************************************

    @Override
    public void onSelected(String key) {
        // Any country choice reloads the current day, so the IL or US request is chosen again.
        loadDayForOffset();
    }

    public void downloadFiles(List<String> keys, ReadingMode readingMode, final String fileName) {
        // The keys stay empty strings if decryption fails, and the request then goes out with
        // those empty values.
        String awsAccessKey = "", awsSecretKey = "";
        try {
            awsAccessKey = AppUtils.decryptAes(getString(R.string.en_app_name), this.awsAccessKey);
            awsSecretKey = AppUtils.decryptAes(getString(R.string.en_app_name), this.awsSecretKey);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every request in the batch carries the header value "key=AWS access:secret".
        String userCredentials = String.format("key=AWS %s:%s", awsAccessKey, awsSecretKey);
        HashMap<String, Observable<Response<ResponseBody>>> hash = new HashMap<>();
        // The enabled flag lives on the enum constant, so every batch of the same mode shares it;
        // it starts true and any failure in the batch sets it false.
        readingMode.setEnabled(true);

        for (String key : keys) {
            // Each key becomes one download observable, and the map holds one entry per distinct
            // key.
            hash.put(key, ApiClient.getInstance().downloadFile(userCredentials, key));
        }

        for (String key : hash.keySet()) {
            // A failed request is retried up to 10 times before onError runs.
            downloadSubscriptions.add(hash.get(key)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .retry(10L)
                    .subscribe(new Subscriber<Response<ResponseBody>>() {
                        @Override
                        public void onCompleted() {
                            // Completion is handled on the main thread, since it updates dialogs,
                            // views and counters.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                switch (readingMode) {
                                    // A single on-demand file dismisses its dialog and opens the
                                    // file under the same "/"-to-"_" name that onNext wrote.
                                    case SingleFile:
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                        AppUtils.openPdf(MainActivity.this, key.replace("/", "_"), null, Subject.getSubjectConstant(fileName), dayOffset, parasha, fileName);
                                        break;
                                    // Each of today's files advances the dialog. The last one
                                    // rebuilds the views and, if no file failed, starts the
                                    // rest-of-week batch with its small progress bar; otherwise it
                                    // shows the retry dialog.
                                    case Today:
                                        todayRemaining--;
                                        downloadDialog.setIndeterminate(false);
                                        downloadDialog.setProgress(todayTotal - todayRemaining);
                                        if (todayRemaining == 0) {
                                            if (downloadDialog != null && downloadDialog.isShowing()) {
                                                downloadDialog.dismiss();
                                            }
                                            refreshDmViews();
                                            if (readingMode.isEnabled()) {
                                                progressBar.setVisibility(View.VISIBLE);
                                                restOfWeekProgressTitle.setVisibility(View.VISIBLE);
                                                downloadFiles(restOfWeekFiles, ReadingMode.RestOfWeek, fileName);
                                            } else {
                                                showSaveFailedDialog();
                                            }
                                        }
                                        break;

                                    case RestOfWeek:
                                        // The last rest-of-week file ends the download, hides the
                                        // progress bar and unlocks the orientation. The dm is
                                        // cached under its week key only when the batch had no
                                        // failure, so a failed week is fetched again next time.
                                        restOfWeekRemaining--;
                                        progressBar.setProgress(restOfWeekTotal - restOfWeekRemaining);
                                        if (restOfWeekRemaining == 0) {
                                            downloading = false;
                                            progressBar.setVisibility(View.GONE);
                                            restOfWeekProgressTitle.setVisibility(View.GONE);
                                            AppUtils.resetOrientation(MainActivity.this);
                                            if (readingMode.isEnabled()) {
                                                refreshDmViews();
                                                cacheStore.save(AppUtils.getSundayMidnight(getWeekStartCalendar()).toString(), dm);
                                            }
                                        }
                                        break;
                                    case Tehilim:
                                        // After the last tehilim file, the stored flag takes the
                                        // batch result, so a failed batch is downloaded again
                                        // later.
                                        tehilimRemaining--;
                                        if (tehilimRemaining == 0) {
                                            prefs.edit().putBoolean("tehilim_downloaded", readingMode.isEnabled()).apply();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Marks the whole mode as failed, closes the dialog of a today or
                            // single-file batch, and shows the failed key as a toast.
                            readingMode.setEnabled(false);
                            switch (readingMode) {
                                case Today:
                                    downloadDialog.dismiss();
                                    break;
                                case SingleFile:
                                    progressDialog.dismiss();
                                    break;
                                default:
                                    break;
                            }
                            runOnUiThread(() -> {
                                Toast.makeText(MainActivity.this, key, Toast.LENGTH_SHORT).show();
                            });
                            // The failed file still counts, so its batch ends and reports the failure.
                            if (readingMode != ReadingMode.SingleFile) onCompleted();
                        }

                        @Override
                        public void onNext(Response<ResponseBody> response) {
                            // Reads the whole body into memory in 64 KB chunks, then writes it to
                            // the app files directory under the key with "/" replaced by "_":
                            // "tehilim/5.pdf" becomes "tehilim_5.pdf". A read error marks the
                            // batch failed and nothing is written.
                            InputStream is = response.body().byteStream();
                            ByteArrayOutputStream buf = new ByteArrayOutputStream();
                            byte[] data = null;
                            try {
                                byte[] buffer = new byte[65535];
                                int nRead;
                                while ((nRead = is.read(buffer)) != -1) {
                                    buf.write(buffer, 0, nRead);
                                }
                                buf.flush();
                                data = buf.toByteArray();
                            } catch (Exception e) {
                                e.getCause();
                                readingMode.setEnabled(false);
                            } finally {
                                response.body().close();
                            }
                            if (data != null) {
                                File f = new File(getFilesDir(), key.replace("/", "_"));
                                // Any older copy is deleted first, so the new file replaces it
                                // whole.
                                if (f.exists()) {
                                    f.delete();
                                }
                                FileOutputStream fos = null;
                                try {
                                    fos = new FileOutputStream(f);
                                    fos.write(data);
                                    fos.close();
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    response.body().close();
                                }
                            }
                        }
                    })
            );
        }
    }

    private void startUpdateFlow(AppUpdateInfo appUpdateInfo, int updateType) {
        // Starts the update flow with request code 8847; if the intent cannot be sent, an error
        // toast is shown.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(MainActivity.this);
        try {
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    updateType,
                    this,
                    8847);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onMenuSaved() {
        // A saved custom menu rebuilds the subject lists and gives the list a new adapter.
        buildMenuLists();
        setupAdapter(visibleSubjects);
        recyclerView.setAdapter(adapter);
    }

    private void setSignInButtonText(SignInButton signInButton, String buttonText) {
        // Find the button's TextView child
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);

            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(buttonText);
                return;
            }
        }
    }

    private void startGoogleSignIn(int reqCode) {
        // The result comes back to onActivityResult under the given request code.
        Intent signInIntent = signInClient.getSignInIntent();
        startActivityForResult(signInIntent, reqCode);
    }

    private void handlePurchase(Purchase purchase) {
        // Logs the purchase fields, stores both subscription flags and passes the purchase on to
        // registration.
        Log.d("aaaaa", "************************new subscription ****************************");
        Log.d("aaaaa", purchase.getOrderId());
        Log.d("aaaaa", purchase.getOriginalJson());
        Log.d("aaaaa", purchase.getPackageName());
        Log.d("aaaaa", purchase.getSignature());
        Log.d("aaaaa", purchase.getPurchaseTime() + "");
        Log.d("aaaaa", "************************       end      ****************************");

        PrefsManager.getInstance(MainActivity.this).saveBoolean("show_ads", true);
        PrefsManager.getInstance(MainActivity.this).saveBoolean("has_subscription", true);
        handlePurchaseRegistration(purchase);
    }
}
