/*
 * Rescores a multi-answer exam passed in the intent, shows a per-question comparison list and
 * opens the analysis screen on request. onCreate pads the answer lists with getArrayFromString,
 * gives them to the list adapter, then runs calculateFinalResult. calculateFinalResult writes the
 * counts and scores back into the exam and posts it through updateExam. The analysis button
 * forwards the same id and the updated exam.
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
import co.lorrefen.study.trend1.mcq.adapters.MultiCorrectComparisonAdapter;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.mcq.models.Exam;
import co.lorrefen.study.trend1.mcq.utils.ArrayUtils;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;

import org.json.JSONObject;

public class OnlineMultiCorrectComparisonActivity extends NoMenuActivity {

    /**
     * Hold the last accuracy and percentage from calculateFinalResult, 0 until it runs.
     */
    float accuracy = 0;
    float percentage = 0;
    RecyclerView recyclerView;
    Button analysis;
    Exam exam;
    int id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.mcq_activity_multi_correct_comparison);
        setTitle("Result Analysis");
        // trim lets an id with surrounding spaces parse; the id is sent on as a string again for
        // the analysis screen.
        id = Integer.parseInt(getIntent().getStringExtra("id").trim());
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        exam = (Exam) getIntent().getSerializableExtra("exam");

        recyclerView.setAdapter(new MultiCorrectComparisonAdapter(this, exam, getArrayFromString(exam.getCorrectAnswers()), getArrayFromString(exam.getUsersAnswers()), getArrayFromString(exam.getMarkedForReview())));

        // Runs on every creation of the screen, so each opening rescores the exam and posts it
        // again.
        calculateFinalResult(getArrayFromString(exam.getCorrectAnswers()), getArrayFromString(exam.getUsersAnswers()));

        analysis = findViewById(R.id.tv_analysis);
        analysis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OnlineMultiCorrectComparisonActivity.this, OnlineAnalysisActivity.class);
                intent.putExtra("id", String.valueOf(id));
                intent.putExtra("exam", exam);
                startActivity(intent);
                // Finishing removes this screen, so going back from the analysis screen skips it.
                finish();
            }
        });

    }

    /**
     * Scoring per question: an empty answer scores nothing. The same letters in any order,
     * ignoring case, add mfc. More letters than the correct answer subtracts mfw. Otherwise the
     * letters are compared after sorting.
     */
    public void calculateFinalResult(String correctAnswers[], String usersAnswers[])
    {
        float mfc = exam.getMFC();
        float mfw = exam.getMFW();

        float marksObtained = 0f;
        int correct = 0;
        int wrong = 0;
        int partiallyCorrect = 0;

        for(int i=0; i<exam.getTotalQuestion(); i++)
        {
            // Padded "" entries from getArrayFromString land here and count in no total.
            if (usersAnswers[i]==null || usersAnswers[i].toCharArray().length == 0){
                //Not attempted, no change in marks
            }
            else if (ArrayUtils.sortedString(correctAnswers[i]).equalsIgnoreCase(ArrayUtils.sortedString(usersAnswers[i]))) {
                marksObtained += mfc;
                correct++;
            }
            else if(usersAnswers[i]!=null && correctAnswers[i].toCharArray().length < usersAnswers[i].toCharArray().length)
            {
                marksObtained -= mfw;
                wrong++;
            }
            else {
                // The user chose no more letters than the correct answer. With fewer, every chosen
                // letter must appear in it for half marks: "ba" against "abd" earns mfc / 2, while
                // "ac" loses mfw. With equal length the answers already differ, so the position
                // check always marks them wrong.
                char[] correctChars = new char[0];
                char[] usersChars = new char[0];
                if(usersAnswers[i] != null && correctAnswers[i] != null) {
                    correctChars = ArrayUtils.sortedString(correctAnswers[i]).toCharArray();
                    usersChars = ArrayUtils.sortedString(usersAnswers[i]).toCharArray();
                }

                boolean isWrong = false;
                if (correctChars.length != usersChars.length) {
                    for (int k = 0; k < usersChars.length; k++) {
                        for (int j = 0; j < correctChars.length; j++) {
                            if (correctChars[j] == usersChars[k]) {
                                isWrong = false;
                                break;
                            }
                            isWrong = true;
                        }
                        if (isWrong) {
                            break;
                        }
                    }
                } else {
                    for (int j = 0; j < usersChars.length; j++) {
                        if (correctChars[j] != usersChars[j]) {
                            isWrong = true;
                        }
                    }
                }

                if (isWrong) {
                    marksObtained -= mfw;
                    wrong++;
                } else {
                    marksObtained += (mfc / 2);
                    partiallyCorrect++;
                }
            }
        }

        // A partial counts as half right, over attempted questions only: 3 correct, 2 partial and
        // 1 wrong give (300 + 100) / 6 ≈ 66.67. With no attempts this is 0f / 0, which is NaN.
        accuracy = ((correct*100f) + (partiallyCorrect*50f)) / (correct + wrong + partiallyCorrect);
        // For example, 18 marks out of 10 × 4 gives 45; negative marks give a negative percentage.
        percentage = (marksObtained*100f/(exam.getTotalQuestion() * exam.getMFC()));


        // The exam is changed in place, so the object later sent to the analysis screen carries
        // these values.
        exam.setCorrect(correct);
        exam.setWrong(wrong);
        exam.setMarksObtained(marksObtained);
        exam.setAccuracy(accuracy);
        exam.setPercentage(percentage);
        exam.setPartiallyCorrect(partiallyCorrect);

        updateExam();

    }

    /**
     * Stores the scores recomputed here with the server, as the exam screens do on submit.
     */
    private void updateExam() {
        // onSuccess is empty, so the screen does not react to the server's reply.
        new RunApi(this).post(new UserFunction().updateExam(exam, AppManager.getInstance(getContext()).getUserId()), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
            }
        });
    }

    public String[] getArrayFromString(String arrayStr)
    {
        // Same padding rule as the report screen: trailing empty answers are dropped by split, and
        // every missing slot becomes "".
        String array[] = arrayStr.split(",",0);
        if(array.length == exam.getTotalQuestion()) {
            return array;
        }
        else {
            String finalArray [] = new String[exam.getTotalQuestion()];

            int i;
            for(i=0; i<array.length; i++){
                finalArray[i] = array[i];
            }
            for(; i<finalArray.length; i++){
                finalArray[i] = "";
            }
            return finalArray;
        }
    }
}
