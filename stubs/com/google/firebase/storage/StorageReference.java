// Stand-in for the Firebase Cloud Storage reference, in memory, for running the app here.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String childPath) {
        String joined = (path + "/" + childPath).replaceAll("/+", "/");
        return new StorageReference(joined.replaceAll("^/|/$", ""));
    }

    /** Reads the stream to its end and stores the bytes under this path. */
    public UploadTask putStream(final InputStream stream) {
        // The real client uploads to Cloud Storage. This stub keeps the bytes in a static
        // in-memory map keyed by path, so they last only as long as the process.
        return new UploadTask(FirebaseStorage.later(new Callable<UploadTask.TaskSnapshot>() {
            @Override
            public UploadTask.TaskSnapshot call() throws IOException {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                try {
                    for (int n; (n = stream.read(buffer)) != -1; ) {
                        bytes.write(buffer, 0, n);
                    }
                } finally {
                    stream.close();
                }
                FirebaseStorage.OBJECTS.put(path, bytes.toByteArray());
                return new UploadTask.TaskSnapshot();
            }
        }));
    }

    public Task<Uri> getDownloadUrl() {
        return FirebaseStorage.later(new Callable<Uri>() {
            @Override
            public Uri call() throws IOException {
                stored();
                // The real download URL is an https address that carries an access token. Here it
                // is the local prefix plus the encoded path, which getReferenceFromUrl can turn
                // back into a reference.
                return Uri.parse(FirebaseStorage.URL_PREFIX + Uri.encode(path, "/"));
            }
        }).getTask();
    }

    /** Fails when nothing is stored here or the object is larger than maxDownloadSizeBytes. */
    public Task<byte[]> getBytes(final long maxDownloadSizeBytes) {
        return FirebaseStorage.later(new Callable<byte[]>() {
            @Override
            public byte[] call() throws IOException {
                // The real client fails these cases with a StorageException. This stub fails the
                // task with FileNotFoundException when nothing is stored at the path, or with
                // IOException when the object is too large.
                byte[] bytes = stored();
                if (bytes.length > maxDownloadSizeBytes) {
                    throw new IOException("The object at " + path + " has " + bytes.length
                            + " bytes, more than the " + maxDownloadSizeBytes + " allowed");
                }
                return bytes.clone();
            }
        }).getTask();
    }

    private byte[] stored() throws FileNotFoundException {
        byte[] bytes = FirebaseStorage.OBJECTS.get(path);
        if (bytes == null) {
            throw new FileNotFoundException("No object at " + path);
        }
        return bytes;
    }
}
