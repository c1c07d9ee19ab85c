/*
 * Loads one exam and splits its three comma-separated strings into per-question arrays for
 * ComparisonAdapter. It then scores the user's answers against the key and writes counts, marks,
 * accuracy and percentage back to the database. The Analysis button opens AnalysisActivity, which
 * shows those stored results, and closes this screen.
 */
package co.lorrefen.study.trend1.mcq.offline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.NoMenuActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.mcq.adapters.ComparisonAdapter;
import co.lorrefen.study.trend1.mcq.db.DatabaseHelper;
import co.lorrefen.study.trend1.mcq.models.Exam;

public class ComparisonActivity extends NoMenuActivity {
    RecyclerView recyclerView;
    DatabaseHelper db;
    int id;
    /**
     * Running tallies that start at zero and are never reset, so calculateResult must run only
     * once per instance.
     */
    int correctAnswer = 0, wrongAnswer = 0, notAttempted = 0;
    float marksObtained = 0, accuracy = 0, percentage = 0;
    Exam exam;
    Button analysis;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.mcq_activity_comparison);

        setTitle("Result Analysis");

        db = new DatabaseHelper(this);
        id = Integer.parseInt(getIntent().getStringExtra("id").trim());
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        exam = db.getExam(id);
        recyclerView.setAdapter(new ComparisonAdapter(ComparisonActivity.this, exam, getArrayFromString(exam.getCorrectAnswers()), getArrayFromString(exam.getUsersAnswers()), getArrayFromString(exam.getMarkedForReview())));
        calculateResult(getArrayFromString(exam.getCorrectAnswers()), getArrayFromString(exam.getUsersAnswers()));

        analysis = (Button) findViewById(R.id.tv_analysis);
        analysis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ComparisonActivity.this, AnalysisActivity.class);
                intent.putExtra("id", String.valueOf(id));
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * A null or blank user slot counts as not attempted. Otherwise only an exact match after
     * trimming both sides counts as correct, so any difference in case or inner spacing counts as
     * wrong.
     */
    public void calculateResult(String[] correctAnswers, String[] usersAnswers) {

        for (int i = 0; i < exam.getTotalQuestion(); i++) {
            if (usersAnswers[i] == null || usersAnswers[i].trim().equals(""))
                notAttempted++;
            else {
                if (correctAnswers[i].trim().equals(usersAnswers[i].trim())) correctAnswer++;
                else wrongAnswer++;
            }
        }

        // For example, 8 correct and 2 wrong with MFC 4 and MFW 1 give 30 marks, accuracy 80, and
        // percentage 75 out of 40 full marks.
        marksObtained = correctAnswer * exam.getMFC() - wrongAnswer * exam.getMFW();
        accuracy = (correctAnswer * 100.0f) / (correctAnswer + wrongAnswer);
        percentage = (marksObtained * 100.0f) / (exam.getTotalQuestion() * exam.getMFC());
        exam.setCorrect(correctAnswer);
        exam.setWrong(wrongAnswer);
        exam.setMarksObtained(marksObtained);
        exam.setAccuracy(accuracy);
        exam.setPercentage(percentage);
        db.updateExam(exam);


    }

    public String[] getArrayFromString(String s) {
        // Limit 0 drops trailing empty pieces, so "A,,B,," yields three entries and the remaining
        // slots are padded below. An empty string yields one empty entry.
        String[] r = s.split(",", 0);
        if (r.length == exam.getTotalQuestion())
            return r;
        else {
            String[] finalR = new String[exam.getTotalQuestion()];
            int i = 0;
            for (; i < r.length; i++)
                finalR[i] = r[i];
            // Every missing slot gets "", which calculateResult counts as not attempted.
            for (; i < finalR.length; i++)
                finalR[i] = "";
            return finalR;
        }
    }

}
