/*
 * Fetches a section-by-section breakdown for one taken test from the services URL and shows it in
 * a list, or shows a subscription prompt or error message instead. loadSectionalAnalysis posts the
 * testtaken_id form field, hides the page behind a full-screen loading dialog and runs a
 * ServiceRequestTask with this fragment as listener. onResponse then closes the dialog, reads the
 * JSON success and user_subscribed codes and picks one of four outcomes. onCreateView must run
 * first, since both methods use the views and dialog it binds.
 */
package app.analysis;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import model.TextEntry;

import app.network.ConnectivityHelper;

import adapter3.SectionWiseAdapter;

import app.network.ServiceRequestTask;

import listeners.ResponseListener;

public class SectionalAnalysisFragment extends Fragment implements ResponseListener {

    View rootView;
    RecyclerView recyclerView;
    LinearLayout sectionalLayout;
    TextEntry currentSection;
    /**
     * Cleared and refilled on every successful parse, so a reload replaces the entries rather than
     * appending to them.
     */
    List<TextEntry> sections = new ArrayList<>();

    RelativeLayout subscribedLayout;
    RelativeLayout outputLayout;
    TextView messageText;
    Button subscribeButton;
    ImageView noNetworkImage;

    /**
     * Created in onCreateView and reused by every load; showLoadingFull opens it and each response
     * path closes it.
     */
    private Dialog progressDialog;

    @Override
    public void onResponse(String response, CommonUtil.RequestType type, boolean fromCache) {

        if (getActivity() == null) return;

        // While the fragment is being removed, only the loading dialog is closed and the response
        // is dropped.
        if (isRemoving()) {
            CommonUtil.closeDialog(progressDialog);
            return;
        }

        if (isAdded()) {

            // Any response to an attached fragment makes the page container visible again, errors
            // included, undoing the hide done before the request.
            sectionalLayout.setVisibility(View.VISIBLE);
            CommonUtil.closeDialog(progressDialog);

            if (type == CommonUtil.RequestType.GET_SECTIONAL_ANALYSIS) {

                // An empty body counts as failure, and the dialog's callback finishes the
                // activity.
                if (response.isEmpty())
                    CommonUtil.showDialog(getActivity(), "", "Something went wrong. Please try later", this::onDismissAndExit, 1);
                else {
                    try {
                        // Decision on the codes: success 0 shows the server's HTML message and
                        // then exits; 2 shows the message with the subscribe button hidden; any
                        // other code checks user_subscribed, where 0 shows the prompt with an
                        // unlock button and anything else lists the sections. Example: success 1
                        // with user_subscribed 1 takes the last branch.
                        JSONObject object = new JSONObject(response);

                        // user_subscribed is only read when success is not 2, so a success-2
                        // response shows its message whether or not that key is present.
                        if(object.getInt("success")==0)
                            CommonUtil.showDialog(getActivity(), "", "" + Html.fromHtml(object.getString("message")), this::onErrorDismissed, 1);

                        else if(object.getInt("success")!=2 && object.getInt("user_subscribed")==0){
                            subscribedLayout.setVisibility(View.VISIBLE);
                            outputLayout.setVisibility(View.GONE);
                            messageText.setText(object.getString("message"));

                            subscribeButton.setOnClickListener(view -> {
                                onUnlockClicked(view);
                            });
                        }

                        else if(object.getInt("success")==2){
                            subscribedLayout.setVisibility(View.VISIBLE);
                            outputLayout.setVisibility(View.GONE);
                            messageText.setText(Html.fromHtml(object.getString("message")));
                            subscribeButton.setVisibility(View.GONE);
                        }

                        else{
                            subscribedLayout.setVisibility(View.GONE);
                            outputLayout.setVisibility(View.VISIBLE);

                            // Cleared first so that a retry does not leave sections from an
                            // earlier result in the list.
                            sections.clear();

                            JSONArray array = object.getJSONArray("sections");
                            for(int i=0; i<array.length(); i++) {

                                JSONObject jsonObject = array.getJSONObject(i);
                                currentSection = new TextEntry();

                                // The seven section fields go into TextEntry's general slots: name
                                // in key, attempts in value, correct in kind, score in hint, time
                                // taken in label, questions in note and number in extra; anything
                                // reading these entries must use the same mapping.
                                currentSection.setKey(jsonObject.getString("sec_name"));
                                currentSection.setValue(jsonObject.getString("sec_attempt"));
                                currentSection.setKind(jsonObject.getString("sec_correct"));
                                currentSection.setHint(jsonObject.getString("sec_score"));
                                currentSection.setLabel(jsonObject.getString("sec_timetaken"));
                                currentSection.setNote(jsonObject.getString("sec_ques"));
                                currentSection.setExtra(jsonObject.getString("sec_num"));
                                sections.add(currentSection);
                            }

                            recyclerView.setAdapter(new SectionWiseAdapter(getActivity(), sections));
                            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        }
                    } catch (Exception e) {
                        // Any JSON error, such as success 1 without a user_subscribed key or a
                        // section missing one of its fields, lands here and shows the generic
                        // dialog that exits the screen.
                        e.printStackTrace();
                        CommonUtil.showDialog(getActivity(), "", "Something went wrong. Please try later", this::onDismissAndExit, 1);
                    }
                }
            }
        }
    }

