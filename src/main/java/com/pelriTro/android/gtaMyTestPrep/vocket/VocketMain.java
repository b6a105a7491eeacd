/*
 * Shows an alphabetised word list with a touchable letter index down the side and a live search
 * box, and opens a detail pager when a word is tapped. The word list JSON comes from the cache or
 * from a network request, and both paths end in onResponse. That method sorts and parses
 * the words into originalList. buildSideIndex then groups them into rows (a header row per first
 * letter), sectionList and sectionPositions, which feed the adapter and the side index views.
 * Touch, gesture and scroll callbacks share lastTouchY, isScrolling and currentSection to move the
 * list and highlight letters, and the search watcher swaps the adapter rows between filtered
 * results and a rebuilt full list.
 */
package com.pelriTro.android.gtaMyTestPrep.vocket;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;
import app.testdata.TestDatabase;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import okhttp3.FormBody;

import listeners.ResponseListener;

import prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.LogLevel.ERROR;

public class VocketMain extends AppCompatActivity implements View.OnClickListener, ResponseListener, VocketListAdapter.OnItemClickListener {
    private Dialog progressDialog;
    ListView listView;
    private VocketListAdapter adapter;
    ImageView noNetworkImage;
    TextView noItemText;
    TextView selectedIndexView;
    private TestDatabase database;
    private AlertDialog infoDialog;
    private GestureDetector gestureDetector;
    /**
     * Index into sectionList worked out from the last touch Y on the side index; it may fall
     * outside the list, so every use checks bounds.
     */
    private int selectedIndexPosition;
    /**
     * Static, so every instance of the activity shares these; onSideIndexTouch sets them and the
     * gesture listener shifts them by scroll deltas.
     */
    private static float lastTouchX;
    private static float lastTouchY;
    private int sideIndexHeight;
    private int sideIndexCount;
    /**
     * Compile-time constants, so setViewState can use them as switch case labels.
     */
    private final int stateError = 0;
    private final int stateNoNetwork = 1;
    private final int stateContent = 2;
    private final int stateSearchFound = 3;
    private final int stateSearchEmpty = 4;
    private LinearLayout contentLayout;
    LinearLayout sideIndexLayout;
    /**
     * Each entry is {upper-cased letter, row index where the section starts, row index of its last
     * item}, in list order.
     */
    private final List<Object[]> sectionList = new ArrayList<>();
    /**
     * Maps a section letter to the row index of its header row in rows, so the list can jump to
     * it.
     */
    private final HashMap<String, Integer> sectionPositions = new HashMap<>();
    /**
     * Parsed, sorted words, all with display order 0; searches filter this list and buildSideIndex
     * rebuilds rows from it.
     */
    private List<VocketItem> originalList;
    List<VocketItem> filteredList = new ArrayList<>();
    /**
     * Header rows mixed with word rows; this is the list the adapter shows when no search is
     * active.
     */
    private final List<VocketItem> rows = new ArrayList<>();
    /**
     * Only the word rows, holding the same objects as rows; it is passed whole to the detail
     * pager.
     */
    private final List<VocketItem> shareableRows = new ArrayList<>();
    private RelativeLayout searchLayout;
    private EditText searchView;
    private ImageView clearButton;
    /**
     * Letter last picked on the side index, shown in the hint bubble while the user touches the
     * screen; it is cleared when a search starts.
     */
    private String currentSection = "";
    /**
     * True only while a network request is outstanding, so that only a server response gets
     * written to the cache.
     */
    private boolean isLoadingFromServer = false;
    /**
     * Decides whether onScroll updates the hint bubble and highlight; touch callbacks set it and
     * clear it.
     */
    private boolean isScrolling;
    /**
     * Keeps the hint bubble hidden on the first onScroll update.
     */
    private boolean isFirstIndexShow = true;

