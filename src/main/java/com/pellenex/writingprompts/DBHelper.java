/*
 * Creates and migrates a local SQLite database holding two tables of the same shape, wp for
 * writing prompts and flwp for first-line prompts. It offers helpers to insert rows, delete rows
 * by title, and read first-line prompts. Each helper takes the SQLiteDatabase from its caller
 * rather than opening one itself. onUpgrade applies each version step in turn from the old version
 * up to DATABASE_VERSION.
 */
package com.pellenex.writingprompts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade run on existing installs, so each new version needs a
     * matching case in its switch.
     */
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "Quiz.db";
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + DBContract.DBEntry.TABLE_NAME + " (" +
                    DBContract.DBEntry._ID + " INTEGER PRIMARY KEY," +
                    DBContract.DBEntry.COLUMN_NAME_TITLE + " TEXT,"  +
                    DBContract.DBEntry.COLUMN_NAME_CONTENT + " TEXT" + " )";
    private static final String SQL_CREATE_FLWP_ENTRIES =
            "CREATE TABLE " + DBContract.DBEntry.FLWP_TABLE_NAME + " (" +
                    DBContract.DBEntry._ID + " INTEGER PRIMARY KEY," +
                    DBContract.DBEntry.COLUMN_NAME_TITLE + " TEXT," +
                    DBContract.DBEntry.COLUMN_NAME_CONTENT + " TEXT" +
                    " )";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + DBContract.DBEntry.TABLE_NAME;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install creates both tables here directly, and no upgrade step runs.
        db.execSQL(SQL_CREATE_ENTRIES);
        db.execSQL(SQL_CREATE_FLWP_ENTRIES);
    }

    public void addWritingPrompt(WritingPromptDAO mWritingPromptDAO, SQLiteDatabase db) {
        ContentValues mContentValues = new ContentValues();
        mContentValues.put(DBContract.DBEntry.COLUMN_NAME_TITLE, mWritingPromptDAO.getTitle());
        mContentValues.put(DBContract.DBEntry.COLUMN_NAME_CONTENT, mWritingPromptDAO.getContent());
        // _ID is left for SQLite to assign. Title has no unique constraint, so saving the same
        // title twice stores two rows.
        db.insert(DBContract.DBEntry.TABLE_NAME, null, mContentValues);
    }

    public void removeWritingPrompt(String promptTitle, SQLiteDatabase db) {
        // Only rows whose title equals promptTitle exactly are deleted.
        db.delete(DBContract.DBEntry.TABLE_NAME, DBContract.DBEntry.COLUMN_NAME_TITLE + " = ?", new String[]{promptTitle});
    }

    public void addFirstLineWritingPrompt(WritingPromptDAO mWritingPromptDAO, SQLiteDatabase db) {
        ContentValues mContentValues = new ContentValues();
        mContentValues.put(DBContract.DBEntry.COLUMN_NAME_TITLE, mWritingPromptDAO.getTitle());
        mContentValues.put(DBContract.DBEntry.COLUMN_NAME_CONTENT, mWritingPromptDAO.getContent());
        db.insert(DBContract.DBEntry.FLWP_TABLE_NAME, null, mContentValues);
    }

    public void removeFirstLineWritingPrompt(String promptTitle, SQLiteDatabase db) {
        // Deletes every first-line row whose title matches exactly, so duplicate titles are
        // removed together.
        db.delete(DBContract.DBEntry.FLWP_TABLE_NAME, DBContract.DBEntry.COLUMN_NAME_TITLE + " = ?", new String[]{promptTitle});
    }

    /**
     * The saved first-line prompts (title and content), in the order they were saved.
     */
    public ArrayList<WritingPromptDAO> getFirstLineWritingPrompts(SQLiteDatabase db) {
        ArrayList<WritingPromptDAO> prompts = new ArrayList<>();
        // Sorting by _ID returns rows in insertion order, since SQLite assigns rising row IDs.
        Cursor cursor = db.query(DBContract.DBEntry.FLWP_TABLE_NAME, new String[]{DBContract.DBEntry.COLUMN_NAME_TITLE,
                DBContract.DBEntry.COLUMN_NAME_CONTENT}, null, null, null, null, DBContract.DBEntry._ID);
        while (cursor.moveToNext()) {
            WritingPromptDAO mWritingPromptDAO = new WritingPromptDAO();
            // The indexes 0 and 1 follow the order of the projection passed to the query: title,
            // then content.
            mWritingPromptDAO.setTitle(cursor.getString(0));
            mWritingPromptDAO.setContent(cursor.getString(1));
            prompts.add(mWritingPromptDAO);
        }
        cursor.close();
        return prompts;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Apply each version step in turn; version 2 added the first-line prompts table
        for (int upgradeTo = oldVersion + 1; upgradeTo <= newVersion; upgradeTo++) {
            // Upgrading from 1 to 2 runs the loop once, with upgradeTo = 2, which creates only the
            // flwp table.
            switch (upgradeTo) {
                case 1:
                    onCreate(db);
                    break;
                case 2:
                    db.execSQL(SQL_CREATE_FLWP_ENTRIES);
                    break;

                default:
                    onCreate(db);
                    break;
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // When oldVersion is greater than newVersion, the loop starts above newVersion and runs
        // zero times; for example, going from 3 to 2 starts at 4. The schema is left as it is, and
        // SQLiteOpenHelper's default downgrade exception is not thrown.
        onUpgrade(db, oldVersion, newVersion);
    }


}
