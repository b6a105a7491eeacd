/*
 * Shows one vocket word: loadVocket stores the context and item, checks connectivity, puts the
 * title in the header, and posts user_id and the item's page number as a form request behind a
 * loading dialog, naming this fragment as the listener. onResponse closes that dialog and then
 * either switches to the content state and loads the returned HTML into the WebView, or shows a
 * message in the empty state. showState toggles four views to pick one of three screens. A tap on
 * the no-network image calls loadVocket again with the stored context and item.
 */
package dranera;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.pelriTro.android.gtaMyTestPrep.vocket.DraneRaPager;
import com.pelriTro.android.gtaMyTestPrep.vocket.VocketItem;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import okhttp3.FormBody;

import listeners.ResponseListener;

import org.json.JSONObject;

import prefs.PrefsHelper;

public class DraneRaFragment extends Fragment implements ResponseListener, View.OnClickListener {
    private TextView alphabetView;
    private TextView wordView;
    private WebView webView;
    private VocketItem vocketItem;
    private Context context;
    private String word;
    private Dialog progressDialog;
    private ImageView noNetworkView;

    /**
     * Kept as a field so the catch in onResponse can pass the same parameters to reportError; it
     * stays null until loadVocket takes the network branch.
     */
    private FormBody.Builder requestParams;

    /**
     * These are the three screens showState selects among; any other value matches no case and
     * leaves the views unchanged.
     */
    private final int STATE_EMPTY = 0;
    private final int STATE_NO_NETWORK = 1;
    private final int STATE_CONTENT = 2;
    private CardView cardView;
    private View blankView;
    private TextView noItemText;


    /**
     * Binds the layout's views and sets their fonts; it runs from onCreateView, so before then
     * every view field is null, which showState and setWord check for.
     */
    private void initViews(View view) {
        cardView = (CardView) view.findViewById(R.id.cardView);
        blankView = view.findViewById(R.id.blankView);
        noItemText = (TextView) view.findViewById(R.id.noItemText);

        noNetworkView = (ImageView) view.findViewById(R.id.noNetwork);
        // The no-network image acts as the retry button; onClick routes its taps back into
        // loadVocket.
        noNetworkView.setOnClickListener(this);


        webView = view.findViewById(R.id.wvDetail);
        alphabetView = view.findViewById(R.id.tvAlphabet);
        wordView = (TextView) view.findViewById(R.id.tvWord);

        CommonUtil.applyFont(getActivity(), alphabetView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.BOLD);
        CommonUtil.applyFont(getActivity(), wordView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyFont(getActivity(), noItemText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);

    }

    /**
     * Returning true marks the long press as handled, so the WebView does not go on to its own
     * long-press handling.
     */
    private static boolean consumeLongClick(View v) {
        return true;
    }

    private void loadWebView(String data) {
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "VDF", "loadWebView data=" + data);
        webView.setOnLongClickListener(DraneRaFragment::consumeLongClick);
        webView.setLongClickable(false);

        // disable zoom controls
        webView.getSettings().setBuiltInZoomControls(false);

        webView.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
    }

    private void setWord(String word) {
        this.word = word;
        // The word must be non-empty, because substring(0, 1) throws on an empty string; for a
        // title such as "apple" the header letter is "A".
        String alphabet = word.substring(0, 1).toUpperCase();

        // The null checks let this run before onCreateView, and the word is kept in the field
        // either way.
        if (alphabetView != null)
            alphabetView.setText(alphabet);

        if (wordView != null)
            wordView.setText(word);
    }

