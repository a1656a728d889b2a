/*
 * Stand-in for Firebase Cloud Messaging (see README): the real service needs its vendor's servers,
 * which can't be had here. Only the members that the app calls; the token is made for this install
 * (random) and kept for the process.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() { return INSTANCE; }

    /**
     * Already complete with a random UUID; real FCM fetches its token from its servers.
     */
    public Task<String> getToken() { return Tasks.forResult(token); }
}
