// Stand-in for the Firebase Realtime Database client's transaction data, for running the app here.
package com.google.firebase.database;

/** The value at a transaction's location, held in stored form until the transaction applies it. */
public class MutableData {
    Object node;

    MutableData(Object node) {
        this.node = node;
    }

    public Object getValue() {
        return ValueMapper.toRead(node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return (T) ValueMapper.convert(ValueMapper.toRead(node), type);
    }

    public void setValue(Object value) {
        node = ValueMapper.toNode(value, System.currentTimeMillis());
    }
}
