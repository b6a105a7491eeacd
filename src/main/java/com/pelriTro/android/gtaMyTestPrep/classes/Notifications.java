/*
 * Shows the current user's stored notifications and lets them open, delete or clear them. onCreate
 * reads the user's rows from the Notifications table into a NotificationAdapter. A tap turns the
 * row back into intent extras and passes them to showNotificationDialog, which opens a different
 * dialog or screen for each type. A long press remembers the row's date and shows a footer whose
 * clear and delete buttons open confirm dialogs. userType, read from preferences, decides which
 * dashboard's database deletes the rows and which dashboard the back button returns to.
 * onPostCreate runs the same dialog routine on the launching intent, so an intent with a "type"
 * extra opens its dialog as soon as the screen starts.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelriTro.android.gtaMyTestPrep.New_B2B_Dashbord.B2bDashboard;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import app.testdata.TestDatabase;

import adapter3.NotificationAdapter;

import model.Resource;

import prefs.PrefsHelper;

import java.util.Objects;

public class Notifications extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    TextView clearView, deleteView;
    TextView emptyText, titleText;
    View footerView;
    /**
     * Shared by dialog types 3 to 6 and their button handlers, which dismiss whichever dialog was
     * stored here last; type 1 and the footer's confirm dialogs use local dialogs instead.
     */
    AlertDialog dialog;
    NotificationAdapter adapter;
    ListView listView;
    Cursor cursor;
    /**
     * Read from the "user_type" preference; only 0 and 1 get their own branches in the delete,
     * navigation and feedback code.
     */
    int userType;
    String userId;
    TestDatabase db;
    /**
     * Holds the "date" column value of the long-pressed row, which was stored in Resource.name; it
     * is the key passed to deleteNotificationsByDate.
     */
    String selectedId;
    Toolbar toolbar;

    /**
     * Hiding the footer when a dialog is cancelled ends the long-press selection, so the delete
     * button is hidden until another row is long-pressed.
     */
    private void cancelDeleteDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
        footerView.setVisibility(View.GONE);
    }

    private void dismissDeleteDialogFromCross(AlertDialog dialog, View view) {
        dialog.dismiss();
        footerView.setVisibility(View.GONE);
    }

    /**
     * A userType other than 0 or 1 deletes nothing here, but the dismiss and restart still happen.
     */
    private void confirmClearAll(AlertDialog dialog, View view) {
        dialog.dismiss();
        if (userType == 0) {
            B2bDashboard.dbHelper.deleteNotifications();
        } else if (userType == 1) {
            ClassroomDashboard.database.deleteNotifications();
        }
        // Reopen this screen so the list reflects the change
        startActivity(new Intent(Notifications.this, Notifications.class));
        finish();
        if (adapter.getCount() <= 0) {
            emptyText.setText("No record found");
            emptyText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void cancelClearAllDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
        footerView.setVisibility(View.GONE);
    }

    private void dismissClearAllDialogFromCross(AlertDialog dialog, View view) {
        dialog.dismiss();
        footerView.setVisibility(View.GONE);
    }

    /**
     * Deletes through the dashboard helper that matches userType, removing the rows whose date
     * equals selectedId; rows that share that date go together.
     */
    private void confirmDeleteNotification(AlertDialog dialog, View view) {
        dialog.dismiss();
        if (userType == 0) {
            B2bDashboard.dbHelper.deleteNotificationsByDate(selectedId);
        } else if (userType == 1) {
            ClassroomDashboard.database.deleteNotificationsByDate(selectedId);
        }
        // Reopen this screen so the list reflects the change
        startActivity(new Intent(Notifications.this, Notifications.class));
        finish();
        footerView.setVisibility(View.GONE);
        if (adapter.getCount() <= 0) {
            emptyText.setText(getString(R.string.error_no_record));
            emptyText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static because it only needs the dialog it is given; the type 1 dialog keeps its dialog in a
     * local variable and passes it in here.
     */
    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * userType 1 opens FacultyActivity; any other value, including 0, opens FeedbackForm.
     */
    private void openFacultyOrFeedback(View view) {
        dialog.dismiss();
        startActivity(userType == 1 ? new Intent(this, FacultyActivity.class) : new Intent(this, FeedbackForm.class));
    }

    private void dismissGenericDialog(View view) {
        dialog.dismiss();
    }

    /**
     * The Update button of the type 4 dialog; CommonUtil.openPlayStore is called after the dialog
     * is dismissed.
     */
    private void updateApp(View view) {
        dialog.dismiss();
        CommonUtil.openPlayStore(this);
    }

    private void dismissLaterDialog(View view) {
        dialog.dismiss();
    }

    private void openAssignedCourses(View view) {
        dialog.dismiss();
        startActivity(userType == 1 ? new Intent(this, AssignedCourses.class) : new Intent(this, AssignedCourses.class));
    }

    private void dismissAssignedCoursesDialog(View view) {
        dialog.dismiss();
    }

    private void openAssignedTests(View view) {
        dialog.dismiss();
        startActivity(userType == 1 ? new Intent(this, MyAssignedTests.class) : new Intent(this, MyAssignedTests.class));
    }

    private void dismissAssignedTestsDialog(View view) {
        dialog.dismiss();
    }

    @SuppressLint({"SetJavaScriptEnabled", "SetTextI18n", "InflateParams"})
    private void showNotificationDialog(Intent intent) {
        try {
            // Clears all of this app's status-bar notifications each time this method runs,
            // including the run from onPostCreate. A failure is printed and ignored so the dialog
            // still opens.
            cancelAllSystemNotifications();
        } catch (Exception e) {
            e.printStackTrace();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        int notificationType = intent.getIntExtra("type", 0);
        AlertDialog alertDialog;
        View.OnClickListener dismissListener;
        TextView cross;

        switch (notificationType) {
            case 1:
                View generalView = inflater.inflate(R.layout.alert_dialog, null);
                TextView generalCross = generalView.findViewById(R.id.cross);
                TextView generalTitle = generalView.findViewById(R.id.title);
                TextView generalText = generalView.findViewById(R.id.text);
                Button generalOk = generalView.findViewById(R.id.negative);
                // Type 1 is a plain message, so the second button is hidden and only OK and the
                // cross remain; both dismiss the dialog.
                Button generalNotNow = generalView.findViewById(R.id.positive);
                generalNotNow.setVisibility(View.GONE);

                generalTitle.setText(intent.getStringExtra("title"));
                generalText.setText(intent.getStringExtra("message"));
                generalOk.setText("OK");
                CommonUtil.applyFont(this, generalCross, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT, 0);

                builder.setView(generalView);
                alertDialog = builder.create();
                // The lambda can capture alertDialog because the variable is assigned once in this
                // case, which keeps this dialog separate from the shared dialog field.
                dismissListener = v -> dismissDialog(alertDialog, v);
                generalCross.setOnClickListener(dismissListener);
                generalOk.setOnClickListener(dismissListener);
                alertDialog.show();
                break;

            case 2:
                // Type 2 shows no dialog and opens the stored URL in NotificationWebView. For
                // example "page?id=7" becomes "page?id=7&user_id=" followed by the stored user id,
                // while a URL without "?id=" is passed on unchanged.
                String url = intent.getStringExtra("url");
                // Links that carry an id also get the current user's id
                if (url.contains("?id=")) {
                    url += "&user_id=" + userId;
                }
                startActivity(new Intent(this, NotificationWebView.class)
                        .putExtra("title", intent.getStringExtra("title"))
                        .putExtra("url", url));
                break;

            case 3:
                View feedbackView = inflater.inflate(R.layout.alert_dialog, null);
                cross = feedbackView.findViewById(R.id.cross);
                TextView feedbackTitle = feedbackView.findViewById(R.id.title);
                TextView feedbackText = feedbackView.findViewById(R.id.text);
                Button feedbackYes = feedbackView.findViewById(R.id.positive);
                Button feedbackLater = feedbackView.findViewById(R.id.negative);

                feedbackTitle.setText(intent.getStringExtra("title"));
                feedbackText.setText(intent.getStringExtra("message"));
                CommonUtil.applyFont(this, cross, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT, 0);

                builder.setView(feedbackView);
                // Stored in the field because the method-reference handlers below close the dialog
                // through dialog rather than a captured local.
                dialog = builder.create();
                feedbackYes.setOnClickListener(this::openFacultyOrFeedback);
                cross.setOnClickListener(this::dismissGenericDialog);
                feedbackLater.setOnClickListener(this::dismissGenericDialog);
                dialog.show();
                break;

            case 4:
                // The update dialog never looks up the cross view or sets its font, so only the
                // Update and Later buttons act on it.
                View updateView = inflater.inflate(R.layout.alert_dialog, null);
                TextView updateTitle = updateView.findViewById(R.id.title);
                TextView updateText = updateView.findViewById(R.id.text);
                Button updateBtn = updateView.findViewById(R.id.positive);
                Button laterBtn = updateView.findViewById(R.id.negative);

                updateTitle.setText(intent.getStringExtra("title"));
                updateText.setText(intent.getStringExtra("message"));
                builder.setView(updateView);
                dialog = builder.create();
                updateBtn.setText("Update");
                laterBtn.setText("Later");
                updateBtn.setOnClickListener(this::updateApp);
                laterBtn.setOnClickListener(this::dismissLaterDialog);
                dialog.show();
                break;

            case 5:
                View courseView = inflater.inflate(R.layout.alert_dialog, null);
                cross = courseView.findViewById(R.id.cross);
                TextView courseTitle = courseView.findViewById(R.id.title);
                TextView courseText = courseView.findViewById(R.id.text);
                Button viewBtn = courseView.findViewById(R.id.positive);
                Button okBtn = courseView.findViewById(R.id.negative);

                courseTitle.setText(intent.getStringExtra("title"));
                courseText.setText(intent.getStringExtra("message"));
                CommonUtil.applyFont(this, cross, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT, 0);

                builder.setView(courseView);
                // Type 5: View dismisses the dialog and opens AssignedCourses; the cross and OK
                // only dismiss it.
                dialog = builder.create();
                viewBtn.setOnClickListener(this::openAssignedCourses);
                cross.setOnClickListener(this::dismissAssignedCoursesDialog);
                okBtn.setOnClickListener(this::dismissAssignedCoursesDialog);
                dialog.show();
                break;

            case 6:
                View assessmentView = inflater.inflate(R.layout.alert_dialog, null);
                cross = assessmentView.findViewById(R.id.cross);
                TextView assessmentTitle = assessmentView.findViewById(R.id.title);
                TextView assessmentText = assessmentView.findViewById(R.id.text);
                Button assessmentViewBtn = assessmentView.findViewById(R.id.positive);
                Button assessmentOkBtn = assessmentView.findViewById(R.id.negative);

                assessmentTitle.setText(intent.getStringExtra("title"));
                assessmentText.setText(intent.getStringExtra("message"));
                CommonUtil.applyFont(this, cross, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT, 0);

                builder.setView(assessmentView);
                // Type 6 works like type 5 but opens MyAssignedTests.
                dialog = builder.create();
                assessmentViewBtn.setOnClickListener(this::openAssignedTests);
                cross.setOnClickListener(this::dismissAssignedTestsDialog);
                assessmentOkBtn.setOnClickListener(this::dismissAssignedTestsDialog);
                dialog.show();
                break;

            default:
                break;
        }
    }

    public void cancelAllSystemNotifications() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        Intent intent = userType == 0
            ? new Intent(this, B2bDashboard.class)
            : userType == 1
            ? new Intent(this, ClassroomDashboard.class)
            : null;
        Objects.requireNonNull(intent);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        TextView cross;
        AlertDialog.Builder builder;
        AlertDialog alertDialog;
        View.OnClickListener dismissListener;

        switch (v.getId()) {
            // Clear removes every notification through the dashboard helper, whatever row is
            // selected.
            case R.id.clear:
                builder = new AlertDialog.Builder(this);
                View allView = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null);
                TextView allTitle = allView.findViewById(R.id.title);
                cross = allView.findViewById(R.id.cross);
                TextView allText = allView.findViewById(R.id.text);
                TextView allYes = allView.findViewById(R.id.positive);
                TextView allNo = allView.findViewById(R.id.negative);

                CommonUtil.applyFont(this, cross, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT, 0);
                allYes.setText(getString(R.string.message_yes));
                allNo.setText(getString(R.string.message_no));
                allTitle.setText(getString(R.string.delete_notification_heading));
                allText.setText(getString(R.string.clear_all_notifications));

                builder.setCancelable(false);
                builder.setView(allView);
                alertDialog = builder.create();
                allYes.setOnClickListener(view -> confirmClearAll(alertDialog, view));
                allNo.setOnClickListener(view -> cancelClearAllDialog(alertDialog, view));
                dismissListener = view -> dismissClearAllDialogFromCross(alertDialog, view);
                cross.setOnClickListener(dismissListener);
                alertDialog.show();
                break;

            // The local deleteView here is the inflated dialog layout, not the footer field of the
            // same name.
            case R.id.delete:
                builder = new AlertDialog.Builder(this);
                View deleteView = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null);
                TextView deleteTitle = deleteView.findViewById(R.id.title);
                cross = deleteView.findViewById(R.id.cross);
                TextView deleteText = deleteView.findViewById(R.id.text);
                TextView deleteYes = deleteView.findViewById(R.id.positive);
                TextView deleteNo = deleteView.findViewById(R.id.negative);

                CommonUtil.applyFont(this, cross, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT, 0);
                deleteYes.setText(getString(R.string.message_yes));
                deleteNo.setText(getString(R.string.message_no));
                deleteTitle.setText(getString(R.string.delete_notification_heading));
                deleteText.setText(getString(R.string.delete_notification_details));

                builder.setCancelable(false);
                builder.setView(deleteView);
                alertDialog = builder.create();
                // Yes deletes the rows that match selectedId; No and the cross only dismiss the
                // dialog and hide the footer.
                deleteYes.setOnClickListener(view -> confirmDeleteNotification(alertDialog, view));
                deleteNo.setOnClickListener(view -> cancelDeleteDialog(alertDialog, view));
                dismissListener = view -> dismissDeleteDialogFromCross(alertDialog, view);
                cross.setOnClickListener(dismissListener);
                alertDialog.show();
                break;

            default:
                break;
        }
    }

    @SuppressLint({"Range", "SetTextI18n"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list);

        toolbar = findViewById(R.id.common_header);
        footerView = findViewById(R.id.footer_notification);
        clearView = findViewById(R.id.clear);
        deleteView = findViewById(R.id.delete);
        setSupportActionBar(toolbar);

        ViewGroup customView = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);
        // requireNonNull fails fast if setSupportActionBar left no action bar; the later calls
        // rely on that check.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(customView);

        titleText = customView.findViewById(R.id.name);
        titleText.setText("Notifications");
        clearView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        CommonUtil.applyFont(this, titleText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);

        userType = PrefsHelper.getInt(this, "user_type");
        db = CommonUtil.getDatabase(this);
        userId = PrefsHelper.getString(this, "user_id");

        emptyText = findViewById(R.id.no_itm_txt);
        listView = findViewById(R.id.common_list);
        adapter = new NotificationAdapter(this);
        listView.setAdapter(adapter);

        // Selects every column of the rows for the stored user id, newest id first.
        cursor = db.query("Notifications", null,
                "user_id = '" + PrefsHelper.getString(this, "user_id") + "'", "id DESC");

        // With zero rows, only the empty message is set, and the list gets no click or long-click
        // listeners.
        if (cursor.getCount() > 0) {
            try {
                cursor.moveToFirst();
                do {
                    Resource resource = new Resource();
                    // Columns go into Resource fields with other names: title into description,
                    // message into url, url into category, date into name, and the formatted date
                    // into format. type is stored as a string in kind and status in owner.
                    // onItemClick reverses the first three, and onItemLongClick reads name.
                    resource.setDescription(cursor.getString(cursor.getColumnIndex("title")));
                    resource.setUrl(cursor.getString(cursor.getColumnIndex("message")));
                    resource.setCategory(cursor.getString(cursor.getColumnIndex("url")));
                    resource.setName(cursor.getString(cursor.getColumnIndex("date")));
                    resource.setFormat(CommonUtil.formatDayMonth(resource.getName()));
                    resource.setKind(String.valueOf(cursor.getInt(cursor.getColumnIndex("type"))));
                    resource.setOwner(cursor.getString(cursor.getColumnIndex("status")));
                    adapter.addNotification(resource);
                } while (cursor.moveToNext());

                // Listeners are attached only after the loop finishes, so an exception while
                // reading rows leaves the rows added so far visible but not clickable.
                listView.setOnItemClickListener(this);
                listView.setOnItemLongClickListener(this);
                CommonUtil.log(CommonUtil.LogLevel.e, "Notifications", "Adapter Set");
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtil.log(CommonUtil.LogLevel.e, "Notification", Log.getStackTraceString(e));
            }
        } else {
            emptyText.setText("Sorry, no notifications as of now.");
            emptyText.setVisibility(View.VISIBLE);
        }
        // Closed on both paths. The adapter already holds copies of every row it needs.
        cursor.close();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        CommonUtil.log(CommonUtil.LogLevel.e, "Notifications", "Item Clicked");
        Resource res = (Resource) adapter.getItem(pos);
        Intent intent = new Intent();
        intent.putExtra("type", Integer.parseInt(res.getKind()));
        intent.putExtra("title", res.getDescription());
        intent.putExtra("message", res.getUrl());
        intent.putExtra("url", res.getCategory());
        showNotificationDialog(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {
        CommonUtil.log(CommonUtil.LogLevel.e, "Notifications", "On Long Item Clicked");
        Resource res = (Resource) adapter.getItem(pos);
        selectedId = res.getName();
        footerView.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        showNotificationDialog(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
