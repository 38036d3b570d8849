/*
 * Shows a splash screen with six drawn triangle ribbons and an optional stored company logo, then
 * waits for internet connectivity before choosing the next screen. On each connected event it
 * checks the installer package and the signing-certificate hash against values from native
 * methods. It then runs a chain of server calls: a user-status check and a token refresh, an
 * identity-enabled lookup, an activity log and an update check. The chain ends on the notice board
 * or dashboard, the login screen or the company-connection screen. Routing reads string
 * preferences through AppController, where "-999" marks an unset value and "1" marks a valid
 * company or a logged-in user.
 */
package com.obladex.hcmv2;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import com.obladex.hcmv2.appauth.AuthLauncher;
import com.obladex.hcmv2.appauth.AuthStateManager;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.noticeboard.NoticeBoardActivity;
import com.obladex.hcmv2.noticeboard.NoticeBoardItem;
import com.obladex.hcmv2.utils.CryptoHelper;
import com.obladex.hcmv2.utils.CustomToast;
import com.obladex.hcmv2.utils.DateUtils2;
import com.squareup.picasso.Picasso;

import io.reactivex.disposables.Disposable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.NoSuchPaddingException;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AuthReadyListener so onAuthReady can continue startup with a supplied
 * AuthorizationService and AuthStateManager, following the same success path as refreshToken.
 */
public class SplashActivity extends Activity implements AuthLauncher.AuthReadyListener {
    static {
        // The static initializer runs when the class loads, so the library is in place before
        // onCreate and before any of the native getters below are called.
        System.loadLibrary("native-lib");
    }
    ImageView companyLogo;
    TextView internetCheckText;
    private ImageView ribbonTopLeft, ribbonMiddleLeft, ribbonBottomLeft, ribbonTopRight, ribbonMiddleRight, ribbonBottomRight;
    private TextView versionText;
    private AppController controller;
    /**
     * Set from the release-check response in checkForUpdate. showUpdateDialog reads them
     * afterwards to pick its texts, so the dialog must only be built after these are assigned.
     */
    boolean forceUpdate = false;
    boolean recommendUpdate = false;
    /**
     * Filled from the "LatestVersion" and "ForceVersion" fields of the same response as the two
     * flags.
     */
    String latestVersion, forceVersion;
    /**
     * Holds the connectivity stream. Each onResume replaces it and onDestroy disposes it, so at
     * most one observer drives the startup chain at a time.
     */
    private Disposable subscription;

    /**
     * Returns true when startActivity found a handler. It returns false only for
     * ActivityNotFoundException, which lets openPlayStore fall through to its next URL form.
     */
    private boolean startIfResolvable(Intent intent) {
        try {
            startActivity(intent);
            // we did resolve this intent
            return true;
        } catch (ActivityNotFoundException e) {
            // we did not resolve this intent
            return false;
        }
    }

