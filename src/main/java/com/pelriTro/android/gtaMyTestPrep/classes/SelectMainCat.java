/*
 * Lets a user pick a main category, enroll in it and then move on to the dashboard. onCreate calls
 * loadCategories, whose MAIN_CAT_LIST reply fills categories and the list. onItemClick records the
 * chosen id, and the submit button calls enrollInCourse once an id is set. The COURSE_ENROLLMENT
 * reply saves the user's profile and feature flags in preferences, starts B2bDashboard and
 * finishes this screen. Both requests share requestBuilder, requestTask and progressDialog, and
 * both replies arrive in onResponse.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.New_B2B_Dashbord.B2bDashboard;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import adapter3.CategorySelectAdapter;
import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;
import okhttp3.FormBody;
import model.NameLabel;
import prefs.PrefsHelper;

import java.util.ArrayList;

import listeners.ResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectMainCat extends AppCompatActivity implements View.OnClickListener, ResponseListener, CategorySelectAdapter.OnCategoryClickListener {
    RecyclerView categoryRecyclerView;
    ImageView noNetworkImage;
    ServiceRequestTask requestTask;
    /**
     * Filled in reply order, so a position from the list adapter indexes straight into it; primary
     * holds the category id and secondary its name.
     */
    ArrayList<NameLabel> categories;
    /**
     * Overwritten by each request, so on failure handleRequestError receives the form of the most
     * recent one.
     */
    FormBody.Builder requestBuilder;
    private Dialog progressDialog;
    RelativeLayout selectPageLayout;
    TextView noItemText;
    /**
     * Empty means nothing has been chosen yet; submit will not enroll until onItemClick sets it.
     */
    String selectedCategoryId="";
     Button  submitButton;

    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean succeeded) {
        try {
            // Each branch closes the loading dialog first, so it is dismissed even when the reply
            // is empty and the method returns early.
            switch (requestType) {

                case MAIN_CAT_LIST:
                    CommonUtil.closeDialog(progressDialog);
                    if (response.isEmpty()) {
                        CommonUtil.showSnackbar(selectPageLayout, "Something went wrong. Please try later");
                        return;
                    }
                    CommonUtil.log(CommonUtil.LogLevel.ERROR, "result", response);
                    JSONObject mainObject = new JSONObject(response);
                    // success 1 lists the categories and success 0 replaces the list with the
                    // server message; any other value changes nothing on screen.
                    if (mainObject.getInt("success") == 1) {
                        JSONArray cateJsonArray = mainObject.getJSONArray("categories");
                        for (int i = 0; i < cateJsonArray.length(); i++) {
                            NameLabel nameLabel = new NameLabel();
                            JSONObject dataObj = cateJsonArray.getJSONObject(i);
                            // A missing id leaves an empty primary, which submit treats the same
                            // as no selection.
                            nameLabel.setSecondary(dataObj.has("name") ? dataObj.getString("name") : "");
                            nameLabel.setPrimary(dataObj.has("id") ? dataObj.getString("id") : "");
                            categories.add(nameLabel);
                            categoryRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                            categoryRecyclerView.setAdapter(new CategorySelectAdapter(this, categories, this));
                        }
                    } else if (mainObject.getInt("success") == 0) {
                        categoryRecyclerView.setVisibility(View.GONE);
                        noItemText.setVisibility(View.VISIBLE);
                        // Html.fromHtml renders any markup in the server message.
                        noItemText.setText(Html.fromHtml(mainObject.getString("message")));
                        noNetworkImage.setVisibility(View.GONE);
                    }

                    break;

                case COURSE_ENROLLMENT:
                    CommonUtil.closeDialog(progressDialog);
                    if (response.isEmpty()) {
                        CommonUtil.showSnackbar(selectPageLayout, "Something went wrong. Please try later");
                        return;
                    }
                    CommonUtil.log(CommonUtil.LogLevel.ERROR, "result", response);
                    JSONObject enrollmentObject = new JSONObject(response);
                    // On success, each optional flag below is stored only when its key is present,
                    // so a value stored earlier stays in place when the key is absent.
                    if (enrollmentObject.getInt("success") == 1) {
                        if (enrollmentObject.has("home_menu")) {
                            PrefsHelper.putInt(this,"home_menu",enrollmentObject.getInt("home_menu"));
                        }
                        if (enrollmentObject.has("show_gk")) {
                            PrefsHelper.putInt(this,"show_gk",enrollmentObject.getInt("show_gk"));
                        }
                        if (enrollmentObject.has("show_scan")) {
                            PrefsHelper.putInt(this,"show_scan",enrollmentObject.getInt("show_scan"));
                        }
                        if (enrollmentObject.has("show_doubt")) {
                            PrefsHelper.putInt(this, "show_doubt", enrollmentObject.getInt("show_doubt"));
                        }
                        if (enrollmentObject.has("show_e_book")) {
                            PrefsHelper.putInt(this, "show_e_book", enrollmentObject.getInt("show_e_book"));
                        }
                        if (enrollmentObject.has("show_online_sesion")) {
                            PrefsHelper.putInt(this, "show_online_sesion", enrollmentObject.getInt("show_online_sesion"));
                        }
                        if (enrollmentObject.has("show_cz")) {
                            PrefsHelper.putInt(this, "show_cz", enrollmentObject.getInt("show_cz"));
                        }
                        if (enrollmentObject.has("show_study_material")) {
                            PrefsHelper.putInt(this, "show_study_material", enrollmentObject.getInt("show_study_material"));
                        }
                        if (enrollmentObject.has("assign_ppt")) {
                            PrefsHelper.putInt(this, "assign_ppt", enrollmentObject.getInt("assign_ppt"));
                        }
                        if (enrollmentObject.has("show_user_profile")) {
                            PrefsHelper.putInt(this, "show_user_profile", enrollmentObject.getInt("show_user_profile"));
                        }
                        if (enrollmentObject.has("attendance")) {
                            // attendance is stored as a string, unlike the integer flags above.
                            PrefsHelper.putString(this, "attendance", enrollmentObject.getString("attendance"));
                        }
                        if (enrollmentObject.has("user_id")) {

                            PrefsHelper.putString(this, "user_id", enrollmentObject.getString("user_id"));
                            CommonUtil.log(CommonUtil.LogLevel.ERROR, "UserId", " " + PrefsHelper.getString(this, "user_id"));
                        }
                        if (enrollmentObject.has("beta_id")) {
                            PrefsHelper.putString(this, "beta_id", enrollmentObject.getString("beta_id"));
                            CommonUtil.log(CommonUtil.LogLevel.ERROR, "BETA_ID", " " + PrefsHelper.getString(this, "beta_id"));
                        }
                        // Each read from here on throws JSONException when its key is missing.
                        // That skips the remaining writes and the navigation and sends control to
                        // the catch.
                        PrefsHelper.putString(this,"logo",enrollmentObject.getString("center_logo"));
                        PrefsHelper.putString(this,"center_name",enrollmentObject.getString("center_name"));
                        PrefsHelper.putString(this,"name",enrollmentObject.getString("name"));
                        PrefsHelper.putString(this,"color",enrollmentObject.getString("colour"));
                        PrefsHelper.putString(this,"user_id",enrollmentObject.getString("user_id"));
                        PrefsHelper.putString(this,"profile_pic",enrollmentObject.getString("profile_pic"));
                        PrefsHelper.putInt(this,"user_type",enrollmentObject.getInt("user_type"));
                        PrefsHelper.putString(this,"assign_course",enrollmentObject.getString("assign_course"));
                        PrefsHelper.putInt(this, "course_assigned", enrollmentObject.getInt("course_assigned"));
                        PrefsHelper.putInt(this, "cat_assigned", enrollmentObject.getInt("cat_assigned"));
                        PrefsHelper.putInt(this, "mobile_verification", enrollmentObject.getInt("mobile_verification"));
                        PrefsHelper.putString(this, "client_id", enrollmentObject.getString("client_id"));
                        String userID = PrefsHelper.getString(this, "user_id");
                        int
                                user_type = PrefsHelper.getInt(this, "user_type");
                        Intent intent;
                        if (!userID.equalsIgnoreCase("") && user_type == 0)
                            intent = new Intent(this, B2bDashboard.class);
                        else {
                            intent = new Intent(this, B2bDashboard.class);
                        }

                        // The dashboard is started and this screen finished, so pressing back does
                        // not return to category selection.
                        startActivity(intent);
                        finish();


                    } else {
                        // On failure the server message is shown, and the user can choose again or
                        // resubmit.
                        CommonUtil.showSnackbar(selectPageLayout, enrollmentObject.getString("message"));
                    }
                    break;

            }

        } catch (Exception e) {
            // Any exception, including a malformed reply or a missing required key, goes to
            // handleRequestError with the request type, the last form and the raw reply; the
            // no-network image is then hidden.
            e.printStackTrace();
            CommonUtil.handleRequestError(this, requestType, requestBuilder, response, e);
            noNetworkImage.setVisibility(View.GONE);



        }

    }

    public void loadCategories() {
        // Posts client_id and user_id from preferences to the categories service; the reply is
        // handled as MAIN_CAT_LIST in onResponse.
        if (ConnectivityHelper.getInstance(this).
                isNetworkAvailable()) {
            noNetworkImage.setVisibility(View.GONE);
            requestBuilder = new FormBody.Builder();
            requestBuilder.add("client_id", PrefsHelper.getString(this, "client_id"));
            requestBuilder.add("user_id", PrefsHelper.getString(this, "user_id"));
            requestTask = new ServiceRequestTask(
                    this,
                    CommonUtil.getServicesUrl(this)+ "/app/client_services/module_login.php/categories",
                    requestBuilder,
                    CommonUtil.RequestType.MAIN_CAT_LIST, this);
            // The dialog is shown before execute, so it is already up when the reply arrives to
            // close it.
            CommonUtil.showLoadingSimple(progressDialog, this, null, false);
            requestTask.execute();
        } else {
            // Without a network the no-network image is shown and nothing is requested, so the
            // list stays empty.
            noNetworkImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expects selectedCategoryId to be set, since onClick only calls this when it is non-empty.
     */
    public void enrollInCourse(){
        if (ConnectivityHelper.getInstance(this).
                isNetworkAvailable()) {
            noNetworkImage.setVisibility(View.GONE);
            requestBuilder = new FormBody.Builder();
            requestBuilder.add("client_id", PrefsHelper.getString(this, "client_id"));
            // The chosen category is sent as cat_id alongside the stored client and user ids.
            requestBuilder.add("cat_id", selectedCategoryId);
            requestBuilder.add("user_id", PrefsHelper.getString(this, "user_id"));
            requestTask = new ServiceRequestTask(
                    this,
                    CommonUtil.getServicesUrl(this)+ "/app/client_services/module_login.php/course_enrollment",
                    requestBuilder,
                    CommonUtil.RequestType.COURSE_ENROLLMENT, this);
            CommonUtil.showLoadingSimple(progressDialog, this, null, false);
            requestTask.execute();
        } else {
            // Offline, the enrollment is not sent and the selection is kept, so submit can be
            // pressed again later.
            noNetworkImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_main_cat);
        progressDialog = new Dialog(this);
        categoryRecyclerView = findViewById(R.id.rv_main_cat);
        submitButton= findViewById(R.id.submit);
        noNetworkImage = findViewById(R.id.no_network);
        noItemText = findViewById(R.id.no_item_text);
        selectPageLayout = findViewById(R.id.select_catpage);
        // Created before loadCategories so that the reply has a list to fill.
        categories = new ArrayList<>();
        loadCategories();
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only records the id; enrollment waits for the submit button.
        selectedCategoryId = categories.get(position).getPrimary();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.submit:
                // Both tests check for the empty string, which is the value before any item is
                // picked.
                if(selectedCategoryId.equals("") || selectedCategoryId.isEmpty()){
                    Toast.makeText(this, "Please select a category", Toast.LENGTH_SHORT).show();
                }else {
                    enrollInCourse();
                }
                break;
        }
    }
}
