/*
 * Shows the meal choices for a chosen meal type and lets the employee submit one as today's meal
 * request. Loading is a chain of callbacks: onCreate fetches meal types, their arrival fills the
 * spinner and fetches meals for the first type, the meals' arrival fetches today's existing
 * request for that type, and that result marks the requested meal and renders the grid. Before
 * each request, when the identity-server preference is "true", tokens are refreshed first and a
 * changed access token is stored. mealTypes, meals, selectedTypeIndex and selectedMealIndex are
 * shared by the callbacks, the row click handler and the submit path, so a submit uses whatever
 * the latest load and click left there.
 */
package com.obladex.hcmv2.meal.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.appauth.CheckAppIdentityEnableActivity;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.dto.DetailItem;
import com.obladex.hcmv2.dto.LabelValue;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.team.custom.ShakeInterpolator;
import com.obladex.hcmv2.utils.CustomToast;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every rendered meal row and as the listener for the shake
 * animation played on the clicked row.
 */
public class MealMenuActivity extends CheckAppIdentityEnableActivity implements View.OnClickListener,Animation.AnimationListener {

    private Spinner mealTypeSpinner;
    /**
     * Meal types in server order; spinner positions index into this list, so selectedTypeIndex and
     * every mealTypeIndex are positions in it.
     */
    public List<LabelValue> mealTypes = new ArrayList<>();
    /**
     * Spinner position last chosen; it stays 0 until the spinner reports a selection, and
     * postMealRequest reads it for MealTypeCode.
     */
    private int selectedTypeIndex = 0;
    /**
     * Written by getDensityBucket on each call; renderMeals reads the returned value into a local
     * of the same name instead of this field.
     */
    private static int densityBucket = -1;
    private RelativeLayout menuLayout;
    /**
     * Meals of the currently loaded type, replaced as a whole by onMealsLoaded; child i of
     * menuLayout shows meals.get(i).
     */
    public List<DetailItem> meals;
    private TextView loadingText;
    private AppController appController;
    private RelativeLayout mainLayout;
    /**
     * Index into meals of the chosen meal, -1 when there is none; reset on each meal load, set
     * from an existing request or a row click, and checked by submitMeal.
     */
    private int selectedMealIndex = -1;
    private Animation clickAnimation;
    /**
     * Row from the most recent click, kept so the animation callbacks can clear its animation.
     */
    private View clickedView;

