// Stand-in for the Firebase Cloud Storage client and server, in memory, for running the app here.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** Objects are kept as bytes by path; their download URLs are read back by getReferenceFromUrl. */
public class FirebaseStorage {
    static final String URL_PREFIX = "http://localhost/storage/";
    static final Map<String, byte[]> OBJECTS = new HashMap<>();
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    /** Takes a URL made by getDownloadUrl. */
    public StorageReference getReferenceFromUrl(String url) {
        if (url == null || !url.startsWith(URL_PREFIX)) {
            throw new IllegalArgumentException("Not a storage URL of this stand-in: " + url);
        }
        return new StorageReference(Uri.decode(url.substring(URL_PREFIX.length())));
    }

    /** Runs the work on the main thread after the caller returns, as the real client answers. */
    static <T> TaskCompletionSource<T> later(final Callable<T> work) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(work.call());
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source;
    }
}
