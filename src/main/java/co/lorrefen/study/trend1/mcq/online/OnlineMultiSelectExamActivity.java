/*
 * Runs a timed multiple-select exam screen. The question adapter reports each question's chosen
 * letters and review toggles back through AnswerChangeListener. The activity keeps these in
 * per-question arrays, with running counts shown in a status line. A stopwatch or a visible
 * countdown tracks time, and a countdown runs in both modes to force submission when the exam's
 * duration ends. Submitting through the summary dialog writes the comma-joined answers, review
 * flags, date and time used into the Exam, scores it by exact or partial-credit rules depending on
 * question type, posts it with the user id and, on success, opens the analysis screen and closes
 * this one.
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
import co.lorrefen.study.trend1.mcq.adapters.MultiCorrectFiveInputAdapter;
import co.lorrefen.study.trend1.mcq.adapters.MultiCorrectFourInputAdapter;
import co.lorrefen.study.trend1.mcq.models.Exam;
import co.lorrefen.study.trend1.mcq.utils.AnswerChangeListener;
import co.lorrefen.study.trend1.mcq.utils.ArrayUtils;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.ObjectUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Implements AnswerChangeListener so the question adapter can call onAnswerChange and
 * markForReview with a question's position, which must be in range of the arrays sized in
 * onCreate.
 */
public class OnlineMultiSelectExamActivity extends NoMenuActivity implements AnswerChangeListener {

    RecyclerView recyclerView;
    Exam exam;
    int id;
    /**
     * Number of questions whose review flag is "y"; markForReview changes it in step with the
     * review array.
     */
    int marked_for_review = 0;
    TextView status, submit;
    /**
     * Number of questions with an empty answer, starting at the total since nothing is answered
     * yet; onAnswerChange recounts it.
     */
    int not_attempted = 0;
    /**
     * One entry per question: answer holds the chosen letters or "", and review holds "y" or "n".
     * Both are joined with commas on submit.
     */
    String[] answer, review;
    Dialog mDialog;
    Chronometer chronometer;
    /**
     * Stays "StopWatch" unless the exam supplies a timer type; any other value selects the visible
     * countdown.
     */
    String timerType = "StopWatch";
    CountDownTimer countDownTimer;
    TextView timer;

    /**
     * Result fields written by calculateResult; compareUserAnswer zeroes them before each scoring
     * run.
     */
    int notAttempted = 0, correctAnswer = 0;
    float accuracy = 0, marksObtained = 0, percentage = 0;
    int wrongAnswer = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFrameView(R.layout.mcq_activity_multi_select_exam);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The launching intent must carry a serialized Exam under "exam"; every later step reads
        // from it.
        exam = (Exam) getIntent().getSerializableExtra("exam");
        setTitle(exam.getTitle());
        id = exam.getId();

        if (ObjectUtil.notNull(exam.getTimer()))
            timerType = exam.getTimer();

        int options = exam.getOptions();
        not_attempted = exam.getTotalQuestion();
        answer = new String[exam.getTotalQuestion()];
        review = new String[exam.getTotalQuestion()];

        // Prefilling with "" lets the empty checks, the recount and getAnswers treat every slot as
        // unanswered rather than null.
        for (int i = 0; i < exam.getTotalQuestion(); i++)
            answer[i] = "";

        for (int i = 0; i < exam.getTotalQuestion(); i++)
            review[i] = "n";

        // Exams with fewer than five options use the four-input adapter, all others the five-input
        // one; both get this activity as the listener.
        if (options < 5)
            recyclerView.setAdapter(new MultiCorrectFourInputAdapter(this, exam, this, true));
        else
            recyclerView.setAdapter(new MultiCorrectFiveInputAdapter(this, exam, this, true));

