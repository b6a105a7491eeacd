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

import request.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter3.ExamLevelAdapter2;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import listener.ResponseListener;

import model.Reminder;

import prefs.PrefsHelper;

/**
 * Lists the products of one exam level and opens the test list for the tapped one. The ids stored
 * by loadProducts are both request parameters and extras passed on, so a retry reuses the same
 * values.
 */
public class ExamLevelSubcatsFragment extends Fragment implements ResponseListener, ExamLevelAdapter2.ItemClickListener,
		View.OnClickListener {

	ExamLevelAdapter2 testAdapter;
	List<Reminder> tests = new ArrayList<Reminder>();
	RecyclerView testList;
	TextView messageView;
	ImageView retryButton;
	String mainCatName, categoryId, subCatId, examLevelId;
	RelativeLayout container;
	View rootView;
	private Dialog loadingDialog;

	@Override
	public void onResult(String response, CommonUtil.RequestType requestType, boolean initProgress) {
		CommonUtil.closeDialog(loadingDialog);
		// An empty response is treated as a failure for every request type, before any parsing is
		// tried.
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
			default:
				break;

			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.subcat_inner_view, container, false);

		// Created once per view so loadProducts and onResult can show and close the same dialog.
		loadingDialog = new Dialog(x());

		testList = (RecyclerView) rootView.findViewById(R.id.exam_level);
		// The list field outlives the view, so items from an earlier view are dropped here.
		tests.clear();
		testList.setVisibility(View.GONE);

		this.container = (RelativeLayout) rootView.findViewById(R.id.parent);
		messageView = (TextView) rootView.findViewById(R.id.no_item);
		retryButton = (ImageView) rootView.findViewById(R.id.no_network);

		retryButton.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void a1() {
		super.a1();

		TCYClassrooms.getInstance().logItemEvent("Exam Level Subcats Fragment");
	}

	private void showTests(String jsonString, CommonUtil.RequestType requestType) {
		try {
			JSONObject json = new JSONObject(jsonString);
			// A success value of 0 shows the server message instead of the list; the items from an
			// earlier load are kept but hidden.
			if (json.getInt("success") == 0) {
				messageView.setText(json.getString("message"));
				messageView.setVisibility(View.VISIBLE);
				testList.setVisibility(View.GONE);
				container.setVisibility(View.VISIBLE);
			} else {
				// Cleared before refilling so a reload does not append duplicates.
				tests.clear();
				messageView.setVisibility(View.GONE);
				testList.setVisibility(View.VISIBLE);

				JSONArray jArray = json.getJSONArray("product_list");
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject test = jArray.getJSONObject(i);
					Reminder r = new Reminder();
					r.setTitle(test.getString("name"));
					// The product id travels in the message field and is read back as "product_id"
					// in onItemClick.
					r.setMessage(test.getString("id"));
					// total_attempted goes into minute and total_tests into hour; the adapter
					// reads them from those fields.
					r.setMinute(test.getInt("total_attempted"));
					r.setHour(test.getInt("total_tests"));
					tests.add(r);
				}
				try {
					testAdapter = new ExamLevelAdapter2(q(), tests);
					testList.setVisibility(View.VISIBLE);
					Drawable dividerDrawable = ContextCompat.getDrawable(q(), R.drawable.line_horizontal);

					DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(dividerDrawable, false,
							false);
					// Each successful load adds one more decoration to the same RecyclerView, so
					// repeated loads stack dividers.
					testList.addItemDecoration(dividerItemDecoration);
					testAdapter.setOnItemClickListener(this);
					testList.setAdapter(testAdapter);
					testList.setLayoutManager(new LinearLayoutManager(q()));

				} catch (Exception e1) {
					CommonUtil.logMessage(LogLevel.ERROR, "exam_level=", e1.toString());
				}
			}

		} catch (JSONException e) {
			// Also reached when a key such as "success" or "product_list" is missing, not only for
			// malformed JSON.
			CommonUtil.handleJsonError(q(), requestType, jsonString, e);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(View view, int position) {

		Intent intent = new Intent(q(), Tests.class);
		intent.putExtra("test_name", tests.get(position).getTitle());
		intent.putExtra("product_id", tests.get(position).getMessage());
		// Requires the host activity to have been started with extras; a missing extras bundle
		// throws here.
		intent.putExtra("ischallenge", q().getIntent().getExtras().getBoolean("ischallenge"));
		intent.putExtra("category_id", categoryId);
		intent.putExtra("main_cat_name", mainCatName);
		intent.putExtra("exam_level_id", examLevelId);
		intent.putExtra("sub_cat_id", subCatId);
		startActivity(intent);
		q().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

	}

	/**
	 * A null context returns without storing the ids, so the retry button would then reuse the
	 * previous ones.
	 */
	public void loadProducts(Context context, String subCatIdStr, String mainCatNameStr, String categoryIdStr,
							 String examLevelIdStr) {

		if (context == null)
			return;

		try {

			// Stored before the request is sent so onItemClick and the retry button see the same
			// ids that were requested.
			mainCatName = mainCatNameStr;
			categoryId = categoryIdStr;
			subCatId = subCatIdStr;
			examLevelId = examLevelIdStr;

			RequestParams.RequestParamsBuilder rptBuilder = new RequestParams.RequestParamsBuilder();
			rptBuilder.add("user_id",
					PrefsHelper.getString(context, "user_id"));
			rptBuilder.add("category_id", categoryId);
			rptBuilder.add("exam_level_id", examLevelId);
			rptBuilder.add("sub_cat_id", subCatId);
			// Always sent as "false", whatever the host intent carries.
			rptBuilder.add("ischallenge", "false");

			final ConnectivityHelper connectivityHelper = ConnectivityHelper.getInstance(context);
			if (connectivityHelper.isNetworkAvailable()) {
				ServiceRequestTask serviceTask = new ServiceRequestTask(context, CommonUtil.getServicesUrl(context)
						+ "/app/exam_prep_app_upgraded/exam_prep.php/exam_level_products",
						rptBuilder, RequestType.TEST_LIST, this);

				// Null checks allow a call before onCreateView has bound the views.
				if (testList != null) {
					testList.setVisibility(View.GONE);
				}

				if (retryButton != null) {
					retryButton.setVisibility(View.GONE);
				}

				if (messageView != null) {
					messageView.setVisibility(View.GONE);
				}

				CommonUtil.showLoadingFull(loadingDialog, q(), serviceTask, "Loading..", false, false);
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
			// A failure while building or sending the request ends the host activity once the
			// dialog is acknowledged.
			try {
				CommonUtil.showDialog(context, "", "Something went wrong. Please try later",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								CommonUtil.dismissAlertDialog();
								Objects.requireNonNull(q()).finish();
							}
						}, 1);
			} catch (Exception e1) {

				e1.printStackTrace();
			}

		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == retryButton.getId()) {
			// Repeats the last request with the ids stored by the previous loadProducts call.
			loadProducts(q(), subCatId, mainCatName, categoryId, examLevelId);
		}
	}
}
