/*
 * Static helpers shared by the app's screens: they build service and web URLs from saved
 * preference overrides with built-in fallbacks, assemble encrypted request parameters, turn stored
 * test answers into a result JSON, and post exceptions to a crash endpoint through
 * ServiceRequestTask. UI helpers show alerts, loading and progress dialogs, toasts and snackbars,
 * animate views open and shut, and apply asset fonts chosen by FontType. The static fields are
 * shared state: alertDialog holds the latest alert from showAlertDialog, showCustomAlert or
 * showCustomDialog, progressDialog and toast hold the last instance of their kind, and
 * reviewManager with reviewInfo carry in-app review state that requestReview fills and
 * requestInAppReview reads, so requestReview has to complete first. The date parsers turn parse
 * failures into null, an empty string or 0 instead of throwing.
 */
package com.pelriTro.android.gtaMyTestPrep.utils;

import com.bumptech.glide.Glide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.FacebookSdk;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.customViews.CustomTextviews;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;

import app.testdata.TestDatabase;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import listeners.ResponseListener;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import prefs.GlobalState;
import prefs.PrefsHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static. The dialog fields are shown and dismissed through Android UI calls,
 * which belong on the main thread.
 */
public class CommonUtil {
    /**
     * Set by showLoadingDialog to the AnimationDrawable behind the loading icon, and started only
     * when that method itself shows the dialog; each call replaces it.
     */
    public static AnimationDrawable loadingAnimation;
    /**
     * Created by showProgressDialog and set back to null by dismissProgressDialog; while the held
     * dialog is showing, showProgressDialog returns without creating another.
     */
    public static ProgressDialog progressDialog;
    /**
     * Latest alert built by showAlertDialog, showCustomAlert or showCustomDialog; their default
     * button handlers dismiss whatever this field holds at click time, and dismissAlertDialog
     * nulls it.
     */
    public static AlertDialog alertDialog;
    /**
     * Last toast made by showToast; each call cancels it before making a new one, so rapid
     * messages replace each other instead of queueing.
     */
    private static Toast toast;
    /**
     * Encodes the string's bytes with NO_WRAP, so no line breaks, when isEncryption is true, and
     * otherwise decodes it; the result bytes become a String in the platform default charset, and
     * invalid Base64 input makes decode throw IllegalArgumentException.
     */
    public static String base64Convert(String string, boolean isEncryption) {
        byte[] data = new byte[0];
        if (isEncryption)
            data = Base64.encode(string.getBytes(), Base64.NO_WRAP);

        else data = Base64.decode(string, Base64.NO_WRAP);
        return new String(data);
    }

