/*
 * Fetches the user's e-book sets from the server and shows them as a horizontal row of set buttons
 * above a two-column grid of books. loadBookSets posts an EBOOK_LIST request with the stored user
 * id, and onResponse passes the body to parseBookSets. That method builds one TopicInfo per set
 * whose summary keeps the set's book list as a JSON string. The first set is selected and its
 * summary is parsed by parseBooks into Tag items for the grid; tapping another set re-parses that
 * set's summary with no new request. Each adapter is created once, and later updates go through
 * setCategories and setBooks.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import listeners.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.Tag;
import model.TopicInfo;

import adapter3.CategoryAdapter;
import adapter3.EbookAdapter;

import prefs.PrefsHelper;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

public class Ebook extends AppCompatActivity implements ResponseListener, View.OnClickListener, ViewPager.OnPageChangeListener, CategoryAdapter.OnCategoryClickListener, EbookAdapter.EbookSelectionListener{

    /**
     * Hidden on a first load with no network; also the anchor for the no-internet snackbar.
     */
    RelativeLayout parentLayout;
    /**
     * Request behind the EBOOK_LIST call; it is also handed to showLoadingFull together with the
     * loading dialog.
     */
    ServiceRequestTask bookTask;
    TextView noItemText;
    ImageView noNetworkIcon;
    CategoryAdapter setAdapter;
    RecyclerView setRecyclerView;
    /**
     * Replaced by a new list at the start of every parseBookSets; an empty list here is what
     * loadBookSets reads as "nothing loaded yet".
     */
    List<TopicInfo> bookSets;
    View setContainer, bookListContainer;
    RecyclerView bookRecyclerView;
    EbookAdapter bookAdapter;
    /**
     * Rebuilt from scratch on each parseBooks call for the set being shown.
     */
    List<Tag> books;
    private Dialog loadingDialog;
    /**
     * set_id of the set currently shown, updated on first load and on each valid set tap.
     */
    String selectedSetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebook);

        loadingDialog = new Dialog(this);
        parentLayout = findViewById(R.id.parent);

        Toolbar toolbar = findViewById(R.id.common_header);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.back_arrow);
        // SRC_ATOP keeps the arrow's shape and paints it white.
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        toolbar.setTitle("E-Books");

        noItemText=findViewById(R.id.no_item_text);
        noNetworkIcon=findViewById(R.id.no_network);
        setContainer = findViewById(R.id.ebook_button_set);
        bookListContainer = findViewById(R.id.book_list);


        // Both containers hold a view with the same recycler_view id, so each list is looked up
        // inside its own container.
        setRecyclerView = setContainer.findViewById(R.id.recycler_view);
        bookRecyclerView = bookListContainer.findViewById(R.id.recycler_view);
        noNetworkIcon.setOnClickListener(this);
        // bookSets is assigned before the request starts, so with no network at that moment the
        // no-network icon branch is taken.
        bookSets = new ArrayList<>();
        loadBookSets();

        setTitle("E-Books");
    }
    /**
     * Expects a JSON array of objects with book_name, cover_img and book_link. A missing key or
     * malformed text throws JSONException, which is only printed, and the grid keeps what it
     * showed before.
     */
    private void parseBooks(String booksResult){
        try {
            Log.e("setData",booksResult);

            JSONArray bookArray = new JSONArray(booksResult);
            books = new ArrayList<>();

            for(int i = 0; i < bookArray.length() ; i++){
                JSONObject bookObject = bookArray.getJSONObject(i);
                Tag book = new Tag();
                // Tag fields are reused: key holds the book name, value the cover image and group
                // the book link.
                book.setKey(bookObject.getString("book_name"));
                book.setValue(bookObject.getString("cover_img"));
                book.setGroup(bookObject.getString("book_link"));
                Log.e("ebook size",books.size()+"");
                books.add(book);
            }
            Log.e("ebook size",books.size()+"");
            // An empty list hides the grid, so an empty set does not show the books of the last
            // set selected.
            if(books.size() > 0 ) {
                bookListContainer.setVisibility(View.VISIBLE);
                if (bookAdapter != null) {
                    // For an existing adapter the old item views are cleared before the new list
                    // is handed over.
                    bookRecyclerView.removeAllViews();
                    bookAdapter.setBooks(books);
                } else {
                    bookAdapter = new EbookAdapter(this, books);
                    bookRecyclerView.setAdapter(bookAdapter);
                    // Books are laid out two per row.
                    RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 2);
                    bookRecyclerView.setLayoutManager(layoutManager);
                    bookAdapter.setListener(this);
                }
            } else {
                bookListContainer.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Expects an object with an integer success field. A value of 0 shows the server's message and
     * stops. Any other value reads data as an array of sets with set_name, ebooks_list and set_id.
     */
    private void parseBookSets(String setResult, final CommonUtil.RequestType requestType){
        CommonUtil.log(CommonUtil.LogLevel.e, "in setResult", "184");
        // Reset before parsing, so a failed or empty response leaves no sets from an earlier load.
        bookSets = new ArrayList<>();
        try {
            JSONObject jsonObj = new JSONObject(setResult);
            if (jsonObj.getInt("success") == 0) {
                noItemText.setVisibility(View.VISIBLE);
                noItemText.setText(jsonObj.getString("message"));
                return;
            }
            JSONArray arr = jsonObj.getJSONArray("data");

            CommonUtil.log(CommonUtil.LogLevel.e,"in setResult",arr.toString());

            for (int i = 0; i < arr.length(); i++) {
                Log.e("inSetResult","in for loop");
                JSONObject setObject = arr.getJSONObject(i);

                TopicInfo topicInfo = new TopicInfo();

                topicInfo.setTopicName(setObject.getString("set_name"));
                // The set's book list is stored as text and parsed only when that set is shown.
                topicInfo.setSummary(setObject.getString("ebooks_list"));
                CommonUtil.log(CommonUtil.LogLevel.e,"in setResult",topicInfo.getSummary());
                CommonUtil.log(CommonUtil.LogLevel.e,"in setResult",topicInfo.getTopicName());
                topicInfo.setTopicCode(setObject.getString("set_id"));

                bookSets.add(topicInfo);
            }
            if(bookSets.size() > 0 ) {
                setContainer.setVisibility(View.VISIBLE);
                if (setAdapter != null) {
                    setAdapter.setCategories(bookSets);
                } else {
                    setAdapter = new CategoryAdapter(this, bookSets);
                    setRecyclerView.setAdapter(setAdapter);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                    setRecyclerView.setLayoutManager(linearLayoutManager);
                    setAdapter.setOnCategoryClickListener(this);
                    // Highlights the first set, matching the books loaded for it below.
                    setAdapter.setSelectedIndex(0);
                }
            }else {
                setContainer.setVisibility(View.GONE);
            }
            if (!bookSets.isEmpty()) {
                selectedSetId=bookSets.get(0).getTopicCode();
                Log.e("tabb id",selectedSetId);

                // The first set's books are shown without waiting for a tap.
                parseBooks(bookSets.get(0).getSummary());
            }

        } catch (JSONException je) {
            je.printStackTrace();
            // Sends the raw response and the parse error to the crash reporter, then shows a
            // generic message.
            CommonUtil.reportCrashSimple(this, requestType, setResult, je);
            noItemText.setVisibility(View.VISIBLE);
            noItemText.setText("Something went wrong. Please try later");
        }
    }


    @Override
    public void onResponse(String result, CommonUtil.RequestType requestType, boolean status) {

        // The loading dialog is dismissed before the body is inspected, on every response.
        CommonUtil.dismissDialog(loadingDialog);
        // An empty body shows the generic error for any request type; non-empty bodies of other
        // request types are ignored.
        if(result.isEmpty()){
            noItemText.setVisibility(View.VISIBLE);
            noItemText.setText("Something went wrong. Please try later");
        }else if (requestType == CommonUtil.RequestType.EBOOK_LIST) {
            parseBookSets(result, requestType);
        }
    }

    public void loadBookSets() {
        FormBody.Builder params = new FormBody.Builder();
        params.add("action", "get_ebook_sets");
        // The user id comes from stored preferences and goes with every set request.
        params.add("userid", PrefsHelper.getString(this, "user_id"));

        if(ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            noNetworkIcon.setVisibility(View.GONE);
            bookTask = new ServiceRequestTask(this, CommonUtil.getWebUrl(this) + "/app/classroom_b2b_services/mob_services_11.php/", params, CommonUtil.RequestType.EBOOK_LIST, this);
            CommonUtil.showLoadingFull(loadingDialog, this, bookTask, "", false, false);
            bookTask.execute();
        }else{
            // Only when nothing has loaded yet is the whole layout swapped for the no-network
            // icon; once sets exist, or if bookSets is null, a snackbar appears and the current
            // content stays.
            if(bookSets != null && bookSets.size() <=0) {
                parentLayout.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                noNetworkIcon.setVisibility(View.VISIBLE);
            }else {
                CommonUtil.showNoInternetSnackbar(parentLayout);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays a slide-right transition after the activity is popped.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog in case the activity ends while a request is still pending.
        CommonUtil.closeDialog(loadingDialog);
    }


    @Override
    public void onCategoryClick(View view, int position) {
        CommonUtil.log(CommonUtil.LogLevel.e, "Click","onTopicAction");
        // Out-of-range taps are ignored; with 3 sets, position 3 or -1 changes nothing.
        if(position >=  0 && bookSets != null && bookSets.size()  > position && setAdapter != null) {
            selectedSetId=bookSets.get(position).getTopicCode();
            if(setAdapter != null){
                setAdapter.setSelectedIndex(position);
            }

            parseBooks(bookSets.get(position).getSummary());
            Log.e("ebooks",bookSets.get(position).getSummary());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Home is handled by onBackPressed, and the item is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
