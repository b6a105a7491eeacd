/*
 * Builds the home screen from prefs saved at login, then fills its footer from the server.
 * onCreate splits the FEATURES table into groups in table order and gives each group one
 * ViewPager2 page. Each tile is enabled or disabled by the pref named in its row. Tiles and footer
 * entries lead to showFeatureDialog, which opens a SCREENS intent or lists a section's tests. The
 * new_dashboard answer refills the shared sections list and saves the user's main category, which
 * several SCREENS builders read from prefs when tapped. Logout empties the local database and the
 * USER_KEYS prefs whatever the server answers, then starts LoginActivity in a fresh task.
 */
package com.pelriTro.android.gtaMyTestPrep.New_B2B_Dashbord;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.classes.ClassroomDashboard;
import com.pelriTro.android.gtaMyTestPrep.classes.ChangePassword;
import com.pelriTro.android.gtaMyTestPrep.classes.FeedbackFormNew;
import com.pelriTro.android.gtaMyTestPrep.classes.OnlineSessiosActivity;
import com.pelriTro.android.gtaMyTestPrep.classes.PostDoubtWebView;
import com.pelriTro.android.gtaMyTestPrep.classes.UserAttendance;
import com.pelriTro.android.gtaMyTestPrep.classes.ViewMonthlyAttendance;
import com.pelriTro.android.gtaMyTestPrep.classes.MessageToCEO;
import com.pelriTro.android.gtaMyTestPrep.classes.LoginActivity;
import com.pelriTro.android.gtaMyTestPrep.userprofile.MyProfile;
import com.pelriTro.android.gtaMyTestPrep.classes.StudyMaterial;
import com.pelriTro.android.gtaMyTestPrep.classes.Ebook;
import com.pelriTro.android.gtaMyTestPrep.classes.GkUpdates;
import com.pelriTro.android.gtaMyTestPrep.vocket.VocketMain;
import com.pelriTro.android.gtaMyTestPrep.classes.TutorAssignedTests;
import com.pelriTro.android.gtaMyTestPrep.classes.RemedialTabList;
import app.ralnoren.MissedPptActivity;
import com.pelriTro.android.gtaMyTestPrep.classes.TestHistoryTabList;
import com.pelriTro.android.gtaMyTestPrep.classes.TestHistory;
import com.pelriTro.android.gtaMyTestPrep.New_B2B_Dashbord.New_QR_Scanner.New_BarcodeBook;
import com.pelriTro.android.gtaMyTestPrep.classes.ExamLevels;
import com.pelriTro.android.gtaMyTestPrep.classes.AssignedCourses;
import com.pelriTro.android.gtaMyTestPrep.classes.NotificationsNew;
import com.pelriTro.android.gtaMyTestPrep.classes.Notifications;
import com.pelriTro.android.gtaMyTestPrep.new_category_design_1.main_classes.New_Category_Detail;
import com.pelriTro.android.gtaMyTestPrep.new_category_design.CategoryDetailModel;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import app.tabs.AllTabsSheet;
import app.testdata.TestDatabase;
import app.network.ServiceRequestTask;
import dashboard.FeatureAdapter;
import dashboard.DashboardFooterAdapter;
import dashboard.FragmentListAdapter;
import listeners.ResponseListener;
import model.AnswerItem;
import model.DashboardFeature;
import okhttp3.FormBody;
import prefs.PrefsHelper;

/**
 * The home of a logged-in user and the root of the task: a header with the centre's logo, name and colour and the
 * user's photo, the feature grid (one page per group, "View All" shows every group), the footer sections of the
 * new_dashboard answer (tests or messages) and logout. A feature is enabled by the flag its login saved in prefs.
 */
public class B2bDashboard extends AppCompatActivity implements ResponseListener, View.OnClickListener {
    /**
     * onCreate sets this and ClassroomDashboard.database to the same database object, so both
     * fields hold it once this screen has been created.
     */
    public static TestDatabase dbHelper;

