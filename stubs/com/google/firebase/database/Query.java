// Stand-in for the Firebase Realtime Database client's queries, for running the app here.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Children are ordered by the value at orderByChild's path (absent first, then false, true,
 * numbers, strings, objects; ties by key), or by key when no order is given. startAt/endAt keep
 * the children between the bounds, then limitToFirst/limitToLast cut the list.
 */
public class Query {
    final String path;
    private String orderBy;
    private Double start;
    private Double end;
    private String startKey;
    private String endKey;
    private int first;
    private int last;

    Query(String path) {
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(path);
        q.orderBy = orderBy;
        q.start = start;
        q.end = end;
        q.startKey = startKey;
        q.endKey = endKey;
        q.first = first;
        q.last = last;
        return q;
    }

    public Query orderByChild(String childPath) {
        Query q = copy();
        q.orderBy = FirebaseDatabase.join("", childPath);
        return q;
    }

    public Query startAt(double value) {
        return startAt(value, null);
    }

    public Query startAt(double value, String key) {
        Query q = copy();
        q.start = value;
        q.startKey = key;
        return q;
    }

    public Query endAt(double value) {
        return endAt(value, null);
    }

    public Query endAt(double value, String key) {
        Query q = copy();
        q.end = value;
        q.endKey = key;
        return q;
    }

    /**
     * A limit of zero or less is stored here, but snapshot() then ignores it. The Firebase client
     * instead throws IllegalArgumentException for a limit that is not positive.
     */
    public Query limitToFirst(int limit) {
        Query q = copy();
        q.first = limit;
        return q;
    }

    public Query limitToLast(int limit) {
        Query q = copy();
        q.last = limit;
        return q;
    }

    /**
     * This does nothing here. The Firebase client, by contrast, keeps the data at this location
     * synced and cached locally while the flag is true.
     */
    public void keepSynced(boolean keepSynced) {
    }

    /** Takes the snapshot now and hands it to the listener on the main thread afterwards. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        // The listener's onCancelled is never called here. The Firebase client calls it when the
        // read is denied or fails.
        final DataSnapshot snapshot = snapshot();
        FirebaseDatabase.post(() -> listener.onDataChange(snapshot));
    }

    DataSnapshot snapshot() {
        Object node = FirebaseDatabase.read(path);
        String[] segments = FirebaseDatabase.segments(path);
        String key = segments.length == 0 ? null : segments[segments.length - 1];
        if (!(node instanceof Map)) {
            return new DataSnapshot(key, node, null);
        }
        @SuppressWarnings("unchecked")
        final Map<String, Object> children = (Map<String, Object>) node;
        List<String> keys = new ArrayList<>();
        for (String k : children.keySet()) {
            if (inRange(sortValue(children.get(k)), k)) {
                keys.add(k);
            }
        }
        keys.sort((a, b) -> {
            int c = compareValues(sortValue(children.get(a)), sortValue(children.get(b)));
            return c != 0 ? c : FirebaseDatabase.KEY_ORDER.compare(a, b);
        });
        if (first > 0 && keys.size() > first) {
            keys = keys.subList(0, first);
        }
        if (last > 0 && keys.size() > last) {
            keys = keys.subList(keys.size() - last, keys.size());
        }
        TreeMap<String, Object> kept = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
        for (String k : keys) {
            kept.put(k, children.get(k));
        }
        return new DataSnapshot(key, kept.isEmpty() ? null : kept, new ArrayList<>(keys));
    }

    private Object sortValue(Object child) {
        return orderBy == null ? null : FirebaseDatabase.nodeAt(child, orderBy);
    }

    private boolean inRange(Object value, String key) {
        if (start != null) {
            int c = compareValues(value, start);
            if (c < 0 || (c == 0 && startKey != null && FirebaseDatabase.KEY_ORDER.compare(key, startKey) < 0)) {
                return false;
            }
        }
        if (end != null) {
            int c = compareValues(value, end);
            return c < 0 || (c == 0 && (endKey == null || FirebaseDatabase.KEY_ORDER.compare(key, endKey) <= 0));
        }
        return true;
    }

    private static int rank(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 2 : 1;
        }
        return v instanceof Number ? 3 : v instanceof String ? 4 : 5;
    }

    private static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) {
            return c;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }
}
