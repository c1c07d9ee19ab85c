/*
 * Runs a timed multi-answer exam sheet for one stored exam, then hands the saved answers on to the
 * answer-key entry screen. onCreate loads the exam by the id extra, sizes the answer and review
 * arrays to its question count, and picks a four- or five-option input adapter that reports back
 * through onAnswerChange and markForReview. A visible stopwatch or countdown tracks time, and when
 * a countdown ends, timeOver forces the status dialog open with no cancel path. Submitting from
 * openStatus writes answers, review flags, timestamp and duration to the database before moving
 * on, while pressing back offers to delete the exam instead.
 */
package co.lorrefen.study.trend1.mcq.offline;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.NoMenuActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.mcq.adapters.MultiCorrectFiveInputAdapter;
import co.lorrefen.study.trend1.mcq.adapters.MultiCorrectFourInputAdapter;
import co.lorrefen.study.trend1.mcq.db.DatabaseHelper;
import co.lorrefen.study.trend1.mcq.models.Exam;
import co.lorrefen.study.trend1.mcq.utils.AnswerChangeListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MultiSelectExamActivity extends NoMenuActivity implements AnswerChangeListener {

    TextView timer, submit, status;
    RecyclerView recyclerView;
    Chronometer chronometer;
    CountDownTimer countDownTimer;
    DatabaseHelper db;
    /**
     * answer holds one entry per question, where an empty string means unanswered, and review
     * holds "y" or "n" per question. not_attempted and marked_for_review are the counts shown in
     * the status line and the status dialog.
     */
    Dialog mDialog; int id; String[] answer, review; int marked_for_review =0, not_attempted=0;
    /**
     * Compared case-insensitively with "StopWatch"; any other value from the "timer" extra runs
     * the visible countdown.
     */
    String timerType="StopWatch";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.mcq_activity_multi_select_exam);

        db = new DatabaseHelper(this);

        Intent i = getIntent();
        id = Integer.parseInt(i.getStringExtra("id").trim());
        timerType = i.getStringExtra("timer").trim();
        setTitle(db.getExam(id).getTitle());


        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        int options = db.getExam(id).getOptions();
        not_attempted = db.getExam(id).getTotalQuestion();
        // Both arrays are indexed by the question position the adapters pass back, so their length
        // must match the exam's question total.
        answer = new String[db.getExam(id).getTotalQuestion()];
        review = new String[db.getExam(id).getTotalQuestion()];

        for(int j=0;j<db.getExam(id).getTotalQuestion();j++)
            answer[j]="";

        for(int j=0;j<db.getExam(id).getTotalQuestion();j++)
            review[j]="n";

        // Exams with fewer than five options use the four-input adapter and those with five or
        // more use the five-input one; both get this activity as their AnswerChangeListener.
        if(options<5)
            recyclerView.setAdapter(new MultiCorrectFourInputAdapter(this, db.getExam(id), this, true));
        else
            recyclerView.setAdapter(new MultiCorrectFiveInputAdapter(this, db.getExam(id), this, true));


        submit = findViewById(R.id.tv_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStatus(true);
            }
        });


        chronometer = findViewById(R.id.chronometer);
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Elapsed time is split into hours, minutes and seconds and zero-padded. For
                // 3,725,000 ms: h = 1, m = 125,000 / 60,000 = 2, s = 5,000 / 1000 = 5, shown as
                // "01:02:05". The submit handler parses this exact text back into seconds.
                long time = SystemClock.elapsedRealtime() - chronometer.getBase();
                int h   = (int)(time /3600000);
                int m = (int)(time - h*3600000)/60000;
                int s= (int)(time - h*3600000- m*60000)/1000 ;
                String hh = h < 10 ? "0"+h: h+"";
                String mm = m < 10 ? "0"+m: m+"";
                String ss = s < 10 ? "0"+s: s+"";
                chronometer.setText(hh+":"+mm+":"+ss);
            }
        });

        timer = findViewById(R.id.tv_timer);

        if(timerType.equalsIgnoreCase("StopWatch")) {
            timer.setVisibility(View.GONE);
            chronometer.start();

            // The countdown still runs in stopwatch mode, with no display, so the exam duration is
            // enforced either way. A duration of 30 minutes gives 1,800,000 ms. A stopwatch sheet
            // made without a duration (0) has no limit.
            if (db.getExam(id).getDuration() > 0)
            countDownTimer = new CountDownTimer(db.getExam(id).getDuration() * 60 * 1000, 1000) {
                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    timeOver();
                }
            }.start();
        }
        else{
            chronometer.setVisibility(View.GONE);

            // The stored duration is in minutes, so 90 minutes gives 5,400,000 ms, ticking once a
            // second.
            countDownTimer = new CountDownTimer(db.getExam(id).getDuration() * 60 * 1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Same split as the stopwatch, applied to the time left: 5,400,000 ms shows
                    // "01:30:00".
                    int h   = (int)(millisUntilFinished /3600000);
                    int m = (int)(millisUntilFinished - h*3600000)/60000;
                    int s= (int)(millisUntilFinished - h*3600000- m*60000)/1000 ;
                    String hh = h < 10 ? "0"+h: h+"";
                    String mm = m < 10 ? "0"+m: m+"";
                    String ss = s < 10 ? "0"+s: s+"";

                    timer.setText(hh+":"+mm+":"+ss);
                }

                public void onFinish() {
                    timeOver();
                }
            }.start();
        }


        status = findViewById(R.id.tv_status);
        // No question is answered yet, so this starts at "0/N" for N questions.
        status.setText((db.getExam(id).getTotalQuestion()-not_attempted)+"/"+db.getExam(id).getTotalQuestion());
    }

    /**
     * Shown when the countdown ends. The dialog can't be cancelled, and its only button opens the
     * status dialog with cancelable false, so the user's sole way forward is to submit.
     */
    private void timeOver(){
        timer.setText("Time Over");
        final Dialog dialog = new Dialog(getContext(), R.style.WideDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.test_submit_dialog);


        TextView title = dialog.findViewById(R.id.titleTextView);
        TextView messageTextView = dialog.findViewById(R.id.messageTextView);
        TextView noButton = dialog.findViewById(R.id.cancelButton);
        TextView yesButton = dialog.findViewById(R.id.submitButton);
        ImageView imageView = dialog.findViewById(R.id.imageView);

        imageView.setVisibility(View.VISIBLE);
        noButton.setVisibility(View.GONE);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                openStatus(false);
            }
        });

        title.setText("Time Over!");
        messageTextView.setText("Please submit test");
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back doesn't just leave the screen: it asks whether to delete this exam record.
        confirmDelete(db.getExam(id));
    }

    /**
     * The adapter calls this whenever a question's selection changes, and an empty string means
     * the question has none. The count is rebuilt by scanning the whole answer array, so the value
     * set just above is replaced and the status reads answered/total; for example, 3 filled of 10
     * gives "3/10".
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

        status.setText((db.getExam(id).getTotalQuestion()-not_attempted)+"/"+db.getExam(id).getTotalQuestion());
    }

    /**
     * Toggles the question's flag between "n" and "y" and moves the review count up or down with
     * it, so calling twice restores both.
     */
    public void markForReview(int question){
        if(review[question].equals("n")){
            review[question] = "y";
            marked_for_review+=1;
        }else {
            review[question] = "n";
            marked_for_review-=1;
        }
    }

    /**
     * Joins the answers in question order with commas and keeps empty entries so positions line
     * up: "a", "", "bc" gives "a,,bc". It starts from answer[0], so the exam needs at least one
     * question.
     */
    public String getAnswers(){
        StringBuilder builder = new StringBuilder(answer[0]);
        for(int i=1;i<db.getExam(id).getTotalQuestion();i++) {
            builder.append(",");
            builder.append(answer[i]);
        }
        return builder.toString();
    }

    /**
     * Same join for the review flags, for example "n,y,n".
     */
    public String getReviews(){
        StringBuilder builder = new StringBuilder(review[0]);
        for(int i=1;i<db.getExam(id).getTotalQuestion();i++) {
            builder.append(",");
            builder.append(review[i]);
        }
        return builder.toString();
    }

    /**
     * cancelable is true when the user taps submit and false after time runs out. The dialog shows
     * the attempted, unattempted and marked counts kept by onAnswerChange and markForReview.
     */
    public void openStatus(boolean cancelable){
        mDialog = new Dialog(this);
        mDialog.setContentView(R.layout.mcq_dialog_exam_info);
        mDialog.setCancelable(cancelable);

        TextView attempt = mDialog.findViewById(R.id.tv_attempt);
        attempt.setText(String.valueOf(db.getExam(id).getTotalQuestion()-not_attempted));
        TextView not_attempt = mDialog.findViewById(R.id.tv_not_attempt);
        not_attempt.setText(String.valueOf(not_attempted));
        TextView review = mDialog.findViewById(R.id.tv_review);
        review.setText(String.valueOf(marked_for_review));
        Button submit = mDialog.findViewById(R.id.btn_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyy HH:mm:ss");
                String currentDateandTime = sdf.format(Calendar.getInstance().getTime());

                // A fresh Exam is read from the database, and only the answer-sheet fields are
                // changed before it is written back.
                Exam exam = db.getExam(id);
                exam.setUsersAnswers(getAnswers());
                exam.setMarkedForReview(getReviews());
                exam.setPartiallyCorrect(0);
                exam.setExamStatus("answered");
                exam.setTime(currentDateandTime);

                // In stopwatch mode, the stored duration becomes the elapsed seconds. For example,
                // "01:02:05" gives 3725. In countdown mode the stored minutes become seconds, the
                // unit the analysis shows.
                if(timerType.equalsIgnoreCase("StopWatch")) {
                    exam.setDuration((Integer.parseInt(chronometer.getText().toString().split(":")[0]) * 60 * 60) +
                            Integer.parseInt(chronometer.getText().toString().split(":")[1]) * 60+
                            Integer.parseInt(chronometer.getText().toString().split(":")[2]));
                } else {
                    exam.setDuration(exam.getDuration() * 60);
                }

                db.updateExam(exam);

                // The id goes as a string because the next screen parses it with Integer.parseInt;
                // multi_select marks this sheet as coming from the multi-select flow.
                Intent i = new Intent(MultiSelectExamActivity.this, MultipleCorrectAnswerInputActivity.class);
                i.putExtra("id", String.valueOf(id));
                i.putExtra("multi_select", true);
                startActivity(i);
                mDialog.dismiss();
                finish();
            }
        });
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Copying the current attributes before setting the width keeps the other window settings
        // while stretching the dialog to full width.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        mDialog.getWindow().setAttributes(lp);

        mDialog.show();
    }

    /**
     * Confirming deletes the exam row by its id and closes the screen. Declining only dismisses
     * the dialog, and the exam carries on.
     */
    public void confirmDelete(final Exam exam){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.mcq_dialog_delete_exam_result);
        dialog.setCancelable(true);

        TextView delete_name = dialog.findViewById(R.id.tv_exam_name);
        delete_name.setText(String.valueOf(exam.getTitle()));

        // Set the close button
        Button no = dialog.findViewById(R.id.btn_no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button yes = dialog.findViewById(R.id.btn_yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                db.deleteExam(exam.getId());
                dialog.dismiss();
                onNavigateUp();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        dialog.show();
    }

    /**
     * Ends this activity before the default up handling, so confirming a delete always leaves the
     * screen.
     */
    public boolean onNavigateUp() {
        finish();
        return super.onNavigateUp();
    }

    @Override
    protected void onDestroy() {
        // Stop the countdown so it can't open the time-over dialog after the activity is gone
        if(countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }
}
