/*
 * Names the two local SQLite tables, which share the same title and content columns plus the _ID
 * column from BaseColumns; DBHelper builds all its SQL from these constants.
 */
package com.pellenex.writingprompts;

import android.provider.BaseColumns;

public class DBContract implements BaseColumns {
    private DBContract() {
    }

    public static class DBEntry implements BaseColumns {
        public static final String TABLE_NAME = "wp";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_CONTENT = "content";
        public static final String FLWP_TABLE_NAME = "flwp";
    }
}
