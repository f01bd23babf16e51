/*
 * Checks MainActivity's buttons under Robolectric: that the package's launch intent opens it, that
 * both scan buttons start BarcodeCaptureActivity with the flash checkbox's state, that the list
 * buttons open tables showing DatabaseHandler's rows, and that export sends the stored items as a
 * file. Rows are written straight through a DatabaseHandler on the activity's context before the
 * button is clicked.
 */
package com.valvilin.fnschecks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.valvilin.fnschecks");
        // Proves the manifest's launcher entry points at MainActivity, not just that the class can
        // be built.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private static String[] shown(ListActivity table) {
        ListAdapter adapter = table.getListAdapter();
        // Reads rows back through the adapter, so the test sees exactly the strings the table
        // shows.
        String[] rows = new String[adapter.getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = (String) adapter.getItem(i);
        }
        return rows;
    }

    @Test
    public void startAndScanClicks() {
        MainActivity main = launch();
        assertTrue(main.findViewById(R.id.status_message) instanceof TextView);

        main.findViewById(R.id.scan_button_icon).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(BarcodeCaptureActivity.class.getName(), scan.getComponent().getClassName());
        // With the checkbox left unticked the extra is false; the default true makes this fail if
        // the extra were missing.
        assertFalse(scan.getBooleanExtra("UseFlash", true));

        ((CheckBox) main.findViewById(R.id.use_flash)).setChecked(true);
        main.findViewById(R.id.read_barcode).performClick();
        scan = shadowOf(main).getNextStartedActivity();
        assertEquals(BarcodeCaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertTrue(scan.getBooleanExtra("UseFlash", false));
    }

    @Test
    public void listChecksNewestFirst() {
        MainActivity main = launch();
        DatabaseHandler db = new DatabaseHandler(main);
        db.addCheck(new Check("fn=1&i=1&fp=1", "Продукты"));
        db.addCheck(new Check("fn=2&i=2&fp=2", "Аптека"));

        main.findViewById(R.id.list_checks).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        ChecksTable table = Robolectric.buildActivity(ChecksTable.class, list).setup().get();
        // The second check added is listed first, and a row shows only the description.
        assertArrayEquals(new String[]{"Аптека", "Продукты"}, shown(table));
    }

    @Test
    public void listPurchases() {
        MainActivity main = launch();
        new DatabaseHandler(main).addItem(new Item("Milk", 2.0f, 49.9f, "2019-12-20", "dairy"));

        main.findViewById(R.id.list_purchase).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        PurchaseTable table = Robolectric.buildActivity(PurchaseTable.class, list).setup().get();
        // The row is name, count times price (2 × 49.9 = 99.8) and category.
        assertArrayEquals(new String[]{"Milk 99.8 dairy"}, shown(table));
    }

    @Test
    public void exportSendsItemsFile() throws Exception {
        MainActivity main = launch();
        main.findViewById(R.id.export).performClick();
        // With no items, export starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        new DatabaseHandler(main).addItem(new Item("Хлеб", 2.0f, 45.5f, "2019-12-20", "Хлеб"));
        main.findViewById(R.id.export).performClick();
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(main.getExternalCacheDir(), file.getParentFile());
        byte[] bytes = Files.readAllBytes(file.toPath());
        // FF is the first byte of the UTF-16LE byte-order mark, so the text is decoded from offset
        // 2.
        assertEquals((byte) 0xFF, bytes[0]);
        // Tab-separated with a header row; the count 2.0f is written as 2 and the first item gets
        // id 1.
        assertEquals("id\tname\tcount\tprice\ttime\tcategory\n1\tХлеб\t2\t45.5\t2019-12-20\tХлеб\n",
                new String(bytes, 2, bytes.length - 2, StandardCharsets.UTF_16LE));
    }
}
