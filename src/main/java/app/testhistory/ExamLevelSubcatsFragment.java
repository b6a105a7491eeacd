/*
 * Shows the products of one exam level in a list and opens a test screen when one is tapped.
 * loadProducts stores the requested ids, posts them with the saved user id to a service and shows
 * a loading dialog while the request runs. The reply comes back through onResponse, which hands
 * TEST_LIST replies to showTests; showTests turns the JSON into Standing rows for
 * ExamLevelAdapter. When offline with nothing loaded, a retry image appears, and tapping it calls
 * loadProducts again with the stored ids. The views and the dialog come from onCreateView, so
 * loadProducts should run after it.
 */
package app.testhistory;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.TCYClassrooms;
import com.pelriTro.android.gtaMyTestPrep.classes.Tests;
import com.pelriTro.android.gtaMyTestPrep.customViews.DividerItemDecoration;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.LogLevel;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.RequestType;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter3.ExamLevelAdapter;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import listeners.ResponseListener;

import model.Standing;

import prefs.PrefsHelper;

public class ExamLevelSubcatsFragment extends Fragment implements ResponseListener, ExamLevelAdapter.OnLevelClickListener,
		View.OnClickListener {

	ExamLevelAdapter testAdapter;
	/**
	 * Rows behind the adapter; a position passed to onLevelClick indexes this list directly, so it
	 * must match what the adapter shows.
	 */
	List<Standing> tests = new ArrayList<Standing>();
	RecyclerView testList;
	TextView messageView;
	ImageView retryButton;
	/**
	 * Null until loadProducts runs; afterwards they hold the last requested ids, which
	 * onLevelClick forwards and the retry button resends.
	 */
	String mainCatName, categoryId, subCatId, examLevelId;
	RelativeLayout container;
	View rootView;
	private Dialog loadingDialog;

	@Override
	public void onResponse(String response, CommonUtil.RequestType requestType, boolean succeeded) {
		// The dialog is closed before any branch, so it goes away even when the body is empty or
		// the request type is ignored.
		CommonUtil.closeDialog(loadingDialog);
		// The body being empty, not the succeeded flag, selects the generic error text.
		if (response.isEmpty()) {
			container.setVisibility(View.VISIBLE);
			testList.setVisibility(View.GONE);
			messageView.setText("Something went wrong. Please try later");
			messageView.setVisibility(View.VISIBLE);
		} else {
			switch (requestType) {
			case TEST_LIST:
				showTests(response, requestType);
				break;
			// Other request types are ignored; only TEST_LIST replies change the screen.
			default:
				break;

			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.subcat_inner_view, container, false);

		// Created once per view so loadProducts and onResponse can show and close the same dialog.
		loadingDialog = new Dialog(getContext());

		testList = (RecyclerView) rootView.findViewById(R.id.exam_level);
		// The fragment can outlive its view, so old rows are dropped before a new view is shown.
		tests.clear();
		testList.setVisibility(View.GONE);

		this.container = (RelativeLayout) rootView.findViewById(R.id.parent);
		messageView = (TextView) rootView.findViewById(R.id.no_item);
		retryButton = (ImageView) rootView.findViewById(R.id.no_network);

		retryButton.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		TCYClassrooms.getInstance().logItemEvent("Exam Level Subcats Fragment");
	}

	private void showTests(String jsonString, CommonUtil.RequestType requestType) {
		try {
			JSONObject json = new JSONObject(jsonString);
			// A success value of 0 shows the server's own message instead of the list.
			if (json.getInt("success") == 0) {
				messageView.setText(json.getString("message"));
				messageView.setVisibility(View.VISIBLE);
				testList.setVisibility(View.GONE);
				container.setVisibility(View.VISIBLE);
			} else {
				// The list is rebuilt on each reply. For
				// {"success":1,"product_list":[{"name":"A","id":"7","total_attempted":2,"total_tests":5}]}
				// it holds one row with team name "A", player name "7", losses 2 and wins 5.
				tests.clear();
				messageView.setVisibility(View.GONE);
				testList.setVisibility(View.VISIBLE);

				JSONArray jArray = json.getJSONArray("product_list");
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject test = jArray.getJSONObject(i);
					Standing product = new Standing();
					product.setTeamName(test.getString("name"));
					// The product id travels in the player-name field and is read back as
					// "product_id" in onLevelClick.
					product.setPlayerName(test.getString("id"));
					// total_attempted goes into losses and total_tests into wins; the adapter
					// reads them from those fields.
					product.setLosses(test.getInt("total_attempted"));
					product.setWins(test.getInt("total_tests"));
					tests.add(product);
				}
				try {
					// A new adapter is built on each load rather than the old one being refreshed.
					testAdapter = new ExamLevelAdapter(getActivity(), tests);
					testList.setVisibility(View.VISIBLE);
					Drawable dividerDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.line_horizontal);

					DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(dividerDrawable, false,
							false);
					// The decoration is added only once per RecyclerView, so repeated loads do not
					// stack dividers.
					if (testList.getItemDecorationCount() == 0) {
						testList.addItemDecoration(dividerItemDecoration);
					}
					testAdapter.setOnLevelClickListener(this);
					testList.setAdapter(testAdapter);
					testList.setLayoutManager(new LinearLayoutManager(getActivity()));

				} catch (Exception e1) {
					CommonUtil.logMessage(LogLevel.ERROR, "exam_level=", e1.toString());
				}
			}

		} catch (JSONException e) {
			// A missing key or a bad value lands here, possibly after the list was cleared and
			// partly refilled, and before the new adapter is set.
			CommonUtil.handleJsonError(getActivity(), requestType, jsonString, e);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLevelClick(View view, int position) {

		Intent intent = new Intent(getActivity(), Tests.class);
		// The ischallenge extra below comes from the host activity's intent, not from the "false"
		// sent in the request; getExtras must be non-null there.
		intent.putExtra("test_name", tests.get(position).getTeamName());
		intent.putExtra("product_id", tests.get(position).getPlayerName());
		intent.putExtra("ischallenge", getActivity().getIntent().getExtras().getBoolean("ischallenge"));
		intent.putExtra("category_id", categoryId);
		intent.putExtra("main_cat_name", mainCatName);
		intent.putExtra("exam_level_id", examLevelId);
		intent.putExtra("sub_cat_id", subCatId);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

	}

	public void loadProducts(Context context, String subCatIdStr, String mainCatNameStr, String categoryIdStr,
							 String examLevelIdStr) {

		// With no context the stored ids and the screen stay as they were.
		if (context == null)
			return;

		try {

			// Stored before the request is sent so onLevelClick and the retry button see the same
			// ids that were requested.
			mainCatName = mainCatNameStr;
			categoryId = categoryIdStr;
			subCatId = subCatIdStr;
			examLevelId = examLevelIdStr;

			FormBody.Builder params = new FormBody.Builder();
			params.add("user_id",
					PrefsHelper.getString(context, "user_id"));
			params.add("category_id", categoryId);
			params.add("exam_level_id", examLevelId);
			params.add("sub_cat_id", subCatId);
			// ischallenge is always sent as "false".
			params.add("ischallenge", "false");

			final ConnectivityHelper connectivityHelper = ConnectivityHelper.getInstance(context);
			if (connectivityHelper.isNetworkAvailable()) {
				ServiceRequestTask serviceTask = new ServiceRequestTask(context, CommonUtil.getServicesUrl(context)
						+ "/app/exam_prep_app_upgraded/exam_prep.php/exam_level_products",
						params, RequestType.TEST_LIST, this);

				// These null checks let the call run even if the views have not been looked up
				// yet.
				if (testList != null) {
					testList.setVisibility(View.GONE);
				}

				if (retryButton != null) {
					retryButton.setVisibility(View.GONE);
				}

				if (messageView != null) {
					messageView.setVisibility(View.GONE);
				}

				// The task is handed to the loading dialog before execute, so the dialog is up
				// while the request runs.
				CommonUtil.showLoadingFull(loadingDialog, getActivity(), serviceTask, "Loading..", false, false);
				serviceTask.execute();
			} else {
				// Offline: keep already loaded items, otherwise show the retry button
				if(tests.size()>0){
					CommonUtil.showNoInternetSnackbar(container);

				}
				else {
					CommonUtil.closeDialog(loadingDialog);
					if (testList != null) {
						testList.setVisibility(View.GONE);
					}

					if (messageView != null) {
						messageView.setVisibility(View.GONE);
					}

					if (retryButton != null) {
						retryButton.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
			try {
				// Any exception while building or sending the request shows a dialog whose button
				// closes the whole activity.
				CommonUtil.showDialog(context, "", "Something went wrong. Please try later",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								CommonUtil.dismissAlertDialog();
								Objects.requireNonNull(getActivity()).finish();
							}
						}, 1);
			} catch (Exception e1) {

				e1.printStackTrace();
			}

		}
	}

	@Override
	public void onClick(View v) {
		// Only the retry image is wired to this listener; its tap resends the last stored ids.
		if (v.getId() == retryButton.getId()) {
			loadProducts(getActivity(), subCatId, mainCatName, categoryId, examLevelId);
		}
	}
}
