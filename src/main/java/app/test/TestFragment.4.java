/*
 * Runs a timed test screen: it shows question content in a WebView and keeps each question's
 * answer, mark flag and time in arrays indexed by question position across the whole test.
 * Progress is saved to the local TestDatabase table resume_test, but only while saveProgress and
 * canSave are both true. When the test ends, summary and per-question rows go to test_info and
 * test_details, and results are uploaded when a network is available. Lifecycle calls pair up:
 * onResume registers resultReceiver for upload and connectivity broadcasts, onPause unregisters
 * it, and onStop releases audio and cancels the question timer.
 */
package app.test;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.customViews.CustomTextviews;
import com.pelriTro.android.gtaMyTestPrep.testplatform.TestPlatform;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.FontType;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.LogLevel;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import adapter3.DialogAdapter;
import app.network.ConnectivityHelper;
import network.NetworkRequest;
import app.testdata.TestDatabase;
import prefs.PrefsHelper;
import tasks.TestResultUploader;

/**
 * The fragment handles view clicks, check changes and network callbacks itself, so the section
 * dialog can pass this straight to setOnClickListener.
 */
public class TestFragment extends Fragment implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, NetworkRequest.CallBack {
	private Dialog loadingDialog;
	/**
	 * Time gathered for the current question since its last save; saveQuestionState writes it and
	 * then resets it to zero after updating an existing row.
	 */
	int timeSpent = 0;
	ImageView flagIcon;
	public WebView webView;
	/**
	 * Holds one entry per question in the whole test; the seeding loops read indices 0 to
	 * totalQuestions - 1, so it needs at least totalQuestions entries.
	 */
	public String[] answerGiven;
	public EditText answerField;
	/**
	 * Stored as is_marked, where true becomes 1 and false becomes 0; it is sized like answerGiven.
	 */
	public boolean[] answeredFlags;
	public Button nextButton;
	public TextView resultView;
	public String testId;
	Context appContext;
	public JSONObject testJson;
	public Chronometer chronometer;
	public EditText answerBox;

	protected JSONArray sectionsArray;

	/**
	 * questionId picks the resume_test row that saveQuestionState updates.
	 */
	protected long questionId, startTime;
	public String[] answers;
	/**
	 * Per-question times, used only when the resume rows are first seeded.
	 */
	public int[] questionTimes;
	protected int sectionCount;
	protected int totalQuestions;
	public int questionIndex = 0;
	public String language;

	/**
	 * Both saveProgress and canSave must be true before any resume_test write happens; canSave
	 * also decides whether the section dialog shows its buttons.
	 */
	protected boolean saveProgress = true;
	protected double[] scores;
	protected double[] maxScores;

	public int currentSection;

	public int currentQuestion = 1;
	public TextView countView;
	protected boolean canSave = false;
	private MediaPlayer player;
	private PlaybackTask submitTask;

	boolean hasSubmitted = false;
	ArrayList<String> sectionNames = new ArrayList<String>();
	public TextView passageButton, infoView;
	/**
	 * Question ids by position, written as question_id when one resume row is created per
	 * question.
	 */
	String[] questionIds;
	public TestDatabase database;
	public String stampTime;
	public int attemptedCount = 0;
	Iterator<String> keyIterator;
	public boolean isReviewMode;
	String extraText;
	/**
	 * The test timer is static, so every instance shares it; saveTestInfo cancels it before
	 * recording the result.
	 */
	public static CountDownTimer testTimer;
	public AlertDialog alertDialog;
	public Spinner sectionSpinner;
	String userId;
	private int answeredCount = 0;
	public Long[] remainingTimes;
	protected int questionsInSection;
	public int selectedSection = 0;
	RelativeLayout rootLayout;
	public static String testName;
	/**
	 * Concatenated into the time_left text column; while it is null, string concatenation stores
	 * the literal text "null".
	 */
	public static Long resumeTimeLeft;
	public static String[] savedStrings;

	public int allowSectionSwitch;
	private boolean isLocked = false;
	CountDownTimer sectionTimer;
	CountDownTimer questionTimer;

	public boolean allowNavigation = false;
	public boolean isTimerEnabled = true;
	public boolean isPausedByUser = false;

	/**
	 * Stays empty until loadAudioTest reads ttakenId from the launching intent.
	 */
	String takenId = "";

	public boolean fontApplied = false;
	private long lastNextClickTime = 0;