    @Override
    public void onResponse(String json, CommonUtil.RequestType requestType, boolean success) {
        // The dialog is closed before any parsing, so it goes away on every outcome, including the
        // exception path.
        CommonUtil.closeDialog(progressDialog);

        // check if json is empty
        try {
            // A null json throws here and is handled by the catch below, which gives the same
            // message as an empty response.
            if (json.isEmpty()) {
                showState(STATE_EMPTY, "Something went wrong. Please try later");
                return;
            }

            // Decode the json object
            JSONObject jsonObject = new JSONObject(json);

            // check if the request succeeded
            if (jsonObject.getInt("success") == 1) {
                // show the hint unless its preference flag is set
                ((DraneRaPager)context).hintView.setVisibility(PrefsHelper.getBoolean(context, "vocket_detail_hint") ? View.GONE : View.VISIBLE);

                showState(STATE_CONTENT, "");

                // Reapplies the stored title, so the header is filled even if the views did not
                // exist yet when loadVocket first set it.
                setWord(word);

                // get the html string data
                String data = jsonObject.getString("data");

                // load HTML data into web view
                loadWebView(data);
            } else {
                // get error message from json and display it
                String message = CommonUtil.getMessageFromJson(json);
                showState(STATE_EMPTY, message);
            }
        } catch (Exception e) {
            // Every failure in the block ends here, including malformed JSON, a missing success or
            // data key, and a context that is not a DraneRaPager (ClassCastException).
            showState(STATE_EMPTY, "Something went wrong. Please try later");
            CommonUtil.reportError(getContext(), requestType, requestParams, json, e);
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.vocket_detail, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still showing when the fragment is destroyed, for example when
        // the response never arrived.
        CommonUtil.closeDialog(progressDialog);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Needs a Context that is a DraneRaPager, because a successful response casts it to reach
     * hintView.
     */
    public void loadVocket(Context context, VocketItem vocketItem) {
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "VDF", "line 78");
        // The context and item are stored so onResponse can reach the pager and a no-network retry
        // can repeat this call unchanged.
        this.context = context;

        this.vocketItem = vocketItem;

        if (ConnectivityHelper.getInstance(context).isNetworkAvailable()) {
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "VDF", "line 81");
            // set the word
            setWord(vocketItem.getTitle());

            // request webservice to get list of vocket words based on clicked item id
            requestParams = new FormBody.Builder();
            requestParams.add("user_id", PrefsHelper.getString(context, "user_id"));
            // The form value is the page number converted to text by string concatenation.
            requestParams.add("id", vocketItem.getPageNumber() + "");
            // initialize the request task
            ServiceRequestTask requestTask = new ServiceRequestTask(context, CommonUtil.getWebUrl(context) + "/api/api_init.php?api=vocket&action=getvocket",
                    requestParams, CommonUtil.RequestType.VOCKET_WORD_LIST, this);

            // A dialog from an earlier call, such as a retry, is dismissed before the field is
            // replaced, so it does not stay on screen.
            if (progressDialog != null)
                progressDialog.dismiss();

            // initiate the dialog box
            progressDialog = new Dialog(context);

            // set the custom dialog component
            CommonUtil.showLoadingWithTask(progressDialog, context, "Please wait...", requestTask, false);

            // execute the task
            requestTask.execute();
        } else {
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "VM", "executeQuery no internet");
            // No request is made offline, and the header is not updated either, since setWord is
            // only called on the network branch.
            showState(STATE_NO_NETWORK, "");
        }

        CommonUtil.log(CommonUtil.LogLevel.ERROR, "VDF", "line 94");
    }

    public void showState(int state, String message) {
        // Views are null until initViews has run; there is nothing to update yet.
        if (cardView == null)
            return;
        // Each case sets all four views, so the result does not depend on the previous state.
        switch (state) {
            case STATE_EMPTY:
                noItemText.setText(message);
                cardView.setVisibility(View.GONE);
                blankView.setVisibility(View.VISIBLE);
                noItemText.setVisibility(View.VISIBLE);
                noNetworkView.setVisibility(View.GONE);
                break;
            case STATE_NO_NETWORK:
                cardView.setVisibility(View.GONE);
                blankView.setVisibility(View.VISIBLE);
                noItemText.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.VISIBLE);
                break;
            case STATE_CONTENT:
                cardView.setVisibility(View.VISIBLE);
                blankView.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Taps from other views are ignored; the retry reuses the context and item stored by the
        // last loadVocket call.
        if (id == R.id.noNetwork) {
            // retry loading the vocket from the webservice
            loadVocket(context, vocketItem);
        }
    }
}