    /**
     * Maps the exact screen densityDpi to a bucket from 1 for DENSITY_LOW to 6 for
     * DENSITY_XXXHIGH; any dpi that is not one of these six constants gives -1. A DENSITY_XXHIGH
     * screen gives 5, which renderMeals puts in the larger-margin branch.
     */
    public static int getDensityBucket(Context context) {
        int d = context.getResources().getDisplayMetrics().densityDpi;

        switch (d) {
            case DisplayMetrics.DENSITY_XXXHIGH:
                densityBucket = 6;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                densityBucket = 5;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                densityBucket = 4;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                densityBucket = 3;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                densityBucket = 2;
                break;
            case DisplayMetrics.DENSITY_LOW:
                densityBucket = 1;
                break;
            default:
                densityBucket = -1;
        }
        return densityBucket;
    }
    /**
     * Shared failure path for all three loads: hides the loading text and shows the generic
     * server-error toast; the result argument is not inspected.
     */
    private void onLoadFailed(Object result) {
        loadingText.setVisibility(View.GONE);
        new CustomToast(this, getResources().getString(R.string.msg_server_response_err), "E");
    }
    /**
     * Fetches the meal types; isLoadPage is carried through the whole chain, so only the first
     * page load reveals the main layout at its end.
     */
    private void loadMealTypes(boolean isLoadPage){
        String url = AppController.getWserviceBaseUrl(getApplicationContext()) + "Common/MealTypes";
        ApiRequests.getJsonArray(this, url, new ResultListener() {
            @Override
            public void onSuccess(final Object response) {
                onMealTypesLoaded(response, isLoadPage);
            }
            @Override
            public void onError(Object  result) {
                onLoadFailed(result);
            }
        });
    }
    /**
     * Fetches meals for the type at mealTypeIndex; the index must be valid in mealTypes, since
     * that type's code goes into the query string.
     */
    private void loadMeals(int mealTypeIndex, boolean isLoadPage){
        String url = AppController.getWserviceBaseUrl(getApplicationContext()) + "Common/Meals?mealTypeCode="+mealTypes.get(mealTypeIndex).getCode();
        ApiRequests.getJsonArray(this, url, new ResultListener() {
            @Override
            public void onSuccess(final Object response) {
                onMealsLoaded(response, isLoadPage, mealTypeIndex);
            }
            @Override
            public void onError(Object  result) {
                onLoadFailed(result);
            }
        });
    }
    /**
     * Fetches the employee's existing request for this meal type on today's date, written as
     * month/day/year in English digits, with the employee code taken from preferences; this call
     * uses the auth variant of the request helper with no body.
     */
    private void loadMealRequest(int mealTypeIndex, boolean isLoadPage){
        Date today = Calendar.getInstance().getTime();
        System.out.println("Current time => " + today);
        SimpleDateFormat dfDate = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        String todayDate = dfDate.format(today);
        String url = AppController.getWserviceBaseUrl(getApplicationContext()) + "Ess/MealRequests?mealTypeCode="+mealTypes.get(mealTypeIndex).getCode() +"&employeeCode="+ AppController.getPreference(getResources().getString(R.string.tag_employee_code), this)+"&date="+todayDate;
        ApiRequests.getJsonWithAuth(this, url, null, new ResultListener() {
            @Override
            public void onSuccess(final Object response) {
                onMealRequestLoaded(response, isLoadPage);
            }
            @Override
            public void onError(Object  result) {
                onLoadFailed(result);
            }
        });
    }
    /**
     * Rebuilds mealTypes from the JSON array, each element needing MealTypeCode and MealTypeName,
     * and binds their names to the spinner in the same order. With an empty list it stops there:
     * the loading text is hidden, the main layout is shown and no meals are fetched. Otherwise the
     * chain goes on with the first type, index 0. A missing key throws a JSONException, which is
     * caught, and no further request is made.
     */
    private void onMealTypesLoaded(Object response, boolean isLoadPage ){
        try {
            // Cleared first so that a second load does not append duplicates after the old types.
            mealTypes.clear();
            JSONArray jsonArray = (JSONArray) response;
            int length = jsonArray.length();
            for(int i=0;i<length;i++) {
                LabelValue lv = new LabelValue();
                JSONObject json = jsonArray.getJSONObject(i);
                lv.setCode(json.getString("MealTypeCode"));
                lv.setName(json.getString("MealTypeName"));
                mealTypes.add(lv);
            }
            String[] spinnerArray = new String[mealTypes.size()];

            for(int i=0;i<mealTypes.size();i++){
                spinnerArray[i]=mealTypes.get(i).getName();
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, spinnerArray);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            mealTypeSpinner.setAdapter(adapter);
            if(mealTypes.isEmpty()){
                loadingText.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
                return;
            }
            //check identity server setup is enable for company or not
            if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                AppController.identityManager
                        .getAuthState()
                        .performActionWithFreshTokens(
                                AppController.authService,
                                new AuthState.AuthStateAction() {
                                    @Override
                                    public void execute(
                                            String accessToken,
                                            String idToken,
                                            AuthorizationException ex) {
                                        // A refresh failure shows a toast and ends the chain here,
                                        // so no meals are fetched.
                                        if (ex != null) {
                                            new CustomToast(MealMenuActivity.this, getResources().getString(R.string.token_refresh_failed), "e");

                                            return;
                                        }

                                        String oldToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), MealMenuActivity.this);

                                        // The stored token is rewritten only when the refreshed
                                        // access token differs from it.
                                        if (!oldToken.equals(accessToken)) {
                                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                        }

                                        //get meals
                                        loadMeals(0, isLoadPage);

                                    }
                                });
            }else{
                //get meals
                loadMeals(0, isLoadPage);
            }


        } catch (JSONException e) {
        }
    }


    /**
     * Replaces meals from the JSON array, where MealCode, MealColor, MealName and MealImage are
     * each required, and clears any selection. It then asks for today's request for the same type,
     * so the grid can show what was already ordered; rendering waits for that answer.
     */
    private void onMealsLoaded(Object response, boolean isLoadPage,int mealTypeIndex ){
        try {
            // A fresh list drops the old meals, and selectedMealIndex goes back to -1 because an
            // old index would point into the new list.
            meals = new ArrayList<>();
            selectedMealIndex = -1;
            JSONArray jsonArray = (JSONArray) response;
            int length = jsonArray.length();
            for(int i=0;i<length;i++) {
                DetailItem detailItem = new DetailItem();
                JSONObject json = jsonArray.getJSONObject(i);
                detailItem.setCode(json.getString("MealCode"));
                detailItem.setColor(json.getString("MealColor"));
                detailItem.setName(json.getString("MealName"));
                detailItem.setImage(json.getString("MealImage"));
                detailItem.setSelected(false);
                meals.add(detailItem);
            }
            //check identity server setup is enable for company or not
            if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                AppController.identityManager
                        .getAuthState()
                        .performActionWithFreshTokens(
                                AppController.authService,
                                new AuthState.AuthStateAction() {
                                    @Override
                                    public void execute(
                                            String accessToken,
                                            String idToken,
                                            AuthorizationException ex) {
                                        if (ex != null) {
                                            new CustomToast(MealMenuActivity.this, getResources().getString(R.string.token_refresh_failed), "e");

                                            return;
                                        }

                                        String oldToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), MealMenuActivity.this);

                                        if (!oldToken.equals(accessToken)) {
                                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                        }

                                        //get meal request if any per type
                                        loadMealRequest(mealTypeIndex, isLoadPage);

                                    }
                                });
            }else{
                //get meal request  if any per type
                loadMealRequest(mealTypeIndex, isLoadPage);
            }



        } catch (JSONException e) {
        }
    }
    /**
     * Marks the meal whose code matches the existing request's MealCode as selected, then renders.
     * A null or absent Meal leaves every meal unselected and selectedMealIndex at -1. The loop has
     * no break, so if two meals shared a code, the later index is the one left in
     * selectedMealIndex.
     */
    private void onMealRequestLoaded(Object response, boolean isLoadPage ){
        try {

            JSONObject jsonObject = (JSONObject) response;
            if(!jsonObject.isNull("Meal")) {
                JSONObject json = jsonObject.getJSONObject("Meal");
                for(int i=0;i<meals.size();i++){
                    if(meals.get(i).getCode().equals(json.getString("MealCode"))){
                        meals.get(i).setSelected(true);
                        selectedMealIndex=i;
                    }
                }

            }
            renderMeals(isLoadPage);
        } catch (JSONException e) {
        }
    }

    /**
     * Rebuilds menuLayout with one inflated row per meal, in meals order, so child index equals
     * meal index for onClick. Each row gets its image, a gradient oval built from the meal's
     * color, and a tick plus stroke when it is selected; the rows are then chained into two
     * staggered columns.
     */
    private void renderMeals(boolean isLoadPage){
        // Removing the old rows first keeps child indexes matching meal indexes and keeps the
        // 100+i ids unique after a type change.
        menuLayout.removeAllViews();

        for(int i=0;i<meals.size();i++) {
            View view = getLayoutInflater().inflate(R.layout.row_meal_menu_item, menuLayout, false);
            RelativeLayout mainBtn = (RelativeLayout) view.findViewById(R.id.meal1);
            TextView botTxt=  (TextView) view.findViewById(R.id.txt);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            ImageView tickImg = (ImageView) view.findViewById(R.id.tick);



            botTxt.setText(meals.get(i).getName());


            String baseImageUrl = AppController.getImageBaseUrl(this);

            String db = AppController.getPreference(getResources().getString(R.string.tag_db_schema_code), this);
            // The image URL is the image base URL, a slash and the meal's image path; the default
            // meal icon shows while loading and when loading fails.
            String imgPath = AppController.getImageBaseUrl(this)+"/"+meals.get(i).getImage();
            RequestCreator requestCreator = Picasso.get().load(imgPath);
            requestCreator.placeholder(getResources().getDrawable(R.drawable.meal_default_icon));
            requestCreator.error(getResources().getDrawable(R.drawable.meal_default_icon));
            requestCreator.into(image);

            // Row ids are 100 plus the index, so each later row can refer to the row before it as
            // i + 99 and onClick can match the clicked row by id; for example row 3 gets id 103
            // and sits below id 102.
            view.setId(100+i);
            if (meals.get(i).isSelected()){
                // MealColor must be a string that Color.parseColor accepts, such as #RRGGBB, or
                // the call throws.
                GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {Color.parseColor(meals.get(i).getColor()), Color.parseColor("#F8F3FC")});
                shape.setShape(GradientDrawable.OVAL);
                // A selected row gets a 10-pixel stroke and a visible tick on top of its gradient.
                shape.setStroke(10, Color.parseColor("#64b5f6"));
                tickImg.setVisibility(View.VISIBLE);
                mainBtn.setBackground(shape);
            }else{
                GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {Color.parseColor(meals.get(i).getColor()), Color.parseColor("#F8F3FC")});
                shape.setShape(GradientDrawable.OVAL);
                tickImg.setVisibility(View.GONE);
                mainBtn.setBackground(shape);
            }
            // Read for every row; the result only chooses between the larger and smaller negative
            // top margins below.
            int densityBucket = getDensityBucket(this);
            //even items go to the left side, odd items to the right side below the previous one
            if(i==0){
                // First row: no BELOW rule, so it is aligned left at the top; these params are set
                // on the inner button, not on the row.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                params.setMargins(8,8,8,8);
                mainBtn.setLayoutParams(params);
            }else{
                // Even rows after the first go left and odd rows go right, each placed below the
                // row just before it, and the negative top margin pulls it up to overlap that row,
                // giving a zig-zag. For i=4 on a bucket-5 screen the row is aligned left, below id
                // 103, with a top margin of -120.
                if(i%2==0){
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

                    // Buckets above 3 and the unknown -1 use the larger pull-up of -120, and
                    // buckets 1 to 3 use -50.
                    if(densityBucket>3||densityBucket<0) {
                        params.setMargins(8, -120, 8, 8);
                    }else{
                        params.setMargins(8, -50, 8, 8);
                    }

                    params.addRule(RelativeLayout.BELOW, i + 99);
                    view.setLayoutParams(params);
                }else{
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

                    // Right-hand rows use -100 on buckets above 3 or unknown and -50 otherwise;
                    // for i=1 on a bucket-2 screen the row is aligned right, below id 100, with a
                    // top margin of -50.
                    if(densityBucket>3||densityBucket<0) {
                        params.setMargins(8, -100, 8, 8);
                    }else{
                        params.setMargins(8, -50, 8, 8);
                    }

                    params.addRule(RelativeLayout.BELOW, i + 99);
                    view.setLayoutParams(params);
                }
            }
            // Every row click is handled by this activity's onClick.
            view.setOnClickListener(this);
            menuLayout.addView(view);
        }

        // Only the first load reveals the page; spinner-driven reloads pass false because the page
        // is already showing.
        if(isLoadPage) {
            loadingText.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Makes the clicked row the only highlighted one. It walks every child of menuLayout, using
     * the child's position as the meals index, and gives the match a stroked oval, a visible tick
     * and the shake animation. Every other row is redrawn plain, with its tick hidden and its
     * animation cleared.
     */
    @Override
    public void onClick(View v) {
        int clickedViewId = v.getId();
        clickedView=v;
        for(int i=0;i<menuLayout.getChildCount();i++){
            View childView = menuLayout.getChildAt(i);
            int childViewId = childView.getId();
            ImageView tickView = childView.findViewById(R.id.tick);

            // Ids are 100+i, so comparing ids finds the clicked row; a click on id 102 makes index
            // 2 the selection.
            if(clickedViewId==childViewId) {
                selectedMealIndex=i;
                GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {Color.parseColor(meals.get(i).getColor()), Color.parseColor("#F8F3FC")});
                shape.setShape(GradientDrawable.OVAL);
                shape.setStroke(10, Color.parseColor("#64b5f6"));
                tickView.setVisibility(View.VISIBLE);
                childView.setBackground(shape);
                childView.startAnimation(this.clickAnimation);

            }else{
                GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {Color.parseColor(meals.get(i).getColor()), Color.parseColor("#F8F3FC")});
                shape.setShape(GradientDrawable.OVAL);
                tickView.setVisibility(View.GONE);
                childView.setBackground(shape);
                childView.clearAnimation();
            }
        }
    }


    /**
     * Both this and onAnimationEnd clear the animation on the row from the most recent click.
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
        clickedView.clearAnimation();
    }
    @Override
    public void onAnimationStart(Animation animation) {}
    @Override
    public void onAnimationEnd(Animation animation) {
        clickedView.clearAnimation();
    }


    /**
     * Sets up the toolbar with a custom title view, the click animation and the views. It then
     * starts the load chain with isLoadPage true and attaches the spinner listener that reloads
     * meals for each chosen type.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meal_menu);

        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView toolbarText = toolbar.findViewById(R.id.toolbar_title);
        this.setSupportActionBar(toolbar);
        toolbarText.setText(toolbar.getTitle());
        // The default title is hidden so that only the custom text view, filled from the toolbar's
        // title, shows it.
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);

        // load the animation
        this.clickAnimation = AnimationUtils.loadAnimation(this, R.anim.click_ivent_animation);
        // perform shake animation
        this.clickAnimation.setInterpolator(new ShakeInterpolator(0.2, 20));

        //check identity server setup is enable for company or not
        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")){
            // The application object is kept only when the identity server is enabled for the
            // company.
            this.appController = (AppController)this.getApplication();
        }


        //components
        loadingText = (TextView) this.findViewById(R.id.txtAfeLoading);
        // The views are looked up before the load starts, since the callbacks in the chain write
        // to them.
        mainLayout = (RelativeLayout) this.findViewById(R.id.main_lay);
        menuLayout = (RelativeLayout) this.findViewById(R.id.menu_lay);
        mealTypeSpinner = (Spinner) this.findViewById(R.id.spinnerOptions);

        //check identity server setup is enable for company or not
        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            // Tokens are refreshed before the first request; on failure only a toast is shown and
            // the meal types are not loaded.
            AppController.identityManager
                    .getAuthState()
                    .performActionWithFreshTokens(
                            AppController.authService,
                            new AuthState.AuthStateAction() {
                                @Override
                                public void execute(
                                        String accessToken,
                                        String idToken,
                                        AuthorizationException ex) {
                                    if (ex != null) {
                                        new CustomToast(MealMenuActivity.this, getResources().getString(R.string.token_refresh_failed), "e");

                                        return;
                                    }

                                    String oldToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), MealMenuActivity.this);

                                    if (!oldToken.equals(accessToken)) {
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                    }

                                    //get meal types
                                    loadMealTypes(true);

                                }
                            });
        }else{
            //get meal types
            loadMealTypes(true);
        }

        // Each selection records its position for submission and reloads meals for that type with
        // isLoadPage false, which clears the current choice and renders the grid again.
        mealTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedTypeIndex=position;
                //check identity server setup is enable for company or not
                if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                    AppController.identityManager
                            .getAuthState()
                            .performActionWithFreshTokens(
                                    AppController.authService,
                                    new AuthState.AuthStateAction() {
                                        @Override
                                        public void execute(
                                                String accessToken,
                                                String idToken,
                                                AuthorizationException ex) {
                                            if (ex != null) {
                                                new CustomToast(MealMenuActivity.this, getResources().getString(R.string.token_refresh_failed), "e");

                                                return;
                                            }

                                            String oldToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), MealMenuActivity.this);

                                            if (!oldToken.equals(accessToken)) {
                                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                            }

                                            //get meals
                                            loadMeals(position, false);

                                        }
                                    });
                }else{
                    //get meals
                    loadMeals(position, false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Public and taking a View, so it can serve as a click handler; it only delegates to
     * submitMeal.
     */
    public void onBtnClick(View v) {
        submitMeal();
    }

    /**
     * Requires a chosen meal. With selectedMealIndex at -1 it shows the validation toast and sends
     * nothing; otherwise it refreshes tokens when the identity server is enabled, then posts.
     */
    private void submitMeal() {
        if(selectedMealIndex>=0){
            //check identity server setup is enable for company or not
            if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
        AppController.identityManager
                .getAuthState()
                .performActionWithFreshTokens(
                        AppController.authService,
                        new AuthState.AuthStateAction() {
                            @Override
                            public void execute(
                                    String accessToken,
                                    String idToken,
                                    AuthorizationException ex) {
                                if (ex != null) {
                                    new CustomToast(MealMenuActivity.this, getResources().getString(R.string.token_refresh_failed), "e");

                                    return;
                                }

                                String oldToken = AppController.getPreference(getResources().getString(R.string.tag_mi_token), MealMenuActivity.this);

                                if (!oldToken.equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }

                                //save meal request
                                postMealRequest();

                            }
                        });
     }else {
                //save meal request
                postMealRequest();
     }
        }else{
            new CustomToast(MealMenuActivity.this, getResources().getString(R.string.meal_request_validation), "E");
        }
    }

    /**
     * Builds the request body from the stored employee code, today's date as month/day/year, the
     * type at selectedTypeIndex, the meal at selectedMealIndex and an empty comment, then posts
     * it. On success it shows a toast and closes the activity; a response with Success false shows
     * the server's Message.
     */
    private void postMealRequest() {
        String postServiceUrl = AppController.getWserviceBaseUrl(getApplicationContext()) + getResources().getString(R.string.ser_save_meal);
        SimpleDateFormat dfDate = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        Date today = new Date();

        String todayDate = dfDate.format(today);
        JSONObject reqDate = new JSONObject();

        try {
            reqDate.put("EmployeeCode", AppController.getPreference(getResources().getString(R.string.tag_employee_code), this));
            reqDate.put("RequestDate", todayDate);
            reqDate.put("MealTypeCode", mealTypes.get(selectedTypeIndex).getCode());
            reqDate.put("MealCode", meals.get(selectedMealIndex).getCode());
            reqDate.put("Comment","");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent through the retry variant of the request helper, with the application context.
        ApiRequests.postJsonWithRetry(getApplicationContext(), postServiceUrl, reqDate, new ResultListener() {
            @Override
            public void onSuccess(final Object response) {
                JSONObject jsonResponse = (JSONObject) response;
                try{
                    // Success must be present in the response; if it is missing, the catch is
                    // reached and no toast is shown.
                    if(jsonResponse.getBoolean("Success")){
                        new CustomToast(MealMenuActivity.this,getResources().getString(R.string.msg_suc_meal_created), "S");
                        finish();
                    }
                    else{
                        new CustomToast(MealMenuActivity.this,jsonResponse.getString("Message"), "E");
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Object  result) {
                // On error, a toast appears only when there is a network response with a body;
                // with no response or an empty body nothing is shown. The body is decoded with the
                // platform default charset and parsed as JSON, and its Message is shown when
                // Success is false.
                VolleyError apiError = (VolleyError) result;
                NetworkResponse err = apiError.networkResponse;

                if(err!=null) {
                    byte[] responseBody = err.data;
                    if (responseBody == null) {
                        return;
                    } else {
                        String response = new String(responseBody);

                        try {
                            JSONObject jsonResponse = new JSONObject(response);

                            if(!jsonResponse.getBoolean("Success")){
                                new CustomToast(MealMenuActivity.this,jsonResponse.getString("Message"), "E");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }, 60000);

    }

    /**
     * The toolbar's home arrow closes the activity; every item is also passed on to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();
        if (id == android.R.id.home) {

            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
