/*
 * Builds an HTML result sheet for one stored exam, shows it as a preview and, on request, sends it
 * to the Android print framework, where it can be saved as a PDF. onCreate loads the exam whose id
 * comes in the intent and renders the preview. The button calls saveReport, which renders the same
 * page into a fresh off-screen WebView whose client starts a print job once loading finishes.
 * doWebViewPrint writes the summary tables and an answer grid split into three columns, and
 * getHtmlArray and omrIndividualItem supply one grid row per question. The exam field feeds the
 * rendering, splitting and printing code, so it must be loaded first.
 */
package co.lorrefen.study.trend1.mcq.offline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.lorrefen.study.trend1.NoMenuActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.mcq.db.DatabaseHelper;
import co.lorrefen.study.trend1.mcq.models.Exam;

import java.text.DecimalFormat;

public class GenerateReportActivity extends NoMenuActivity {

    private static final String TAG = "GenerateActivity";
    private Intent i;
    /**
     * Set once in onCreate and then read by saveReport, doWebViewPrint, getArrayFromString and
     * createWebPrintJob, so none of them may run before onCreate has loaded it.
     */
    private Exam exam;
    /**
     * Starts as the on-screen view from the layout. After the first doWebViewPrint call it holds
     * the off-screen print view instead.
     */
    private WebView mWebView;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setFrameView(R.layout.mcq_activity_generate_report);
        setTitle("Report");
        // View Result in WebView then Check & Save As PDF
        mWebView = findViewById(R.id.webView);

        i = getIntent();

        DatabaseHelper db = new DatabaseHelper(this);
        // If the intent carries no "examId" extra, this falls back to id 0.
        exam = db.getExam(i.getIntExtra("examId", 0));

        // The preview pass uses finalPrint false, so the page only goes into the layout's view and
        // no print job is started here.
        doWebViewPrint(exam.getTitle(), exam.getTotalQuestion(), exam.getCorrect(), exam.getPartiallyCorrect(),
                exam.getWrong(), exam.getMarksObtained(), exam.getAccuracy(), exam.getPercentage(),
                exam.getDuration(), false);