    /**
     * Returns true at the first character Character.isLetter accepts, so "abc" and "12a" both give
     * true, while "123" and "" give false; a null string throws.
     */
    public static boolean containsLetter(String string) {
        for (int i = 0; i < string.length(); i++) {
            if (Character.isLetter(string.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries the market: scheme first, which a store app resolves, then the https store page for a
     * browser; the toast appears only when neither intent finds an activity.
     */
    public static void openPlayStore(Context context) {
        Intent new_intent = new Intent(Intent.ACTION_VIEW);
        new_intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        if (!tryStartActivity(context, new_intent)) {
            new_intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            if (!tryStartActivity(context, new_intent)) {
                Toast.makeText(context, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each constant maps to a font file under assets/fonts in getFontTypeface; every current
     * constant has its own case there, and calibri.ttf is the default for one added without a
     * case.
     */
    public enum FontType {
        CALIBRI, ICON_FONT, BEBAS, AWESOME, BEBAS_NUE, ICON_FONT_LOGIN, ICOMOON_TEST_PLATFORM, B2B_ICONS, WEBLYSLEEK_BOLD, ICON_FONT_EXAMPREP, OSWALD, ICON_FONT_K12, ICON_FONT1, ICON_FONT2, CATEGORY_FONT, SESSION_FONT1, SESSION_FONT;
    }

    /**
     * Tells applyTypeface which widget class to cast to; CUSTOMTEXTVIEW has no case there, so
     * passing it leaves the view's font unchanged.
     */
    public enum WidgetType {
        TEXTVIEW, BUTTON, EDITTEXT, RADIOBUTTON, CHECKBOX, CHECKEDTEXTVIEW, CUSTOMTEXTVIEW

    }

    /**
     * Created by requestReview and used by requestInAppReview to launch the flow; it stays null
     * until requestReview has run.
     */
    public static com.google.android.play.core.review.ReviewManager reviewManager;
    /**
     * Filled by onReviewInfoReady when the review request succeeds; requestInAppReview does
     * nothing while it is null.
     */
    public static ReviewInfo reviewInfo;

    /**
     * Measures the view at its parent's exact width with unbounded height to learn its natural
     * height, then animates the layout height from 0 up to that value; the parent needs to be laid
     * out already, since a zero parent width measures the view at zero width.
     */
    public static void expandView(final View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // targetHeight is in pixels; with density 2.0 a 300px target gives a 150ms animation under
        // the duration rule below.
        final int targetHeight = v.getMeasuredHeight();

        // Height is forced to 0 before the view becomes visible, so the first frame does not
        // appear at full size.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Earlier frames scale the target, e.g. 300px at interpolatedTime 0.5 gives 150px;
                // the final frame switches to WRAP_CONTENT instead of the measured pixel value, so
                // later content changes can still resize the view.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                // Changed layout params only take effect after a new layout pass, hence the
                // request on every frame.
                v.requestLayout();
            }

            // Returning true tells the animation framework that this animation changes the view's
            // bounds.
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Shrinks the view from its last measured height to zero and then hides it; it relies on
     * getMeasuredHeight, so an unmeasured view gives a height and a duration of 0.
     */
    public static void collapseView(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the view is set to GONE, taking it out of layout; earlier
                // frames subtract the scaled height, e.g. 200px at interpolatedTime 0.25 gives 200
                // - 50 = 150px.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        animation.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(animation);
    }

    /**
     * Reads an asset as text in the default charset, line by line; readLine strips line
     * terminators and they are not added back, so a file holding "a", newline, "b" returns "ab". A
     * missing asset makes open throw IOException to the caller.
     */
    public static String readAssetFile(Context context, String filename) throws IOException {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(filename)));

        // do reading, usually loop until end of file reading
        StringBuilder mLine = new StringBuilder();
        String temp;
        while ((temp = reader.readLine()) != null) {
            mLine.append(temp);
        }
        reader.close();
        return mLine.toString();
    }

    public static void initialize(Context context) {
    }

    /**
     * Sends an implicit broadcast carrying only the action string, with no extras and no target
     * package.
     */
    public static void sendBroadcastAction(Context context, String action_name) {
        Intent intent = new Intent();
        intent.setAction(action_name);
        context.sendBroadcast(intent);
    }

    /**
     * Appends a slash to the app-specific external files directory; if getExternalFilesDir returns
     * null, string concatenation yields "null/".
     */
    public static String getExternalDirPath(Context context) {
        return context.getExternalFilesDir(null) + "/";
    }


    /**
     * Posts a crash report to the web host's crash_report endpoint, adding type, result and the
     * full stack trace to the caller's form builder or a new one. It returns quietly when there is
     * no exception, when the lower-cased exception text contains "activity running?", or when no
     * network is available, and any Exception raised while reporting is caught and printed, so
     * none reaches the caller.
     */
    public static void reportCrash(final Context context, RequestType requestType, FormBody.Builder requestParamsBuilder, String requestResult, Exception exception) {
        try {
            if (exception == null)
                return;
            if (exception.toString().toLowerCase().contains("activity running?"))
                return;
            ConnectivityHelper connectivityHelper;
            connectivityHelper = ConnectivityHelper.getInstance(context);
            boolean isConnected = connectivityHelper.isNetworkAvailable();
            if (!isConnected)
                return;
            if (requestParamsBuilder == null) {
                // A null builder is replaced so callers without request parameters can still
                // report; a supplied builder is changed by the adds below, so reusing it
                // afterwards also carries these fields.
                requestParamsBuilder = new FormBody.Builder();
            }
            requestParamsBuilder.add("type", "" + requestType);
            requestParamsBuilder.add("result", requestResult);
            requestParamsBuilder.add("exception", Log.getStackTraceString(exception));
            // The URL is built on getWebUrl, so a saved domain2 preference moves crash reports
            // along with the other web calls.
            String req_url = getWebUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/crash_report";
            // Sent with ERROR_REPORT and an empty listener, so the server's response is ignored.
            new ServiceRequestTask(context, req_url, requestParamsBuilder,
                    RequestType.ERROR_REPORT, new ResponseListener() {
                @Override
                public void onResponse(String data, RequestType request_type, boolean flag) {

                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the JSON for a finished test: header fields from preferences and test_info, plus one
     * object per test_details row for this test and user, ordered by id. test_id is matched with
     * LIKE, so a '%' or '_' inside the id acts as a wildcard. Any exception yields an empty
     * string, and the cursor is closed in finally on every path.
     */
    @SuppressLint("Range")
    public static String buildTestResultJson(Context context, String testid, int testtype, String challengeid, String isTestTaken, String whichcategory) {
        String jsonResult = "";
        Cursor c = null;
        try {
            JSONObject resultJson = new JSONObject();
            String username = PrefsHelper.getString(context, "user_id");
            TestDatabase cr_db = getDatabase(context);
            // sqlEscapeString wraps each value in single quotes and doubles embedded quotes, e.g.
            // it's becomes 'it''s', so the id and username stay inside their literals.
            String testWhere = "test_id like " + DatabaseUtils.sqlEscapeString(testid)
                    + " AND user_id = " + DatabaseUtils.sqlEscapeString(username);
            c = cr_db.queryTable("test_details", new String[]
                            {"question_id", "time", "answer_given", "result", "correct", "section_no", "ques_type"},
                    testWhere, "id");
            // Each getFirstColumnValue call reuses the same where clause to read one column of the
            // matching test_info row.
            String test_name = cr_db.getFirstColumnValue("test_info", "test_name", testWhere);
            String name = PrefsHelper.getString(context, "name");
            String startTime = cr_db.getFirstColumnValue("test_info", "stamptime", testWhere);
            String modeTestRating = cr_db.getFirstColumnValue("test_info", "rating", testWhere);
            String modeTestComment = cr_db.getFirstColumnValue("test_info", "comment", testWhere);

            // Categories C1 and C2, in any letter case, are sent as "0".
            if (whichcategory.equalsIgnoreCase("C1") || whichcategory.equalsIgnoreCase("C2")) {
                whichcategory = "0";
            }


            String conditions = "";
            // Only test type 3 appends the test type, taken flag and challenge id after the
            // category, each as a quoted key = value fragment.
            if (testtype == 3) {
                conditions += " test_type = \"" + testtype + "\" test_taken = \"" + isTestTaken + "\" challenge_id = \"" + challengeid + "\"";
            }

            resultJson.put("username", name);
            resultJson.put("name", test_name);
            resultJson.put("id", testid);
            resultJson.put("ip", ""); // dummy
            resultJson.put("starttime", startTime);
            resultJson.put("WhichCategory", whichcategory + conditions);

            // Rating and comment are attached only for type 1 tests whose id lacks "gen" and whose
            // stored values are neither empty nor "NA" in any case.
            if (!testid.contains("gen")) {
                if (testtype == 1 && !TextUtils.isEmpty(modeTestComment) && !TextUtils.isEmpty(modeTestRating) && !modeTestComment.equalsIgnoreCase("NA") && !modeTestRating.equalsIgnoreCase("NA")) {
                    resultJson.put("comment", modeTestComment);
                    resultJson.put("rating", modeTestRating);
                }
            }

            JSONArray questionsJson = new JSONArray();
            // The do-while is this if's single statement, so rows are read only when the cursor
            // has a first row; otherwise questions goes out as an empty array.
            if (c != null && c.moveToFirst())
            do {
                JSONObject jsonObject = new JSONObject();
                // getColumnIndex looks up names that the projection above requests, which is why
                // the Range lint check is suppressed on this method.
                jsonObject.put("sec_no", c.getInt(c.getColumnIndex("section_no")));
                jsonObject.put("type", c.getInt(c.getColumnIndex("ques_type")));
                jsonObject.put("qid", c.getInt(c.getColumnIndex("question_id")));
                jsonObject.put("useranswer", c.getString(c.getColumnIndex("answer_given")));
                jsonObject.put("correctanswer", c.getString(c.getColumnIndex("correct")));
                jsonObject.put("result", c.getInt(c.getColumnIndex("result")));
                jsonObject.put("time", c.getInt(c.getColumnIndex("time")));
                Log.e("devmdfjgsdf", "" + c.getInt(c.getColumnIndex("time")));
                questionsJson.put(jsonObject);

            } while (c.moveToNext());
            resultJson.put("questions", questionsJson);

            jsonResult = resultJson.toString();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return jsonResult;
    }

    /**
     * Same gating and endpoint as reportCrash, but it starts from a fresh form builder, so only
     * type, result and stack trace are sent.
     */
    public static void reportCrashSimple(final Context context, RequestType requestType, String requestResult, Exception exception) {
        try {
            if (exception == null)
                return;
            if (exception.toString().toLowerCase().contains("activity running?"))
                return;

            ConnectivityHelper connectivityHelper;
            connectivityHelper = ConnectivityHelper.getInstance(context);
            boolean isConnected = connectivityHelper.isNetworkAvailable();
            if (!isConnected)
                return;

            FormBody.Builder requestParamsBuilder = new FormBody.Builder();
            requestParamsBuilder.add("type", "" + requestType);
            requestParamsBuilder.add("result", requestResult);
            requestParamsBuilder.add("exception", Log.getStackTraceString(exception));
            String req_url = getWebUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/crash_report";
            new ServiceRequestTask(context, req_url, requestParamsBuilder,
                    RequestType.ERROR_REPORT, new ResponseListener() {
                @Override
                public void onResponse(String data, RequestType request_type, boolean flag) {

                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Reads versionCode of this app's own package; NameNotFoundException is turned into an
     * unchecked RuntimeException, so callers have no checked exception to handle.
     */
    public static int getVersionCode(Context context) {
        int ver_code = 0;
        try {
            ver_code = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
        return ver_code;
    }

    /**
     * Stores the key in a static field of GlobalState, which lasts only as long as the process.
     */
    public static void setApiKey(String apiKey) {
        GlobalState.apiKey = apiKey;
    }

    /**
     * Built on getServicesUrl, so it follows the domain1 override; the trailing slash lets callers
     * append an action name directly.
     */
    public static String getModeTestQuestionsUrl(Context context) {
        String url = getServicesUrl(context) + "/app/common_services/mode_test_questions.php/";
        return url;
    }

    /**
     * Same exam_prep.php path that crash reports use, but on the services host (domain1) instead
     * of the web host (domain2).
     */
    public static String getExamPrepUrl(Context context) {
        return getServicesUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/";
    }

    /**
     * Sets a ListView's height to the sum of its measured rows plus one divider between each pair,
     * e.g. three 40px rows with a 2px divider give 120 + 2 * 2 = 124px. It returns early when the
     * list has no adapter.
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // The width spec uses UNSPECIFIED mode, so the list's width is only a hint and each row
        // measures at the width it asks for.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.UNSPECIFIED);
        View view = null;
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as convertView, so an adapter that recycles can
            // reuse one view for every measurement.
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                // Only the first view is given explicit layout params; when the adapter recycles
                // it, the same object keeps them for later rows.
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Casts the context to Activity, so an application or service context throws
     * ClassCastException; returns only the simple class name, without the package.
     */
    public static String getActivityClassName(Context context) {
        String className = ((Activity) context).getClass().getSimpleName();
        CommonUtil.log(LogLevel.e, "getClassName", "=" + className);
        return className;
    }

    /**
     * Installs the action_bar layout as the support action bar's custom view, tints the back arrow
     * white, sets the title and makes the home icon return to aclass. Any failure, such as a
     * missing support action bar, is caught and passed to log, which can leave the bar partly set
     * up.
     */
    public static void setupActionBar(final String title, final androidx.appcompat.app.AppCompatActivity activity, final Class aclass) {
        try {
            ViewGroup v = (ViewGroup) activity.getLayoutInflater()
                    .inflate(R.layout.action_bar, null);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            Drawable upArrow = androidx.core.content.ContextCompat.getDrawable(activity, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            activity.getSupportActionBar().setHomeAsUpIndicator(upArrow);
            activity.getSupportActionBar().setCustomView(v);
            TextView headerText = (TextView) v.findViewById(R.id.header_txt);
            headerText.setText(title);

            ImageView home = (ImageView) v.findViewById(R.id.home);
            home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard(activity);
                    Intent intent = new Intent(activity, aclass);
                    // CLEAR_TOP removes activities above an existing instance of aclass in its
                    // task, so home returns there instead of adding another screen on top.
                    intent.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                }
            });

        } catch (Exception e) {
            CommonUtil.log(LogLevel.e, "Error", Log.getStackTraceString(e));
        }
    }

    /**
     * Round-trips today's date through the yyyy-MM-dd string, which drops the time of day: the
     * result is local midnight at the start of today in the default time zone.
     */
    public static long getCurrentDateMillis() {
        return parseDateToMillis(getTodayDate());
    }

    /**
     * Loads the typeface from assets on every call, then casts v to the class matching widgetType;
     * a widgetType that does not match the view's class throws ClassCastException, and
     * CUSTOMTEXTVIEW matches no case, so nothing is applied.
     */
    public static void applyTypeface(Context context, View v, WidgetType widgetType, FontType fontType, int fontStyle) {
        Typeface typeface = getFontTypeface(context, fontType);

        switch (widgetType) {
            case TEXTVIEW:
                ((TextView) v).setTypeface(typeface, fontStyle);
                break;
            case BUTTON:
                ((Button) v).setTypeface(typeface, fontStyle);
                break;
            case EDITTEXT:
                ((EditText) v).setTypeface(typeface, fontStyle);
                break;
            case RADIOBUTTON:
                ((RadioButton) v).setTypeface(typeface, fontStyle);
                break;
            case CHECKBOX:
                ((CheckBox) v).setTypeface(typeface, fontStyle);
                break;
            case CHECKEDTEXTVIEW:
                ((CheckedTextView) v).setTypeface(typeface, fontStyle);
                break;
        }
    }

    /**
     * Formats the current device time in the default time zone as yyyy-MM-dd, with English locale
     * rules.
     */
    public static String getTodayDate() {
        Date todayDate = new Date();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return formatter.format(todayDate);

    }

    /**
     * Offers the image share to every app that can receive it except pkg_name, compared without
     * regard to case: one targeted intent per other package, the first becomes the chooser's main
     * intent and the rest go in EXTRA_INITIAL_INTENTS. It does nothing when no activity resolves
     * or when pkg_name is the only one.
     */
    public static void shareFileToApps(Context context, String pkg_name, Uri file_uri, String msgBody) {
        List<Intent> intentList = new ArrayList<>();
        Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("image/*");
        // Only the path of file_uri is used, so it has to point at a file under the paths
        // FileProvider is configured for; getUriForFile throws IllegalArgumentException otherwise.
        File share_file = new File(file_uri.getPath());
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(createShareIntent(context, msgBody, share_file), 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                Intent intent = createShareIntent(context, msgBody, share_file);
                if (!info.activityInfo.packageName.equalsIgnoreCase(pkg_name)) {
                    intent.setPackage(info.activityInfo.packageName);
                    intentList.add(intent);
                }
            }
            if (intentList.isEmpty())
                return;
            // remove(0) takes the first intent out of the list so the chooser does not list it
            // twice.
            Intent chooserIntent = Intent.createChooser(intentList.remove(0), "Select app to share");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[0]));
            context.startActivity(chooserIntent);
        }
    }

    /**
     * A fresh ACTION_SEND is built for each target because setPackage changes the intent it is
     * called on. The content URI uses the "<package>.provider" authority, which has to match the
     * FileProvider declared in the manifest, and the read grant lets the receiving app open it.
     */
    private static Intent createShareIntent(Context context, String msgBody, File fileName) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        if (msgBody != null)
            share.putExtra(Intent.EXTRA_TEXT, msgBody);

        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".provider", fileName));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return share;
    }


    /**
     * Returns TestDatabase's shared instance; buildTestResultJson and deleteTestData both go
     * through it.
     */
    public static TestDatabase getDatabase(Context context) {
        return TestDatabase.getInstance(context);
    }


    /**
     * Shows the alert_dialog_custom_default layout, not cancelable, with a description and two
     * buttons in CALIBRI. If the tracked alertDialog is already showing it returns at once, so the
     * new message is dropped, not queued.
     */
    public static void showAlertDialog(Context context, String description, final View.OnClickListener onClickListener, String positiveButtonText, String negativeButtonText,boolean singleChoice) {
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);

        View dialog = inflater.inflate(R.layout.alert_dialog_custom_default, null);

        TextView descriptionTv = (TextView) dialog.findViewById(R.id.description);
        TextView positiveButton = (TextView) dialog.findViewById(R.id.positive);
        TextView negativeButton = (TextView) dialog.findViewById(R.id.negative);

        descriptionTv.setTypeface(getFontTypeface(context, FontType.CALIBRI));
        positiveButton.setTypeface(getFontTypeface(context, FontType.CALIBRI));
        negativeButton.setTypeface(getFontTypeface(context, FontType.CALIBRI));

        descriptionTv.setText(description);
        positiveButton.setText(positiveButtonText);
        negativeButton.setText(negativeButtonText);

        builder.setCancelable(false);
        builder.setView(dialog);

        alertDialog = builder.create();

        // With no listener the positive button just dismisses; a supplied listener replaces that,
        // so it has to close the dialog itself, for example through dismissAlertDialog.
        if (onClickListener == null)
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
        else
            positiveButton.setOnClickListener(onClickListener);


        // In singleChoice mode both buttons share the caller's listener, which receives the
        // clicked View, and the dialog becomes cancelable; otherwise the negative button only
        // dismisses.
        if(singleChoice) {
            if (onClickListener != null) {
                negativeButton.setOnClickListener(onClickListener);
                alertDialog.setCancelable(true);
            }
        }else{
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
        }
        alertDialog.show();
    }

    /**
     * Formatting follows the device default locale, unlike getTodayDate, which fixes English.
     */
    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * Routes to showDialog with no listener and type 1, giving a single OK button that dismisses.
     */
    public static void showSimpleDialog(final Context context, final String title, final String message) {
        if (context == null)
            return;
        showDialog(context, title, message, null, 1);
    }

    /**
     * Calendar.add on DATE rolls month and year over as needed, e.g. 3 days after the 30th of a
     * 31-day month lands on the 2nd of the next; negative counts go back, and the current time of
     * day is kept.
     */
    public static String getDateAfterDays(int no_of_days) {
        Date today = new Date();

        Calendar c = Calendar.getInstance();
        c.setTime(today);
        c.add(Calendar.DATE, no_of_days);
        Date newDate = c.getTime();

        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(newDate);
    }


    /**
     * Passes null button texts, so showCustomAlert falls back to "OK" and "Cancel"; button_count
     * becomes the dialog type, where only 2 shows the negative button.
     */
    public static void showDialog(final Context context, final String title,
                                  final String message, View.OnClickListener onClickListener, int button_count) {
        if (context == null)
            return;
        showCustomAlert(context, title, message, onClickListener, button_count, null, null);
    }


    /**
     * Delegates to EDProcess.newdecryptKey and passes the result to log before returning it.
     */
    public static String decryptValue(String enc_val) {
        String dec_val = EDProcess.newdecryptKey(enc_val);
        CommonUtil.log(LogLevel.e, "getDecVal", "enc_val=" + dec_val);
        return dec_val;
    }

    /**
     * type is passed on as showDialog's button count, so 2 adds the negative button.
     */
    public static void showDialogWithType(Context context, String title, String message,
                                          View.OnClickListener onClickListener, int buttono, int type) {
        showDialog(context, title, message, null, type);
    }


    /**
     * Uses the domain4 preference when it is non-empty, otherwise the built-in default;
     * equalsIgnoreCase is called on the stored value, so a null from PrefsHelper would throw here.
     */
    public static String getDomain4Url(Context context) {
        String domain4 = PrefsHelper.getString(context, "domain4");
        if (!domain4.equalsIgnoreCase(""))
            return PrefsHelper.getString(context, "domain4");
        return "https://app.examprep.example";
    }


    /**
     * Builds the alert_dialog layout with title, message, OK and Cancel defaults and a cross icon,
     * replacing any alert still showing. An empty title hides the header, separator and cross, and
     * any type other than 2 hides the negative button. The dialog is shown only when context is an
     * Activity that is not finishing; for other contexts it is built and stored but not displayed.
     */
    public static void showCustomAlert(final Context context, String title, final String message,
                                       View.OnClickListener onClickListener, final int showDialogType, String positiveText, String negativeText) {
        if (context == null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);

        View dialog = inflater.inflate(R.layout.alert_dialog, null);

        TextView titleTv = (TextView) dialog.findViewById(R.id.title);
        View titleSeparator = dialog.findViewById(R.id.header_separator);
        TextView cross = (TextView) dialog.findViewById(R.id.cross);
        TextView textTv = (TextView) dialog.findViewById(R.id.text);
        TextView positiveButton = (TextView) dialog.findViewById(R.id.positive);
        TextView negativeButton = (TextView) dialog.findViewById(R.id.negative);

        applyTypeface(context, cross, WidgetType.TEXTVIEW, FontType.ICON_FONT, android.graphics.Typeface.NORMAL);
        // A null title throws on equals; "" is how callers ask for no header.
        if (title.equals("")) {
            titleTv.setVisibility(View.GONE);
            titleSeparator.setVisibility(View.GONE);
            cross.setVisibility(View.GONE);
        }
        titleTv.setText(title);
        textTv.setText(message);
        if (TextUtils.isEmpty(positiveText))
            positiveText = "OK";
        positiveButton.setText(positiveText);

        // The lone positive button gets a 0-width, 0.5-weight slot at button_height with no
        // margins, so the parent layout's weights decide its width.
        if (showDialogType != 2) {
            int heightPixels = context.getResources().getDimensionPixelSize(R.dimen.button_height);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, heightPixels, 0.5f);
            params.setMargins(0, 0, 0, 0);
            positiveButton.setLayoutParams(params);
            negativeButton.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(negativeText))
            negativeText = "Cancel";
        negativeButton.setText(negativeText);

        builder.setCancelable(false);
        builder.setView(dialog);

        // The earlier alert is dismissed before the field is overwritten, so it is not left on
        // screen with no reference to it.
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();

        alertDialog = builder.create();

        if (onClickListener == null)
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
        else
            positiveButton.setOnClickListener(onClickListener);


        // The negative button and the cross only dismiss; the positive button alone takes the
        // caller's listener.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });


        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        try {
            // Showing a dialog for a finishing Activity fails with a window token error, so that
            // case is skipped; the catch covers the Activity going away between the check and
            // show.
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                if (alertDialog != null) {
                    if (!alertDialog.isShowing()) {
                        alertDialog.show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a long snackbar on the given view; a null view or context returns without showing
     * anything.
     */
    public static void showSnackbar(View view, String messsage) {
        if (view == null || view.getContext() == null)
            return;
        Snackbar.make(view, messsage, Snackbar.LENGTH_LONG).show();

    }

    public static String getServicesUrl(Context context) {
        String service_domain = PrefsHelper.getString(context, "domain1");
        if (!service_domain.equalsIgnoreCase(""))
            return PrefsHelper.getString(context, "domain1");
        return "https://services.examprep.example";
    }

    /**
     * Recounts questions from each section's question_array, writes that count into the section's
     * questions field and the sum into totalquestions, e.g. sections with 5 and 7 entries get 5
     * and 7 and the total becomes 12. Invalid JSON or a missing sections or question_array key
     * returns an empty string.
     */
    public static String addTotalQuestions(String json) {
        CommonUtil.log(LogLevel.e, "getModifiedJson()", "inside");
        int total_questions = 0;
        int tot_ques_per_sec = 0;

        try {
            JSONObject jsonObject = new JSONObject(json);

            JSONArray sectionsArray = jsonObject.getJSONArray("sections");

            CommonUtil.log(LogLevel.e, "getModifiedJson()", "length=" + sectionsArray.length());

            for (int i = 0; i < sectionsArray.length(); i++) {

                JSONArray questionArray = sectionsArray.getJSONObject(i).getJSONArray("question_array");
                tot_ques_per_sec = questionArray.length();
                total_questions += tot_ques_per_sec;

                // The old questions value, whatever its type, is replaced by the integer count.
                sectionsArray.getJSONObject(i).remove("questions");

                sectionsArray.getJSONObject(i).put("questions", tot_ques_per_sec);

                CommonUtil.log(LogLevel.e, "getModifiedJson()", "tot_ques_per_sec=" + tot_ques_per_sec);
            }
            jsonObject.remove("totalquestions");
            jsonObject.put("totalquestions", total_questions);

            CommonUtil.log(LogLevel.e, "getModifiedJson()", "TOTAL QUESTIONS=" + total_questions);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }


    /**
     * Puts the warning drawable at the start of the snackbar text with 10px padding and white
     * text; snackbar_text is the material library's id for the message view, and any failure
     * finding or styling it is caught and passed to log.
     */
    public static void showWarningSnackbar(View view, String messsage) {
        if (view == null || view.getContext() == null)
            return;
        try {
            Snackbar snackbar = Snackbar.make(view, messsage, Snackbar.LENGTH_LONG);

            View snackbar_view = snackbar.getView();
            TextView text_view = (TextView) snackbar_view.findViewById(R.id.snackbar_text);

            text_view.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.warning, 0, 0, 0);
            text_view.setCompoundDrawablePadding(10);
            text_view.setTextColor(Color.WHITE);
            snackbar.show();
        } catch (Exception e) {
            log(LogLevel.e, "ShowSnack ", "Exception= " + e.toString());
        }

    }


    /**
     * Keeps input order and duplicates of permissions not granted; an empty array gives an empty
     * list.
     */
    public static List<String> getDeniedPermissions(Context context, String[] permissions) {
        List<String> list = new ArrayList<>();

        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                Log.e("DevLog", permission);
                list.add(permission);
            }
        }
        return list;
    }


    /**
     * The new toast is made even when the context is not an Activity, but shown only for an
     * Activity; a null context makes makeText throw, which is caught.
     */
    public static void showToast(Context context, String message) {
        try {
            if (toast != null)
                toast.cancel();
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);

            if (context != null && context instanceof Activity) {
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares checkSelfPermission with PERMISSION_GRANTED; a permission the app does not declare
     * reads as denied.
     */
    public static boolean hasPermission(Context context, String permission) {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Joins folder with "/" and then the file with File.separator; an empty file name returns only
     * the folder path, e.g. ("docs", "") gives ".../docs" and ("docs", "a.pdf") gives
     * ".../docs/a.pdf".
     */
    public static String buildFilePath(Context context, String folder, String file) {
        String path = context.getExternalFilesDir(null) + "/" + folder;
        if (file.equals(""))
            return path;
        return path + File.separator + file;
    }

    /**
     * Parses "MMM dd,yyyy" with English month names and no space after the comma, and reformats as
     * yyyy-MM-dd; any parse failure, including a null input, returns null.
     */
    public static String convertDateShort(String oldDateSring) {
        String newDateString;
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy", Locale.ENGLISH);
            date = sdf.parse(oldDateSring);
        } catch (Exception e) {
            date = null;
        }

        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            newDateString = sdf.format(date).toString();
        } else {
            newDateString = null;
        }
        return newDateString;
    }

    /**
     * Returns the day and abbreviated month on two lines split by "\n"; these formats use the
     * default locale, so month names follow the device language. A ParseException returns an empty
     * string, while a null input is not caught.
     */
    public static String formatDayMonth(String dateString) {
        String dayOfTheWeek = "";
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            SimpleDateFormat sdOnlyDay = new SimpleDateFormat("dd");
            SimpleDateFormat sdOnlyMonth = new SimpleDateFormat("MMM");
            date = inputFormat.parse(dateString);
            dayOfTheWeek = sdOnlyDay.format(date) + "\n" + sdOnlyMonth.format(date);

        } catch (ParseException e) {
            log(LogLevel.e, CommonUtil.class.getSimpleName(), Log.getStackTraceString(e));
        }
        return dayOfTheWeek;
    }

    /**
     * Indefinite snackbar that stays until its red RETRY action is tapped or it is dismissed; the
     * listener runs on the tap.
     */
    public static void showRetrySnackbar(View view, String messsage, View.OnClickListener listener) {
        Snackbar snackbar = Snackbar.make(view, messsage, Snackbar.LENGTH_INDEFINITE).setAction("RETRY", listener);
        snackbar.setActionTextColor(Color.RED);
        View snackbar_view = snackbar.getView();
        TextView text = (TextView) snackbar_view.findViewById(R.id.snackbar_text);
        text.setTextColor(Color.WHITE);
        snackbar.show();
    }

    public static void showSnackbarDuration(View v, String msg, boolean is_long) {
        Snackbar.make(v, msg, is_long ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
    }

    public static void requestReview() {
        // The review manager is built from the context returned by FacebookSdk.getApplicationContext(). Its info request
        // finishes asynchronously in onReviewInfoReady.
        reviewManager = com.google.android.play.core.review.ReviewManagerFactory.create(FacebookSdk.getApplicationContext());
        com.google.android.play.core.tasks.Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        // The outcome lands in reviewInfo through onReviewInfoReady, which requestInAppReview
        // checks later, so this has to finish before a launch attempt can do anything.
        request.addOnCompleteListener(task -> onReviewInfoReady(task));
    }

    /**
     * The lookbehind accepts text after "watch?v=", "/videos/" or "embed/" and takes characters up
     * to the next '#', '&' or '?', so a URL ending in "watch?v=abc123&t=10" yields "abc123". Null
     * or unmatched URLs return an empty string.
     */
    public static String extractYoutubeId(String url) {
        String video_id = "";
        if (url != null) {
            String pattern = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";

            Pattern compiledPattern = Pattern.compile(pattern);
            Matcher matcher = compiledPattern.matcher(url);

            if (matcher.find()) {
                log(LogLevel.e, "matcher v=", matcher.group());
                video_id = matcher.group();
            }
        }
        return video_id;
    }

    public static void log(LogLevel logLevel, String tag, String message) {
    }

    /**
     * The lower-case constants mirror android.util.Log's method names; ERROR is a static field
     * aliasing e, not a sixth constant, so values() has five entries.
     */
    public enum LogLevel {
        e, v, i, w, wtf
        ;
        public static final LogLevel ERROR = e;
    }

    /**
     * Labels a request for ServiceRequestTask, its listener and crash reports, where reportCrash
     * sends the constant's name as the type field; getRequestOkHttpClient gives COMMON_URL a
     * shorter timeout.
     */
    public enum RequestType {
        NEW_DASHBOARD,
        LOGIN,
        TEST_HISTORY,
        EBOOK_LIST,
        MONTHLY_STAT,
        VIEW_ATTENDANCE,
        MY_ASSIGNED_TESTS, STUDENT_BATCH, FACULTY_LIST,
        POST_FEEDBACK, SEND_REG_ID, DOWNLOAD_SERVICE, GET_PDF_LINK, TYPES, TYPED_TESTS, COURSES, GET_SUBCOURSE,
        GET_VIDEOS, GET_TESTS, GET_NOTES, LOAD_TEST, GET_FILE_DOWNLOADLINK, BRIEF_ANALYSIS, TEST_ATTEMTED, GENERATE_TTAKEN,
        CHANGE_PASSWORD,
        LOGOUT, SCORE_CARD_GMAT, FRIENDS_COMPARISON, GET_SECTIONAL_ANALYSIS, TEST_ATTEMPTED, TEST_TYPE, GET_TIME_ANALYSIS,
        GENERATE_NEW_TTAKEN, GK_UPDATES, GET_TOPICS, ERROR_REPORT, OPEN_TESTS, EXAM_LEVEL_ID, GET_SUBCATS, TEST_LIST,
        SERVICE_LEAVE_RECORDS, SERVICE_FEED_BACK_BATCH, GET_COURSE_ATTENDANCE, SERVICE_APPLY_LEAVE, SUB_GK_UPDATES,
        MARK_AS_CORRECT, REMEDIAL_TAB_LIST, REMEDIAL_OVERALL, REMEDIAL_GENERATE, REMEDIAL_TESTWISE, COMMON_URL,
        COMMON_URL_CLOUD, QUESTION_DETAIL, HISTORY_TAB, CHECK_LOGIN_CLIENT, GET_ALL_NOTIFICATION,
        GET_NOTIFICATION_DETAIL, GET_NOTIFICATION_COUNTER, DELETE_USER, USER_LOGIN_LINK, FEEDBACK_OPTIONS, SUBMIT_FEEDBACK,
        MARK_ERROR_QUES, BARCODE_BOOK, FORGOT_PASSWORD, GMAIL_LOGIN, FACEBOOK_LOGIN,
        SIGNUP_SERVICE, VERIFY_CODE, SEND_VERIFICATION_CODE,
        MAIN_CAT_LIST, COURSE_ENROLLMENT, MOBILE_VERIFY_FCM,
        POST_DOUBT, VOCKET_WORD_LIST, PDF_LIST_SERVICE, SEARCH_TEST, GET_COMMENTS,
        TEST_LIST_SERVICE, VIDEO_LIST_SERVICE, FREE_TEST_SERVICE, BANNER_SERVICE, EXAM_SUB_LEVEL_SERVICE,
        EXAM_LEVEL_TOPIC_SERVICE, EXAM_LEVEL_SERVICE, ENABLE_SOLUTION, ONLINE_SESSIONS, STUDY_MATERIAL,
        TUTOR_UPCOMING_TESTS, TUTOR_MISSED_TESTS, USER_REQUEST_TEST, ASSIGNED_PPT, GET_MISSED_PPT,USER_REQUEST_PPT,
        STUDENT_SCHEDULE_TOPICS, USERNAME_CHANGE,
        PROFILE_ATTENDANCE_DETAILS, STUDENT_PROFILE, PHOTO_CHANGE, SEND_FILE, GET_TRANCE_SCRIPT, GET_RUBRICS, BARCODE_PRACTICE_CREATE_JSON, GET_REPORT,
        DASHBOARD_RATING, REPORT_TAB, GET_SOLUTION, GET_CERTIFICATE_LINK, CHECK_UPLOAD_PERMISSION, UPLOAD_STATUS, RESULT_STATUS, PAPER_PROCEEDED,
        DOWNLOAD_TAB, EMAIL_TEST, GET_EMAIL_SEND_FILE;
    }

    /**
     * Shows the loading dialog tied to a task, so cancelling the dialog cancels the task; touching
     * outside does not cancel it.
     */
    public static void showLoadingWithTask(final Dialog dialog, Context context, final String message,
                                           ServiceRequestTask service_request_task, boolean cancelable) {

        showLoadingDialog(dialog, context, service_request_task, cancelable, false);
    }

    /**
     * Converts each element with getInt, which also accepts numeric strings; the first failure
     * ends the loop and the remaining slots stay 0, e.g. [1, "x", 3] gives [1, 0, 0].
     */
    public static int[] jsonToIntArray(JSONArray jsonArray) {
        log(LogLevel.e, "getIntArrayFromJSONArray", "jsonArray=" + jsonArray.toString());
        int[] arr = new int[jsonArray.length()];

        try {
            for (int i = 0; i < jsonArray.length(); i++)
                arr[i] = jsonArray.getInt(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

        log(LogLevel.e, "getIntArrayFromJSONArray", "arr=" + Arrays.toString(arr));
        return arr;
    }

    /**
     * getString turns numbers and booleans into their text; the first element it cannot read ends
     * the loop and the remaining slots stay null.
     */
    public static String[] jsonToStringArray(JSONArray jsonArray) {
        log(LogLevel.e, "getStringArrayFromJSONArray", "jsonArray=" + jsonArray.toString());
        String[] arr = new String[jsonArray.length()];

        try {
            for (int i = 0; i < jsonArray.length(); i++)
                arr[i] = jsonArray.getString(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

        log(LogLevel.e, "getStringArrayFromJSONArray", "arr=" + Arrays.toString(arr));
        return arr;
    }

    /**
     * No task is attached, so cancelling only closes the dialog.
     */
    public static void showLoadingSimple(Dialog dialog, Context context, String message, boolean cancelable) {

        showLoadingDialog(dialog, context, null, cancelable, false);
    }

    /**
     * Like showLoadingWithTask, but the caller also chooses whether touching outside cancels.
     */
    public static void showLoadingFull(final Dialog dialog, Context context, ServiceRequestTask task, String message, boolean cancelable, boolean cancelableTouchOutside) {
        showLoadingDialog(dialog, context, task, cancelable, cancelableTouchOutside);

    }

    /**
     * Fills the caller's dialog with loading_layout, takes the loading_anim frame animation and
     * makes the window background transparent. Cancel, through back or an outside touch as the
     * flags allow, cancels the task. The animation starts only when context is a non-finishing
     * Activity and the dialog is not yet showing; otherwise control falls through to a plain show
     * whose failure is ignored.
     */
    private static void showLoadingDialog(final Dialog dialog, Context context, final ServiceRequestTask task, boolean cancelable, boolean touchOutside) {
        if (context == null)
            return;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.loading_layout, null);
        dialog.setContentView(view);
        LinearLayout loadingLL = (LinearLayout) view.findViewById(R.id.loading_layout);
        loadingLL.setVisibility(View.VISIBLE);
        ImageView loadingIcon = (ImageView) loadingLL.findViewById(R.id.loading_icon);
        loadingIcon.setBackgroundResource(R.drawable.loading_anim);
        // getBackground returns the drawable set from loading_anim just above; the cast needs that
        // resource to be an animation list.
        loadingAnimation = (AnimationDrawable) loadingIcon.getBackground();
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(touchOutside);

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // cancel(true) asks the task to stop and allows interrupting it; with no task
                    // there is nothing to cancel.
                    if (task != null)
                        task.cancel(true);
                }
            });
            Log.e("devlog12121", "fgdfgfdg");
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                if (!dialog.isShowing()) {
                    Log.e("devlog12121", "e.getMessage()");
                    dialog.show();
                    loadingAnimation.start();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("devlog12121", String.valueOf(e.getMessage()));
            return;
        }

        // Reached when the branch above did not show the dialog; any exception from this show is
        // swallowed.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Creates a non-cancelable ProgressDialog with a fixed title, unless the one in progressDialog
     * is already showing, in which case the new message is ignored. It is displayed only for a
     * non-finishing Activity, yet the field is replaced even when it is not shown.
     */
    @SuppressLint("SuspiciousIndentation")
    private static void showProgressDialog(Context context, String message) {
        if (context == null)
            return;
        if ((progressDialog != null)) {
            if (progressDialog.isShowing()) {
                return;
            }
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("One Moment Please...");
        progressDialog.setCanceledOnTouchOutside(false);
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            try {
                progressDialog.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the caller's token only when user_name, beta_id and the token are all non-blank.
     * Otherwise it encrypts the first non-blank of beta_id, user_name and temp_username, or a
     * fixed literal when all three are blank; temp_username is cleared after use, so it serves a
     * single call.
     */
    public static String getEncryptedToken(Context context, String token) {

        String username = PrefsHelper.getString(context, "user_name");
        String beta_id = PrefsHelper.getString(context, "beta_id");


        // A blank user_name or beta_id discards the passed token and forces the fallback chain
        // below.
        if (username == null || username.trim().isEmpty()
                || beta_id == null || beta_id.trim().isEmpty())
            token = "";

        if (token == null || token.trim().isEmpty()) {
            if (PrefsHelper.getString(context, "beta_id") != null && !PrefsHelper.getString(context, "beta_id").trim().isEmpty())
                token = EDProcess.encKey(PrefsHelper.getString(context, "beta_id"));
            else if (PrefsHelper.getString(context, "user_name") != null && !PrefsHelper.getString(context, "user_name").trim().isEmpty())
                token = EDProcess.encKey(PrefsHelper.getString(context, "user_name"));
            else if (PrefsHelper.getString(context, "temp_username") != null && !PrefsHelper.getString(context, "temp_username").trim().isEmpty()) {
                token = EDProcess.encKey(PrefsHelper.getString(context, "temp_username"));
                PrefsHelper.putString(context, "temp_username", "");
            } else
                token = EDProcess.encKey("1340076");
        }

        CommonUtil.log(LogLevel.e, "cldr=", "getToken--token=" + token);
        return token;
    }


    /**
     * Treats the token as valid whenever user_name or beta_id is blank. Otherwise a blank token is
     * replaced by encKey of beta_id, which is known non-blank at that point, and EDProcess.decKey
     * checks it against both stored values; any exception reads as invalid.
     */
    public static boolean isValidEncryption(Context context, String token) {
        String username = PrefsHelper.getString(context, "user_name");
        String beta_id = PrefsHelper.getString(context, "beta_id");
        try {
            if (username == null || username.trim().isEmpty() || beta_id == null || beta_id.trim().isEmpty())
                return true;


            if (token == null || token.trim().isEmpty()) {
                token = EDProcess.encKey(!beta_id.trim().isEmpty() ? beta_id : username);
                CommonUtil.log(CommonUtil.LogLevel.e, "isValidEnc", "inside if token=" + token);
            }
            return EDProcess.decKey(token, username, beta_id);

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtil.log(CommonUtil.LogLevel.e, "isValidEnc", "Exception=" + e.toString());
            return false;
        }
    }

    /**
     * Delegates to EDProcess.encVal; buildLoginParams and buildActionParams pass every credential
     * field through it.
     */
    public static String encryptValue(String val) {
        String enc_val = EDProcess.encVal(val);
        CommonUtil.log(LogLevel.e, "getEncVal", "enc_val=" + enc_val);
        return enc_val;
    }

    public static void showProgressSimple(Context context, String message) {
        showProgressDialog(context, message);

    }

    /**
     * Each value goes through encryptValue before it is added, and the builder is returned unbuilt
     * so callers can add fields before sending.
     */
    public static FormBody.Builder buildLoginParams(Context context, String challengeId) {
        String username = PrefsHelper.getString(context, "user_name");
        String password = PrefsHelper.getString(context, "password");

        FormBody.Builder requestParamsBuilder = new FormBody.Builder();
        requestParamsBuilder.add("b", encryptValue(PrefsHelper.getString(context, "user_id")));
        requestParamsBuilder.add("u", encryptValue(username));
        requestParamsBuilder.add("p", encryptValue(password));
        requestParamsBuilder.add("l", encryptValue(challengeId));
        Log.e("DevLog_pass", challengeId);
        return requestParamsBuilder;
    }

    /**
     * Same encrypted b, u and p fields as buildLoginParams, but the action name is added as plain
     * text.
     */
    public static FormBody.Builder buildActionParams(Context context, String action) {
        String username = PrefsHelper.getString(context, "user_name");
        String password = PrefsHelper.getString(context, "password");
        FormBody.Builder requestParamsBuilder = new FormBody.Builder();
        requestParamsBuilder.add("b", encryptValue(PrefsHelper.getString(context, "user_id")));
        requestParamsBuilder.add("u", encryptValue(username));
        requestParamsBuilder.add("p", encryptValue(password));
        requestParamsBuilder.add("action", action);
        return requestParamsBuilder;
    }




    /**
     * The fixed URLs (common_url and its cloud fallback, uploads, PTE, reports) keep their given
     * host unless a saved server_host overrides it, as domain1..domain4 do for the others.
     */
    public static String getFixedUrl(Context context, String url) {
        // The pattern swaps the scheme and host, everything before the first '/' after them, for
        // the saved host and keeps the path and query; the saved value needs its own scheme and no
        // trailing slash, and a URL not starting with http or https comes back unchanged.
        String host = PrefsHelper.getString(context, "server_host");
        if (host.equalsIgnoreCase(""))
            return url;
        return url.replaceFirst("^https?://[^/]+", host);
    }

    /**
     * Uses the domain2 preference when it is non-empty, else the built-in default; crash report
     * URLs and getBaseUrl are built on it.
     */
    public static String getWebUrl(Context context) {
        String domain2 = PrefsHelper.getString(context, "domain2");
        if (!domain2.equalsIgnoreCase(""))
            return PrefsHelper.getString(context, "domain2");
        return "https://www.examprep.example";
    }

    /**
     * Builds "key:value," pairs for every extra inside brackets, keeping the trailing comma, e.g.
     * [id:5,name:x,], and passes the text to log; a null bundle is skipped.
     */
    public static void logIntentExtras(Bundle b) {
        if (b != null) {
            String logStr = "";

            for (String key : b.keySet()) {
                logStr = logStr + key + ":" + b.get(key) + ",";
            }

            logStr = "[" + logStr + "]";
            CommonUtil.log(LogLevel.e, "getIntentValueLog", "extras=" + logStr);
        }
    }

    /**
     * Creates a new Typeface from assets/fonts on every call; createFromAsset throws
     * RuntimeException when the named font file is missing.
     */
    public static Typeface getFontTypeface(Context context, FontType fontType) {

        String fontName = "calibri.ttf";

        switch (fontType) {
            case BEBAS:
                fontName = "bebas.ttf";
                break;
            case BEBAS_NUE:
                fontName = "bebas_neue_regular.ttf";
                break;
            case CALIBRI:
                fontName = "calibri.ttf";
                break;
            case ICON_FONT:
                fontName = "icomoon.ttf";
                break;

            case ICON_FONT1:
                fontName = "icomoonm.ttf";
                break;

            case ICON_FONT2:
                fontName = "icomoonn.ttf";
                break;

            case ICON_FONT_EXAMPREP:
                fontName = "icomoon_examprep.ttf";
                break;

            case ICON_FONT_K12:
                fontName = "icomoon_k12.ttf";
                break;

            case ICON_FONT_LOGIN:
                fontName = "icomooon.ttf";
                break;

            case ICOMOON_TEST_PLATFORM:
                fontName = "icomoon_test_platform.ttf";
                break;

            case B2B_ICONS:
                fontName = "icomoon_b2b.ttf";
                break;

            case AWESOME:
                fontName = "awesome.ttf";
                break;

            case WEBLYSLEEK_BOLD:
                fontName = "weblysleekuisl.ttf";
                break;
            case OSWALD:
                fontName = "oswald.ttf";
                break;
            case CATEGORY_FONT:
                fontName = "category_icomoon.ttf";
                break;
            case SESSION_FONT1:
                fontName = "session_icomoon1.ttf";
                break;
            case SESSION_FONT:
                fontName = "session_icomoon.ttf";
                break;
        }
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
    }


    /**
     * Returns the message field; invalid JSON or a missing key gives "Something went wrong", and a
     * non-string message is turned into text by getString.
     */
    public static String getMessageFromJson(String responseString) {
        String message = "";
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            message = jsonObject.getString("message");
        } catch (Exception e) {
            e.printStackTrace();
            message = "Something went wrong";
        }
        return message;
    }

    /**
     * True only when success reads as the integer 1; getInt also accepts numeric strings such as
     * "1", and any other value or parse error gives false.
     */
    public static boolean isSuccess(String responseString) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            int success = jsonObject.getInt("success");
            if (success == 1) return true;
            else return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same parse as isSuccess, but matches code 2.
     */
    public static boolean isSuccessCode2(String responseString) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            int success = jsonObject.getInt("success");
            if (success == 2) return true;
            else return false;
        } catch (Exception e) {
            log(LogLevel.e, "Error", Log.getStackTraceString(e));
        }
        return false;
    }

    // Same as isSuccess, but reports a crash when the response cannot be parsed
    public static boolean isSuccessWithReport(String responseString, Context context, RequestType requestType) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            int success = jsonObject.getInt("success");
            if (success == 1) return true;
            else return false;
        } catch (Exception e) {
            e.printStackTrace();
            // The raw response goes in the report's result field.
            reportCrashSimple(context, requestType, responseString, e);
        }
        return false;
    }

    /**
     * Delegates to dismissDialog.
     */
    public static void closeDialog(Dialog dialog) {
        dismissDialog(dialog);
    }

    /**
     * Loads the URL as a bitmap through Glide, centre-crops it and shows the placeholder until the
     * load completes.
     */
    public static void loadImage(Context context, final ImageView imageView, String url) {
        Glide.with(context).load(url).asBitmap().centerCrop().placeholder(R.drawable.no_image_icon_profile).into(new com.bumptech.glide.request.target.BitmapImageViewTarget(imageView) {
            @Override
            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                super.onResourceReady(bitmap, glideAnimation);
            }

            @Override
            protected void setResource(Bitmap bitmap) {
                final androidx.core.graphics.drawable.RoundedBitmapDrawable circularBitmapDrawable =
                        androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                circularBitmapDrawable.setCircular(true);
                imageView.setImageDrawable(circularBitmapDrawable);
            }
        });
    }


    /**
     * Turns "yyyy-MM-dd HH:mm:ss" into "MMM dd, yyyy" with English month names, dropping the time;
     * a parse failure returns null.
     */
    public static String convertDateTimeToDisplay(String oldDateSring) {
        String newDateString;
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            date = sdf.parse(oldDateSring);
        } catch (Exception e) {
            date = null;
        }

        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
            newDateString = sdf.format(date).toString();
        } else {
            newDateString = null;
        }
        return newDateString;
    }

    /**
     * Long snackbar with fixed text shown in white.
     */
    public static void showNoInternetSnackbar(View v) {
        Snackbar snackbar = Snackbar.make(v, "No internet connection!", Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.RED);
        View snackbar_view = snackbar.getView();
        TextView text = (TextView) snackbar_view.findViewById(R.id.snackbar_text);
        text.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Stays until dismissed or until RETRY is tapped, which runs the listener.
     */
    public static void showNoInternetRetrySnackbar(View v, View.OnClickListener listener) {
        Snackbar snackbar = Snackbar.make(v, "No internet connection!", Snackbar.LENGTH_INDEFINITE).setAction("RETRY", listener);
        snackbar.setActionTextColor(Color.RED);
        View snackbar_view = snackbar.getView();
        TextView text = (TextView) snackbar_view.findViewById(R.id.snackbar_text);
        text.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Same style as showNoInternetRetrySnackbar, with a permission message instead.
     */
    public static void showPermissionRetrySnackbar(View v, View.OnClickListener listener) {
        Snackbar snackbar = Snackbar.make(v, "ExamPrep needs some permissions in order to work.", Snackbar.LENGTH_INDEFINITE).setAction("RETRY", listener);
        snackbar.setActionTextColor(Color.RED);
        View snackbar_view = snackbar.getView();
        TextView text = (TextView) snackbar_view.findViewById(R.id.snackbar_text);
        text.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Deletes the test's rows for this user from test_json, test_info, resume_test, ttaken_table
     * and resume_question. When isExamPrep is false, test_info rows go only if their DTflag is
     * 'Y'; the other tables ignore the flag.
     */
    public static void deleteTestData(Context mcontext, String rec_testid, String tempuserId, boolean isExamPrep) {
        String whereclause = "";
        TestDatabase cr_db = getDatabase(mcontext);

        if (!isExamPrep)
            whereclause = "DTflag = 'Y'  AND ";

        // sqlEscapeString turns each value into a quoted SQL literal, so ids containing quotes
        // stay inside the where clause.
        String testIdLiteral = DatabaseUtils.sqlEscapeString(rec_testid);
        String userIdLiteral = DatabaseUtils.sqlEscapeString(tempuserId);

        cr_db.deleteRows("test_json", "test_id = " + testIdLiteral + " AND user_id= " + userIdLiteral, null);
        cr_db.deleteRows("test_info", "test_id = " + testIdLiteral + "  AND " + whereclause + "user_id= " + userIdLiteral, null);
        cr_db.deleteRows("resume_test", "test_id = " + testIdLiteral + " AND user_id= " + userIdLiteral, null);
        cr_db.deleteRows("ttaken_table", "test_id = " + testIdLiteral + " AND user_id= " + userIdLiteral, null);
        cr_db.deleteRows("resume_question", "test_id = " + testIdLiteral + " AND user_id= " + userIdLiteral, null);
        cr_db.deleteRows("resume_test", "test_id = " + testIdLiteral + " AND user_id= " + userIdLiteral, null);

    }

    /**
     * The window token comes from the focused view, so nothing happens when no view has focus;
     * exceptions are swallowed.
     */
    public static void hideKeyboard(Activity context) {
        try {
            View view = context.getCurrentFocus();
            if (view != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {

        }
    }


    /**
     * Parses yyyy-MM-dd as local midnight in the default time zone; a bad or null string returns
     * 0. SimpleDateFormat is lenient by default, so an out-of-range month or day rolls over
     * instead of failing.
     */
    public static long parseDateToMillis(String dateToBeConverted) {
        long timeInMilliseconds = 0;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            Date mDate = sdf.parse(dateToBeConverted);
            timeInMilliseconds = mDate.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeInMilliseconds;
    }


    /**
     * Splits milliseconds into days, hours, minutes and seconds by integer division, adding a day
     * count and using HH:MM:SS only when hours is non-zero. E.g. 90061000 ms gives 1 day, 1 hour,
     * 1 minute and 1 second, shown as "1 day 01:01:01", while 125000 ms gives "02:05".
     */
    public static String formatDuration(long millisecond) {

        long days = Math.round((double) millisecond) / (1000 * 60 * 60 * 24);
        long hours = Math.round((double) millisecond) / (1000 * 60 * 60) - (days * 24);
        long mins = Math.round((double) millisecond) / (1000 * 60) - (days * 1440) - (hours * 60);
        long secs = (Math.round((double) millisecond) / 1000) % 60;

        String result = "";

        if (days == 1)
            result += String.format(Locale.ENGLISH, "%d day ", days);
        else if (days > 1)
            result += String.format(Locale.ENGLISH, "%d days ", days);

        if (hours > 0)
            result += String.format(Locale.ENGLISH, "%02d:%02d:%02d",
                    hours, mins, secs);
        else
            result += String.format(Locale.ENGLISH, "%02d:%02d",
                    mins, secs);
        return result;
    }

    /**
     * setStatusBarColor only takes effect when the window draws system bar backgrounds and the
     * status bar is not translucent, hence the flag changes before the colour.
     */
    @SuppressLint("NewApi")
    public static void applyStatusBarStyle(Activity act) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window w = act.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setStatusBarColor(androidx.core.content.ContextCompat.getColor(act, R.color.dark_status_bar_color));
        }
    }


    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Returns the platform ANDROID_ID, or an empty string if the lookup throws.
     */
    public static String getAndroidId(Context context) {
        String s = "";
        try {
            s = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return s;
    }


    public static void openPdfFile(Context context, String path) {
        try {
            File file = new File(path);
            if (isSdkGreaterThan23Alt()) {
                log(LogLevel.e, "here ", "" + isSdkGreaterThan23Alt());

                Uri u = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(u, "application/pdf");
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            } else {
                Intent target = new Intent(Intent.ACTION_VIEW);
                target.setDataAndType(Uri.fromFile(file), "application/pdf");
                target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(target);
            }
        } catch (ActivityNotFoundException e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            LayoutInflater inflater = LayoutInflater.from(context);

            View dialog = inflater.inflate(R.layout.alert_dialog, null);

            TextView titleTv = (TextView) dialog.findViewById(R.id.title);
            TextView textTv = (TextView) dialog.findViewById(R.id.text);
            TextView positiveButton = (TextView) dialog.findViewById(R.id.dialog_pos_btn);
            TextView negativeButton = (TextView) dialog.findViewById(R.id.dialog_neg_btn);

            // The cross view is cast to CustomTextviews, so the layout's cross has to be that
            // class.
            TextView cross = (CustomTextviews) dialog.findViewById(R.id.cross);

            applyTypeface(context, cross, WidgetType.TEXTVIEW, FontType.ICON_FONT, android.graphics.Typeface.NORMAL);

            titleTv.setText("No File Reader Found");
            textTv.setText("Please install a file from Google Play");
            positiveButton.setText("Install Now");
            negativeButton.setText("Later");

            builder.setView(dialog);

            positiveButton.setEms(6);

            final AlertDialog dd = builder.create();

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dd.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://search?q=microsoft%20office"));
                    context.startActivity(intent);

                }
            });


            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dd.dismiss();
                }
            });


            cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dd.dismiss();
                }
            });
            dd.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the view when the white_lable preference is exactly "1" and shows it for any other
     * value; a null value throws on equals.
     */
    public static void setWhiteLabelVisibility(Context context, View view) {
        String is_white_lable = PrefsHelper.getString(context, "white_lable");

        if (is_white_lable.equals("1"))
            view.setVisibility(View.GONE);

        else {
            Log.e("devlogdevlog", PrefsHelper.getString(context, "white_lable"));
            view.setVisibility(View.VISIBLE);
        }


    }

    /**
     * @param file     with extension
     * @param acceptng acceptable extension
     * @return if file has extension of one of the array elements return true else false
     */
    public static boolean hasExtension(File file, String[] acceptng) {
        // The extension is the text after the last dot, compared with case, e.g. "a.PDF" does not
        // match "pdf"; a name without a dot gives an empty extension.
        String extension = "";
        int lastPointIndex = file.getName().lastIndexOf('.');
        int lastSeparatorIndex = Math.max(file.getName().lastIndexOf('/'), file.getName().lastIndexOf('\\'));

        if (lastPointIndex > lastSeparatorIndex) {
            extension = file.getName().substring(lastPointIndex + 1);
        }
        return Arrays.asList(acceptng).contains(extension);
    }


    /**
     * mkdirs creates the directory and any missing parents when the path is not already a
     * directory.
     */
    public static void createDirectoryIfMissing(String directoryPath) {
        File directoryFile = new File(directoryPath);
        if (!directoryFile.isDirectory())
            directoryFile.mkdirs();
    }

    /**
     * Same launch logic as openPdfFile, but the fallback dialog uses the positive and negative
     * button ids, searches the store for a PDF reader, and is shown only for an Activity context.
     */
    public static void openPdfFileWithFallback(Context context, String path) {
        try {
            Log.e("devlogpdf", path);
            File file = new File(path);
            if (isSdkGreaterThan23Alt()) {
                Log.e("devlogpdf", "1message()");
                log(LogLevel.e, "here ", "" + isSdkGreaterThan23Alt());

                Uri u = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                Log.e("devlogpdf", u.toString());

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(u, "application/pdf");
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            } else {
                Log.e("devlogpdf", "message()");
                Intent target = new Intent(Intent.ACTION_VIEW);
                target.setDataAndType(Uri.fromFile(file), "application/pdf");
                target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(target);
            }
        } catch (ActivityNotFoundException e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialog = inflater.inflate(R.layout.alert_dialog, null);

            TextView titleTv = (TextView) dialog.findViewById(R.id.title);
            TextView textTv = (TextView) dialog.findViewById(R.id.text);
            TextView positiveButton = (TextView) dialog.findViewById(R.id.positive);
            TextView negativeButton = (TextView) dialog.findViewById(R.id.negative);

            TextView cross = (CustomTextviews) dialog.findViewById(R.id.cross);
            applyTypeface(context, cross, WidgetType.TEXTVIEW, FontType.ICON_FONT, android.graphics.Typeface.NORMAL);

            titleTv.setText("No PDF Reader Found");
            textTv.setText("Please install a pdf reader from Google Play.");

            positiveButton.setText("Install Now");
            negativeButton.setText("Later");

            builder.setView(dialog);
            positiveButton.setEms(6);
            final AlertDialog dd = builder.create();

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dd.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://search?q=pdf%20reader"));
                    context.startActivity(intent);
                }
            });

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dd.dismiss();
                }
            });

            cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dd.dismiss();
                }
            });

            if (context == null || !(context instanceof Activity))
                return;

            dd.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to ConnectivityHelper's shared instance, the same check reportCrash makes before
     * sending.
     */
    public static boolean isOnline(Context context) {
        ConnectivityHelper connectivityHelper;
        connectivityHelper = ConnectivityHelper.getInstance(context);
        boolean isConnected = connectivityHelper.isNetworkAvailable();
        return isConnected;
    }


    /**
     * Joins manufacturer, model, release and build id; the SDK name is the Build.VERSION_CODES
     * field at index SDK_INT from getFields, and an index past the field count throws, which is
     * caught and leaves an empty string.
     */
    public static String getDeviceInfo()
    {
        String req_string = "";
        try
        {
            req_string = "MANUFACTURER=" + android.os.Build.MANUFACTURER + " MODEL=" + android.os.Build.MODEL + " RELEASE=" + android.os.Build.VERSION.RELEASE
                    + " SDK=" + Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName() + "Device Id " + Build.ID;
            log(LogLevel.e,"req_string=", req_string);
        }
        catch (Exception e)
        {
            log(LogLevel.e,"Exception req_string=", e.toString());
        }
        return req_string;
    }


    /**
     * Builds a client whose TLS context uses the platform default X509 trust manager, with
     * 120-second connect and read timeouts and OkHttp's default write timeout; any setup failure
     * becomes a RuntimeException.
     */
    public static OkHttpClient getUnsafeOkHttpClient() {
        try {
            // Use the platform's default trust manager so server certificates are validated
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            // The first trust manager is cast to X509TrustManager because OkHttp's
            // sslSocketFactory overload takes that type alongside the factory.
            final X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[] {trustManager}, null);

            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            final OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslSocketFactory, trustManager);

            builder.connectTimeout(120, TimeUnit.SECONDS);
            builder.readTimeout(120, TimeUnit.SECONDS);
            OkHttpClient okHttpClient = builder.build();

            return okHttpClient;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same TLS setup as getUnsafeOkHttpClient, but it also sets the write timeout: COMMON_URL gets
     * 10 seconds for connect, read and write, every other type 120.
     */
    public static OkHttpClient getRequestOkHttpClient(RequestType requestType) {
        try {
            // Use the platform's default trust manager so server certificates are validated
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            final X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[] {trustManager}, null);

            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            final OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslSocketFactory, trustManager);

            // Common URL requests use a short timeout, everything else a long one
            TimeUnit unit = TimeUnit.SECONDS;
            long timeout;
            if (requestType == RequestType.COMMON_URL) {
                timeout = 10;
            } else {
                timeout = 120;
            }
            builder.connectTimeout(timeout, unit);
            builder.readTimeout(timeout, unit);
            builder.writeTimeout(timeout, unit);

            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Records the first-launch time when none is stored, then tries the in-app review when the
     * current millisecond still equals it or seven or more days have passed, unless dontShowAgain
     * is set. The launch count goes up on each call, and all edits are applied together at the
     * end.
     */
    public static void checkAppRater(Context context, Activity act) {
        final String APPRATER_PREF_NAME = "appRater";
        final String APPRATER_DONT_SHOW_AGAIN = "dontShowAgain";
        final String APPRATER_LAUNCH_COUNT = "launchCount";
        final String APPRATER_DATE_FIRST_LAUNCH = "dateFirstLaunch";
        final int DAYS_UNTIL_PROMPT = 7;


        final SharedPreferences prefs = context.getSharedPreferences(APPRATER_PREF_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean(APPRATER_DONT_SHOW_AGAIN, false)) {
            return;
        }

        final SharedPreferences.Editor editor = prefs.edit();

        long launch_count = prefs.getLong(APPRATER_LAUNCH_COUNT, 0);

        // Get date of first launch
        long date_firstLaunch = prefs.getLong(APPRATER_DATE_FIRST_LAUNCH, 0);
        // A stored 0 means no first launch recorded; requestInAppReview writes 0 back, which
        // starts a new period on the next call.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong(APPRATER_DATE_FIRST_LAUNCH, date_firstLaunch);
        }

        CommonUtil.log(CommonUtil.LogLevel.e,"HIHI"," current" +System.currentTimeMillis()+ "AND "+date_firstLaunch);


        // Seven days is 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which fits in an int, so the
        // product does not overflow before it is added to the long.
        if (System.currentTimeMillis()==date_firstLaunch || System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
            CommonUtil.requestInAppReview(act, editor);
        }

        editor.putLong(APPRATER_LAUNCH_COUNT, launch_count + 1); // Increment launch counter
        editor.apply();
    }

    /**
     * Launches the review flow only when requestReview has already fetched reviewInfo; a completed
     * flow resets dateFirstLaunch and launchCount to 0 through the editor passed in, so the next
     * checkAppRater call starts a new seven-day period.
     */
    public static void requestInAppReview(Activity act, final SharedPreferences.Editor editor) {
        if (reviewInfo != null) {
            com.google.android.play.core.tasks.Task<Void> task = reviewManager.launchReviewFlow(act, reviewInfo);
            task.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<Void>() {
                @Override
                public void onComplete(com.google.android.play.core.tasks.Task<Void> completedTask) {
                    editor.putLong("dateFirstLaunch", 0);
                    editor.putLong("launchCount", 0);
                    editor.apply();
                }
            });
        }
    }

    /**
     * Stores the ReviewInfo on success; on failure it shows a toast through the FacebookSdk
     * application context, and reviewInfo keeps any earlier value.
     */
    private static void onReviewInfoReady(com.google.android.play.core.tasks.Task task) {
        if (task.isSuccessful()) {
            reviewInfo = (ReviewInfo) task.getResult();
        } else
            Toast.makeText(FacebookSdk.getApplicationContext(), "In App ReviewFlow failed to start", Toast.LENGTH_LONG).show();
    }

    /**
     * Dismiss errors are printed, and the field is nulled in finally, so the next
     * showProgressDialog call builds a new dialog.
     */
    public static void dismissProgressDialog() {
        try {
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            progressDialog = null;
        }
    }

    /**
     * Dismiss errors are printed, and the field is nulled in finally, so later default button
     * handlers of the old dialog find nothing to dismiss.
     */
    public static void dismissAlertDialog() {
        try {
            if ((alertDialog != null) && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            alertDialog = null;
        }
    }




    /**
     * Any exception from dismiss, including one from a null dialog, is caught and printed.
     */
    public static void dismissDialog(Dialog dialog) {
        try {

            Log.e("devlog12121","dedep1");
            if(dialog !=null)
            {
                Log.e("devlog12121","dedep2");

            }

            dialog.dismiss();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("devlog12121",String.valueOf(e.getMessage()));

        }
    }

    /**
     * True when no permission is denied, so an empty array counts as all granted.
     */
    public static boolean hasAllPermissions(Context context, String[] permissions) {
        return getDeniedPermissions(context, permissions).size() <= 0;
    }


    /**
     * Returns a new array of the objects sorted by the string at sortKey, with only the first
     * letter upper-cased before comparing: "apple" and "Banana" sort as "Apple" then "Banana",
     * while later letters still compare by code, upper case before lower. A non-object element
     * returns an empty array.
     */
    public static JSONArray sortJsonArray(JSONArray jsArray, final String sortKey) {
        try {
            JSONArray sortedJsonArray = new JSONArray();
            List<JSONObject> jsList = new ArrayList<JSONObject>();

            for (int i = 0; i < jsArray.length(); i++) {
                jsList.add(jsArray.getJSONObject(i));
            }

            // Collections.sort is stable, so objects with equal keys keep their original order.
            Collections.sort(jsList, new Comparator<JSONObject>() {

                @Override
                public int compare(JSONObject a, JSONObject b) {
                    String valA = new String();
                    String valB = new String();

                    try {
                        valA = (String) a.get(sortKey);
                        valB = (String) b.get(sortKey);
                    } catch (JSONException e) {
                        // When either value is missing, the values read before the failure are
                        // compared, with an unread one as the empty string.
                        return valA.compareTo(valB);
                    }

                    valA = valA.substring(0, 1).toUpperCase() + valA.substring(1);
                    valB = valB.substring(0, 1).toUpperCase() + valB.substring(1);
                    return valA.compareTo(valB);
                }
            });

            for (int i = 0; i < jsArray.length(); i++) {
                sortedJsonArray.put(jsList.get(i));
            }

            return sortedJsonArray;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JSONArray();
    }

    /**
     * Parses the string, divides it by 60 and formats the quotient: exactly 60 prints whole hours,
     * above 60 hours and minutes, otherwise minutes; e.g. "7200" gives 120, printed as "2 hr(s) 0
     * min(s)". A non-numeric string returns null.
     */
    public static String formatMinutesToHours(String minutes) {
        String timeText = null;
        int temp;
        try {
            temp = Integer.parseInt(minutes) / 60;
            if (temp == 60) {
                timeText = temp / 60 + " hr";
            } else if(temp > 60){
                timeText = temp / 60 + " hr(s) " + temp % 60 + " min(s)";
            }
            else
                timeText = temp + " min(s)";
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return timeText;
    }



    /**
     * Splits whole seconds into HH:MM:SS, e.g. "3725" gives 1 hour, 2 minutes and 5 seconds, so
     * "01:02:05"; hours are not capped at 24, and a non-numeric string throws
     * NumberFormatException.
     */
    public static String formatSecondsToTime(String seconds) {
        int totalSecs = Integer.parseInt(seconds);
        int secs = totalSecs % 60;
        int minutes = totalSecs / 60;

        int hours = minutes / 60;
        minutes = minutes % 60;


        return padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(secs);
    }

    /**
     * Tries the default handler first, then the browser package named below, then an explicit
     * chooser.
     */
    public static void openUrl(Context ctx, String url) {

        extractYoutubeId(url);

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            ctx.startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); // open through chrome
            browserIntent.setPackage("com.android.chrome");
            try {
                ctx.startActivity(browserIntent);
            } catch (ActivityNotFoundException ex) {
                // Chrome browser presumably not installed so allow user to choose instead
                final Intent defaultBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                ctx.startActivity(Intent.createChooser(defaultBrowserIntent, null));
            }
        }
    }

    /**
     * NEW_TASK lets a non-Activity context start it; when the named package is absent, the same
     * intent is retried with no package so any browser can take it, and a second failure
     * propagates.
     */
    public static void openInChrome(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.android.chrome");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Chrome not installed, let the system pick a browser
            intent.setPackage(null);
            context.startActivity(intent);
        }
    }


    /**
     * Adds a leading zero below 10, e.g. 7 gives "07" and 12 stays "12".
     */
    private static String padTwoDigits(int digits) {

        if (digits == 0)
            return "00";

        if (digits / 10 == 0)
            return "0" + digits;

        return digits + "";

    }


    /**
     * Locale.ENGLISH avoids locale-specific case rules such as the Turkish dotless i.
     */
    public static String toLowerCaseEn(String str) {
        return str.toLowerCase(Locale.ENGLISH);
    }

    /**
     * API 23 itself counts as neither below nor greater, so this and isSdkGreaterThan23 are both
     * false on it.
     */
    public static boolean isSdkBelow23() {
        return Build.VERSION.SDK_INT < 23;
    }

    public static boolean isSdkGreaterThan23() {
        return Build.VERSION.SDK_INT > 23;
    }


    /**
     * Same check as isSdkGreaterThan23; the PDF openers use it to choose between content and file
     * URIs.
     */
    public static boolean isSdkGreaterThan23Alt() {
        return Build.VERSION.SDK_INT > 23;
    }

    /**
     * Only ActivityNotFoundException becomes false; other exceptions, such as a SecurityException,
     * propagate.
     */
    public static boolean tryStartActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }


    /**
     * Dismisses and clears any tracked alert, then builds the dialog_view layout with HTML message
     * text, a listener per button where null means dismiss, a cross hidden when showCrossIcon is
     * 0, and a negative button only for type 2. Back and outside touch cannot cancel it, and
     * unlike showCustomAlert it is shown whatever the context's state.
     */
    public static void showCustomDialog(Context context, String title, String message,
                                         View.OnClickListener onPositiveClickListener, View.OnClickListener onNegativeClickListener,
                                         int showDialogType, String positiveButtonString, String negativeButtonString, int showCrossIcon) {
        try {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            alertDialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);

        View dialogLayout = inflater.inflate(R.layout.dialog_view, null);

        View titleRL = dialogLayout.findViewById(R.id.dialog_view_title);
        CustomTextviews titleTv = (CustomTextviews) titleRL.findViewById(R.id.dialog_title_text);
        CustomTextviews cross = (CustomTextviews) titleRL.findViewById(R.id.cross_icon);
        titleTv.applyFont(FontType.WEBLYSLEEK_BOLD, android.graphics.Typeface.NORMAL);

        TextView messageTextView = (TextView) dialogLayout.findViewById(R.id.dialog_message);
        Button positiveButton = (Button) dialogLayout.findViewById(R.id.dialog_pos_btn);
        Button negativeButton = (Button) dialogLayout.findViewById(R.id.dialog_neg_btn);

        applyTypeface(context, messageTextView, WidgetType.TEXTVIEW, FontType.CALIBRI, android.graphics.Typeface.NORMAL);
        applyTypeface(context, positiveButton, WidgetType.BUTTON, FontType.CALIBRI, android.graphics.Typeface.NORMAL);
        applyTypeface(context, negativeButton, WidgetType.BUTTON, FontType.CALIBRI, android.graphics.Typeface.NORMAL);

        cross.applyFont(FontType.ICON_FONT, android.graphics.Typeface.NORMAL);
        titleTv.applyFont(FontType.WEBLYSLEEK_BOLD, android.graphics.Typeface.NORMAL);

        if (showCrossIcon == 0) {
            cross.setVisibility(View.GONE);
        }
        else {
            cross.setVisibility(View.VISIBLE);
        }

        if (title.equals("")) {
            titleRL.setVisibility(View.GONE);
        }

        titleTv.setText(title);
        // FROM_HTML_MODE_LEGACY on API 24 and up matches the single-argument fromHtml used below
        // that level, which is deprecated from 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            messageTextView.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        else
            messageTextView.setText(Html.fromHtml(message));

        if (TextUtils.isEmpty(positiveButtonString))
            positiveButtonString = "OK";
        positiveButton.setText(positiveButtonString);

        if (showDialogType != 2) {
            negativeButton.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(negativeButtonString))
            negativeButtonString = "Cancel";

        negativeButton.setText(negativeButtonString);

        builder.setView(dialogLayout);

        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);

        if (onPositiveClickListener == null)
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
        else
            positiveButton.setOnClickListener(onPositiveClickListener);


        if (onNegativeClickListener == null)
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
        else
            negativeButton.setOnClickListener(onNegativeClickListener);


        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }


    // Other names that callers give to the members above.
    public static void applyFont(Context context, View v, WidgetType widgetType, FontType fontType, int fontStyle) { applyTypeface(context, v, widgetType, fontType, fontStyle); }
    public static void setFont(Context context, View v, WidgetType widgetType, FontType fontType, int fontStyle) { applyTypeface(context, v, widgetType, fontType, fontStyle); }
    public static void applyStyle(Context context, View v, WidgetType widgetType, FontType fontType, int fontStyle) { applyTypeface(context, v, widgetType, fontType, fontStyle); }
    public static void applyTextStyle(Context context, View v, WidgetType widgetType, FontType fontType, int fontStyle) { applyTypeface(context, v, widgetType, fontType, fontStyle); }
    public static void logMessage(LogLevel logLevel, String tag, String message) { log(logLevel, tag, message); }
    public static String getBaseUrl(Context context) { return getWebUrl(context); }
    public static void showMessage(View view, String message) { showSnackbar(view, message); }
    /**
     * Each handle and report pair splits by signature: the form with a builder goes to reportCrash
     * and adds to that builder, the form without one goes to reportCrashSimple.
     */
    public static void handleRequestError(Context context, RequestType requestType, FormBody.Builder params, String result, Exception exception) { reportCrash(context, requestType, params, result, exception); }
    public static void handleRequestError(Context context, RequestType requestType, String result, Exception exception) { reportCrashSimple(context, requestType, result, exception); }
    public static void handleResponseError(Context context, RequestType requestType, FormBody.Builder params, String result, Exception exception) { reportCrash(context, requestType, params, result, exception); }
    public static void handleResponseError(Context context, RequestType requestType, String result, Exception exception) { reportCrashSimple(context, requestType, result, exception); }
    public static void handleError(Context context, RequestType requestType, String result, Exception exception) { reportCrashSimple(context, requestType, result, exception); }
    public static void handleJsonError(Context context, RequestType requestType, FormBody.Builder params, String result, Exception exception) { reportCrash(context, requestType, params, result, exception); }
    public static void handleJsonError(Context context, RequestType requestType, String result, Exception exception) { reportCrashSimple(context, requestType, result, exception); }
    public static void reportError(Context context, RequestType requestType, FormBody.Builder params, String result, Exception exception) { reportCrash(context, requestType, params, result, exception); }
    public static void reportError(Context context, RequestType requestType, String result, Exception exception) { reportCrashSimple(context, requestType, result, exception); }
}
