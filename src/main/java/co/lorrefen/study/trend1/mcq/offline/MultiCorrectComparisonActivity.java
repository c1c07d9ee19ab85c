package co.lorrefen.study.trend1.mcq.offline;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.NoMenuActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.mcq.adapters.MultiCorrectComparisonAdapter;
import co.lorrefen.study.trend1.mcq.db.DatabaseHelper;
import co.lorrefen.study.trend1.mcq.models.Exam;
import co.lorrefen.study.trend1.mcq.utils.ArrayUtils;

/**
 * Shows the per-question comparison. It also recalculates the scores and writes them back to the
 * database every time it opens.
 */
public class MultiCorrectComparisonActivity extends NoMenuActivity {

    Exam exam;
    int id;
    float accuracy = 0f;
    int correctAnswer = 0, wrongAnswer = 0;
    Button analysis;
    DatabaseHelper db;
    float marksObtained = 0f;
    int notAttempted = 0;
    float percentage = 0f;
    RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setFrameView(R.layout.mcq_activity_multi_correct_comparison);
        setTitle("Result Analysis");
        db = new DatabaseHelper(this);
        // The "id" extra arrives as a string. It is trimmed and parsed, so a non-numeric value
        // throws NumberFormatException. The same id is passed on as a string.
        id = Integer.parseInt(getIntent().getStringExtra("id").trim());
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        exam = db.getExam(id);
        recyclerView.setAdapter(new MultiCorrectComparisonAdapter(this, exam, getArrayFromString(exam.getCorrectAnswers()), getArrayFromString(exam.getUsersAnswers()),
                getArrayFromString(exam.getMarkedForReview())));
        calculateFinalResult(getArrayFromString(exam.getCorrectAnswers()), getArrayFromString(exam.getUsersAnswers()));
        analysis = findViewById(R.id.tv_analysis);
        analysis.setOnClickListener(v -> {
            Intent intent = new Intent(MultiCorrectComparisonActivity.this, AnalysisActivity.class);
            intent.putExtra("id", String.valueOf(id));
            startActivity(intent);
            // Finishing here keeps Back from returning to this screen after the analysis.
            finish();
        });
    }

    /**
     * Scoring rules: "" is not attempted and scores nothing. The same letters in any order,
     * ignoring case, give +MFC. Choosing more options than are correct gives -MFW. Choosing
     * fewer options, all among the correct ones, gives +MFC/2. Anything else gives -MFW. For
     * example, with correct "abc": "ca" earns half, "ad" is wrong and "abcd" is wrong.
     */
    public void calculateFinalResult(String[] answer, String[] userAnswer) {
        int correct = 0;
        int partiallyCorrect = 0;
        int wrong = 0;
        float totalMark = 0;
        float MFC = exam.getMFC();
        float MFW = exam.getMFW();

        for (int i = 0; i < exam.getTotalQuestion(); i++) {
            // An empty string, the padding getArrayFromString gives the questions that split
            // dropped, counts as unattempted (and so would a null).
            if (userAnswer[i] == null || userAnswer[i].toCharArray().length == 0) {
                // questions left blank (not attempted)
                //ignore
            } else if (ArrayUtils.sortedString(answer[i]).equalsIgnoreCase(ArrayUtils.sortedString(userAnswer[i]))) { // If user's answer and the correct answer have the same letters (case insensitive)
                totalMark += MFC; //marks = marks + MFC
                correct++;
            } else if (userAnswer[i] != null && answer[i].toCharArray().length < userAnswer[i].toCharArray().length) {
                // User chosen option is more than correct option
                totalMark -= MFW; // marks will be negative marked
                wrong++;
            } else {
                char[] correctChars = new char[0];
                char[] usersChars = new char[0];
                if (userAnswer[i] != null && answer[i] != null) {
                    correctChars = ArrayUtils.sortedString(answer[i]).toCharArray();
                    usersChars = ArrayUtils.sortedString(userAnswer[i]).toCharArray();
                }
                boolean isWrong = false;
                // Each chosen option is checked against every correct option. isWrong resets to
                // false on a match, so it ends true only when some chosen option has no match.
                if (correctChars.length != usersChars.length) {
                    // wrong as soon as one chosen option is not among the correct ones
                    for (char c : usersChars) {
                        for (char value : correctChars) {
                            if (value == c) {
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
                    for (int j = 0; j < usersChars.length; j++) {
                        if (correctChars[j] != usersChars[j]) {
                            isWrong = true;
                        }
                    }
                }
                if (isWrong) {
                    totalMark -= MFW;
                    wrong++;
                } else {
                    totalMark += (MFC / 2);
                    partiallyCorrect++;
                }
            }
        }
        // Attempted questions only, with a partial answer counting as half. For example, 6
        // correct, 2 partial and 2 wrong give (600+100)/10 = 70. With nothing attempted this is
        // 0f/0, which is NaN.
        accuracy = (correct * 100f + partiallyCorrect * 50f) / (correct + wrong + partiallyCorrect);
        // Percentage of the maximum total * MFC. For example, 10 questions at MFC 4 with 26 marks
        // give 26*100/40 = 65. It goes negative when penalties outweigh gains.
        percentage = (totalMark * 100f) / (exam.getTotalQuestion() * exam.getMFC());
        // Not-attempted is not stored. The report derives it from these three counts.
        exam.setCorrect(correct);
        exam.setWrong(wrong);
        exam.setMarksObtained(totalMark);
        exam.setAccuracy(accuracy);
        exam.setPercentage(percentage);
        exam.setPartiallyCorrect(partiallyCorrect);
        db.updateExam(exam);
    }

    public String[] getArrayFromString(String s) {
        String[] temparr;
        String[] arr;
        // split by comma
        temparr = s.split(",", 0);

        if (temparr.length == exam.getTotalQuestion()) {
            return temparr;
        } else {
            arr = new String[exam.getTotalQuestion()];
            int index = 0;
            for (; index < temparr.length; index++) {
                arr[index] = temparr[index];
            }
            for (; index < arr.length; index++) {
                arr[index] = "";
            }
            return arr;
        }
    }

}
