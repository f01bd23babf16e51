/*
 * Shows each string that DatabaseHandler.listChecks returns as one plain text row; the list is
 * read once in onCreate and not refreshed while the screen is open.
 */
package com.valvilin.fnschecks;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

/**
 * Lists the stored checks, newest first.
 */
public class ChecksTable extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                new DatabaseHandler(this).listChecks()));
    }
}
