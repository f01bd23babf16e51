package com.valvilin.fnschecks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;

import java.util.ArrayList;

/**
 * Main activity demonstrating how to pass extra parameters to an activity that
 * reads barcodes.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "BarcodeMain";

    /**
     * Used to recognise the capture result in onActivityResult.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;

    private TextView statusMessage;

    private CompoundButton useFlash;

    /**
     * Initializes the UI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        statusMessage = findViewById(R.id.status_message);
        useFlash = findViewById(R.id.use_flash);

        findViewById(R.id.read_barcode).setOnClickListener(this);
    }

    /**
     * Called when a view has been clicked.
     */
    @Override
    public void onClick(View v) {
        // Either the button or its icon starts a scan.
        if (v.getId() == R.id.read_barcode  || v.getId() == R.id.scan_button_icon) {

            // launch barcode activity.
            Intent intent = new Intent(this, BarcodeCaptureActivity.class);
            // The flash choice reaches the capture activity under the key "UseFlash".
            intent.putExtra("UseFlash", useFlash.isChecked());

            startActivityForResult(intent, RC_BARCODE_CAPTURE);
        }
    }

    // Открыть таблицу чеков
    public void listChecks(View v){
        Log.d(TAG, "Start listing checks");
        Intent intent = new Intent(this, ChecksTable.class);
        startActivity(intent);
    }

    // Открыть таблицу покупок
    public void listPurchase(View v){
        Log.d(TAG, "Start listing purchase");
        Intent intent = new Intent(this, PurchaseTable.class);
        startActivity(intent);
    }
    // Экспорт
    public void export(View v){
        // The export runs on the calling thread, which here is the UI thread.
        DatabaseHandler db = new DatabaseHandler(this);
        db.exportItems();
    }

    /**
     * Called when an activity you launched exits, giving you the requestCode
     * you started it with, the resultCode it returned, and any additional
     * data from it.  The <var>resultCode</var> will be
     * {@link #RESULT_CANCELED} if the activity explicitly returned that,
     * didn't return any result, or crashed during its operation.
     * <p/>
     * <p>You will receive this call immediately before onResume() when your
     * activity is re-starting.
     * <p/>
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     * @see #startActivityForResult
     * @see #createPendingResult
     * @see #setResult(int)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_BARCODE_CAPTURE) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    // All scanned values are handed to the service in a single intent.
                    ArrayList<String> barCodes = data.getStringArrayListExtra("Barcode");
                    Intent queryData = new Intent(this, QueryCheck.class);
                    queryData.putExtra(QueryCheck.PARAMETERS, barCodes);
                    Log.d(TAG, "Start query");
                    // Returns at once; the network queries run inside QueryCheck.
                    this.startService(queryData);
                    // This number counts every scanned value passed on, before the service skips
                    // the ones already stored.
                    statusMessage.setText("Новых чеков: " + barCodes.size());
                    Log.d(TAG, "Barcode count: " + barCodes.size());
                } else {
                    statusMessage.setText(R.string.barcode_failure);
                    Log.d(TAG, "Нет новых чеков");
                }
            } else {
                statusMessage.setText(String.format(getString(R.string.barcode_error),
                        CommonStatusCodes.getStatusCodeString(resultCode)));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
