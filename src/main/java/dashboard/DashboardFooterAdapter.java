/*
 * Renders dashboard footer rows from a list of AnswerItem, each row taking one of two card layouts
 * chosen by its type. Type "1" rows show a colored card holding a nested list of SectionTest
 * entries and an underlined View All link that opens a feature dialog. Any other type shows a
 * second card with its message split over two text lines. The nested InnerTestAdapter labels each
 * test's action button from its lock, subjective, phase, status and taken-id fields and from local
 * database rows. Its openTest sends a tap to one of several activities with matching extras, and
 * both steps read the current user's id from PrefsHelper.
 */
package dashboard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.New_B2B_Dashbord.B2bDashboard;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.analytics.GeneralAnalysis;
import com.pelriTro.android.gtaMyTestPrep.classes.TestPhasesTabs;
import com.pelriTro.android.gtaMyTestPrep.classes.TestPlatformWebView;
import com.pelriTro.android.gtaMyTestPrep.testplatform.TestInfo;
import com.pelriTro.android.gtaMyTestPrep.testplatform.TestPlatform;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import model.AnswerItem;
import prefs.PrefsHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DashboardFooterAdapter extends RecyclerView.Adapter<DashboardFooterAdapter.FooterViewHolder> {

    /**
     * The list is kept by reference, so getItemCount and each bind read its current contents;
     * changes the caller makes appear only when the RecyclerView rebinds.
     */
    List<AnswerItem> items;
    public DashboardFooterAdapter(List<AnswerItem> items) {
        this.items = items;
    }

    /**
     * Holders are recycled between rows of both types, so each branch sets the visibility of card,
     * card2 and viewAllText itself. Color strings go through Color.parseColor, which accepts forms
     * such as "#RRGGBB" and throws IllegalArgumentException on anything it cannot parse.
     */
    @Override
    public void onBindViewHolder(FooterViewHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.card.setCardBackgroundColor(Color.parseColor(items.get(position).getColor()));
        holder.card2.setCardBackgroundColor(Color.parseColor(items.get(position).getColor()));
        holder.iconText.setText(items.get(position).getIcon());
        holder.nameText.setText( items.get(position).getName());
        if (items.get(position).getType().equals("1")) {
            holder.card.setVisibility(View.VISIBLE);
            holder.card2.setVisibility(View.GONE);
            holder.viewAllText.setVisibility(View.VISIBLE);
            holder.viewAllText.setText(Html.fromHtml("<u>View All</u>"));
            // A fresh inner adapter is built on every bind from this row's tests and its name; the
            // name reaches openTest as its first argument.
            DashboardFooterAdapter.FooterViewHolder.InnerTestAdapter
                    adapter = new DashboardFooterAdapter.FooterViewHolder.InnerTestAdapter(
                    items.get(position).getTests(),
                    items.get(position).getName());

            // The nested list gets a vertical LinearLayoutManager on each bind, and
            // setHasFixedSize tells it that content changes won't alter its own size.
            holder.innerRecycler.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
            holder.innerRecycler.setHasFixedSize(true);
            holder.innerRecycler.setAdapter(adapter);

            // The listener reads items at the position captured when this row was bound, and
            // passes the whole footer list, not only this row, to the dialog.
            holder.viewAllText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new B2bDashboard object is created just to call showFeatureDialog, handing
                    // it the row name, the list, the row's context and a newly made Dialog.
                    B2bDashboard m = new B2bDashboard();
                    m.showFeatureDialog(items.get(position).getName(), items, holder.itemView.getContext(), new Dialog(holder.itemView.getContext()));
                }
            });

        } else {
            // The else branch hides viewAllText; the type "1" branch sets it back to VISIBLE.
            holder.viewAllText.setVisibility(View.GONE);
            String message = items.get(position).getMessage();
            // The regex is a character class, so the message is cut at every slash or caret; "Well
            // done/Keep going" gives two parts shown one per line, while "a/b/c" gives three and
            // falls to the else branch.
            String[] parts = message.split("[//^]");
            if (parts.length == 2) {
                holder.msg1.setText(parts[0]);
                holder.msg2.setText(parts[1]);
            } else {
                // With no separator, or with more than one, the full message is shown on both
                // lines.
                holder.msg1.setText(items.get(position).getMessage());
                holder.msg2.setText(items.get(position).getMessage());
            }
            // card2 is shown and card hidden here, the reverse of the type "1" branch.
            holder.card2.setVisibility(View.VISIBLE);
            holder.card.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public FooterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the returned view itself; passing the
        // parent still applies the layout params from the XML.
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.new_dashbord_footer_rc_item, parent, false);

        return new FooterViewHolder(root);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the footer row's child views once per inflated row so later binds can reuse them.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        RecyclerView innerRecycler;
        TextView viewAllText, nameText, iconText;
        CardView card, card2;
        TextView msg1, msg2;

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
            this.innerRecycler = itemView.findViewById(R.id.inner_footer_rc);
            this.viewAllText = itemView.findViewById(R.id.view_all_tabs);
            this.nameText = itemView.findViewById(R.id.name);
            this.iconText = itemView.findViewById(R.id.icon);
            this.card = itemView.findViewById(R.id.card);
            this.card2 = itemView.findViewById(R.id.card2);
            this.msg1 = itemView.findViewById(R.id.msg1);
            this.msg2 = itemView.findViewById(R.id.msg2);
        }

        /**
         * Lists the tests of one footer row, each with title, question count and duration, date
         * and an action button whose label and target screen depend on the test's state.
         */
        public static class InnerTestAdapter extends RecyclerView.Adapter<InnerTestAdapter.InnerTestViewHolder> {

            /**
             * The footer row's name, passed to openTest as mainCatName.
             */
            private String testName;
            List<AnswerItem.SectionTest> items;

            public InnerTestAdapter(
                    List<AnswerItem.SectionTest> items,
                    String test_name) {
                this.items = items;
                this.testName = test_name;
            }

            @NonNull
            @Override
            public InnerTestAdapter.InnerTestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View root = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.new_dashbord_inner_rc_data, parent, false);

                return new InnerTestAdapter.InnerTestViewHolder(root);
            }

            @Override
            public void onBindViewHolder(@NonNull final InnerTestAdapter.InnerTestViewHolder holder, @SuppressLint("RecyclerView") final int i) {
                // Subjective tests (flag "1") get " (Subjective)" appended to the title.
                holder.titleText.setText(items.get(i).getIsSubjective().equals("1") ? items.get(i).getTestName() + " (Subjective)" : items.get(i).getTestName());
                // A test with 25 questions and 30 minutes reads "25 Ques | 30 Mins".
                holder.questionTimeText.setText(items.get(i).getQueCount() + " Ques | " + items.get(i).getDuration() + " Mins");
                holder.dateText.setText(" " + items.get(i).getDate());

                //set button text
                holder.takeTestButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTextSize);
                // Some subjective states in updateButton call setTextSize(10), which is in sp. The
                // reset just above restores the pixel size captured at inflation, so a recycled
                // button doesn't keep the smaller text. Every path in updateButton also sets
                // visibility, so a hidden button is shown again when needed.
                updateButton(holder.itemView.getContext(), i, items, holder.takeTestButton);

                // The click uses the index i captured at bind time and goes through
                // onItemButtonClick to openTest.
                holder.takeTestButton.setOnClickListener(view -> {
                    onItemButtonClick(i, holder, view);
                });
            }

            @Override
            public int getItemCount() {
                return items.size();
            }

            public static class InnerTestViewHolder extends RecyclerView.ViewHolder {

                private TextView titleText;
                private TextView questionTimeText;
                private TextView dateText;
                private Button takeTestButton;
                /**
                 * Read once from the freshly inflated button, so it holds the layout's size in
                 * pixels before any bind changes it.
                 */
                private final float defaultTextSize;

                public InnerTestViewHolder(@NonNull View itemView) {

                    super(itemView);
                    titleText = itemView.findViewById(R.id.title);
                    questionTimeText = itemView.findViewById(R.id.qus_time);
                    dateText = itemView.findViewById(R.id.date_time);
                    takeTestButton = itemView.findViewById(R.id.take_test);
                    defaultTextSize = takeTestButton.getTextSize();
                }
            }

            /**
             * Forwards the adapter's own row name and test list, with the clicked position, to
             * openTest.
             */
            private void onItemButtonClick(int position, InnerTestAdapter.InnerTestViewHolder holder, View view) {

                openTest(testName, position, items, holder.itemView.getContext());
            }

            /**
             * Checks run in a fixed order: status 0 hides the button, then a locked test shows the
             * lock icon. Subjective tests are then labelled by phase and by whether the question
             * paper file exists. Other tests show Analysis or Scorecard when ttakenId is not "0",
             * else Resume when a resume_test row exists for this test and user, else Take Test.
             */
            private void updateButton(Context context, int i, List<AnswerItem.SectionTest> mydata, Button button) {

                // A status of 0 hides the button
                if ((mydata.get(i).getStatus() != 0)) {
                    //Condition for check locked and unlocked
                    if (mydata.get(i).getIsLocked().equals("1")) {
                        // Only the locked branch applies a font here, for the icon text resource
                        // set below.
                        CommonUtil.applyFont(context, button, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CATEGORY_FONT, Typeface.NORMAL);
                        button.setVisibility(View.VISIBLE);
                        button.setBackgroundResource(R.drawable.new_dashbord_result_awaited);
                        button.setCompoundDrawablePadding(0);

                        button.setText(R.string.new_dasbord_lock_icon);

                    } else {
                        //Subjective Condition Check
                        if (mydata.get(i).getIsSubjective().equals("1")) {
                            // The path is the user's base folder from buildFilePath plus
                            // "/TestUpload/QuePapers/Ques_Paper_" and the test id, so test id 42
                            // gives ".../TestUpload/QuePapers/Ques_Paper_42.pdf"; openTest builds
                            // the same path, and the two must match.
                            File paperFile = new File(CommonUtil.buildFilePath(
                                    context,
                                    PrefsHelper.getString(context, "user_id"), "")
                                    + "/TestUpload/QuePapers/Ques_Paper_" + mydata.get(i).getTestId() +
                                    ".pdf");

                            // Phases are compared trimmed and ignoring case, so " take test "
                            // matches. In the Take Test phase, a missing paper gives Download and
                            // an existing one gives Upload Sheets.
                            if (mydata.get(i).getPhase().trim().equalsIgnoreCase("Take Test") &&
                                    !paperFile.exists()) {
                                button.setVisibility(View.VISIBLE);
                                button.setBackgroundResource(R.drawable.new_dashbord_take_test);
                                button.setText("Download");

                            } else if (mydata.get(i).getPhase().trim().equalsIgnoreCase("Take Test") &&
                                    paperFile.exists()) {
                                //Take Test
                                button.setVisibility(View.VISIBLE);
                                button.setBackgroundResource(R.drawable.new_dashbord_take_test);
                                button.setText("Upload Sheets");
                                button.setTextSize(10);

                            } else if (mydata.get(i).getPhase().trim().equalsIgnoreCase("Solutions Available")) {
                                // The Solutions Available phase is labelled Result Awaited on the
                                // awaited background.
                                button.setVisibility(View.VISIBLE);
                                button.setBackgroundResource(R.drawable.new_dashbord_result_awaited);
                                button.setText("Result Awaited");
                                button.setTextSize(10);

                            } else if (mydata.get(i).getPhase().trim().equalsIgnoreCase("Result Available")) {
                                button.setBackgroundResource(R.drawable.new_dashbord_analysis);
                                button.setVisibility(View.VISIBLE);
                                button.setText("Result Available");
                                button.setTextSize(10);
                            } else {
                                // Any other phase, including a blank one, hides the button.
                                button.setVisibility(View.GONE);
                            }
                        } else {
                            //Set text of button
                            if (!mydata.get(i).getTtakenId().equals("0")) {
                                // A ttakenId other than "0" marks a taken test, which gets the
                                // analysis background.
                                button.setVisibility(View.VISIBLE);
                                button.setBackgroundResource(R.drawable.new_dashbord_analysis);
                                // The test type is compared ignoring case, so "challenge" also
                                // gives Scorecard.
                                button.setText((mydata.get(i).getTestType().equalsIgnoreCase("Challenge") ? "Scorecard" : "Analysis"));
                            } else {
                                //Check test started or resume
                                if (CommonUtil.getDatabase(context).getCount(
                                        "resume_test",
                                        "test_id = " + DatabaseUtils.sqlEscapeString(mydata.get(i).getTestId()) + " AND user_id = "
                                                + DatabaseUtils.sqlEscapeString(PrefsHelper.getString(context, "user_id"))) > 0) {
                                    // The Resume branch uses the take test background.
                                    button.setVisibility(View.VISIBLE);
                                    button.setBackgroundResource(R.drawable.new_dashbord_take_test);
                                    button.setText("Resume");
                                } else {
                                    // No resume_test row matched the quoted test id and user id,
                                    // so the default Take Test label is used.
                                    button.setVisibility(View.VISIBLE);
                                    button.setBackgroundResource(R.drawable.new_dashbord_take_test);
                                    button.setText("Take Test");
                                }
                            }
                        }
                    }
                } else {
                    // Reached only when the status is 0.
                    button.setVisibility(View.GONE);
                }
            }

            /**
             * Locked tests only show the unlock_test dialog, subjective tests open TestPhasesTabs,
             * and tests whose handle is "0" open TestPlatformWebView on their link. The rest open
             * TestPlatform to resume when a resume_test row exists, GeneralAnalysis when ttakenId
             * is not "0", or TestInfo to start. Resume rows are checked before ttakenId here, the
             * reverse of updateButton's order.
             */
            public void openTest(String mainCatName, int pos, final List<AnswerItem.SectionTest> mydata, final Context ctx) {
                // Set only in the final branch, from the resume_test row count for this test and
                // user.
                int resumeCount;
                if (mydata.get(pos).getIsLocked().equals("1")) {
                    // Check locked or unlocked
                    CommonUtil.showSimpleDialog(ctx, "", ctx.getResources().getString(R.string.unlock_test));
                } else if (mydata.get(pos).getIsSubjective().equals("1")) {
                    // Same file path as in updateButton; only its existence is used, to fill
                    // phase1.
                    File paperFile = new File(
                            CommonUtil.buildFilePath(
                                    ctx,
                                    PrefsHelper.getString(ctx, "user_id"), "")
                                    + "/TestUpload/QuePapers/Ques_Paper_" + mydata.get(pos).getTestId() + ".pdf");
                    Intent tabs = new Intent(ctx, TestPhasesTabs.class);
                    // test_id and lot_id are sent as ints, so both must hold numeric strings or
                    // Integer.parseInt throws NumberFormatException.
                    tabs.putExtra("test_id", Integer.parseInt(mydata.get(pos).getTestId()));
                    tabs.putExtra("test_name", mydata.get(pos).getTestName());
                    tabs.putExtra("que_count", mydata.get(pos).getQueCount());
                    tabs.putExtra("phase", mydata.get(pos).getPhase());
                    // && binds tighter than ?:, so phase1 is "uploaded" only when the trimmed
                    // phase is Take Test and the paper exists; otherwise it repeats the raw phase.
                    tabs.putExtra("phase1", mydata.get(pos).getPhase().trim().equalsIgnoreCase("Take Test") &&
                            paperFile.exists() ? "uploaded" : mydata.get(pos).getPhase());
                    tabs.putExtra("lot_id", Integer.parseInt(mydata.get(pos).getLotId()));
                    ctx.startActivity(tabs);
                } else if (mydata.get(pos).getHandle().equals("0")) {

                    Intent intent = new Intent(ctx, TestPlatformWebView.class);
                    // is_header is parsed to an int and so must be numeric.
                    intent.putExtra("is_header", Integer.parseInt(mydata.get(pos).getIsHeader()));
                    intent.putExtra("link", mydata.get(pos).getLink());
                    intent.putExtra("header_text", mydata.get(pos).getTestName());


                    ctx.startActivity(intent);
                } else {

                    // sqlEscapeString wraps each value in single quotes and doubles any quote
                    // inside, so ids are embedded as SQL string literals; this count matches
                    // test_id with like, while the ttakenId lookup below uses =.
                    resumeCount = CommonUtil.getDatabase(ctx).getCount("resume_test",
                            "test_id like " + DatabaseUtils.sqlEscapeString(mydata.get(pos).getTestId())
                                    + " AND user_id = " + DatabaseUtils.sqlEscapeString(PrefsHelper.getString(ctx, "user_id")));

                    if ((resumeCount) > 0) {

                        // Look up the saved language and ttakenId
                        String testLan = CommonUtil.getDatabase(ctx).getValue("resume_test",
                                "language", "test_id like " + DatabaseUtils.sqlEscapeString(mydata.get(pos).getTestId())
                                        + " AND user_id = " + DatabaseUtils.sqlEscapeString(PrefsHelper.getString(ctx, "user_id")));
                        // The taken id for the resume comes from ttaken_table for the same test
                        // and user, not from the list item.
                        String ttaken_id = CommonUtil.getDatabase(ctx).getValue("ttaken_table",
                                "ttakenId", "test_id = " + DatabaseUtils.sqlEscapeString(mydata.get(pos).getTestId())
                                        + " AND user_id = " + DatabaseUtils.sqlEscapeString(PrefsHelper.getString(ctx, "user_id")));

                        // Resuming sends btn "Resume", boolFlag and module true, and
                        // no_entry_in_database false.
                        Intent d = new Intent(ctx, TestPlatform.class);
                        d.putExtra("ttakenId", ttaken_id);
                        d.putExtra("btn", "Resume");
                        d.putExtra("testattempted", "");
                        // languageFlag is true only when the saved language is "english" ignoring
                        // case; a null result from getValue gives false.
                        d.putExtra("languageFlag", ("english".equalsIgnoreCase(testLan)));
                        d.putExtra("main_cat_id", mydata.get(pos).getMainCatId());
                        d.putExtra("main_cat_name", mydata.get(pos).getMainCatName());
                        d.putExtra("test_id", "" + mydata.get(pos).getTestId());
                        d.putExtra("boolFlag", true);
                        d.putExtra("module", true);
                        d.putExtra("no_entry_in_database", false);
                        d.putExtra("test_name", mydata.get(pos).getTestName());
                        d.putExtra("isMock", mydata.get(pos).getIsMock());
                        d.putExtra("lang", mydata.get(pos).getLang());

                        // The resume screen gets today's date as a short English month, day, comma
                        // and four-digit year whatever the device locale; the analysis branch
                        // below passes the item's own date instead.
                        SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH);
                        String date = sdf.format(new Date());
                        d.putExtra("date", date);

                        ctx.startActivity(d);
                    } else if (!mydata.get(pos).getTtakenId().equals("0")) {
                        // Reached only with no resume row and a ttakenId other than "0".
                        Intent intent = new Intent(ctx, GeneralAnalysis.class);
                        intent.putExtra("test_id", mydata.get(pos).getTestId());
                        intent.putExtra("ttakenId", mydata.get(pos).getTtakenId());
                        intent.putExtra("boolFlag", false);
                        intent.putExtra("testattempted", "");
                        intent.putExtra("main_cat_id", mydata.get(pos).getMainCatId());
                        intent.putExtra("main_cat_name", mydata.get(pos).getMainCatName());
                        intent.putExtra("lang", mydata.get(pos).getLang());

                        int test_json_count = CommonUtil.getDatabase(ctx).getCount("test_json",
                                "test_id = " + DatabaseUtils.sqlEscapeString(mydata.get(pos).getTestId()) + " AND user_id = " + DatabaseUtils.sqlEscapeString(PrefsHelper.getString(ctx, "user_id")));

                        // no_entry_in_database is true when no test_json row exists for this test
                        // and user.
                        if (test_json_count <= 0) {
                            intent.putExtra("no_entry_in_database", true);
                        } else {
                            intent.putExtra("no_entry_in_database", false);
                        }

                        // Sectional analysis is enabled only with more than one section: "3" gives
                        // true, "1" gives false, and a non-numeric count throws
                        // NumberFormatException.
                        intent.putExtra("show_sectional_analysis", (Integer.parseInt(mydata.get(pos).getSectionCount()) > 1));
                        intent.putExtra("test_name", mydata.get(pos).getTestName());

                        intent.putExtra("date", mydata.get(pos).getDate());
                        intent.putExtra("isMock", mydata.get(pos).getIsMock());
                        intent.putExtra("lang", mydata.get(pos).getLang());
                        intent.putExtra("test_id", "" + mydata.get(pos).getTestId());
                        ctx.startActivity(intent);
                    } else if (mydata.get(pos).getTtakenId().equals("0")) {

                        // Reached with no resume row and ttakenId "0"; TestInfo opens with btn
                        // "Start" and also gets the handle value.
                        Intent d = new Intent(ctx, TestInfo.class);
                        d.putExtra("btn", "Start");
                        d.putExtra("test_id", "" + mydata.get(pos).getTestId());
                        d.putExtra("lang", mydata.get(pos).getLang());
                        d.putExtra("isMock", mydata.get(pos).getIsMock());
                        d.putExtra("module", true);
                        d.putExtra("main_cat_id", mydata.get(pos).getMainCatId());
                        d.putExtra("ttakenId", mydata.get(pos).getTtakenId());
                        d.putExtra("handle", mydata.get(pos).getHandle());

                        ctx.startActivity(d);
                    }
                }
            }
        }

    }

}
