/*
 * Shows a test's comments in a dialog and loads more pages from the server as the user scrolls
 * down. The constructor takes the page state and the first comments from the caller. onCreate
 * binds the views and attaches the scroll listener, which raises currentPage and calls
 * loadComments at the end of the list. onResponse parses each page, appends its comments to the
 * same list, refreshes the count and list, and rolls the page back if parsing fails. canLoadMore
 * keeps to one scroll-triggered request at a time, and onCreate must run before any response
 * because onResponse writes to its views.
 */
package com.pelriTro.android.gtaMyTestPrep.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;

import adapter3.CommentListAdapter;
import app.testdata.TestDatabase;
import okhttp3.FormBody;
import listeners.ResponseListener;
import model.ItemDetail;
import model.TestItem;
import app.network.ServiceRequestTask;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentDialog extends AlertDialog implements
        AbsListView.OnScrollListener, View.OnClickListener, ResponseListener {

    /**
     * The caller's list is kept, not copied, so pages appended in onResponse also grow the list
     * the caller passed in.
     */
    List<ItemDetail> comments;
    TextView testNameView, commentCountView, ratingView;
    TextView closeButton;
    RecyclerView commentList;
    boolean attempted = false, rated = false;
    int visibleCount = 0;
    int itemCount = 0;
    int firstVisiblePosition = 0;
    /**
     * Set false when the scroll listener requests a page, and set true again after the page parses
     * or after the catch rolls it back.
     */
    boolean canLoadMore = true;
    Context context;
    TestDatabase database;
    String testName;
    /**
     * Static, so every CommentDialog shares it; each constructor and each parsed page overwrite
     * it.
     */
    static String totalComments;
    /**
     * currentPage starts at the caller's value and is raised before each request; the scroll
     * listener asks for more only while it is below totalPages.
     */
    int firstVisibleItem, visibleItemCount, totalPages, currentPage;
    String testId,userId;
    String ratingText;
    ServiceRequestTask fetchTask;
    private final Dialog loadingDialog;
    LinearLayoutManager layoutManager;
    public CommentDialog(Context context, int totalPages, int currentPage,
                         String userId, TestItem item, List<ItemDetail> commentList, int themeResId) {
        super(context, themeResId);
        this.loadingDialog = new Dialog(context);
        this.testId = item.getTestId();
        this.userId = userId;
        this.ratingText = item.getRatingText();
        this.comments = commentList;
        this.context = context;
        this.totalPages = totalPages;
        this.currentPage = currentPage;
        this.testName = item.getTestName();
        totalComments = item.getTotalComments();
        this.database = CommonUtil.getDatabase(context);
    }

    /**
     * Sends the page request as form fields and passes this dialog as the listener; onResponse
     * takes the result because it is tagged GET_COMMENTS.
     */
    private void loadComments(int pageNumber, String testId) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("action", "comment_list");
        builder.add("uId", this.userId);
        builder.add("testId", testId);
        builder.add("pg", pageNumber + "");
        this.fetchTask = new ServiceRequestTask(this.context,
                CommonUtil.getServicesUrl(this.context) + "/app/utils/mobapp_search.php", builder,
                CommonUtil.RequestType.GET_COMMENTS, this);
        this.fetchTask.execute(new String[0]);
    }

    @Override
    public void onResponse(String result, CommonUtil.RequestType requestType,
                         boolean succeeded) {
        if (requestType == CommonUtil.RequestType.GET_COMMENTS) {
            CommonUtil.closeDialog(this.loadingDialog);
            // Captured before parsing so the catch can roll back. Example: with 20 comments on
            // page 2, scrolling raises currentPage to 3; if page 3 fails on its third comment, the
            // two comments already added are cut from index 20 and currentPage returns to 2.
            final int requestedPage = this.currentPage;
            final int shownCount = this.comments.size();
            try {
                JSONObject resultObject = new JSONObject(result);
                if (resultObject.has("message")) {
                    CommonUtil.toLowerCaseEn(resultObject
                            .getString("message")).contains(
                            "no comments yet");
                } else {
                    resultObject.getString("testId");
                    // From here the server's page numbers decide whether the scroll listener asks
                    // for more.
                    this.currentPage = resultObject.getInt("current_page");
                    this.totalPages = resultObject.getInt("total_pages");
                    totalComments = resultObject
                            .getString("total_comments");
                    if (resultObject.has("attempted")) {
                        this.attempted = resultObject
                                .getBoolean("attempted");
                    }
                    if (resultObject.has("rated")) {
                        this.rated = resultObject.getBoolean("rated");
                    }
                    this.commentCountView
                            .setText(totalComments);
                    JSONArray innerArray = resultObject
                            .getJSONArray("comments");
                    for (int a = 0; a < innerArray.length(); a++) {
                        JSONObject obj = innerArray
                                .getJSONObject(a);
                        // A comment missing any of these keys throws JSONException, which sends
                        // the whole page to the rollback in the catch.
                        ItemDetail objItem = new ItemDetail();
                        objItem.setTitle(obj.getString("uid"));
                        objItem.setSubtitle(obj.getString("image"));
                        objItem.setCategory(obj
                                .getString("uname"));
                        objItem.setSummary(obj
                                .getString("postedon"));
                        objItem.setCode(obj
                                .getString("comment"));
                        this.comments.add(objItem);
                    }
                    // A new CommentListAdapter is set over the same list for every page.
                    this.commentList
                            .setAdapter(new CommentListAdapter(
                                    getContext(),
                                    this.comments));
                    this.commentList.getAdapter()
                            .notifyDataSetChanged();
                    // Reopens paging after a successful page; a failed page is taken back in the
                    // catch below, which reopens it too.
                    this.canLoadMore = true;
                    // Pages are taken as ten comments each, so this jumps to the first comment of
                    // the page just loaded: page 3 scrolls to position 20.
                    this.commentList
                            .scrollToPosition(this.currentPage
                                    * 10
                                    - 10);
                    this.commentList.getAdapter()
                            .notifyItemChanged(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Only a page requested by scrolling is rolled back, and its removal starts at the
                // size the list had before parsing.
                if (!this.canLoadMore) {
                    this.comments.subList(shownCount, this.comments.size()).clear();
                    this.currentPage = requestedPage - 1;
                    this.canLoadMore = true;
                }
            }
        }

    }

    public void onClick(View v) {
        if (v.getId() == R.id.tv_close) {
            dismiss();
        }

    }

    /**
     * Views are looked up here rather than in the constructor because they exist only after
     * setContentView; the first adapter shows whatever comments the caller passed in.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_dialog_new);
        this.testNameView = (TextView) findViewById(R.id.tv_testName);
        this.commentCountView = (TextView) findViewById(R.id.tv_commentCount);
        this.ratingView = (TextView) findViewById(R.id.tv_ratingView);
        this.closeButton = (TextView) findViewById(R.id.tv_close);
        this.closeButton.setOnClickListener(this);
        this.commentList = (RecyclerView) findViewById(R.id.rec_comment);
        // The scroll listener reads its counts from this manager, so it has to be the one attached
        // to commentList.
        layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        this.commentList.setLayoutManager(layoutManager);
        this.commentList.setAdapter(new CommentListAdapter(getContext(),
                this.comments));
        this.commentList.addOnScrollListener(scrollListener);
        this.testNameView.setText(this.testName);
        this.commentCountView.setText(totalComments);
        this.ratingView.setText(this.ratingText);
    }

    // Loads the next page of comments when scrolling down reaches the end of the list
    RecyclerView.OnScrollListener scrollListener = new  RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only downward movement is checked, so scrolling up never triggers a load.
            if (dy > 0)
            {
                // Example: with 20 items, 6 child views and the first visible at position 14, 6 +
                // 14 = 20 reaches the item count and page currentPage + 1 is requested.
                visibleCount = layoutManager.getChildCount();
                itemCount = layoutManager.getItemCount();
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                // Requests the next page once the visible count plus the first visible position
                // reach the item count, and only while no request is pending.
                if ((canLoadMore) && (visibleCount + firstVisiblePosition >= itemCount)) {
                    CommonUtil.log(CommonUtil.LogLevel.ERROR, "...", "Last Item Wow !");
                    if (currentPage < totalPages) {
                        canLoadMore = false;
                        // currentPage is raised before the request, so a failed parse has to lower
                        // it again, which the catch in onResponse does.
                        currentPage = currentPage + 1;
                        loadComments(currentPage, testId);
                    }
                }
            }

        }
    };

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    public void setTitle(java.lang.CharSequence title) {
        super.setTitle(title);
    }
}
