/*
 * Shows the score summary of a finished test from intent extras: rank over participants, marks
 * over question count, accuracy, and attempt, correct and wrong counts. Three circular progress
 * bars animate one after another at 1, 2.5 and 4 seconds, each with progress and max scaled by
 * 100. A per-subject table is built from the serialized "categoryList" extra, and a top-rank table
 * is filled from a server request keyed by the "testId" extra. The solutions button and the back
 * key both finish with RESULT_OK and a boolean "isViewSolutionsFromTestResult" extra, true and
 * false respectively, so the caller can tell which way the user left.
 */
package co.lorrefen.study.trend1;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.util.Util;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestResultActivity extends NoMenuActivity {

    TextView rankTextView;
    TextView marksTextView;
    TextView accuracyTextView;
    TextView attemptTextView;
    TextView correctTextView;
    TextView wrongTextView;
    TextView viewSolutionsButton;
    LinearLayout subjectWiseLinearLayout;
    LinearLayout topRankLinearLayout;

    CircularProgressBar circularProgressBar1;
    CircularProgressBar circularProgressBar2;
    CircularProgressBar circularProgressBar3;
    /**
     * Read from the "supportNegativeMarking" extra; the value "1" makes per-subject percentages
     * subtract negativeMark for each wrong answer.
     */
    private String supportNegativeMarking;
    /**
     * Penalty per wrong answer, 0 when the extra is absent.
     */
    private float negativeMark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_test_result);
        setTitle("Test Result");
        initViews();
    }

    private void initViews() {
        rankTextView = (TextView) findViewById(R.id.rankTextView);
        marksTextView = (TextView) findViewById(R.id.marksTextView);
        accuracyTextView = (TextView) findViewById(R.id.accuracyTextView);
        attemptTextView = (TextView) findViewById(R.id.attemptTextView);
        correctTextView = (TextView) findViewById(R.id.correctTextView);
        wrongTextView = (TextView) findViewById(R.id.wrongTextView);
        viewSolutionsButton = (TextView) findViewById(R.id.viewSolutionsButton);
        subjectWiseLinearLayout = (LinearLayout) findViewById(R.id.subjectWiseLinearLayout);
        topRankLinearLayout = (LinearLayout) findViewById(R.id.topRankLinearLayout);

        circularProgressBar1 = (CircularProgressBar) findViewById(R.id.circularProgressBar1);
        circularProgressBar2 = (CircularProgressBar) findViewById(R.id.circularProgressBar2);
        circularProgressBar3 = (CircularProgressBar) findViewById(R.id.circularProgressBar3);

        supportNegativeMarking = getIntent().getStringExtra("supportNegativeMarking");
        negativeMark = getIntent().getFloatExtra("negativeMark", 0f);

        // Marks are a float, so they can be fractional; Util.getDisplayValue formats them for the
        // marks text.
        float marks = getIntent().getExtras().getFloat("marks");
        int totalQuestions = getIntent().getExtras().getInt("totalQuestions");
        // Rank and participant count arrive as strings and are later parsed with Float.parseFloat
        // in the first animation, so they must hold numbers.
        String totalParticipants = getIntent().getExtras().getString("totalParticipants");
        String rank = getIntent().getExtras().getString("rank");
        double accuracy = getIntent().getExtras().getDouble("accuracy");
        int attempt = getIntent().getExtras().getInt("attempt");
        int correct = getIntent().getExtras().getInt("correct");
        int wrong = getIntent().getExtras().getInt("wrong");

        // Example: rank "3" and participants "120" show "3/120".
        rankTextView.setText(rank+"/"+totalParticipants);
        marksTextView.setText(Util.getDisplayValue(marks)+"/"+totalQuestions);
        accuracyTextView.setText(Util.getDisplayValue(accuracy)+"%");
        attemptTextView.setText("Attempt : "+attempt);
        correctTextView.setText("Correct : "+correct);
        wrongTextView.setText("Wrong : "+wrong);

        // Instead of opening the solutions here, this returns to the caller with the flag set to
        // true.
        viewSolutionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("isViewSolutionsFromTestResult", true);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        // Delays of 1000, 2500 and 4000 ms, each with a 1000 ms animation, let each bar finish
        // before the next starts: the first ends at 2000 ms and the second at 3500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Progress and max are both scaled by 100, so their ratio is unchanged: rank 3 of
                // 120 gives 300 of 12000, which is 2.5% of the ring.
                float circle1Progress = Float.parseFloat(rank) * 100;
                float circle1Max = Float.parseFloat(totalParticipants) * 100;
                Long progressAnimationDuration = 1000L;
                // A zero progress would not animate, so in that case the bar is first set full and
                // then animated down to 0; otherwise it animates straight to the progress.
                if (circle1Progress != 0) {
                    circularProgressBar1.setProgressMax(circle1Max);
                    circularProgressBar1.setProgressWithAnimation(circle1Progress, progressAnimationDuration);
                } else {
                    circularProgressBar1.setProgressMax(circle1Max);
                    circularProgressBar1.setProgress(circle1Max);
                    circularProgressBar1.setProgressWithAnimation(
                            circle1Progress,
                            progressAnimationDuration
                    );
                }
            }
        }, 1000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: marks 7.5 of 10 questions gives progress 750 against a max of 1000.
                float circle2Progress = marks * 100;
                float circle2Max = totalQuestions * 100;
                Long progressAnimationDuration = 1000L;
                if (circle2Progress != 0) {
                    circularProgressBar2.setProgressMax(circle2Max);
                    circularProgressBar2.setProgressWithAnimation(circle2Progress, progressAnimationDuration);
                } else {
                    circularProgressBar2.setProgressMax(circle2Max);
                    circularProgressBar2.setProgress(circle2Max);
                    circularProgressBar2.setProgressWithAnimation(
                            circle2Progress,
                            progressAnimationDuration
                    );
                }
            }
        }, 2500);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Accuracy is a percentage, so the max is 100 scaled to 10000; accuracy 62.5 gives
                // 6250 of 10000.
                float circle3Progress = (float) (accuracy * 100);
                float circle3Max = 100 * 100;
                Long progressAnimationDuration = 1000L;
                if (circle3Progress != 0) {
                    circularProgressBar3.setProgressMax(circle3Max);
                    circularProgressBar3.setProgressWithAnimation(circle3Progress, progressAnimationDuration);
                } else {
                    circularProgressBar3.setProgressMax(circle3Max);
                    circularProgressBar3.setProgress(circle3Max);
                    circularProgressBar3.setProgressWithAnimation(
                            circle3Progress,
                            progressAnimationDuration
                    );
                }
            }
        }, 4000);

        generateSubjectWiseTable();
        generateTopRankTable();
    }

    private void generateSubjectWiseTable() {
        // The list arrives as a Serializable extra and is cast unchecked; a missing or empty list
        // adds no rows.
        List<TestCategoryDetail> testCategoryDetailList = (List<TestCategoryDetail>) getIntent().getExtras().getSerializable("categoryList");
        if (testCategoryDetailList != null && testCategoryDetailList.size() > 0) {
            for (TestCategoryDetail testCategoryDetail : testCategoryDetailList) {
                // Each category gets its own inflated row, appended to subjectWiseLinearLayout in
                // list order.
                View subjectWiseView = getLayoutInflater().inflate(R.layout.test_result_subject_wise_item, null, false);
                TextView subjectNameTextView = subjectWiseView.findViewById(R.id.subjectNameTextView);
                TextView questionsTextView = subjectWiseView.findViewById(R.id.questionsTextView);
                TextView correctTextView = subjectWiseView.findViewById(R.id.correctTextView);
                TextView percentageTextView = subjectWiseView.findViewById(R.id.percentageTextView);

                subjectNameTextView.setText(testCategoryDetail.getCategory());
                questionsTextView.setText(testCategoryDetail.getQuestionsNo()+"");
                correctTextView.setText(testCategoryDetail.getCorrect()+"");

                float per;
                // With negative marking the score is correct minus wrong times negativeMark.
                // Example: 8 correct and 4 wrong with penalty 0.25, over 10 questions, gives (8 -
                // 1) * 100 / 10 = 70%. Without negative marking, the same 8 correct gives 80%.
                if (supportNegativeMarking.equals("1")) {
                    float marks = testCategoryDetail.getCorrect() - (testCategoryDetail.getWrong() * negativeMark);
                    float marksInPer = marks * 100;
                    per = marksInPer/testCategoryDetail.getQuestionsNo();
                } else {
                    float marks = testCategoryDetail.getCorrect();
                    float marksInPer = marks * 100;
                    per = marksInPer / testCategoryDetail.getQuestionsNo();
                }
                percentageTextView.setText(Util.decimal2PlaceOnly(per) + "%");

                subjectWiseLinearLayout.addView(subjectWiseView);
            }
        }
    }

    private void generateTopRankTable() {
        // Top ranks are fetched for the "testId" extra, and this call passes no loading flag,
        // unlike the list screens.
        new RunApi(TestResultActivity.this).post(new UserFunction().getTestTopRank(getIntent().getExtras().getString("testId")), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONArray arrayObject = jsonObject.getJSONArray("testTopRank");
                    // Rows follow the array order, so the displayed rank is simply position plus
                    // one.
                    for (int j = 0; j < arrayObject.length(); j++) {
                        JSONObject object = (JSONObject) arrayObject.get(j);
                        String name = object.getString("name");
                        String percentage = object.getString("percentage");

                        View view = getLayoutInflater().inflate(R.layout.test_top_rank_holder_item, null, false);
                        TextView rankTextView = view.findViewById(R.id.rankTextView);
                        TextView nameTextView = view.findViewById(R.id.nameTextView);
                        TextView percentageTextView  = view.findViewById(R.id.percentageTextView);

                        // j+1 is added as numbers before the empty string makes it text, so j = 0
                        // shows "1", not "01".
                        rankTextView.setText(j+1+"");
                        nameTextView.setText(name);
                        // A null percentage shows "0%"; otherwise the string is parsed as a float
                        // and formatted through decimal2PlaceOnly and getDisplayValue.
                        percentageTextView.setText((ObjectUtil.notNull(percentage) ? Util.getDisplayValue(Util.decimal2PlaceOnly(Float.parseFloat(percentage))) : "0")+"%");

                        topRankLinearLayout.addView(view);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Back also finishes with RESULT_OK but sets the flag to false, so the caller reads the flag
     * rather than the result code to decide what to do.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("isViewSolutionsFromTestResult", false);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
