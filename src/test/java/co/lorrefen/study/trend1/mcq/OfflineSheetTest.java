/*
 * Exercises the offline answer-sheet flow of the MCQ section under Robolectric. A form creates a
 * sheet stored through DatabaseHelper, and an exam screen records answers against a count-down or
 * a stopwatch. A key screen then takes the correct answers, and the comparison, analysis, report
 * and history screens read the stored Exam back. Sheets supplies the shared helpers that fill the
 * form, pick options, submit and fetch the stored sheet, and Screens.next follows each started
 * screen in turn. Screens.pass moves time forward so timers fire, and most assertions join several
 * sheet fields with spaces and compare them as one string.
 */
package co.lorrefen.study.trend1.mcq;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.Screens;
import co.lorrefen.study.trend1.mcq.db.DatabaseHelper;
import co.lorrefen.study.trend1.mcq.models.Exam;
import co.lorrefen.study.trend1.mcq.offline.AnalysisActivity;
import co.lorrefen.study.trend1.mcq.offline.AnswerInputActivity;
import co.lorrefen.study.trend1.mcq.offline.ComparisonActivity;
import co.lorrefen.study.trend1.mcq.offline.ExamActivity;
import co.lorrefen.study.trend1.mcq.offline.GenerateReportActivity;
import co.lorrefen.study.trend1.mcq.offline.MultiCorrectComparisonActivity;
import co.lorrefen.study.trend1.mcq.offline.MultiSelectExamActivity;
import co.lorrefen.study.trend1.mcq.offline.MultipleCorrectAnswerInputActivity;

