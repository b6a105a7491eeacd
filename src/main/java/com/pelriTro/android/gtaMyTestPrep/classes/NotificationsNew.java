/*
 * Shows the user's notifications, loaded page by page from a server, and opens each one in a
 * dialog whose buttons depend on its type. onResume resets the page counter and calls
 * loadNotifications; onResponse parses each page into Resource items and appends them to the
 * adapter; onScroll asks for the next page when the list bottom is visible and more pages remain.
 * Tapping an unread item fetches its detail through openNotificationDetail, while a read item is
 * rebuilt from its stored fields, and both roads end in showNotificationDialog. Paging is
 * coordinated through currentPage, totalPages, canLoadMore and scrollPosition, and most dialog
 * button handlers dismiss whichever dialog the alertDialog1 field holds. A long press selects an
 * item and shows a footer whose delete and clear buttons remove stored notifications from the
 * dashboard's database.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelriTro.android.gtaMyTestPrep.New_B2B_Dashbord.B2bDashboard;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;
import app.testdata.TestDatabase;

import adapter3.NotificationAdapter;

import okhttp3.FormBody;

import prefs.PrefsHelper;

import java.util.Objects;

import listeners.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.Resource;

/**
 * Acts as its own listener for clicks, item taps, long presses, scrolling and network replies, so
 * every callback shares the fields below instead of passing state around.
 */
