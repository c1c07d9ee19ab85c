/*
 * Runs a timed test screen: it loads the questions for a test from the server, pages through them
 * in a ViewPager backed by TestAdapter, and keeps the "attempted/total", "question/total" and
 * category labels in step with the current page. A countdown started in onCreate ends in a forced
 * submit dialog. Submitting first saves every answer, then requests a rank, then opens
 * TestResultActivity with request code 2. That result screen can send the user back here in
 * solutions mode. Nearly every handler reads the adapter field, which stays null until the
 * question list has been parsed.
 */
package co.lorrefen.study.trend1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.viewpager.widget.ViewPager;

import co.lorrefen.study.trend1.adapter.TestAdapter;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Categories, timer and the question pager share one index space: each category owns a consecutive
 * block of adapter positions whose start is the sum of the question counts of all categories
 * before it.
 */
public class TestActivity extends BaseActivity {
    ViewPager viewPager;
    TextView textViewQuestionNumberStatus, selectedCourseTextView, textViewStatus, timerTextView;
    private TextView headerSubmitTestNowButton;
    LinearLayout subjectMenuLinearLayout;
    TestAdapter adapter;
    CountDownTimer countDownTimer;
    /**
     * Ordered category list from the starting intent; each entry's getQuestionsNo() gives the size
     * of its block of questions, and submitTest writes per-category correct and wrong counts back
     * into these same objects before passing the list on to the result screen.
     */
    List<TestCategoryDetail> testCategoryDetailList;
    ImageView dropImageView;
    /**
     * Passed unchanged from the starting intent to TestAdapter; supportNegativeMarking and
     * negativeMark are also forwarded to the result screen.
     */
    private String supportAdvance, supportNegativeMarking;
    private float negativeMark;
    /**
     * Every category entry in the popup gets the same group and item id, so clicks are told apart
     * by their title text, not by id.
     */
    private static final int SUBJECT_MENU_GROUP = Menu.NONE;
    private static final int SUBJECT_MENU_ITEM = Menu.FIRST;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // Kept hidden until the question request succeeds, so the pager and buttons are not shown
        // before there is data.
        final RelativeLayout mainContent = findViewById(R.id.mainContent);
        mainContent.setVisibility(View.GONE);
        viewPager = findViewById(R.id.viewPager);
        LinearLayout backButton = findViewById(R.id.backButton);
        LinearLayout nextButton = findViewById(R.id.nextButton);
        timerTextView = findViewById(R.id.timerTextView);
        textViewQuestionNumberStatus = findViewById(R.id.textViewQuestionNumberStatus);
        textViewStatus = findViewById(R.id.textViewStatus);
        dropImageView = findViewById(R.id.dropImageView);
        selectedCourseTextView = findViewById(R.id.selectedCourseTextView);
        subjectMenuLinearLayout = findViewById(R.id.subjectMenuLinearLayout);
        headerSubmitTestNowButton = findViewById(R.id.headerSubmitTestNowButton);
        // Shown here and hidden again only by viewSolutions.
        headerSubmitTestNowButton.setVisibility(View.VISIBLE);
        final LinearLayout resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        final TextView resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
        // Hidden until the question request reports an error message.
        resultNotFoundLinearLayout.setVisibility(View.GONE);

        // Expects the starting intent to carry extras, since getExtras() is used without a check;
        // the category list is read through a raw cast.
        testCategoryDetailList = (List) getIntent().getExtras().getSerializable("categoryList");
        supportAdvance = getIntent().getStringExtra("supportAdvance");
        supportNegativeMarking = getIntent().getStringExtra("supportNegativeMarking");
        // A missing negativeMark extra becomes 0.
        negativeMark = getIntent().getFloatExtra("negativeMark", 0);

        // Cleared first, so the label stays empty when the category list is null or empty;
        // otherwise createSubjectMenu puts the first category's name here.
        selectedCourseTextView.setText("");
        createSubjectMenu();

        // Starts before the questions arrive; onFinish guards against the adapter still being
        // null.
        startTimer();

