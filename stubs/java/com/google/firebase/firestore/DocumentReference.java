// Stand-in for Cloud Firestore's DocumentReference (see FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore store;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore store, String collection, String id) {
        this.store = store;
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Completes at once from preferences; Firestore's get completes later, from the server or
     * cache.
     */
    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(id, store.documents(collection).get(id)));
    }

    /** Replaces the document with the data. */
    public Task<Void> set(Map<String, ?> data) {
        store.write(collection, id, (Map<String, Object>) data);
        return Tasks.forResult(null);
    }
}
