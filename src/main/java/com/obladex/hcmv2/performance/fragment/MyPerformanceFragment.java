/*
 * Shows the goal summary for the employee whose code is stored in preferences: a profile picture,
 * an arc chart and a progress bar for the average goal score, and the total and completed goal
 * counts. onCreateView inflates the layout and passes it to initViews, which binds views, starts
 * the image load, refreshes the access token when the identity-server flag is on, and then calls
 * loadSummary to fetch the summary JSON. A positive score is animated by a background
 * ProgressAnimator thread that bumps the shared progressValue counter and posts ProgressUpdater
 * tasks through handler to set the bar. Tapping the goal area opens GoalListActivity for the
 * employee's own goals.
 */
package com.obladex.hcmv2.performance.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.performance.activity.GoalListActivity;
import com.obladex.hcmv2.utils.CustomToast;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import devlight.io.library.ArcProgressStackView;

import java.util.ArrayList;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class MyPerformanceFragment extends Fragment implements View.OnClickListener {
    View rootView;
    ImageView profileImage;
    ProgressBar goalProgress;
    TextView goalPercentText;
    TextView accountLabel;
    RelativeLayout goalLayout;
    private TextView totalGoalsText;
    private TextView completedGoalsText;
    private ArcProgressStackView progressStack;
    private AppController appController;
    /**
     * Counter shared with ProgressAnimator and ProgressUpdater: the animator thread increments it
     * and the updater reads it on the handler's thread. animateProgress resets it to 0 before each
     * run.
     */
    int progressValue;
    /**
     * Four colors each, parsed in initViews from the devlight and default_pre arrays. loadSummary
     * uses index 0 of both as the score arc's gradient and devlightColors[1] for the second arc,
     * so both arrays must be filled before a summary response is handled.
     */
    private int[] devlightColors = new int[4];
    private int[] defaultColors = new int[4];

    /**
     * Built without a Looper argument, so it posts to the Looper of the thread that constructs the
     * fragment. ProgressAnimator uses it to send bar updates from its background thread.
     */
    Handler handler = new Handler();

    /**
     * Starts a fresh count from 0 towards target on a new thread, one step about every 20 ms, so a
     * target of 75 takes roughly 1.5 seconds to reach.
     */
    private void animateProgress(final ProgressBar bar, int target) {
        progressValue = 0;
        new Thread(new ProgressAnimator(this,target, bar)).start();
    }

    /**
     * Requests the summary for the stored employee and template codes and fills the chart,
     * percentage text, progress bar and goal counts from the response. Does nothing when the
     * fragment is not attached, because resources and preferences need the activity.
     */
    private void loadSummary() {
        if (getActivity() != null) {
            // The URL is the service base URL plus the summary endpoint, with employeeCode and
            // templateCode added as query parameters taken straight from preferences.
            String completeUrl = AppController.getWserviceBaseUrl(getActivity()) + getResources().getString(R.string.ser_get_performance_summary) +
                    "?employeeCode=" +
                    AppController.getPreference(getResources().getString(R.string.tag_employee_code), getActivity()) +
                    "&templateCode=" +
                    AppController.getPreference(getResources().getString(R.string.tag_performance_template_code), getActivity());
            ApiRequests.getJsonWithAuth(getActivity(), completeUrl,null, new ResultListener() {
                @Override
                public void onSuccess(Object object) {
                    JSONObject result = (JSONObject) object;
                    try {
                        // The response can arrive after the fragment is detached. Checking the
                        // activity again keeps getResources from throwing IllegalStateException.
                        if (getActivity() != null) {
                            String[] arc_colors_def = getResources().getStringArray(R.array.medical_express);
                            final ArrayList<ArcProgressStackView.Model> models = new ArrayList<>();
                            // getInt truncates a fractional score, so 62.8 becomes 62. The first
                            // arc shows the score with a gradient of the first devlight and
                            // default colors, and the second arc is added with zero progress.
                            models.add(new ArcProgressStackView.Model("GOALS", result.getInt("AverageEmployeeGoalScore"), Color.parseColor(arc_colors_def[0]), new int[]{devlightColors[0], defaultColors[0]}));
                            models.add(new ArcProgressStackView.Model("", 0.0f, Color.parseColor(arc_colors_def[1]), devlightColors[1]));
                            progressStack.setModels(models);
                            goalPercentText.setText(result.getInt("AverageEmployeeGoalScore") + "%");
                            // Only a positive score is animated. Zero or a negative score is set
                            // on the bar directly, and no thread is started.
                            if (result.getInt("AverageEmployeeGoalScore") > 0)
                                animateProgress(goalProgress, result.getInt("AverageEmployeeGoalScore"));
                            else
                                goalProgress.setProgress(result.getInt("AverageEmployeeGoalScore"));
                            // getString also returns JSON numbers as text, so counts sent as
                            // numbers still display.
                            totalGoalsText.setText(result.getString("TotalGoalCount").toString());
                            completedGoalsText.setText(result.getString("CompletedGoalCount").toString());
                        }
                    } catch (JSONException e) {
                        // A missing or mistyped key stops the update at that point. Views set
                        // before it keep their new values and the rest stay unchanged.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Object object) {

                }
            });
        }
    }

    /**
     * Binds views, starts the profile image load, fetches the summary (after a token refresh when
     * the identity server is enabled) and configures the arc chart. The fragment must be attached
     * to its activity.
     */
    void initViews(View rootView) {
        profileImage = (CircleImageView) rootView.findViewById(R.id.imgALW_UserProfile);
        goalProgress = (ProgressBar) rootView.findViewById(R.id.progressBarGoal);
        goalPercentText = (TextView) rootView.findViewById(R.id.txtGoalPercentage);
        accountLabel = (TextView) rootView.findViewById(R.id.lblAcc);
        goalLayout = (RelativeLayout) rootView.findViewById(R.id.layoutGoalView);
        totalGoalsText = (TextView) rootView.findViewById(R.id.goal_total);
        completedGoalsText = (TextView) rootView.findViewById(R.id.txtGoalCompleted);

        // The image URL is the image base URL, then the stored profile image path, then '/', then
        // the stored schema code. The same profile drawable is shown while loading and on failure.
        RequestCreator cre = Picasso.get().load(AppController.getImageBaseUrl(getActivity().getApplicationContext())+ AppController.getPreference(getResources().getString(R.string.tag_user_profile_image_path),getActivity())+"/"+ AppController.getPreference(getActivity().getResources().getString(R.string.tag_db_schema_code),getActivity()) );
        cre.placeholder(R.drawable.ic_nav_profiile);
        cre.error(R.drawable.ic_nav_profiile);
        cre.into(profileImage);
        // The flag is compared without regard to case, so 'TRUE' and 'True' also take the token
        // path.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
            // AppAuth refreshes the access token first if needed, then calls back with the current
            // tokens or an exception.
            AppController.identityManager.getAuthState().performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                    // If the refresh fails, a toast is shown and the summary is not loaded.
                    if (ex != null) {
                        if (getActivity() != null)
                            new CustomToast(getActivity(), getResources().getString(R.string.token_refresh_failed), "e");
                        return;
                    } else {
                        if (getActivity() != null) {
                            // The token is stored encrypted only when it differs from the saved
                            // one, so an unchanged token causes no write. The save happens before
                            // loadSummary is called.
                            if(!AppController.getPreference(getResources().getString(R.string.tag_mi_token),getActivity()).equals(accessToken))
                            {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getActivity().getApplicationContext());
                            }

                            loadSummary();
                        }
                    }
                }
            });

        } else {
            loadSummary();
        }

        // A TextView set to marquee ellipsizing only scrolls while it is selected.
        accountLabel.setSelected(true);
        goalLayout.setOnClickListener(this);

        progressStack = (ArcProgressStackView) rootView.findViewById(R.id.apsv);
        // Both arrays must hold at least four parseable color strings, or the indexing or
        // Color.parseColor below throws.
        String[] arc_colors = getResources().getStringArray(R.array.devlight);
        String[] arc_colors_def = getResources().getStringArray(R.array.default_pre);
        for (int index = 0; index < 4; index++) {
            devlightColors[index] = Color.parseColor(arc_colors[index]);
            defaultColors[index] = Color.parseColor(arc_colors_def[index]);
        }
        // Runs the arc animation 333 ms later on the UI thread, after the setters below have been
        // applied.
        progressStack.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressStack.animateProgress();
            }
        }, 333);
        progressStack.setIsAnimated(true);
        progressStack.setIsDragged(false);
        progressStack.setIsShadowed(true);
        progressStack.setIsRounded(false);
        progressStack.setModelBgEnabled(true);
    }

    public MyPerformanceFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_my_performance, container, false);
        // Reads the same identity-server flag as initViews. The application is cast to
        // AppController only in that case.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company),getActivity().getApplicationContext()).equalsIgnoreCase("true")) {
            appController = (AppController) getActivity().getApplication();
        }
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Only the goal layout is registered with this listener.
        if (view == goalLayout) {
            // The extras ask GoalListActivity for the stored employee's own goals: type 'self',
            // appraisalId 0 and an empty name. Request code 1 tags the result passed back to
            // onActivityResult.
            Intent intent = new Intent(getActivity().getApplicationContext(), GoalListActivity.class);
            intent.putExtra("empCode", AppController.getPreference(getResources().getString(R.string.tag_employee_code), getActivity()));
            intent.putExtra("type", "self");
            intent.putExtra("appraisalId",0);
            intent.putExtra("empName","");
            startActivityForResult(intent, 1);
        }
    }
}