        // on questions item onpage change listener
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int positionCurrent, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Builds the cumulative end index of each category, e.g. counts 10, 5 and 8 give
                // ends 10, 15 and 23.
                int[] categoryEnds = new int[testCategoryDetailList.size()];
                for (int i = 0; i < testCategoryDetailList.size(); i++) {
                    int categoryEnd = 0;
                    for (int j = i; j >= 0; j--) {
                        categoryEnd = categoryEnd + testCategoryDetailList.get(j).getQuestionsNo();
                    }
                    categoryEnds[i] = categoryEnd;
                }
                // Finds the category whose range [previous end, own end) holds the selected
                // position; with the ends above, position 12 lies in [10, 15) and selects the
                // second category. A position past the last end leaves the label unchanged.
                for (int i = 0; i < categoryEnds.length; i++) {
                    int categoryStart = 0;
                    if (i == 0) {
                        categoryStart = 0;
                    } else {
                        categoryStart = categoryEnds[i - 1];
                    }
                    // The break leaves only this inner scan, but the ranges do not overlap, so at
                    // most one category matches when the counts are not negative.
                    for (int j = categoryStart; j < categoryEnds[i]; j++) {
                        if (j == position) {
                            selectedCourseTextView.setText(testCategoryDetailList.get(i).getCategory());
                            break;
                        }
                    }
                }

                // Pager positions are zero-based, so page 0 is shown as question 1.
                updateQuestionNavigationText(position + 1, adapter.getCount());
                // Flags the newly selected question as attempted when it holds a non-empty answer
                // but is not yet flagged; notifyDataSetChanged runs only when that flag changes.
                if (!adapter.testDetailList.get(position).isAttempt() && adapter.testDetailList.get(position).getUserAnswer() != null && !"".equals(adapter.testDetailList.get(position).getUserAnswer())) {
                    adapter.testDetailList.get(position).setAttempt(true);
                    adapter.notifyDataSetChanged();
                }

