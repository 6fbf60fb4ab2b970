// Stand-in for Firebase Auth (not served here; a sign-in service, so a plain stand-in): signs in
// with a Google ID token by reading the user from its claims, without verifying it with Google,
// keeps the signed-in user in the app's preferences and answers with gms Tasks.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class FirebaseAuth {
    private final SharedPreferences prefs;

    private FirebaseAuth(Context context) {
        prefs = context.getSharedPreferences("firebase_auth", Context.MODE_PRIVATE);
    }

    public static FirebaseAuth getInstance() {
        return new FirebaseAuth(ActivityThread.currentApplication());
    }

    public FirebaseUser getCurrentUser() {
        String email = prefs.getString("email", null);
        return email == null ? null
                : new FirebaseUser(prefs.getString("uid", null), email, prefs.getString("name", null));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            String[] parts = credential.getIdToken().split("\\.");
            JSONObject claims = new JSONObject(new String(
                    Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), StandardCharsets.UTF_8));
            FirebaseUser user = new FirebaseUser(claims.getString("sub"), claims.getString("email"),
                    claims.optString("name", null));
            prefs.edit().putString("uid", user.getUid()).putString("email", user.getEmail())
                    .putString("name", user.getDisplayName()).apply();
            return Tasks.forResult(new AuthResult(user));
        } catch (Exception e) {
            return Tasks.forException(new IllegalArgumentException("Invalid Google ID token", e));
        }
    }

    public void signOut() {
        prefs.edit().clear().apply();
    }
}
