/*
 * Sign-up screen: it validates name, email and password, posts them to the server, and on a "user
 * created" reply checks the Firestore "wl" collection for an entry already tied to this device's
 * Android ID. If one exists, a dialog is shown and sign-up stops there. Otherwise a new entry
 * keyed by the email, with an expiry one week after the last server date, is written, name and
 * email are saved to preferences, and all local hashlamot are uploaded. SyncCallback then ends the
 * flow through onSignUpSuccess, and a successful log-in started from here also finishes this
 * screen with RESULT_OK.
 */
package com.selnedor.dvarmalchus.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.selnedor.dvarmalchus.R;
import com.selnedor.dvarmalchus.core.ApiClient;
import com.selnedor.dvarmalchus.core.AppDatabase;
import com.selnedor.dvarmalchus.core.Callback;
import com.selnedor.dvarmalchus.core.HashlamotDatabase;
import com.selnedor.dvarmalchus.core.PrefsManager;
import com.selnedor.dvarmalchus.data_types.Hashlama;
import com.selnedor.dvarmalchus.data_types.SimpleRes;
import com.selnedor.dvarmalchus.data_types.Subject;
import com.yahoo.squidb.data.SquidCursor;

import com.yahoo.squidb.sql.Query;

import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignUpActivity extends BaseActivity implements View.OnClickListener {
    private EditText nameInput, emailInput, passwordInput;
    private Button signUpButton;

    /**
     * Collects every hashlama from both local stores into one list tagged with the email and
     * returns it as a single JSON string under "hashlamot" for syncHashlamot. Subjects from
     * HashlamotDatabase keep their other fields. Rows from the AppDatabase table are rebuilt with
     * the email in place of their stored user, marked as saved online and as not to be deleted.
     */
    private Map<String, Object> buildPayload(final String email) {
        List<Subject> hashlamot = new HashlamotDatabase(this).getAllHashlamot();
        // set user
        for (Subject subject : hashlamot) {
            subject.setUser(email);
        }

        Query query = Query.select();
        SquidCursor<Hashlama> cursor = AppDatabase.getInstance(this).query(Hashlama.class, query);
        while (cursor.moveToNext()) {
            final String day = cursor.get(Hashlama.DAY);
            final String parasha = cursor.get(Hashlama.PARASHA);
            final String year = cursor.get(Hashlama.YEAR);
            final String subjectStr = cursor.get(Hashlama.SUBJECT);
            final String user = cursor.get(Hashlama.USER);
            Subject subject = new Subject();
            subject.setDay(day);
            subject.setParasha(parasha);
            subject.setYear(year);
            subject.setSubject(subjectStr);
            subject.setUser(email);
            subject.setDeleteFromDB(false);
            subject.setSavedOnline(true);
            hashlamot.add(subject);
        }
        cursor.close();
        final Gson gson = new Gson();
        final String hashlamotJson = gson.toJson(hashlamot);
        Map<String, Object> map = new HashMap<>();
        map.put("hashlamot", hashlamotJson);
        return map;
    }

    /**
     * Called by SyncCallback when the upload ends, whatever its outcome: it logs the event, closes
     * the progress dialog, re-enables the button and finishes the screen.
     */
    void onSignUpSuccess(final ProgressDialog dialog) {
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(this).logEvent("signup_success", bundle);
        dialog.dismiss();
        signUpButton.setEnabled(true);
        showSuccessAndFinish();
    }

    public void enableSignUpButton() {
        signUpButton.setEnabled(true);
    }

    public void showSuccessAndFinish() {
        Toast.makeText(getBaseContext(), "נרשמת בהצלחה", Toast.LENGTH_LONG).show();
        // RESULT_OK tells the launching activity that an account now exists.
        setResult(RESULT_OK);
        finish();
    }

    public void submitSignUp() {
        // validateInputs has already put an error on each failing field, so this only resets the
        // button.
        if (!validateInputs()) {
            enableSignUpButton();
            return;
        }
        // Disabled while the request is in flight so repeated taps don't send duplicate sign-ups;
        // the reply handlers below re-enable it.
        signUpButton.setEnabled(false);
        final ProgressDialog progressDialog = new ProgressDialog(SignUpActivity.this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("יוצר חשבון");
        progressDialog.show();
        final String name = nameInput.getText().toString().toLowerCase();
        final String email = emailInput.getText().toString().toLowerCase().replaceAll(" ", "");
        final String password = passwordInput.getText().toString().toLowerCase();
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("email", email);
        try {
            map.put("password", password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The device's Android ID is the key for the "wl" lookup below, which allows one trial
        // entry per device.
        final String udid = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        ApiClient.getInstance().signUp(map, new Callback() {
            @Override
            public void onSuccess(Object response) {
                final SimpleRes res = (SimpleRes) response;
                // The outcome is told apart by the exact message text; any other message only
                // resets the dialog and button.
                if (res.getMessage().equals("user created")) {
                    Map<String, Object> wlEntry = new HashMap<>();
                    wlEntry.put("u", email);
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
                    Date expirationDate = PrefsManager.getInstance(SignUpActivity.this).getLastServerDate();
                    // The expiry is the last server date plus 7 days: 1000 × 60 × 60 × 24 × 7 =
                    // 604,800,000 ms. It is then formatted to the minute.
                    expirationDate.setTime(expirationDate.getTime() + (1000L * 60L * 60L * 24L * 7L));
                    wlEntry.put("ed", df.format(expirationDate));
                    wlEntry.put("udid", udid);
                    FirebaseFirestore.getInstance().collection("wl").whereEqualTo("udid", udid).get().addOnCompleteListener(task -> {
                        final QuerySnapshot result = task.getResult();
                        // Any existing entry with this device's ID stops sign-up here, after the
                        // server account was already created above.
                        if (result != null && result.getDocuments().size() > 0) {
                            progressDialog.dismiss();
                            Bundle bundle = new Bundle();
                            FirebaseAnalytics.getInstance(SignUpActivity.this).logEvent("multiple_accounts", bundle);
                            new AlertDialog.Builder(SignUpActivity.this).setTitle("נגמרה תקופת הנסיון?").setMessage("כבר קיבלת שבוע נסיון לפי מה שראינו... הגיע הזמן לפרגן במנוי לא?!").setPositiveButton("סבבה", (dialog, which) -> {
                                dialog.dismiss();
                                enableSignUpButton();
                            }).show();
                        } else {
                            // The entry's document id is the email, so a later write for the same
                            // email replaces it.
                            FirebaseFirestore.getInstance().collection("wl").document(email).set(wlEntry).addOnSuccessListener(aVoid -> {
                                PrefsManager.getInstance(SignUpActivity.this).saveString("userName", name);
                                PrefsManager.getInstance(SignUpActivity.this).saveString("userMail", email);
                                // Local data is uploaded only after the entry is stored;
                                // SyncCallback then finishes the screen.
                                Map<String, Object> payload = buildPayload(email);
                                ApiClient.getInstance().syncHashlamot(payload, new SyncCallback(SignUpActivity.this, progressDialog));
                            }).addOnFailureListener(e -> {
                                enableSignUpButton();
                            });
                        }
                    });
                } else if (res.getMessage().equals("email already exist")) {
                    progressDialog.dismiss();
                    Toast.makeText(SignUpActivity.this,
                            "מייל קיים במערכת. בחר מייל אחר",
                            Toast.LENGTH_SHORT).show();
                    enableSignUpButton();
                } else {
                    progressDialog.dismiss();
                    enableSignUpButton();
                }
            }

            @Override
            public void onFailure(Object response) {
                // Only a timeout gets a connectivity message; any other failure just closes the
                // dialog and re-enables the button.
                if (response instanceof SocketTimeoutException) {
                    Toast.makeText(SignUpActivity.this, "בדוק חיבור לאינטרנט",
                            Toast.LENGTH_SHORT).show();
                }
                progressDialog.dismiss();
                enableSignUpButton();
            }
        });
    }

    /**
     * Checks all three fields instead of stopping at the first failure, so each invalid field
     * shows its own error. It reads the values with the same normalization as submitSignUp.
     */
    public boolean validateInputs() {
        boolean valid = true;

        final String name = nameInput.getText().toString().toLowerCase();
        final String email = emailInput.getText().toString().toLowerCase().replaceAll(" ", "");
        final String password = passwordInput.getText().toString().toLowerCase();


        // A 2-character name such as "ab" fails; "abc" passes.
        if (name.isEmpty() || name.length() < 3) {
            nameInput.setError("at least 3 characters");
            valid = false;
        } else {
            nameInput.setError(null);
        }

        if (!(!email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches())) {
            emailInput.setError("enter a valid email address");
            valid = false;
        } else {
            emailInput.setError(null);
        }

        // Only the length is checked: "abcd" and 10-character passwords pass, while 3 or 11
        // characters fail.
        if (password.isEmpty() || password.length() < 4 || password.length() > 10) {
            passwordInput.setError("between 4 and 10 alphanumeric characters");
            valid = false;
        } else {
            passwordInput.setError(null);
        }

        return valid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK from an activity started here, in practice LoginActivity from the link,
        // ends sign-up as a success too; the request code is not checked.
        if (resultCode == RESULT_OK) {
            // LogIn from SignUp
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_signup:
                submitSignUp();
                break;
            case R.id.link_login:
                Intent intent = new Intent(SignUpActivity.this, LoginActivity.class);
                // Started for a result so that a successful log-in can close this screen as well.
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity.onCreate must run first, because it sets the tracker that sendScreenView
        // uses below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        nameInput = findViewById(R.id.input_name);
        emailInput = findViewById(R.id.input_email);
        passwordInput = findViewById(R.id.input_password);
        signUpButton = findViewById(R.id.btn_signup);
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(this).logEvent("sign_up_view", bundle);
        findViewById(R.id.btn_signup).setOnClickListener(this);
        findViewById(R.id.link_login).setOnClickListener(this);
        sendScreenView(SignUpActivity.class.getSimpleName());

    }
}
