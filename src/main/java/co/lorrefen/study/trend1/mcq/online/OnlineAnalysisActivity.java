/*
 * Shows the result summary of a finished exam, taken from the intent extras "id" and "exam", and
 * reaches the comparison, share and report screens from there. onCreate fills the stat views from
 * the Exam, then asks the server for the user's rank without showing errors. The analysis and
 * generate-report buttons ask for the rank again, this time with error dialogs, and go on only
 * from the OkCallback, which runs after the rank has been parsed and shown. The share button needs
 * no server call and builds a plain-text summary from the same Exam. All handlers read the exam
 * field set in onCreate.
 */
package co.lorrefen.study.trend1.mcq.online;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorrefen.study.trend1.NoMenuActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.callback.OkCallback;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.mcq.models.Exam;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.Util;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineAnalysisActivity extends NoMenuActivity {

    Exam exam;
    int id;
    Button analysis;
    private String myRank;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFrameView(R.layout.mcq_activity_analysis);
        setTitle("Analysis Report");


        // The "id" extra must be present and hold a decimal integer, possibly padded with spaces;
        // otherwise parsing throws and the screen never opens.
        id = Integer.parseInt(getIntent().getStringExtra("id").trim());

        exam = (Exam) getIntent().getSerializableExtra("exam");

        // Must run after exam is assigned, since setStats and every click handler it installs
        // dereference the Exam.
        setStats(exam);

        // The first rank lookup passes error=false, so a server error leaves the rank view as laid
        // out and shows no dialog.
        myMCQRank(false, null);

        analysis = findViewById(R.id.tv_analysis);
        analysis.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                myMCQRank(true, new OkCallback() {
                    @Override public void onOk() {
                        Intent i;
                        // The same case-insensitive "multiple" test that hides the
                        // partially-correct row in setStats picks which comparison screen opens.
                        if (exam.getQuestionType().equalsIgnoreCase("multiple")) {
                            i = new Intent(OnlineAnalysisActivity.this, OnlineMultiCorrectComparisonActivity.class);
                        } else {
                            i = new Intent(OnlineAnalysisActivity.this, OnlineComparisonActivity.class);
                        }
                        i.putExtra("id", String.valueOf(id));
                        i.putExtra("exam", exam);
                        startActivity(i);
                        // Finishing here, as the comparison screen also does on its way back,
                        // keeps the two screens replacing each other rather than stacking.
                        finish();
                    }
                });

            }
        });

    }

    /**
     * Posts the user id and exam id; on success reads "myRank" as a string, parses it as an int
     * and shows it as an ordinal, and only then runs okCallback when one is given. If the JSON
     * lacks "myRank", the exception is printed and the callback does not run. The error flag
     * decides whether server error messages surface as a dialog.
     */
    private void myMCQRank(boolean error, OkCallback okCallback) {
        new RunApi(this).post(new UserFunction().myMCQRank(AppManager.getInstance(getContext()).getUserId(), String.valueOf(exam.getId())), new ApiCallback() {
            @Override public void onSuccess(JSONObject object) {
                try {
                    myRank = object.getString("myRank");
                    TextView tv_rank = (TextView) findViewById(R.id.tv_rank);
                    tv_rank.setText(Util.generateOrdinal(Integer.parseInt(myRank)));

                    if (okCallback != null) okCallback.onOk();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override public void onErrorMessage(Context context, String message) {
                if (error)
                    Util.alertDialog(OnlineAnalysisActivity.this.getContext(), "Opps", message);
            }
        });
    }

    private void setStats(Exam exam) {

        LinearLayout partiallyCorrectLayout = findViewById(R.id.partially_correct_layout);
        TextView tv_correct, tv_wrong, tv_partiallyCorrect, tv_not_attempted, tv_accuracy, tv_percentage, tv_duration, tv_total_question, tv_marks_obtained;
        tv_correct = (TextView) findViewById(R.id.tv_correct);
        tv_wrong = (TextView) findViewById(R.id.tv_wrong);
        tv_partiallyCorrect = (TextView) findViewById(R.id.tv_partially_correct);
        tv_not_attempted = (TextView) findViewById(R.id.tv_not_attempted);
        tv_accuracy = (TextView) findViewById(R.id.tv_accuracy);
        tv_percentage = (TextView) findViewById(R.id.tv_percentage);
        tv_duration = (TextView) findViewById(R.id.tv_duration);
        tv_total_question = (TextView) findViewById(R.id.tv_total_question);
        tv_marks_obtained = (TextView) findViewById(R.id.tv_marks_obtained);
        // Whatever is not correct, wrong or partially correct counts as not attempted: 20 total,
        // 12 correct, 5 wrong, 1 partial gives 2.
        int notAttempted = exam.getTotalQuestion() - exam.getCorrect() - exam.getWrong() - exam.getPartiallyCorrect();

        DecimalFormat decimalFormat = new DecimalFormat();
        // Keeps at most two fraction digits, so 66.6667 shows as 66.67 and 50.0 shows as 50, using
        // the default locale's separators.
        decimalFormat.setMaximumFractionDigits(2);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(String.valueOf(exam.getTitle()));

        tv_correct.setText(String.valueOf(exam.getCorrect()));
        tv_wrong.setText(String.valueOf(exam.getWrong()));

        if (exam.getQuestionType().equalsIgnoreCase("multiple")) {
            tv_partiallyCorrect.setText(String.valueOf(exam.getPartiallyCorrect()));
        } else partiallyCorrectLayout.setVisibility(View.GONE);


        tv_not_attempted.setText(String.valueOf(notAttempted));
        tv_accuracy.setText(decimalFormat.format(exam.getAccuracy()));

        tv_percentage.setText(decimalFormat.format(exam.getPercentage()));
        long seconds = exam.getDuration();

        // Splits the duration in seconds into hours, minutes and seconds: 3725 gives h=1, s=125,
        // m=2, sec=5, displayed as 01:02:05; hours past 99 simply print more digits.
        int h = (int) (seconds / 3600);
        long s = seconds - (h * 3600);
        int m = (int) s / 60;
        int sec = (int) (s - (m * 60));

        tv_duration.setText((h < 10 ? "0" + h : h) + ":" + (m < 10 ? "0" + m : m) + ":" + (sec < 10 ? "0" + sec : sec));

        tv_total_question.setText(String.valueOf(exam.getTotalQuestion()));
        // The denominator is the question count times getMFC(), e.g. 20 questions with getMFC() of
        // 4 shows "…/80".
        tv_marks_obtained.setText(decimalFormat.format(exam.getMarksObtained()) + "/" + exam.getTotalQuestion() * exam.getMFC());


        // The view with id btn_go_to_home is wired to sharing, not to navigation.
        Button btn_shareReport = findViewById(R.id.btn_go_to_home);
        btn_shareReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                shareReport(exam);


            }
        });

        Button btn_generate_report = (Button) findViewById(R.id.btn_generate_report);
        btn_generate_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The report screen opens only once the rank call has succeeded; on failure the
                // user sees the server message instead.
                myMCQRank(true, new OkCallback() {
                    @Override public void onOk() {
                        generateReport(exam);
                    }
                });

            }
        });

    }



    /**
     * Builds the same figures shown on screen, using the same two-digit formatting, into one text
     * body, appends a store link built from this app's package name, and hands it to a system
     * chooser.
     */
    public void shareReport(Exam exam) {

        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        String shareBody = "Exam Performance Report:" +
                "\nExam: " + exam.getTitle() +
                "\nTotal Question: " + exam.getTotalQuestion() +

                "\nCorrect: " + exam.getCorrect() +
                "\nWrong: " + exam.getWrong() +

                "\nMarks Obtained: " + decimalFormat.format(exam.getMarksObtained()) +
                "\nFull Marks: " + (exam.getTotalQuestion() * exam.getMFC()) +
                "\nPercentage:  " + decimalFormat.format(exam.getPercentage()) +
                "\nAccuracy: " + decimalFormat.format(exam.getAccuracy());

        final String packageName = getPackageName();//The package containing your app
        String url;
        try {
            url = "https://play.google.com/store/apps/details?id=" + packageName;
        } catch (ActivityNotFoundException anfe) {
            url = "https://play.google.com/store/apps/details?id=" + packageName;
        }

        sendIntent.setType("text/link");
        sendIntent.putExtra(Intent.EXTRA_TITLE, "Syllabus Tracker");

        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody + "\n\n\n Dynamic OMR App for practicing objective examinations, daily practice problems and exercises. Download now \n" + url);

        // The chooser lets the user pick any app that accepts this send intent instead of a
        // default handler.
        Intent shareIntent = Intent.createChooser(sendIntent, "Share using");
        startActivity(shareIntent);
    }

    /**
     * Passes the exam id as an int under "examId" together with the Exam; the Exam extra comes
     * from the field, which is the same object every caller here passes in.
     */
    public void generateReport(Exam exam) {

        Intent intent = new Intent(this, OnlineGenerateReportActivity.class);
        intent.putExtra("examId", exam.getId());
        intent.putExtra("exam", this.exam);
        startActivity(intent);

    }
}
