/*
 * Turns a finished exam, read from the launching intent, into an HTML score sheet and either shows
 * it in the screen's web view or sends it to the system print service. onCreate renders it on
 * screen once. The save button calls saveReport, which builds the same page in a fresh off-screen
 * WebView whose onPageFinished callback hands it to createWebPrintJob. doWebViewPrint assembles
 * the page from the exam's counts and marking scheme. getHtmlArray and omrIndividualItem produce
 * three columns of answer bubbles, with each answer list first padded to the question count by
 * getArrayFromString. The exam field is set in onCreate before any of these methods reads it.
 */
package co.lorrefen.study.trend1.mcq.online;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.lorrefen.study.trend1.NoMenuActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.mcq.models.Exam;

import java.text.DecimalFormat;

public class OnlineGenerateReportActivity extends NoMenuActivity {

    private static final String TAG = "GenerateActivity";

    /**
     * Starts as the layout's web view; each doWebViewPrint call reassigns it to that call's
     * off-screen view, so it holds the layout view only until the first render.
     */
    private WebView mWebView;
    /**
     * Exam passed in under the "exam" extra; its title, counts, answer strings and marking scheme
     * feed the page and the print job name.
     */
    private Exam exam;
    private Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.mcq_activity_generate_report);
        setTitle("Report");

        mWebView = findViewById(R.id.webView);
        intent = getIntent();

        // The launcher must supply an Exam under "exam", since the next line reads from it right
        // away.
        exam = (Exam) getIntent().getSerializableExtra("exam");
        // With print false the HTML goes into the layout web view only, and the off-screen view
        // whose client starts printing is never loaded, so nothing is printed here.
        doWebViewPrint(exam.getTitle(), exam.getTotalQuestion(), exam.getCorrect(), exam.getPartiallyCorrect(), exam.getWrong(), exam.getMarksObtained(), exam.getAccuracy(), exam.getPercentage(), exam.getDuration(), false);

        findViewById(R.id.saveAsPDFButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveReport();
            }
        });

    }

    /**
     * Rebuilds the page from the same exam with print true, so a new off-screen view loads it and
     * opens a print job once loaded; each press creates a new view and a new job.
     */
    public void saveReport()
    {
        doWebViewPrint(exam.getTitle(), exam.getTotalQuestion(), exam.getCorrect(), exam.getPartiallyCorrect(), exam.getWrong(), exam.getMarksObtained(), exam.getAccuracy(), exam.getPercentage(), exam.getDuration(), true);
    }

    /**
     * Builds the whole report page, then loads it either into the view held by mWebView (print
     * false) or into a new off-screen view (print true) whose page-finished callback starts
     * printing. Counts and scores come in as arguments, while the description, per-answer marks
     * and answer strings are read from the exam field.
     */
    private void doWebViewPrint(final String title, int totalQuestion, int correct, int partiallyCorrect, int wrong, float marksObtained, float accuracy, float percentage, int duration, boolean print) {
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        WebView printView = new WebView(this);
        // The client is attached to the new view in both modes, but it only fires when that view
        // itself loads a page, which happens on the print path.
        printView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this view load any followed link itself rather than handing
                // it to another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, " page loading finished " + url);
                createWebPrintJob(view);
            }
        });

        // Generate an HTML document on the fly:
        int notAttempted = totalQuestion - correct - partiallyCorrect - wrong;

        // Splits the duration in seconds into hours, minutes and seconds, padding each one below
        // 10 with a leading zero; 3725 seconds gives 1 h, remainder 125, 2 min, 5 s, so
        // "01:02:05". Hours of 100 or more print in full.
        int hours = duration / 3600;
        int remainder = duration - hours * 3600;
        int mins = remainder / 60;
        remainder = remainder - mins * 60;
        int secs = remainder;
        String durationParam = (hours < 10 ? "0" + hours : hours) + ":" + (mins < 10 ? "0" + mins : mins) + ":" + (secs < 10 ? "0" + secs : secs);

        // Number of questions per OMR column; the remainder of the division by three goes to the
        // first columns, so 10 questions give 4, 3, 3 and 11 give 4, 4, 3.
        int omrArraySize[] = new int[3];

        int val = totalQuestion % 3;
        if(val == 2){
            // totalQuestion / 3 is already integer division, so Math.floor leaves its value
            // unchanged.
            omrArraySize[0] = (int) Math.floor(totalQuestion / 3) + 1;
            omrArraySize[1] = (int) Math.floor(totalQuestion / 3) + 1;
            omrArraySize[2] = (int) Math.floor(totalQuestion / 3);
        }
        else if(val == 1){
            omrArraySize[0] = (int) Math.floor(totalQuestion / 3) + 1;
            omrArraySize[1] = (int) Math.floor(totalQuestion / 3);
            omrArraySize[2] = (int) Math.floor(totalQuestion / 3);
        }
        else if(val == 0){
            omrArraySize[0] = totalQuestion / 3;
            omrArraySize[1] = totalQuestion / 3;
            omrArraySize[2] = totalQuestion / 3;
        }


        // Total marks is totalQuestion times the mark for a correct answer, for example 25 × 4 =
        // 100, and the three float scores are shown with at most two decimals. The three
        // getHtmlArray calls take consecutive inclusive index ranges: for 10 questions sized 4, 3,
        // 3 they are 0–3, 4–6 and 7–9. A column of size 0, such as the last two columns for a
        // single question, gets a range that ends before it starts and so renders empty.
        String htmlDocument = "<html><body style='padding: 6px; box-sizing: border-box;'><div style='height: 8px;'></div><p style='color: black: margin-top: 4px; font-size: 16px; text-align: center;'><b>" +
                title.toUpperCase()
                + "</b></p><p style='color: black: margin-top: 4px; text-align: center;'>"
                + exam.getDesc()
                + "</p><hr><div style='display: flex; justify-content: space-around'><div style=''><p style='color: black;'>Questions: </p><p style='color: black;'>Correct: </p><p style='color: black;'>Partially Correct: </p><p style='color: black;'>Wrong: </p><p style='color: black;'>Not Attempted: </p><p style='color: black;'>Mark for Correct: </p></div><div style=''><p style='color: black;'>"
                + totalQuestion
                + "</p><p style='color: black;'>"
                + correct
                + "</p><p style='color: black;'>"
                + partiallyCorrect
                + "</p><p style='color: black;'>"
                + wrong
                + "</p><p style='color: black;'>"
                + notAttempted
                + "</p><p style='color: black;'>"
                + exam.getMFC()
                + "</p></div><div style=''><p style='color: black;'>Marks: </p><p style='color: black;'>Total Marks: </p><p style='color: black;'>Accuracy: </p><p style='color: black;'>Percentage: </p><p style='color: black;'>Duration: </p><p style='color: black;'>Mark for Wrong: </p></div><div style=''><p style='color: black;'>"
                + df.format(marksObtained)
                + "</p><p style='color: black;'>"
                + (totalQuestion * exam.getMFC())
                + "</p><p style='color: black;'>"
                + df.format(accuracy)
                + "</p><p style='color: black;'>"
                + df.format(percentage)
                + "</p><p style='color: black;'>"
                + durationParam
                + "</p><p style='color: black;'>"
                + exam.getMFW()
                + "</p></div></div><div style='position: relative'><p style='position: absolute; top: -14px; width: 100%; color: grey; text-align: center; font-size: 10px;'><span style=' background: white; padding: 8px;'>OMR - Dynamic OMR Sheet</span></p><hr><div style='display: flex'><div style='padding: 5px; width: 100%; display: flex; flex-direction: column;'>"
                +
                getHtmlArray(exam, 0, omrArraySize[0] - 1)
                + "</div><div style='padding: 5px; width: 100%; display: flex; flex-direction: column;'>"
                +
                getHtmlArray(exam, omrArraySize[0], omrArraySize[0] + omrArraySize[1] - 1)
                + "</div><div style='padding: 5px; width: 100%; display: flex; flex-direction: column;'>"
                +
                getHtmlArray(exam, omrArraySize[0] + omrArraySize[1], omrArraySize[0] + omrArraySize[1] + omrArraySize[2] - 1)
                + "</div></div><p style='position: absolute; bottom: -14px; width: 100%; color: grey; text-align: center; font-size: 10px;'><span style=' background: white; padding: 8px;'>"
                + getResources().getString(R.string.app_name)
                + "</span></p><hr></div><p>How to cross check answers?</p><ul><li>Serial Number with <span style='color: red'>red</span> color is marked for review</li><li>Options with <span style='color: green'>green</span> color is correct chosen option</li><li>Options with <span style='color: red'>red</span> color is incorrect chosen option</li><li>Options with <span style='color: grey'>grey</span> color is correct option but not chosen</li></ul><br><p style='text-align: center;'> © Copyright 2024 <a style='text-decoration: none;' href='https://play.google.com/store/apps/details?id="
                + getPackageName()
                + "'>"
                + getResources().getString(R.string.app_name)
                + "</a> | All rights reserved</p><br><br><br><br></body></html>";


        // Print path: the page goes into the off-screen view, whose onPageFinished then calls
        // createWebPrintJob with it.
        if(print) {
            printView.loadDataWithBaseURL(null,
                    htmlDocument, "text/html", "utf-8", null);
            // Kept, so the view is not collected before its page finishes and the job starts.
            mWebView = printView;
        }

        else{
            // Display path: the page is shown in the view mWebView holds at this point, which on
            // the first call is the layout's web view.
            mWebView.loadDataWithBaseURL(null,
                    htmlDocument, "text/html", "utf-8", null);

            // Leaves mWebView pointing at the off-screen view, not the one on screen; the only
            // display-mode call is made from onCreate, so the on-screen page is loaded before this
            // swap.
            mWebView = printView;
        }

    }

    /**
     * Builds the bubble rows for questions startIndex through lastIndex inclusive, numbered from
     * 1. All three answer lists are parsed again on every call, so one report parses each list
     * three times. After padding, each list must hold at least lastIndex + 1 entries.
     */
    public String getHtmlArray(Exam currentExam, int startIndex, int lastIndex)
    {
        String usersAnswers[] = getArrayFromString(currentExam.getUsersAnswers());
        String correctAnswers[] = getArrayFromString(currentExam.getCorrectAnswers());
        int options  = currentExam.getOptions();
        String markedForReview[] = getArrayFromString(currentExam.getMarkedForReview());

        String htmlText = "";
        for(int i=startIndex; i<=lastIndex; i++){
            // A question counts as marked for review whenever its entry lacks the letter n, so a
            // padded "" entry is shown as marked as well.
            htmlText = htmlText + omrIndividualItem(i + 1, options, usersAnswers[i], correctAnswers[i], !markedForReview[i].contains("n"));
        }
        return htmlText;
    }

    /**
     * Builds one row: the serial number, red when marked, then one bubble per option. Each option
     * letter is green when chosen and correct, red when chosen but not correct, grey when correct
     * but not chosen, and uncoloured otherwise. For user "ab" against correct "bc", a is red, b
     * green, c grey and d plain.
     */
    private String omrIndividualItem(int number, int options, String userAnswer, String correctAnswer, boolean markedForReview){
        String text;

        if(!markedForReview)
            text = "<div style='width: 100%; display: flex; justify-content: space-evenly; margin-top: 4px;'><span style='width: 24px'>" + number + ". </span>";
        else
            text = "<div style='width: 100%; display: flex; justify-content: space-evenly; margin-top: 4px;'><span style='color: red; width: 24px'>" + number + ". </span>";

        // Letters are matched with contains, so a multi-letter answer colours several bubbles and
        // the match is case-sensitive; a null user answer falls through to the grey or plain case.
        if(userAnswer!=null && (new String(userAnswer)).contains("a") && (new String(correctAnswer)).contains("a")){
                    text = text + "<span style='height: 19px; width: 19px; background: green; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>①</span>";
        }
        else if(userAnswer!=null && (new String(userAnswer)).contains("a")){
                    text = text +  "<span style='height: 19px; width: 19px; background: red; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>①</span>";
        }
        else if((new String(correctAnswer)).contains("a")){
                    text = text + "<span style='height: 19px; width: 19px; background: grey; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>①</span>";
        }
        else{
                    text = text + "<span style='height: 19px; width: 19px;'>①</span>";
        }

        if(userAnswer!=null && (new String(userAnswer)).contains("b") && (new String(correctAnswer)).contains("b")){
                text = text +          "<span style='height: 19px; width: 19px; background: green; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>②</span>";
        }
        else if(userAnswer!=null && (new String(userAnswer)).contains("b")){
                text = text +         "<span style='height: 19px; width: 19px; background: red; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>②</span>";
        }
        else if((new String(correctAnswer)).contains("b")) {
                text = text +         "<span style='height: 19px; width: 19px; background: grey; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>②</span>";
        }
        else{
                text = text +         "<span style='height: 19px; width: 19px;'>②</span>";
        }

        if(userAnswer!=null && (new String(userAnswer)).contains("c") && (new String(correctAnswer)).contains("c")){
                text = text +           "<span style='height: 19px; width: 19px; background: green; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>③</span>";
        }
        else if(userAnswer!=null && (new String(userAnswer)).contains("c")){
                text = text +           "<span style='height: 19px; width: 19px; background: red; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>③</span>";
        }
        else if((new String(correctAnswer)).contains("c")) {
                text = text +           "<span style='height: 19px; width: 19px; background: grey; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>③</span>";
        }
        else{
                text = text +           "<span style='height: 19px; width: 19px;'>③</span>";
        }

        if(userAnswer!=null && (new String(userAnswer)).contains("d") && (new String(correctAnswer)).contains("d")){
                text = text +          "<span style='height: 19px; width: 19px; background: green; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>④</span>";
        }
        else if(userAnswer!=null && (new String(userAnswer)).contains("d")){
                text = text +          "<span style='height: 19px; width: 19px; background: red; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>④</span>";
        }
        else if((new String(correctAnswer)).contains("d")) {
                text = text +          "<span style='height: 19px; width: 19px; background: grey; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>④</span>";
        }
        else{
                text = text +          "<span style='height: 19px; width: 19px;'>④</span>";
        }

        // A fifth bubble is drawn only when the exam has exactly five options; any other count
        // shows four.
        if(options == 5)
        {
            if(userAnswer!=null && (new String(userAnswer)).contains("e") && (new String(correctAnswer)).contains("e")){
                    text = text +             "<span style='height: 19px; width: 19px; background: green; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>⑤</span>";
            }
            else if(userAnswer!=null && (new String(userAnswer)).contains("e")){
                    text = text +             "<span style='height: 19px; width: 19px; background: red; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>⑤</span>";
            }
            else if((new String(correctAnswer)).contains("e")) {
                    text = text +             "<span style='height: 19px; width: 19px; background: grey; color: white; border-radius: 9px; padding: 0px; margin: 0px; text-align: center;'>⑤</span>";
            }
            else{
                    text = text +             "<span style='height: 19px; width: 19px;'>⑤</span>";
            }
        }

        text = text + "</div>";

        return text;
    }

    /**
     * Splits a comma list and pads it to the question count. split with limit 0 drops trailing
     * empty fields, so "a,,b,," for 5 questions splits to a, "", b and is padded to a, "", b, "",
     * "". A list that already has exactly totalQuestion fields is returned as split.
     */
    public String[] getArrayFromString(String arrayStr)
    {
        String array[] = arrayStr.split(",",0);
        if(array.length == exam.getTotalQuestion()) {
            return array;
        }
        else {
            String finalArray [] = new String[exam.getTotalQuestion()];

            int i;
            for(i=0; i<array.length; i++){
                finalArray[i] = array[i];
            }
            // Fills every missing slot with "".
            for(; i<finalArray.length; i++){
                finalArray[i] = "";
            }
            return finalArray;
        }
    }

    /**
     * Hands the loaded view to the system print service. The job name is the exam title with
     * spaces turned into underscores, so "Mock Test 1" becomes "Mock_Test_1", and the empty
     * attributes builder sets no page size or other attributes.
     */
    public void createWebPrintJob(WebView webView) {

        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);

        // Get a print adapter instance
        String jobName = exam.getTitle().replace(" ", "_");
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);

        // Create a print job with name and adapter instance
        PrintAttributes.Builder builder = new PrintAttributes.Builder();
        printManager.print(jobName, printAdapter,
                builder.build());
    }
}
