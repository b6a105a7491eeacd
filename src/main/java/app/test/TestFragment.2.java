/*
 * Runs a test screen whose questions are rendered in a WebView, driven from Java through
 * javascript: URLs. Answers, review flags and result states sit in parallel arrays indexed by
 * absolute question position, which is the section's first index from rollbackFrom plus the
 * position within the section. Section moves set answerCounter and inSectionCounter, save them to
 * the resume_question table and call the page's counter functions in a fixed order. The palette
 * builders read these arrays and the question_not_visited table to produce DialogItem rows. Each
 * dialog field is shared by its show and dismiss helpers, and onCreate must run first because it
 * sets database.
 */
package app.test;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import adapter3.SectionsAdapter;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import app.network.UrlChecker;
import app.testdata.TestDatabase;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.customViews.CustomTextviews;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.LogLevel;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;
import prefs.PrefsHelper;

public class TestFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, UrlChecker.Callback {
	/**
	 * Static, so the same timer is shared by every instance of this fragment; the review-mode
	 * prompt in onNextClicked cancels it before showSectionChange.
	 */
	public static CountDownTimer testTimer;

	View contentView;
	Context appContext;
	public int currentSection;
	public int sectionIndex;
	protected int questionsInSection;
	String userId;
	public String testId;
	String userId2;
	protected double[] marksScored;
	boolean isFirstLoad = true;
	/**
	 * When canSave is false, buildQuestionItems draws 0 as unattempted, 1 as check and 2 as wrong;
	 * any other value gets no status image.
	 */
	public int[] answerStates;// flag for correct or wrong answer...
	public boolean[] answeredFlags;
	/**
	 * "u" (case-insensitive) marks an unanswered question, and every other value counts as
	 * attempted in both palette builders.
	 */
	public String[] answers;
	String lastAnswer2 = "0";
	/**
	 * answerCounter is the absolute position across all sections, while inSectionCounter is the
	 * position inside the current section; moveToSection derives the first from the second.
	 */
	public int answerCounter = 0;
	public int inSectionCounter = 0;
	public int questionType;
	int backPressCount = 0;
	private PlaybackTask submitTask;
	/**
	 * Selects the palette mode: true builds attempted, not-visited and marked counts, while false
	 * shows per-question correct or wrong results.
	 */
	protected boolean canSave = false;
	protected boolean fragmentReady = true;
	protected int sectionCount;
	public TestDatabase database;
	public int allowSectionSwitch;
	public boolean isReviewMode;
	boolean firstOpen = true;
	int pendingIndex = 0;
	protected int totalQuestions;
	public AlertDialog exitDialog;
	public Spinner sectionSpinner;
	public Button nextButton2;
	ToggleButton toggleButton;
	ImageView imageView;
	public boolean hasMultipleSections = false;
	ArrayList<String> sectionNames = new ArrayList<String>();
	public int selectedSection = 0;
	/**
	 * These four counters are recomputed on every buildQuestionItems call and are only valid right
	 * after it.
	 */
	private int answeredCount = 0;
	private int lastAnswerIndex = 0;
	private int correctCount = 0;
	private int answeredMarkReviewCount = 0;
	private int notVisitedCount = 0;
	int[] questionNumbers;

	public WebView webView;
	public WebView passageView;
	public String passageText;
	public boolean allowNavigation = false;
	AlertDialog fontDialog;
	private boolean isLocked = false;
	public boolean fontApplied = false;
	public int resumeSection = 0;
	protected JSONArray sectionsArray;
	public Dialog dialog;
	public Chronometer chronometer;
	CountDownTimer questionTimer,sectionTimer;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.appContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentReady = true;

