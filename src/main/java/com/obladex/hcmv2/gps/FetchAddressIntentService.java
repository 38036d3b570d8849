/*
 * Turns a device location into address text for a caller waiting on a ResultReceiver, running as
 * queued background work. onHandleWork reads the receiver and the location from the intent and
 * first asks the platform Geocoder for one address. Only if that finds something does it request
 * the same coordinates from a web geocoding service and parse the JSON reply. The parsed address
 * line, country and city are sent with code 0, and every failure path sends code 1 with a message
 * and empty country, city and postal code.
 */
package com.obladex.hcmv2.gps;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.security.SecureDownloader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchAddressIntentService extends JobIntentService {
    /**
     * Set anew at the start of each onHandleWork; sendResult reads it, so it must be assigned
     * before any result is sent.
     */
    protected ResultReceiver resultReceiver;

    @Override
    public void onDestroy() {
    }

    /**
     * Packs the message, country, city and postal code under fixed string keys, which the
     * receiving side must read by the same names, then delivers them with the given code (0 for
     * success, 1 for failure in this class).
     */
    private void sendResult(int resultCode, String message, String country, String locality, String postalCode) {
        Bundle bundle = new Bundle();
        bundle.putString("com.obladex.hcm15.RESULT_DATA_KEY", message);
        bundle.putString("com.obladex.hcm15COUNTRY" , country);
        bundle.putString("com.obladex.hcm15CITY" , locality);
        bundle.putString("com.obladex.hcm15POSTAL_CODE" , postalCode);
        resultReceiver.send(resultCode, bundle);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        String errorMessage = "";
        String address = "";

        // Without a receiver no result can be delivered, so the work ends after logging and the
        // caller hears nothing.
        resultReceiver = intent.getParcelableExtra("com.obladex.hcm15.RECEIVER");
        if (resultReceiver == null) {
            Log.wtf("FetchAddressIS", "No receiver received. There is nowhere to send the results.");
            return;
        }

        Location location = intent.getParcelableExtra("com.obladex.hcm15.LOCATION_DATA_EXTRA");
        if (location == null) {
            errorMessage = getString(R.string.no_location_data_provided);
            Log.wtf("FetchAddressIS", errorMessage);
            sendResult(1, errorMessage , "","","");
            return;
        }

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;

        try {
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    1                       );
        } catch (IOException ioException) {
            // An IOException (network or other I/O problem) or an IllegalArgumentException
            // (coordinates out of range) leaves addresses null, so the empty check below sends the
            // message chosen here.
            errorMessage = getString(R.string.service_not_available);
        } catch (IllegalArgumentException illegalArgumentException) {
            errorMessage = getString(R.string.invalid_lat_long_used);
            String invalidLocation = errorMessage + ". Latitude = " + location.getLatitude() + ", Longitude = " + location.getLongitude();
        }

        // An empty list with no exception means nothing was found, so only then does the generic
        // no-address message fill the still-empty errorMessage.
        if (addresses == null || addresses.size()  == 0) {
            if (errorMessage.isEmpty()) {
                errorMessage = getString(R.string.no_address_found);
            }
            sendResult(1, errorMessage , "","","");
        } else {
            Address addrObj = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<String>();
            for(int i = 0; i < addrObj.getMaxAddressLineIndex(); i++) {
                addressFragments.add(addrObj.getAddressLine(i));
            }
            String loc = getString(R.string.address_found) + addrObj.getSubLocality() + " City " + addrObj.getLocality();

            // Requests the same latitude and longitude from the web service, with the API key read
            // from a string resource.
            String strReturnedAddress = "https://maps.googleapis.com/maps/api/geocode/json?latlng="+ location.getLatitude() +"," +location.getLongitude() +"&sensor=false&key=" + getResources().getString(R.string.google_timezone_key);
            // Create an instance of SecureDownloader class


            SecureDownloader sd = new SecureDownloader("", "GET");

            String json = sd.request(
                    strReturnedAddress,
                    "GET",
                    null,
                    null,
                    null
            );
            // A null or empty body is reported as the service being unavailable.
            if (json == null || json.equals("")) {
                sendResult(1, getString(R.string.service_not_available), "","","");
                return;
            }

            try {
                JSONObject jObject = new JSONObject(json);
                JSONArray results_array = jObject.getJSONArray("results");
                // Only the first result is used; an empty results array makes getJSONObject(0)
                // throw JSONException, which is handled below as no address found.
                JSONObject arr = results_array.getJSONObject(0);
                JSONArray arr_AddressArray = arr.getJSONArray("address_components");
                int length = arr_AddressArray.length();

                // Defaults before the scan: country comes from the last component and city from
                // the third, so a reply with fewer than three components throws and ends in the
                // failure result.
                String country = arr_AddressArray .getJSONObject(length-1).getString("long_name");
                String city = arr_AddressArray  .getJSONObject(2).getString("long_name");
                String postCode = "";
                String prev = "";
                // Example with components 12 (street_number), Main St (route), Springfield
                // (locality), USA (country) and 12345 (postal_code): address becomes "12, Main St,
                // Springfield", country USA and city Springfield.
                for (int i = 0; i < length; i++) {
                    String current = arr_AddressArray.getJSONObject(i).getString("long_name");
                    // Only a repeat of the immediately preceding long_name is skipped; the same
                    // name appearing further apart is added again.
                    if(prev.equals(current)) {
                        // duplicate, ignore and move on
                        continue;
                    }

                    prev=current;

                    // Types are matched by substring on the array's JSON text, so a type such as
                    // sublocality also matches locality and overwrites city; the later match wins.
                    if(arr_AddressArray.getJSONObject(i).getJSONArray("types").toString().contains("country")) {
                        country = arr_AddressArray.getJSONObject(i).getString("long_name");
                    } else if(arr_AddressArray.getJSONObject(i).getJSONArray("types").toString().contains("locality")) {
                        city = arr_AddressArray.getJSONObject(i).getString("long_name");
                    }
                    // country and postal code are left out of the address string
                    if((arr_AddressArray.getJSONObject(i).getJSONArray("types").toString().contains("country"))
                            || (arr_AddressArray.getJSONObject(i).getJSONArray("types").toString().contains("postal_code"))) {
                    } else {
                        // add to address string
                        if (i != 0) {
                            address = address +  ", " + arr_AddressArray.getJSONObject(i).getString("long_name");
                        } else {
                            address = arr_AddressArray.getJSONObject(i).getString("long_name");
                        }
                    }
                }

                sendResult(0,address, country, city, postCode);

            } catch (JSONException e) {
                e.printStackTrace();
                // Any missing key or index in the reply ends here as a failure with the no-address
                // message.
                sendResult(1, getString(R.string.no_address_found), "","","");
            }

        }
    }
}
