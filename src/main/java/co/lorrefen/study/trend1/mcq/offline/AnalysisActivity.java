/*
 * Shows the stored result of one exam, located by the "id" string extra, as counts, marks,
 * percentage, accuracy and elapsed time. onCreate loads the Exam once, and setStats fills the
 * views and binds the share and report buttons to that same instance. From here the user can open
 * a text share chooser or start GenerateReportActivity. The analysis button goes back to the
 * per-question comparison screen picked by question type.
 */
package co.lorrefen.study.trend1.mcq.offline;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorrefen.study.trend1.NoMenuActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.mcq.db.DatabaseHelper;
import co.lorrefen.study.trend1.mcq.models.Exam;

import java.text.DecimalFormat;

public class AnalysisActivity extends NoMenuActivity {
    DatabaseHelper db;
    Exam exam;
    Button analysis;
    int id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.mcq_activity_analysis);
        setTitle("Analysis Report");
        db = new DatabaseHelper(this);
        // The extra must be a String of digits, as ComparisonActivity sends it. A missing extra
        // fails here before any view is filled.
        id = Integer.parseInt(getIntent().getStringExtra("id").trim());
        exam = db.getExam(id);
        findViewById(R.id.rankLinearLayout).setVisibility(View.GONE);
        setStats(exam);
        analysis = (Button) findViewById(R.id.tv_analysis);
        analysis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // Same choice as in AnswerInputActivity: "multiple" in any case goes to the
                // multi-correct comparison, and anything else goes to ComparisonActivity. finish
                // drops this screen so back does not return to it.
                if (exam.getQuestionType().equalsIgnoreCase("multiple"))
                    intent = new Intent(AnalysisActivity.this, MultiCorrectComparisonActivity.class);
                else
                    intent = new Intent(AnalysisActivity.this, ComparisonActivity.class);

                intent.putExtra("id", String.valueOf(id));
                startActivity(intent);
                finish();

            }
        });
    }


    private void setStats(final Exam exam) {

        LinearLayout partially_correct_layout;
        TextView total_question, partially_correct, correct, wrong, not_attempted, marks_obtained, accuracy, percentage, total_time;
        partially_correct_layout = (LinearLayout) findViewById(R.id.partially_correct_layout);
        partially_correct = (TextView) findViewById(R.id.tv_partially_correct);
        not_attempted = (TextView) findViewById(R.id.tv_not_attempted);
        accuracy = (TextView) findViewById(R.id.tv_accuracy);
        percentage = (TextView) findViewById(R.id.tv_percentage);
        total_time = (TextView) findViewById(R.id.tv_duration);
        total_question = (TextView) findViewById(R.id.tv_total_question);
        marks_obtained = (TextView) findViewById(R.id.tv_marks_obtained);
        // Unattempted questions are whatever the three stored counts leave over, e.g. 10 − (6 + 2
        // + 1) = 1.
        int notAttempted = exam.getTotalQuestion() - (exam.getCorrect() + exam.getWrong() + exam.getPartiallyCorrect());

        DecimalFormat df = new DecimalFormat();
        // Keeps at most two decimals, so 66.6667 shows as 66.67 and 75.0 as 75.
        df.setMaximumFractionDigits(2);

        ((TextView) findViewById(R.id.tv_title)).setText(String.valueOf(exam.getTitle()));
        ((TextView) findViewById(R.id.tv_correct)).setText(String.valueOf(exam.getCorrect()));
        ((TextView) findViewById(R.id.tv_wrong)).setText(String.valueOf(exam.getWrong()));
        // Only multiple-correct exams show a partially correct count; for other types the whole
        // row is removed from the layout.
        if (exam.getQuestionType().equalsIgnoreCase("multiple"))
            partially_correct.setText(String.valueOf(exam.getPartiallyCorrect()));
        else
            partially_correct_layout.setVisibility(View.GONE);
        not_attempted.setText(String.valueOf(notAttempted));
        accuracy.setText(df.format(exam.getAccuracy()));
        percentage.setText(df.format(exam.getPercentage()));


        int t = (int) (exam.getDuration()); // in seconds
        // split into hours, minutes and seconds
        int h = (int) (t / (3600));
        // Seconds left after whole hours. For example, 3725 gives h = 1, t2 = 125, m = 2 and s =
        // 5, shown as 01:02:05.
        long t2 = t - h * 3600;
        int m = (int) (t2 / 60);
        int s = (int) (t2 - m * 60);

        // Each part gets a leading zero below 10; 100 or more hours print with three digits.
        String time = String.valueOf(h < 10 ? "0" + h : h);
        time += ":";
        time += String.valueOf(m < 10 ? "0" + m : m);
        time += ":";
        time += String.valueOf(s < 10 ? "0" + s : s);
        total_time.setText(time);
        total_question.setText(String.valueOf(exam.getTotalQuestion()));
        // Full marks are totalQuestion times MFC, printed without the formatter, so 10 × 4 appears
        // as "30/40.0".
        marks_obtained.setText(df.format(exam.getMarksObtained()) + "/" + (exam.getTotalQuestion() * exam.getMFC()));
        Button btn_shareReport = (Button) findViewById(R.id.btn_go_to_home);
        btn_shareReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareReport(exam);
            }
        });

        Button btn_generatePdfReport = (Button) findViewById(R.id.btn_generate_report);
        btn_generatePdfReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateReport(exam);
            }
        });

    }


    /**
     * Builds a plain-text summary from the exam fields with the same two-decimal format. It hands
     * the summary to the system chooser through ACTION_SEND and ends it with a store listing link
     * built from this package name.
     */
    public void shareReport(Exam exam) {
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        String shareSubject;
        String shareText;
        String storeLink;
        String packageName = getPackageName();
        try {
            storeLink = "https://play.google.com/store/apps/details?id=" + packageName;
        } catch (ActivityNotFoundException anfe) {
            storeLink = "https://play.google.com/store/apps/details?id=" + packageName;
        }
        sharingIntent.setType("text/link");
        shareSubject = "Syllabus Tracker";
        shareText = "Exam Performance Report:\n" +
                "Exam: " + exam.getTitle() + "\n" +
                "Total Question: " + exam.getTotalQuestion() + "\n" +
                "Correct: " + exam.getCorrect() + "\n" +
                "Wrong: " + exam.getWrong() + "\n" +
                "Marks Obtained: " + df.format(exam.getMarksObtained()) + "\n" +
                "Full Marks: " + exam.getTotalQuestion() * exam.getMFC() + "\n" +
                "Percentage:  " + df.format(exam.getPercentage()) + "\n" +
                "Accuracy: " + df.format(exam.getAccuracy()) +
                "\n\n\n Dynamic OMR App for practicing objective examinations, daily practice problems and exercises. Download now \n" + storeLink;
        sharingIntent.putExtra(android.content.Intent.EXTRA_TITLE, shareSubject);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(sharingIntent, "Share using"));
    }

    public void generateReport(Exam exam) {

        Intent intent = new Intent(AnalysisActivity.this, GenerateReportActivity.class);
        // Passes the exam id as an int under "examId", unlike the String "id" extra used between
        // the other screens.
        intent.putExtra("examId", exam.getId());
        startActivity(intent);

    }

}