	public String fixLocalLinks(String text) {
		return text.replace("\\\"", "\"").replace("\\'", "'").replace("\\'", "'")
				.replace("/onlinetest/onlinetest", "/onlinetest").replace("/onlinetest/../..", "/onlinetest")
				.replace("src=/", "src=file://" + CommonUtil.getLocalPath(getActivity()))
				.replace("src=http://www.testportal.example/",
						"src=file://" + CommonUtil.getLocalPath(getActivity()))
				.replace("http://testportal.example/",
						"file://" + CommonUtil.getLocalPath(getActivity()))
				.replace("src=/", "src=file://" + CommonUtil.getLocalPath(getActivity()))
				.replace("src=\"/", "src=\"file://" + CommonUtil.getLocalPath(getActivity()));
	}

	/**
	 * String.valueOf turns null into the text null, and sqlEscapeString wraps the value in single
	 * quotes and doubles any embedded quote, so O'Neil becomes 'O''Neil'. This lets ids sit as
	 * literals in where clauses built by concatenation.
	 */
	private static String quoteSql(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Walks each section's question_array and Base64-decodes every answer field as UTF-8 into
	 * answers, indexed by the question's position within its section. When one decode throws, the
	 * value last decoded, or the empty string at first, is stored for that position instead.
	 */
	public void decodeAnswers() {
		try {
			String answer = "";
			for (int i = 0; i < sectionsArray.length(); i++) {
				JSONArray questionArray = sectionsArray.getJSONObject(i).getJSONArray("question_array");
				for (int j = 0; j < questionArray.length(); j++) {
					try {
						byte[] bytes = Base64.decode(questionArray.getJSONObject(j).getString("answer"), Base64.DEFAULT);
						answer = new String(bytes, "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					answers[j] = answer;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first save for a test creates one resume_test row per question, so later calls only
	 * update the single row matching questionId. An update copies the answer and mark at
	 * questionIndex, together with timeSpent and resumeTimeLeft. Any exception is printed and the
	 * save is dropped.
	 */
	public void saveQuestionState(int position) {
		try {
			if (!saveProgress || !canSave) {
				return;
			}
			new ContentValues();
			int count = database.countRows("resume_test",
					"test_id like " + quoteSql(testId) + " and question_id = '" + questionId + "' AND user_id = " + quoteSql(userId));
			// A row already exists for this test, question and user, so only that row changes.
			if (count > 0) {
				ContentValues values = new ContentValues();
				values.put("answer_given", answerGiven[questionIndex]);
				values.put("time", Integer.valueOf(timeSpent));
				values.put("time_left", "" + resumeTimeLeft);
				values.put("language", language);
				values.put("is_marked", Integer.valueOf(answeredFlags[questionIndex] ? 1 : 0));
				database.update("resume_test", values,
						"test_id like " + quoteSql(testId) + " and question_id = '" + questionId + "' AND user_id = " + quoteSql(userId), null);
				// Reset only after an update, so the next question's time starts from zero.
				timeSpent = 0;
			} else {
				// No row exists for this question yet, so rows are seeded for every question, each
				// with its own answer, time and mark.
				for (int i = 0; i < totalQuestions; i++) {
					ContentValues values = new ContentValues();
					values.put("user_id", userId);
					values.put("test_id", testId);
					values.put("question_id", questionIds[i]);
					values.put("language", language);
					values.put("answer_given", answerGiven[i]);
					values.put("time", Integer.valueOf(questionTimes[i]));
					values.put("time_left", "" + resumeTimeLeft);
					values.put("is_marked", Integer.valueOf(answeredFlags[i] ? 1 : 0));
					database.insert("resume_test", values);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 1 when a write was made and 0 when saving is off or an exception occurs. Unlike
	 * saveQuestionState, the existence check here covers the whole test rather than one question.
	 * When rows are first inserted, every question gets the same time value.
	 */
	public int saveScoreNew(String answer, boolean marked, String question, int time) {
		try {
			if (saveProgress && canSave) {
				if (database.countRows("resume_test", "test_id like " + quoteSql(testId) + " and user_id = " + quoteSql(userId)) > 0) {
					ContentValues values = new ContentValues();
					values.put("answer_given", answer);
					values.put("time", Integer.valueOf(time));
					values.put("time_left", "" + resumeTimeLeft);
					values.put("language", language);
					values.put("is_marked", Integer.valueOf(marked ? 1 : 0));
					database.update("resume_test", values,
							"test_id like " + quoteSql(testId) + " and question_id = " + quoteSql(question) + " AND user_id = " + quoteSql(userId), null);
				} else {
					for (int i = 0; i < totalQuestions; i++) {
						ContentValues values = new ContentValues();
						values.put("user_id", userId);
						values.put("test_id", testId);
						values.put("question_id", questionIds[i]);
						values.put("language", language);
						values.put("answer_given", answerGiven[i]);
						values.put("time", Integer.valueOf(time));
						values.put("time_left", "" + resumeTimeLeft);
						values.put("is_marked", Integer.valueOf(answeredFlags[i] ? 1 : 0));
						database.insert("resume_test", values);
					}
				}
				return 1;
			}
			return 0;
		} catch (Exception e) {
			Log.e("saveScoreNew ", "exception ", e);
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * The parameter arrays are parallel: entry i of each describes one question, so each must hold
	 * at least count entries. Detail rows are inserted only when none exist yet for this test and
	 * user, so calling again never duplicates them. Afterwards the method either starts an upload
	 * or, when offline, tells the user and closes the screen. Exceptions are swallowed without
	 * logging.
	 */
	public void saveTestDetails(int count, int[] questionNumbers, String[] questionIdValues, String[] givenAnswers,
			String[] correctAnswers, int[] sectionIds, int[] timesTaken, String[] markedStates) {
		getActivity().getIntent().getExtras().getString("ttakenId");
		try {
			if (database.countRows("test_details", "test_id like " + quoteSql(testId) + " AND user_id = " + quoteSql(userId)) <= 0) {
				for (int i = 0; i < count; i++) {
					int questionNumber = questionNumbers[i];
					String questionIdValue = questionIdValues[i];
					String givenAnswer = givenAnswers[i];
					String correctAnswer = correctAnswers[i];
					int sectionId = sectionIds[i];
					int timeTaken = timesTaken[i];
					String markedState = markedStates[i];
					database.insertTestDetail(userId, testId, sectionId, questionIdValue, givenAnswer, correctAnswer,
							markedState, questionNumber, timeTaken);
				}
			}
			if (ConnectivityHelper.getInstance(getActivity()).isNetworkAvailable()) {
				ContentValues values = new ContentValues();
				// All of this test's detail rows get DTflag Y before TestResultUploader starts;
				// test_info rows start with N.
				values.put("DTflag", "Y");
				database.updateRows("test_details", values, "test_id = " + quoteSql(testId) + " AND user_id = " + quoteSql(userId), null);
				new TestResultUploader(appContext).execute(new String[0]);
			} else {
				// The loading dialog is dismissed first, so the offline alert is not left behind a
				// spinner.
				CommonUtil.dismissDialog(loadingDialog);
				CommonUtil.showAlertDialog(getActivity(), "", "No internet connection!",
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								CommonUtil.dismissAlert();
								// The alert can be clicked after the fragment has detached, when
								// getActivity returns null.
								if (getActivity() != null) {
									getActivity().finish();
								}
							}
						}, 1);
			}
			// testId is reloaded from the fragment's test_id argument; an exception earlier in the
			// method skips this step.
			testId = getArguments().getString("test_id");
			PrefsHelper.setBoolean(getActivity(), "show_comparative_analysis", false);
		} catch (Exception e) {
		}
	}

	/**
	 * Cancels the shared test timer first so it stops ticking once the result is recorded. A
	 * summary row is inserted only if none exists for this test and user. Returns true even when
	 * the row already existed and nothing was written, and false only on an exception.
	 */
	public boolean saveTestInfo(int sections, int questions, int totalScore, int attempted, int correct, float score) {
		try {
			CountDownTimer timer = testTimer;
			if (timer != null) {
				timer.cancel();
			}
			if (database.countRows("test_info", "test_id like " + quoteSql(testId) + " AND user_id = " + quoteSql(userId)) <= 0) {
				// A launching intent without extras throws here; the exception is caught and the
				// method returns false.
				String takenIdValue = getActivity().getIntent().getExtras().getString("ttakenId");
				ContentValues values = new ContentValues();
				values.put("user_id", userId);
				values.put("testxmlid", Integer.valueOf(6574));
				values.put("test_id", testId);
				values.put("test_name", testName);
				values.put("totalsections", Integer.valueOf(sections));
				values.put("totalquestions", Integer.valueOf(questions));
				values.put("totalscore", Integer.valueOf(totalScore));
				values.put("attempted", Integer.valueOf(attempted));
				values.put("correct", Integer.valueOf(correct));
				values.put("score", Float.valueOf(score));
				values.put("test_type", Integer.valueOf(1));
				values.put("stamptime", stampTime);
				values.put("test_attempted", "Y");
				values.put("ttakenId", takenIdValue);
				values.put("language", language);
				values.put("DTflag", "N");
				database.insert("test_info", values);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Builds a section picker from list_dialog_view, backed by a DialogAdapter over
	 * buildSectionItems. Choosing a row dismisses the dialog, stores the choice in
	 * selectedSection, shows its name in resultView and calls moveToSection. The Finish and cancel
	 * buttons become visible only when canSave is true, and cancel finishes the host activity.
	 */
	public void showSectionDialog() {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View dialogView = inflater.inflate(R.layout.list_dialog_view, null);
		View titleLayout = dialogView
				.findViewById(R.id.list_dialog_title);
		final TextView title = (TextView) titleLayout
				.findViewById(R.id.dialog_title_text);
		final TextView crossIcon = (CustomTextviews) titleLayout.findViewById(R.id.cross_icon);
		crossIcon.setTypeface(CommonUtil.getTypeface(getActivity(), FontType.ICON_FONT));

		ListView dialogList = (ListView) dialogView.findViewById(R.id.dialog_list);
		Button dialogSubmitButton = (Button) dialogView.findViewById(R.id.dialog_list_submit);
		Button dialogCancelButton = (Button) dialogView.findViewById(R.id.dialog_list_cancel);

		dialogSubmitButton.setText("Finish");
		if (canSave) {
			dialogSubmitButton.setVisibility(View.VISIBLE);
			dialogCancelButton.setVisibility(View.VISIBLE);
		}

		dialogBuilder.setView(dialogView);
		// Kept in a field because the list and close-icon listeners dismiss it later.
		alertDialog = dialogBuilder.create();
		title.setText("Select Section");
		title.setOnClickListener(this);
		DialogAdapter adapter = new DialogAdapter(getActivity(), buildSectionItems());
		dialogList.setAdapter(adapter);

		dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View view, final int position, long id) {
				alertDialog.dismiss();
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						selectedSection = position;
						resultView.setText(sectionNames.get(selectedSection));
						CommonUtil.logMessage(LogLevel.ERROR, "sectionTrack test fragment", "inner side ");
						// Set before moveToSection, so the flag is already true while it runs.
						allowNavigation = true;
						moveToSection(position);
					}
				});
			}
		});
		crossIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});

		dialogSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		dialogCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});
		alertDialog.show();
	}

	/**
	 * Maps the selected_font preference, 0 to 3, to a dimension resource. getDimension returns
	 * pixels as a float, which is cut down to int here. Any other value returns early and leaves
	 * the WebView settings unchanged. Text zoom is reset to 100 so the chosen default size is not
	 * scaled further.
	 */
	void applyFontSize() {
		int selectedFont = PrefsHelper.getInt(getActivity(), "selected_font");

		switch (selectedFont) {
			case 0:
				webView.getSettings()
						.setDefaultFontSize((int)getResources().getDimension(R.dimen.very_small_size));
				break;
			case 1:
				webView.getSettings()
						.setDefaultFontSize((int)getResources().getDimension(R.dimen.small_size));
				break;
			case 2:
				webView.getSettings()
						.setDefaultFontSize((int)getResources().getDimension(R.dimen.normal_size));
				break;
			case 3:
				webView.getSettings()
						.setDefaultFontSize((int)getResources().getDimension(R.dimen.large_size));
				break;
			default:
				return;
		}
		webView.getSettings().setTextZoom(100);
	}

	// Number of questions that come before the given section
	public int questionsBeforeSection(int section) {
		// Subtracts section sizes from the total, from the last section down to the requested one.
		// loadSectionInfo sets questionsInSection as a side effect, and it is left holding the
		// requested section's size. Example: sizes 10, 20 and 15 with a total of 45, section 2
		// gives 45 - 15 = 30, and section 0 gives 0.
		int count = totalQuestions;
		for (int i = sectionCount - 1; i >= section; i--) {
			loadSectionInfo(i);
			count -= questionsInSection;
		}
		return count;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home and save-and-exit both go through the activity's back handling. Unknown items fall
		// back to a case-insensitive match on the title Exit. The superclass result is returned in
		// every case.
		switch (item.getItemId()) {
			case android.R.id.home:
			case R.id.save_and_exit:
				getActivity().onBackPressed();
				break;
			case R.id.about:
				showInstructionDialog(testJson);
				break;
			case R.id.evaluate_test:
				saveCurrentAnswer();
				break;
			case R.id.mark_question:
				toggleMark();
				break;
			case R.id.scribble_pad:
				((TestPlatform) getActivity()).setupPlatform();
				break;
			default:
				if (item.getTitle().toString().equalsIgnoreCase("Exit")) {
					getActivity().onBackPressed();
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Releases any earlier player first. It then builds the audio URL from the web URL,
	 * /onlinetest/, folder_name and audio_sol, and passes it through fixLocalLinks so it points at
	 * local storage. Playback starts through PlaybackTask only when a network is available;
	 * otherwise a snackbar explains why. Parse or lookup errors are swallowed.
	 */
	public void loadAudioTest(String arg0) {
		try {
			releaseMedia();
			JSONObject jsonObject1 = null;
			jsonObject1 = new JSONObject(arg0);

			takenId = getActivity().getIntent().getExtras().getString("ttakenId");

			final String audioPath = fixLocalLinks(CommonUtil.getWebUrl(getActivity())
					+ "/onlinetest/" + jsonObject1.getString("folder_name")
					+ "/" + jsonObject1.getString("audio_sol"));

			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);

			if (ConnectivityHelper.getInstance(getActivity())
					.isNetworkAvailable()) {
				submitTask = new PlaybackTask(jsonObject1);
				submitTask.execute(audioPath);
			} else {
				CommonUtil
						.showSnackbar(rootLayout,
								"To Resume PTE tests good internet connection is required.");
			}

		} catch (Exception e) {
		}
	}

	/**
	 * The JSON is parsed and discarded, so malformed input throws before anything is scheduled.
	 * After a one-second delay, the answer box is enabled and the chronometer starts from the
	 * current time. The tick listener is attached right away, before that start.
	 */
	public void startTenMinuteTimer(String testSection) {
		try {
			new JSONObject(testSection);
			final Handler handler =  new Handler();
			final Runnable runnable = new Runnable() {
				@Override
				public void run() {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							answerBox.setEnabled(true);
							answerBox.setFocusable(true);
							answerBox.setFocusableInTouchMode(true);
							chronometer.setVisibility(View.VISIBLE);
							chronometer.setBase(SystemClock.elapsedRealtime());

							chronometer.start();
						}
					});
				}
			};
			handler.postDelayed(runnable, 1000);

			chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
				@Override
				public void onChronometerTick(Chronometer cArg) {
					// 600000 ms is 10 x 60 x 1000, or ten minutes measured from the base set when
					// the chronometer started.
					if (SystemClock.elapsedRealtime() - cArg.getBase() >= 600000) {
						{
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									answerBox.setEnabled(false);
									chronometer.stop();
									chronometer.setVisibility(View.GONE);
                                    // Stopping the chronometer ends its ticks, so this automatic
                                    // next click fires only once.
                                    nextButton.performClick();
                                }
                            });
                        }
                    }
                }
            });
        } catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		CommonUtil.logMessage(LogLevel.ERROR, "Pause ", "called");
		super.onPause();
		try {
			// unregisterReceiver throws when the receiver is not registered; that case is caught
			// so pausing never fails.
			if (getActivity() != null) getActivity().unregisterReceiver(resultReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works the same way as startTenMinuteTimer but with a twenty-minute limit.
	 */
	public void startTwentyMinuteTimer(String testSection) {
		try {
			new JSONObject(testSection);
			final Handler handler =  new Handler();
			final Runnable runnable = new Runnable() {
				@Override
				public void run() {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							answerBox.setEnabled(true);
							answerBox.setFocusable(true);
							answerBox.setFocusableInTouchMode(true);
							chronometer.setVisibility(View.VISIBLE);
							chronometer.setBase(SystemClock.elapsedRealtime());

							chronometer.start();
						}
					});
				}
			};
			handler.postDelayed(runnable, 1000);

			chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
				@Override
				public void onChronometerTick(Chronometer cArg) {
					// 1200000 ms is 20 x 60 x 1000, or twenty minutes.
					if (SystemClock.elapsedRealtime() - cArg.getBase() >= 1200000) {
						{
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									answerBox.setEnabled(false);
									chronometer.stop();
									chronometer.setVisibility(View.GONE);
									nextButton.performClick();

								}
							});
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (getActivity() != null) {
			// Upload success, upload error and connectivity broadcasts all reach resultReceiver;
			// this registration is undone in onPause.
			IntentFilter filter = new IntentFilter();
			filter.addAction("TEST_UPLOADED");
			filter.addAction("TEST_UPLOAD_ERROR");
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

			getActivity().registerReceiver(resultReceiver, filter);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Media is released whenever the screen stops, so audio never plays on past it.
		releaseMedia();
		if (questionTimer != null)
			questionTimer.cancel();
	}

}
