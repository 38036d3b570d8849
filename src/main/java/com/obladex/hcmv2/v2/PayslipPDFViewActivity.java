/*
 * Lets the user choose a payslip type, year and month, asks the backend for that payslip and shows
 * the returned PDF in a PDFView. A tap on the request text starts a chain of requests. For the
 * first type it runs checkPayslipAllowed, then loadPayslipDetails(false), then fetchPayslipFile,
 * then renderPdfWithPermission and renderPdf. Other types start at loadPayslipDetails(true). When
 * the identity-server preference is "true", each request step first runs
 * performActionWithFreshTokens and stores a changed access token. The steps share payYear,
 * payMonth, payslipType, payslipId, pdfBytes and one progressDialog, which the first step shows
 * and a later step or a failure dismisses.
 */
package com.obladex.hcmv2.v2;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.obladex.hcmv2.R;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.team.custom.ProgressDialogHelper;
import com.obladex.hcmv2.utils.CustomToast;
import com.shockwave.pdfium.PdfDocument;

import java.util.Calendar;
import java.util.List;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the three PDFView listener interfaces so renderPdf can register this activity for
 * page-change, load-complete and page-error callbacks.
 */
public class PayslipPDFViewActivity extends CheckAppIdentityEnableActivity implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {

    private AppController appController;

    private PDFView pdfView;

    /**
     * Renders the PDF.
     */
    private void renderPdf(byte[] data) {
        // Builds a configurator over the in-memory bytes and opens at pageNumber. That is the last
        // page reported by onPageChanged, so a newly requested slip opens at the page index where
        // the previous one was left. This activity receives the page, load and page-error
        // callbacks, pages get a scroll handle and spacing of 10, and load() starts rendering,
        // after which loadComplete runs.
        PDFView.Configurator configurator = pdfView.fromBytes(data);
        configurator.defaultPage(pageNumber);
        configurator.onPageChange(PayslipPDFViewActivity.this);
        configurator.enableAnnotationRendering(true);
        configurator.onLoad(PayslipPDFViewActivity.this);
        configurator.scrollHandle(new com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle(PayslipPDFViewActivity.this));
        configurator.spacing(10);
        configurator.onPageError(PayslipPDFViewActivity.this);
        configurator.load();
    }

    /**
     * Selectors read by the listeners in onCreate. monthLayout holds the month selector and is
     * hidden for types other than the first.
     */
    private Spinner yearSpinner, monthSpinner, typeSpinner;
    private RelativeLayout monthLayout;
    private TextView requestText;

