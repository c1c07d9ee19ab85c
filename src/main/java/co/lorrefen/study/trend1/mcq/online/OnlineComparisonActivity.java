/*
 * Compares each correct answer with the user's answer for a single-answer exam, recomputes the
 * score from the comma-separated answer strings, writes it back into the Exam and posts the
 * updated Exam to the server. onCreate builds the padded arrays, gives them to the list adapter,
 * then runs calculateResult, which in turn calls updateExam. The count fields start at zero and
 * only grow, so calculateResult suits one run per instance.
 */
package co.lorrefen.study.trend1.mcq.online;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.NoMenuActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.mcq.adapters.ComparisonAdapter;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.mcq.models.Exam;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;

import org.json.JSONObject;

public class OnlineComparisonActivity extends NoMenuActivity {
    Exam exam;
    int id;
    Button analysis;
    RecyclerView recyclerView;
    float accuracy = 0;
    int correctAnswer = 0;
    float marksObtained = 0;
    int notAttempted = 0;
    float percentage = 0;
    int wrongAnswer = 0;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFrameView(R.layout.mcq_activity_comparison);
        setTitle("Result Analysis");

        // Same precondition as the analysis screen: the "id" extra must parse as an integer.
        id = Integer.parseInt(getIntent().getStringExtra("id").trim());

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        exam = (Exam) getIntent().getSerializableExtra("exam");
        // Each array is padded to the total question count so the adapter can index every
        // question.
        recyclerView.setAdapter(new ComparisonAdapter(this, exam, getArrayFromString(exam.getCorrectAnswers()), getArrayFromString(exam.getUsersAnswers()), getArrayFromString(exam.getMarkedForReview())));

        calculateResult(getArrayFromString(exam.getCorrectAnswers()), getArrayFromString(exam.getUsersAnswers()));


        analysis = (Button) findViewById(R.id.tv_analysis);
        analysis.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent i = new Intent(OnlineComparisonActivity.this, OnlineAnalysisActivity.class);
                i.putExtra("id", String.valueOf(id));
                i.putExtra("exam", exam);
                startActivity(i);
                // Returning replaces this screen with a fresh analysis screen that reads the Exam
                // updated by calculateResult.
                finish();
            }
        });

    }

    /**
     * Answers are compared after trimming, case-sensitively. For correct "A,B,C" and user "A,,D":
     * question 1 is correct, question 2 is blank so not attempted, question 3 is wrong.
     */
    public void calculateResult(String[] correctAnswers, String[] usersAnswer) {
        // CHECK EACH QUESTION RIGHT, WRONG, NOT ATTEMPTED
        for (int i = 0; i < exam.getTotalQuestion(); i++) {
            if (usersAnswer[i] == null || usersAnswer[i].trim().equals("")) {
                notAttempted++;
            } else {
                if (correctAnswers[i].trim().equals(usersAnswer[i].trim())) {
                    correctAnswer++;
                } else {
                    wrongAnswer++;

                }
            }
        }
        // Each correct answer earns getMFC() and each wrong one loses getMFW(): 3 correct at 4 and
        // 1 wrong at 1 gives 11, and the total can go below zero.
        marksObtained = (correctAnswer * exam.getMFC() - (wrongAnswer * exam.getMFW()));
        // With no answered questions this is 0 divided by 0 in float arithmetic, which yields NaN
        // rather than throwing.
        accuracy = correctAnswer * 100f / (correctAnswer + wrongAnswer);
        percentage = marksObtained * 100f / (exam.getTotalQuestion() * exam.getMFC());

        // The not-attempted count is not stored; the analysis screen derives it from the total
        // minus the stored counts.
        exam.setCorrect(correctAnswer);
        exam.setWrong(wrongAnswer);
        exam.setMarksObtained(marksObtained);
        exam.setAccuracy(accuracy);
        exam.setPercentage(percentage);

        updateExam();
    }

    /**
     * Stores the scores recomputed here with the server, as the exam screens do on submit.
     */
    private void updateExam() {
        // The response body is not used; the post only sends the recomputed scores.
        new RunApi(this).post(new UserFunction().updateExam(exam, AppManager.getInstance(getContext()).getUserId()), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
            }
        });
    }

    public String[] getArrayFromString(String x) {
        // Limit 0 drops trailing empty entries, so unanswered trailing questions can make the
        // array short. The padding sets every missing slot to "", which calculateResult counts as
        // not attempted.
        String[] s = x.split(",", 0);
        if (s.length == exam.getTotalQuestion()) return s;
        // For 5 questions and "A,B,,,", split returns ["A","B"], so the result becomes
        // ["A","B","","",""].
        String[] p = new String[exam.getTotalQuestion()];
        int i = 0;
        for (; i < s.length; i++) p[i] = s[i];
        for (; i < p.length; i++) p[i] = "";
        return p;
    }


}