    /** Feature tiles by group: group, name, icon character code, the login pref that enables it ("" = always). */
    static final String[][] FEATURES = {
            {"Learn", "My Courses", "9776", "course_assigned"},
            {"Learn", "Study Material", "9998", "show_study_material"},
            {"Learn", "E-Book", "9993", "show_e_book"},
            {"Learn", "GK Updates", "9788", "show_gk"},
            {"Learn", "e-Vocket", "9752", "e_vocket"},
            {"Learn", "Online Sessions", "9742", "show_online_sesion"},
            {"Learn", "Browse Category", "9776", ""},
            {"Learn", "Category Plans", "9776", ""},
            {"Tests", "Tests", "10004", ""},
            {"Tests", "Assigned Tests", "9745", "assign_course"},
            {"Tests", "Challenge Zone", "9733", "show_cz"},
            {"Tests", "Test History", "8634", ""},
            {"Tests", "Remedial Tests", "10010", ""},
            {"Tests", "Scan QR Code", "9635", "show_scan"},
            {"Tests", "Upload Sheets", "8679", "upload_sheets"},
            {"Tests", "Missed PPTs", "9711", "assign_ppt"},
            {"Me", "My Profile", "9786", "show_user_profile"},
            {"Me", "Attendance", "10003", "attendance"},
            {"Me", "Monthly Attendance", "10003", "attendance"},
            {"Me", "Post Doubt", "10067", "show_doubt"},
            {"Me", "Notifications", "9993", ""},
            {"Me", "Change Password", "9919", ""},
            {"Me", "Feedback", "9993", ""},
            {"Me", "Message to CEO", "9993", ""},
            {"Me", "Saved Notifications", "9993", ""},
    };

    /** The screen each feature opens, one entry each. */
    static final Map<String, Function<Context, Intent>> SCREENS = new HashMap<>();

    static {
        SCREENS.put("Change Password", context -> new Intent(context, ChangePassword.class));
        SCREENS.put("Online Sessions", context -> new Intent(context, OnlineSessiosActivity.class));
        SCREENS.put("Post Doubt", context -> new Intent(context, PostDoubtWebView.class).putExtra("action", "post_doubt").putExtra("header_text", "Post Doubt"));
        SCREENS.put("Attendance", context -> new Intent(context, UserAttendance.class));
        SCREENS.put("Feedback", context -> new Intent(context, FeedbackFormNew.class));
        SCREENS.put("Monthly Attendance", context -> new Intent(context, ViewMonthlyAttendance.class));
        SCREENS.put("Message to CEO", context -> new Intent(context, MessageToCEO.class));
        SCREENS.put("My Profile", context -> new Intent(context, MyProfile.class));
        SCREENS.put("Study Material", context -> new Intent(context, StudyMaterial.class));
        SCREENS.put("E-Book", context -> new Intent(context, Ebook.class));
        SCREENS.put("GK Updates", context -> new Intent(context, GkUpdates.class));
        SCREENS.put("e-Vocket", context -> new Intent(context, VocketMain.class));
        SCREENS.put("Assigned Tests", context -> new Intent(context, TutorAssignedTests.class));
        SCREENS.put("Remedial Tests", context -> new Intent(context, RemedialTabList.class));
        SCREENS.put("Missed PPTs", context -> new Intent(context, MissedPptActivity.class));
        SCREENS.put("Test History", context -> new Intent(context, TestHistoryTabList.class));
        SCREENS.put("Upload Sheets", context -> new Intent(context, TestHistory.class));
        SCREENS.put("Scan QR Code", context -> new Intent(context, New_BarcodeBook.class));
        SCREENS.put("My Courses", context -> new Intent(context, AssignedCourses.class));
        SCREENS.put("Notifications", context -> new Intent(context, NotificationsNew.class));
        SCREENS.put("Saved Notifications", context -> new Intent(context, Notifications.class));
        // main_cat_id and main_cat_name are written by onResponse from the dashboard answer, so
        // these two tiles open the category the last answer named.
        SCREENS.put("Browse Category", context -> new Intent(context, New_Category_Detail.class).putExtra("cat_id", PrefsHelper.getString(context, "main_cat_id")).putExtra("cat_name", PrefsHelper.getString(context, "main_cat_name")));
        SCREENS.put("Category Plans", context -> new Intent(context, CategoryDetailModel.class).putExtra("cat_id", PrefsHelper.getString(context, "main_cat_id")).putExtra("cat_name", PrefsHelper.getString(context, "main_cat_name")));
        SCREENS.put("Tests", context -> new Intent(context, ExamLevels.class).putExtra("main_cat_id", PrefsHelper.getString(context, "main_cat_id")).putExtra("main_cat_name", PrefsHelper.getString(context, "main_cat_name")).putExtra("ischallenge", false));
        SCREENS.put("Challenge Zone", context -> new Intent(context, ExamLevels.class).putExtra("main_cat_id", PrefsHelper.getString(context, "main_cat_id")).putExtra("main_cat_name", PrefsHelper.getString(context, "main_cat_name")).putExtra("ischallenge", true));
    }

