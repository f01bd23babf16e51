/*
 * Stores scanned checks and their purchased items in a local SQLite database, and reads them back
 * as display strings or as a shared export file. onCreate builds two tables: items, with name,
 * count, price, time and category, and checks, whose parameters column is unique. Each public
 * method opens the database through the helper, does one insert or query, and closes it before
 * returning, so calls share no open connection. The static context set by the constructor is used
 * only by exportItems to find the cache directory and start the send activity.
 */
package com.valvilin.fnschecks;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DatabaseHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "checks";

    // Table names
    private static final String TABLE_ITEMS = "items";
    private static final String TABLE_CHECKS = "checks";

    // Table column names
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_COUNT = "count";
    private static final String KEY_PRICE = "price";
    private static final String KEY_PARAMETERS = "parameters";
    private static final String KEY_TIME = "time";
    private static final String KEY_CATEGORY = "category";
    private static final String CSV_SEPARATOR = "\t";
    /**
     * Static, so every instance shares it and the most recently constructed handler decides which
     * application context exportItems uses.
     */
    private static Context context;

    public DatabaseHandler(Context applicationContext) {
        super(applicationContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = applicationContext.getApplicationContext();
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is INTEGER PRIMARY KEY, so SQLite fills it in when addItem omits it; time is TEXT, so
        // listItems orders rows by string comparison.
        String CREATE_ITEMS_TABLE = "CREATE TABLE " + TABLE_ITEMS + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_NAME + " TEXT,"
                + KEY_COUNT + " REAL,"
                + KEY_PRICE + " REAL,"
                + KEY_TIME + " TEXT, "
                + KEY_CATEGORY + " TEXT" +")";
        db.execSQL(CREATE_ITEMS_TABLE);

        // The unique constraint on parameters makes a second insert of the same barcode string
        // fail; SQLiteDatabase.insert then returns -1 instead of throwing, and addCheck ignores
        // the result.
        String CREATE_CHECK_TABLE = "CREATE TABLE " + TABLE_CHECKS + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_PARAMETERS + " TEXT unique,"
                + KEY_TIME + " TEXT" + ")";
        db.execSQL(CREATE_CHECK_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    // Adding new item
    public void addItem(Item item) {
        Log.d("Database handler", "Add item: " + item.toString());
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, item.getName());
        values.put(KEY_COUNT, item.getCount());
        values.put(KEY_PRICE, item.getPrice());
        values.put(KEY_TIME, item.getTime());
        values.put(KEY_CATEGORY, item.getCategory());

        // Inserting Row
        db.insert(TABLE_ITEMS, null, values);
        db.close(); // Closing database connection
    }

    // Check queried
    public boolean checkQueried(String parameters){
        Log.d("Database handler", "Is check queried: " + parameters.toString());

        String selectQuery = "SELECT * FROM " + TABLE_CHECKS + " WHERE " + KEY_PARAMETERS + " =?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{parameters});
        // With the unique constraint at most one row can match, so this is true exactly when a
        // checks row with this string exists.
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        db.close();
        return exists;
    }

    // Listing checks
    public ArrayList<String> listChecks(){
        Log.d("Database handler", "List checks");
        String columns[] = new String[] {KEY_ID, KEY_TIME};
        ArrayList<String> checks = new ArrayList<String>();

        SQLiteDatabase db = this.getReadableDatabase();

        // Only the time column is read below; ordering by id descending lists the most recently
        // inserted checks first.
        Cursor cursor = db.query(TABLE_CHECKS, columns, null, null, null, null, KEY_ID + " DESC");
        String name;

        if (cursor != null ) {
            if  (cursor.moveToFirst()) {
                do {
                    name = cursor.getString(cursor.getColumnIndex(KEY_TIME));
                    checks.add(name);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();
        return checks;
    }

    // Adding check
    public void addCheck(Check check) {
        Log.d("Database handler", "Add check: " + check.toString());
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PARAMETERS, check.getParameters());
        values.put(KEY_TIME, check.getTime());

        // Inserting Row
        db.insert(TABLE_CHECKS, null, values);
        db.close(); // Closing database connection
    }

    // Listing items
    public ArrayList<String> listItems(){
        Log.d("Database handler", "List checks");
        String columns[] = new String[] {KEY_NAME, KEY_COUNT, KEY_PRICE, KEY_CATEGORY};
        ArrayList<String> items = new ArrayList<String>();

        SQLiteDatabase db = this.getReadableDatabase();

        // Each row becomes name, total and category separated by spaces, where total is count
        // times price: count 2 and price 45.5 give "Milk 91.0 dairy".
        Cursor cursor = db.query(TABLE_ITEMS, columns, null, null, null, null, KEY_TIME + " DESC");
        String name;

        if (cursor != null ) {
            if  (cursor.moveToFirst()) {
                do {
                    name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
                    Float count = cursor.getFloat(cursor.getColumnIndex(KEY_COUNT));
                    Float price = cursor.getFloat(cursor.getColumnIndex(KEY_PRICE));
                    String category = cursor.getString(cursor.getColumnIndex(KEY_CATEGORY));
                    items.add(name + " " + Float.toString(count * price) +" " + category);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();
        return items;
    }

    /**
     * Writes every row of the items table, header first, as tab-separated UTF-16LE text to a new
     * temporary .csv file in the external cache directory, then starts an ACTION_SEND activity
     * with it. With no rows the file holds only the byte order mark and nothing is sent; any
     * exception is logged and swallowed, so the caller gets no result.
     */
    public void exportItems(){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = null;
        BufferedOutputStream bos = null;
        try{
            Log.d("Database handler", "Export");
            c = db.rawQuery("select * from items", null);
            Log.d("Database handler", "Cursor obtained");
            File saveFile = File.createTempFile("items", ".csv", context.getExternalCacheDir());
            Log.d("Database handler", "File opened");
            bos = new BufferedOutputStream(new FileOutputStream(saveFile));
            // UTF-16LE byte order mark
            bos.write(new byte[]{(byte) 0xFF, (byte) 0xFE});
            int rowcount = c.getCount();
            int colcount = c.getColumnCount();
            if (rowcount > 0) {

                Log.d("Database handler", "Starting writing");
                c.moveToFirst();
                String temp = "";

                // Builds the header from the cursor's column names joined by tabs with no trailing
                // tab, e.g. id, name, count, price, time, category for the items table.
                for (int i = 0; i < colcount; i++) {
                    if (i != colcount - 1) {
                        temp += c.getColumnName(i) + CSV_SEPARATOR;
                    } else {
                        temp += c.getColumnName(i);
                    }
                }
                temp += "\n";

                // Each line is encoded as UTF-16LE without its own byte order mark, matching the
                // single mark written at the start of the file.
                bos.write(temp.getBytes("UTF-16LE"));
                for (int i = 0; i < rowcount; i++) {
                    c.moveToPosition(i);
                    temp = "";
                    for (int j = 0; j < colcount; j++) {
                        if (j != colcount - 1) {
                            // getString returns null for a NULL column, which the concatenation
                            // writes as the text null.
                            temp += c.getString(j) + CSV_SEPARATOR;
                        } else {
                            temp += c.getString(j);
                        }
                    }
                    temp += "\n";
                    bos.write(temp.getBytes("UTF-16LE"));
                }
                bos.flush();
                Uri fileUri = Uri.fromFile(saveFile);
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Экспорт списка покупок");
                sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                sendIntent.setType("text/html");
                // The context is an application context, not an activity, and starting an activity
                // from it requires FLAG_ACTIVITY_NEW_TASK.
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(sendIntent);
                Log.d("Database handler", "Finished writing");
            }
        }
        catch (Exception e)  {
            // Errors from the query, file creation, writing or the activity start all end up here
            // and are only logged.
            Log.d("Database handler", e.toString());
        }
        finally {
            try {
                // Closing here runs whether or not writing succeeded; then the cursor and finally
                // the database are closed.
                if (bos != null) bos.close();
            } catch (IOException ioe) {
                Log.d("Database handler", ioe.toString());
            }
            if (c != null) c.close();
        }
        db.close();
    }
}
