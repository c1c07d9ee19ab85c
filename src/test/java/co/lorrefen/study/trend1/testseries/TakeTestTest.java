/*
 * Robolectric tests that take one test of a series from start to finish: opening it from a
 * course's test list, answering, leaving part-way and resuming, submitting, reading the scored
 * result and viewing solutions, and starting again. Each test resets through Screens.setUp,
 * reaches the test list through SeriesScreens.courseTests, and keeps that list's controller so
 * comeBack can pause and resume it and its rows reflect what happened on the screens opened above
 * it. Screens.next picks up each started activity, and Backend.await holds each step until a reply
 * or an asynchronous change has arrived. The qualifiers pin the screen size so the rows and pages
 * the helpers look up are laid out the same on every run.
 */
package co.lorrefen.study.trend1.testseries;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import co.lorrefen.study.trend1.Backend;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.Screens;

import static co.lorrefen.study.trend1.testseries.SeriesScreens.list;
import static co.lorrefen.study.trend1.testseries.SeriesScreens.page;
import static co.lorrefen.study.trend1.testseries.SeriesScreens.row;
import static co.lorrefen.study.trend1.testseries.SeriesScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class TakeTestTest {

    @Before
    public void setUp() {
        Screens.setUp();
    }

    /**
     * Course row 0 has ten tests, and its first test has three questions; both counts are relied
     * on below.
     */
    @Test
    public void leavingATestPartWaySavesItsAnswersAndTheListOffersResume() {
        ActivityController<? extends Activity> tests = SeriesScreens.courseTests(0, 10);
        row(list(tests.get()), 0).findViewById(R.id.startNowButton).performClick();
        Activity test = Screens.next(tests.get());
        View first = page(test, "A car covers 100 m in 5 s");
        assertEquals("20 m/s", text(first, R.id.optionBTextView));
        assertEquals("1/3", text(test, R.id.textViewQuestionNumberStatus));
        // Starting from a ten-minute clock, five seconds later it reads 9:55, and the digit
        // pattern in the next check leaves room for a second of slack either way.
        Screens.pass(Duration.ofSeconds(5));
        assertTrue(text(test, R.id.timerTextView).matches("9:5\\d"));

        first.findViewById(R.id.optionBLayout).performClick();
        test.findViewById(R.id.nextButton).performClick();
        // The second question carries an image that loads asynchronously, so the check waits until
        // the image view holds a drawable.
        ImageView graph = page(test, "The slope of the position-time graph").findViewById(R.id.questionImageView);
        Backend.await(() -> graph.getDrawable() != null);
        assertEquals("2/3", text(test, R.id.textViewQuestionNumberStatus));
        // The status counts answered questions: one answered out of three.
        assertEquals("1/3", text(test, R.id.textViewStatus));
        test.findViewById(R.id.backButton).performClick();
        assertEquals("1/3", text(test, R.id.textViewQuestionNumberStatus));

        // Pressing back on an unfinished test asks before leaving, and the cancel button on that
        // dialog is the one that closes the test.
        test.onBackPressed();
        Dialog leave = Screens.dialog(R.id.cancelButton);
        assertEquals("Incomplete!", text(leave, R.id.titleTextView));
        leave.findViewById(R.id.cancelButton).performClick();
        Backend.await(test::isFinishing);

        // Resuming the list makes it fetch its rows again, and that is when the saved progress
        // turns the button into RESUME TEST.
        SeriesScreens.comeBack(tests);
        Backend.await(() -> "RESUME TEST".equals(text(row(list(tests.get()), 0), R.id.startNowButton)));
        row(list(tests.get()), 0).findViewById(R.id.startNowButton).performClick();
        Screens.dialog(R.id.yesButton).findViewById(R.id.yesButton).performClick();
        Activity again = Screens.next(tests.get());
        page(again, "A car covers 100 m in 5 s");
        // The resumed test still shows one of three answered, so the answer given before leaving
        // was kept.
        assertEquals("1/3", text(again, R.id.textViewStatus));
    }

    @Test
    public void theResultScoresWithNegativeMarkingRanksAndShowsTheSolutions() {
        // Course row 1 has two tests, and its first one is paid, so it has to be bought before it
        // can start.
        ActivityController<? extends Activity> tests = SeriesScreens.courseTests(1, 2);
        row(list(tests.get()), 0).findViewById(R.id.buyNowButton).performClick();
        SeriesScreens.pay(tests.get());
        // The list only shows the start button once it is resumed after the payment screen has
        // closed.
        SeriesScreens.comeBack(tests);
        Backend.await(() -> row(list(tests.get()), 0).findViewById(R.id.startNowButton).isShown());
        row(list(tests.get()), 0).findViewById(R.id.startNowButton).performClick();
        Activity test = Screens.next(tests.get());
        page(test, "The general formula of alkanes").findViewById(R.id.optionBLayout).performClick();
        test.findViewById(R.id.nextButton).performClick();
        page(test, "Ethene has a").findViewById(R.id.optionALayout).performClick();
        test.findViewById(R.id.nextButton).performClick();

        Activity result = SeriesScreens.submit(test);
        // With two attempted, one right and one wrong, the marks come to 0.75 of 3, which is 25%,
        // the same figure the top-rank row shows below.
        assertEquals("0.75/3", text(result, R.id.marksTextView));
        assertEquals("37.5%", text(result, R.id.accuracyTextView));
        assertEquals("Attempt : 2", text(result, R.id.attemptTextView));
        assertEquals("Correct : 1", text(result, R.id.correctTextView));
        assertEquals("Wrong : 1", text(result, R.id.wrongTextView));
        assertEquals("1/1", text(result, R.id.rankTextView));
        LinearLayout subjects = result.findViewById(R.id.subjectWiseLinearLayout);
        assertEquals("Organic 2 1 37.5%", line(subjects.getChildAt(0)));
        assertEquals("Physical 1 0 0.0%", line(subjects.getChildAt(1)));
        LinearLayout top = result.findViewById(R.id.topRankLinearLayout);
        Backend.await(() -> top.getChildCount() == 1);
        assertEquals("1 Asha Rao 25%", text(top.getChildAt(0), R.id.rankTextView) + " " + text(top.getChildAt(0), R.id.nameTextView)
                + " " + text(top.getChildAt(0), R.id.percentageTextView));

        result.findViewById(R.id.viewSolutionsButton).performClick();
        // The test only gets the result screen's answer through this helper, and that answer
        // switches the test into solution mode.
        SeriesScreens.close(result, test);
        assertEquals("View Solutions", text(test, R.id.timerTextView));
        View first = page(test, "The general formula of alkanes");
        assertEquals("Alkanes are saturated: CnH2n+2.", text(first, R.id.solutionTextView));
        // Correct and wrong options are told apart by the drawable resource each option's
        // background was created from.
        assertEquals(R.drawable.test_ans_correct_bg, background(first, R.id.optionBLayout));
        test.findViewById(R.id.nextButton).performClick();
        View second = page(test, "Ethene has a");
        assertEquals(R.drawable.test_ans_wrong_bg, background(second, R.id.optionALayout));
        assertEquals(R.drawable.test_ans_correct_bg, background(second, R.id.optionCLayout));
    }

    @Test
    public void aFinishedTestCanBeStartedAgainFromScratch() {
        ActivityController<? extends Activity> tests = SeriesScreens.courseTests(0, 10);
        row(list(tests.get()), 0).findViewById(R.id.startNowButton).performClick();
        Activity test = Screens.next(tests.get());
        page(test, "A car covers 100 m in 5 s").findViewById(R.id.optionBLayout).performClick();
        test.findViewById(R.id.nextButton).performClick();
        // Pressing back on the result and passing its answer to the test must finish the test, not
        // leave it open behind the list.
        Activity result = SeriesScreens.submit(test);
        result.onBackPressed();
        SeriesScreens.close(result, test);
        assertTrue(test.isFinishing());

        SeriesScreens.comeBack(tests);
        Backend.await(() -> "VIEW SOLUTIONS".equals(text(row(list(tests.get()), 0), R.id.startNowButton)));
        row(list(tests.get()), 0).findViewById(R.id.startNowButton).performClick();
        Dialog options = Screens.dialog(R.id.noButton);
        assertEquals("You already submitted this test, do you want to view solution or start new?",
                text(options, R.id.messageTextView));
        // The no button starts the test anew rather than showing solutions, and the new start is
        // asynchronous, so the check waits for it.
        options.findViewById(R.id.noButton).performClick();
        Backend.await(() -> shadowOf(tests.get()).peekNextStartedActivity() != null);
        Activity fresh = Screens.next(tests.get());
        page(fresh, "A car covers 100 m in 5 s");
        // Zero of three answered shows that the new attempt begins with no answers carried over.
        assertEquals("0/3", text(fresh, R.id.textViewStatus));

        SeriesScreens.comeBack(tests);
        // Once the new attempt is open, the list no longer offers solutions for that row and goes
        // back to START NOW.
        Backend.await(() -> "START NOW".equals(text(row(list(tests.get()), 0), R.id.startNowButton)));
    }

    @Test
    public void submittingCountsTheAnswerOnScreenAndStopsTheClock() {
        ActivityController<? extends Activity> tests = SeriesScreens.courseTests(0, 10);
        row(list(tests.get()), 0).findViewById(R.id.startNowButton).performClick();
        Activity test = Screens.next(tests.get());
        page(test, "A car covers 100 m in 5 s").findViewById(R.id.optionBLayout).performClick();

        Activity result = SeriesScreens.submit(test);
        assertEquals("Correct : 1", text(result, R.id.correctTextView));
        // Ten minutes is the test's full length; if submitting had not stopped the clock, the
        // timer would now read Time Over.
        Screens.pass(Duration.ofMinutes(10));
        assertNotEquals("Time Over", text(test, R.id.timerTextView));
        // Neither the submit dialog nor a "Time Over!" one (the same layout) is on screen.
        assertNull(Screens.showing(R.id.submitButton));
    }

    @Test
    public void offlineNoQuestionsComeAndTheHeadersSubmitOffersNothing() {
        ActivityController<? extends Activity> tests = SeriesScreens.courseTests(0, 10);
        // The network is taken away only after the list has loaded, so that just the test's own
        // request for questions finds no connection.
        shadowOf((ConnectivityManager) tests.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(list(tests.get()), 0).findViewById(R.id.startNowButton).performClick();
        Activity test = Screens.next(tests.get());
        test.findViewById(R.id.headerSubmitTestNowButton).performClick();
        assertNull(Screens.showing(R.id.submitButton));
    }

    /**
     * Joins a subject row's name, question count, correct count and percentage with single spaces,
     * in the same form the expected strings use.
     */
    private static String line(View row) {
        return text(row, R.id.subjectNameTextView) + " " + text(row, R.id.questionsTextView) + " " + text(row, R.id.correctTextView)
                + " " + text(row, R.id.percentageTextView);
    }

    /**
     * Gives the drawable resource id that the option's background was inflated from.
     */
    private static int background(View page, int option) {
        return shadowOf(page.findViewById(option).getBackground()).getCreatedFromResId();
    }
}