                // Refreshed after the flag above so the count includes it.
                updateAttemptText(adapter.getAttemptCount(), adapter.getCount());
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // back button listener
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AnimationUtil.animate(context, v);
                // On the first page nothing moves, but the attempted count is still refreshed.
                int prevViewItemPosition = viewPager.getCurrentItem() - 1;
                if (prevViewItemPosition >= 0) {
                    viewPager.setCurrentItem(prevViewItemPosition);
                }
                updateAttemptText(adapter.getAttemptCount(), adapter.getCount());
            }
        });

        // next button listener
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AnimationUtil.animate(context, v);
                // Flags the current question before leaving it, so an answer picked on this page
                // is counted even though its page is never selected again.
                if (!adapter.testDetailList.get(viewPager.getCurrentItem()).isAttempt() && adapter.testDetailList.get(viewPager.getCurrentItem()).getUserAnswer() != null && !"".equals(adapter.testDetailList.get(viewPager.getCurrentItem()).getUserAnswer())) {
                    adapter.testDetailList.get(viewPager.getCurrentItem()).setAttempt(true);
                }
                int nextViewItemPosition = viewPager.getCurrentItem() + 1;
                // On the last page Next opens the submit dialog instead of moving; in solutions
                // mode it does nothing there.
                if (nextViewItemPosition != adapter.getCount()) {
                    viewPager.setCurrentItem(nextViewItemPosition);
                } else {
                    if (!adapter.isViewSolutionMode) {
                        submitDialog();
                    }
                }
                updateAttemptText(adapter.getAttemptCount(), adapter.getCount());
            }
        });

        // submit test
        headerSubmitTestNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Nothing to submit until the questions have loaded.
                if (adapter != null) {
                    submitDialog();
                }
            }
        });

        // load test questions from server
        new RunApi(this).post(new UserFunction().onlineTest(getIntent().getExtras().getString("testId", ""), new AppManager(context).getUserId()), new ApiCallback() {
            @Override
            public void onSuccess(final JSONObject jsonObject) {
                // Content is shown on any success, even when the array turns out empty; in that
                // case no adapter is created and every adapter-guarded action stays disabled.
                mainContent.setVisibility(View.VISIBLE);
                try {
                    // getJSONArray and each getString below throw JSONException when a key is
                    // missing. That lands in the catch, abandons the whole list, and leaves the
                    // adapter null.
                    JSONArray jsonArray = jsonObject.getJSONArray("onlineTest");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        List<TestDetail> testDetailList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = (JSONObject) jsonArray.get(i);
                            TestDetail testDetail = new TestDetail();
                            testDetail.setQuestionId(obj.getString("questionId"));
                            testDetail.setTestId(obj.getString("testId"));
                            testDetail.setQuestion(obj.getString("question"));
                            testDetail.setOptionA(obj.getString("optionA"));
                            testDetail.setOptionB(obj.getString("optionB"));
                            testDetail.setOptionC(obj.getString("optionC"));
                            testDetail.setOptionD(obj.getString("optionD"));
                            testDetail.setOptionE(obj.getString("optionE"));
                            testDetail.setQuestionImg(obj.getString("questionImg"));
                            testDetail.setOptionAImg(obj.getString("optionAImg"));
                            testDetail.setOptionBImg(obj.getString("optionBImg"));
                            testDetail.setOptionCImg(obj.getString("optionCImg"));
                            testDetail.setOptionDImg(obj.getString("optionDImg"));
                            testDetail.setOptionEImg(obj.getString("optionEImg"));
                            testDetail.setAnswer(obj.getString("answer"));
                            testDetail.setSolution(obj.getString("solution"));
                            testDetail.setSolutionImg(obj.getString("solutionImg"));
                            testDetail.setUserAnswer(obj.getString("userAnswer"));
                            // A question that comes back from the server with a saved user answer
                            // starts out flagged as attempted, so a resumed test keeps its count.
                            testDetail.setAttempt(ObjectUtil.notNull(testDetail.getUserAnswer()));
                            testDetailList.add(testDetail);
                        }
                        // The only place the adapter is assigned; every listener, the timer and
                        // the dialogs read this field.
                        adapter = new TestAdapter(TestActivity.this, testDetailList, supportAdvance, supportNegativeMarking, negativeMark);
                        viewPager.setAdapter(adapter);

                        // Solutions click from test result
                        if (getIntent().getBooleanExtra("isViewSolutions", false)) {
                            viewSolutions();
                        }

                        // Sets the first page's counters 100 ms after the adapter is attached,
                        // showing question 1 of the total.
                        new Handler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        updateAttemptText(adapter.getAttemptCount(), adapter.getCount());
                                        updateQuestionNavigationText(1, adapter.getCount());
                                    }
                                }, 100);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(final Context context, final String message) {
                // The error text is shown while the main content stays hidden.
                resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                resultNotFoundTextView.setText(message);
            }
        });

        // subjectMenuLinearLayout click listener
        subjectMenuLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                showSubjectMenu();
            }
        });
    }

    /**
     * Only sets the label to the first category; the popup itself is built fresh on each click by
     * showSubjectMenu.
     */
    private void createSubjectMenu() {
        if (testCategoryDetailList != null && testCategoryDetailList.size() > 0) {
            selectedCourseTextView.setText(testCategoryDetailList.get(0).getCategory());
        }
    }

    /**
     * Rotates the drop arrow to 180 degrees while the popup is open and back to 0 when it is
     * dismissed; nothing happens without categories.
     */
    private void showSubjectMenu() {
        if (testCategoryDetailList != null && testCategoryDetailList.size() > 0) {
            dropImageView.animate().rotation(180).start();
            PopupMenu popupMenu = new PopupMenu(TestActivity.this, subjectMenuLinearLayout);
            for (int i = 0; i < testCategoryDetailList.size(); i++) {
                // The order argument i keeps the popup items in list order.
                popupMenu.getMenu().add(SUBJECT_MENU_GROUP, SUBJECT_MENU_ITEM, i, testCategoryDetailList.get(i).getCategory());
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    selectedCourseTextView.setText(menuItem.getTitle());
                    for (int i = 0; i < testCategoryDetailList.size(); i++) {
                        // Titles match case-insensitively and the loop does not stop at the first
                        // match, so when two categories share a name the later one's start
                        // position wins.
                        if (testCategoryDetailList.get(i).getCategory().equalsIgnoreCase(menuItem.getTitle().toString())) {
                            if (i == 0) {
                                viewPager.setCurrentItem(0);
                            } else {
                                // Jumps to the first question of the chosen category, e.g. counts
                                // 10, 5 and 8 with the third chosen give 10 + 5 = 15.
                                int categoryStart = 0;
                                for (int j = i - 1; j >= 0; j--) {
                                    categoryStart = categoryStart + testCategoryDetailList.get(j).getQuestionsNo();
                                }
                                viewPager.setCurrentItem(categoryStart);
                            }
                        }
                    }
                    return false;
                }
            });

            popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu popupMenu) {
                    dropImageView.animate().rotation(0).start();
                }
            });
            popupMenu.show();
        }
    }

    protected void updateAttemptText(final int attempt, final int noOfQuestion) {
        // Shows text such as "3/20" for 3 attempted out of 20.
        textViewStatus.setText(attempt + "" + "/" + noOfQuestion);
    }

    protected void updateQuestionNavigationText(final int currentQuestionNumber, final int noOfQuestion) {
        textViewQuestionNumberStatus.setText(currentQuestionNumber + "" + "/" + noOfQuestion);
    }

    private void startTimer() {
        // testTime is a whole number of minutes; when it fails ObjectUtil.notNull the timer runs
        // for 0 ms. Integer.parseInt throws NumberFormatException on text that is not a number.
        String time = getIntent().getExtras().getString("testTime");
        int testTimeInMinutes = 0;
        if (ObjectUtil.notNull(time)) {
            testTimeInMinutes = Integer.parseInt(time);
        }
        // Minutes become milliseconds in int arithmetic, e.g. 30 gives 1,800,000, with one tick
        // per second; values above 35,791 minutes exceed the int range.
        countDownTimer = new CountDownTimer(testTimeInMinutes * 60 * 1000, 1000) {
            @Override
            public void onTick(final long l) {
                // For l = 125,400 ms: sec = 125 % 60 = 5, min = (125,395 / 1000) / 60 = 2, shown
                // as "2:5" because seconds are not zero-padded.
                long sec = (l / 1000) % 60;
                long min = (((l - sec) / 1000) / 60);
                timerTextView.setText(min + ":" + sec);
            }

            @Override
            public void onFinish() {
                // The time-over dialog appears only during a loaded test that is not in solutions
                // mode and while the activity is not closing.
                if (adapter != null && !adapter.isViewSolutionMode && !isFinishing()) {
                    timerTextView.setText("Time Over");
                    final Dialog dialog = new Dialog(TestActivity.this, R.style.WideDialog);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.test_submit_dialog);
                    final TextView titleTextView = dialog.findViewById(R.id.titleTextView);
                    final TextView messageTextView = dialog.findViewById(R.id.messageTextView);
                    TextView cancel = dialog.findViewById(R.id.cancelButton);
                    TextView submit = dialog.findViewById(R.id.submitButton);
                    ImageView imageView = dialog.findViewById(R.id.imageView);
                    imageView.setVisibility(View.VISIBLE);
                    // With cancel hidden and setCancelable(false), submitting is the only way out
                    // of this dialog.
                    cancel.setVisibility(View.GONE);
                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            dialog.dismiss();
                            submitTest();
                        }
                    });

                    titleTextView.setText("Time Over!");
                    messageTextView.setText("Please submit test series");
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        // During a loaded test, Back offers to leave, which saves the answers and then finishes,
        // or to submit; before loading or in solutions mode a plain yes/no dialog asks whether to
        // leave.
        if (adapter != null && !adapter.isViewSolutionMode) {
            final Dialog dialog = new Dialog(TestActivity.this, R.style.WideDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.test_submit_dialog);
            final TextView titleTextView = dialog.findViewById(R.id.titleTextView);
            final TextView messageTextView = dialog.findViewById(R.id.messageTextView);
            TextView cancel = dialog.findViewById(R.id.cancelButton);
            TextView submit = dialog.findViewById(R.id.submitButton);
            ImageView imageView = dialog.findViewById(R.id.imageView);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.ic_report_problem_24);
            titleTextView.setText("Incomplete!");
            messageTextView.setText("Do you want to leave or submit test?");
            cancel.setText("LEAVE");
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                    // finish happens inside saveTest's success callback, so the screen closes only
                    // after the save succeeds.
                    saveTest(true, null);
                }
            });
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                    submitTest();
                }
            });
            dialog.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(TestActivity.this);
            builder.setMessage("Do you want to leave test series?")
                    .setCancelable(true)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            finish();
                        }
                    })

                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int id) {
                            dialogInterface.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * The dialog's title and message come from the layout as it stands, since neither is set here.
     * Cancel only dismisses it, while submit runs the full submit flow.
     */
    private void submitDialog() {
        final Dialog dialog = new Dialog(TestActivity.this, R.style.WideDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.test_submit_dialog);
        TextView cancel = dialog.findViewById(R.id.cancelButton);
        TextView submit = dialog.findViewById(R.id.submitButton);
        ImageView imageView = dialog.findViewById(R.id.imageView);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.ic_check_circle_outline_24);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
                submitTest();
            }
        });
        dialog.show();
    }

    private void submitTest() {
        // An answer chosen on the page on screen, or on a page swiped past, counts as well.
        for (TestDetail testDetail : adapter.testDetailList) {
            if (ObjectUtil.notNull(testDetail.getUserAnswer())) {
                testDetail.setAttempt(true);
            }
        }
        // Held in a final local so the rank request and the result screen both use this same
        // value.
        final float marks = adapter.getScore();

        // calculate subject wise result
        if (testCategoryDetailList != null) {
            // Each category's correct and wrong counts cover the adapter range [start, start +
            // count); with counts 10, 5 and 8 the ranges are [0,10), [10,15) and [15,23).
            for (int i = 0; i < testCategoryDetailList.size(); i++) {
                if (i == 0) {
                    testCategoryDetailList.get(i).setCorrect(adapter.getSubjectWiseResult(0, testCategoryDetailList.get(i).getQuestionsNo()));
                    testCategoryDetailList.get(i).setWrong(adapter.getSubjectWiseWrongResult(0, testCategoryDetailList.get(i).getQuestionsNo()));
                } else {
                    int categoryStart = 0;
                    for (int j = i - 1; j >= 0; j--) {
                        categoryStart = categoryStart + testCategoryDetailList.get(j).getQuestionsNo();
                    }
                    testCategoryDetailList.get(i).setCorrect(adapter.getSubjectWiseResult(categoryStart, testCategoryDetailList.get(i).getQuestionsNo() + categoryStart));
                    testCategoryDetailList.get(i).setWrong(adapter.getSubjectWiseWrongResult(categoryStart, testCategoryDetailList.get(i).getQuestionsNo() + categoryStart));
                }
            }
        }

        // The rank request runs only after the answers have been saved successfully.
        saveTest(false, new Runnable() {
            @Override
            public void run() {
                new RunApi(TestActivity.this).post(new UserFunction().saveTestRank(new AppManager(TestActivity.this).getUserId(), getIntent().getExtras().getString("testId"), marks), new ApiCallback() {
                    @Override
                    public void onSuccess(final JSONObject jsonObject) {
                        try {
                            String rank = jsonObject.getString("rank");
                            String totalParticipants = jsonObject.getString("totalParticipants");
                            Intent intent = new Intent(TestActivity.this, TestResultActivity.class);
                            intent.putExtra("totalQuestions", adapter.getCount());
                            intent.putExtra("marks", marks);
                            intent.putExtra("accuracy", Util.decimal2PlaceOnly(adapter.getAccuracy()));
                            intent.putExtra("totalParticipants", totalParticipants);
                            intent.putExtra("rank", rank);
                            intent.putExtra("attempt", adapter.getAttemptCount());
                            intent.putExtra("correct", adapter.getCorrectCount());
                            intent.putExtra("wrong", adapter.getWrongCount());
                            intent.putExtra("categoryList", (Serializable) testCategoryDetailList);
                            intent.putExtra("testId", getIntent().getExtras().getString("testId"));
                            intent.putExtra("supportNegativeMarking", supportNegativeMarking);
                            intent.putExtra("negativeMark", negativeMark);
                            // The timer is stopped only once the rank has arrived; request code 2
                            // is the one onActivityResult acts on.
                            countDownTimer.cancel();
                            startActivityForResult(intent, 2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends every question's id, stored answer and user answer as indexed form fields such as
     * test[0][userAns]; an answer failing ObjectUtil.notNull is sent as an empty string. Needs a
     * non-null adapter, which every caller has. Only onSuccess is handled, so finishing and the
     * runnable happen only after a successful save.
     */
    private void saveTest(final boolean isRedirectToDashboard, final Runnable runnable) {
        Map<String, String> parameters = new UserFunction().saveTest(new AppManager(this).getUserId(), getIntent().getExtras().getString("testId"));
        for (int i = 0; i < adapter.getCount(); i++) {
            parameters.put("test[" + i + "][quesId]", "" + adapter.testDetailList.get(i).getQuestionId());
            parameters.put("test[" + i + "][orgAns]", adapter.testDetailList.get(i).getAnswer());
            parameters.put("test[" + i + "][userAns]", ObjectUtil.notNull(adapter.testDetailList.get(i).getUserAnswer()) ? adapter.testDetailList.get(i).getUserAnswer() : "");
        }
        new RunApi(this).post(parameters, new ApiCallback() {
            @Override
            public void onSuccess(final JSONObject jsonObject) {
                if (isRedirectToDashboard) {
                    finish();
                }
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request code 2 is acted on: the result screen either asks for
        // solutions, which keeps this screen open in solutions mode, or this screen finishes too.
        // Any other result code is ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == 2 && data.getBooleanExtra("isViewSolutionsFromTestResult", false)) {
                    viewSolutions();
                } else if (requestCode == 2) {
                    finish();
                }
                break;
        }
    }

    /**
     * Stops the countdown, switches the adapter into solutions mode, rewinds to the first question
     * and hides the submit button. In that mode Next, the timer's finish and Back no longer lead
     * to a submit.
     */
    private void viewSolutions() {
        if (adapter != null) {
            countDownTimer.cancel();
            timerTextView.setText("View Solutions");
            adapter.setViewSolutionMode(true);
            adapter.notifyDataSetChanged();
            viewPager.setCurrentItem(0);
            headerSubmitTestNowButton.setVisibility(View.GONE);
        }
    }
}
