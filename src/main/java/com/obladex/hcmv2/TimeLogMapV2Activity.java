/*
 * Shows the address of the device's last known position on the Time screen. onCreate checks the
 * company setting and the fine-location permission, and asks for the permission when needed. A
 * grant from either path leads to fetchAddress, which picks a location and queues it for
 * FetchAddressIntentService together with a ResultReceiver. The service's answer comes back to
 * AddressResultReceiver on the main thread and is written into addressText.
 */
package com.obladex.hcmv2;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;

import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.gps.FetchAddressIntentService;

/**
 * The dashboard's Time screen. When the company captures locations
 * (tag_is_location_capture_enable_company "true"), the device's last known location is turned
 * into an address by FetchAddressIntentService and shown. With the fake GPS check on
 * (tag_is_fake_gps_check_enable_company "true"), a mock location is not used.
 */
public class TimeLogMapV2Activity extends CheckAppIdentityEnableActivity {

    TextView addressText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_log_map_v2);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }

        addressText = (TextView) findViewById(R.id.txtTlmAddress);

        // With location capture off, nothing is requested and addressText keeps its layout text.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_location_capture_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                fetchAddress();
            } else {
                // Request code 100 is what onRequestPermissionsResult matches, and the address is
                // then fetched from there.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // An empty grantResults, as when the request is cancelled, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fetchAddress();
            } else {
                addressText.setText(getResources().getString(R.string.no_location_data_provided));
            }
        }
    }

    /**
     * Sends the last known location (GPS first, then network) to FetchAddressIntentService. A
     * missing location, or a mock one under the fake GPS check, goes as none, and the service
     * answers with its no-location message.
     */
    void fetchAddress() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only cached fixes are read and no new fix is requested, so both providers can give null
        // on a device with no recent location.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        // A mock location is dropped only when the fake GPS check is on; with the check off, the
        // mock position is sent like any other.
        if (location != null && location.isFromMockProvider() && AppController.getPreference(getResources().getString(R.string.tag_is_fake_gps_check_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            location = null;
        }

        Intent intent = new Intent(this, FetchAddressIntentService.class);
        // The receiver's handler is on the main looper, so onReceiveResult runs on the UI thread
        // and can set the text directly.
        intent.putExtra("com.obladex.hcm15.RECEIVER", new AddressResultReceiver(new Handler(Looper.getMainLooper())));
        intent.putExtra("com.obladex.hcm15.LOCATION_DATA_EXTRA", location);
        // JobIntentService needs the same job id, here 12, for all work queued to one service
        // class.
        JobIntentService.enqueueWork(this, FetchAddressIntentService.class, 12, intent);
    }

    /**
     * Shows what FetchAddressIntentService sends back: the address (result 0) or its error message
     * (result 1), both under the service's RESULT_DATA_KEY key.
     */
    class AddressResultReceiver extends ResultReceiver {

        AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // The result code is not checked: the address and the error message are both shown as
            // they come.
            addressText.setText(resultData.getString("com.obladex.hcm15.RESULT_DATA_KEY"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
