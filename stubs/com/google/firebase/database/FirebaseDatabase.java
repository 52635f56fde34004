// Stand-in for the Firebase Realtime Database client and server, in memory, for running the app here.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.Comparator;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * One process-wide tree stands for the server. Stored nodes are never changed once made: a write
 * copies the maps along its path, so a snapshot can keep the node it was given. Tests clear the
 * data with getInstance().getReference().removeValue().
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final Pattern INT_KEY = Pattern.compile("-?(0|[1-9][0-9]{0,9})");
    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static final int[] pushTail = new int[12];
    private static long lastPushTime;
    private static Object root;

    /** Key order: keys that are 32-bit integers first, by value, then the others as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = intKey(a);
        Integer y = intKey(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        return x != null ? -1 : y != null ? 1 : a.compareTo(b);
    };

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(join("", path));
    }

    static Integer intKey(String key) {
        if (!INT_KEY.matcher(key).matches()) {
            return null;
        }
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (Integer) (int) value : null;
    }

    static String checkKey(String key) {
        if (key.isEmpty() || key.matches(".*[.#$\\[\\]/\\x00-\\x1f\\x7f].*")) {
            throw new DatabaseException("Invalid key \"" + key
                    + "\": keys must be non-empty and must not contain '.', '#', '$', '[', ']' or '/'");
        }
        return key;
    }

    /** Appends a slash path to a path; both are "" at the root. */
    static String join(String base, String path) {
        if (path == null) {
            throw new NullPointerException("path");
        }
        StringBuilder out = new StringBuilder(base);
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                out.append(out.length() == 0 ? "" : "/").append(checkKey(segment));
            }
        }
        return out.toString();
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    static Object nodeAt(Object node, String path) {
        for (String segment : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    static synchronized Object read(String path) {
        return nodeAt(root, path);
    }

    /** Puts a stored-form node (null removes) at a path; maps left empty disappear. */
    static synchronized void write(String path, Object node) {
        root = replace(root, segments(path), 0, node);
    }

    private static Object replace(Object node, String[] segments, int i, Object value) {
        if (i == segments.length) {
            return value;
        }
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) node;
            copy.putAll(map);
        }
        Object child = replace(copy.get(segments[i]), segments, i + 1, value);
        if (child == null) {
            copy.remove(segments[i]);
        } else {
            copy.put(segments[i], child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /** A 20-character key: the time, then a tail that grows within the same millisecond. */
    static synchronized String pushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        if (now != lastPushTime) {
            for (int i = 0; i < pushTail.length; i++) {
                pushTail[i] = RANDOM.nextInt(32);
            }
            lastPushTime = now;
        } else {
            int i = pushTail.length - 1;
            while (pushTail[i] == 63) {
                pushTail[i--] = 0;
            }
            pushTail[i]++;
        }
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, now /= 64) {
            key[i] = PUSH_CHARS.charAt((int) (now % 64));
        }
        for (int i = 0; i < pushTail.length; i++) {
            key[8 + i] = PUSH_CHARS.charAt(pushTail[i]);
        }
        return new String(key);
    }

    /** Runs on the main thread after the current call returns, as the real client's callbacks do. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
