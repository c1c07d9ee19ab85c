package co.lorrefen.study.trend1.testseries;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.razorpay.Checkout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import co.lorrefen.study.trend1.Backend;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.Screens;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The test series screens as a person goes through them. */
final class SeriesScreens {

    private SeriesScreens() {
    }

    /** Signs in, the person having allowed notifications (else the dashboard asks at a time of its own). */
    static Activity dashboard() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        return Screens.dashboard();
    }

    /** Signs in and taps the dashboard's Test button. */
    static Activity hub() {
        Activity dashboard = dashboard();
        dashboard.findViewById(R.id.testButton).performClick();
        return Screens.next(dashboard);
    }

    /** Signs in, opens All Test Series and the tests of the course in this row, and waits for its rows. */
    static ActivityController<? extends Activity> courseTests(int course, int count) {
        Activity hub = hub();
        hub.findViewById(R.id.allTestSeriesButton).performClick();
        Activity courses = Screens.next(hub);
        row(rows(courses.findViewById(R.id.courseRecyclerView), 2), course).findViewById(R.id.relativeLayout).performClick();
        ActivityController<? extends Activity> tests = open(courses);
        rows(list(tests.get()), count);
        return tests;
    }

    static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.testDetailListRecyclerView);
    }

    /** Opens the activity that this one started last, keeping its controller to pause and resume it. */
    static ActivityController<? extends Activity> open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no activity", intent);
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Leaves the screen and comes back to it, as after another screen on top of it has closed. */
    static void comeBack(ActivityController<? extends Activity> screen) {
        screen.pause().stop().restart().start().resume();
    }

    /** Waits until the list, once its reply has come, holds this many rows. */
    static RecyclerView rows(RecyclerView list, int count) {
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    /** The row at this position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Screens.pass(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** Types into the header's search field. */
    static void search(Activity screen, String text) {
        screen.findViewById(R.id.headerSearchButton).performClick();
        Screens.field(screen.findViewById(R.id.searchView)).setText(text);
    }

    /**
     * Buys the course from its course-info dialog, with the gateway set to paid: here, in the tests
     * alone. Returns once the payment screen has closed.
     */
    static void pay(Activity screen) {
        Checkout.gateway = new Checkout() {
            @Override
            public void open(String orderId, int amount, PaymentResultListener listener) {
                listener.onPaymentSuccess("pay_" + orderId);
            }
        };
        try {
            Screens.dialog(R.id.buyButton).findViewById(R.id.buyButton).performClick();
            Activity cart = Screens.next(screen);
            Backend.await(() -> cart.findViewById(R.id.checkoutButton).isShown());
            cart.findViewById(R.id.checkoutButton).performClick();
            Activity payment = Screens.next(cart);
            Backend.await(payment::isFinishing);
        } finally {
            Checkout.gateway = new Checkout();
        }
    }

    /** Submits the test from its header and gives the result screen. */
    static Activity submit(Activity test) {
        test.findViewById(R.id.headerSubmitTestNowButton).performClick();
        Screens.dialog(R.id.submitButton).findViewById(R.id.submitButton).performClick();
        Backend.await(() -> shadowOf(test).peekNextStartedActivity() != null);
        return Screens.next(test);
    }

    /** Hands the result screen's answer back to the test, once the result screen has finished. */
    static void close(Activity result, Activity test) {
        shadowOf(test).receiveResult(result.getIntent(), shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
    }

    /** Waits for the test's questions and gives the page that shows this question. */
    static View page(Activity test, String question) {
        ViewPager pager = test.findViewById(R.id.viewPager);
        Backend.await(() -> pager.getAdapter() != null);
        Screens.pass(Duration.ofMillis(200));
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (text(pager.getChildAt(i), R.id.questionTextView).startsWith(question)) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shows " + question);
    }
}
