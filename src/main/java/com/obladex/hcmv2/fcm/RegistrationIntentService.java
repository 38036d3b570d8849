/*
 * Registers this device's Firebase token with the app's web service in the background.
 * enqueueRegistration queues the work, and onHandleWork asks Firebase for the current token
 * asynchronously. Unless the stored base URL is exactly "-999/", it then sends a PUT with a JSON
 * body holding the employee code, platform "Android" and the token. Failures of the token task,
 * the JSON build or the request are dropped, with no retry.
 */
package com.obladex.hcmv2.fcm;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.core.app.JobIntentService;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationIntentService extends JobIntentService {

    /**
     * JobIntentService needs one fixed job id per service class, so every enqueue for this class
     * must use 11.
     */
    public static void enqueueRegistration(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, RegistrationIntentService.class, 11, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        PreferenceManager.getDefaultSharedPreferences(this);

        try {
            AppController.getWserviceBaseUrl(getApplicationContext());

            // onHandleWork returns once the listener is attached; the registration itself runs
            // later in onComplete.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    if (!task.isSuccessful()) {
                        task.getException();
                        return;
                    }
                    // Reached only after a successful task; a failed one returns above without
                    // registering.
                    String token = task.getResult().getToken();

                    try
                    {
                        boolean isAllow = false;
                        String hub_path = AppController.getWserviceBaseUrl(getApplicationContext());

                        // Only the exact string "-999/" blocks the request; any other base URL
                        // lets it through.
                        if (hub_path.equals("-999/")) {
                            isAllow = false;
                        }else{
                            isAllow = true;
                        }

                        if (isAllow) {
                            JSONObject obj = new JSONObject();
                            obj.put("EmployeeCode", AppController.getPreference(getResources().getString(R.string.tag_employee_code), getApplicationContext()));
                            obj.put("Platform", "Android");
                            // putOpt skips a null value, so a null token leaves DeviceToken out of
                            // the body rather than sending null.
                            obj.putOpt("DeviceToken", token);

                            // Endpoint is the base URL followed by the registration path resource.
                            String url = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_notification_registration);

                            ApiRequests.putJson(getApplicationContext(), url, obj, new ResultListener() {
                                @Override
                                public void onSuccess(Object obj) {
                                    obj.toString();
                                }

                                @Override
                                public void onError(Object obj) {

                                }
                            });
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

}
