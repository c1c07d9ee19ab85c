/*
 * Collects the answer key for one exam, one entry per question, through a list adapter;
 * onAnswerChange records each entry and recounts the empty ones. Submission is refused while any
 * entry is empty. Once every entry is filled, the entries are joined into a comma-separated string
 * and saved with status "saved", and the matching comparison screen opens.
 */
package co.lorrefen.study.trend1.mcq.offline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.NoMenuActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.mcq.adapters.FiveInputAdapter;
import co.lorrefen.study.trend1.mcq.adapters.FourInputAdapter;
import co.lorrefen.study.trend1.mcq.db.DatabaseHelper;
import co.lorrefen.study.trend1.mcq.models.Exam;
import co.lorrefen.study.trend1.mcq.utils.AnswerChangeListener;

public class AnswerInputActivity extends NoMenuActivity implements AnswerChangeListener {
    RecyclerView recyclerView;
    int id;
    DatabaseHelper db;
    Button submit;
    String[] answer;
    int not_attempted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.mcq_activity_answer_input);
        setTitle("Enter Answers");
        db = new DatabaseHelper(this);
        id = Integer.parseInt(getIntent().getStringExtra("id").trim());
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        int option = db.getExam(id).getOptions();
        // One slot per question, each starting as "", so the unanswered count set below matches
        // the array.
        answer = new String[db.getExam(id).getTotalQuestion()];
        for (int i = 0; i < db.getExam(id).getTotalQuestion(); i++) {
            answer[i] = "";
        }
        // Below 5 options the four-option adapter is used, otherwise the five-option one; the
        // activity passes itself in as the third argument.
        if (option < 5)
            recyclerView.setAdapter(new FourInputAdapter(this, db.getExam(id), this, false));
        else
            recyclerView.setAdapter(new FiveInputAdapter(this, db.getExam(id), this, false));

        submit = (Button) findViewById(R.id.tv_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (not_attempted > 0)
                    Toast.makeText(AnswerInputActivity.this, not_attempted + " answer left", Toast.LENGTH_SHORT).show();
                else {
                    Exam exam = db.getExam(id);
                    exam.setCorrectAnswers(getAnswers());
                    exam.setExamStatus("saved");
                    db.updateExam(exam);
                    Intent intent;
                    if (exam.getQuestionType().equalsIgnoreCase("multiple"))
                        intent = new Intent(AnswerInputActivity.this, MultiCorrectComparisonActivity.class);
                    else
                        intent = new Intent(AnswerInputActivity.this, ComparisonActivity.class);
                    intent.putExtra("id", String.valueOf(id));
                    startActivity(intent);
                    finish();
                }
            }
        });
        // Starts at the full question count because every slot begins empty. onCreate finishes
        // before any click can run, so the submit check sees this value.
        not_attempted = db.getExam(id).getTotalQuestion();


    }

    @Override
    public void onAnswerChange(int position, String ans) {
        this.answer[position] = ans;
        if (ans.equals(""))
            not_attempted--;
        else not_attempted++;
        // Recounted from the array after every change, so whatever the step above did, the field
        // ends up as the number of empty slots.
        int count = 0;
        for (int i = 0; i < db.getExam(id).getTotalQuestion(); i++) {
            if (answer[i].equals(""))
                count++;
        }
        not_attempted = count;
    }

    @Override
    public void markForReview(int position) {

    }

    public String getAnswers() {

        // Joins slots in order with commas, e.g. A, C and B become "A,C,B". Starting from slot 0
        // requires at least one question.
        StringBuilder s = new StringBuilder(answer[0]);
        for (int i = 1; i < db.getExam(id).getTotalQuestion(); i++)
            s.append(",").append(answer[i]);
        return s.toString();
    }

}
