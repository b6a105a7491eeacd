/*
 * Lets JavaScript in a WebView test page drive a TestFragment. The page records and scores answers
 * into the fragment's arrays, shows and hides its views, stores the resume position in the
 * resume_question table, and forwards save, submit, audio and timer steps. Most methods that touch
 * views post their work with runOnUiThread, because bridge calls arrive off the UI thread. Answer
 * recording writes at fragment.answerCounter, so saveInDB must set that index before
 * setSelectedOption, setCheckedOption or insertAns run for a question. The bridge's own state is
 * the last Toast and savedQuestionText.
 */
package zenronix;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import prefs.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import app.test.TestFragment;

public class QuizJsBridge {
    public QuizJsBridge(Context context, TestFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }
    Context context;
    TestFragment fragment;
    /**
     * Keeps the last toast so that showToast can cancel it first, and a new message replaces the
     * old one instead of queuing behind it.
     */
    Toast toast;

    @JavascriptInterface
    public void closeTest(String info) {
        // Shows info in a dialog with an empty title; tapping the dialog's button finishes the
        // whole activity, not just the fragment.
        CommonUtil.showDialog(fragment.getActivity(), "", info, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.getActivity().finish();
            }
        }, 0);
    }

    @JavascriptInterface
    public void setQueText(final String text) {
        // text is final so the posted Runnable can capture it; the view is updated later on the UI
        // thread.
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                fragment.questionView.setText(text);
            }
        });
    }

    @JavascriptInterface
    public String timeCalculate(long millis) {

        // Returns the formatted duration straight to the page; it touches no view, so no thread
        // hop is needed.
        return CommonUtil.formatDuration(millis);
    }

    @JavascriptInterface
    public void hideButtonsAudio() {

        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The three audio-related buttons are null-checked; passageButton is hidden only
                // if it is currently VISIBLE.
                if (fragment.audioQuestionButton != null) {
                    fragment.audioQuestionButton.setVisibility(View.GONE);
                }
                if (fragment.audioResponseButton != null) {
                    fragment.audioResponseButton.setVisibility(View.GONE);
                }
                if (fragment.suggestedAnswerButton != null) {
                    fragment.suggestedAnswerButton.setVisibility(View.GONE);
                }


                if (fragment.passageButton.getVisibility() == View.VISIBLE) {
                    fragment.passageButton.setVisibility(View.GONE);
                }
            }
        });

    }

    @JavascriptInterface
    public void saveInDB(final int ansCounter, final int sectionCounter, final int sectionQuestionCounter) {

        try {
            // The resume row is found by this stored user id together with fragment.testId.
            String userId = PrefsHelper.getString(fragment.getActivity(), "user_id");

            ContentValues cv = new ContentValues();

            cv.put("ans_counter", ansCounter);
            cv.put("section_counter", sectionCounter);
            cv.put("insection_counter", sectionQuestionCounter);

            // update changes only rows that already exist, so if no row matches the user and test,
            // nothing is stored.
            fragment.database.update("resume_question", cv, "user_id= ? AND test_id= ?",
                    new String[]{String.valueOf(userId), String.valueOf(fragment.testId)});

            // answerCounter is the index that setSelectedOption, setCheckedOption and insertAns
            // write into, so this call must come before those for the new question.
            fragment.answerCounter = ansCounter;
            // The fragment's counters mirror what was just written. If the update throws, these
            // assignments are skipped and the old counters stay.
            fragment.sectionIndex = sectionCounter;
            fragment.inSectionCounter = sectionQuestionCounter;

        } catch (Exception e) {
            log("Error in RESUME_QUESTION while saving ");
        }
    }

    @JavascriptInterface
    public void setSelectedOption(final String option) {


        // An empty option is recorded as "u", and the check below treats an empty option as
        // unanswered too, giving it status 0.
        if (option.length() > 0) {
            fragment.answers[fragment.answerCounter] = option;
        } else {
            fragment.answers[fragment.answerCounter] = "u";
        }

        // An empty option or a literal "u" (any case) counts as unanswered here; everything else
        // is scored as correct (1) or wrong (2).
        if (option.length() > 0 && !option.equalsIgnoreCase("u")) {
            // Example: option "b" with correct answer "B" matches ignoring case and gives state 1;
            // option "c" gives state 2.
            if (option.equalsIgnoreCase(fragment.correctAnswers[fragment.answerCounter])) {
                fragment.answerStates[fragment.answerCounter] = 1;
            } else {
                fragment.answerStates[fragment.answerCounter] = 2;
            }
        } else {
            fragment.answerStates[fragment.answerCounter] = 0;
        }

        // Persists the answer and state just written at the current index.
        fragment.saveQuestionState(fragment.answerCounter);
    }

    @JavascriptInterface
    public String getexternalPath() {

        // Hands the app's external directory path back to the page as a string.
        return CommonUtil.getExternalDirPath(fragment.getActivity());
    }

    @JavascriptInterface
    public void descriptiveQue(final String text) {

        try {
            // The try covers only posting the Runnable; the view calls inside it run later on the
            // UI thread, outside this catch.
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.answerBox.setVisibility(View.VISIBLE);
                    fragment.answerBox.setText(text);
                }
            });

        } catch (Exception e) {
            log("Exception in descriptiveQue " + e.toString());
        }

    }

    @JavascriptInterface
    public void openQuestionTrack(final int currentIndex) {


        try {

            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Opens the section dialog at the index the page passes in.
                    fragment.showSectionDialog(currentIndex);
                }
            });

        } catch (Exception e) {
        }


    }


    @JavascriptInterface
    public void finishInBetween() {

        // Guards against stacking a second exit dialog when the page asks to quit while one is
        // already showing.
        if (!fragment.exitDialog.isShowing()) {
            fragment.showExitDialog();
        }
    }

    @JavascriptInterface
    public void openSectionTrack() {
        // Calls the no-argument overload directly on the calling thread, without runOnUiThread.
        fragment.showSectionDialog();
    }

    @JavascriptInterface
    public void finish() {
        fragment.getActivity().finish();
    }

    @JavascriptInterface
    public void log(String msg) {
        // Every page message is logged at ERROR level under the tag "js" with a "log=" prefix.
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "js", "log=" + msg);
    }

    @JavascriptInterface
    public void getArray(String[] a) {
        // Logs only the array's length.
        log("" + a.length);
    }

    @JavascriptInterface
    public void setNextButtonText(final String text) {
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The text is replaced only when it differs ignoring case. For example, "Next" to
                // "NEXT" leaves the button unchanged, while "Next" to "Finish" updates it.
                if (!fragment.nextButton.getText().toString().equalsIgnoreCase(text))
                    fragment.nextButton.setText(text);
            }
        });
    }

    @JavascriptInterface
    public void audioUrls(final String questionUrl, final String responseUrl, final String suggestedUrl) {

        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each URL is stored and its button shown only when it is non-blank after
                // trimming. A blank URL leaves the earlier URL and button state as they were;
                // hideButtonsAudio is what hides them.
                if (questionUrl.trim().length() != 0) {
                    fragment.audioQuestionUrl = questionUrl;
                    fragment.audioQuestionButton.setVisibility(View.VISIBLE);
                }
                if (responseUrl.trim().length() != 0) {
                    fragment.audioResponseUrl = responseUrl;
                    fragment.audioResponseButton.setVisibility(View.VISIBLE);
                }
                if (suggestedUrl.trim().length() != 0) {
                    fragment.suggestedAnswerUrl = suggestedUrl;
                    fragment.suggestedAnswerButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Holds the answerBox text captured by hideComponents just before the box is hidden, so it
     * outlives the view change.
     */
    String savedQuestionText = "";

    @JavascriptInterface
    public void hideComponents() {

        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fragment.answerBox.getVisibility() == View.VISIBLE) {
                    // The text is read before the box is hidden, and only when the box was
                    // visible, so hiding twice does not overwrite it.
                    savedQuestionText = fragment.answerBox.getText().toString();
                    fragment.answerBox.setVisibility(View.GONE);
                }
                if (fragment.fracansView.getVisibility() == View.VISIBLE) {
                    fragment.fracansView.setVisibility(View.GONE);
                }
                if (fragment.passageButton.getVisibility() == View.VISIBLE) {
                    fragment.passageButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @JavascriptInterface
    public void setupFractionQue() {
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the fraction input and enables both fraction fields.
                fragment.fracansView.setVisibility(View.VISIBLE);
                fragment.answerField2.setEnabled(true);
                fragment.answerField3.setEnabled(true);
            }
        });
    }

    @JavascriptInterface
    public void setCheckedOption(String option) {

        char[] chars = option.toCharArray();
        String ans = "";

        // join the checked option letters with '^'
        for (int i = 0; i < chars.length; i++) {
            // Example: option "acd" becomes "a^c^d" and "b" stays "b", so a multi-select answer
            // matches correctAnswers only when the letters come in the same order.
            if (i == 0) {
                ans = ans + chars[i];
            } else {
                ans = ans + "^" + chars[i];
            }
        }


        // An empty selection is stored as "u", and the check below treats an empty joined string
        // as unanswered too, so an empty input gets status 0.
        if (option.length() > 0) {
            fragment.answers[fragment.answerCounter] = ans;
        } else {
            fragment.answers[fragment.answerCounter] = "u";
        }

        // answerStates codes used by this bridge: 0 for unanswered, 1 for a case-insensitive
        // match with correctAnswers, 2 for any other answer.
        if (ans.length() > 0 && !ans.equalsIgnoreCase("u")) {
            // Compares the joined form, for example "a^c", against the stored correct answer,
            // ignoring case.
            if (ans.equalsIgnoreCase(fragment.correctAnswers[fragment.answerCounter])) {
                fragment.answerStates[fragment.answerCounter] = 1;
            } else {
                fragment.answerStates[fragment.answerCounter] = 2;
            }
        } else {
            fragment.answerStates[fragment.answerCounter] = 0;
        }

        fragment.saveQuestionState(fragment.answerCounter);

    }


    @JavascriptInterface
    public void showPassageTextField() {
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.passageButton.setVisibility(View.VISIBLE);

            }
        });
    }


    @JavascriptInterface
    public void showPassageDialog(final String title, final String text) {
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the text is passed to showPassage2.
                fragment.showPassage2(text);
            }
        });
    }

    @JavascriptInterface
    public void enableDisableNextButton(final boolean status) {
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                fragment.nextButton.setEnabled(status);
                fragment.nextButton.setClickable(status);
                // The text is dark grey when the button is enabled and light grey when it is
                // disabled, so the colour follows status.
                fragment.nextButton.setTextColor(Color.parseColor((status == true) ? "#444444" : "#c1c1c1"));
            }
        });
    }

    @JavascriptInterface
    public void enableDisableBackButton(final boolean status) {
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The back-button state is applied to nextButton2.
                fragment.nextButton2.setEnabled(status);
            }
        });
    }


    @JavascriptInterface
    public void scroll() {
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Returns the WebView to its top-left corner, for example after new question
                // content loads.
                fragment.webView.scrollTo(0, 0);
            }
        });
    }

    @JavascriptInterface
    public void setSelectedOptionsAndMarkQue(String[] selectedAns, boolean[] markQue) {
        // Replaces the fragment's answers and answeredFlags arrays as a whole; later writes at
        // answerCounter go into these arrays.
        fragment.answers = selectedAns;
        fragment.answeredFlags = markQue;
    }


    @JavascriptInterface
    public void setAnsStatusText(final String statusText, final String statusColor, final int statusCode, final String questionId) {

        try {
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    fragment.answerStatusView.setText(statusText);
                    fragment.answerStatusView.setTextColor(Color.parseColor(statusColor));
                    fragment.answerStatusView.setVisibility(View.VISIBLE);
                    // questionId must be numeric. A parse failure throws inside the Runnable,
                    // after the status text, colour and visibility are already set.
                    fragment.questionId = Long.parseLong(questionId);

                    // sectionLayout is shown only for an incorrect answer with status 3 in either
                    // of the two listed categories; otherwise it is hidden.
                    if (statusText.equalsIgnoreCase("Incorrect") && statusCode == 3 && (fragment.mainCatId.equalsIgnoreCase("107197") || fragment.mainCatId.equalsIgnoreCase("100240"))) {

                        fragment.sectionLayout.setVisibility(View.VISIBLE);
                    } else {
                        fragment.sectionLayout.setVisibility(View.GONE);
                    }
                }
            });

        } catch (Exception e) {
        }

    }

    @JavascriptInterface
    public void setQuesMark(boolean marked) {
        log("called setQuesMark" + marked);
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (marked) {
                    // markIcon is static on TestFragment. Both branches set white text, so only
                    // the background drawable shows whether the question is marked.
                    TestFragment.markIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
                    TestFragment.markIcon.setBackground(context.getResources().getDrawable(R.drawable.mark_qus));
                } else {
                    TestFragment.markIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
                    TestFragment.markIcon.setBackground(context.getResources().getDrawable(R.drawable.unmark_qus));
                }
            }
        });

    }


    @JavascriptInterface
    public void insertAns(String ans) {
        // Stores the raw answer without scoring it; answerStates at this index is left as it was.
        fragment.answers[fragment.answerCounter] = ans;
        fragment.saveQuestionState(fragment.answerCounter);
    }

    @JavascriptInterface
    public void showToast(String toast) {
        if (this.toast != null) {
            this.toast.cancel();
        }

        // Each toast is centred and shown for the long duration.
        this.toast = Toast.makeText(context, toast, Toast.LENGTH_LONG);
        this.toast.setGravity(Gravity.CENTER, 0, 0);
        this.toast.show();
    }

    // The test page reaches the test screen's own steps through the methods below.
    @JavascriptInterface
    public void markQuestionVisited(final int questionId, final int sectionNo, final int ansCount) {
        // Forwards to the fragment on the UI thread; the values are final so the lambda can
        // capture them.
        fragment.getActivity().runOnUiThread(() -> fragment.markQuestionVisited(questionId, sectionNo, ansCount));
    }

    @JavascriptInterface
    public int saveScoreNew(String answer, boolean marked, String question, int time) {
        // Runs synchronously on the calling thread so the fragment's int result can be returned to
        // the page.
        return fragment.saveScoreNew(answer, marked, question, time);
    }

    @JavascriptInterface
    public boolean saveTestInfo(int sections, int questions, int totalScore, int attempted, int correct, float score) {
        // Also synchronous; returns the fragment's boolean result to the page.
        return fragment.saveTestInfo(sections, questions, totalScore, attempted, correct, score);
    }

    /**
     * rows is a JSON array with one object per question: no, id, given, correct, section, time and
     * marked, the parallel arrays saveTestDetails takes.
     */
    @JavascriptInterface
    public void saveTestDetails(String rows) {
        try {
            // getInt and getString throw when a key is missing or has the wrong type. The catch
            // then logs it and nothing is saved. Example: a one-element array gives count 1 and
            // seven length-1 arrays.
            JSONArray array = new JSONArray(rows);
            final int count = array.length();
            final int[] numbers = new int[count], sections = new int[count], times = new int[count];
            final String[] ids = new String[count], given = new String[count], correct = new String[count], marked = new String[count];
            for (int i = 0; i < count; i++) {
                JSONObject row = array.getJSONObject(i);
                numbers[i] = row.getInt("no");
                ids[i] = row.getString("id");
                given[i] = row.getString("given");
                correct[i] = row.getString("correct");
                sections[i] = row.getInt("section");
                times[i] = row.getInt("time");
                marked[i] = row.getString("marked");
            }
            // All arrays are filled before posting, so the UI thread gets complete data; they are
            // final for the lambda.
            fragment.getActivity().runOnUiThread(() -> fragment.saveTestDetails(count, numbers, ids, given, correct, sections, times, marked));
        } catch (Exception e) {
            log("saveTestDetails " + e);
        }
    }

    @JavascriptInterface
    public int questionsBeforeSection(int section) {
        // Returns the fragment's count straight to the page, on the calling thread.
        return fragment.questionsBeforeSection(section);
    }

    @JavascriptInterface
    public void setTotalQuestions(int section) {
        // Passes the page's int to the fragment on the calling thread, without runOnUiThread.
        fragment.setTotalQuestions(section);
    }

    @JavascriptInterface
    public void submitTest() {
        // The method reference runs the fragment's submitTest on the UI thread.
        fragment.getActivity().runOnUiThread(fragment::submitTest);
    }

    @JavascriptInterface
    public void loadAudioTest(final String question) {
        // The question string is final so the posted lambda can capture it.
        fragment.getActivity().runOnUiThread(() -> fragment.loadAudioTest(question));
    }

    @JavascriptInterface
    public void startTenMinuteTimer(final String section) {
        // The section string is captured by the lambda and passed through to the fragment's timer
        // start.
        fragment.getActivity().runOnUiThread(() -> fragment.startTenMinuteTimer(section));
    }

    @JavascriptInterface
    public void startTwentyMinuteTimer(final String section) {
        // Same pattern as startTenMinuteTimer, but forwards to the twenty-minute timer.
        fragment.getActivity().runOnUiThread(() -> fragment.startTwentyMinuteTimer(section));
    }
}
