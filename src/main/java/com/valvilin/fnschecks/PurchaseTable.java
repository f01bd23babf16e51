/*
 * Shows each string from DatabaseHandler.listItems as one plain text row, such as Milk 99.8 dairy;
 * the list is read once in onCreate.
 */
package com.valvilin.fnschecks;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

/**
 * Lists the stored purchased items.
 */
public class PurchaseTable extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                new DatabaseHandler(this).listItems()));
    }
}
