// Stand-in for the Firebase Realtime Database client's snapshots, for running the app here.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/** An unchanging view of a stored node; a query's snapshot lists its children in the query's order. */
public class DataSnapshot {
    private final String key;
    private final Object node;
    private final List<String> order;

    DataSnapshot(String key, Object node, List<String> order) {
        this.key = key;
        this.node = node;
        this.order = order;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return node != null;
    }

    public Object getValue() {
        return ValueMapper.toRead(node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return (T) ValueMapper.convert(ValueMapper.toRead(node), type);
    }

    public DataSnapshot child(String path) {
        String full = FirebaseDatabase.join("", path);
        String[] segments = FirebaseDatabase.segments(full);
        return new DataSnapshot(segments.length == 0 ? key : segments[segments.length - 1],
                FirebaseDatabase.nodeAt(node, full), null);
    }

    public boolean hasChildren() {
        return node instanceof Map;
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (node instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) node;
            @SuppressWarnings("unchecked")
            Collection<String> keys = order != null ? order : (Collection<String>) map.keySet();
            for (String k : keys) {
                out.add(new DataSnapshot(k, map.get(k), null));
            }
        }
        return out;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + getValue() + " }";
    }
}
