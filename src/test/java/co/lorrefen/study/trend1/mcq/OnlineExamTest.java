/*
 * Drives the online exam flow through the app's screens against the test backend. The path runs
 * from the MCQ hub's online card to the exam list, then the exam-key dialog, the exam screen, and
 * the analysis, report and comparison screens that follow a submission. Each test starts from the
 * signed-in hub that setUp makes, enters a key with enterKey, answers rows with Sheets.choose and
 * reads the analysis through figures or direct text lookups. Backend.await and awaitNext stand
 * wherever the next screen or value comes from a server reply rather than from a tap alone.
 */
package co.lorrefen.study.trend1.mcq;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import co.lorrefen.study.trend1.Backend;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.Screens;
import co.lorrefen.study.trend1.mcq.models.Exam;
import co.lorrefen.study.trend1.mcq.online.OnlineAnalysisActivity;
import co.lorrefen.study.trend1.mcq.online.OnlineComparisonActivity;
import co.lorrefen.study.trend1.mcq.online.OnlineExamActivity;
import co.lorrefen.study.trend1.mcq.online.OnlineGenerateReportActivity;
import co.lorrefen.study.trend1.mcq.online.OnlineMultiCorrectComparisonActivity;
import co.lorrefen.study.trend1.mcq.online.OnlineMultiSelectExamActivity;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;

import static co.lorrefen.study.trend1.mcq.Sheets.awaitNext;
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
public class OnlineExamTest {

    private Activity hub;

    @Before
    public void setUp() {
        Screens.setUp();
        // The hub is reached by signing in and tapping the dashboard drawer's MCQ entry, so every
        // test starts with a fresh user at the same screen.
        hub = Sheets.hub();
    }

    @Test
    public void anExamKeyFetchesTheExamWhoseResultTheServerKeepsAndRanks() throws JSONException {
        Activity list = online();
        // The empty-list message appears only once the server's reply for this user has arrived,
        // so the key is entered after that reply.
        Backend.await(() -> list.findViewById(R.id.resultNotFoundLinearLayout).getVisibility() == View.VISIBLE);
        assertEquals("You have not attempted any online exam yet", text(list, R.id.resultNotFoundTextView));
        // The invalid key gets an alert from the server's reply, while the key dialog stays open,
        // so the same dialog is typed into again below.
        Dialog key = enterKey(list, "NOPE1");
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Invalid exam key", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(key.isShowing());
        ((EditText) key.findViewById(R.id.examKeyEditText)).setText("PHY101");
        key.findViewById(R.id.submitButton).performClick();

        Activity exam = awaitNext(list, OnlineExamActivity.class);
        Screens.pass(Duration.ofSeconds(1));
        // One second into the 10-minute count-down the timer reads 09:59; the pattern allows any
        // 09:5x so a tick's slack does not fail the test.
        assertTrue(text(exam, R.id.tv_timer).matches("09:5\\d"));
        choose(exam, 0, R.id.a);
        choose(exam, 1, R.id.c);
        choose(exam, 2, R.id.b);
        choose(exam, 3, R.id.a);
        Sheets.submit(exam);

        Activity analysis = awaitNext(exam, OnlineAnalysisActivity.class);
        Backend.await(() -> text(analysis, R.id.tv_rank).equals("1st"));
        // The exam has five questions at +4/-1. Three are right and one is wrong, so 12 - 1 = 11
        // of 5 × 4 = 20. Accuracy is 3 of the 4 attempted (75), and the percentage is 11/20 (55).
        assertEquals("3 1 1 75 55 11/20.0", text(analysis, R.id.tv_correct) + " " + text(analysis, R.id.tv_wrong) + " "
                + text(analysis, R.id.tv_not_attempted) + " " + text(analysis, R.id.tv_accuracy) + " "
                + text(analysis, R.id.tv_percentage) + " " + text(analysis, R.id.tv_marks_obtained));
        // the count-down's 10 minutes
        assertEquals("00:10:00", text(analysis, R.id.tv_duration));
        // The result kept on the server is read back by user id: the answers joined by commas, the
        // fifth one blank, and the same 11 marks.
        JSONObject kept = Backend.post(new UserFunction().myExamList(AppManager.getInstance(analysis).getUserId()))
                .getJSONArray("data").getJSONObject(0);
        assertEquals("a,c,b,a, 11.0", kept.getString("usersAnswers") + " " + kept.getDouble("marksObtained"));

        analysis.findViewById(R.id.btn_generate_report).performClick();
        Activity report = awaitNext(analysis, OnlineGenerateReportActivity.class);
        assertTrue(Sheets.html(report).contains("PHYSICS QUICK QUIZ"));
        analysis.findViewById(R.id.tv_analysis).performClick();
        Activity comparison = awaitNext(analysis, OnlineComparisonActivity.class);
        // There is one row per question: three right at +4.0, one wrong at -1.0 and the unanswered
        // one at 0.
        assertEquals("+4.0 +4.0 +4.0 -1.0 0", Sheets.marks(comparison, 5));
    }