    /** Entry point: initializes UI and loads vocabulary data. */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog must exist before loadWordList, because the network branch shows it while the
        // request runs.
        progressDialog = new Dialog(this);
        database = CommonUtil.getDatabase(this);
        setContentView(R.layout.vocket_main);
        initViews();
        // Runs after initViews, because every load path calls setViewState, which needs the views.
        loadWordList();
    }

    /** Requests the word list from server or cache. */
    private void loadWordList() {
        // Same cache key that onResponse writes to after a successful server load.
        String cachedJson = database.getCacheData("getvocketlist");
        if (!TextUtils.isEmpty(cachedJson)) {
            isLoadingFromServer=false;
            // Cached data goes straight to the response handler; isLoadingFromServer is false, so
            // the data is not cached again.
            onResponse(cachedJson,
                    CommonUtil.RequestType.VOCKET_WORD_LIST, true);
        } else if (ConnectivityHelper.getInstance(VocketMain.this).isNetworkAvailable()) {
            FormBody.Builder params = new FormBody.Builder();
            params.add("user_id", PrefsHelper.getString(this, "user_id"));
            String url = CommonUtil.getWebUrl(this) + "/api/api_init.php?api=vocket&action=getvocketlist";
            ServiceRequestTask task = new ServiceRequestTask(
                    this, url, params, CommonUtil.RequestType.VOCKET_WORD_LIST, this);
            // The loading dialog is tied to the task; onResponse closes it.
            CommonUtil.showLoadingWithTask(progressDialog, this,
                    "Please wait...", task, false);
            // Set before execute so the response handler knows to cache the result.
            isLoadingFromServer = true;
            task.execute();
        } else {
            CommonUtil.log(ERROR, "VM", "executeQuery no internet");
            // Shows only the no-network image; tapping it calls loadWordList again through
            // onClick.
            setViewState(stateNoNetwork, "");
        }
    }

    /** Filters items that match the search keyword. */
    private List<VocketItem> filterList(List<VocketItem> original, String query) {
        // Case-insensitive substring match that keeps the source order; for example "ap" matches
        // both "Apple" and "Grape". An empty query matches every title.
        String lowercaseQuery = query.toLowerCase();
        final List<VocketItem> filteredModelList = new ArrayList<>();
        for (VocketItem model : original) {
            final String title = model.getTitle().toLowerCase();
            if (title.contains(lowercaseQuery)) {
                filteredModelList.add(model);
            }
        }
        // Shows or hides the "no item" text as a side effect, so every call changes the screen as
        // well as returning a list.
        int state = filteredModelList.size() > 0 ? stateSearchFound : stateSearchEmpty;
        setViewState(state, "No item found");
        return filteredModelList;
    }

    /** Creates a VocketItem (header or entry). */
    @NonNull
    private VocketItem createRow(int order, int pageNumber, String title, boolean isHeader) {
        // The order argument is the section index that the side index uses for highlighting;
        // pageNumber holds the server id for words and 0 for headers.
        VocketItem row;
        row = new VocketItem();
        row.setDisplayOrder(order);
        row.setPageNumber(pageNumber);
        row.setTitle(title);
        row.setHeader(isHeader);
        return row;
    }

    /** Closes information dialog if visible. */
    private void dismissInfoDialog() {
        // Any exception from dismissing is swallowed, and the finally block always clears the
        // reference so the next showInfoDialog starts from a fresh dialog.
        try {
            if (infoDialog != null && infoDialog.isShowing()) {
                infoDialog.dismiss();
            }
        } catch (final IllegalArgumentException e) {
            // Do nothing.
        } catch (final Exception e) {
            // Do nothing.
        } finally {
            infoDialog = null;
        }
    }

    /** Updates the selected side index position when the side index is touched. */
    private boolean onSideIndexTouch(View v, MotionEvent event) {
        // Sets isScrolling so later onScroll callbacks update the highlight, and stores the raw
        // touch point that the gesture listener then moves by deltas.
        isScrolling = true;
        CommonUtil.log(ERROR, "VM", "setOnTouchListener");
        lastTouchX = event.getX();
        lastTouchY = event.getY();
        // Update the side index selected position
        updateSideIndexSelection();
        // Returning false leaves the event unconsumed, so it is not claimed here and can reach the
        // activity's onTouchEvent.
        return false;
    }

    /** Manages visibility of the clear button and side index. */
    private void updateSearchVisibility(String search) {
        // The side index is hidden during a search because its positions refer to the full rows
        // list, not to filtered results.
        if (search != null && search.length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
            sideIndexLayout.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.GONE);
            sideIndexLayout.setVisibility(View.VISIBLE);
        }
    }

    /** TextWatcher that filters the list as the search text changes. */
    private final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // intentionally empty
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // intentionally empty
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Trimmed, so a query of only spaces counts as empty and brings back the full list.
            String query = editable.toString().trim();
            updateSearchVisibility(query);
            // This local shadows the field; the field is set only in the non-empty branch below.
            List<VocketItem> filteredList = filterList(originalList, query);
            isScrolling = false;
            // A non-empty query shows the filtered words, which have no headers, and clears
            // currentSection so no stale letter appears in the hint bubble.
            if (adapter != null && query.length() > 0) {
                currentSection = "";
                adapter.updateRows(filteredList);
                isScrolling = false;
                VocketMain.this.filteredList = filteredList;
            } else {
                CommonUtil.log(ERROR, "VM", "inside watcher");
                if (adapter != null) {
                    // An empty query rebuilds rows and the sections from originalList before the
                    // adapter gets the full list back; buildSideIndex also empties the
                    // filteredList field.
                    buildSideIndex();
                    CommonUtil.log(ERROR, "VM", "inside watcher rows=" + rows.size());
                    adapter.replaceRows(rows);
                }
            }
        }
    };

    /** Attaches scroll listener to update side index highlight. */
    private void setupScrollListener() {
        CommonUtil.log(ERROR, "VM", "sideIndex.isShown()=" + sideIndexLayout.isShown() + " v=" + sideIndexLayout.getVisibility());
        CommonUtil.log(ERROR, "VM", "sideIndex.isShown()=" + sideIndexLayout.isShown());
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                CommonUtil.log(ERROR, "onScrollStateChanged", "scrollState=" + scrollState);
                // Hide the index hint whenever the scroll state changes
                if (sideIndexLayout.getVisibility() == View.VISIBLE) {
                    selectedIndexView.setVisibility(View.GONE);
                    isScrolling = false;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (sideIndexLayout.getVisibility() == View.VISIBLE) {
                    // firstVisibleItem indexes rows, so an out-of-range value is only logged.
                    if (firstVisibleItem >= 0 && firstVisibleItem < rows.size()) {
                        CommonUtil.log(ERROR, "onScroll", "firstVisibleItem=" + firstVisibleItem + " alphabet=" + rows.get(firstVisibleItem).getTitle() + " isScrolling=" + isScrolling + " AlphabetId=" + rows.get(firstVisibleItem).getDisplayOrder());
                        if (isScrolling) {
                            // The bubble shows the first character of the top visible row's title;
                            // a header's title is its letter.
                            String letter = rows.get(firstVisibleItem).getTitle().substring(0,1);
                            selectedIndexView.setText(letter);
                            // The first update keeps the bubble hidden, and later updates show it.
                            selectedIndexView.setVisibility(isFirstIndexShow ? View.GONE : View.VISIBLE);
                            isFirstIndexShow=false;
                            // Sets every index letter back to the default text colour before the
                            // current one is highlighted.
                            for (int i = 0; i < sectionList.size(); i++) {
                                if (selectedIndexPosition >= 0 && selectedIndexPosition < sectionList.size() && sideIndexLayout.getChildAt(i) != null) {
                                    TextView child = ((TextView) sideIndexLayout.getChildAt(i));
                                    child.setTextColor(Color.parseColor("#545454"));
                                }
                            }
                            TextView current = (TextView) sideIndexLayout.getChildAt(rows.get(firstVisibleItem).getDisplayOrder());
                            if (current != null) {
                                current.setTextColor(
                                        ContextCompat.getColor(VocketMain.this, R.color.header_color));
                            }
                        }
                        // Set after any in-range scroll so that later callbacks keep updating the
                        // bubble.
                        isScrolling = true;
                    } else {
                        CommonUtil.log(ERROR, "onScroll", "IndexOutOfBounds firstVisibleItem=" + firstVisibleItem + " rows.size()=" + rows.size() + " isScrolling=" + isScrolling);
                    }
                }
            }
        });
        selectedIndexView.setVisibility(View.GONE);
    }

    /** Builds grouped alphabet rows and their section mappings. */
    private void buildSideIndex() {
        // Relies on originalList being sorted so that words with the same first character are next
        // to each other. Example: "Apple","Axe","Bee" give rows [A-header, Apple, Axe, B-header,
        // Bee], sectionList [{"A",0,2},{"B",3,4}], and sectionPositions A→0, B→3.
        String lastCharStr = null;
        int position = 0;
        CommonUtil.log(ERROR, "MA", "originalList=" + originalList);
        // Clears every derived collection so that repeated calls, such as after a search is
        // cleared, rebuild from scratch.
        filteredList.clear();
        rows.clear();
        sectionPositions.clear();
        sectionList.clear();
        shareableRows.clear();
        // Words that start with a digit are grouped under a single "#" section.
        final Pattern pattern = Pattern.compile("[0-9]");
        for (final VocketItem model : originalList) {

            String newCharStr = model.getTitle().substring(0, 1);
            if (pattern.matcher(newCharStr).matches()) {
                newCharStr = "#";
            }
            // The first character changed, so the previous section is closed at the last row
            // added; the next section starts one row after it.
            if (lastCharStr != null && !newCharStr.equals(lastCharStr)) {
                final int lastPos = rows.size() - 1;
                CommonUtil.log(ERROR, "VM", "setResult0 rows=" + rows.size());
                final Object[] lastValue = {lastCharStr.toUpperCase(Locale.UK), position, lastPos};
                sectionList.add(lastValue);
                position = lastPos + 1;
            }

            // Also true for the first word, where lastCharStr is null, so the list always starts
            // with a header.
            if (!newCharStr.equals(lastCharStr)) {
                rows.add(createRow(sectionList.size(),0,newCharStr,true));
                CommonUtil.log(ERROR, "VM", "setResult1 rows=" + rows.size());
                // The key is the character as taken from the title; the section's entry in
                // sectionList stores it upper-cased.
                sectionPositions.put(newCharStr, position);
            }
            // A fresh row object carries the current section index and the server id, and the same
            // object goes into both rows and shareableRows.
            VocketItem item=createRow(sectionList.size(), model.getPageNumber(), model.getTitle(),false);
            rows.add(item);
            shareableRows.add(item);
            CommonUtil.log(ERROR, "VM", "setResult2 rows=" + rows.size());
            lastCharStr = newCharStr;
        }

        // Closes the last open section; an empty originalList produces no sections at all.
        if (lastCharStr != null) {
            final Object[] lastValue = {lastCharStr.toUpperCase(Locale.UK), position, rows.size()
                    - 1};
            CommonUtil.log(ERROR, "VM", "setResult3 rows=" + rows.size());
            sectionList.add(lastValue);
        }
        CommonUtil.log(ERROR, "VM", "setResult4 rows=" + rows.size());
    }

    /** Displays the informational dialog for eVocket. */
    private void showInfoDialog() {
        // Dismisses any earlier dialog first, so infoDialog only ever refers to one dialog.
        dismissInfoDialog();
        final AlertDialog.Builder setupAlert = new AlertDialog.Builder(this);
        // The dialog is not cancelable, so only the close label below dismisses it.
        setupAlert.setCancelable(false);
        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.vocket_info_dialog, null);
        Button btnIcon = view.findViewById(R.id.btn);
        btnIcon.setText(getString(R.string.e_vocket_icon));
        btnIcon.setTextColor(ContextCompat.getColor(this, R.color.blue));
        TextView title = view.findViewById(R.id.title);
        TextView desc = view.findViewById(R.id.desc);
        TextView close = view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissInfoDialog();
            }
        });
        CommonUtil.applyFont(this, btnIcon, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.ICON_FONT1, Typeface.NORMAL);
        CommonUtil.applyFont(this, title, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyFont(this, desc, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyFont(this, close, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        setupAlert.setView(view);
        infoDialog = setupAlert.create();
        infoDialog.show();
    }

    /** Loads views, attaches listeners, and sets fonts. */
    private void initViews() {
        // Makes the toolbar the action bar, with a back arrow tinted white.
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.back_arrow);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitle("eVocket");
        setTitle("eVocket");
        searchLayout = findViewById(R.id.searchLay);
        searchView = findViewById(R.id.search_view);
        clearButton = findViewById(R.id.clear_all);
        contentLayout = findViewById(R.id.contentLay);
        listView = findViewById(android.R.id.list);
        sideIndexLayout = findViewById(R.id.sideIndex);
        selectedIndexView = findViewById(R.id.selectedIndex);
        noItemText = findViewById(R.id.no_item_text);
        noNetworkImage = findViewById(R.id.no_network);

        // The activity handles both clicks in onClick: clearing the search and retrying the load.
        clearButton.setOnClickListener(this);
        noNetworkImage.setOnClickListener(this);
        searchView.addTextChangedListener(searchWatcher);

        // The detector only receives events that onTouchEvent passes to it.
        gestureDetector = new GestureDetector(this, new SideIndexGestureListener());
        CommonUtil.applyFont(this, selectedIndexView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyFont(this, noItemText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyFont(this, searchView, CommonUtil.WidgetType.EDITTEXT, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
    }

    /**
     * Handles API/cached response and populates the word list.
     */
    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean succeeded) {
        try {

            // Closes the loading dialog on both the cached and network paths; on the cached path
            // none was shown.
            CommonUtil.closeDialog(progressDialog);
            // An empty response shows the generic error text; a missing "success" key throws and
            // reaches the catch.
            if (response.isEmpty()) {
                setViewState(stateError, "Something went wrong. Please try later");
            } else {
                JSONObject jsonObject = new JSONObject(response);
                int success = jsonObject.getInt("success");
                if (success == 1) {
                    // Only a successful server response is cached, and only once, since the flag
                    // is reset here.
                    if (isLoadingFromServer) {
                        database.setCacheData(1, "getvocketlist", response);
                        isLoadingFromServer = false;
                    }
                    JSONArray arr;
                    arr = jsonObject.getJSONArray("word_list");
                    // Sorted by "word" before grouping, because buildSideIndex assumes same-letter
                    // words are adjacent.
                    arr=CommonUtil.sortJsonArray(arr,"word");
                    CommonUtil.log(ERROR, "VM", "arrL=" + arr.length());
                    setViewState(stateContent, "");
                    originalList = new ArrayList<>();

                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject eachItemObj = arr.getJSONObject(i);
                        String title = eachItemObj.getString("word");
                        // Capitalises the first letter, for example "apple" becomes "Apple"; an
                        // empty word throws here and ends in the generic error state.
                        title = title.substring(0, 1).toUpperCase() + title.substring(1);
                        // The JSON id is kept as the page number; the display order stays 0 here,
                        // because buildSideIndex makes new row objects with section indices.
                        originalList.add(createRow(0,eachItemObj.getInt("id"), title,false));
                    }
                    buildSideIndex();
                    CommonUtil.log(ERROR, "VM", "getWebResponse rows=" + rows.size());
                    // The adapter is given the rows list object itself.
                    adapter = new VocketListAdapter(this, rows, this);
                    listView.setAdapter(adapter);
                    // Must run after buildSideIndex, because the index views are built from
                    // sectionList; the scroll listener is attached once the adapter is in place.
                    buildSideIndexViews();
                    setupScrollListener();
                } else {
                    setViewState(stateError, CommonUtil.getMessageFromJson(response));
                }
            }
        } catch (Exception e) {
            setViewState(stateError, "Something went wrong. Please try later");
            e.printStackTrace();
        }
    }

    /** Computes and sets the selected side index item. */
    public void updateSideIndexSelection() {
        // Splits the index height evenly among the shown letters. Example: height 520 with 26
        // letters gives 20 px per slot, so a touch at Y 130 selects the seventh letter, whose
        // section is then looked up by its text.
        sideIndexHeight = sideIndexLayout.getHeight();
        int shownCount = sideIndexLayout.getChildCount();
        double slotHeight = (double) sideIndexHeight / (double) shownCount;
        int childPosition = (int) (lastTouchY / slotHeight);
        selectedIndexPosition = sectionList.size();
        if (childPosition >= 0 && childPosition < shownCount) {
            String letter = ((TextView) sideIndexLayout.getChildAt(childPosition)).getText().toString();
            for (int i = 0; i < sectionList.size(); i++) {
                if (sectionList.get(i)[0].toString().equals(letter)) {
                    selectedIndexPosition = i;
                }
            }
        }
        for (int i = 0; i < sectionList.size(); i++) {
            if (selectedIndexPosition >= 0 && selectedIndexPosition < sectionList.size() && sideIndexLayout.getChildAt(i) != null) {
                TextView child = ((TextView) sideIndexLayout.getChildAt(i));
                child.setTextColor(Color.parseColor("#545454"));
            }
        }
        // Only the upper bound is checked here; the gesture listener only calls this for
        // non-negative coordinates.
        if (selectedIndexPosition < sectionList.size()) {
            Object[] indexItem = sectionList.get(selectedIndexPosition);
            // Finds the header row of the chosen letter so the list can jump to it.
            int subitemPosition = sectionPositions.get(indexItem[0]);

            currentSection = indexItem[0].toString();
            CommonUtil.log(ERROR, "displayListItem", "indexItem=" + indexItem[0] + " subitemPosition=" + subitemPosition + " itemPosition=" + selectedIndexPosition);
            // Scrolls the list so the section's header row is at the top.
            listView.setSelection(subitemPosition);
            if (selectedIndexPosition >= 0 && selectedIndexPosition < sectionList.size()) {
                TextView child = ((TextView) sideIndexLayout.getChildAt(childPosition));
                child.setTextColor(ContextCompat.getColor(this, R.color.header_color));
            }

        }
    }

    /**
     * Opens detail view when a row in the list is selected.
     */
    @Override
    public void onItemClick(View v, int position, VocketItem item) {
        CommonUtil.log(ERROR, "VM", "rowClick position=" + position + " id=" + item.getPageNumber() + " word=" + item.getTitle() + " Rows=" + rows.size() + " shareableRows=" + shareableRows.size());
        CommonUtil.log(ERROR, "VM", "rowClick orgListid=" + rows.get(position).getPageNumber() + " word=" + rows.get(position).getTitle());
        // Finds the tapped word's index in shareableRows by matching server id. This works whether
        // the list shows filtered or full rows, because shareableRows always holds every word. The
        // last match wins, and the index is 0 if nothing matches.
        int pos = 0;
        for (int i = 0; i < shareableRows.size(); i++) {
            if (shareableRows.get(i).getPageNumber() == item.getPageNumber()) {
                CommonUtil.log(ERROR, "VM", "rowClick id=" + item.getPageNumber() + " pos=" + i);
                pos = i;
            }
        }
        Intent intent = new Intent(this, DraneRaPager.class);
        intent.putExtra("position", pos);
        // The cast holds because the field is an ArrayList; the pager receives every word together
        // with the start index.
        intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) shareableRows);
        startActivity(intent);
        // Clearing the search triggers the watcher, so the full list is back when the user
        // returns.
        this.searchView.setText("");
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * Sets visibility state for the search screen layout elements.
     */
    public void setViewState(int state, String errorMsg) {
        // The hint bubble is hidden whatever the new state.
        selectedIndexView.setVisibility(View.GONE);
        switch (state) {
            case stateError:
                noItemText.setText(errorMsg);
                searchLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.GONE);
                noItemText.setVisibility(View.VISIBLE);
                break;
            case stateContent:
                noItemText.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
                break;
            case stateNoNetwork:
                searchLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.VISIBLE);
                break;
            // The search states change only the message text, leaving the search box and list as
            // the content state left them.
            case stateSearchEmpty:
                noItemText.setText(errorMsg);
                noItemText.setVisibility(View.VISIBLE);
                break;
            case stateSearchFound:
                noItemText.setText(errorMsg);
                noItemText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Creates and fills the dynamic side index panel.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void buildSideIndexViews() {
        CommonUtil.log(ERROR, "VM", "updateList() shown=" + sideIndexLayout.isShown());
        // Clears old letters so that a rebuild does not duplicate them.
        sideIndexLayout.removeAllViews();
        sideIndexCount = sectionList.size();
        if (sideIndexCount < 1)
            return;
        // Fits letters at about 20 px each. Example: height 300 allows 15, so 26 sections are
        // halved to 13, the step is 2, and every second letter is shown. If the height is still 0,
        // count halves down to 0, the step becomes 1, and every section is shown.
        final int maxItems = (int) Math.floor(sideIndexLayout.getHeight() / 20);
        int count = sideIndexCount;
        while (count > maxItems)
            count /= 2;
        double itemIncrement;
        if (count > 0)
            itemIncrement = sideIndexCount / count;
        else
            itemIncrement = 1;
        // The loop runs from 1, so i - 1 indexes sectionList; the step can skip sections when
        // space is short.
        for (double i = 1.0; i <= sideIndexCount; i += itemIncrement) {
            final String indexItem = sectionList.get((int) i - 1)[0].toString();
            TextView tv = new TextView(this);
            tv.setText(indexItem);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.parseColor("#545454"));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.side_index_text));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(lp);
            CommonUtil.applyFont(this, tv, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
            sideIndexLayout.addView(tv);
        }
        sideIndexHeight = sideIndexLayout.getHeight();
        // Touches on the index go to onSideIndexTouch, which picks a section from the Y position.
        sideIndexLayout.setOnTouchListener((v, event) -> onSideIndexTouch(v, event));
    }

    /**
     * Handles system back navigation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses a slide-out transition when leaving, matching the slide used when opening the
        // detail pager.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Routes click events to the correct handler.
     */
    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.clear_all) {
            searchView.setText("");
        } else if (id == R.id.no_network) {
            // Retry from the no-network screen: this runs the full cache-then-network load again.
            loadWordList();
        }
    }

    /**
     * Adds the info item that onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(@NonNull final Menu menu) {
        getMenuInflater().inflate(R.menu.evocket_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles toolbar menu actions (back press or info icon).
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.evocket_info) {
            // Hides the keyboard so it does not stay over the info dialog.
            CommonUtil.hideKeyboard(this);
            showInfoDialog();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Receives touches that no view consumed; it resets isScrolling so onScroll does not
        // update the bubble until a scroll sets it again.
        isScrolling = false;
        CommonUtil.log(ERROR, "VM", "onTouchEvent "+event.getAction());
        if (event.getAction() == MotionEvent.ACTION_UP) {
            selectedIndexView.setVisibility(View.GONE);
        }else if(event.getAction() == MotionEvent.ACTION_DOWN||event.getAction()==MotionEvent.ACTION_MOVE){
            // On down or move, shows the last chosen letter, but only when a letter has been
            // chosen and no search is active.
            if(!TextUtils.isEmpty(currentSection) && TextUtils.isEmpty(searchView.getText().toString().trim())) {
                selectedIndexView.setText(currentSection);
                selectedIndexView.setVisibility(View.VISIBLE);
            }
        }
        // The detector's onScroll is what drags the side index selection.
        return gestureDetector.onTouchEvent(event);
    }
    /**
     * Moves the stored touch point by each scroll delta. The distance is the previous point minus
     * the current one, so subtracting it follows the finger: lastTouchY 100 with distanceY -15
     * becomes 115. The selection is then recomputed only while both coordinates are non-negative.
     */
    class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            VocketMain.this.isScrolling = true;
            CommonUtil.log(ERROR, "VM", "SideIndexGestureListener");
            lastTouchX = lastTouchX - distanceX;
            lastTouchY = lastTouchY - distanceY;

            if (lastTouchX >= 0 && lastTouchY >= 0)
                updateSideIndexSelection();

            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
}
