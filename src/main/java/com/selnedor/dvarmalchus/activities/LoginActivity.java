/*
 * Signs a user in and then merges their locally saved entries with the server. attemptLogin
 * validates the form and calls signIn. On success it stores the user's name and mail in
 * PrefsManager, gathers every local entry into one JSON payload with buildSyncPayload, and wipes
 * the local stores. It then sends the payload with syncHashlamot and reloads the Hashlama table
 * from getUserHashlamot. The three requests are nested callbacks, so each starts only after the
 * previous one succeeds, and one ProgressDialog spans them all; password reset is a separate
 * RxJava request started from the forgot-password link.
 */
package com.selnedor.dvarmalchus.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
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
import com.selnedor.dvarmalchus.repository.DmRepository;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.SquidDatabase;

import com.yahoo.squidb.sql.Query;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends BaseActivity {

    /**
     * View references assigned in onCreate; they stay null until setContentView and findViewById
     * have run, so no method that uses them may be called earlier.
     */
    EditText inputEmail;
    EditText inputPassword;
    Button loginButton;
    TextView signupLink;

    /**
     * Collects entries from two local sources into one list and serializes it. Rows from
     * HashlamotDatabase keep their own flags but get the given email as user. Rows from the
     * Hashlama table become new Subjects, also stamped with that email, marked saved online and
     * not to be deleted. The whole list becomes one JSON string under the key "hashlamot", so two
     * stored entries give a map with one key whose value is a two-element JSON array.
     */
    private Map<String, Object> buildSyncPayload(String email) {
        HashlamotDatabase hashlamotDatabase = new HashlamotDatabase(this);
        List<Subject> subjects = hashlamotDatabase.getAllHashlamot();

        for(Subject subject: subjects){
            subject.setUser(email);
        }
        // Also include the entries stored in the local Hashlama table
        Query oldQuery = Query.select();
        // Query.select() with no table or filter reads every row of the Hashlama table passed to
        // query below.
        SquidDatabase database = AppDatabase.getInstance(LoginActivity.this);
        SquidCursor<Hashlama> oldHashlamot = database.query(Hashlama.class, oldQuery);
        while (oldHashlamot.moveToNext()) {
            String day = oldHashlamot.get(Hashlama.DAY);
            String parasha = oldHashlamot.get(Hashlama.PARASHA);
            String year = oldHashlamot.get(Hashlama.YEAR);
            String subject = oldHashlamot.get(Hashlama.SUBJECT);
            String user = oldHashlamot.get(Hashlama.USER);
            Subject sub = new Subject();
            sub.setDay(day);
            sub.setParasha(parasha);
            sub.setYear(year);
            sub.setSubject(subject);
            sub.setUser(email);
            sub.setDeleteFromDB(false);
            sub.setSavedOnline(true);
            subjects.add(sub);
        }
        oldHashlamot.close();
        String hashlamot = new Gson().toJson(subjects);

        Map<String, Object> params = new HashMap<>();
        params.put("hashlamot", hashlamot);
        return params;
    }

    /**
     * Empties HashlamotDatabase, the DmRepository records and AppDatabase. It must run after
     * buildSyncPayload, because that method reads from the same HashlamotDatabase and Hashlama
     * table that this clears.
     */
    private void clearLocalData() {
        new HashlamotDatabase(LoginActivity.this).clearHashlamot();
        new DmRepository(LoginActivity.this).deleteAll();
        AppDatabase.getInstance(LoginActivity.this).clear();
    }

    /**
     * Runs the login chain: login, then sync, then fetch of the user's entries. Only the last
     * step's onSuccess branch calls onLoginSuccess.
     */
    public void attemptLogin() {
        // Invalid input ends the attempt before any request; validateInputs has already set the
        // field errors, and onLoginFailed shows a toast and re-enables the button.
        if (!validateInputs()) {
            onLoginFailed();
            return;
        }
        // The button stays disabled for the whole chain and is re-enabled on every failure branch
        // and after the final success, so a second chain cannot start while one is running.
        loginButton.setEnabled(false);
        final ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("מתחבר...");
        progressDialog.show();

        String email = inputEmail.getText().toString().toLowerCase().replaceAll(" ", "");
        String password = inputPassword.getText().toString().toLowerCase();

        Map<String, Object> params = new HashMap<>();
        params.put("email", email);


        try {
            params.put("password", password);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().signIn(params, new Callback() {
            @Override
            public void onFailure(Object response) {
                // A SocketTimeoutException adds a connectivity toast; every failure of this first
                // request ends in onLoginFailed.
                if (response instanceof SocketTimeoutException) {
                    Toast.makeText(LoginActivity.this, "בדוק חיבור לאינטרנט", Toast.LENGTH_SHORT).show();
                }
                progressDialog.dismiss();
                onLoginFailed();
            }

            @Override
            public void onSuccess(Object response) {
                SimpleRes res = ((SimpleRes) response);
                // From here on the email comes from the server's reply, not from the typed text.
                String email = res.getUser().getEmail();
                PrefsManager.getInstance(LoginActivity.this).saveString("userName", res.getUser().getName());
                PrefsManager.getInstance(LoginActivity.this).saveString("userMail", email);
                // The payload is built before clearLocalData, because clearLocalData empties the
                // tables buildSyncPayload reads.
                Map<String, Object> params = buildSyncPayload(email);
                clearLocalData();

                ApiClient.getInstance().syncHashlamot(params, new Callback() {
                    @Override
                    public void onFailure(Object response) {
                        // Failures of the sync or fetch step only dismiss the dialog and re-enable
                        // the button; they do not call onLoginFailed, so only a timeout produces a
                        // message.
                        if (response instanceof SocketTimeoutException) {
                            Toast.makeText(LoginActivity.this, "בדוק חיבור לאינטרנט", Toast.LENGTH_SHORT).show();
                        }
                        progressDialog.dismiss();
                        loginButton.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(Object response) {
                        ApiClient.getInstance().getUserHashlamot(res.getUser().getEmail(), new Callback() {
                            @Override
                            public void onFailure(Object response) {
                                if (response instanceof SocketTimeoutException) {
                                    Toast.makeText(LoginActivity.this, "בדוק חיבור לאינטרנט", Toast.LENGTH_SHORT).show();
                                }
                                progressDialog.dismiss();
                                loginButton.setEnabled(true);
                            }

                            @Override
                            public void onSuccess(Object response) {
                                List<Subject> userHashlamot = (List<Subject>) response;
                                SquidDatabase database = AppDatabase.getInstance(LoginActivity.this);
                                // The Hashlama table is cleared and refilled from the server list
                                // so it mirrors the account, with each row marked saved online.
                                database.deleteAll(Hashlama.class);
                                for (Subject subject : userHashlamot) {
                                    Hashlama hashlama = new Hashlama();
                                    hashlama.setSubject(subject.getSubject());
                                    hashlama.setParasha(subject.getParasha());
                                    hashlama.setDay(subject.getDay());
                                    hashlama.setYear(subject.getYear());
                                    hashlama.setUser(subject.getUser());
                                    hashlama.setIsSavedOnline(true);
                                    database.persist(hashlama);
                                }
                                progressDialog.dismiss();
                                loginButton.setEnabled(true);
                                // Called last, so the activity finishes only after the local table
                                // has been rebuilt.
                                onLoginSuccess();
                            }
                        });
                    }
                });
            }
        });
    }


    public void onLoginFailed() {
        Toast.makeText(getBaseContext(), "כניסה נכשלה", Toast.LENGTH_LONG).show();
        loginButton.setEnabled(true);
    }


    /**
     * Logs the event, reports RESULT_OK to the caller and closes the screen.
     */
    public void onLoginSuccess() {
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(this).logEvent("login_success", bundle);
        Toast.makeText(getBaseContext(), "התחברת בהצלחה", Toast.LENGTH_LONG).show();
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Checks both fields and sets or clears an error on each, so both messages can show at once.
     * The email must be non-empty and match Patterns.EMAIL_ADDRESS. The password must be 4 to 10
     * characters inclusive: "abc" (3) and an 11-character password fail, while "abcd" passes.
     */
    public boolean validateInputs() {
        boolean valid = true;

        String email = inputEmail.getText().toString();
        String password = inputPassword.getText().toString();

        if (!email.isEmpty() && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            inputEmail.setError(null);
        } else {
            inputEmail.setError("הזן כתובת מייל תקינה");
            valid = false;
        }

        if (password.isEmpty() || (password.length() < 4 || password.length() > 10)) {
            inputPassword.setError("הזן סיסמא מעל 4 תווים");
            valid = false;
        } else {
            inputPassword.setError(null);
        }

        return valid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(this).logEvent("login_view", bundle);
        sendScreenView(LoginActivity.class.getSimpleName());


        inputEmail = findViewById(R.id.input_email);
        inputPassword = findViewById(R.id.input_password);
        loginButton = findViewById(R.id.btn_login);
        signupLink = findViewById(R.id.link_signup);
        // Forgot-password checks the email field on its own, without validateInputs. An empty
        // field and a malformed address each set their own error and stop before any request.
        findViewById(R.id.forgot_password).setOnClickListener(v -> {
            inputEmail.setError(null);
            if (inputEmail.length() == 0) {
                inputEmail.setError("יש להזין מייל");
                return;
            }
            if (!android.util.Patterns.EMAIL_ADDRESS.matcher(inputEmail.getText().toString()).matches()) {
                inputEmail.setError("הזן כתובת מייל תקינה");
                return;
            }
            sendPasswordReset(inputEmail.getText().toString());
        });
        loginButton.setOnClickListener(v -> attemptLogin());
        // The sign-up link simply closes this activity, returning to the screen that started it.
        signupLink.setOnClickListener(v -> finish());
    }

    private void sendPasswordReset(String email) {
        Bundle bundle = new Bundle();
        // The request runs on the io scheduler and its results are observed on the main thread, so
        // the toast and dialog in the callbacks are shown on the UI thread.
        FirebaseAnalytics.getInstance(this).logEvent("forgot_password", bundle);

        // onNext tells the user the password was sent and onError that the request failed.
        ApiClient.getInstance().sendForgotPassword(email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    // Completion needs no action; the success dialog is shown from onNext.
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(LoginActivity.this, "בעיה ברשת. נסה שוב מאוחר יותר", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onNext(Object o) {
                        new AlertDialog.Builder(LoginActivity.this)
                                .setTitle("הסיסמא נשלחה למייל")
                                .setMessage("יגיע תוך מספר שניות אליכם")
                                .setPositiveButton("אוקי", (dialogInterface, i) -> dialogInterface.dismiss()).show();
                    }
                });
    }


}