    private void onUnlockClicked(View v) {
        CommonUtil.showSimpleDialog(getContext(), "", requireContext().getResources().getString(R.string.unlock_test));
    }

    /**
     * Callback for the server-message dialog: it closes the shared CommonUtil.alertDialog and then
     * finishes the hosting activity.
     */
    private void onErrorDismissed(View view) {
        CommonUtil.alertDialog.dismiss();
        requireActivity().finish();
    }

    private void onDismissAndExit(View view) {
        CommonUtil.alertDialog.dismiss();
        requireActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The progress dialog is created here so it exists before loadSectionalAnalysis runs.
        rootView = inflater.inflate(R.layout.sectional_analysis,container,false);

        progressDialog = new Dialog(getContext());
        recyclerView = (RecyclerView)rootView.findViewById(R.id.sectional_data);
        sectionalLayout = (LinearLayout)rootView.findViewById(R.id.sectional_analysis_page);
        subscribedLayout = (RelativeLayout)rootView.findViewById(R.id.subscribed);
        outputLayout = (RelativeLayout)rootView.findViewById(R.id.output);

        messageText = (TextView)rootView.findViewById(R.id.text_msg);
        subscribeButton = (Button)rootView.findViewById(R.id.subscribe_btn);
        noNetworkImage = rootView.findViewById(R.id.no_network);
        // Tapping the no-network image retries the whole load.
        noNetworkImage.setOnClickListener(view -> {
            onNoNetworkClicked(view);
        });

        return rootView;
    }

    private void onNoNetworkClicked(View view) {
        loadSectionalAnalysis();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Public entry point for the request. requireArguments throws if the fragment was created
     * without arguments, and the ttakenId argument is sent as testtaken_id.
     */
    public void loadSectionalAnalysis(){

        if (getActivity() == null) return;

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("testtaken_id", requireArguments().getString("ttakenId"));

        if (ConnectivityHelper.getInstance(getActivity()).isNetworkAvailable()) {

            ServiceRequestTask requestTask = new ServiceRequestTask(getActivity(),
                    CommonUtil.getServicesUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/section_wise_analysis",
                    builder, CommonUtil.RequestType.GET_SECTIONAL_ANALYSIS, this);

            // The page and subscription panel are hidden while loading, and onResponse decides
            // which one to show again.
            sectionalLayout.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);
            CommonUtil.showLoadingFull(progressDialog, getActivity(), requestTask, "Loading..", false, false);
            subscribedLayout.setVisibility(View.GONE);
            requestTask.execute();
        }
        else {
            // When offline, only the no-network image stays visible, and tapping it calls this
            // method again.
            sectionalLayout.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.VISIBLE);
            subscribedLayout.setVisibility(View.GONE);
        }
    }
}