		// Every later query and resume update goes through this handle, so nothing that touches
		// database may run before onCreate.
		database = CommonUtil.getDatabase(q());


	}

	/**
	 * @param item
	 * @return ArrayList of DialogItem
	 */
	@SuppressWarnings("static-access")
	private ArrayList<DialogItem> buildQuestionItems(int item) {
		// The counters are fields and are incremented in the loop, so they must be zeroed here or
		// they would add to the totals of the previous call.
		answeredMarkReviewCount = 0;
		correctCount = 0;
		answeredCount = 0;
		lastAnswerIndex = 0;

		ArrayList<DialogItem> items = new ArrayList<DialogItem>();
		loadSection(item);
		int total = questionsInSection;
		String[] qNums = new String[total];
		Integer[] notVisitedArr = new Integer[total];

		// Both values begin at the section's first absolute index: sndx stays fixed as the array
		// offset, while secLastAttempt grows to make titles. If rollbackFrom(item) returns 20,
		// answers[20] is read for i=0 and the title is "Question 21".
		int secLastAttempt = rollbackFrom(item);
		int sndx = rollbackFrom(item);


		try {
			String whereClause = null;

			// Filters on sectionIndex rather than item, so the not-visited positions come from the
			// section that is current when this runs.
			whereClause="test_id = '" + testId + "' AND user_id = '" + userId2 + "' AND section_no = '"+sectionIndex+"'";
			notVisitedArr = database.getDistinctIntegers(false, "question_not_visited", "ans_counter",whereClause , "id");

			CommonUtil.log(LogLevel.ERROR, "values ", "not_visited_array" + notVisitedArr.length);
			notVisitedCount = notVisitedArr.length;
		} catch (Exception e) {
			// If the query fails, notVisitedCount falls back to 1.
			notVisitedCount = 1;
		}

		try {
			for (int i = 0; i < questionsInSection; i++) {
				DialogItem dialogItem = new DialogItem();
				if (canSave) {
					// Each attempted answer adds one to answeredCount here; the
					// answered-and-marked check below may take it back out.
					if (answers[sndx + i].equalsIgnoreCase("u")) {
						dialogItem.setStatusHtml("<img src=\"unattempted\">");
					} else {
						dialogItem.setStatusHtml("<img src=\"attempted\">");
						dialogItem.setAttempted(1);
						answeredCount++;

					}
					// A position counts as not visited only when it is listed in the table, has no
					// answer and has no flag; lastAnswerIndex counts these positions.
					for (int j = 0; j < notVisitedArr.length; j++) {

						if (i == notVisitedArr[j] && answers[sndx + i].equalsIgnoreCase("u") && answeredFlags[sndx + i] == false) {
							CommonUtil.log(LogLevel.ERROR, "GetQuestionInfo ", "setSelectionBool " + isLocked);
							dialogItem.setNotVisited(1);
							dialogItem.setPosition(i);
							lastAnswerIndex = lastAnswerIndex + 1;
						}
					}
					// A flagged but unanswered question is counted in correctCount and shows the
					// flag icon.
					if (answeredFlags[sndx + i] == true && answers[sndx + i].equalsIgnoreCase("u")) {
						dialogItem.setFlagIcon(R.drawable.flag);

						dialogItem.setMarked(1);
						correctCount = correctCount + 1;
					} else {
						dialogItem.setMarked(0);
						dialogItem.setFlagIcon(0);
					}
					// Answered and flagged questions leave answeredCount and go into
					// answeredMarkReviewCount, so each question lands in only one bucket. Example:
					// an answered, flagged question adds 1 at the attempted branch and removes 1
					// here, for a net 0 and one mark-review.
					if (!answers[sndx + i].equalsIgnoreCase("u") && answeredFlags[sndx + i] == true) {
						answeredMarkReviewCount = answeredMarkReviewCount + 1;
						answeredCount = answeredCount - 1;
						dialogItem.setAnsweredMarked(1);
					} else {
						dialogItem.setAnsweredMarked(0);
					}
				} else {

					// Result mode uses the stored state codes instead of answers, and the flag
					// icon is still shown for flagged questions.
					if (answerStates[sndx + i] == 0) {
						dialogItem.setStatusHtml("<img src=\"unattempted\">");
					} else if (answerStates[sndx + i] == 1) {
						dialogItem.setStatusHtml("<img src=\"check\">");


					} else if (answerStates[sndx + i] == 2) {
						dialogItem.setStatusHtml("<img src=\"wrong\">");

					}


					if (answeredFlags[sndx + i] == true) {
						dialogItem.setFlagIcon(R.drawable.flag);

					} else {
						dialogItem.setFlagIcon(0);
					}

				}

				// Incremented before use, so titles are 1-based and continue across sections
				// instead of restarting at 1.
				secLastAttempt = secLastAttempt + 1;
				items.add(dialogItem);
				qNums[i] = "Question " + secLastAttempt;
				dialogItem.setTitle(qNums[i]);
			}
			CommonUtil.log(LogLevel.ERROR, "no_answered ", "" + (lastAnswerIndex) + " totalQuestionsInSection" + questionsInSection + " not_visited_count " + notVisitedCount + " answered " + answeredCount);

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("error ", "throwable ", ex);
		}
		rollbackFrom(item);
		return items;
	}

	/*
	 * Populates the dialog box using array of Dialog Item
	 */
	private ArrayList<DialogItem> buildSectionItems() {

		// Counts attempted questions per section over the range from rollbackFrom(i) up to
		// rollbackFrom(i)+questionsInSection. Example: a section starting at 10 with 5 questions
		// and two non-"u" answers in answers[10..14] gets attempted 2.
		ArrayList<DialogItem> items = new ArrayList<DialogItem>();
		String[] qNums = new String[sectionCount];
		int[] attempted = new int[sectionCount];
		try {
			for (int i = 0, j = 0, k = 0, strt = 0, end = 0; i < answers.length; i++) {
				qNums[i] = String.valueOf(sectionNames.get(i));
				loadSection(i);
				end = rollbackFrom(i) + questionsInSection;
				strt = rollbackFrom(i);
				for (j = strt, k = strt; j < end; j++, k++) {
					if (answers[k].equalsIgnoreCase("u")) {
						attempted[i] = attempted[i] + 0;
					} else {
						attempted[i] = attempted[i] + 1;
					}

				}
			}

		} catch (Exception ex) {

		}





		// Builds one row per section. total comes from the section's "questions" value while
		// sectionIndex < sectionCount, otherwise from questionsInSection, and stays 0 if the JSON
		// read fails.
		for (int i = 0; i < sectionCount; i++) {
			DialogItem dialogItem = new DialogItem();
			dialogItem.setTitle( "<b>" + qNums[i] + "</b>");
			int total = 0;
			JSONObject sectionObj = null;
			try {
				sectionObj = sectionsArray.getJSONObject(i);

				if(sectionIndex<sectionCount){
					total = sectionObj.getInt("questions");

				}
				else{
					total=questionsInSection;
				}
			} catch (Exception e) {
			}
			// Produces text such as "Attempted 2/5" in the fixed colour.
			dialogItem.setStatusHtml("<font color=\"#00b5d9;\">Attempted " + String.valueOf(attempted[i]) + "/" + String.valueOf(total) + "</font>");
			items.add(dialogItem);

		}

		return items;
	}

	public void showPassage2(String passageText2) {

		// The passage goes through fixLocalLinks before it is loaded with an empty base URL.
		String escapedPassage = fixLocalLinks(passageText2);
		AlertDialog.Builder passageBuilder = new AlertDialog.Builder(q());
		passageBuilder.setCancelable(true);
		passageView = new WebView(q());
		// Returning true consumes the long press, so the WebView starts no text selection or
		// context menu.
		passageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Return true to indicate that the event has been handled
				return true;
			}
		});
		passageView.setLongClickable(false);
		passageBuilder.setView(passageView);
		passageView.getSettings().setBuiltInZoomControls(true);
		passageView.loadDataWithBaseURL("", escapedPassage + "<br/>", "text/html", null, "");
		passageBuilder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog passageDialog = passageBuilder.create();
		// The title reads questionNumbers at answerCounter, so that array must be filled and cover
		// the current absolute position before a passage is shown.
		passageDialog.setTitle("Passage for Question No. " + questionNumbers[answerCounter]);
		passageDialog.show();
		Button nbutton = passageDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		nbutton.setAllCaps(false);
	}

	private void dismissInstructionDialog() {
		try {
			// dismiss can throw when the dialog's window is already gone; the finally block always
			// clears the field so the next show starts fresh.
			if (fontDialog != null && fontDialog.isShowing()) {
				fontDialog.dismiss();
			}
		} catch (final IllegalArgumentException iae) {
			iae.printStackTrace();
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			fontDialog = null;
		}
	}

	private void dismissInfoDialog() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			dialog = null;
		}
	}

	private void dismissAlertDialog() {
		try {
			if (exitDialog != null && exitDialog.isShowing()) {
				exitDialog.dismiss();
			}
		} catch (final IllegalArgumentException iae) {
			iae.printStackTrace();
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			exitDialog = null;
		}
	}

	private long lastNextClickTime = 0;

	/**
	 * Builds and shows the instruction dialog from dataObj. As a side effect it also sets
	 * sectionCount and totalQuestions, which the palette and section code read later.
	 */
	private void showInstructionDialog(JSONObject dataObj) {
		if (fontDialog != null && fontDialog.isShowing()) {
			fontDialog.dismiss();
		}
		AlertDialog.Builder builder;
		SectionItem sectionItem;
		builder = new AlertDialog.Builder(appContext);
		View layout = LayoutInflater.from(appContext).inflate(R.layout.instruction_dialog_layout, null);
		CustomTextviews crossIcon = (CustomTextviews) layout.findViewById(R.id.cross_icon);
		crossIcon.setTypeface(CommonUtil.getTypeface(q(), CommonUtil.FontType.ICON_FONT));
		TextView testName= (TextView) layout.findViewById(R.id.nametest);
		TextView testTime= (TextView) layout.findViewById(R.id.timetotal);
		CommonUtil.applyFont(q(), testName, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
		CommonUtil.applyFont(q(), testTime, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);

		ListView list1 = (ListView) layout.findViewById(R.id.section_list);
		View view = LayoutInflater.from(q()).inflate(R.layout.test_info_footer, null);
		view.setBackgroundColor(ContextCompat.getColor(q(), R.color.white));
		Button startButton = (Button) view.findViewById(R.id.startbtn);
		TextView tv_switchInst = (TextView) view.findViewById(R.id.tv_switchInst);

		// When allowSectionSwitch is 0, the footer shows the note about section switching; the
		// start button is always hidden here.
		if(allowSectionSwitch == 0){
			tv_switchInst.setVisibility(View.VISIBLE);
		}else{
			tv_switchInst.setVisibility(View.GONE);
		}
		startButton.setVisibility(View.GONE);
		TextView markingScheme1 = (TextView) view.findViewById(R.id.markingScheme1);
		// Passing false makes the footer non-selectable, so it does not act as a list row.
		list1.addFooterView(view, null, false);
		JSONObject object = new JSONObject();
		try {
			// From API N on, fromHtml needs an explicit mode flag; older versions use the
			// one-argument form.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
				object = dataObj;
				markingScheme1.setText(Html.fromHtml(object.getString("instruction"), Html.FROM_HTML_MODE_LEGACY));
			} else {
				object = dataObj;
				markingScheme1.setText(Html.fromHtml(object.getString("instruction")));
			}
			sectionCount = Integer.parseInt(object.getString("totalsections"));
			String totalTimeInMinutes2 = CommonUtil.formatTotalTime("" + object.getLong("total_time_in_sec"));
			String testName2 = object.getString("test_name");
			totalQuestions = Integer.parseInt(object.getString("totalquestions"));
			testName.setText(testName2);
			testTime.setText(totalTimeInMinutes2);
			JSONArray sectionArray = object.getJSONArray("sections");
			int c = sectionArray.length();
			ArrayList<SectionItem> sectionItems = new ArrayList<SectionItem>();
			JSONObject innerObj;
			String sectionTitle;
			for (int i = 0; i < c; i++) {
				innerObj = sectionArray.getJSONObject(i);
				sectionItem = new SectionItem();
				// Section rows are numbered from 1, for example "Sec 1: " followed by the section
				// name.
				sectionTitle = "Sec " + (i + 1) + ": " + innerObj.getString("name");
				sectionItem.setName(sectionTitle);
				sectionItem.setQuestions(innerObj.getString("questions"));
				sectionItem.setMarks(innerObj.getString("section_marks"));
				sectionItem.setNegativeMarking(innerObj.getString("negative_marking"));
				sectionItem.setTime(CommonUtil.formatSectionTime("" + innerObj.getString("time_sec")));
				sectionItems.add(sectionItem);
			}

			list1.setAdapter(new SectionsAdapter(q(), sectionItems, allowSectionSwitch));

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		builder.setView(layout);
		fontDialog = builder.create();
		crossIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fontDialog.dismiss();
			}
		});

		fontDialog.show();
	}

	@SuppressWarnings("static-access")
	public void moveToSection(int selected) {
		// fontApplied works as a one-shot flag: the first move after it is set restores the stored
		// in-section position and clears it.
		if (fontApplied) {
			fontApplied = false;
			inSectionCounter=resumeSection;

		}
		CommonUtil.log(LogLevel.ERROR, "moveSectionQuestion test fragment", "inner side ansCount " + inSectionCounter + " " + selected + " resumeInSection=" +resumeSection );
		// onNextClicked later sees this count, sets isFirstLoad and resets the count to 0.
		backPressCount = backPressCount + 1;
		contentView.setVisibility(View.GONE);
		sectionIndex = selected;
		int section = selected;
		int test = rollbackFrom(section);
		int sec_start = test;
		int sec_length = 0;

		try {
			JSONObject sectionObj = sectionsArray.getJSONObject(section);

			if (sectionIndex < sectionCount) {
				sec_length = sectionObj.getInt("questions");
			} else {
				sec_length = questionsInSection;
			}
		} catch (Exception e) {
			Log.e("questionTrack Exception", " = " + e.toString());
		}
		/* create an array for this range of questionNums
		 * e.g questionNums[0]=section_start; questionNums[1]=section_start+1
		 */
		int questionNums[] = new int[sec_length];
		// Fills 1-based absolute numbers; a section starting at 20 with 3 questions gives 21, 22,
		// 23.
		for (int i = 0; i < sec_length; i++) {
			sec_start = sec_start + 1;
			questionNums[i] = sec_start;
		}

		sectionIndex = selected;

		// The page receives the section first, then the absolute counter, the in-section counter
		// and finally questionView, so the counters are set before the question is drawn.
		webView.loadUrl("javascript:updateSectionCounter(" + sectionIndex + ")");

		webView.loadUrl("javascript:questionInSection(" + sectionIndex + ")");


		isFirstLoad = true;
		// allowNavigation is false only until the first call finishes, so the first call keeps the
		// resumed in-section position and later calls start the section at its first question.
		if (allowNavigation) {
			currentSection = 0;
			inSectionCounter = 0;
		}
		// Example: when rollbackFrom returns 20 and inSectionCounter is 4, answerCounter becomes
		// 24.
		answerCounter = rollbackFrom(sectionIndex) + inSectionCounter;

		CommonUtil.log(LogLevel.ERROR, "moveSectionQuestion test ", "" + (rollbackFrom(sectionIndex) + " ansCounter " + answerCounter));
		webView.loadUrl("javascript:updateAnsCounter(" + answerCounter + ")");




		nextButton2.setEnabled(true);

		webView.loadUrl("javascript:updateInSectionCounter(" + inSectionCounter + ")");
		webView.loadUrl("javascript:questionView(" + sectionIndex + "," + inSectionCounter + ")");

		// Saves the position for this user and test so the same question can be reopened later.
		ContentValues contentValues = new ContentValues();
		contentValues.put("ans_counter", answerCounter);
		contentValues.put("section_counter", sectionIndex);
		contentValues.put("insection_counter", inSectionCounter);
		database.updateWhere("resume_question", contentValues, "user_id= ? AND test_id= ?", new String[] { userId2, testId });


		allowNavigation = true;
	}


	/*
	 * this method is used to increase questionNumber and to call the webview java
	 * script method to initialize the web view
	 */
	public void onNextClicked() {

		// When section switching is disallowed and isReviewMode is set, Next asks for confirmation
		// instead of advancing. "No" cancels the timer and opens the section change, while "Yes"
		// saves the score in the page and moves back into selectedSection.
		if(allowSectionSwitch == 0 && isReviewMode){
			CommonUtil.log(LogLevel.ERROR,"TVFND", "next inside");

			CommonUtil.showConfirmDialog(q(), "", "The actual test takes you to first question of current section.",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (testTimer != null) testTimer.cancel();
							showSectionChange(false);
						}
					},
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CommonUtil.dismissConfirmDialog();

							CommonUtil.log(LogLevel.ERROR, "JS", "move_section=" + selectedSection);
							webView.loadUrl("javascript:saveScore()");
							moveToSection(selectedSection);
						}
					},
					2, "No, move to next section", "Yes, move to first question", 0);


		}
		else{
			// Media is released on every Next; type 36 calls it a second time, and for type 25 the
			// chronometer is also stopped and hidden.
			releaseMedia();
			if (backPressCount > 0) {
				isFirstLoad = true;
				backPressCount = 0;
			}
			if (questionType == 36)
				releaseMedia();
			if (questionType == 25) {
				if (chronometer != null) {
					chronometer.stop();
					chronometer.setVisibility(View.GONE);
				}
			}

			// With several sections, advancing continues through the UrlChecker callback on this
			// fragment; otherwise the page's next() runs directly after currentSection is
			// incremented.
			if (hasMultipleSections) {
				UrlChecker urlChecker = new UrlChecker(q(), CommonUtil.getServerUrl(q()), this);
				urlChecker.execute();
			} else {
				currentSection += 1;
				webView.loadUrl("javascript:next()");
			}

			// The Next button stays enabled unless the stored main_cat_id matches this one value.
			if (!PrefsHelper.getString(q(), "main_cat_id").equalsIgnoreCase("107197")) {
				nextButton2.setEnabled(true);
			} else
				nextButton2.setEnabled(false);
			CommonUtil.afterQuestionChange(q());
		}
	}
	
}