        submit = findViewById(R.id.tv_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true lets the summary dialog be dismissed, so the user can go back to
                // answering.
                openStatus(true);
            }
        });

        chronometer = findViewById(R.id.chronometer);
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Elapsed time since the base is split into fields. For example, 3,725,000 ms
                // gives h = 1, m = 2, s = 5 and the text "01:02:05", which openStatus later parses
                // back into seconds.
                long time = SystemClock.elapsedRealtime() - chronometer.getBase();
                int h = (int) (time / 3600000);
                int m = (int) (time - h * 3600000) / 60000;
                int s = (int) (time - h * 3600000 - m * 60000) / 1000;
                String hh = h < 10 ? "0" + h : h + "";
                String mm = m < 10 ? "0" + m : m + "";
                String ss = s < 10 ? "0" + s : s + "";
                chronometer.setText(hh + ":" + mm + ":" + ss);
            }
        });

        timer = findViewById(R.id.tv_timer);

        // In stopwatch mode the countdown still runs with an empty onTick, so the time limit ends
        // the exam even though only elapsed time is shown. Duration is in minutes, so 30 gives
        // 1,800,000 ms.
        if (timerType.equalsIgnoreCase("StopWatch")) {
            timer.setVisibility(View.GONE);
            chronometer.start();
            countDownTimer = new CountDownTimer(exam.getDuration() * 60 * 1000, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    timeOver();
                }

            }.start();
        } else {
            chronometer.setVisibility(View.GONE);
            countDownTimer = new CountDownTimer(exam.getDuration() * 60 * 1000, 1000) {
                public void onTick(long millisUntilFinished) {

                    // For example, 5,400,000 ms left gives 1 hour, 30 minutes and 0 seconds, shown
                    // as "01:30:00".
                    int hours = (int) millisUntilFinished / 3600000;
                    int minutes = (int) (millisUntilFinished % 3600000) / 60000;
                    int seconds = (int) (millisUntilFinished % 60000) / 1000;

                    String hh = hours < 10 ? "0" + hours : hours + "";
                    String mm = minutes < 10 ? "0" + minutes : minutes + "";
                    String ss = seconds < 10 ? "0" + seconds : seconds + "";

                    timer.setText(hh + ":" + mm + ":" + ss);
                }

                public void onFinish() {
                    timeOver();
                }

            }.start();
        }

        status = findViewById(R.id.tv_status);
        // Shown as answered over total, e.g. "0/20" at the start.
        status.setText((exam.getTotalQuestion() - not_attempted) + "/" + exam.getTotalQuestion());
    }

    /**
     * Called when the countdown finishes. It shows a non-cancellable dialog whose only button
     * leads to a non-cancellable summary, so the user can only submit.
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
        // Cancel is hidden so the dialog offers no way back to the questions.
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
        // Back never leaves directly; it asks for confirmation through confirmDelete.
        confirmDelete(exam);
    }

    @Override
    public void onAnswerChange(int position, String value) {
        // The count changed just below is replaced by the recount, and the recount is what the
        // status line and summary use.
        answer[position] = value;
        if (value.equals(""))
            not_attempted--;
        else
            not_attempted++;

        // Recounting from the array keeps repeated changes to the same question from pushing the
        // count off; e.g. 20 questions with 3 empty gives "17/20".
        int count = 0;
        for (int i = 0; i < exam.getTotalQuestion(); i++) {
            if (answer[i].equals(""))
                count++;
        }

        not_attempted = count;
        status.setText((exam.getTotalQuestion() - not_attempted) + "/" + exam.getTotalQuestion());
    }

    @Override
    public void markForReview(int position) {
        // Toggles the flag, so two calls for the same position return it to "n" and leave the
        // count unchanged.
        if (review[position].equals("n")) {
            review[position] = "y";
            marked_for_review++;
        } else {
            review[position] = "n";
            marked_for_review--;
        }
    }

    /**
     * Joins answers in question order, e.g. "AB", "", "C" gives "AB,,C". It needs at least one
     * question because it starts from answer[0]. getArrayFromString splits this back.
     */
    public String getAnswers() {
        StringBuilder stringBuilder = new StringBuilder(answer[0]);
        for (int i = 1; i < exam.getTotalQuestion(); i++)
            stringBuilder.append(",").append(answer[i]);
        return stringBuilder.toString();
    }

    /**
     * Joins the review flags the same way, e.g. "n,y,n".
     */
    public String getReviews() {
        StringBuilder stringBuilder = new StringBuilder(review[0]);
        for (int i = 1; i < exam.getTotalQuestion(); i++)
            stringBuilder.append(",").append(review[i]);
        return stringBuilder.toString();
    }


    /**
     * Shows the attempted, not-attempted and review counts. isCancel is false when called from
     * timeOver, so a timed-out user can't dismiss it.
     */
    public void openStatus(boolean isCancel) {
        mDialog = new Dialog(OnlineMultiSelectExamActivity.this);
        mDialog.setContentView(R.layout.mcq_dialog_exam_info);
        mDialog.setCancelable(isCancel);
        ((TextView) mDialog.findViewById(R.id.tv_attempt)).setText(String.valueOf(exam.getTotalQuestion() - not_attempted));
        ((TextView) mDialog.findViewById(R.id.tv_not_attempt)).setText(String.valueOf(not_attempted));
        ((TextView) mDialog.findViewById(R.id.tv_review)).setText(String.valueOf(marked_for_review));
        Button submit = (Button) mDialog.findViewById(R.id.btn_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the countdown keeps it from opening the time-over dialog after
                // submission.
                if (countDownTimer != null)
                    countDownTimer.cancel();

                String date = new SimpleDateFormat("dd-MM-yyy HH:mm:ss").format(Calendar.getInstance().getTime());

                exam.setUsersAnswers(getAnswers());
                exam.setMarkedForReview(getReviews());
                exam.setPartiallyCorrect(0);
                exam.setExamStatus("answered");
                exam.setTime(date);

                // Stopwatch text "01:02:05" becomes 3600 + 120 + 5 = 3725 seconds.
                if (timerType.equalsIgnoreCase("StopWatch"))
                    exam.setDuration(
                            (Integer.parseInt(chronometer.getText().toString().split(":")[0]) * 60 * 60) +
                                    (Integer.parseInt(chronometer.getText().toString().split(":")[1]) * 60) +
                                    (Integer.parseInt(chronometer.getText().toString().split(":")[2]))
                    );
                else // the count-down's minutes in seconds, the unit the analysis shows
                    exam.setDuration(exam.getDuration() * 60);

                // Scoring starts only after the exam has been stamped, since compareUserAnswer
                // reads the user answers just set.
                mDialog.dismiss();
                compareUserAnswer();
            }
        });
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        mDialog.getWindow().setAttributes(lp);
        mDialog.show();
    }


    /**
     * Zeroing first matters because calculateResult adds to these fields rather than setting them.
     * Question type "multiple" gets partial credit; any other type needs an exact match.
     */
    private void compareUserAnswer() {
        notAttempted = 0;
        correctAnswer = 0;
        accuracy = 0;
        marksObtained = 0f;
        percentage = 0;
        wrongAnswer = 0;

        if (exam.getQuestionType().equalsIgnoreCase("multiple"))
            calculateFinalResult(getArrayFromString(exam.getCorrectAnswers()), getArrayFromString(exam.getUsersAnswers()));
        else
            calculateResult(getArrayFromString(exam.getCorrectAnswers()), getArrayFromString(exam.getUsersAnswers()));
    }

    private void updateExam() {
        // The exam is posted with the current user's id. Only the success callback opens the
        // analysis screen.
        new RunApi(this).post(new UserFunction().updateExam(exam, AppManager.getInstance(getContext()).getUserId()), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject responseObject) {
                Intent intent = new Intent(getContext(), OnlineAnalysisActivity.class);
                // The id is sent as a string alongside the updated exam.
                intent.putExtra("id", String.valueOf(id));
                intent.putExtra("exam", exam);
                startActivity(intent);
                // Finishing removes the exam screen, so going back from analysis doesn't return to
                // it.
                finish();
            }
        });
    }

    /**
     * Asks, showing the exam title, whether to leave the exam. "Yes" navigates up, which finishes
     * the activity; "no" only dismisses the dialog.
     */
    public void confirmDelete(Exam exam) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.mcq_dialog_delete_exam_result);
        dialog.setCancelable(true);
        ((TextView) dialog.findViewById(R.id.tv_exam_name)).setText(String.valueOf(exam.getTitle()));
        Button no = (Button) dialog.findViewById(R.id.btn_no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button yes = (Button) dialog.findViewById(R.id.btn_yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onNavigateUp();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Copying the current attributes before widening keeps the window's other settings while
        // making the dialog full width.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }


    /**
     * Exact-match scoring: blank or null is not attempted, a trimmed equal string is correct and
     * anything else is wrong. For example, with 10 questions, MFC 4, MFW 1, 6 correct and 2 wrong:
     * marks 24 - 2 = 22, accuracy 600 / 8 = 75, percentage 2200 / 40 = 55.
     */
    public void calculateResult(String[] correctAnswers, String[] usersAnswers) {
        for (int i = 0; i < exam.getTotalQuestion(); i++) {
            if (usersAnswers[i] == null || usersAnswers[i].trim().equals(""))
                notAttempted++;
            else if (correctAnswers[i].trim().equals(usersAnswers[i].trim()))
                correctAnswer++;
            else
                wrongAnswer++;
        }

        marksObtained = (correctAnswer * exam.getMFC()) - (wrongAnswer * exam.getMFW());
        accuracy = (correctAnswer * 100f) / (correctAnswer + wrongAnswer);
        percentage = (marksObtained * 100f) / (exam.getTotalQuestion() * exam.getMFC());
        exam.setCorrect(correctAnswer);
        exam.setWrong(wrongAnswer);
        exam.setMarksObtained(marksObtained);
        exam.setAccuracy(accuracy);
        exam.setPercentage(percentage);

        updateExam();
    }

    /**
     * Partial-credit scoring. An empty answer earns nothing. The same letters in any order,
     * ignoring case, earn the full MFC. Picking more letters than the key costs MFW. Otherwise
     * the letters are compared after sorting.
     */
    public void calculateFinalResult(String correct[], String users[]) {

        float marks_per_correct = exam.getMFC();
        float marks_per_wrong = exam.getMFW();
        float calculated_result = 0.0f;
        int correct_answer_max = 0, correct_answer_half = 0, wrong_answer = 0;

        for (int i = 0; i < exam.getTotalQuestion(); i++) {

            // getArrayFromString pads with "", so no answer here is null.
            if (users[i] != null && users[i].toCharArray().length == 0) {

            } else if (ArrayUtils.sortedString(correct[i]).equalsIgnoreCase(ArrayUtils.sortedString(users[i]))) {
                // A full match adds the whole MFC.
                calculated_result = calculated_result + marks_per_correct;
                correct_answer_max++;
            } else if (users[i] != null &&
                    (correct[i].toCharArray().length < users[i].toCharArray().length)) {
                // Choosing more letters than the key has is wrong outright, e.g. key "AB" with
                // answer "ABC".
                calculated_result = calculated_result - marks_per_wrong;
                wrong_answer++;
            } else {
                // Reaching here means the answer has no more letters than the key and isn't a full
                // match.
                char[] correctChars = new char[0], usersChars = new char[0];
                if (users[i] != null && correct[i] != null) {
                    correctChars = ArrayUtils.sortedString(correct[i]).toCharArray();
                    usersChars = ArrayUtils.sortedString(users[i]).toCharArray();
                }

                boolean isWrong = false;

                // With fewer letters than the key, half credit requires every chosen letter to be
                // in the key. Key "ABC" with answer "AB" earns MFC / 2, while "AD" is wrong
                // because D isn't in the key.
                if (correctChars.length != usersChars.length) {
                    for (int j = 0; j < usersChars.length; j++) {
                        for (int k = 0; k < correctChars.length; k++) {
                            if (correctChars[k] == usersChars[j]) {
                                isWrong = false;
                                break;
                            } else {
                                isWrong = true;
                            }
                        }
                        if (isWrong) {
                            break;
                        }
                    }
                } else {
                    // Same length without a full match means at least one sorted position differs,
                    // so the answer is wrong, e.g. key "AB" with answer "AC".
                    for (int j = 0; j < usersChars.length; j++) {
                        if (correctChars[j] != usersChars[j]) {
                            isWrong = true;
                        }
                    }
                }
                if (isWrong) {
                    calculated_result = calculated_result - marks_per_wrong;
                    wrong_answer++;
                } else {
                    // Half of MFC for a correct but incomplete selection.
                    calculated_result = calculated_result + (marks_per_correct / 2f);
                    correct_answer_half++;
                }

            }
        }

        // For example, 1 full, 1 half and no wrong answers gives (100 + 50) / 2 = 75. With nothing
        // attempted this is 0f / 0, which gives NaN.
        accuracy = ((correct_answer_max * 100f) + (correct_answer_half * 50f)) / (correct_answer_max + wrong_answer + correct_answer_half);
        // Percentage of the maximum, total questions times MFC. With 4 questions, MFC 4, MFW 1 and
        // one full, one half and one wrong answer: 4 + 2 - 1 = 5 marks, and 500 / 16 = 31.25.
        percentage = (calculated_result * 100f) / (exam.getTotalQuestion() * exam.getMFC());
        exam.setCorrect(correct_answer_max);
        exam.setWrong(wrong_answer);
        exam.setMarksObtained(calculated_result);
        exam.setAccuracy(accuracy);
        exam.setPercentage(percentage);
        // Only the partial scorer reports a half count; the submit handler sets it to 0 beforehand
        // for the exact-match path.
        exam.setPartiallyCorrect(correct_answer_half);

        updateExam();
    }

    /**
     * Splits a comma-joined answer string into one entry per question.
     */
    public String[] getArrayFromString(String s) {

        // understand regex before change below
        String[] str = s.split(",", 0);
        // Already full length, e.g. when every question was answered.
        if (str.length == exam.getTotalQuestion()) {
            return str;
        }
        // For example, "A,,B,," with 5 questions splits to "A", "", "B" and is padded back to 5
        // entries.
        String[] arr = new String[exam.getTotalQuestion()];
        int i = 0;
        for (; i < str.length; i++) {
            arr[i] = str[i];
        }
        // trailing empty entries are dropped by split, fill them back in
        for (; i < arr.length; i++) {
            arr[i] = "";
        }
        return arr;
    }

    @Override
    public boolean onNavigateUp() {
        // Finishing here ends the exam screen both for the confirm dialog's "yes" and for up
        // navigation.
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
