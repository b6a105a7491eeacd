/*
 * Shows a list of quiz attempts that the host passes to showSessions, or an empty-list message
 * when that list has no items. The views are looked up in onCreateView, so showSessions must run
 * after it. The retry image is hidden on both paths and does nothing when tapped.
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
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.LogLevel;

import java.util.ArrayList;
import java.util.List;

import model.QuizAttempt;

import adapter3.PastSessionAdapter;

public class PastSessionFragment extends Fragment implements View.OnClickListener {

	RecyclerView sessionList;
	View rootView;
	TextView emptyMessage;
	PastSessionAdapter sessionAdapter;
	/**
	 * showSessions binds the list passed to it, not this field.
	 */
	public List<QuizAttempt> sessions = new ArrayList<QuizAttempt>();
	ImageView retryButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.past_session_fragment, container, false);

		sessionList = (RecyclerView) rootView.findViewById(R.id.rec_pastSession);
		emptyMessage = (TextView) rootView.findViewById(R.id.no_item);
		retryButton = (ImageView) rootView.findViewById(R.id.no_network);

		retryButton.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	
	public void showSessions(Context context, List<QuizAttempt> list) {

		// The list must be non-null because its size is read first; an empty list hides both the
		// recycler view and the retry image.
		if (list.size() == 0) {

			retryButton.setVisibility(View.GONE);
			sessionList.setVisibility(View.GONE);
			emptyMessage.setVisibility(View.VISIBLE);

		} else {
			retryButton.setVisibility(View.GONE);
			sessionList.setVisibility(View.VISIBLE);
			emptyMessage.setVisibility(View.GONE);
			try {
				CommonUtil.logMessage(LogLevel.ERROR, "SubCoursesFrag", "inside getweb");
				// Each call builds a new adapter and layout manager, replacing whatever the
				// previous call bound.
				sessionAdapter = new PastSessionAdapter(getActivity(), list);
				sessionList.setLayoutManager(new LinearLayoutManager(getActivity()));
				sessionList.setAdapter(sessionAdapter);
				sessionAdapter.notifyDataSetChanged();

			} catch (Exception e1) {
				e1.printStackTrace();
				CommonUtil.logMessage(LogLevel.ERROR, "sub_course=", e1.toString());
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == retryButton.getId()) {
			// No retry action for past sessions
		}
	}
}
