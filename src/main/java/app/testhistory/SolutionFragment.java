/*
 * Fetches a test's solution from the server and shows it either as formatted text or as a page in
 * a WebView. onResume calls requestSolution, which posts the user, test, order and lot ids from
 * preferences, opens the loading dialog and starts a ServiceRequestTask that is given this
 * fragment as its listener. In onResponse, a success value of 0 shows the server message as HTML
 * text, and 1 hands the solution_pdf URL to loadPdf, whose client closes the dialog once the page
 * finishes. A reply that fails to parse, or a page that fails to load, shows the no-internet
 * layout, and its retry button requests or reloads again. The context saved in onAttach and the
 * views found in onCreateView are shared by all of these steps.
 */
package app.testhistory;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;
import okhttp3.FormBody;
import listeners.ResponseListener;
import prefs.PrefsHelper;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import org.json.JSONObject;

public class SolutionFragment extends Fragment implements ResponseListener, View.OnClickListener {

    /**
     * One dialog serves every load step: the showLoading calls open it, and it is closed when the
     * page finishes, when a message reply arrives or when parsing fails.
     */
    private Dialog loadingDialog;
    TextView solutionText;
    WebView webView;
    /**
     * Read from preferences in onCreateView and sent as test_id in every solution request.
     */
    int testId;
    int questionCount;
    String testName;
    RelativeLayout topLayer;
    ProgressBar progressBar;
    Button guideButton;
    /**
     * Saved in onAttach and used by requestSolution and both retry handlers, so these assume the
     * fragment is attached.
     */
    Context context;
    View rootView;
    RelativeLayout noInternetLayout;
    Button retryButton;

    @SuppressLint("NewApi")
    private void loadPdf(String pdfUrl){
        // The client has to be set before loadUrl below so that the first page's finish and error
        // events reach it.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Any exception from closing the dialog is dropped so the page still shows.
                try {
                    CommonUtil.closeDialog(loadingDialog);
                }catch (Exception e){}
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) { }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, final String failingUrl) {
                // Show the offline view; retrying reloads the page that failed
                webView.loadUrl("about:blank");
                CommonUtil.log(CommonUtil.LogLevel.ERROR,"ok","marlo");
                noInternetLayout.setVisibility(View.VISIBLE);
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a network the press does nothing and the offline layout stays
                        // visible.
                        if(ConnectivityHelper.getInstance(context).isNetworkAvailable()) {
                            webView.loadUrl(failingUrl);
                            // The dialog is opened again because onPageFinished for the reloaded
                            // URL closes it.
                            CommonUtil.showLoadingSimple(loadingDialog, context, "Loading...", false);
                            noInternetLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        webView.loadUrl(pdfUrl);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean success){
        // Only GET_SOLUTION replies are handled, and the success argument is not read: the outcome
        // is taken from the JSON alone.
        switch (requestType){
            case GET_SOLUTION:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A success value of 0 carries a text message; any value other than 0 or 1
                    // leaves the views as they are.
                    if(jsonObject.getInt("success") == 0){
                        solutionText.setText(Html.fromHtml(jsonObject.getString("message")));
                        solutionText.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                        // This branch closes the dialog right away, while in the PDF branch it
                        // stays open until onPageFinished.
                        CommonUtil.closeDialog(loadingDialog);

                    }else {
                        if (jsonObject.getInt("success") == 1) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            solutionText.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                            webView.getSettings().setDisplayZoomControls(false);
                            loadPdf(dataObject.getString("solution_pdf"));
                        }
                    }
                }catch(Exception e){
                    CommonUtil.closeDialog(loadingDialog);
                    noInternetLayout.setVisibility(View.VISIBLE);
                    retryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestSolution(context);
                            noInternetLayout.setVisibility(View.GONE);
                        }
                    });
                }break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.solution_tab, container, false);
        // The dialog is bound to the host activity, and setLoading(false) closes it so the
        // fragment starts with no dialog showing.
        loadingDialog = new Dialog(getActivity());
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        setLoading(false);

        webView = (WebView) rootView.findViewById(R.id.web);
        // JavaScript is enabled, pinch zoom works without on-screen buttons, and overview mode
        // fits the page to the view width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);

        testName = PrefsHelper.getString(getContext(), "tab_test_name");
        testId = PrefsHelper.getInt(getContext(), "tab_test_id");
        questionCount = PrefsHelper.getInt(getContext(),"tab_que_count");
        topLayer = (RelativeLayout) rootView.findViewById(R.id.soln_top_layer);

        guideButton = (Button) rootView.findViewById(R.id.soln_guide_btn);
        guideButton.setOnClickListener(this);
        topLayer.setVisibility(View.GONE);

        solutionText = (TextView) rootView.findViewById(R.id.sol_txt);
        solutionText.setVisibility(View.GONE);
        CommonUtil.applyFont(getContext(),solutionText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,Typeface.NORMAL);
        CommonUtil.initialize(getContext());
        noInternetLayout = (RelativeLayout) rootView.findViewById(R.id.no_internet_root_view);
        retryButton = (Button) rootView.findViewById(R.id.btn_action);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume fetches the solution again, so coming back to this fragment reloads it.
        requestSolution(context);

    }

    /**
     * The ints are concatenated into strings, so testId 42 is sent as "42". With no network only a
     * toast appears and the offline layout is not shown.
     */
    public void requestSolution(Context context){
        FormBody.Builder params = new FormBody.Builder();
        params.add("action","solution_pdf");
        params.add("user_id", PrefsHelper.getString(context,"user_id"));
        params.add("test_id",""+testId);
        params.add("order_id", PrefsHelper.getString(context,"order_id"));
        params.add("lot_id",""+ PrefsHelper.getInt(context,"tab_lot_id"));

        if(ConnectivityHelper.getInstance(context).isNetworkAvailable()) {
            ServiceRequestTask requestSolutionTask = new ServiceRequestTask(context, CommonUtil.getServicesUrl(context) + "/app/common_services/module_student_records.php/solution_pdf", params, CommonUtil.RequestType.GET_SOLUTION, this);
            // The dialog is opened before execute so that it is visible for the whole request.
            CommonUtil.showLoadingFull(loadingDialog, context, requestSolutionTask, "Loading...", false, false);
            requestSolutionTask.execute();
        } else {
            CommonUtil.showToast(context,"Check your internet connection");
        }
    }
    /**
     * Opens the shared dialog with no task attached when true, and closes it when false.
     */
    public void setLoading(boolean isLoading){
        if(isLoading){
            CommonUtil.showLoadingFull(loadingDialog,context,null, "Loading...",false,false);
        }else{
            CommonUtil.closeDialog(loadingDialog);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.soln_guide_btn:
                break;
        }
    }
}
