// Stand-in for Cloud Firestore's Query (see FirebaseFirestore): the documents of a collection
// whose fields equal the given values.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final FirebaseFirestore store;
    final String collection;
    private final Map<String, Object> equalTo;

    Query(FirebaseFirestore store, String collection, Map<String, Object> equalTo) {
        this.store = store;
        this.collection = collection;
        this.equalTo = equalTo;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> narrowed = new LinkedHashMap<>(equalTo);
        narrowed.put(field, value);
        return new Query(store, collection, narrowed);
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> matches = new ArrayList<>();
        // Results keep first-write order, not Firestore's document-id order, and numbers match
        // only by Objects.equals, where Firestore compares integers and doubles by value.
        for (Map.Entry<String, Map<String, Object>> document : store.documents(collection).entrySet()) {
            boolean match = true;
            for (Map.Entry<String, Object> condition : equalTo.entrySet()) {
                match &= Objects.equals(document.getValue().get(condition.getKey()), condition.getValue());
            }
            if (match) matches.add(new DocumentSnapshot(document.getKey(), document.getValue()));
        }
        return Tasks.forResult(new QuerySnapshot(matches));
    }
}