    /**
     * Tries three URL forms for the same package in order: the market scheme, then the https store
     * page, then the http page. Only the first two are guarded by startIfResolvable.
     */
    private void openPlayStore(String packageName) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        // Try Google play
        if (!this.startIfResolvable(intent)) {
            // Market (Google play) app seems not installed, let's try to open a webbrowser
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            if (!this.startIfResolvable(intent)) {
                // Well if this also fails, fall back to the plain http link
                this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() runs after the default back handling, so pressing back closes the splash rather
        // than leaving it in the task.
        finish();
    }

    /**
     * Returns Base64 text. onResume decodes it and passes the result to isInstalledFromStore as
     * the installer package prefix.
     */
    public native String getplayID();
    /**
     * Returns true only when the installer package name is known and starts with packageID. A
     * sideloaded install, or any Throwable from the lookup, leaves the name null and gives false.
     * Because this is a prefix test, packageID "com.example" accepts both "com.example" and
     * "com.example.store".
     */
    public static boolean isInstalledFromStore(Context context, String packageID) {
        String installerPackageName = null;
        try {
            installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Throwable t)
        {
        }
        return installerPackageName != null && installerPackageName.startsWith(packageID);
    }
    /**
     * Returns 0 when any signing certificate's digest, Base64-encoded with DEFAULT flags, equals
     * sigKey exactly. Otherwise it returns 1, including when an exception is thrown. The "SHA"
     * algorithm is SHA-1: its 20-byte digest encodes to 28 characters, and DEFAULT appends a
     * newline, so sigKey must carry that trailing newline to match.
     */
    public static int verifySignature(Context context, String sigKey) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                byte[] signatureBytes = signature.toByteArray();


                // A fresh digest is made for each certificate so no bytes carry over between
                // comparisons.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                final String currentSignature = Base64.encodeToString(md.digest(), Base64.DEFAULT);

                // A null sigKey throws NullPointerException here; the catch below turns it into 1.
                if(sigKey.equals(currentSignature))
                    return 0;

            }
        } catch (Exception e) {
            return 1;
        }
       // Reached when no certificate matched, including when the signatures array is empty.
       return 1;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ribbonTopLeft = (ImageView) findViewById(R.id.imagel);
        ribbonMiddleLeft = (ImageView) findViewById(R.id.imagel1);
        ribbonBottomLeft = (ImageView) findViewById(R.id.imagel2);

        ribbonTopRight = (ImageView) findViewById(R.id.imager);
        ribbonMiddleRight = (ImageView) findViewById(R.id.imager1);
        ribbonBottomRight = (ImageView) findViewById(R.id.imager2);

        // Each ribbon is drawn into its own 1000 by 1000 bitmap. The left ones point right, the
        // right ones point left, and the colours alternate down each side.
        drawLeftRibbon(ribbonTopLeft, "#5279cc", 1000, 1000);
        drawLeftRibbon(ribbonMiddleLeft, "#f57822", 1000, 1000);
        drawLeftRibbon(ribbonBottomLeft, "#5279cc", 1000, 1000);

        drawRightRibbon(ribbonTopRight, "#f57822", 1000, 1000);
        drawRightRibbon(ribbonMiddleRight, "#5279cc", 1000, 1000);
        drawRightRibbon(ribbonBottomRight, "#f57822", 1000, 1000);

        String tkn = AppController.getPreference(getResources().getString(R.string.tag_mi_token), getApplicationContext());

        // The device language, for example "en", is stored on every launch so later screens can
        // read the current code.
        String langCode = Locale.getDefault().getLanguage();
        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_user_language_code), langCode, getApplicationContext());

        companyLogo = (ImageView) findViewById(R.id.imgCompanyLogo);
        internetCheckText = (TextView) findViewById(R.id.txtInternetChk);
        versionText = (TextView) findViewById(R.id.versionName);
        try {
            // Flags 0 request only basic package info, which is enough for versionName.
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            versionText.setText(getResources().getString(R.string.app_version_name) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // When an auth configuration is stored (not "-999") but its JSON lacks an
            // "end_session_uri" value, or holds JSON null there, the app cache is cleared and the
            // process ends. A stored value that is not valid JSON throws JSONException, which is
            // caught, and startup continues.
            if (!AppController.getPreference(getResources().getString(R.string.tag_is_auth_config), getApplicationContext()).equals("-999") && new JSONObject(AppController.getPreference(getResources().getString(R.string.tag_is_auth_config), getApplicationContext())).isNull("end_session_uri")) {
                AppController.clearAppCache(getBaseContext());
                android.os.Process.killProcess(android.os.Process.myPid());
                // killProcess normally ends the process first. System.exit stops the VM if
                // execution gets this far.
                System.exit(1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty logo path is replaced by the "-999" marker, written straight to the default
        // SharedPreferences with a synchronous commit().
        if (AppController.getPreference(getResources().getString(R.string.tag_custom_logo_path), getApplicationContext()).isEmpty()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(getResources().getString(R.string.tag_custom_logo_path), "-999");
            editor.commit();
        }

        // A logo loads only for a stored path that is neither the marker nor empty.
        if (!AppController.getPreference(getResources().getString(R.string.tag_custom_logo_path), getApplicationContext()).equals("-999")) {
            if (AppController.getPreference(getResources().getString(R.string.tag_custom_logo_path), getApplicationContext()) != null && !AppController.getPreference(getResources().getString(R.string.tag_custom_logo_path), getApplicationContext()).isEmpty()) {
                // The bundled image serves as both placeholder and error image, so a failed
                // download still shows the default logo.
                Picasso.get().load(AppController.getPreference(getResources().getString(R.string.tag_custom_logo_path), getApplicationContext())).placeholder(R.drawable.img_login_obladex_new).error(R.drawable.img_login_obladex_new).into(companyLogo);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Only a non-null subscription whose isDisposed() is false is passed to dispose(). The field is then
        // cleared so a later call skips it.
        if ((subscription != null) && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
        }
        super.onDestroy();
    }

    /**
     * getEnKey and getIvKey return Base64 text that encryptString decodes into the key and IV
     * strings.
     */
    public native String getEnKey();

    public native String getIvKey();

    /**
     * Returns the expected certificate hash, which is compared with verifySignature's Base64
     * output without decoding.
     */
    public native String getSigKey();

    /**
     * Each resume starts a new connectivity observer. Every true value it emits reruns the
     * installer and signature checks and the startup chain.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The old observer is disposed first so two streams never navigate at once. The field is
        // not cleared here because it is reassigned on the next statement.
        if ((subscription != null) && !subscription.isDisposed()) {
            subscription.dispose();
        }
        // Connectivity is probed on the io scheduler and results arrive on the main thread, so the
        // callback may touch views and start activities.
        subscription = com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork.observeInternetConnectivity().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean connected) {
                        if (connected) {
                            internetCheckText.setVisibility(View.GONE);
                            String gKey = getSigKey();

                            // 0 means a certificate matched.
                            final int verRes = verifySignature(SplashActivity.this, gKey);
                            // The decoded bytes become a String with the platform default charset.
                            byte[] playdata = Base64.decode(getplayID().getBytes(), Base64.DEFAULT);
                            String pID = new String(playdata);
                            // the app must come from the expected installer and carry the expected signature
                            if(!isInstalledFromStore(SplashActivity.this, pID))
                            {
                                new CustomToast(SplashActivity.this, getResources().getString(R.string.message_valid_app), "e");
                            }
                            else if(verRes == 0)
                            {
                                // An identity-enabled company with a valid company and a logged-in
                                // user goes through refreshToken. refreshToken continues the chain
                                // itself on success, so this path returns early. An
                                // identity-enabled company without a logged-in user skips the user
                                // check and falls through to checkIdentityEnabled.
                                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                                    if (AppController.getPreference(getResources().getString(R.string.tag_is_valid_company), getApplicationContext()).equals("1") && AppController.getPreference(getResources().getString(R.string.tag_is_user_logged), getApplicationContext()).equals("1")) {
                                        // checkUserActive runs asynchronously, and the caller does
                                        // not wait for its answer before continuing.
                                        checkUserActive();
                                        // controller is assigned only on this branch.
                                        controller = (AppController) getApplication();
                                        refreshToken();
                                        return;
                                    }

                                } else {
                                    // Companies without the identity server check the user status
                                    // and then continue the same chain below.
                                    checkUserActive();
                                }
                                // Starts the identity lookup, which leads to checkForUpdate.
                                // logActivity is sent independently alongside it.
                                checkIdentityEnabled();
                                logActivity();
                            }
                            else
                            {
                                new CustomToast(SplashActivity.this, getResources().getString(R.string.message_valid_app), "e");
                            }
                        } else {
                            // The message stays until the observer emits a connected value.
                            internetCheckText.setVisibility(View.VISIBLE);
                            internetCheckText.setText(getResources().getString(R.string.msg_no_internet));

                        }
                    }
                });

    }

    /**
     * performActionWithFreshTokens supplies the current access token or refreshes it when needed,
     * then calls back with either tokens or an AuthorizationException.
     */
    public void refreshToken() {
        AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
            @Override
            public void execute(String accessToken, String idToken, AuthorizationException ex) {
                if (ex != null) {
                    // An invalid grant (code 2002) logs the user out. Any other error only shows
                    // a toast, and navigation stops here.
                    if (ex.code == AuthorizationException.TokenRequestErrors.INVALID_GRANT.code) {
                        logoutAndShowLogin();
                    } else {
                        new CustomToast(SplashActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                    }
                } else {
                    // The token is written only when it differs from the stored one.
                    if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), SplashActivity.this).equals(accessToken)) {
                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                    }
                    // A successful refresh continues startup the same way as the non-identity path
                    // in onResume.
                    checkIdentityEnabled();
                    logActivity();
                }
            }
        });
    }

    /**
     * Routes onward after an optional release check. The check runs only when the web-service base
     * URL is longer than 10 characters. The same routing also runs when the check fails and when
     * no base URL is set: a valid company with a logged-in user goes to the notice board, a user
     * value of "-999" goes to login, a company that is not valid goes to the connection screen,
     * and any other user value starts nothing.
     */
    private void checkForUpdate() {
        if (AppController.getWserviceBaseUrl(getApplicationContext()).length() > 10) {
            // For version "2.6.0" the URL ends "?osType=android&version=2.6.0".
            String url = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_app_release_chk) + "?osType=android" + "&version=" + getAppVersionName(getApplicationContext());

            if (url.contains("https://")) {
                ApiRequests.getJsonWithAuth(getApplicationContext(), url, null, new ResultListener() {
                    @Override
                    public void onSuccess(Object result) {
                        JSONObject response = (JSONObject) result;
                        try {
                            // A missing or non-boolean field throws JSONException, which the catch
                            // below only prints, and then no screen is started.
                            forceUpdate = response.getBoolean("ForceUpdate");
                            recommendUpdate = response.getBoolean("RecommendUpdate");
                            forceVersion = response.getString("ForceVersion");
                            latestVersion = response.getString("LatestVersion");

                            // Either flag shows the update dialog, and navigation then waits for
                            // the user's choice in it.
                            if (forceUpdate || recommendUpdate) {
                                showUpdateDialog();

                            } else {
                                // "1" marks a company already connected.
                                if (AppController.getPreference(getResources().getString(R.string.tag_is_valid_company), getApplicationContext()).equals("1")) {
                                    if (AppController.getPreference(getResources().getString(R.string.tag_is_user_logged), getApplicationContext()).equals("1")) {
                                        openNoticeBoard();
                                    } else if (AppController.getPreference(getResources().getString(R.string.tag_is_user_logged), getApplicationContext()).equals("-999")) {
                                        Intent mI = new Intent(getApplicationContext(), LoginActivity.class);
                                        startActivity(mI);
                                        finish();
                                    }
                                } else {
                                    // A company that is not valid must be connected again before
                                    // login.
                                    Intent mI = new Intent(getApplicationContext(), FirstGlobalConnecterActivity.class);
                                    startActivity(mI);
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Object error) {
                        VolleyError volleyError = (VolleyError) error;

                        NetworkResponse response = volleyError.networkResponse;

                        // A failed release check does not block startup and routes exactly as a
                        // response with no update flags would.
                        if (AppController.getPreference(getResources().getString(R.string.tag_is_valid_company), getApplicationContext()).equals("1")) {
                            if (AppController.getPreference(getResources().getString(R.string.tag_is_user_logged), getApplicationContext()).equals("1")) {
                                openNoticeBoard();
                            } else if (AppController.getPreference(getResources().getString(R.string.tag_is_user_logged), getApplicationContext()).equals("-999")) {
                                Intent mI = new Intent(getApplicationContext(), LoginActivity.class);
                                startActivity(mI);
                                finish();
                            }
                        } else {
                            Intent mI = new Intent(getApplicationContext(), FirstGlobalConnecterActivity.class);
                            startActivity(mI);
                            finish();
                        }
                    }
                });
            } else {
                AppController.clearAppCache(getBaseContext());
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        } else {
            // With no usable base URL the release check is skipped and routing runs at once.
            if (AppController.getPreference(getResources().getString(R.string.tag_is_valid_company), getApplicationContext()).equals("1")) {
                if (AppController.getPreference(getResources().getString(R.string.tag_is_user_logged), getApplicationContext()).equals("1")) {
                    openNoticeBoard();
                } else if (AppController.getPreference(getResources().getString(R.string.tag_is_user_logged), getApplicationContext()).equals("-999")) {
                    Intent mI = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(mI);
                    finish();
                }
            } else {
                Intent mI = new Intent(getApplicationContext(), FirstGlobalConnecterActivity.class);
                startActivity(mI);
                finish();
            }
        }

    }

    /**
     * Returns Base64 text that checkIdentityEnabled decodes into the prefix of the lookup URL.
     */
    public native String getIdentityEnableUrl();

    /**
     * Unlike refreshToken, any token error here only shows a toast. An invalid grant does not log
     * the user out.
     */
    @Override
    public void onAuthReady(AuthorizationService request, AuthStateManager authStateManager) {
        authStateManager.getAuthState().performActionWithFreshTokens(request, new AuthState.AuthStateAction() {
            @Override
            public void execute(String accessToken, String idToken, AuthorizationException ex) {
                if (ex != null) {

                    new CustomToast(SplashActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                } else {
                    if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), SplashActivity.this).equals(accessToken)) {
                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                    }
                    checkIdentityEnabled();
                    logActivity();
                }

            }
        });
    }

    /**
     * Fetches the notice list and opens the notice board for the last item whose first attached
     * document has type "pdf", compared case-insensitively. If no item qualifies, or the request
     * fails, the dashboard opens instead.
     */
    void openNoticeBoard() {

        ApiRequests.getJsonArray(this, AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.set_get_notice_item), new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                JSONArray response = (JSONArray) result;
                JSONObject documentObj = null;
                JSONArray docArray;
                boolean isPDFAvailable = false;
                // Scans from the end of the array. With three items where item 2 is an image and
                // item 1 a PDF, item 1 opens.
                for (int m = response.length() - 1; m >= 0; m--) {
                    JSONObject jObject = null;
                    try {
                        // A malformed item, or one whose attachment array is empty, throws
                        // JSONException. The catch skips it, and the scan moves on to the previous
                        // item.
                        jObject = response.getJSONObject(m);

                        // "AttachedDocument" is a JSON array held as text, so it is parsed again
                        // here. Only element 0 is inspected.
                        docArray = new JSONArray(jObject.getString("AttachedDocument"));

                        documentObj = docArray.getJSONObject(0);
                        if (documentObj.getString("DocumentType").equalsIgnoreCase("pdf")) {
                            NoticeBoardItem item = new NoticeBoardItem(jObject.getInt("NoticeDocumentId"),
                                    jObject.getString("DocumentName"),
                                    jObject.getInt("NoticeDocumentTypeId"),
                                    jObject.getString("AttachedDocument"),
                                    documentObj.getString("DocumentType"),
                                    documentObj.getInt("DocumentId"),
                                    documentObj.getString("DocumentName"),
                                    jObject.getBoolean("RequiredConsents"),
                                    jObject.getBoolean("CustomAckMessage"),
                                    jObject.getString("AckMessage"));
                            isPDFAvailable = true;

                            Intent mI = new Intent(getApplicationContext(), NoticeBoardActivity.class);
                            // The id is passed as a String extra, for example "42".
                            mI.putExtra("NoticeDocumentId", "" + item.getNoticeDocumentId());
                            // These flags start the notice board in a new, cleared task so the
                            // splash and earlier screens are not returned to.
                            mI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mI.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(mI);
                            finish();

                            // Stops after the first match so only one screen is started.
                            break;
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                // Reached when the scan found no PDF notice, including for an empty array.
                if (!isPDFAvailable) {
                    Intent mI = new Intent(getApplicationContext(), DashboardActivity.class);
                    startActivity(mI);
                    finish();
                }
            }

            @Override
            public void onError(Object error) {
                Intent mI = new Intent(getApplicationContext(), DashboardActivity.class);
                startActivity(mI);
                finish();


            }
        });
    }

    /**
     * Draws a filled triangle with corners (0,0), (0,Height) and (Width,Height/2) into a fixed
     * 1000 by 1000 bitmap. With the 1000 passed by onCreate that is (0,0), (0,1000) and
     * (1000,500), a wedge pointing right from the left edge. Width and Height larger than 1000
     * would be clipped by the bitmap.
     */
    public void drawLeftRibbon(ImageView imgCanvas, String code, int Width, int Height) {
        Bitmap bitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        canvas.drawPaint(paint);

        // parseColor accepts forms such as "#5279cc" and throws IllegalArgumentException for text
        // it cannot parse.
        paint.setColor(Color.parseColor(code));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);

        Point point1_draw = new Point(0, 0);
        Point point2_draw = new Point(0, Height);
        Point point3_draw = new Point(Width, Height / 2);


        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        // A new Path starts at (0,0), so point1 is the implicit start and the last lineTo returns
        // to it before close().
        path.lineTo(point2_draw.x, point2_draw.y);
        path.lineTo(point3_draw.x, point3_draw.y);
        path.lineTo(point1_draw.x, point1_draw.y);
        path.close();

        canvas.drawPath(path, paint);
        imgCanvas.setImageBitmap(bitmap);
    }

    /**
     * Mirrors drawLeftRibbon. Translating the canvas by Width puts the origin on the right edge,
     * and the apex at -Width reaches back to the left. With 1000 the bitmap corners are (1000,0),
     * (1000,1000) and (0,500), a wedge pointing left.
     */
    public void drawRightRibbon(ImageView imgCanvas, String code, int Width, int Height) {
        Bitmap bitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(Width, 0);
        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        canvas.drawPaint(paint);

        // With FILL_AND_STROKE the 4-pixel stroke widens the filled shape by about 2 pixels on
        // each side.
        paint.setStrokeWidth(4);
        paint.setColor(Color.parseColor(code));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);

        Point point1_draw = new Point(0, 0);
        Point point2_draw = new Point(0, Height);
        Point point3_draw = new Point(-Width, Height / 2);

        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.lineTo(point2_draw.x, point2_draw.y);
        path.lineTo(point3_draw.x, point3_draw.y);
        path.lineTo(point1_draw.x, point1_draw.y);
        path.close();

        canvas.drawPath(path, paint);
        imgCanvas.setImageBitmap(bitmap);
    }

    /**
     * Clears the logged-in marker, the stored login response and the stored "user_id", then
     * replaces this screen with login.
     */
    private void logoutAndShowLogin() {
        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_user_logged), "-999", getApplicationContext());
        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_login_response), "", getApplicationContext());
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String savedText = mPrefs.getString("user_id", "");
        // The empty string is written only when a non-empty id is stored.
        if (!TextUtils.isEmpty(savedText))
            mPrefs.edit().putString("user_id", "").apply();
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            // For identity-enabled companies the stored auth state is replaced by a new one built
            // from currentState.getAuthorizationServiceConfiguration(). currentState.getLastRegistrationResponse() is copied over when it is non-null.
            AuthState currentState = AppController.identityManager.getAuthState();
            AuthState clearedState =
                    new AuthState(currentState.getAuthorizationServiceConfiguration());
            if (currentState.getLastRegistrationResponse() != null) {
                clearedState.update(currentState
                        .getLastRegistrationResponse());
            }
            AppController.identityManager.setAuthState(clearedState);
        }
        // finish() only schedules the close, so the startActivity call after it still runs.
        finish();
        Intent mI = new Intent(getApplicationContext(), LoginActivity.class);
        mI.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mI);

    }

    /**
     * Asks the server whether the current user is still active, and only when the base URL is
     * longer than 10 characters. An "IsActive" value of false logs the user out. A missing field
     * throws JSONException, which is printed, and nothing else happens.
     */
    void checkUserActive() {
        if (AppController.getWserviceBaseUrl(getApplicationContext()).length() > 10) {
            String wsUrl = AppController.getWserviceBaseUrl(this) + getResources().getString(R.string.ser_get_current_user_status);
            ApiRequests.getJsonWithAuth(this, wsUrl, null, new ResultListener() {
                @Override
                public void onSuccess(Object result) {
                    JSONObject response = (JSONObject) result;

                    try {
                        boolean userIsActive = response.getBoolean("IsActive");
                        if (!userIsActive)
                            logoutAndShowLogin();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Object error) {
                    VolleyError volleyError = (VolleyError) error;

                    NetworkResponse response = volleyError.networkResponse;
                    if (response != null && response.data != null) {
                        switch (response.statusCode) {
                            case 403:
                                try {
                                    JSONObject obj = new JSONObject(new String(response.data));
                                    String message = obj.getString("Message");
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                break;
                        }

                    }
                    // Only a NetworkError shows the internet warning; other errors are silent.
                    if (error instanceof NetworkError) {
                        new CustomToast(SplashActivity.this, getResources().getString(R.string.msg_internet_error), "w");
                    }
                    error.toString();

                }
            });
        }
    }

    /**
     * Returns the installed versionName. On NameNotFoundException it returns the fixed fallback
     * string instead, so the release-check URL always carries a version.
     */
    public String getAppVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "2.5.2";
        }
        return versionName;
    }

    /**
     * Posts a sign-in activity record for the splash page when a base URL longer than 10
     * characters is set. Neither the result nor the error changes navigation.
     */
    void logActivity() {
        if (AppController.getWserviceBaseUrl(getApplicationContext()).length() > 10) {
            String url = AppController.getWserviceBaseUrl(SplashActivity.this) + getResources().getString(R.string.ser_post_activity_logger);
            JSONObject parameters = new JSONObject();
            try {
                parameters.putOpt("ActivityType", "SIN");
                // putOpt skips a null value, so the "EmployeeCode" key is left out when the
                // preference returns null.
                parameters.putOpt("EmployeeCode", AppController.getPreference(getResources().getString(R.string.tag_employee_code), getApplicationContext()));
                parameters.putOpt("VisitedPage", "Splash");
                parameters.putOpt("IdentityCode", 0);
                parameters.putOpt("IpAddress", DateUtils2.getIpAddress(true));
                parameters.putOpt("DeviceType", "Mobile");
                parameters.putOpt("OS", "Android");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiRequests.postJson(this, url, parameters, new ResultListener() {
                @Override
                public void onSuccess(Object result) {
                    JSONObject result1 = (JSONObject) result;

                }

                @Override
                public void onError(Object error) {
                    VolleyError volleyError = (VolleyError) error;

                    NetworkResponse response = volleyError.networkResponse;

                }
            });
        }
    }

    /**
     * Looks up whether the identity server is enabled for the stored company code and decides
     * whether to continue to checkForUpdate or reset the session and restart the splash.
     */
    void checkIdentityEnabled() {
        // encryptString returns "" on failure, so the lookup then sends an empty company value.
        String companyCode = encryptString(AppController.getPreference(getResources().getString(R.string.tag_is_code_company), this));
        byte[] dataUrl = Base64.decode(getIdentityEnableUrl().getBytes(), Base64.DEFAULT);
        // Uri.encode percent-escapes any reserved characters in the ciphertext so it stays a
        // single query value. The decoded prefix must therefore end where that value begins.
        String url = new String(dataUrl) + Uri.encode(companyCode) + "&api-version=2.0";
        ApiRequests.getJson(this, url, null, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject response = (JSONObject) result;
                    // A missing or null "IdentityEnabled" counts as false.
                    boolean isIdentityEnabled = (!response.isNull("IdentityEnabled")) ? response.getBoolean("IdentityEnabled") : false;
                    // Three outcomes: enabled and already flagged locally leads to the update
                    // check. Enabled but not yet flagged resets the session and restarts. Disabled
                    // leads to the update check without changing the local flag.
                    if (isIdentityEnabled) {
                        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                            checkForUpdate();
                        } else {
                            // identity server was just enabled for the company: reset the session and restart
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_user_logged), "-999", getApplicationContext());
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_valid_company), "-999", getApplicationContext());
                            // The logo path is reset too, so the restarted splash shows the
                            // default logo.
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_custom_logo_path), "-999", getApplicationContext());
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_login_response), "", getApplicationContext());
                            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            String savedText = mPrefs.getString("user_id", "");
                            if (!TextUtils.isEmpty(savedText))
                                mPrefs.edit().putString("user_id", "").apply();
                            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                                AuthState currentState = AppController.identityManager.getAuthState();
                                AuthState clearedState =
                                        new AuthState(currentState.getAuthorizationServiceConfiguration());
                                if (currentState.getLastRegistrationResponse() != null) {
                                    clearedState.update(currentState
                                            .getLastRegistrationResponse());
                                }
                                controller.identityManager.setAuthState(clearedState);
                            }
                            // Setting the flag before restarting means the restarted splash takes
                            // the update-check branch once the server reports the identity server
                            // as enabled again.
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), "true", getApplicationContext());
                            finish();
                            // CLEAR_TOP with NEW_TASK starts a fresh splash that reruns onCreate
                            // and the whole check chain.
                            Intent mI = new Intent(getApplicationContext(), SplashActivity.class);
                            mI.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(mI);
                        }
                    } else {
                        checkForUpdate();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Object error) {


                VolleyError volleyError = (VolleyError) error;

                NetworkResponse response = volleyError.networkResponse;
                if (response != null && response.data != null) {
                    switch (response.statusCode) {
                        case 403:
                            try {
                                JSONObject obj = new JSONObject(new String(response.data));
                                String message = obj.getString("Message");
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            break;
                    }
                }
                if (error instanceof NetworkError) {
                    new CustomToast(SplashActivity.this, getResources().getString(R.string.msg_internet_error), "w");
                }
                error.toString();
                // A failed lookup still continues to checkForUpdate so startup is not left
                // waiting.
                checkForUpdate();
            }
        });
    }

    /**
     * Returns the ciphertext of text from CryptoHelper, or "" when any exception is thrown.
     */
    private String encryptString(String text) {
        String encrypted = "";
        try {
            CryptoHelper obj2 = new CryptoHelper();
            // The Base64-decoded bytes are turned into Strings with the platform default charset
            // before being handed to CryptoHelper.
            byte[] dataKey = Base64.decode(getEnKey().getBytes(), Base64.DEFAULT);
            byte[] dataIv = Base64.decode(getIvKey().getBytes(), Base64.DEFAULT);

            // The decoded key is passed through CryptoHelper.deriveKey with 31 before use. The IV
            // is used as decoded.
            String key = CryptoHelper.deriveKey(new String(dataKey), 31);
            String ivKey = new String(dataIv);
            encrypted = obj2.encrypt(text, key, ivKey);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encrypted;
    }

    // Shows the forced or recommended update dialog
    void showUpdateDialog() {
        // The dialog cannot be cancelled, so the back key and outside taps do not dismiss it.
        // Leaving the dialog takes a button.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.clr_dia_bg_shadow)));
        dialog.setContentView(R.layout.dialog_app_update);
        dialog.setCancelable(false);
        TextView msgText = (TextView) dialog.findViewById(R.id.txtMsg);
        TextView title = (TextView) dialog.findViewById(R.id.txtTitle);
        Button btnSbmt = (Button) dialog.findViewById(R.id.btnUpdate);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        ImageView img = (ImageView) dialog.findViewById(R.id.imageView1);

        // When both flags are true both blocks run, and the recommended-update texts, set last,
        // are the ones shown.
        if (forceUpdate) {
            title.setText(getResources().getString(R.string.lbl_force_update_tit) + " v - " + forceVersion);
            msgText.setText(getResources().getString(R.string.lbl_force_update_msg));
            btnSbmt.setText(getResources().getString(R.string.btn_app_update_now));
            btnCancel.setText(getResources().getString(R.string.btn_app_cancel));
        }

        if (recommendUpdate) {
            title.setText(getResources().getString(R.string.lbl_recommand_update_tit) + " v - " + forceVersion);
            msgText.setText(getResources().getString(R.string.lbl_recommand_update_msg));
            btnSbmt.setText(getResources().getString(R.string.btn_app_update_now));
            btnCancel.setText(getResources().getString(R.string.btn_app_later));
        }

        // Opens the store listing for this app's own package. The dialog and the splash stay open
        // behind it.
        btnSbmt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlayStore(getApplicationContext().getPackageName());
            }
        });

        // Cancel or Later dismisses the dialog and closes the splash without starting another
        // screen.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });


        dialog.show();
    }
}
