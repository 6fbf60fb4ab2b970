// Stand-in for Cloud Firestore's CollectionReference (see FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore store, String collection) {
        super(store, collection, new LinkedHashMap<>());
    }

    public DocumentReference document(String id) {
        return new DocumentReference(store, collection, id);
    }

    /** Stores the data as a new document under a generated id. */
    public Task<DocumentReference> add(Map<String, Object> data) {
        DocumentReference document = document(UUID.randomUUID().toString().replace("-", ""));
        store.write(collection, document.getId(), data);
        return Tasks.forResult(document);
    }
}
