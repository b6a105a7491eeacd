/*
 * Shows a list of QuizAttempt records that a caller passes to showSubCourses, switching between an
 * empty-state message and a RecyclerView. onCreateView binds the views, so showSubCourses must run
 * only after it. The response callback and the no-network image's click handler are empty, so this
 * fragment neither loads data itself nor reacts to that tap.
 */
package app.testhistory;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import java.util.List;

import listeners.ResponseListener;

import model.QuizAttempt;

import adapter3.SessionTimerAdapter;

public class PastSessionFragment2 extends Fragment implements ResponseListener, View.OnClickListener
{
    View rootView;
    RecyclerView recyclerView;
    TextView noItemText;
    ImageView noNetworkImage;

    SessionTimerAdapter subCourseAdapter;

    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean succeeded) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.past_session_fragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rec_pastSession);
        noItemText = (TextView) rootView.findViewById(R.id.no_item);
        noNetworkImage = (ImageView) rootView.findViewById(R.id.no_network);
        noNetworkImage.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == noNetworkImage.getId()) {
        }
    }

    /**
     * The session list must not be null, because size() is read outside the try block. An empty
     * list shows only noItemText. Otherwise a new SessionTimerAdapter and a new
     * LinearLayoutManager are created on each call, so the whole list is replaced rather than
     * appended to.
     */
    public void showSubCourses(Context context, List<QuizAttempt> session) {
        if (session.size() == 0) {
            // no data
            noNetworkImage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            noItemText.setVisibility(View.VISIBLE);
        } else {
            noNetworkImage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            noItemText.setVisibility(View.GONE);

            // A failure while building or attaching the adapter is only logged. The RecyclerView
            // stays visible with whatever adapter it had before.
            try {
                CommonUtil.log(CommonUtil.LogLevel.ERROR, "SubCoursesFrag", "inside getweb");
                subCourseAdapter = new SessionTimerAdapter(context, session);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setAdapter(subCourseAdapter);
                subCourseAdapter.notifyDataSetChanged();
            } catch (Exception ex) {
                CommonUtil.log(CommonUtil.LogLevel.ERROR, "sub_course=", ex.toString());
            }
        }
    }
}