import static co.lorrefen.study.trend1.mcq.Sheets.COUNT_DOWN;
import static co.lorrefen.study.trend1.mcq.Sheets.FIVE;
import static co.lorrefen.study.trend1.mcq.Sheets.FOUR;
import static co.lorrefen.study.trend1.mcq.Sheets.MULTIPLE;
import static co.lorrefen.study.trend1.mcq.Sheets.SINGLE;
import static co.lorrefen.study.trend1.mcq.Sheets.STOP_WATCH;
import static co.lorrefen.study.trend1.mcq.Sheets.choose;
import static co.lorrefen.study.trend1.mcq.Sheets.row;
import static co.lorrefen.study.trend1.mcq.Sheets.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
// Native graphics: the windows count as shown, so the stopwatch (a Chronometer) ticks as on a device.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineSheetTest {

    @Before
    public void setUp() {
        Screens.setUp();
    }

    @Test
    public void makingASheetChecksTheFormAndOpensItsExam() {
        Activity form = Sheets.form();
        // Starting with the form empty is rejected with a toast and stores no sheet.
        form.findViewById(R.id.btn_start).performClick();
        assertEquals("Fill all section!", ShadowToast.getTextOfLatestToast());
        assertTrue(new DatabaseHelper(form).selectAll().isEmpty());

        // A stopwatch sheet may be made without a duration: it then has no time limit.
        Sheets.fill(form, "Motion", 3, FIVE, "2", "0.5", MULTIPLE, STOP_WATCH, "");
        // The fill arguments line up with the stored fields asserted below: title, question count,
        // option count, marks for a correct and for a wrong answer, question type, timer and
        // duration.
        form.findViewById(R.id.btn_start).performClick();
        assertEquals("Exam Created Successfully!", ShadowToast.getTextOfLatestToast());
        // Peeking leaves the intent queued, so Screens.next can still open the same exam.
        assertEquals("StopWatch", shadowOf(form).peekNextStartedActivity().getStringExtra("timer"));
        Activity exam = Screens.next(form);
        assertTrue(exam instanceof MultiSelectExamActivity);
        Exam sheet = Sheets.stored(exam);
        // An empty duration is stored as 0 and the new sheet is in status started. The mark fields
        // come back as doubles, so 2 becomes 2.0.
        assertEquals("Motion 3 5 2.0 0.5 0 multiple started", sheet.getTitle() + " " + sheet.getTotalQuestion() + " " + sheet.getOptions()
                + " " + sheet.getMFC() + " " + sheet.getMFW() + " " + sheet.getDuration() + " " + sheet.getQuestionType() + " " + sheet.getExamStatus());
        // With five options, each row also shows option e.
        assertEquals(View.VISIBLE, row(exam, 2).findViewById(R.id.e).getVisibility());

        // Five simulated minutes later the stopwatch pattern accepts minute 04 or 05. No time-over
        // dialog is showing, because the sheet has no limit.
        Screens.pass(Duration.ofMinutes(5));
        assertTrue(text(exam, R.id.chronometer).matches("00:0[45]:\\d\\d"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSingleSheetIsAnsweredOnTheCountDown() {
        // A two-minute count-down, so after one second the timer reads 00:01:5x.
        Activity exam = Sheets.exam("Optics", 3, FOUR, "1", "0.25", SINGLE, COUNT_DOWN, "2");
        assertTrue(exam instanceof ExamActivity);
        Screens.pass(Duration.ofSeconds(1));
        assertTrue(text(exam, R.id.tv_timer).matches("00:01:5\\d"));
        // choose clicks the given options on a row in turn. Row 0 picks b then a and keeps a, row
        // 1 taps c twice and ends blank, row 2 picks d, which gives the stored a,,d.
        choose(exam, 0, R.id.b, R.id.a);
        choose(exam, 1, R.id.c, R.id.c);
        choose(exam, 2, R.id.d);
        // Marking row 2 for review gives the review flags n,n,y. The status counts answered rows
        // out of the total, 2/3.
        row(exam, 2).findViewById(R.id.ib_mark_for_review).performClick();
        assertEquals("2/3", text(exam, R.id.tv_status));

        // Once the count-down runs out, the question list is hidden. The summary from
        // Sheets.submit then counts 2 attempted, 1 not attempted and 1 marked for review.
        Screens.pass(Duration.ofMinutes(2));
        assertEquals(View.GONE, exam.findViewById(R.id.recyclerview).getVisibility());
        Dialog summary = Sheets.submit(exam);
        assertEquals("2 1 1", text(summary, R.id.tv_attempt) + " " + text(summary, R.id.tv_not_attempt) + " " + text(summary, R.id.tv_review));
        // A single-answer sheet moves on to AnswerInputActivity, with its answers, review flags
        // and status answered already saved.
        Activity key = Screens.next(exam);
        assertTrue(key instanceof AnswerInputActivity);
        Exam sheet = Sheets.stored(key);
        assertEquals("a,,d n,n,y answered", sheet.getUsersAnswers() + " " + sheet.getMarkedForReview() + " " + sheet.getExamStatus());
        // the count-down's 2 minutes, kept in the seconds that the analysis shows
        assertEquals(120, sheet.getDuration());
    }

    @Test
    public void timeOverOnTheStopWatchMakesAMultipleSheetSubmit() {
        // A multiple-answer sheet with a one-minute limit, timed on the stopwatch.
        Activity exam = Sheets.exam("Organic", 2, FOUR, "2", "0.5", MULTIPLE, STOP_WATCH, "1");
        Screens.pass(Duration.ofSeconds(5));
        // The stopwatch shows the seconds on the clock since it started: the 5 passed here, and
        // any that an animation (the dashboard's banner, moved by a real-time Timer) added.
        String watch = text(exam, R.id.chronometer);
        // clock is the number of seconds the Chronometer has run, measured from its base to now.
        // The shown seconds must be at least the 5 passed and no more than clock.
        long clock = (SystemClock.elapsedRealtime() - ((Chronometer) exam.findViewById(R.id.chronometer)).getBase()) / 1000;
        assertTrue(watch + " after " + clock + " s", watch.matches("00:00:\\d\\d")
                && Integer.parseInt(watch.substring(6)) >= 5 && Integer.parseInt(watch.substring(6)) <= clock);
        // Picking c then a is stored as ac, and the second row stays blank, which gives ac, below.
        choose(exam, 0, R.id.c, R.id.a);
        assertEquals("1/2", text(exam, R.id.tv_status));

        // Another 55 seconds reaches the one-minute limit. The Time Over dialog cannot be
        // cancelled, only submitted, and the summary that follows cannot be cancelled either.
        Screens.pass(Duration.ofSeconds(55));
        Dialog over = ShadowDialog.getLatestDialog();
        assertEquals("Time Over!", text(over, R.id.titleTextView));
        assertFalse(shadowOf(over).isCancelable());
        over.findViewById(R.id.submitButton).performClick();
        Dialog summary = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(summary).isCancelable());
        summary.findViewById(R.id.btn_submit).performClick();
        Activity key = Screens.next(exam);
        assertTrue(key instanceof MultipleCorrectAnswerInputActivity);
        Exam sheet = Sheets.stored(key);
        assertEquals("ac,", sheet.getUsersAnswers());
        // The stored duration is about 60 seconds, allowing a tolerance of one second.
        assertEquals(60, sheet.getDuration(), 1);
    }

    @Test
    public void leavingASheetDeletesItAndEndsItsTimeLimit() {
        Activity exam = Sheets.exam("Optics", 2, FOUR, "1", "0", SINGLE, STOP_WATCH, "1");
        // Backing out asks for confirmation; answering yes finishes the exam and deletes its sheet
        // from the database.
        exam.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(exam.isFinishing());
        assertTrue(new DatabaseHelper(exam).selectAll().isEmpty());
        // which the device then destroys
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(exam);
        // After the destroy, two further minutes pass the one-minute limit without any Time Over
        // dialog showing.
        Screens.pass(Duration.ofMinutes(2));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSheetLeftUnansweredStillGivesItsReport() {
        Activity form = Sheets.form();
        // The sheet is made and opened but never submitted.
        Sheets.fill(form, "Sound", 3, FOUR, "1", "0", SINGLE, COUNT_DOWN, "5");
        form.findViewById(R.id.btn_start).performClick();
        Screens.next(form);
        // The exam is left open (as when the app is swiped away): its sheet stays "started".
        form.findViewById(R.id.ib_insight).performClick();
        Activity history = Screens.next(form);
        // The history's first row opens the analysis even while the sheet is still started. The
        // report holds the title in upper case, and the comparison shows 0 for each of the 3
        // questions.
        row(history, 0).findViewById(R.id.layout).performClick();
        Activity analysis = Screens.next(history);
        analysis.findViewById(R.id.btn_generate_report).performClick();
        assertTrue(Sheets.html(Screens.next(analysis)).contains("SOUND"));
        analysis.findViewById(R.id.tv_analysis).performClick();
        assertEquals("0 0 0", Sheets.marks(Screens.next(analysis), 3));
    }

    @Test
    public void theKeyOfASingleSheetGivesItsComparison() {
        // Four single-answer questions scored at +1 and -0.25, of which the user answers only the
        // first two.
        Activity exam = Sheets.exam("Waves", 4, FOUR, "1", "0.25", SINGLE, STOP_WATCH, "");
        choose(exam, 0, R.id.a);
        choose(exam, 1, R.id.b);
        Sheets.submit(exam);
        Activity key = Screens.next(exam);
        choose(key, 0, R.id.a);
        choose(key, 1, R.id.c);
        choose(key, 2, R.id.c);
        // The key refuses to submit while a row is blank and reports how many rows are left.
        key.findViewById(R.id.tv_submit).performClick();
        assertEquals("1 answer left", ShadowToast.getTextOfLatestToast());
        choose(key, 3, R.id.d);
        key.findViewById(R.id.tv_submit).performClick();

        Activity comparison = Screens.next(key);
        assertTrue(comparison instanceof ComparisonActivity);
        // Row 0 scores +1.0 (a against a) and row 1 scores -0.25 (b against c); the two blanks
        // score 0. That makes 0.75 of 4 marks, which is 18.75 percent.
        assertEquals("+1.0 -0.25 0 0", Sheets.marks(comparison, 4));
        Exam sheet = Sheets.stored(comparison);
        assertEquals("a,c,c,d saved", sheet.getCorrectAnswers() + " " + sheet.getExamStatus());
        assertEquals("1 1 0.75 18.75 50.0", sheet.getCorrect() + " " + sheet.getWrong() + " " + sheet.getMarksObtained()
                + " " + sheet.getPercentage() + " " + sheet.getAccuracy());
    }

    @Test
    public void aMultipleSheetScoresPartlyCorrectAndLeavesBlanksUnattempted() {
        // Five multiple-answer questions scored at +2 and -0.5, of which the user answers only the
        // first three.
        Activity exam = Sheets.exam("Alloys", 5, FOUR, "2", "0.5", MULTIPLE, STOP_WATCH, "");
        choose(exam, 0, R.id.b, R.id.a);
        choose(exam, 1, R.id.a);
        choose(exam, 2, R.id.c, R.id.d);
        Sheets.submit(exam);
        Activity key = Screens.next(exam);
        choose(key, 0, R.id.a, R.id.b);
        choose(key, 1, R.id.a, R.id.b);
        choose(key, 2, R.id.c);
        choose(key, 3, R.id.d);
        choose(key, 4, R.id.a);
        key.findViewById(R.id.tv_submit).performClick();

        Activity comparison = Screens.next(key);
        assertTrue(comparison instanceof MultiCorrectComparisonActivity);
        // Row 0 scores +2.0 (ab against ab), row 1 is partly correct for +1.0 (a against ab), and
        // row 2 is wrong for -0.5 (cd against c). That makes 2.5 of 10 marks, 25.0 percent.
        assertEquals("+2.0 +1.0 -0.5 0 0", Sheets.marks(comparison, 5));
        Exam sheet = Sheets.stored(comparison);
        // the two blanks at the end are not attempted, neither partly correct
        assertEquals("1 1 1 2.5 25.0 50.0", sheet.getCorrect() + " " + sheet.getPartiallyCorrect() + " " + sheet.getWrong() + " "
                + sheet.getMarksObtained() + " " + sheet.getPercentage() + " " + sheet.getAccuracy());
        comparison.findViewById(R.id.tv_analysis).performClick();
        Activity analysis = Screens.next(comparison);
        // The analysis shows 1 partly correct answer and 2 not attempted, the two trailing blanks.
        assertEquals("1 2", text(analysis, R.id.tv_partially_correct) + " " + text(analysis, R.id.tv_not_attempted));
    }

    /**
     * The Sheets.LoadingWebView and Sheets.PrintJobs shadows apply to this test only;
     * PrintJobs.NAMES collects the names of the print jobs.
     */
    @Test
    @Config(shadows = {Sheets.LoadingWebView.class, Sheets.PrintJobs.class})
    public void theAnalysisSharesAndPrintsItsReport() {
        // Two single-answer questions scored at +2 and -1, on a 30-minute count-down.
        Activity exam = Sheets.exam("Heat and Work", 2, FOUR, "2", "1", SINGLE, COUNT_DOWN, "30");
        choose(exam, 0, R.id.a);
        choose(exam, 1, R.id.b);
        Sheets.submit(exam);
        Activity key = Screens.next(exam);
        choose(key, 0, R.id.a);
        choose(key, 1, R.id.a);
        key.findViewById(R.id.tv_submit).performClick();
        Activity comparison = Screens.next(key);
        comparison.findViewById(R.id.tv_analysis).performClick();

        Activity analysis = Screens.next(comparison);
        assertTrue(analysis instanceof AnalysisActivity);
        // One correct (+2) and one wrong (-1) give 1 mark of 4.0, which is 25 percent. The partly
        // correct row is hidden on a single-answer sheet.
        assertEquals("1 1 0 50 25 2 1/4.0", text(analysis, R.id.tv_correct) + " " + text(analysis, R.id.tv_wrong) + " "
                + text(analysis, R.id.tv_not_attempted) + " " + text(analysis, R.id.tv_accuracy) + " " + text(analysis, R.id.tv_percentage)
                + " " + text(analysis, R.id.tv_total_question) + " " + text(analysis, R.id.tv_marks_obtained));
        // The duration shows the full 30 minutes even though the sheet was submitted without any
        // time passing.
        assertEquals("00:30:00", text(analysis, R.id.tv_duration));
        assertEquals(View.GONE, analysis.findViewById(R.id.partially_correct_layout).getVisibility());

        // Clicking btn_go_to_home starts a chooser around an ACTION_SEND text that summarizes the
        // result.
        analysis.findViewById(R.id.btn_go_to_home).performClick();
        Intent share = shadowOf(analysis).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Exam: Heat and Work\nTotal Question: 2\nCorrect: 1\nWrong: 1\nMarks Obtained: 1\nFull Marks: 4.0"));

        analysis.findViewById(R.id.btn_generate_report).performClick();
        Activity report = Screens.next(analysis);
        assertTrue(report instanceof GenerateReportActivity);
        String html = Sheets.html(report);
        assertTrue(html.contains("HEAT AND WORK"));
        assertTrue(html.contains("00:30:00"));
        // No print job exists before Save as PDF is pressed. After Sheets.idle, the job is named
        // after the title with its spaces replaced by underscores.
        assertTrue(Sheets.PrintJobs.NAMES.isEmpty());
        report.findViewById(R.id.saveAsPDFButton).performClick();
        Sheets.idle();
        assertEquals("[Heat_and_Work]", Sheets.PrintJobs.NAMES.toString());
    }

    @Test
    public void theHistoryOpensEachSheetWhereItStandsAndDeletesOnALongPress() {
        Activity form = Sheets.form();
        form.findViewById(R.id.ib_insight).performClick();
        Activity empty = Screens.next(form);
        // Before any sheet exists, the history shows the empty-state message.
        assertEquals("You have not attempted any test yet, please attempt test", text(empty, R.id.resultNotFoundTextView));

        Sheets.fill(form, "Sheet A", 1, FOUR, "1", "0", SINGLE, STOP_WATCH, "");
        form.findViewById(R.id.btn_start).performClick();
        Activity exam = Screens.next(form);
        choose(exam, 0, R.id.a);
        Sheets.submit(exam);
        Screens.next(exam);
        // Only the title is retyped before the second start; the sheet still has one question.
        Sheets.type(form, R.id.et_title, "Sheet B");
        form.findViewById(R.id.btn_start).performClick();
        exam = Screens.next(form);
        choose(exam, 0, R.id.a);
        Sheets.submit(exam);
        Activity key = Screens.next(exam);
        choose(key, 0, R.id.a);
        key.findViewById(R.id.tv_submit).performClick();

        form.findViewById(R.id.ib_insight).performClick();
        Activity history = Screens.next(form);
        assertEquals(View.GONE, history.findViewById(R.id.resultNotFoundLinearLayout).getVisibility());
        // Sheet A, submitted without a key, reopens at the key screen. Sheet B, whose key was
        // saved, opens its analysis.
        assertEquals("Sheet A", text(row(history, 0), R.id.tv_title));
        row(history, 0).findViewById(R.id.layout).performClick();
        assertEquals(AnswerInputActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
        row(history, 1).findViewById(R.id.layout).performClick();
        assertEquals(AnalysisActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());

        // A long press asks to delete the named sheet; confirming removes it from both the list
        // and the database.
        row(history, 0).findViewById(R.id.layout).performLongClick();
        Dialog delete = ShadowDialog.getLatestDialog();
        assertEquals("Sheet A", text(delete, R.id.tv_exam_name));
        delete.findViewById(R.id.btn_yes).performClick();
        assertEquals("Sheet B", text(row(history, 0), R.id.tv_title));
        assertEquals(1, new DatabaseHelper(history).selectAll().size());

        // A later schema version keeps the sheets of a table that has every column.
        DatabaseHelper db = new DatabaseHelper(history);
        // Calls onUpgrade from version 4 to 5 on the current database; the stored sheet must
        // survive it.
        db.onUpgrade(db.getWritableDatabase(), 4, 5);
        assertEquals("Sheet B", new DatabaseHelper(history).selectAll().get(0).getTitle());
    }
}