        // Each tap renders the whole report again and so starts a separate print job.
        findViewById(R.id.saveAsPDFButton).setOnClickListener(v -> saveReport());
    }

    public void saveReport() {
        doWebViewPrint(exam.getTitle(), exam.getTotalQuestion(), exam.getCorrect(), exam.getPartiallyCorrect(),
                exam.getWrong(), exam.getMarksObtained(), exam.getAccuracy(), exam.getPercentage(),
                exam.getDuration(), true);
    }

    /**
     * Builds the page from the passed figures, plus the description, mark values and stored answer
     * lists read straight from the exam field, then loads it. With finalPrint true the page goes
     * into the new WebView, whose client prints when loading ends. With false it goes into
     * mWebView, on which this method sets no client, so it is only displayed.
     */
    private void doWebViewPrint(String title, int total, int correct, int partiallyCorrect, int wrong, float marks,
                                float accuracy, float percentage, int duration, boolean finalPrint) {
        //Create a WebView object specifically for printing
        DecimalFormat df = new DecimalFormat();
        // Caps decimals at two, so 66.6667 shows as "66.67", while 80.0 shows as "80" because no
        // minimum is set.
        df.setMaximumFractionDigits(2);
        WebView webView = new WebView(this);
        // Starts the print job once the page has been rendered
        webView.setWebViewClient(new WebViewClient() {
            // Returning false keeps link loading inside this WebView rather than passing the URL
            // elsewhere.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, " page loading finished " + url);
                // The adapter is only created after rendering, so it captures the finished page
                // rather than an empty view.
                createWebPrintJob(view);
            }
        });

        // Anything not counted in the three outcomes counts as not attempted. For example, 20
        // questions with 12 correct, 2 partly correct and 3 wrong gives 3.
        int notAttempted = total - correct - partiallyCorrect - wrong;
        // Treats duration as seconds: 3725 gives h = 1, m = 125 / 60 = 2 and s = 125 - 120 = 5,
        // shown as "01:02:05". Values under ten get a leading zero, and hours above 99 keep all
        // their digits.
        int h = duration / 3600;
        int m = (duration - h * 3600) / 60;
        int s = (duration - h * 3600) - m * 60;
        String time = (h < 10 ? "0" + h : h) + ":" + (m < 10 ? "0" + m : m) + ":" + (s < 10 ? "0" + s : s);

        // Splits the questions into three columns, with the remainder going to the first columns.
        // total / 3 is already integer division, so Math.floor changes nothing. With 11 questions,
        // k = 2 gives column sizes 4, 4 and 3, which cover indices 0–3, 4–7 and 8–10. With 0
        // questions every size is 0, and each range below becomes 0..-1, which yields no rows.
        int k = total % 3;
        int[] subdiv = new int[3];
        if (k == 2) {
            subdiv[0] = (int) Math.floor(total / 3) + 1;
            subdiv[1] = (int) Math.floor(total / 3) + 1;
            subdiv[2] = (int) Math.floor(total / 3);
        } else if (k == 1) {
            subdiv[0] = (int) Math.floor(total / 3) + 1;
            subdiv[1] = (int) Math.floor(total / 3);
            subdiv[2] = (int) Math.floor(total / 3);
        } else if (k == 0) {
            subdiv[0] = (int) Math.floor(total / 3);
            subdiv[1] = (int) Math.floor(total / 3);
            subdiv[2] = (int) Math.floor(total / 3);
        }

        StringBuilder sb = new StringBuilder();
        sb.append("<html><body");
        sb.append(" style='padding: 6px; box-sizing: border-box;'><div style='height: 8px;'></div>");
        sb.append("<p style='color: black: margin-top: 4px; font-size: 16px; text-align: center;'><b>");
        sb.append(title.toUpperCase());
        sb.append("</b></p>");
        sb.append("<p style='color: black: margin-top: 4px; text-align: center;'>");
        sb.append(exam.getDesc());
        sb.append("</p>");
        sb.append("<hr>");
        sb.append("<div style='display: flex; justify-content: space-around'>");
        sb.append("<div style=''><p style='color: black;'>Questions: </p><p style='color: black;'>Correct: </p><p style='color: black;'>Partially Correct: </p>" +
                "<p style='color: black;'>Wrong: </p><p style='color: black;'>Not Attempted: </p><p style='color: black;'>Mark for Correct: </p></div>");
        sb.append("<div style=''><p style='color: black;'>" + total + "</p><p style='color: black;'>" + correct +
                "</p><p style='color: black;'>" + partiallyCorrect + "</p><p style='color: black;'>" + wrong +
                "</p><p style='color: black;'>" + notAttempted + "</p><p style='color: black;'>" + exam.getMFC() + "</p></div>");
        sb.append("<div style=''><p style='color: black;'>Marks: </p><p style='color: black;'>Total Marks: </p><p style='color: black;'>Accuracy: </p>" +
                "<p style='color: black;'>Percentage: </p><p style='color: black;'>Duration: </p><p style='color: black;'>Mark for Wrong: </p></div>");
        sb.append("<div style=''><p style='color: black;'>" + df.format(marks) + "</p><p style='color: black;'>" + (total * exam.getMFC()) + "</p>" +
                "<p style='color: black;'>" + df.format(accuracy) + "</p><p style='color: black;'>" + df.format(percentage) + "</p><p style='color: black;'>" + time + "</p>" +
                "<p style='color: black;'>" + exam.getMFW() + "</p></div>");
        sb.append("</div>");
        sb.append("<div style='position: relative'>");
        sb.append("<p style='position: absolute; top: -14px; width: 100%; color: grey; text-align: center; font-size: 10px;'><span style=' background: white; padding: 8px;'>OMR - Dynamic OMR Sheet</span></p>");
        sb.append("<hr>");
        sb.append("<div style='display: flex'><div style='padding: 5px; width: 100%; display: flex; flex-direction: column;'>");
        // Ranges are zero-based and inclusive, and each column starts right after the previous one
        // ends.
        sb.append(getHtmlArray(exam, 0, subdiv[0] - 1));
        sb.append("</div><div style='padding: 5px; width: 100%; display: flex; flex-direction: column;'>");
        sb.append(getHtmlArray(exam, subdiv[0], subdiv[0] + subdiv[1] - 1));
        sb.append("</div><div style='padding: 5px; width: 100%; display: flex; flex-direction: column;'>");
        sb.append(getHtmlArray(exam, subdiv[0] + subdiv[1], subdiv[0] + subdiv[1] + subdiv[2] - 1));
        sb.append("</div></div><p style='position: absolute; bottom: -14px; width: 100%; color: grey; text-align: center; font-size: 10px;'><span style=' background: white; padding: 8px;'>" +
                getResources().getString(R.string.app_name) + "</span></p><hr></div>");
        sb.append("<p>How to cross check answers?</p><ul><li>Serial Number with <span style='color: red'>red</span> color is marked for review</li>");
        sb.append("<li>Options with <span style='color: green'>green</span> color is correct chosen option</li>");
        sb.append("<li>Options with <span style='color: red'>red</span> color is incorrect chosen option</li>");
        sb.append("<li>Options with <span style='color: grey'>grey</span> color is correct option but not chosen</li></ul><br>");

        // The footer links the app name to its store listing, which is built from the package
        // name.
        sb.append("<p style='text-align: center;'> \u00A9 Copyright 2024 <a style='text-decoration: none;' href='https://play.google.com/store/apps/details?id=" + getPackageName() + "'>" +
                getResources().getString(R.string.app_name) + "</a> | All rights reserved</p><br><br><br><br></body></html>");


        String htmlDocument = sb.toString();
        // In both branches the page is loaded with a null base URL, as UTF-8 HTML.
        if (finalPrint) {
            webView.loadDataWithBaseURL(null, htmlDocument, "text/html", "utf-8", null);
            // Kept, so the view is not collected before its page finishes and the job starts.
            mWebView = webView;
        } else {
            mWebView.loadDataWithBaseURL(null, htmlDocument, "text/html", "utf-8", null);
            mWebView = webView;
        }
    }

    /**
     * Concatenates one OMR row per question, for indices from through to inclusive. If to is below
     * from, the result is "". The three comma lists are split again on every call, so rendering
     * the three columns parses them three times. Their length comes from the exam field's question
     * count, so to must stay below that count.
     */
    public String getHtmlArray(Exam exam, int from, int to) {
        String str = "";

        String[] usersAnswers = getArrayFromString(exam.getUsersAnswers());
        String[] correctAnswers = getArrayFromString(exam.getCorrectAnswers());
        int options = exam.getOptions();
        String[] markedForReview = getArrayFromString(exam.getMarkedForReview());

        for (int i = from; i <= to; i++) {
            // i + 1 turns the zero-based index into the printed serial number. A review entry
            // counts as marked whenever it lacks the letter "n".
            str += omrIndividualItem(i + 1, options, usersAnswers[i], correctAnswers[i], !markedForReview[i].contains("n"));
        }
        return str;
    }

    /**
     * Emits one row of numbered option circles. Each letter is green if it was chosen and correct,
     * red if it was chosen but not correct, grey if it is correct but was not chosen, and plain
     * otherwise. For example, a user answer "ab" against a correct answer "bc" draws a red, b
     * green, c grey and d plain. A marked question has its serial number drawn in red.
     */
    private String omrIndividualItem(int num, int numberOfOptions, String userAnswer, String correctAnswer, boolean isMarkedForReview) {
        StringBuilder sb = new StringBuilder();
        if (!isMarkedForReview) {
            sb.append("<div style='width: 100%; display: flex; justify-content: space-evenly; margin-top: 4px;'><span style='width: 24px'>" + num + ". </span>");
        } else {
            sb.append("<div style='width: 100%; display: flex; justify-content: space-evenly; margin-top: 4px;'><span style='color: red; width: 24px'>" + num + ". </span>");
        }

        // A null userAnswer counts as nothing chosen, while correctAnswer must not be null because
        // new String throws on a null argument.
        if (userAnswer != null && new String(userAnswer).contains("a") && new String(correctAnswer).contains("a")) {
            sb.append("<span style='height: 19px; width: 19px; background: green; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>\u2460</span>");
        } else if (userAnswer != null && new String(userAnswer).contains("a")) {
            sb.append("<span style='height: 19px; width: 19px; background: red; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>\u2460</span>");
        } else if (new String(correctAnswer).contains("a")) {
            sb.append("<span style='height: 19px; width: 19px; background: grey; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>\u2460</span>");
        } else {
            sb.append("<span style='height: 19px; width: 19px;'>\u2460</span>");
        }

        if (userAnswer != null && new String(userAnswer).contains("b") && new String(correctAnswer).contains("b")) {
            sb.append("<span style='height: 19px; width: 19px; background: green; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>\u2461</span>");
        } else if (userAnswer != null && new String(userAnswer).contains("b")) {
            sb.append("<span style='height: 19px; width: 19px; background: red; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>\u2461</span>");
        } else if (new String(correctAnswer).contains("b")) {
            sb.append("<span style='height: 19px; width: 19px; background: grey; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>\u2461</span>");
        } else {
            sb.append("<span style='height: 19px; width: 19px;'>\u2461</span>");
        }

        if (userAnswer != null && new String(userAnswer).contains("c") && new String(correctAnswer).contains("c")) {
            sb.append("<span style='height: 19px; width: 19px; background: green; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>\u2462</span>");
        } else if (userAnswer != null && new String(userAnswer).contains("c")) {
            sb.append("<span style='height: 19px; width: 19px; background: red; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>\u2462</span>");
        } else if (new String(correctAnswer).contains("c")) {
            sb.append("<span style='height: 19px; width: 19px; background: grey; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>\u2462</span>");
        } else {
            sb.append("<span style='height: 19px; width: 19px;'>\u2462</span>");
        }

        if (userAnswer != null && new String(userAnswer).contains("d") && new String(correctAnswer).contains("d")) {
            sb.append("<span style='height: 19px; width: 19px; background: green; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>\u2463</span>");
        } else if (userAnswer != null && new String(userAnswer).contains("d")) {
            sb.append("<span style='height: 19px; width: 19px; background: red; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>\u2463</span>");
        } else if (new String(correctAnswer).contains("d")) {
            sb.append("<span style='height: 19px; width: 19px; background: grey; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>\u2463</span>");
        } else {
            sb.append("<span style='height: 19px; width: 19px;'>\u2463</span>");
        }

        // The fifth option only appears when the exam has exactly 5 options. Any other count shows
        // options a to d only.
        if (numberOfOptions == 5) {
            if (userAnswer != null && new String(userAnswer).contains("e") && new String(correctAnswer).contains("e")) {
                sb.append("<span style='height: 19px; width: 19px; background: green; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>\u2464</span>");
            } else if (userAnswer != null && new String(userAnswer).contains("e")) {
                sb.append("<span style='height: 19px; width: 19px; background: red; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>\u2464</span>");
            } else if (new String(correctAnswer).contains("e")) {
                sb.append("<span style='height: 19px; width: 19px; background: grey; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>\u2464</span>");
            } else {
                sb.append("<span style='height: 19px; width: 19px;'>\u2464</span>");
            }
        }
        sb.append("</div>");
        return sb.toString();
    }

    /**
     * Turns a comma list into one entry per question, sized by the field exam and not by any
     * argument. split with limit 0 drops trailing empties. For example, "a,b,," becomes ["a","b"],
     * which with 4 questions is padded to ["a","b","",""]. The input must not hold more entries
     * than the question count.
     */
    public String[] getArrayFromString(String s) {
        String[] arr;
        // split by comma
        String[] tempArr = s.split(",", 0);

        if (tempArr.length == exam.getTotalQuestion()) {
            return tempArr;
        } else {
            arr = new String[exam.getTotalQuestion()];
            int index = 0;
            for (; index < tempArr.length; index++) {
                arr[index] = tempArr[index];
            }
            for (; index < arr.length; index++) {
                arr[index] = "";
            }
            return arr;
        }
    }

    /**
     * Hands the rendered WebView to the PrintManager. The system print UI then lets the user pick
     * a printer or save as PDF, with every attribute left at its default.
     */
    public void createWebPrintJob(WebView webView) {
        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) this
                .getSystemService(Context.PRINT_SERVICE);
        // Spaces in the title become underscores, so "Mock Test 1" becomes the job name
        // "Mock_Test_1".
        String jobName = exam.getTitle().replace(" ", "_");
        // Get a print adapter instance
        PrintDocumentAdapter printAdapter = webView
                .createPrintDocumentAdapter(jobName);
        // Create a print job with name and adapter instance
        printManager.print(jobName, printAdapter,
                new PrintAttributes.Builder().build());

    }
}
