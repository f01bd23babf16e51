/*
 * Runs as an IntentService that takes a list of scanned barcode strings, asks a web API about each
 * one not yet stored, and saves the returned purchase items and the check through DatabaseHandler.
 * Barcodes are handled one after another on the service's worker thread; a failure for one is
 * logged and the loop moves on to the next.
 */
package com.valvilin.fnschecks;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryCheck extends IntentService {
    /**
     * Extra key under which MainActivity passes the ArrayList of barcode strings.
     */
    public static final String PARAMETERS = "parameters";
    private static final String LOG_TAG = "Query check";

    public QueryCheck() {
        super("QueryCheck");
    }

    // Will be called asynchronously by Android
    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d(LOG_TAG, "Inside");

        String requestString, jsonString, time, name, check_description, category;
        Float count, price;
        ArrayList<String> barCodes;
        DatabaseHandler db = new DatabaseHandler(this);

        // Get all the barcodes
        barCodes = intent.getStringArrayListExtra(PARAMETERS);
        // Send one by one
        for (int codeIndex = 0; codeIndex < barCodes.size(); codeIndex ++){
            requestString = barCodes.get(codeIndex);
            // Reset for each barcode, so the log line below reports 0 or 1.
            int newChecks = 0;
            // A barcode already present in the checks table is skipped without a network request.
            if (!db.checkQueried(requestString)){
                try {
                    // The request URL is the base from the checks.api system property, or the
                    // default, with the raw barcode string appended unencoded.
                    URL url = new URL(System.getProperty("checks.api", "https://checks-api.example/check/") + requestString);
                    URLConnection urlc = url.openConnection();
                    urlc.setAllowUserInteraction(false);
                    urlc.setUseCaches(false);
                    urlc.setConnectTimeout(30000);
                    urlc.setReadTimeout(30000);
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
                    jsonString = "";
                    try {
                        while (true) {
                            String s = br.readLine();
                            if (s == null)break;
                            jsonString += s;
                        }
                    } finally {
                        br.close();
                    }
                    Log.d(LOG_TAG, jsonString);
                    try{
                        // Expected shape: an object with items, an array of [name, price, count,
                        // category] arrays, plus check_time and check_description strings.
                        JSONObject result = new JSONObject(jsonString);
                        JSONArray items = (JSONArray)result.get("items");
                        time = (String)result.get("check_time");
                        check_description = (String) result.get("check_description");
                        Log.d(LOG_TAG, time);
                        ArrayList<Item> parsedItems = new ArrayList<Item>();
                        for(int i = 0; i < items.length(); i++){
                            JSONArray itemRaw = (JSONArray)items.get(i);
                            name = (String)itemRaw.get(0);
                            price = ((Number)itemRaw.get(1)).floatValue();
                            // Price is element 1 and count element 2, the reverse of the Item
                            // constructor's count, price order.
                            count = ((Number)itemRaw.get(2)).floatValue();
                            category = (String)itemRaw.get(3);
                            Item item = new Item(name, count, price, time, category);
                            // Items are stored only once all of them have parsed, so a failure
                            // partway through stores none and the barcode can be asked again.
                            parsedItems.add(item);
                        }
                        for (Item item : parsedItems) db.addItem(item);
                        // Add the current barcode to the database
                        if (items.length() > 0){
                            // check_description is stored in the check's time field, which
                            // listChecks later returns as the row label.
                            Check check = new Check(requestString, check_description);
                            db.addCheck(check);
                            newChecks++;
                        }
                        Log.d(LOG_TAG, "Checks added: " + newChecks);
                    } catch (JSONException | ClassCastException je){
                        // Malformed JSON or a field of the wrong type lands here before any item
                        // is stored, and no check is recorded.
                        Log.d(LOG_TAG, je.toString());
                    }
                } catch (MalformedURLException mue) {
                    Log.d(LOG_TAG, mue.toString());
                } catch (IOException ioe) {
                    Log.d(LOG_TAG, ioe.toString());
                }
            }
        }
    }
}
