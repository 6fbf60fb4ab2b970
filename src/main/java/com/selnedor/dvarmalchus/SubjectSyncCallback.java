/*
 * Handles the result of a subject sync and then records the signed-in user in the Firestore "wl"
 * collection. On success, the local Hashlama table is replaced with the fetched subjects.
 * Firestore is then queried by the user's email, and if no single match is found, by device id. A
 * document keyed by email is written, holding either only the email and device id, or also an "ed"
 * date seven days after the last server date. Finally the dialog is dismissed and the flow
 * continues into purchase, country selection or marking the data loaded. On failure, a toast
 * appears only for socket timeouts, and the dialog is always dismissed.
 */
package com.selnedor.dvarmalchus;

import android.app.ProgressDialog;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.selnedor.dvarmalchus.core.AppDatabase;
import com.selnedor.dvarmalchus.core.Callback;
import com.selnedor.dvarmalchus.core.PrefsManager;
import com.selnedor.dvarmalchus.data_types.Hashlama;
import com.selnedor.dvarmalchus.data_types.Subject;
import com.yahoo.squidb.data.SquidDatabase;

import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SubjectSyncCallback implements Callback {

    /**
     * Kept as fields because the Firestore listeners below run after onSuccess has returned and
     * still need these values.
     */
    final MainActivity activity;
    final FirebaseUser user;
    final ProgressDialog dialog;
    final String deviceId;
    final int requestCode;

    SubjectSyncCallback(MainActivity activity, FirebaseUser user, ProgressDialog dialog, String deviceId, int requestCode) {
        this.activity = activity;
        this.user = user;
        this.dialog = dialog;
        this.deviceId = deviceId;
        this.requestCode = requestCode;
    }

    @Override
    public void onSuccess(Object result) {
        // Unchecked cast: result must be a List of Subject, otherwise a ClassCastException is
        // thrown here.
        List<Subject> subjects = (List<Subject>) result;
        SquidDatabase database = AppDatabase.getInstance(activity);
        // Clears the table first so it mirrors exactly the fetched list; an empty list leaves the
        // table empty.
        database.deleteAll(Hashlama.class);
        for (Subject subject : subjects) {
            Hashlama h = new Hashlama();
            h.setSubject(subject.getSubject());
            h.setParasha(subject.getParasha());
            h.setDay(subject.getDay());
            h.setYear(subject.getYear());
            h.setUser(subject.getUser());
            // Each row is flagged as saved online because it came from the sync rather than from
            // local edits.
            h.setIsSavedOnline(true);
            database.persist(h);
        }


        Task task = FirebaseFirestore.getInstance().collection("wl")
                .whereEqualTo("u", user.getEmail())
                .get();
        task.addOnCompleteListener(task1 -> {
            QuerySnapshot snapshot = (QuerySnapshot) task1.getResult();
            // Only exactly one matching document counts as a hit. Zero matches, or two or more,
            // fall through to the lookup by device id.
            if (snapshot != null && snapshot.getDocuments().size() == 1) {

                        dialog.dismiss();
                        activity.markDataLoaded(true, true);
            } else {

                FirebaseFirestore.getInstance().collection("wl").whereEqualTo("udid", deviceId)
                        .get()
                        .addOnCompleteListener(task2 -> {
                            QuerySnapshot snapshot2 = (QuerySnapshot) task2.getResult();
                            // The device id is already known, so the email and device id are
                            // written without an expiry field.
                            if (snapshot2 != null && snapshot2.getDocuments().size() > 0) {
                                Map<String, String> userMap = new HashMap<>();
                                userMap.put("u", user.getEmail());
                                userMap.put("udid", deviceId);

                                final FirebaseFirestore db = FirebaseFirestore.getInstance();
                                // The document id is the email, so set replaces any existing
                                // document for that user. The success listener is empty, so
                                // nothing waits for this write to finish.
                                db.collection("wl").document(user.getEmail())
                                        .set(userMap).addOnSuccessListener(v -> {
                                });
                            } else {
                                Map<String, String> userMap = new HashMap<>();
                                userMap.put("u", user.getEmail());
                                // The quoted 'T' and 'Z' are literal characters, and the date is
                                // formatted in the default time zone, not UTC.
                                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
                                Date expirationDate = PrefsManager.getInstance(activity).getLastServerDate();
                                // Adds seven days, that is 7 × 86,400,000 = 604,800,000 ms, to the
                                // last server date before formatting it as "ed".
                                expirationDate.setTime(expirationDate.getTime() + (7 * DateUtils.DAY_IN_MILLIS));
                                String currentDateandTime = sdf.format(expirationDate);
                                userMap.put("ed", currentDateandTime);
                                userMap.put("udid", deviceId);

                                final FirebaseFirestore db = FirebaseFirestore.getInstance();
                                db.collection("wl").document(user.getEmail())
                                        .set(userMap).addOnSuccessListener(v -> {
                                });
                            }
                            // Runs as soon as the writes are issued, not when they complete.
                            dialog.dismiss();
                            // When requestCode is 935 the purchase flow starts; any other code
                            // takes the first-run or loaded branch below.
                            if (requestCode == 935) {
                                activity.startPurchaseFlow();
                            } else {
                                // When consumeFirstRun returns true, a default country is stored
                                // before the picker opens; otherwise the data is marked as loaded.
                                if (PrefsManager.getInstance(activity).consumeFirstRun()) {
                                    PrefsManager.getInstance(activity).setUserCountry("ארץ ישראל");
                                    activity.showCountryPicker();
                                } else {
                                    activity.markDataLoaded(true, true);
                                }
                            }

                        });
            }

        });


    }

    @Override
    public void onFailure(Object result) {
        // Only a socket timeout shows a toast; any other failure just closes the dialog.
        if (result instanceof SocketTimeoutException) {
            Toast.makeText(activity, "בדוק חיבור לאינטרנט", Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
    }
}
