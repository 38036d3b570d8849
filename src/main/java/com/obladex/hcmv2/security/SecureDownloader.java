/*
 * Performs one HTTPS request off the main thread and hands the response text to a listener. The
 * constructor fixes the method, the URL and any JSON body or raw bytes, while execute supplies the
 * URL actually called. doInBackground maps the method onto request, which sends it with up to
 * three attempts and also sets an operation tag from the URL. onPostExecute passes the result,
 * that tag and the constructor's URL to the DownloadListener, and POST requests carry a key header
 * built from a native method.
 */
package com.obladex.hcmv2.security;

import android.os.AsyncTask;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * The type arguments mean execute takes URL strings (only the first is used), reports no progress,
 * and yields the response text.
 */
public class SecureDownloader extends AsyncTask<String,Void,String> {
    String method;
    String url;
    String body;
    String tag = "tag";
    byte[] data;
    /**
     * Written by request on the background thread and read by onPostExecute on the main thread, so
     * it holds the tag of the last request made.
     */
    String operation = "";
    static {
        // Loads the native library that backs getFaceAPIKey; it runs once when the class is first
        // used, before any request can call the native method.
        System.loadLibrary("native-lib");
    }
    /**
     * Used for GET, or for a POST that sends data, which this constructor leaves null.
     */
    public SecureDownloader(String url, String method) {
        this.url = url;
        this.method = method;
    }
    /**
     * The body is sent as JSON for POST, and as a PATCH body when the method is PUT.
     */
    public SecureDownloader(String url, String body, String method) {
        this.url = url;
        this.method = method;
        this.body = body;
    }
    /**
     * The raw bytes are what a POST without a body sends as application/octet-stream.
     */
    public SecureDownloader(String url, byte[] data, String body, String method) {
        this.url = url;
        this.data = data;
        this.body = body;
        this.method = method;
    }
    public String request(String urlString, String method, String putBody, String postBody, String data) {

        // Checks run in order and the first match wins, so a URL containing both amdoren and
        // verify gets amdoren. Three checks read the constructor's url field rather than
        // urlString, so they match on the field even when execute was given a different URL.
        if (urlString.contains("amdoren"))
            operation = "amdoren";
        else if (urlString.contains("timezone"))
            operation = "timezone";
        else if (this.url.contains("addfacetoperson"))
            operation = "addfacetoperson";
        else if (urlString.contains("detect"))
            operation = "detect";
        else if (urlString.contains("verify"))
            operation = "verify";
        else if (this.url.contains("createperson"))
            operation = "createperson";
        else if (this.url.contains("creategroup"))
            operation = "creategroup";
        else
            operation = "";
        HttpsURLConnection urlConnection = null;
        BufferedReader reader=null;
        // Up to three attempts. It returns on the first 2xx. After three non-2xx responses or
        // exceptions, the caller gets "" rather than null.
        for (int i = 0; i < 3; i++) {
            try {
                URL url_;
                url_ = new URL(urlString.trim());
                HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                // Initialising with three nulls makes the context use the platform's default key
                // managers, trust managers and random source.
                SSLContext sc = SSLContext.getInstance("SSL");
                sc.init(null, null, null);
                urlConnection = (HttpsURLConnection) url_.openConnection();
                // Connect and read each time out after 60 s, so three attempts can wait several
                // minutes before giving up.
                urlConnection.setConnectTimeout(60000);
                urlConnection.setReadTimeout(60000);
                HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
                urlConnection.setSSLSocketFactory(sc.getSocketFactory());
                urlConnection.setHostnameVerifier(hostnameVerifier);
                // A PUT from doInBackground takes this branch, and the request goes out as PATCH
                // with the JSON both in a data header and in the body.
                if (putBody != null) {
                    urlConnection.setRequestMethod("PATCH");
                    urlConnection.setRequestProperty("data", putBody);
                    urlConnection.addRequestProperty("Content-Type", "application/json");
                    DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                    wr.write(putBody.getBytes("UTF-8"));
                    wr.flush();
                    wr.close();
                }
                if (method.equalsIgnoreCase("PATCH") && putBody == null) {
                    urlConnection.setRequestMethod("PATCH");
                }
                if (postBody != null) {
                    urlConnection.setRequestMethod("POST");
                    urlConnection.addRequestProperty("Content-Type", "application/json");
                    // The native value is Base64-decoded before it is used as the header value;
                    // the same header is set for the raw-bytes POST below.
                    urlConnection.addRequestProperty("Ocp-Apim-Subscription-Key", new String(Base64.decode(getFaceAPIKey().getBytes(), Base64.DEFAULT)));
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                    wr.write(postBody.getBytes("UTF-8"));
                    wr.flush();
                    wr.close();
                }
                if (method.equalsIgnoreCase("POST") && postBody == null) {
                    urlConnection.setRequestMethod("POST");
                    urlConnection.addRequestProperty("Content-Type", "application/octet-stream");
                    urlConnection.addRequestProperty("Ocp-Apim-Subscription-Key", new String(Base64.decode(getFaceAPIKey().getBytes(), Base64.DEFAULT)));
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                    wr.write(this.data);
                    wr.flush();
                    wr.close();
                }
                if (method.equalsIgnoreCase("GET")) {
                    urlConnection.setRequestMethod("GET");
                    urlConnection.addRequestProperty("Content-Type", "application/json");
                }
                // The first getResponseCode call completes the request. The body is read line by
                // line with a newline appended after each, so a non-empty result ends with a
                // newline.
                if (urlConnection.getResponseCode() >= 200 && urlConnection.getResponseCode() < 300) {
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line = "";
                    StringBuilder input = new StringBuilder();
                    while ((line = reader.readLine()) != null){
                        input.append(line+"\n");
                    }
                    return input.toString();
                }
                // Error responses are read and discarded, then the request is retried.
                urlConnection.getErrorStream();
                reader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
                String line = "";
                StringBuilder input = new StringBuilder();
                while ((line = reader.readLine()) != null){
                    input.append(line+"\n");
                }
                line = "tamsin"+input.toString();
            } catch (MalformedURLException ex) {
                ex.getMessage();
                ex.printStackTrace();
            } catch (SocketTimeoutException ex) {
                ex.getMessage();
                ex.printStackTrace();
            } catch (UnknownHostException ex) {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            } catch (IOException ex) {
                ex.getMessage();
                ex.printStackTrace();
            } catch (KeyManagementException ex) {
                ex.printStackTrace();
            } catch (NoSuchAlgorithmException ex) {
                ex.printStackTrace();
            } finally {
                // Each attempt closes its reader and disconnects here, whether it returned, failed
                // or threw, so no connection is carried into the next attempt.
                try {
                    if (reader!=null)
                        reader.close();
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }
    @Override
    protected String doInBackground(String... strings) {
        String result = null;
        // The method is compared case-sensitively, so lowercase get, or any method other than GET,
        // POST or PUT, leaves the result null, and that null reaches the listener.
        if (this.method.equals("GET")) {
            result = this.request(strings[0], "GET", null, null, null);
        } else if (this.method.equals("POST")) {
            if (this.body == null)
                result = this.request(strings[0], "POST", null, null, null);
            else result = this.request(strings[0], "POST", null, this.body, null);
        } else {
            if (this.method.equals("PUT"))
                result = this.request(strings[0], "PUT", body, null, null);
        }
        return result;
    }
    @Override
    protected void onPostExecute(String s) {
        // The listener must be set before the task finishes. The URL passed is the constructor's
        // field, not the string given to execute.
        listener.onDownloadFinished(s,operation,this.url);
    }

    DownloadListener listener;
    public void setListener(DownloadListener listener){
        this.listener=listener;
    }
    public interface DownloadListener{
        public void onDownloadFinished(String s,String operation, String url);
    }

    /**
     * Implemented in native-lib, which the static block loads.
     */
    public native String getFaceAPIKey();
}
