/*
 * Shared base for the app's screen tests: one HR server per test class, with the settings the app
 * reads and its URL encoding installed before any screen opens. Helpers write the app's
 * preferences as set-up and sign-in would, open screens through Robolectric, then drive the main
 * looper until a condition holds or until every Volley request the app queued has finished.
 * Per-test hooks count requests, reset FileProvider's cache and register Picasso's provider; the
 * after hook cancels and stops the request queue, so no reply outlives its test.
 */
package com.obladex.hcmv2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obladex.hcmv2.controller.AppController;

import hrserver.HrServer;

import java.io.File;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part for the tests and the start: runs the stand-in HR server, gives the native-lib
 * stand-in its local settings (this server's addresses, a key made for this checkout), opens the
 * app's screens and waits for the server's replies. The tests run under RobolectricTestRunner.
 */
public abstract class AppHost {
    /** A key and IV made for this checkout's tests (not the app's). */
    static final String KEY = "checkout-local-test-key-20261215", IV = "local-test-iv-16";

    /**
     * One server for the whole class; tests that change its data must restore or clear it
     * themselves.
     */
    protected static HrServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is built from the app's values resource folder; start() returns the running
        // server.
        server = new HrServer(new File("src/main/res/values")).start();
        // These properties must be set before any screen opens, since the app reads them through
        // the native-lib getters.
        setting("getEnKey", KEY);
        setting("getIvKey", IV);
        setting("getGlobeUrl", server.url() + "/Global/CompanyLookup?code=");
        setting("getIdentityEnableUrl", server.url() + "/Global/IdentityEnabled?code=");
        setting("getLogopathHost", server.url() + "/");
        // The phone's internet: plain-HTTP calls to other hosts (the connectivity probe) reach the
        // stand-in server as their proxy; calls to 127.0.0.1 go direct.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // The stream handler factory can be set once per JVM, so later classes hit the catch
        // inside.
        phoneUrlEncoding();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A native-lib getter's answer, Base64 as the app decodes it. */
    static void setting(String getter, String value) {
        // The property name is "native-lib." plus the getter; e.g. getIvKey is read from
        // native-lib.getIvKey, holding the Base64 of the value's bytes in the platform charset.
        System.setProperty("native-lib." + getter, java.util.Base64.getEncoder().encodeToString(value.getBytes()));
    }

    static Context context() {
        // The application of the current test; Robolectric makes a new one per test.
        return RuntimeEnvironment.getApplication();
    }

    static String string(int id) {
        return context().getString(id);
    }

    static void pref(int key, String value) {
        // The key is a resource id whose string is the preference name; the value goes through the
        // same AppController call the app uses to save it.
        AppController.saveEncryptedPreference(string(key), value, context());
    }

    static String pref(int key) {
        return AppController.getPreference(string(key), context());
    }

    /** The preferences that company set-up leaves behind. */
    static void companySetUp() {
        pref(R.string.tag_is_code_company, "ACME");
        pref(R.string.tag_is_valid_company, "1");
        // The web-service and image base URLs both point at the test server, so every call the app
        // builds goes there.
        pref(R.string.tag_wservice_base_url, server.url());
        pref(R.string.tag_image_base_url, server.url());
        pref(R.string.tag_is_saml_enable_company, "false");
        pref(R.string.tag_is_identity_server_enable_company, "false");
        pref(R.string.tag_is_acr_value_idp, "-999");
        pref(R.string.tag_is_acr_value_tenant, "-999");
    }

    /** The preferences that company set-up, a sign-in by user name and the dashboard leave behind. */
    static void signedIn(String userName) throws Exception {
        companySetUp();
        // The employee is found by UserName; a missing one fails the test inside the server's
        // lookup.
        JSONObject employee = server.find("UserName", userName);
        JSONObject login = hrserver.StartApi.signedIn(server, employee);
        pref(R.string.tag_is_user_logged, "1");
        pref(R.string.tag_login_response, login.toString());
        // The token sits inside the login reply's miWebToken object.
        pref(R.string.tag_mi_token, login.getJSONObject("miWebToken").getString("AuthorizationToken"));
        pref(R.string.tag_employee_code, employee.getString("EmployeeCode"));
        pref(R.string.tag_employee_name, employee.getString("FirstName"));
        pref(R.string.tag_db_schema_code, login.getString("encryptDbSchemaCode"));
        pref(R.string.tag_permission_str, login.getString("permissionStr"));
        pref(R.string.tag_user_profile_image_path, employee.getString("ImagePath"));
        // Mobile rights and the performance template come from the server's shared data, not from
        // the employee.
        pref(R.string.tag_mobile_rights, server.data.getString("mobileRights"));
        JSONObject template = server.data.getJSONObject("performanceTemplate");
        pref(R.string.tag_performance_template_code, template.getString("TemplateCode"));
        pref(R.string.tag_performance_template_state, template.getString("TemplateState"));
        pref(R.string.tag_performance_template_start_date, template.getString("AppraisalStartDate"));
        pref(R.string.tag_performance_template_end_date, template.getString("AppraisalEndDate"));
    }

    static <T extends Activity> T open(Class<T> screen) {
        // The intent names only the screen and carries no extras.
        return open(screen, new Intent(context(), screen));
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs the activity through create, start, resume and becoming visible; settle
        // then waits for the replies to what it asked for while starting, so the returned screen
        // shows its first data.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        settle();
        return controller.get();
    }

    /** The screen that the activity starts next (once the server's reply has led to it), opened as the app would open it. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // peek leaves the intent in place while waiting; the get on the next line takes it off the
        // list.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent started = shadowOf(from).getNextStartedActivity();
        if (started == null || !started.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + started);
        }
        // The same intent is reused, so the extras the app put in reach the opened screen.
        return open(expected, started);
    }

    static void idle() {
        // Runs every task due now on the main looper, including reply callbacks Volley has posted
        // there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds (the server's reply has been delivered). */
    static void waitFor(BooleanSupplier condition) {
        // Gives up after 15 seconds by throwing AssertionError.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            idle();
            try {
                // The short sleep lets the server and Volley's network threads move on between
                // looper runs.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last run handles tasks that the awaited reply itself posted.
        idle();
    }

    /** The text of the latest toast (the app's CustomToast or a plain one), or null. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        if (toast.getView() != null) {
            // The app's custom toast shows its text in R.id.toast_txt; a custom view without it,
            // or no view, falls back to the plain text.
            TextView text = toast.getView().findViewById(R.id.toast_txt);
            if (text != null) return text.getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast and returns its text. */
    static String awaitToast() {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return toast();
    }

    /** Runs the action and returns the toast it leads to. */
    static String toastAfter(Runnable action) {
        // Clearing old toasts first keeps awaitToast from returning one shown before the action.
        ShadowToast.reset();
        action.run();
        return awaitToast();
    }

    /** The text of the screen's view, or null while the screen has no such view. */
    static String text(Activity screen, int id) {
        TextView view = screen.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** Sets the open time picker, presses its OK button and waits for the replies to the calls that the pick makes. */
    static void pickTime(int hour, int minute) {
        // The latest dialog must be a TimePickerDialog, otherwise this throws ClassCastException.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // Pressing OK calls the app's time-set listener; updateTime alone does not.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Every text that the screen shows, in layout order. */
    static List<String> texts(View root) {
        // Depth-first, so texts come in child order; a row with a name and a count gives, for
        // example, the name then "2".
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is GONE or INVISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons extend TextView, so their labels are collected too; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Clicks the dashboard tile that shows the label, once the menu has loaded. */
    static void tile(Activity dashboard, int label) {
        android.widget.GridView grid = dashboard.findViewById(R.id.gridviewDashboard);
        // A one-element array, because the lambda cannot assign a local variable; -1 means not
        // found yet.
        int[] at = {-1};
        waitFor(() -> {
            // Each poll builds every tile's view again from the adapter; with no adapter yet the
            // loop does nothing and waiting goes on, and if several tiles match, the last wins.
            for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                if (texts(grid.getAdapter().getView(i, null, grid)).contains(string(label))) at[0] = i;
            }
            return at[0] >= 0;
        });
        // The click goes through the grid's item click listener, with the position also passed as
        // the id.
        grid.performItemClick(grid.getAdapter().getView(at[0], null, grid), at[0], at[0]);
    }

    /** The rows that a RecyclerView's adapter binds, one view each, in order. */
    @SuppressWarnings("unchecked")
    static List<View> rows(androidx.recyclerview.widget.RecyclerView list) {
        // The cast from the wildcard adapter type is unchecked, hence the annotation.
        androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<View> out = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Each row gets a fresh holder rather than a laid-out child of the list, so this works
            // before any layout pass and covers rows off screen; clicks on these views still reach
            // the listeners the adapter sets while binding.
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.add(holder.itemView);
        }
        return out;
    }

    /** The app's requests of this test that are queued and not yet answered (nor dropped). */
    private static java.util.concurrent.atomic.AtomicInteger inFlight;

    @org.junit.Before
    public void countRequests() {
        // The listener counts into this test's own local counter, so a listener left on the queue
        // from an earlier test keeps changing that test's old counter, not the new one.
        java.util.concurrent.atomic.AtomicInteger open = inFlight = new java.util.concurrent.atomic.AtomicInteger();
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_QUEUED) open.incrementAndGet();
            if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_FINISHED) open.decrementAndGet();
        });
    }

    /** Lets the main looper run until every request that the app has made has had its reply delivered. */
    static void settle() {
        // Needs countRequests to have run first; requests queued while waiting raise the count, so
        // chains of calls are waited out as well.
        waitFor(() -> inFlight.get() == 0);
    }

    /**
     * A test may end while the screen's requests are still in flight: their replies would land in
     * the main looper, which the next test shares, and change the old screen there. Each test ends
     * with the app's request queue cancelled (Volley drops a cancelled request's reply) and stopped.
     */
    @org.junit.After
    public void stopRequests() {
        com.android.volley.RequestQueue queue = AppController.getInstance().getRequestQueue();
        // The predicate matches every request, so nothing queued is delivered afterwards.
        queue.cancelAll(request -> true);
        queue.stop();
    }

    /** Robolectric installs no content providers: the image loader's (PicassoProvider) is set up as the merged manifest would. */
    @org.junit.Before
    public void imageLoader() {
        // Without the provider, Picasso has no context to build its default instance from.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    /**
     * Each test is a fresh start of the app, but FileProvider keeps the storage paths of the first
     * start in a static cache, while Robolectric gives each test its own storage folders.
     */
    @org.junit.Before
    public void freshFileProvider() throws Exception {
        // A private static field reached by reflection; if the library renames it,
        // NoSuchFieldException fails every test here.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** A Monday after today: leave days that are sure to be working days. */
    static final LocalDate MONDAY = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY));

    /** A leave of Annual type on working days from the first day, queued for the manager 1002 as the app submits it; approved or still pending. */
    static JSONObject appliedLeave(String code, LocalDate first, int days, boolean approved) throws Exception {
        // Days are written as date in HrServer.MDY plus "-full", joined by commas: 2 days give
        // "d1-full,d2-full" with d2 one day after d1; weekends are not skipped, so from MONDAY up
        // to 5 days stay working days.
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < days; i++) list.append(i == 0 ? "" : ",").append(first.plusDays(i).format(HrServer.MDY)).append("-full");
        // Dates use ISO form with midnight time; for one day start and end are equal, since end
        // adds days - 1.
        String start = first + "T00:00:00", end = first.plusDays(days - 1) + "T00:00:00";
        // LeaveDayList is an array holding one comma-joined string, not one entry per day.
        String form = new JSONObject().put("EmployeeCode", code).put("LeaveYear", first.getYear()).put("LeaveTypeCode", 1)
                .put("LeaveTypeName", "Annual").put("LeaveReasonName", "Vacation").put("NoOfDays", days).put("Remarks", "Family trip")
                .put("StartDate", start).put("EndDate", end).put("AttachedDocument", "").put("LeaveDayList", new org.json.JSONArray().put(list.toString()))
                .put("IsHourly", false).put("FromTime", "00:00").put("ToTime", "00:00").put("HourString", "00:00")
                .put("HourlyFromDate", start).put("HourlyToDate", end).toString();
        // Module 2 and object 20 are also the ids the tests open the leave pending list with.
        JSONObject request = hrserver.ApprovalApi.addRequest(server, code, 2, 20, form, 1, "1002");
        // A decision of "A" approves it at once; otherwise the request stays pending for 1002.
        if (approved) hrserver.ApprovalApi.decide(server, request, "A");
        return request;
    }

    /**
     * The phone's HTTP stack percent-encodes what a URL may not hold raw (a quote, a space, a
     * brace...), while the JVM's sends it as it is and the stand-in server's HTTP parser refuses the
     * request. Plain-HTTP URLs are encoded as the phone sends them (set once for the JVM).
     */
    private static void phoneUrlEncoding() {
        try {
            // Built before the factory is installed, so it keeps the JVM's default http handler;
            // new URL(plain, spec) below takes that handler because the protocols match, so the
            // factory is not called again and does not recurse.
            java.net.URL plain = new java.net.URL("http://127.0.0.1/");
            // Returning null for other protocols leaves their default handlers in place.
            java.net.URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") ? null : new java.net.URLStreamHandler() {
                @Override
                protected java.net.URLConnection openConnection(java.net.URL url) throws java.io.IOException {
                    return new java.net.URL(plain, encoded(url.toString())).openConnection();
                }

                @Override
                protected java.net.URLConnection openConnection(java.net.URL url, java.net.Proxy proxy) throws java.io.IOException {
                    // The proxy is passed on, so calls to other hosts still go through the server
                    // as proxy.
                    return new java.net.URL(plain, encoded(url.toString())).openConnection(proxy);
                }
            });
        } catch (Error | java.io.IOException alreadySet) {
            // Set by an earlier test class.
        }
    }

    private static String encoded(String url) {
        StringBuilder out = new StringBuilder();
        // Works on UTF-8 bytes: "a b" becomes "a%20b" and "é" becomes "%C3%A9"; '%' is kept, so
        // sequences already encoded pass through unchanged.
        for (byte b : url.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            // Covers control characters and space, DEL and every non-ASCII byte, and the listed
            // characters.
            if (c <= ' ' || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) out.append(String.format("%%%02X", b & 0xff));
            else out.append(c);
        }
        return out.toString();
    }
}
