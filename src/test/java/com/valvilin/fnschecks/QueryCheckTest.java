/*
 * Runs the QueryCheck IntentService against a local ChecksApiServer, started once for the class on
 * a free port and made known through the checks.api system property, and checks what
 * DatabaseHandler lists afterwards. The cases cover new barcodes, a barcode already stored, and
 * receipts that leave no check stored.
 */
package com.valvilin.fnschecks;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import checksapi.ChecksApiServer;

@RunWith(RobolectricTestRunner.class)
public class QueryCheckTest {

    private static final String BREAD_MILK = "t=20191220T1530&s=140.90&fn=9289000100123456&i=1234&fp=987654321&n=1";
    private static final String ASPIRIN = "t=20191221T1005&s=120.00&fn=9289000100654321&i=77&fp=123456789&n=1";
    private static final String UNKNOWN = "t=20191223T1200&s=1.00&fn=1&i=2&fp=3&n=1";
    private static final String NO_ITEMS = "t=20191222T0900&s=0.00&fn=9289000100111111&i=5&fp=555555555&n=1";

    private static HttpServer server;

    @BeforeClass
    public static void startChecksApi() throws Exception {
        // Port 0 lets the system pick a free port, read back from the server's address.
        server = ChecksApiServer.start(0, "stubs/checksapi/receipts.txt");
        System.setProperty("checks.api", "http://127.0.0.1:" + server.getAddress().getPort() + "/check/");
    }

    @AfterClass
    public static void stopChecksApi() {
        // Stopped and the property cleared after the class so later test classes don't reach a
        // closed port.
        server.stop(0);
        System.clearProperty("checks.api");
    }

    private static DatabaseHandler query(String... barcodes) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QueryCheck.class)
                .putExtra(QueryCheck.PARAMETERS, new ArrayList<String>(Arrays.asList(barcodes)));
        // handleIntent calls onHandleIntent on the test thread, so the rows are written when query
        // returns; each call opens a fresh DatabaseHandler on the same application.
        Robolectric.buildIntentService(QueryCheck.class, intent).create().handleIntent();
        return new DatabaseHandler(RuntimeEnvironment.getApplication());
    }

    private static List<String> sorted(List<String> rows) {
        // listItems order isn't asserted, so rows are sorted first.
        Collections.sort(rows);
        return rows;
    }

    @Test
    public void newBarcodesStoreChecksAndItems() {
        DatabaseHandler db = query(BREAD_MILK, ASPIRIN);
        assertEquals(Arrays.asList("Аптека на Садовой", "Продукты, ул. Ленина 5"), db.listChecks());
        assertEquals(Arrays.asList("Аспирин 120.0 Здоровье", "Молоко 49.9 Молочное", "Хлеб 91.0 Хлеб"),
                sorted(db.listItems()));
    }

    @Test
    public void storedBarcodeIsNotAskedAgain() {
        query(ASPIRIN);
        // ASPIRIN, stored by the first query and repeated twice here, still gives a single check
        // and item.
        DatabaseHandler db = query(ASPIRIN, ASPIRIN);
        assertEquals(Arrays.asList("Аптека на Садовой"), db.listChecks());
        assertEquals(Arrays.asList("Аспирин 120.0 Здоровье"), db.listItems());
    }

    @Test
    public void unknownReceiptOrNoItemsStoresNoCheck() {
        DatabaseHandler db = query(UNKNOWN, NO_ITEMS, ASPIRIN);
        assertEquals(Arrays.asList("Аптека на Садовой"), db.listChecks());
        assertEquals(Arrays.asList("Аспирин 120.0 Здоровье"), db.listItems());
    }
}
