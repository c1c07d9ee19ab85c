/*
 * Runs a timed single-answer MCQ test for the Exam passed in the intent, collects answers through
 * adapter callbacks, scores them and posts the result before opening the analysis screen. onCreate
 * sizes the answer and review arrays to the question count and starts either a visible countdown,
 * or a chronometer backed by a hidden countdown that still enforces the limit. The adapter reports
 * edits through onAnswerChange and markForReview, which keep the counts shown in the status text
 * and the summary dialog. Submitting from that dialog joins both arrays into comma strings on the
 * exam, then compareUserAnswer picks a scorer whose totals updateExam sends to the server.
 */
package co.lorrefen.study.trend1.mcq.online;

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
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.mcq.adapters.FiveInputAdapter;
import co.lorrefen.study.trend1.mcq.adapters.FourInputAdapter;
import co.lorrefen.study.trend1.mcq.models.Exam;
import co.lorrefen.study.trend1.mcq.utils.AnswerChangeListener;
import co.lorrefen.study.trend1.mcq.utils.ArrayUtils;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.ObjectUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class OnlineExamActivity extends NoMenuActivity implements AnswerChangeListener {

    RecyclerView recyclerView;
    CountDownTimer countDownTimer;
    TextView status, submit, timer;
    Chronometer chronometer;

    /**
     * answer holds one entry per question with "" for unanswered, and review holds "y" or "n" per
     * question; both are indexed by adapter position.
     */
    String[] answer, review;
    /**
     * marked_for_review equals the number of "y" entries in review, and not_attempted the number
     * of empty answers.
     */
    int marked_for_review = 0, not_attempted = 0;
    Dialog mDialog;

    /**
     * Any value other than "StopWatch" (case-insensitive) keeps the countdown display.
     */
    String timerType = "CountDown";

    Exam exam;
    int id;

    /**
     * Score totals written by the scorers and reset by compareUserAnswer before each run.
     */
    int notAttempted = 0, correctAnswer = 0;
    float accuracy = 0, marksObtained = 0, percentage = 0;
    int wrongAnswer = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.mcq_activity_exam);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The exam must be present under "exam", since every later step reads it.
        exam = (Exam) getIntent().getSerializableExtra("exam");
        setTitle(exam.getTitle());
        id = exam.getId();

        if (ObjectUtil.notNull(exam.getTimer())) {
            timerType = exam.getTimer();
        }
        int options = exam.getOptions();

        not_attempted = exam.getTotalQuestion();
        answer = new String[exam.getTotalQuestion()];
        review = new String[exam.getTotalQuestion()];

        // Every answer starts as an empty string, so the equals("") checks and the comma join
        // never meet null.
        for (int i = 0; i < exam.getTotalQuestion(); i++) {
            answer[i] = "";
        }

        for (int i = 0; i < exam.getTotalQuestion(); i++) {
            review[i] = "n";
        }

        // Fewer than 5 options use the four-option adapter, 5 or more the five-option one; this
        // activity is passed as both context and answer listener.
        if (options < 5)
            recyclerView.setAdapter(new FourInputAdapter(this, exam, this, true));
        else
            recyclerView.setAdapter(new FiveInputAdapter(this, exam, this, true));

        submit = findViewById(R.id.tv_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStatus(true);
            }
        });

        chronometer = findViewById(R.id.chronometer);
        timer = findViewById(R.id.tv_timer);

        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Elapsed milliseconds are split into hours, minutes and seconds, e.g. 3,725,000
                // ms gives h=1, m=2, s=5.
                long time = SystemClock.elapsedRealtime() - chronometer.getBase();
                int h = (int) (time / 3600000);
                int m = (int) (time - h * 3600000) / 60000;
                int s = (int) (time - h * 3600000 - m * 60000) / 1000;

                // The zero-padded HH:MM:SS text, here "01:02:05", is what the submit handler later
                // splits on ":" to get the duration.
                chronometer.setText((h < 10 ? "0" + h : String.valueOf(h)) + ":" + (m < 10 ? "0" + m : String.valueOf(m)) + ":" + (s < 10 ? "0" + s : String.valueOf(s)));
            }
        });

        // In stopwatch mode the chronometer counts up on screen while a countdown with no tick
        // output still ends the test at the time limit.
        if (timerType.equalsIgnoreCase("StopWatch")) {
            timer.setVisibility(View.GONE);
            chronometer.start();

            // Duration is in minutes and converted to milliseconds, e.g. 30 becomes 1,800,000 ms,
            // ticking once a second.
            countDownTimer = new CountDownTimer(exam.getDuration() * 60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    timeOver();
                }
            }.start();
        } else {
            chronometer.setVisibility(View.GONE);

            countDownTimer = new CountDownTimer(exam.getDuration() * 60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // With 125,000 ms left, seconds is 5 and minute is 2, shown as "02:05";
                    // minutes are not wrapped into hours, so 90 minutes shows "90:00".
                    long seconds = (millisUntilFinished / 1000) % 60;
                    long minute = ((millisUntilFinished - seconds) / 1000) / 60;
                    timer.setText("" + (minute > 9 ? minute : "0" + minute) + ":" + (seconds > 9 ? seconds : "0" + seconds) + "");
                }

                @Override
                public void onFinish() {
                    timeOver();
                }
            }.start();
        }

        status = findViewById(R.id.tv_status);
        // Nothing is answered yet, so this shows 0/N.
        status.setText((exam.getTotalQuestion() - not_attempted) + "/" + exam.getTotalQuestion());
    }

    /**
     * Shown when the countdown ends: a dialog that cannot be cancelled and has only a submit
     * button, which opens the summary dialog in its non-cancelable form.
     */
    private void timeOver() {
        timer.setText("Time Over");

        Dialog dialog = new Dialog(getContext(), R.style.WideDialog);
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
            public void onClick(View view) {
                dialog.dismiss();
                openStatus(false);
            }
        });

        titleTextView.setText("Time Over!");
        messageTextView.setText("Please submit test");

        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation through the quit dialog instead of leaving the test at once.
        confirmDelete(exam);
    }

    @Override
    public void onAnswerChange(int position, String answer) {

        // An empty string means the adapter cleared the answer at this position.
        this.answer[position] = answer;

        if (answer.equals("")) {
            not_attempted--;
        } else {
            not_attempted++;
        }

        // The count is rebuilt from the whole array and replaces the value adjusted above, so the
        // status text always matches the stored answers.
        int count = 0;

        for (int i = 0; i < exam.getTotalQuestion(); i++) {
            if (this.answer[i].equals("")) {
                count++;
            }
        }

        not_attempted = count;
        status.setText((exam.getTotalQuestion() - not_attempted) + "/" + exam.getTotalQuestion());

    }

    @Override
    public void markForReview(int pos) {
        // Each tap flips the flag and moves the counter with it, so the counter stays equal to the
        // number of "y" entries.
        if (review[pos].equals("n")) {
            review[pos] = "y";
            marked_for_review++;
        } else {
            review[pos] = "n";
            marked_for_review--;
        }
    }

    /**
     * Joins answers with commas and keeps empty slots, e.g. {"a", "", "c"} becomes "a,,c".
     */
    public String getAnswers() {
        StringBuilder sb = new StringBuilder(answer[0]);

        for (int i = 1; i < exam.getTotalQuestion(); i++) {
            sb.append(",").append(answer[i]);
        }
        return sb.toString();
    }

    /**
     * Same join for review flags, e.g. "n,y,n".
     */
    public String getReviews() {
        StringBuilder sb = new StringBuilder(review[0]);

        for (int i = 1; i < exam.getTotalQuestion(); i++) {
            sb.append(",").append(review[i]);
        }
        return sb.toString();
    }

    /**
     * Summary dialog with attempted, unattempted and review counts; cancelable is false when
     * reached from the time-over dialog, so the user has to submit.
     */
    public void openStatus(boolean cancelable) {
        mDialog = new Dialog(this);
        mDialog.setContentView(R.layout.mcq_dialog_exam_info);
        mDialog.setCancelable(cancelable);

        ((TextView) mDialog.findViewById(R.id.tv_attempt)).setText(String.valueOf(exam.getTotalQuestion() - not_attempted));
        ((TextView) mDialog.findViewById(R.id.tv_not_attempt)).setText(String.valueOf(not_attempted));
        ((TextView) mDialog.findViewById(R.id.tv_review)).setText(String.valueOf(marked_for_review));

        ((Button) mDialog.findViewById(R.id.btn_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the countdown keeps onFinish from opening the time-over dialog after
                // submission.
                if (countDownTimer != null)
                    countDownTimer.cancel();

                String currentTime = new SimpleDateFormat("dd-MM-yyy HH:mm:ss").format(Calendar.getInstance().getTime());

                // The joined strings are stored on the exam because compareUserAnswer reads the
                // user's answers back from it.
                exam.setUsersAnswers(getAnswers());
                exam.setMarkedForReview(getReviews());
                exam.setExamStatus("answered");
                exam.setTime(currentTime);

                if (timerType.equalsIgnoreCase("StopWatch")) {
                    // Elapsed time is turned into seconds, e.g. "01:02:05" gives 3600 + 120 + 5 =
                    // 3725.
                    exam.setDuration(Integer.parseInt(chronometer.getText().toString().split(":")[0]) * 60 * 60 + Integer.parseInt(chronometer.getText().toString().split(":")[1]) * 60 + Integer.parseInt(chronometer.getText().toString().split(":")[2]));
                } else {
                    // The count-down's minutes in seconds, the unit the analysis shows.
                    exam.setDuration(exam.getDuration() * 60);
                }

                mDialog.dismiss();
                compareUserAnswer();
            }
        });

        // Centered, full-width dialog with a dimmed background.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        mDialog.getWindow().setAttributes(lp);

        mDialog.show();
    }

    /**
     * Totals are reset first so a repeat submission does not add to earlier counts; question type
     * "multiple" (case-insensitive) selects the partial-credit scorer.
     */
    private void compareUserAnswer() {
        notAttempted = 0;
        correctAnswer = 0;
        accuracy = 0;
        marksObtained = 0;
        percentage = 0;
        wrongAnswer = 0;

        if (exam.getQuestionType().equalsIgnoreCase("multiple")) {
            calculateFinalResult(getArrayFromString(exam.getCorrectAnswers()), getArrayFromString(exam.getUsersAnswers()));
        } else {
            calculateResult(getArrayFromString(exam.getCorrectAnswers()), getArrayFromString(exam.getUsersAnswers()));
        }
    }

    /**
     * Posts the scored exam with the user id; on success opens the analysis screen with the id and
     * exam, and finishes this activity so back does not return to the test.
     */
    private void updateExam() {
        new RunApi(OnlineExamActivity.this).post(new UserFunction().updateExam(exam,
                AppManager.getInstance(getContext()).getUserId()), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Intent intent = new Intent(getContext(), OnlineAnalysisActivity.class);
                intent.putExtra("id", String.valueOf(id));
                intent.putExtra("exam", exam);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Quit confirmation: yes finishes through onNavigateUp, no just dismisses; the exam argument
     * only supplies the title.
     */
    public void confirmDelete(Exam exam) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.mcq_dialog_delete_exam_result);
        dialog.setCancelable(true);

        ((TextView) dialog.findViewById(R.id.tv_exam_name)).setText(String.valueOf(exam.getTitle()));

        ((Button) dialog.findViewById(R.id.btn_no)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ((Button) dialog.findViewById(R.id.btn_yes)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                onNavigateUp();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        dialog.getWindow().setAttributes(lp);

        dialog.show();
    }

    // when multiple answer not allowed
    public void calculateResult(String[] correct_answer_array, String[] user_answer_array) {
        for (int i = 0; i < exam.getTotalQuestion(); i++) {

            // Null or blank counts as not attempted, otherwise answers must match exactly after
            // trimming.
            if (user_answer_array[i] == null || user_answer_array[i].trim().equals(""))
                notAttempted++;
            else if (correct_answer_array[i].trim().equals(user_answer_array[i].trim()))
                correctAnswer++;
            else
                wrongAnswer++;
        }

        // With 10 questions, MFC 1, MFW 0.25, 6 correct and 2 wrong: marks 6 - 0.5 = 5.5, accuracy
        // 600/8 = 75, percentage 550/10 = 55.
        marksObtained = (correctAnswer * exam.getMFC()) - (wrongAnswer * exam.getMFW());
        accuracy = (correctAnswer * 100.0f) / (correctAnswer + wrongAnswer);
        percentage = (marksObtained * 100) / (exam.getTotalQuestion() * exam.getMFC());

        exam.setCorrect(correctAnswer);
        exam.setWrong(wrongAnswer);
        exam.setMarksObtained(marksObtained);
        exam.setAccuracy(accuracy);
        exam.setPercentage(percentage);

        updateExam();

    }

    // when multiple answer is allowed
    public void calculateFinalResult(String[] correct_answer_array, String[] user_answer_array) {
        // Answers may hold several option letters, compared after sorting so order does not
        // matter; partly right answers earn half marks.
        float MFC = exam.getMFC();
        float MFW = exam.getMFW();
        float result = 0f;
        int correct = 0, wrong = 0;
        int partial = 0;

        for (int i = 0; i < exam.getTotalQuestion(); i++) {
            // Null or empty answers score nothing and are not counted.
            if (user_answer_array[i] == null || user_answer_array[i].toCharArray().length == 0) {
                // not attempted
            } else if (ArrayUtils.sortedString(correct_answer_array[i]).equalsIgnoreCase(ArrayUtils.sortedString(user_answer_array[i]))) {
                result = result + MFC;
                correct++;
            } else if (user_answer_array[i] != null && correct_answer_array[i].toCharArray().length < user_answer_array[i].toCharArray().length) {
                result = result - MFW;
                wrong++;
            } else {
                // The user chose no more letters than the correct answer but the sets differ.
                char[] correct_array = new char[0];
                char[] user_array = new char[0];
                boolean isWrong = false;

                if (user_answer_array[i] != null && correct_answer_array[i] != null) {
                    correct_array = ArrayUtils.sortedString(correct_answer_array[i]).toCharArray();
                    user_array = ArrayUtils.sortedString(user_answer_array[i]).toCharArray();
                }

                // Fewer letters chosen: each chosen letter must appear in the correct answer, e.g.
                // "ac" against "abc" is partial, "ad" is wrong.
                if (correct_array.length != user_array.length) {
                    for (int j = 0; j < user_array.length; j++) {
                        isWrong = true;
                        for (int k = 0; k < correct_array.length; k++) {
                            if (correct_array[k] == user_array[j]) {
                                isWrong = false;
                                break;
                            }
                        }
                        if (isWrong)
                            break;
                    }
                } else {
                    // Same length but a different sorted string means at least one letter differs,
                    // so it is wrong.
                    for (int j = 0; j < user_array.length; j++) {
                        if (correct_array[j] != user_array[j])
                            isWrong = true;
                    }
                }

                if (isWrong) {
                    result = result - MFW;
                    wrong++;
                } else {
                    // A correct subset earns half of MFC and no penalty.
                    result = result + MFC / 2;
                    partial++;
                }
            }
        }

        // Partial answers count as 50 percent, e.g. 2 correct, 1 partial, 1 wrong gives (200 + 50)
        // / 4 = 62.5.
        accuracy = ((correct * 100.0f) + (partial * 50.0f)) / (correct + wrong + partial);
        // Marks are compared with the full total, question count times MFC.
        percentage = (result * 100) / (exam.getTotalQuestion() * exam.getMFC());

        exam.setCorrect(correct);
        exam.setWrong(wrong);
        exam.setMarksObtained(result);
        exam.setAccuracy(accuracy);
        exam.setPercentage(percentage);
        exam.setPartiallyCorrect(partial);

        updateExam();
    }

    /**
     * split with limit 0 drops trailing empty strings, so "a,b,," for 4 questions yields only
     * ["a","b"]; the copy pads to ["a","b","",null], and both scorers treat "" and null as not
     * attempted.
     */
    public String[] getArrayFromString(String str) {
        String[] arr = str.split(",", 0);

        if (arr.length == exam.getTotalQuestion()) {
            return arr;
        } else {
            String temp[] = new String[exam.getTotalQuestion()];

            int i = 0;

            for (i = 0; i < arr.length; i++) {
                temp[i] = arr[i];
            }
            temp[i] = "";
            return temp;

        }
    }

    @Override
    public boolean onNavigateUp() {
        // Finishes this activity, then lets the superclass handle navigation.
        this.finish();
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
