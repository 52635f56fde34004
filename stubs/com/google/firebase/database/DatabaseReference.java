// Stand-in for the Firebase Realtime Database client's references, for running the app here.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Writes change the in-memory tree at once; their listeners and tasks complete on the main
 * thread after the call returns.
 */
public class DatabaseReference extends Query {
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(String path) {
        super(path);
    }

    public DatabaseReference child(String childPath) {
        return new DatabaseReference(FirebaseDatabase.join(path, childPath));
    }

    /** A new child whose key sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    public String getKey() {
        String[] segments = FirebaseDatabase.segments(path);
        return segments.length == 0 ? null : segments[segments.length - 1];
    }

    public Task<Void> setValue(Object value) {
        FirebaseDatabase.write(path, ValueMapper.toNode(value, System.currentTimeMillis()));
        return completed();
    }

    public void setValue(Object value, CompletionListener listener) {
        FirebaseDatabase.write(path, ValueMapper.toNode(value, System.currentTimeMillis()));
        report(listener);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void removeValue(CompletionListener listener) {
        setValue(null, listener);
    }

    /** Writes each value at its key, a path below this reference; null removes. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        long now = System.currentTimeMillis();
        List<String> paths = new ArrayList<>();
        List<Object> nodes = new ArrayList<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            paths.add(FirebaseDatabase.join(path, e.getKey()));
            nodes.add(ValueMapper.toNode(e.getValue(), now));
        }
        synchronized (FirebaseDatabase.class) {
            for (int i = 0; i < paths.size(); i++) {
                FirebaseDatabase.write(paths.get(i), nodes.get(i));
            }
        }
        return completed();
    }

    /** Runs doTransaction now on the current value, stores the result, then reports on the main thread. */
    public void runTransaction(final Transaction.Handler handler) {
        DatabaseError error = null;
        boolean committed = false;
        synchronized (FirebaseDatabase.class) {
            try {
                Transaction.Result result = handler.doTransaction(new MutableData(FirebaseDatabase.read(path)));
                if (result != null && result.success) {
                    FirebaseDatabase.write(path, result.node);
                    committed = true;
                }
            } catch (RuntimeException ex) {
                error = new DatabaseError("User code called from the transaction threw: " + ex);
            }
        }
        final DataSnapshot snapshot = snapshot();
        final DatabaseError e = error;
        final boolean c = committed;
        FirebaseDatabase.post(() -> handler.onComplete(e, c, snapshot));
    }

    private void report(final CompletionListener listener) {
        if (listener != null) {
            FirebaseDatabase.post(() -> listener.onComplete(null, this));
        }
    }

    private static Task<Void> completed() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        FirebaseDatabase.post(() -> source.setResult(null));
        return source.getTask();
    }
}