public class NotificationsNew extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ResponseListener, AbsListView.OnScrollListener {
    TextView headerName;
    Toolbar toolbar;
    ListView listView;
    TestDatabase session;
    /**
     * Both buttons live in footerView, which only becomes visible after a long press selects an
     * item.
     */
    TextView deleteButton, clearButton;
    int userType;
    /**
     * Hidden again by every delete or clear dialog handler, so the footer stays visible only while
     * a selection is pending.
     */
    View footerView;
    String userId;
    private Dialog loadingDialog;
    NotificationAdapter adapter;
    /**
     * Holds the long-pressed item's name field, which onResponse fills from the server's curDate,
     * so deletion works by date rather than by notification id.
     */
    String selectedNotificationId;
    TextView emptyText;
    private ImageView noNetworkImage;
    /**
     * True only while no page request is in flight and onResponse has judged that more pages may
     * exist.
     */
    boolean canLoadMore = true;
    /**
     * currentPage is the last page requested or confirmed by the server, totalPages comes from the
     * server's total_page, and scrollPosition is the first visible row saved when the list bottom
     * is reached.
     */
    int currentPage = 0, totalPages = 0, scrollPosition;
    boolean hasPendingOpen = false;

    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list);
        // A single dialog is reused as the loading indicator for both page and detail requests,
        // and onResponse closes it first.
        loadingDialog = new Dialog(this);
        // Allows the launch intent's notification_id to be opened once per activity instance; see
        // onResponse.
        hasPendingOpen = true;
        ViewGroup headerView;

        toolbar = findViewById(R.id.common_header);
        footerView = findViewById(R.id.footer_notification);
        clearButton = findViewById(R.id.clear);
        deleteButton = findViewById(R.id.delete);
        setSupportActionBar(toolbar);
        // The inflated header becomes the action bar's custom view, replacing the default title,
        // which is switched off below.
        headerView = (ViewGroup) getLayoutInflater()
                .inflate(R.layout.header, null);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(headerView);
        headerName = headerView.findViewById(R.id.name);
        headerName.setText("Notifications");
        CommonUtil.applyFont(this, headerName, CommonUtil.WidgetType.TEXTVIEW,
                CommonUtil.FontType.CALIBRI, 0);

        // userType decides which dashboard's database the delete actions use and where
        // onBackPressed returns; only 0 and 1 are handled.
        userType = PrefsHelper.getInt(this, "user_type");
        session = CommonUtil.getDatabase(this);
        // userId is only used to extend link URLs in type 2 dialogs, while the network requests
        // send the stored beta_id instead.
        userId = PrefsHelper.getString(this, "user_id");

        emptyText = findViewById(R.id.no_itm_txt);
        noNetworkImage = findViewById(R.id.no_network);
        noNetworkImage.setOnClickListener(this);

        listView = findViewById(R.id.common_list);
        adapter = new NotificationAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemLongClickListener(this);
        clearButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * Requests the page after currentPage; when offline it shows the no-network image and leaves
     * currentPage untouched, so a retry asks for the same page.
     */
    public void loadNotifications() {
        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            FormBody.Builder requestParamsBuilder = new FormBody.Builder();
            requestParamsBuilder.add("user_id", PrefsHelper.getString(this, "beta_id"));
            // Pre-increments before sending, so after onResume sets currentPage to 0 the first
            // request asks for page 1, then 2, 3 and so on.
            requestParamsBuilder.add("current_page", (++currentPage) + "");
            // Only the first page hides the list while loading; later pages keep the existing rows
            // visible beneath the new ones.
            if (currentPage == 1) setViewState(0);
            else setViewState(1);
            ServiceRequestTask serviceRequestTask = new ServiceRequestTask(this,
                    CommonUtil.getWebUrl(this) + "/app/common_services/module_notification_services.php/get_all_notification",
                    requestParamsBuilder,
                    CommonUtil.RequestType.GET_ALL_NOTIFICATION,
                    this);
            CommonUtil.showLoadingWithTask(loadingDialog, this, "", serviceRequestTask, false);
            // Cleared while a request is in flight so that onScroll, which fires repeatedly at the
            // list bottom, cannot start a second request for the same page. onResponse sets
            // it back to true.
            canLoadMore = false;
            // The reply arrives in onResponse through this listener, tagged GET_ALL_NOTIFICATION
            // so it is parsed as a list page.
            serviceRequestTask.execute();
        } else {
            setViewState(3);
        }
    }

    /**
     * Removes this app's notifications from the system tray, so once a notification is shown in a
     * dialog its tray entries disappear.
     */
    public void cancelAllSystemNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Besides closing this screen, returns to the dashboard matching userType with CLEAR_TOP so
     * activities above it are dropped.
     */
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        Intent intent = null;
        if (userType == 0) {
            intent = new Intent(this, B2bDashboard.class);
        } else if (userType == 1) {
            intent = new Intent(this, ClassroomDashboard.class);
        }
        // userType must be 0 or 1 here; any other value leaves intent null and requireNonNull
        // throws NullPointerException.
        Objects.requireNonNull(intent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void onClick(View view) {
        AlertDialog.Builder alertDialog;
        TextView message, title, yes, no, cross;
        AlertDialog ad;
        LayoutInflater layoutInflater;
        View dialogView;
        // Handles the footer's clear and delete buttons plus the no-network image; each footer
        // button first asks for confirmation in a non-cancelable dialog.
        switch (view.getId()) {
            case R.id.clear:
                alertDialog = new AlertDialog.Builder(this);
                layoutInflater = LayoutInflater.from(this);
                dialogView = layoutInflater.inflate(R.layout.alert_dialog, null);
                title = dialogView.findViewById(R.id.title);
                cross = dialogView.findViewById(R.id.cross);
                message = dialogView.findViewById(R.id.text);
                yes = dialogView.findViewById(R.id.positive);
                no = dialogView.findViewById(R.id.negative);
                CommonUtil.applyFont(this, cross, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT, 0);
                yes.setText(getString(R.string.message_yes));
                no.setText(getString(R.string.message_no));
                title.setText(getString(R.string.delete_notification_heading));
                message.setText(getString(R.string.clear_all_notifications));
                // Non-cancelable, so the dialog only closes through its yes, no or cross views,
                // each of which dismisses it explicitly.
                alertDialog.setCancelable(false);
                alertDialog.setView(dialogView);
                ad = alertDialog.create();

                AlertDialog dialog = ad;
                yes.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SetTextI18n")
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Removes every stored notification from the database held statically by
                        // the dashboard that matches userType, then starts a new instance of this
                        // screen.
                        if (userType == 0) {
                            B2bDashboard.dbHelper.deleteNotifications();
                        } else if (userType == 1) {
                            ClassroomDashboard.database.deleteNotifications();
                        }
                        Intent intent = new Intent(NotificationsNew.this, NotificationsNew.class);
                        startActivity(intent);
                        // The count comes from this instance's adapter, which holds the server
                        // pages loaded so far rather than the database rows just deleted.
                        if (adapter.getCount() <= 0) {
                            emptyText.setText("No record found");
                            emptyText.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {

                            emptyText.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                    }
                });
                no.setOnClickListener(v -> cancelClearAll(dialog, v));
                cross.setOnClickListener(v -> dismissClearDialog(dialog, v));
                ad.show();
                break;
            case R.id.delete:
                alertDialog = new AlertDialog.Builder(this);
                LayoutInflater inflater = LayoutInflater.from(this);
                View v = inflater.inflate(R.layout.alert_dialog, null);
                TextView txt = v.findViewById(R.id.title);
                TextView cancel = v.findViewById(R.id.cross);
                TextView text = v.findViewById(R.id.text);
                TextView ok = v.findViewById(R.id.positive);
                TextView no_btn = v.findViewById(R.id.negative);
                CommonUtil.applyFont(this, cancel, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT, 0);
                ok.setText(getString(R.string.message_yes));
                no_btn.setText(getString(R.string.message_no));
                txt.setText(getString(R.string.delete_notification_heading));
                text.setText(getString(R.string.delete_notification_details));

                alertDialog.setCancelable(false);
                alertDialog.setView(v);
                ad = alertDialog.create();
                AlertDialog dialogD = ad;
                ok.setOnClickListener(v1 -> confirmDelete(dialogD, v1));
                no_btn.setOnClickListener(v1 -> cancelDelete(dialogD, v1));
                cancel.setOnClickListener(v1 -> dismissDeleteDialog(dialogD, v1));
                ad.show();
                break;
            // Retries loading only when the network is back; loadNotifications asks for the page
            // after currentPage.
            case R.id.no_network:
                if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
                    loadNotifications();
                } else {
                    CommonUtil.showToast(this, "No internet connection!");
                }
                break;
        }
    }

    /**
     * The item click listener is attached only in onResponse, so taps do nothing until a first
     * page has loaded.
     */
    public void onItemClick(final AdapterView<?> parent, View child, int pos, long id) {
        Resource n = (Resource) adapter.getItem(pos);
        // The owner field holds read_status; "0" means unread, so the detail is fetched by
        // notification_id (kept in the thumbnail field), which also marks it read.
        if (n.getOwner().equalsIgnoreCase("0")) {
            openNotificationDetail(n.getThumbnail());
            CommonUtil.log(CommonUtil.LogLevel.e, "1Notifications", "Item Clicked" + pos);
        } else {
            CommonUtil.log(CommonUtil.LogLevel.e, "2Notifications", "Item Clicked " + n.getKind());

            // Rebuilds, from the fields stored by onResponse, the same extras the detail reply
            // produces (type, title, message, url), so both paths reach the same dialog.
            Intent notificationIntent = new Intent();
            notificationIntent.putExtra("type", n.getKind());
            notificationIntent.putExtra("title", n.getDescription());
            notificationIntent.putExtra("message", n.getUrl());
            notificationIntent.putExtra("url", n.getCategory());
            showNotificationDialog(notificationIntent);
        }
    }

    /**
     * Returns true to consume the long press, so the same touch does not also count as a normal
     * item tap.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View child, int pos, long id) {
        CommonUtil.log(CommonUtil.LogLevel.e, "Notifications", "On Long Item Clicked");
        Resource o = (Resource) adapter.getItem(pos);
        selectedNotificationId = o.getName();
        footerView.setVisibility(View.VISIBLE);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow goes through onBackPressed, so it also returns to the dashboard.
        if (menuItem.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting to 0 makes every return to this screen, including the first start after
        // onCreate, reload from page 1, and onResponse then clears the old rows.
        currentPage = 0;
        loadNotifications();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        CommonUtil.log(CommonUtil.LogLevel.e, "in onScroll", currentPage + " " + totalPages);


        // True once the last row is on screen; for example first 10, visible 5 and total 15 gives
        // 15 == 15; an empty list also matches, but totalPages 0 stops the load.
        if (visibleItemCount + firstVisibleItem == totalItemCount) {
            // Saved so onResponse can scroll back to this row after the new page is appended.
            scrollPosition = firstVisibleItem;

            // canLoadMore blocks repeat calls while a request is pending, and totalPages >
            // currentPage stops loading after the last page.
            if (canLoadMore && totalPages > currentPage) loadNotifications();

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onResponse(String result, CommonUtil.RequestType requestType, boolean succeeded) {
        // Closed before parsing so the loading dialog goes away on success and on every error
        // path.
        CommonUtil.closeDialog(loadingDialog);
        // An empty result from either request type shows the list error message in place of the
        // list.
        if (!result.isEmpty()) {
            JSONObject jsonObject;
            JSONArray jsonArray;
            JSONObject _object;
            Resource n;
            Intent intent;
            switch (requestType) {
                case GET_ALL_NOTIFICATION:

                    try {
                        jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("success") == 1) {
                            setViewState(1);
                            // The server's page numbers overwrite the local counters, so the next
                            // request follows what the server returned.
                            currentPage = Integer.parseInt(jsonObject.getString("current_page"));
                            totalPages = jsonObject.getInt("total_page");
                            // Page 1 starts a fresh list, so reloads from onResume do not append
                            // duplicates onto earlier rows.
                            if (currentPage == 1)
                                adapter.clearNotifications();

                            jsonArray = jsonObject.getJSONArray("data");


                            for (int i = 0; i < jsonArray.length(); i++) {
                                _object = jsonArray.getJSONObject(i);

                                // Resource fields are reused to carry notification data:
                                // description is the title, url the message, thumbnail the id,
                                // kind the type, category the link, name the date and owner the
                                // read status.
                                n = new Resource();
                                n.setDescription(_object.getString("title"));
                                n.setUrl(_object.getString("message"));
                                n.setThumbnail(_object.getString("notification_id"));
                                n.setKind(_object.getString("notification_type"));
                                n.setCategory(_object.getString("link"));
                                n.setName(_object.getString("curDate"));
                                n.setFormat(CommonUtil.formatDayMonth(n.getName()));
                                n.setOwner(_object.getString("read_status"));

                                adapter.addNotification(n);
                            }
                            listView.setOnItemClickListener(this);
                            // Paging stays on while currentPage is within totalPages; the next
                            // request is still gated in onScroll by totalPages > currentPage.
                            if (currentPage <= totalPages) {

                                listView.setSelection(scrollPosition);
                                canLoadMore = true;
                            } else {
                                canLoadMore = false;
                                // Detaching the scroll listener stops any further page requests
                                // for this screen instance.
                                listView.setOnScrollListener(null);
                            }
                            CommonUtil.log(CommonUtil.LogLevel.e, "Notifications", "Adapter Set");

                            Intent _intent = getIntent();

                            // Runs only after a successful page so the opened notification's
                            // markAsRead can find its row in the adapter.
                            if (hasPendingOpen && _intent.hasExtra("notification_id")) {
                                hasPendingOpen = false;
                                openNotificationDetail(_intent.getStringExtra("notification_id"));
                            }
                        } else {
                            emptyText.setText("Sorry, no notifications as of now.");
                            setViewState(2);
                        }
                    } catch (JSONException e) {
                        CommonUtil.reportCrashSimple(this, requestType, result, e);
                        emptyText.setText("Something went wrong. Please try later");
                        setViewState(2);
                    } catch (Exception e) {
                        emptyText.setText("Something went wrong. Please try later");
                        setViewState(2);
                        e.printStackTrace();
                    }
                    break;
                case GET_NOTIFICATION_DETAIL:
                    try {
                        jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("success") == 1) {
                            // getString yields text whether data is a nested object or a
                            // JSON-encoded string, and the text is parsed into an object either
                            // way.
                            _object = new JSONObject(jsonObject.getString("data"));
                            intent = new Intent();
                            intent.putExtra("type", _object.getString("notification_type"));
                            intent.putExtra("title", _object.getString("title"));
                            intent.putExtra("message", _object.getString("message"));
                            // link is optional in the detail reply; an empty url makes no
                            // difference to any dialog type except 2.
                            intent.putExtra("url", _object.has("link") ? _object.getString("link") : "");
                            showNotificationDialog(intent);
                            // Marks the adapter row read only when the reply carries an id, so a
                            // later tap rebuilds the dialog locally instead of fetching again.
                            if (_object.has("notification_id")) adapter.markAsRead(_object.getString("notification_id"));
                        } else {
                            CommonUtil.showToast(this, CommonUtil.getMessageFromJson(result));
                        }
                    } catch (JSONException e) {
                        CommonUtil.showToast(this, "Something went wrong. Please try later");
                        CommonUtil.reportCrashSimple(this, requestType, result, e);
                    } catch (Exception e) {
                        CommonUtil.showToast(this, "Something went wrong. Please try later");
                    }
                    break;
            }
        } else {
            emptyText.setText("Something went wrong. Please try later");
            setViewState(2);
        }

    }

    /**
     * Sends read_status 1 with the id so the server records the notification as read; the reply is
     * handled as GET_NOTIFICATION_DETAIL in onResponse.
     */
    public void openNotificationDetail(String id) {
        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            FormBody.Builder requestParamsBuilder = new FormBody.Builder();
            requestParamsBuilder.add("user_id", PrefsHelper.getString(this, "beta_id"));
            requestParamsBuilder.add("notification_id", id);
            requestParamsBuilder.add("read_status", "1");
            ServiceRequestTask serviceRequestTask = new ServiceRequestTask(this,
                    CommonUtil.getWebUrl(this) + "/app/common_services/module_notification_services.php/get_notification_detail",
                    requestParamsBuilder,
                    CommonUtil.RequestType.GET_NOTIFICATION_DETAIL,
                    this);
            CommonUtil.showLoadingWithTask(loadingDialog, this, "", serviceRequestTask, false);
            serviceRequestTask.execute();
        } else
            CommonUtil.showToast(this, "No internet connection!");
    }

    @SuppressLint({"SetJavaScriptEnabled", "SetTextI18n", "InflateParams"})
    private void showNotificationDialog(Intent notificationIntent) {
        try {
            // Failures here are only logged, so the dialog is still shown even if the tray cannot
            // be cleared.
            cancelAllSystemNotifications();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null or empty type becomes 0, the update prompt; a non-numeric type throws
        // NumberFormatException.
        int type = TextUtils.isEmpty(notificationIntent.getStringExtra("type")) ? 0 : Integer.parseInt(notificationIntent.getStringExtra("type"));
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View c;
        TextView yes, cross;
        Button no;
        // Every type reuses the alert_dialog layout; only the button labels and what the positive
        // button does change per type.
        switch (type) {
            case 0:
            case 4:
                c = inflater.inflate(R.layout.alert_dialog, null);
                TextView title = c.findViewById(R.id.title);
                TextView text = c.findViewById(R.id.text);
                Button updateButton = c.findViewById(R.id.positive);
                Button laterButton = c.findViewById(R.id.negative);
                title.setText(notificationIntent.getStringExtra("title"));
                text.setText(notificationIntent.getStringExtra("message"));
                alertDialog.setView(c);
                // Stored in the field because openUpdatePage and dismissUpdateLater take no dialog
                // and dismiss whatever alertDialog1 holds.
                alertDialog1 = alertDialog.create();
                updateButton.setText("Update");
                laterButton.setText("Later");
                updateButton.setOnClickListener(this::openUpdatePage);
                laterButton.setOnClickListener(this::dismissUpdateLater);
                alertDialog1.show();
                break;
            case 1:
                c = inflater.inflate(R.layout.alert_dialog, null);
                cross = c.findViewById(R.id.cross);
                title = c.findViewById(R.id.title);
                text = c.findViewById(R.id.text);
                yes = c.findViewById(R.id.positive);
                no = c.findViewById(R.id.negative);
                // Type 1 is informational: the negative button is hidden and both OK and the cross
                // just close this local dialog.
                no.setVisibility(View.GONE);
                title.setText(notificationIntent.getStringExtra("title"));
                text.setText(notificationIntent.getStringExtra("message"));
                yes.setText("OK");
                CommonUtil.applyFont(this, cross, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT, 0);
                alertDialog.setView(c);
                AlertDialog okDialog = alertDialog.create();
                yes.setOnClickListener(v -> dismissDialog(okDialog, v));
                cross.setOnClickListener(v -> dismissDialog(okDialog, v));
                okDialog.show();
                break;
            case 2:
                String url = notificationIntent.getStringExtra("url");
                // Appends the user id only to links that carry an id query; for example
                // "page?id=5" becomes "page?id=5&user_id=" followed by userId, while other links
                // pass unchanged.
                url = (url.contains("?id=")) ? url + "&user_id=" + userId : url;

                c = inflater.inflate(R.layout.alert_dialog, null);
                cross = c.findViewById(R.id.cross);
                title = c.findViewById(R.id.title);
                text = c.findViewById(R.id.text);
                yes = c.findViewById(R.id.positive);
                no = c.findViewById(R.id.negative);
                title.setText(notificationIntent.getStringExtra("title"));
                text.setText(notificationIntent.getStringExtra("message"));
                yes.setText("OK");
                CommonUtil.applyFont(this, cross, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT, 0);
                alertDialog.setView(c);
                AlertDialog linkDialog = alertDialog.create();

                // Copied into an effectively final local because url was reassigned above and the
                // lambda below must capture a final value.
                String finalUrl = url;
                yes.setOnClickListener(v -> openWebView(linkDialog, notificationIntent, finalUrl, v));
                no.setOnClickListener(v -> dismissSharedDialog(linkDialog, v));
                cross.setOnClickListener(v -> dismissSharedDialog(linkDialog, v));
                linkDialog.show();
                break;
            case 3:
                c = inflater.inflate(R.layout.alert_dialog, null);
                cross = c.findViewById(R.id.cross);
                title = c.findViewById(R.id.title);
                text = c.findViewById(R.id.text);
                yes = c.findViewById(R.id.positive);
                no = c.findViewById(R.id.negative);
                title.setText(notificationIntent.getStringExtra("title"));
                text.setText(notificationIntent.getStringExtra("message"));
                CommonUtil.applyFont(this, cross, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT, 0);
                alertDialog.setView(c);
                // Types 3, 5, 6, 7 and the default all store their dialog in alertDialog1, so
                // showing another such dialog replaces the reference the handlers dismiss.
                alertDialog1 = alertDialog.create();
                yes.setOnClickListener(this::openFacultyOrFeedback);
                cross.setOnClickListener(this::dismissAlertRetry);
                no.setOnClickListener(this::dismissAlertRetry);
                alertDialog1.show();
                break;
            case 5:
                c = inflater.inflate(R.layout.alert_dialog, null);
                cross = c.findViewById(R.id.cross);
                title = c.findViewById(R.id.title);
                text = c.findViewById(R.id.text);
                yes = c.findViewById(R.id.positive);
                no = c.findViewById(R.id.negative);
                title.setText(notificationIntent.getStringExtra("title"));
                text.setText(notificationIntent.getStringExtra("message"));
                CommonUtil.applyFont(this, cross, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT, 0);
                alertDialog.setView(c);
                alertDialog1 = alertDialog.create();
                yes.setOnClickListener(this::openAssignedCourses);
                cross.setOnClickListener(this::dismissAlertNo);
                no.setOnClickListener(this::dismissAlertNo);
                alertDialog1.show();
                break;
            case 6:
                c = inflater.inflate(R.layout.alert_dialog, null);
                cross = c.findViewById(R.id.cross);
                title = c.findViewById(R.id.title);
                text = c.findViewById(R.id.text);
                yes = c.findViewById(R.id.positive);
                no = c.findViewById(R.id.negative);
                title.setText(notificationIntent.getStringExtra("title"));
                text.setText(notificationIntent.getStringExtra("message"));
                CommonUtil.applyFont(this, cross, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT, 0);
                alertDialog.setView(c);
                alertDialog1 = alertDialog.create();
                yes.setOnClickListener(this::openTutorAssignedTests);
                cross.setOnClickListener(this::dismissAlertCancel);
                no.setOnClickListener(this::dismissAlertCancel);
                alertDialog1.show();
                break;
            case 7:
                c = inflater.inflate(R.layout.alert_dialog, null);
                cross = c.findViewById(R.id.cross);
                title = c.findViewById(R.id.title);
                text = c.findViewById(R.id.text);
                yes = c.findViewById(R.id.positive);
                no = c.findViewById(R.id.negative);
                title.setText(notificationIntent.getStringExtra("title"));
                text.setText(notificationIntent.getStringExtra("message"));
                CommonUtil.applyFont(this, cross, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT, 0);
                alertDialog.setView(c);
                alertDialog1 = alertDialog.create();
                // The test platform screen receives the notification's link, its title as header
                // text and an auto-login flag of 1.
                yes.setOnClickListener(v1 -> openTestPlatform(notificationIntent, v1));
                cross.setOnClickListener(this::dismissAlertClose);
                no.setOnClickListener(this::dismissAlertClose);
                alertDialog1.show();
                break;
            default:
                c = inflater.inflate(R.layout.alert_dialog, null);
                cross = c.findViewById(R.id.cross);
                title = c.findViewById(R.id.title);
                text = c.findViewById(R.id.text);
                yes = c.findViewById(R.id.positive);
                no = c.findViewById(R.id.negative);
                title.setText(notificationIntent.getStringExtra("title"));
                text.setText(notificationIntent.getStringExtra("message"));
                CommonUtil.applyFont(this, cross, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT, 0);
                alertDialog.setView(c);
                // Listeners are attached before create, which works because the handlers read
                // alertDialog1 only when clicked.
                yes.setOnClickListener(this::dismissAlertOk);
                cross.setOnClickListener(this::dismissAlertLater);
                no.setOnClickListener(this::dismissAlertLater);
                alertDialog1 = alertDialog.create();
                alertDialog1.show();
                break;
        }
    }

    // 0: loading first page, 1: list shown, 2: message shown, 3: no network; other values leave the views unchanged
    public void setViewState(int type) {
        switch (type) {
            case 0:
                listView.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                break;
            case 1:
                listView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                break;
            case 2:
                listView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                break;
            case 3:
                listView.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.VISIBLE);
                break;
            default:
                return;
        }
        // States 0 to 2 hide the no-network image; the default case returns earlier, so an unknown
        // state changes nothing.
        if (type != 3) noNetworkImage.setVisibility(View.GONE);
    }

    /**
     * Holds the dialog most recently shown by showNotificationDialog for every type except 1 and
     * 2; the single-argument handlers below dismiss whichever dialog it holds.
     */
    AlertDialog alertDialog1;

    /**
     * Deletes stored notifications whose date matches the long-pressed item's, using the static
     * database of the dashboard matching userType, then starts a new instance of this screen and
     * ends selection mode.
     */
    private void confirmDelete(AlertDialog dialog, View v) {
        dialog.dismiss();
        if (userType == 0) {
            B2bDashboard.dbHelper.deleteNotificationsByDate(selectedNotificationId);
        } else if (userType == 1) {
            ClassroomDashboard.database.deleteNotificationsByDate(selectedNotificationId);
        }
        Intent intent1 = new Intent(NotificationsNew.this, NotificationsNew.class);
        startActivity(intent1);
        footerView.setVisibility(View.GONE);
        // Checks this instance's adapter, whose rows come from the server, not from the database
        // that was just changed.
        if (adapter.getCount() <= 0) {
            emptyText.setText(getString(R.string.error_no_record));
            emptyText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This and the next three handlers close their confirmation dialog and hide the footer, ending
     * selection mode without deleting anything.
     */
    private void cancelDelete(AlertDialog dialog, View v) {
        dialog.dismiss();
        footerView.setVisibility(View.GONE);
    }

    private void dismissDeleteDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
        footerView.setVisibility(View.GONE);
    }

    private void cancelClearAll(AlertDialog dialog, View v) {
        dialog.dismiss();
        footerView.setVisibility(View.GONE);
    }

    private void dismissClearDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
        footerView.setVisibility(View.GONE);
    }

    /**
     * The unused View parameter lets this match a click listener lambda; type 1 passes its own
     * local dialog.
     */
    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Opens the link in a web view with the notification title; url already carries any user_id
     * appended for type 2.
     */
    private void openWebView(AlertDialog dialog, Intent i, String url, View v) {
        dialog.dismiss();
        startActivity(new Intent(this, NotificationWebView.class).putExtra("title", i.getStringExtra("title")).putExtra("url", url));
    }

    /**
     * This and the other single-argument dismiss handlers only close the dialog held in
     * alertDialog1.
     */
    private void dismissAlertLater(View v) {
        alertDialog1.dismiss();
    }

    /**
     * Closes the dialog before leaving so it does not remain attached to this screen behind the
     * new one.
     */
    private void openTestPlatform(Intent i, View v) {
        alertDialog1.dismiss();
        startActivity(new Intent(this, TestPlatformWebView.class).putExtra("link", i.getStringExtra("url")).putExtra("header_text", i.getStringExtra("title")).putExtra("get_auto_login", 1));
    }

    private void dismissAlertClose(View v) {
        alertDialog1.dismiss();
    }

    private void dismissAlertOk(View v) {
        alertDialog1.dismiss();
    }

    private void dismissAlertCancel(View v) {
        alertDialog1.dismiss();
    }

    /**
     * Used by type 2's negative and cross views on its local link dialog, which is never stored in
     * alertDialog1.
     */
    private static void dismissSharedDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * userType 1 goes to the faculty screen; every other value, including 0, goes to the feedback
     * form.
     */
    private void openFacultyOrFeedback(View v) {
        alertDialog1.dismiss();
        startActivity(userType == 1 ? new Intent(this, FacultyActivity.class) : new Intent(this, FeedbackForm.class));
    }

    private void dismissAlertRetry(View v) {
        alertDialog1.dismiss();
    }

    /**
     * Positive button of the type 0 and 4 update prompt; it closes the dialog before opening the
     * store page.
     */
    private void openUpdatePage(View v) {
        alertDialog1.dismiss();
        CommonUtil.openPlayStore(this);
    }

    private void dismissUpdateLater(View v) {
        alertDialog1.dismiss();
    }

    /**
     * Positive button of type 5 dialogs; it opens the assigned courses screen after closing the
     * dialog.
     */
    private void openAssignedCourses(View v) {
        alertDialog1.dismiss();
        startActivity(new Intent(this, AssignedCourses.class));
    }

    private void dismissAlertNo(View v) {
        alertDialog1.dismiss();
    }

    /**
     * Positive button of type 6 dialogs; it opens the tutor's assigned tests screen after closing
     * the dialog.
     */
    private void openTutorAssignedTests(View v) {
        alertDialog1.dismiss();
        startActivity(new Intent(this, TutorAssignedTests.class));
    }
}
