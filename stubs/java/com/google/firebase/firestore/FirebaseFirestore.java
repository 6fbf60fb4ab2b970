// Stand-in for Cloud Firestore (not served here): a small document store of collections of
// documents (field maps), kept as JSON in the app's preferences, that answers with gms Tasks.
package com.google.firebase.firestore;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static final Type COLLECTION = new TypeToken<LinkedHashMap<String, Map<String, Object>>>() {}.getType();
    private final SharedPreferences prefs;

    private FirebaseFirestore(Context context) {
        prefs = context.getSharedPreferences("firestore", Context.MODE_PRIVATE);
    }

    public static FirebaseFirestore getInstance() {
        return new FirebaseFirestore(ActivityThread.currentApplication());
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(this, name);
    }

    /** The documents of a collection by id, in the order they were first written. */
    Map<String, Map<String, Object>> documents(String collection) {
        return new Gson().fromJson(prefs.getString(collection, "{}"), COLLECTION);
    }

    synchronized void write(String collection, String id, Map<String, Object> data) {
        Map<String, Map<String, Object>> documents = documents(collection);
        documents.put(id, new LinkedHashMap<>(data));
        prefs.edit().putString(collection, new Gson().toJson(documents)).commit();
    }
}
