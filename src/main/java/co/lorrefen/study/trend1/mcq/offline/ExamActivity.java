/*
 * Runs one offline exam session for the Exam row named by the "id" extra, then saves the
 * responses. Per-question answers and review flags live in two string arrays sized to the question
 * count. The question adapter reports changes through onAnswerChange and markForReview, which also
 * keep the counters the status views show. The "timer" extra picks a visible count-down or a
 * stopwatch that may have a hidden limit calling timeOver. Submitting through openStatus joins the
 * arrays into comma lists, saves them with the finish time and duration via updateExam, and moves
 * on to AnswerInputActivity; pressing back instead offers to delete the exam.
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
import co.lorrefen.study.trend1.mcq.adapters.FiveInputAdapter;
import co.lorrefen.study.trend1.mcq.adapters.FourInputAdapter;
import co.lorrefen.study.trend1.mcq.db.DatabaseHelper;
import co.lorrefen.study.trend1.mcq.models.Exam;
import co.lorrefen.study.trend1.mcq.utils.AnswerChangeListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ExamActivity extends NoMenuActivity implements AnswerChangeListener {

    RecyclerView recyclerView;
    DatabaseHelper db;
    /**
     * Row id of the exam; every db.getExam call in this class reloads that row by this id.
     */
    int id;
    /**
     * One entry per question, indexed by adapter position: answers start as "" (not attempted),
     * review flags as "n" and become "y" when marked.
     */
    String[] answer;
    String[] review;
    TextView timer;
    TextView status, submit;
    Dialog mDialog;
    /**
     * Counters shown in the status text and the summary dialog; not_attempted is set to the
     * question count in onCreate.
     */
    int marked_for_review = 0;
    int not_attempted = 0;
    /**
     * Assigned only for the stopwatch limit, so it stays null in count-down mode and when the
     * duration is 0; the null checks before cancel rely on this.
     */
    CountDownTimer countDownTimer;
    Chronometer chronometer;
    String timerType = "CountDown";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.mcq_activity_exam);

        db = new DatabaseHelper(ExamActivity.this);
        Intent intent = getIntent();
        // The id travels as a string extra and is trimmed and parsed back to an int.
        id = Integer.parseInt(intent.getStringExtra("id").trim());
        setTitle(db.getExam(id).getTitle());

        // Any value other than "StopWatch", in any letter case, selects count-down mode below.
        timerType = intent.getStringExtra("timer").trim();

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        int options = db.getExam(id).getOptions();
        not_attempted = db.getExam(id).getTotalQuestion();

        answer = new String[db.getExam(id).getTotalQuestion()];
        review = new String[db.getExam(id).getTotalQuestion()];
        for (int i = 0; i < db.getExam(id).getTotalQuestion(); i++)
            answer[i] = "";

        for (int i = 0; i < db.getExam(id).getTotalQuestion(); i++)
            review[i] = "n";

        // Exams with fewer than five options use the four-choice adapter and all others the
        // five-choice one.
        if (options < 5) {
            recyclerView.setAdapter(new FourInputAdapter(this, db.getExam(id),
                    this, true));
        } else {
            recyclerView.setAdapter(new FiveInputAdapter(this, db.getExam(id),
                    this, true));
        }

        submit = findViewById(R.id.tv_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual submit opens a cancelable summary, so the user can close it and keep
                // answering.
                openStatus(true);
            }
        });


        chronometer = findViewById(R.id.chronometer);

        // Replaces the chronometer's own text with an HH:mm:ss string of time since its base.
        // Example: 3,725,000 ms gives h = 1, m = 125,000 / 60,000 = 2, s = 5,000 / 1,000 = 5,
        // shown as "01:02:05". Submit later parses this text back into seconds.
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                long time = SystemClock.elapsedRealtime() - chronometer.getBase();
                int h = (int) (time / 3600000);
                int m = (int) (time - h * 3600000) / 60000;
                int s = (int) (time - h * 3600000 - m * 60000) / 1000;
                String t = (h < 10 ? "0" + h : String.valueOf(h)) +
                        ":" +
                        (m < 10 ? "0" + m : String.valueOf(m)) +
                        ":" +
                        (s < 10 ? "0" + s : String.valueOf(s));
                chronometer.setText(t);
            }
        });

        timer = findViewById(R.id.tv_timer);
        // Stopwatch mode hides the count-down label and starts the chronometer counting up.
        if (timerType.equalsIgnoreCase("StopWatch")) {
            timer.setVisibility(View.GONE);
            chronometer.start();
            // In stopwatch mode this hidden countdown enforces the time limit. Stored minutes are
            // converted to milliseconds, so 30 becomes 1,800,000. It is kept in countDownTimer so
            // that submitting can cancel it. A stopwatch sheet made without a duration (0) has no
            // limit.
            if (db.getExam(id).getDuration() > 0)
            countDownTimer = new CountDownTimer(db.getExam(id).getDuration() * 60 * 1000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    timeOver();
                }
            }.start();

        } else {
            chronometer.setVisibility(View.GONE);
            // Count-down mode shows the remaining time in tv_timer; the duration is stored in
            // minutes, so 45 counts down 2,700,000 ms with one tick per second.
            new CountDownTimer(db.getExam(id).getDuration() * 60 * 1000, 1000) {

                public void onTick(long millisUntilFinished) {
                    // Splits the remaining time into padded parts. Example: 3,725,000 ms gives
                    // 3725 s, 62 min and 1 h, then 2 min and 5 s after the remainders, shown as
                    // "01:02:05"; ten hours or more are shown without a leading zero.
                    int seconds = (int) millisUntilFinished / 1000;
                    int minutes = seconds / 60;
                    int hours = minutes / 60;

                    minutes = minutes % 60;
                    seconds = seconds % 60;

                    if (hours < 10) {
                        if (minutes < 10) {
                            if (seconds < 10) {
                                timer.setText("0" + hours + ":0" + minutes
                                        + ":0" + seconds);
                            } else if (seconds >= 10) {
                                timer.setText("0" + hours + ":0" + minutes
                                        + ":" + seconds);
                            }
                        } else if (minutes >= 10) {
                            if (seconds < 10) {
                                timer.setText("0" + hours + ":" + minutes
                                        + ":0" + seconds);
                            } else if (seconds >= 10) {
                                timer.setText("0" + hours + ":" + minutes
                                        + ":" + seconds);
                            }
                        }
                    } else if (hours >= 10) {
                        if (minutes < 10) {
                            if (seconds < 10) {
                                timer.setText(hours + ":0" + minutes + ":0"
                                        + seconds);
                            } else if (seconds >= 10) {
                                timer.setText(hours + ":0" + minutes + ":"
                                        + seconds);
                            }
                        } else if (minutes >= 10) {
                            if (seconds < 10) {
                                timer.setText(hours + ":" + minutes + ":0"
                                        + seconds);
                            } else if (seconds >= 10) {
                                timer.setText(hours + ":" + minutes + ":"
                                        + seconds);
                            }
                        }
                    }
                }

                // When the count-down ends the question list is hidden; the submit view stays
                // visible, so the exam can still be submitted.
                public void onFinish() {
                    recyclerView.setVisibility(View.GONE);
                }
            }.start();
        }

        status = findViewById(R.id.tv_status);
        // Starts at "0/total", since not_attempted equals the question count at this point.
        status.setText((db.getExam(id).getTotalQuestion() - not_attempted)
                + "/" + db.getExam(id).getTotalQuestion());

    }

    /**
     * Reached from the stopwatch limit timer. The dialog can't be dismissed and its cancel button
     * is hidden, so the only way on is the non-cancelable summary from openStatus(false).
     */
    private void timeOver() {
        timer.setText("Time Over");

        final Dialog dialog = new Dialog(getContext(), R.style.WideDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.test_submit_dialog);
        TextView titleTextView = dialog.findViewById(R.id.titleTextView);
        TextView messageTextView = dialog.findViewById(R.id.messageTextView);
        TextView cancelButton = dialog.findViewById(R.id.cancelButton);
        TextView submitButton = dialog.findViewById(R.id.submitButton);
        ImageView imageView = dialog.findViewById(R.id.imageView);
        imageView.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openStatus(false);
            }
        });

        titleTextView.setText("Time Over!");
        messageTextView.setText("Please submit test");

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Back does not leave directly: it asks whether to delete this exam, and leaving through that
     * dialog removes the row.
     */
    @Override
    public void onBackPressed() {
        Exam exam = db.getExam(id);
        confirmDelete(exam);
    }

    @Override
    public void onAnswerChange(int pos, String value) {
        answer[pos] = value;
        if (value.equals(""))
            not_attempted--;
        else
            not_attempted++;

        // The step above is replaced by a full recount of empty answers, so the counter always
        // equals the number of unanswered questions. Example: 10 questions with 3 non-empty
        // answers give not_attempted 7 and status "3/10".
        int not_attempted_counter = 0;

        for (int i = 0; i < db.getExam(id).getTotalQuestion(); i++) {
            if (answer[i].equals(""))
                not_attempted_counter++;
        }

        not_attempted = not_attempted_counter;

        status.setText((db.getExam(id).getTotalQuestion() - not_attempted)
                + "/" + db.getExam(id).getTotalQuestion());
    }

    @Override
    public void markForReview(int pos) {
        // Toggles the flag for one question and keeps marked_for_review equal to the number of "y"
        // entries.
        if (review[pos].equals("n")) {
            review[pos] = "y";
            marked_for_review++;
        } else {
            review[pos] = "n";
            marked_for_review--;
        }

    }

    /**
     * Joins answers with commas in question order, so an empty answer leaves an empty slot: "A",
     * "", "C" become "A,,C". Needs at least one question, because element 0 is appended before the
     * loop.
     */
    public String getAnswers() {
        StringBuilder answers = new StringBuilder();
        answers.append(answer[0]);
        for (int i = 1; i < db.getExam(id).getTotalQuestion(); i++) {
            answers.append(",").append(answer[i]);
        }
        return answers.toString();
    }

    /**
     * Same joining for the review flags, such as "n,y,n".
     */
    public String getReviews() {
        StringBuilder reviews = new StringBuilder();
        reviews.append(review[0]);
        for (int i = 1; i < db.getExam(id).getTotalQuestion(); i++) {
            reviews.append(",").append(review[i]);
        }

        return reviews.toString();
    }


    /**
     * cancelable is true from the submit view and false after time over, where the summary has to
     * end in a submission. The counts come from the fields kept by onAnswerChange and
     * markForReview.
     */
    public void openStatus(boolean cancelable) {
        mDialog = new Dialog(this);
        mDialog.setContentView(R.layout.mcq_dialog_exam_info);
        mDialog.setCancelable(cancelable);

        TextView not_attempt_tv = mDialog.findViewById(R.id.tv_not_attempt);
        TextView attempted_tv = mDialog.findViewById(R.id.tv_attempt);
        TextView review_tv = mDialog.findViewById(R.id.tv_review);

        attempted_tv.setText(String.valueOf(db.getExam(id).getTotalQuestion()
                - not_attempted));
        not_attempt_tv.setText(String.valueOf(not_attempted));
        review_tv.setText(String.valueOf(marked_for_review));

        Button submit = mDialog.findViewById(R.id.btn_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the stopwatch limit timer, if any, so it cannot fire timeOver after
                // submission.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyy HH:mm:ss");
                Date date = Calendar.getInstance().getTime();
                String current_time = formatter.format(date);


                // Reloads the row and fills in the answers, review flags, "answered" status and
                // finish time before it is saved with updateExam.
                Exam exam = db.getExam(ExamActivity.this.id);
                exam.setUsersAnswers(getAnswers());
                exam.setMarkedForReview(getReviews());
                exam.setExamStatus("answered");
                exam.setTime(current_time);

                // In stopwatch mode the stored minute value is replaced by elapsed seconds parsed
                // from the HH:mm:ss text. Example: "01:02:05" gives 3600 + 120 + 5 = 3725. In
                // count-down mode the minutes become seconds too, the unit the analysis shows.
                if (timerType.equalsIgnoreCase("StopWatch")) {
                    int duration = 0;
                    duration += Integer.parseInt(chronometer.getText().toString().split(":")[0]) * 60 * 60;
                    duration += Integer.parseInt(chronometer.getText().toString().split(":")[1]) * 60;
                    duration += Integer.parseInt(chronometer.getText().toString().split(":")[2]);
                    exam.setDuration(duration);
                } else {
                    exam.setDuration(exam.getDuration() * 60);
                }

                db.updateExam(exam);

                // The result screen gets the same id as a string; finish removes this screen from
                // the back stack, so back does not return to a submitted exam.
                Intent intent = new Intent(ExamActivity.this, AnswerInputActivity.class);
                intent.putExtra("id", String.valueOf(id));
                startActivity(intent);

                mDialog.dismiss();
                finish();
            }
        });

        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(mDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mDialog.getWindow().setAttributes(layoutParams);
        mDialog.show();
    }

    /**
     * Yes deletes the exam row and leaves through onNavigateUp; No only closes the dialog and the
     * exam goes on.
     */
    public void confirmDelete(Exam exam) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.mcq_dialog_delete_exam_result);
        dialog.setCancelable(true);

        TextView tv = dialog.findViewById(R.id.tv_exam_name);
        tv.setText(String.valueOf(exam.getTitle()));

        Button no = dialog.findViewById(R.id.btn_no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
    }

    @Override
    public boolean onNavigateUp() {
        finish();
        return super.onNavigateUp();
    }

    @Override
    protected void onDestroy() {
        // Stop the countdown so it can't open the time-over dialog after the activity is gone
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }
}
