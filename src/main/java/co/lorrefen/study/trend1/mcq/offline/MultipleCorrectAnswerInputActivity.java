/*
 * Collects the answer key for a multi-answer exam after the user's own answers have been saved. It
 * loads the exam by the id string extra, fills one empty answer slot per question, and uses the
 * same four- or five-option adapter choice as the exam screen, with changes arriving through
 * onAnswerChange. Submit is refused with a toast while any slot is empty. Otherwise the
 * comma-joined key is stored as the exam's correct answers, the status is set to "saved", and the
 * comparison screen opens.
 */
package co.lorrefen.study.trend1.mcq.offline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.NoMenuActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.mcq.adapters.MultiCorrectFiveInputAdapter;
import co.lorrefen.study.trend1.mcq.adapters.MultiCorrectFourInputAdapter;
import co.lorrefen.study.trend1.mcq.db.DatabaseHelper;
import co.lorrefen.study.trend1.mcq.models.Exam;
import co.lorrefen.study.trend1.mcq.utils.AnswerChangeListener;

public class MultipleCorrectAnswerInputActivity extends NoMenuActivity implements AnswerChangeListener {

    TextView submit;
    RecyclerView recyclerView;
    DatabaseHelper db;
    int id, not_attempted; String[] answer;
    Boolean isMultiSelect=true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.mcq_activity_multiple_correct_answer_input);
        setTitle("Enter Answers");

        db = new DatabaseHelper(this);

        Intent i = getIntent();
        id = Integer.parseInt(i.getStringExtra("id").trim());
        isMultiSelect = i.getBooleanExtra("multi_select", true);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        int options = db.getExam(id).getOptions();
        answer = new String[db.getExam(id).getTotalQuestion()];

        for(int j=0;j<db.getExam(id).getTotalQuestion();j++)
            answer[j]="";

        if(options<5)
            recyclerView.setAdapter(new MultiCorrectFourInputAdapter(this, db.getExam(id), this,  true));
        else
            recyclerView.setAdapter(new MultiCorrectFiveInputAdapter(this, db.getExam(id), this,  true));


        submit = findViewById(R.id.tv_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // not_attempted counts empty slots, so with 2 left the toast reads "2 answer left"
                // and nothing is saved.
                if(not_attempted>0)
                    Toast.makeText(MultipleCorrectAnswerInputActivity.this, not_attempted+" answer left", Toast.LENGTH_SHORT).show();
                else {
                    Exam exam = db.getExam(id);
                    exam.setCorrectAnswers(getAnswers());
                    exam.setExamStatus("saved");
                    db.updateExam(exam);

                    Intent i = new Intent(MultipleCorrectAnswerInputActivity.this, MultiCorrectComparisonActivity.class);
                    i.putExtra("id", String.valueOf(id));
                    startActivity(i);
                    finish();
                }
            }
        });

        // Starts with every question unanswered, so submitting before any input is refused.
        not_attempted = db.getExam(id).getTotalQuestion();
    }

    /**
     * Recounts empty slots over the whole array after each change, so the submit check reflects
     * the current state of every question.
     */
    public void onAnswerChange(int question, String ans){
        answer[question] = ans;
        if(ans.equals(""))
            not_attempted-=1;
        else
            not_attempted+=1;

        not_attempted = 0;
        for(int i=0;i<db.getExam(id).getTotalQuestion();i++)
            if(answer[i].equals("")) not_attempted+=1;
    }

    public void markForReview(int question){
    }

    /**
     * Comma-joins the key in question order, in the same format as the exam screen's answers, for
     * example "a,bd,c". It starts from answer[0], so the exam needs at least one question.
     */
    public String getAnswers(){
        StringBuilder builder = new StringBuilder(answer[0]);
        for(int i=1;i<db.getExam(id).getTotalQuestion();i++) {
            builder.append(",");
            builder.append(answer[i]);
        }
        return builder.toString();
    }
}