    /** What logout forgets: the user the login saved and that user's feature flags. */
    static final String[] USER_KEYS = {"user_name", "password", "temp_username", "user_id", "beta_id", "name",
            "profile_pic", "user_type", "cat_assigned", "mobile_verification", "logo", "center_name", "color",
            "client_id", "home_menu", "show_gk", "e_vocket", "show_study_material", "show_scan", "show_e_book", "show_cz",
            "show_doubt", "assign_ppt", "show_user_profile", "attendance", "show_online_sesion", "upload_sheets",
            "course_assigned", "assign_course", "main_cat_id", "main_cat_name"};

    /**
     * One list per group in FEATURES order. FeaturePage looks up its group by index here, so
     * onCreate fills this before the pager gets its adapter.
     */
    final List<List<DashboardFeature>> groups = new ArrayList<>();
    /**
     * Shared by reference with the footer adapter, the feature pages and AllTabsSheet; onResponse
     * clears and refills this same object instead of replacing it.
     */
    final List<AnswerItem> sections = new ArrayList<>();
    private RecyclerView footerList;
    private ImageView profileImage;
    private Dialog progressDialog;

    public B2bDashboard() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_b2b_dashboard);
        // The chained assignment keeps both static fields on the database returned here.
        dbHelper = ClassroomDashboard.database = CommonUtil.getDatabase(this);
        progressDialog = new Dialog(this);
        profileImage = findViewById(R.id.profile_pic);
        ((TextView) findViewById(R.id.center_name)).setText(PrefsHelper.getString(this, "center_name"));
        ((TextView) findViewById(R.id.user_name)).setText(PrefsHelper.getString(this, "name"));
        String color = PrefsHelper.getString(this, "color");
        // A colour is applied only when it starts with "#", as in "#1A73E8"; any other value,
        // empty included, keeps the layout's background. Color.parseColor throws on a malformed
        // value after "#".
        if (color.startsWith("#"))
            findViewById(R.id.header).setBackgroundColor(Color.parseColor(color));
        CommonUtil.loadImage(this, findViewById(R.id.logo), PrefsHelper.getString(this, "logo"));
        loadProfilePicture(PrefsHelper.getString(this, "profile_pic"));
        findViewById(R.id.logout).setOnClickListener(this);
        findViewById(R.id.view_all).setOnClickListener(this);

        Map<String, List<DashboardFeature>> byGroup = new LinkedHashMap<>();
        // getAll returns prefs of any type, so each flag is turned into text with String.valueOf.
        Map<String, ?> prefs = PrefsHelper.getPreferences(this).getAll();
        for (String[] f : FEATURES) {
            // An empty flag column gives "1" (always on); a missing pref gives "null". "null", ""
            // and "0" disable the tile and any other value enables it, e.g. "1" or "yes".
            String flag = f[3].isEmpty() ? "1" : String.valueOf(prefs.get(f[3]));
            boolean enabled = !flag.equals("null") && !flag.isEmpty() && !flag.equals("0");
            // computeIfAbsent creates a group's list the first time it appears; disabled features
            // are still added, only marked.
            byGroup.computeIfAbsent(f[0], g -> new ArrayList<>()).add(new DashboardFeature(f[1], Integer.parseInt(f[2]), enabled));
        }
        groups.addAll(byGroup.values());
        FragmentListAdapter pages = new FragmentListAdapter(getSupportFragmentManager(), getLifecycle());
        // Each page gets only its group index, not the list, and reads groups from the activity
        // when it builds its view.
        for (int i = 0; i < groups.size(); i++) {
            Fragment page = new FeaturePage();
            Bundle args = new Bundle();
            args.putInt("group", i);
            page.setArguments(args);
            pages.addFragment(page);
        }
        ((ViewPager2) findViewById(R.id.feature_pager)).setAdapter(pages);

        footerList = findViewById(R.id.footer_rc);
        footerList.setLayoutManager(new LinearLayoutManager(this));
        // The footer is requested once per creation of this activity; nothing here reloads it
        // later.
        loadDashboard();
    }

    /** Asks the server for the footer sections of the user's dashboard. */
    void loadDashboard() {
        // The answer comes back to onResponse tagged NEW_DASHBOARD.
        FormBody.Builder params = new FormBody.Builder()
                .add("action", "new_dashboard")
                .add("user_id", PrefsHelper.getString(this, "user_id"));
        new ServiceRequestTask(this, CommonUtil.getWebUrl(this) + "/app/classroom_b2b_services/mob_services_11.php",
                params, CommonUtil.RequestType.NEW_DASHBOARD, this).execute();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.view_all) {
            // AllTabsSheet gets a copy of the outer groups list and the live sections list, which
            // is still empty if the dashboard answer hasn't arrived.
            new AllTabsSheet(new ArrayList<>(groups), sections).show(getSupportFragmentManager(), "all_tabs");
        } else if (view.getId() == R.id.logout) {
            FormBody.Builder params = new FormBody.Builder()
                    .add("action", "logout")
                    .add("user_id", PrefsHelper.getString(this, "user_id"));
            // The loading dialog stays until the LOGOUT response closes it.
            CommonUtil.showLoadingSimple(progressDialog, this, null, false);
            new ServiceRequestTask(this, CommonUtil.getWebUrl(this) + "/app/classroom_b2b_services/mob_services_11.php",
                    params, CommonUtil.RequestType.LOGOUT, this).execute();
        }
    }

    @Override
    public void onResponse(String response, CommonUtil.RequestType type, boolean succeeded) {
        // Both requests share this listener, so the request type picks the branch.
        if (type == CommonUtil.RequestType.LOGOUT) {
            // The user is forgotten on this device whatever the server answers, so logout works offline too.
            CommonUtil.closeDialog(progressDialog);
            // Empties every table of the local database, including the upload tab's temp sheets
            // and lot records.
            CommonUtil.getDatabase(this).clearAllTables();
            android.content.SharedPreferences.Editor editor = PrefsHelper.getPreferences(this).edit();
            for (String key : USER_KEYS)
                editor.remove(key);
            editor.apply();
            // NEW_TASK with CLEAR_TASK ends every activity in the task, so Back cannot return to
            // the dashboard after logout.
            startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
            return;
        }
        try {
            JSONObject answer = new JSONObject(response);
            // Any success value other than 1 leaves the sections and footer as they were and shows
            // nothing. Bad JSON or a missing "sections" array goes to the catch block.
            if (answer.getInt("success") != 1)
                return;
            // The naming policy maps snake_case JSON keys onto camelCase AnswerItem fields, e.g. a
            // key "test_count" onto a field testCount.
            List<AnswerItem> items = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
                    .fromJson(answer.getJSONArray("sections").toString(), new TypeToken<List<AnswerItem>>() {}.getType());
            sections.clear();
            sections.addAll(items);
            // The feature screens (tests, categories) open the user's category.
            PrefsHelper.putString(this, "main_cat_id", answer.optString("main_cat_id"));
            PrefsHelper.putString(this, "main_cat_name", answer.optString("main_cat_name"));
            // A new footer adapter is set on every successful answer.
            footerList.setAdapter(new DashboardFooterAdapter(sections));
        } catch (Exception e) {
            CommonUtil.handleRequestError(this, type, response, e);
        }
    }

    /**
     * Opens the screen of a feature, or lists the tests of the footer section of that name in the dialog. Adapters
     * call it on a throw-away instance, so it uses only its arguments.
     */
    public void showFeatureDialog(String name, List<AnswerItem> items, Context context, Dialog dialog) {
        // SCREENS is checked first, so a footer section with the same name as a feature never
        // shows its dialog; items is only searched when no screen matches.
        if (SCREENS.containsKey(name)) {
            context.startActivity(SCREENS.get(name).apply(context));
            return;
        }
        for (AnswerItem item : items) {
            // Only sections of type "1" list tests, and the first match wins. If nothing matches,
            // the call does nothing and the dialog stays hidden.
            if (item.getName().equals(name) && item.getType().equals("1")) {
                dialog.setContentView(R.layout.new_dashbord_section_dialog);
                ((TextView) dialog.findViewById(R.id.name)).setText(name);
                RecyclerView tests = dialog.findViewById(R.id.rc);
                tests.setLayoutManager(new LinearLayoutManager(context));
                tests.setAdapter(new DashboardFooterAdapter.FooterViewHolder.InnerTestAdapter(item.getTests(), name));
                dialog.show();
                return;
            }
        }
    }

    /** Shows the user's photo (a path or URL) in the header. */
    public void loadProfilePicture(String path) {
        // profileImage is found in onCreate, so this works only after onCreate has run.
        CommonUtil.loadImage(this, profileImage, path);
    }

    /** One page of the feature grid: the first six features of one group ("View All" shows the rest). */
    public static class FeaturePage extends Fragment {
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The cast means this page can only live inside a B2bDashboard.
            B2bDashboard home = (B2bDashboard) requireActivity();
            List<DashboardFeature> group = home.groups.get(requireArguments().getInt("group"));
            RecyclerView grid = new RecyclerView(inflater.getContext());
            // Three columns, so the at most six tiles fill up to two rows.
            grid.setLayoutManager(new GridLayoutManager(inflater.getContext(), 3));
            // The count passed is capped at six, e.g. the 9 Me features give 6 and a group of 4
            // would give 4; the full group and the sections go along too.
            grid.setAdapter(new FeatureAdapter(group, Math.min(6, group.size()), home.sections));
            return grid;
        }
    }
}