    @Test
    public void aPartlyCorrectAnswerIsNeitherWrongNorLaterCountedAgain() {
        Activity list = online();
        enterKey(list, "CHEM202");
        Activity exam = awaitNext(list, OnlineMultiSelectExamActivity.class);
        choose(exam, 0, R.id.a);
        choose(exam, 1, R.id.c);
        Sheets.submit(exam);

        Activity analysis = awaitNext(exam, OnlineAnalysisActivity.class);
        // The sheet has four questions worth 8 marks. The first answer is partly right (+1), the
        // second fully right (+2), and two are left, giving 3/8.
        assertEquals("1 1 0 2 75 3/8.0", figures(analysis));
        analysis.findViewById(R.id.tv_analysis).performClick();
        Activity comparison = awaitNext(analysis, OnlineMultiCorrectComparisonActivity.class);
        assertEquals("+1.0 +2.0 0 0", Sheets.marks(comparison, 4));
        comparison.findViewById(R.id.tv_analysis).performClick();
        // Returning from the comparison screen must give the same figures, so the partly correct
        // answer is not counted a second time.
        assertEquals("1 1 0 2 75 3/8.0", figures(Screens.next(comparison)));

        Activity mine = online();
        // The adapter is set only when the server's list of this user's exams has arrived, so rows
        // are read after that.
        Backend.await(() -> ((RecyclerView) mine.findViewById(R.id.recyclerview)).getAdapter() != null);
        assertEquals("Chemistry Multi Select", text(row(mine, 0), R.id.tv_title));
        row(mine, 0).findViewById(R.id.layout).performClick();
        // Opening the kept result from the list must show the same figures as right after
        // submitting.
        assertEquals("1 1 0 2 75 3/8.0", figures(Screens.next(mine)));
    }

    @Test
    public void leavingAnExamEndsItsCountDown() {
        Activity list = online();
        enterKey(list, "PHY101");
        Activity exam = awaitNext(list, OnlineExamActivity.class);
        exam.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        // Confirming the back dialog finishes the exam screen.
        assertTrue(exam.isFinishing());
        // which the device then destroys
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(exam);
        // Eleven minutes is past the 10-minute count-down, so a count-down still running after the
        // screen's destruction would have ended by now.
        Screens.pass(Duration.ofMinutes(11));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theKeysLettersInAnotherOrderEarnFullMarks() {
        Activity list = online();
        enterKey(list, "CHEM202");
        // Waits for the list to queue the exam screen's start after the server's reply, so the
        // exam in its extra can be changed before the screen opens.
        Backend.await(() -> shadowOf(list).peekNextStartedActivity() != null);
        // the key as its author may have typed it: "db" for the last question's "bd"
        ((Exam) shadowOf(list).peekNextStartedActivity().getSerializableExtra("exam")).setCorrectAnswers("ab,c,ade,db");
        Activity exam = Screens.next(list);
        choose(exam, 3, R.id.b, R.id.d);
        Sheets.submit(exam);

        Activity analysis = awaitNext(exam, OnlineAnalysisActivity.class);
        // Only the last question is answered, with b and d against the key "db", and it earns its
        // full +2 of 8, with accuracy 100.
        assertEquals("1 0 0 3 100 2/8.0", figures(analysis));
        analysis.findViewById(R.id.tv_analysis).performClick();
        Activity comparison = awaitNext(analysis, OnlineMultiCorrectComparisonActivity.class);
        assertEquals("0 0 0 +2.0", Sheets.marks(comparison, 4));
        comparison.findViewById(R.id.tv_analysis).performClick();
        assertEquals("1 0 0 3 100 2/8.0", figures(Screens.next(comparison)));
    }

    /** The online exam list, from the hub's online card. */
    private Activity online() {
        hub.findViewById(R.id.onlineCardview).performClick();
        return Screens.next(hub);
    }

    /**
     * Returns the key dialog so a caller can check it stays open after an invalid key; it does not
     * wait for the server's reply.
     */
    private static Dialog enterKey(Activity list, String examKey) {
        list.findViewById(R.id.btn_start).performClick();
        Dialog key = ShadowDialog.getLatestDialog();
        ((EditText) key.findViewById(R.id.examKeyEditText)).setText(examKey);
        key.findViewById(R.id.submitButton).performClick();
        return key;
    }

    /**
     * The six figures in order are correct, partly correct, wrong, not attempted, accuracy and
     * marks obtained out of the total.
     */
    private static String figures(Activity analysis) {
        return text(analysis, R.id.tv_correct) + " " + text(analysis, R.id.tv_partially_correct) + " " + text(analysis, R.id.tv_wrong) + " "
                + text(analysis, R.id.tv_not_attempted) + " " + text(analysis, R.id.tv_accuracy) + " " + text(analysis, R.id.tv_marks_obtained);
    }
}
