/*
 * Checks that without the store's services MainActivity's billing client is not ready, no activity
 * is started for a result, the Firestore subscriptions collection is empty, and the activity keeps
 * running.
 */
package com.selnedor.dvarmalchus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class StoreServicesTest {

    @Test
    public void withoutTheStoreNoUpdateIsOfferedAndNothingIsPaid() throws Exception {
        MainActivity activity = Host.startMain().get();
        Host.waitFor("the store services", () -> true);
        // billingClient is a private field, so it is read by reflection.
        Field field = MainActivity.class.getDeclaredField("billingClient");
        field.setAccessible(true);
        assertFalse(((BillingClient) field.get(activity)).isReady());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // getResult reads the task's result immediately and throws if the task has not completed
        // yet.
        assertEquals(0, FirebaseFirestore.getInstance().collection("subscriptions").get().getResult().getDocuments().size());
        assertFalse(activity.isFinishing());
    }
}