    /**
     * Query values shared by checkPayslipAllowed and loadPayslipDetails. payYear is replaced with
     * the current year in onCreate. payMonth is 1-based and becomes 0 when a type without months
     * is chosen.
     */
    private int payYear = 0;
    private int payMonth = 1;
    private int typeIndex = 0;
    private ProgressDialog progressDialog = null;
    /**
     * Filled by loadPayslipDetails from "PayslipId" and read by fetchPayslipFile, so the details
     * request must succeed before the file is fetched.
     */
    private String payslipId = "";
    /**
     * Index of the last page shown, kept across loads and used as the default page of the next
     * render.
     */
    private Integer pageNumber = 0;
    /**
     * Starts as "PAY", the code the type listener assigns for position 0, so a request made before
     * any change matches the first type.
     */
    private String payslipType = "PAY";

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payslip_pdfview);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The back arrow enabled here raises android.R.id.home, which onOptionsItemSelected
        // handles by finishing.
        if (actionBar != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }


        // appController is assigned only when this preference is "true". Every later use sits
        // behind the same check, so it is null otherwise.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            appController = ((AppController) getApplication());
        }

        monthLayout = findViewById(R.id.monthLay);
        typeSpinner = findViewById(R.id.spinnerType);
        yearSpinner = findViewById(R.id.spinnerYear);
        monthSpinner = findViewById(R.id.spinnerMonth);
        requestText = findViewById(R.id.txt_request);
        pdfView = findViewById(R.id.pdfView);
        pdfView.setBackgroundColor(Color.WHITE);

        // Matches years[0] built below, the entry the year spinner shows first, so payYear is
        // consistent even before the year listener fires.
        payYear = Calendar.getInstance().get(Calendar.YEAR);

        final String[] months = getResources().getStringArray(R.array.pdf_pay_slip_months);
        final String[] types = getResources().getStringArray(R.array.pdf_pay_slip_types);
        // Drop-down rows are recoloured with clr_payslip_mode. isEnabled returns true for each
        // position, so every entry can be chosen. The month and year adapters below follow the
        // same pattern.
        ArrayAdapter<String> TypeAdapter = new ArrayAdapter<String>(this, R.layout.spinner_payslip_gray_transparent, types) {

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(ContextCompat.getColor(
                        getContext(), R.color.clr_payslip_mode));
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                return true;
            }
        };
        TypeAdapter.setDropDownViewResource(R.layout.spinner_payslip_dropdown_item);
        typeSpinner.setAdapter(TypeAdapter);

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Positions 0 to 3 map to the slipType codes sent to the server. Any other
                // position keeps the previous code while still updating typeIndex.
                typeIndex = position;
                if (position == 0) {
                    payslipType = "PAY";
                } else if (position == 1) {
                    payslipType = "BON";
                } else if (position == 2) {
                    payslipType = "TAX";
                } else if (position == 3) {
                    payslipType = "EA";
                }

                // Only the first type is monthly. Choosing it shows the month row and resets both
                // payMonth and the spinner to the first month so they agree. Any other type hides
                // the row and sends month 0.
                if (typeIndex == 0) {
                    monthLayout.setVisibility(View.VISIBLE);
                    payMonth = 1;
                    monthSpinner.setSelection(0);
                } else {
                    monthLayout.setVisibility(View.GONE);
                    payMonth = 0;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<String> MonthsAdapter = new ArrayAdapter<String>(this, R.layout.spinner_payslip_gray_transparent, months) {

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(ContextCompat.getColor(
                        getContext(), R.color.clr_payslip_mode));
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                return true;
            }
        };
        MonthsAdapter.setDropDownViewResource(R.layout.spinner_payslip_dropdown_item);
        monthSpinner.setAdapter(MonthsAdapter);

        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Converts the zero-based position to the month number sent in queries. For
                // example, position 0 sends 1 and position 11 sends 12.
                payMonth = position + 1;
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Five labels, newest first. If the current year is Y, the entries are Y, Y-1, Y-2, Y-3
        // and Y-4.
        final String[] years = new String[5];
        int startYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 0; i < 5; i++) {
            years[i] = Integer.toString(startYear - i);
        }
        ArrayAdapter<String> YearsAdapter = new ArrayAdapter<String>(this, R.layout.spinner_payslip_gray_transparent, years) {

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(ContextCompat.getColor(
                        getContext(), R.color.clr_payslip_mode));
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                return true;
            }
        };
        YearsAdapter.setDropDownViewResource(R.layout.spinner_payslip_dropdown_item);
        yearSpinner.setAdapter(YearsAdapter);

        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Parses the chosen label back to a number. Labels come from Integer.toString, so
                // parsing cannot fail.
                payYear = Integer.parseInt(years[position]);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        requestText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Hidden until the next document finishes loading. loadComplete makes it visible again.
                pdfView.setVisibility(View.INVISIBLE);
                // Only the first type goes through checkPayslipAllowed, which shows the loader
                // that the later steps reuse. Other types call loadPayslipDetails(true) so that
                // step shows the loader itself.
                if (typeIndex == 0) {
                    if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {

                        // Gets a fresh token before the first request. On failure an error toast
                        // is shown and the chain stops, so pdfView stays invisible. On success the
                        // access token is written to the encrypted preference only when it differs
                        // from the stored value.
                        appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException ex) {

                                if (ex != null) {
                                    new CustomToast(PayslipPDFViewActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                } else {

                                    if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), PayslipPDFViewActivity.this).equals(accessToken)) {
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                    }

                                    checkPayslipAllowed();
                                }
                            }
                        });
                    } else {
                        checkPayslipAllowed();
                    }
                } else {
                    if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {

                        appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException ex) {

                                if (ex != null) {
                                    new CustomToast(PayslipPDFViewActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                } else {

                                    if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), PayslipPDFViewActivity.this).equals(accessToken)) {
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                    }

                                    loadPayslipDetails(true);
                                }
                            }
                        });
                    } else {
                        loadPayslipDetails(true);
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's home arrow closes the activity. All other items go to the superclass.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void checkPayslipAllowed() {
        // Query values are appended without encoding. For example, with the first type, a chosen
        // year Y and the third month, the query ends in
        // slipType=PAY&payPeriodYear=Y&payPeriodMonth=3.
        String serURL = AppController.getWserviceBaseUrl(
                getApplicationContext())
                + getResources().getString(R.string.ser_check_payslip_pdf_allow)
                + "?employeeCode="
                + AppController.getPreference(getResources().getString(R.string.tag_employee_code), PayslipPDFViewActivity.this)
                + "&slipType=" + payslipType
                + "&payPeriodYear=" + payYear
                + "&payPeriodMonth=" + payMonth;

        // Skips showing a dialog once the activity is finishing. progressDialog then keeps its
        // previous value, and the later dismiss checks test it for null.
        if (!this.isFinishing()) {
            progressDialog = ProgressDialogHelper.show(PayslipPDFViewActivity.this);
        }
        // The response must hold a boolean "Success". True continues to loadPayslipDetails(false),
        // which keeps this dialog open. False dismisses the dialog and shows the request-error
        // toast.
        ApiRequests.getJsonWithAuth(this, serURL, null, new ResultListener() {
            @Override
            public void onSuccess(Object response) {

                try {
                    JSONObject object = (JSONObject) response;

                    if (object.getBoolean("Success")) {
                        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {

                            // Refreshes tokens again before the details request, because time has
                            // passed since the refresh done on tap.
                            appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                                @Override
                                public void execute(String accessToken, String idToken, AuthorizationException ex) {

                                    if (ex != null) {
                                        if (!PayslipPDFViewActivity.this.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        }
                                        new CustomToast(PayslipPDFViewActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                    } else {

                                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), PayslipPDFViewActivity.this).equals(accessToken)) {
                                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                        }

                                        loadPayslipDetails(false);
                                    }
                                }
                            });
                        } else {
                            loadPayslipDetails(false);
                        }
                    } else {
                        if (!PayslipPDFViewActivity.this.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        new CustomToast(PayslipPDFViewActivity.this, getString(R.string.pdf_pay_slip_request_error), "e");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object error) {
                // A failed check only dismisses the loader, with no toast.
                if (!PayslipPDFViewActivity.this.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });

    }

    /**
     * showLoader is true only when this is the first step of the chain. When it is called from
     * checkPayslipAllowed, the dialog is already showing and stays up until fetchPayslipFile
     * finishes.
     */
    private void loadPayslipDetails(boolean showLoader) {

        String serURL =
                AppController.getWserviceBaseUrl(getApplicationContext())
                        + getResources().getString(R.string.ser_payslip_pdf_view_details)
                        + "?year=" + payYear
                        + "&month=" + payMonth
                        + "&employeeCode=" + AppController.getPreference(getResources().getString(R.string.tag_employee_code), PayslipPDFViewActivity.this)
                        + "&slipType=" + payslipType;

        if (showLoader) {
            if (!this.isFinishing()) {
                progressDialog = ProgressDialogHelper.show(PayslipPDFViewActivity.this);
            }
        }
        ApiRequests.getJsonWithAuth(this, serURL, null, new ResultListener() {
            @Override
            public void onSuccess(Object response) {

                try {
                    JSONObject object = (JSONObject) response;
                    // Stores the id before the token refresh because fetchPayslipFile reads it
                    // from the field, not from a parameter.
                    payslipId = object.getString("PayslipId");

                    if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {

                        appController.identityManager.getAuthState().performActionWithFreshTokens(appController.authService, new AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken, String idToken, AuthorizationException ex) {

                                if (ex != null) {
                                    if (!PayslipPDFViewActivity.this.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                    }
                                    new CustomToast(PayslipPDFViewActivity.this, getResources().getString(R.string.token_refresh_failed), "e");
                                } else {

                                    if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), PayslipPDFViewActivity.this).equals(accessToken)) {
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                    }

                                    fetchPayslipFile();
                                }
                            }
                        });
                    } else {
                        fetchPayslipFile();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Object error) {

                // Any request failure, including a slip that does not exist for the chosen period,
                // dismisses the loader and shows the no-payslip toast.
                if (!PayslipPDFViewActivity.this.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                new CustomToast(PayslipPDFViewActivity.this, getString(R.string.pdf_pay_slip_no_payslip), "e");
            }
        });
    }

    /**
     * Holds the decoded document between fetchPayslipFile and renderPdf, which may run later from
     * onRequestPermissionsResult.
     */
    byte[] pdfBytes;

    private void fetchPayslipFile() {

        // Uses the same resource path as the details request, but with only payslipId as the query
        // parameter.
        String serUR12 =
                AppController.getWserviceBaseUrl(getApplicationContext())
                        + getResources().getString(R.string.ser_payslip_pdf_view_details)
                        + "?payslipId=" + payslipId;

        ApiRequests.getJsonWithAuth(this, serUR12, null, new ResultListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject object = (JSONObject) response;

                    // "FileContent" is Base64 text. Base64.DEFAULT accepts standard alphabet input
                    // with line breaks, and the decoded bytes replace any earlier document.
                    String fileContent = object.getString("FileContent");
                    pdfBytes = Base64.decode(fileContent, Base64.DEFAULT);
                    renderPdfWithPermission();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after renderPdfWithPermission returns, whether rendering started or a
                // permission prompt is pending. The loader therefore ends the chain in both cases,
                // and also after a JSON error.
                if (!PayslipPDFViewActivity.this.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

            @Override
            public void onError(Object error) {
                // A failed file request only dismisses the loader, with no toast, and pdfView
                // stays hidden.
                if (!PayslipPDFViewActivity.this.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    void renderPdfWithPermission(){
        // Rendering waits for READ_EXTERNAL_STORAGE. When it has to be requested,
        // onRequestPermissionsResult renders pdfBytes once the user answers, granted or not, since
        // the bytes are already in memory.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The request code passed here must equal the value onRequestPermissionsResult checks,
            // or the pending bytes would never be rendered.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 42042);
            return;
        }

        renderPdf(pdfBytes);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes pass through to the superclass only and trigger no render.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The bytes are already in memory, so they render whatever the result.
        if(requestCode == 42042) {
            renderPdf(pdfBytes);
        }
    }

    @Override
    public void onPageChanged(int page, int pageCount) {

        // Saved so the next renderPdf call opens at this index through defaultPage.
        pageNumber = page;
    }

    /**
     * Errors on single pages are ignored. Other pages still display and loadComplete still runs.
     */
    @Override
    public void onPageError(int page, Throwable t) {

    }

    @Override
    public void loadComplete(int nbPages) {

        // Reveals the view that was hidden when the request started. The metadata call and outline
        // walk run before it, on the loaded document.
        pdfView.getDocumentMeta();
        addOutlineItems(pdfView.getTableOfContents(), "-");
        pdfView.setVisibility(View.VISIBLE);
    }

    /**
     * Walks the bookmark tree depth-first. Each level down passes an indent one "-" longer, so the
     * children of top-level bookmarks receive "--". Bookmarks without children end the recursion,
     * and an empty list returns immediately.
     */
    public void addOutlineItems(List<PdfDocument.Bookmark> items, String indent) {
        for (PdfDocument.Bookmark o : items) {
            if (o.hasChildren()) {
                addOutlineItems(o.getChildren(), indent + "-");
            }
        }
    }
}
