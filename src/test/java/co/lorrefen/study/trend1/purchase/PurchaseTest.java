/*
 * Each test starts on All Courses, opened from a fresh dashboard in the @Before method, and walks
 * a purchase through the app's dialogs and activities. The tests check the text on screen and the
 * ledgers the backend records. Checkout.gateway is a static field that one test replaces with a
 * gateway that reports success. The value captured when the test object is built is written back
 * after every test so the others keep the unpaid path. Payment runs by building RazorPayActivity
 * from the cart's started-for-result intent, waiting for it to finish and handing its result back
 * to the cart by hand.
 */
package co.lorrefen.study.trend1.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.razorpay.Checkout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import co.lorrefen.study.trend1.AllCoursesActivity;
import co.lorrefen.study.trend1.Backend;
import co.lorrefen.study.trend1.DashboardActivity;
import co.lorrefen.study.trend1.MyCoursesActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.RazorPayActivity;
import co.lorrefen.study.trend1.Screens;
import co.lorrefen.study.trend1.ShoppingCartActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The purchase jobs from the dashboard: All Courses -> Buy Now opens the course dialog; a free plan
 * enrols, a paid one opens the cart, where promo codes apply, and Checkout pays through
 * RazorPayActivity and the gateway stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class PurchaseTest {

    /**
     * Captured when the test object is built, before any test can swap the gateway; restoreGateway
     * writes it back.
     */
    private final Checkout unpaidGateway = Checkout.gateway;
    private Activity dashboard;
    private Activity allCourses;

    @Before
    public void openAllCourses() {
        Screens.setUp();
        dashboard = Screens.dashboard();
        allCourses = open(dashboard, R.id.allCoursesButton);
        assertTrue(allCourses instanceof AllCoursesActivity);
    }

    @After
    public void restoreGateway() {
        // Without this reset, a success gateway set by one test would carry over to later tests
        // through the static field.
        Checkout.gateway = unpaidGateway;
    }

    @Test
    public void buyNowShowsTheCourseAndItsPlansWithTheLastChosen() {
        Dialog info = buyNow("Chemistry Complete");

        assertEquals("Chemistry Complete", text(info, R.id.courseName));
        assertEquals("₹ 499", text(info, R.id.courseAmount));
        assertEquals("Buy Now", text(info, R.id.buyButton));
        TableLayout plans = info.findViewById(R.id.table);
        // Two plan rows; the last one, 1 Year, starts selected, and its 499 is the amount shown
        // above.
        assertEquals(2, plans.getChildCount());
        assertEquals("299/ 3 Months", plan(plans, 0));
        assertEquals("499/ 1 Year", plan(plans, 1));
        // The marker is compared by the drawable resource it was created from.
        assertEquals(R.drawable.ic_double_arrow_selected, marker(plans, 1));
        assertEquals(R.drawable.ic_double_arrow, marker(plans, 0));

        plans.getChildAt(0).performClick();
        // Tapping the first plan moves the shown amount to its 299.
        assertEquals("₹ 299", text(info, R.id.courseAmount));
    }

    @Test
    public void aFreePlanEnrolsAtOnceAndTheCourseIsOwned() {
        Dialog info = buyNow("Physics Foundation");
        // A free plan labels the button Enroll Now instead of Buy Now.
        assertEquals("Enroll Now", text(info, R.id.buyButton));
        info.findViewById(R.id.buyButton).performClick();
        // The first alert asks for confirmation; its OK sends the enrolment.
        tap(ShadowAlertDialog.getLatestAlertDialog());

        // The answer comes back from the backend later, so the alert is awaited by its title.
        AlertDialog done = awaitAlert("Enrolled Completed");
        assertTrue(message(done).startsWith("You have successfully enrolled for Free for 30 days"));
        tap(done);

        // Screens.next gives the screen that All Courses started after the alert; from there My
        // Courses shows the owned course with Upgrade.
        assertEquals("Upgrade", myCourseButton(Screens.next(allCourses), "Physics Foundation"));
    }

    @Test
    public void promoCodesLowerTheCartTotalAndRemovingRestoresIt() {
        Activity cart = cart("Chemistry Complete");
        // Without a promo code, the total is the selected plan's 499.
        assertEquals("₹ 499", text(cart, R.id.valueTotal));

        // An unknown code keeps the dialog open and shows the error under the field.
        Dialog promo = promoDialog(cart, "NOSUCH");
        TextView error = promo.findViewById(R.id.view1);
        Backend.await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Invalid promo code", error.getText().toString());

        // SAVE100 takes 100 off, so 499 - 100 = 399.
        applyPromo(cart, "SAVE100");
        assertEquals("₹ 100", text(cart, R.id.valuePromoDiscount));
        assertEquals("₹ 399", text(cart, R.id.valueTotal));

        // Tapping the discount again, with a code applied, offers to remove it in place.
        cart.findViewById(R.id.valuePromoDiscount).performClick();
        Dialog remove = ShadowDialog.getLatestDialog();
        assertEquals("Remove", text(remove, R.id.custom_promo_dialog_saveButton));
        remove.findViewById(R.id.custom_promo_dialog_saveButton).performClick();
        // Removing the code restores the full 499.
        assertEquals("₹ 499", text(cart, R.id.valueTotal));

        remove.dismiss();
        // The lower-case code half50 is accepted and halves the total: 499 / 2 = 249.5, shown with
        // its decimal.
        applyPromo(cart, "half50");
        assertEquals("₹ 249.5", text(cart, R.id.valueTotal));
    }

    @Test
    public void anUnpaidPaymentIsMarkedFailedAndTheAppSaysSo() throws JSONException {
        Activity cart = cart("Chemistry Complete");
        ShadowActivity pay = checkout(cart);

        // The unpaid gateway ends RazorPayActivity with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, pay.getResultCode());
        AlertDialog failed = awaitAlert("Payment Failed");
        // The backend records one ledger entry for the attempt, marked failed at the full 499.
        JSONArray ledgers = Backend.state().getJSONArray("ledgers");
        assertEquals(1, ledgers.length());
        assertEquals("failed", ledgers.getJSONObject(0).getString("status"));
        assertEquals("499", ledgers.getJSONObject(0).getString("amount"));

        tap(failed);
        // From a full cart, the failure alert leaves the cart open.
        assertFalse(cart.isFinishing());
    }

    @Test
    public void aPaidPaymentGivesTheCourseAndTheAppSaysSo() throws JSONException {
        Checkout.gateway = new Checkout() {
            @Override
            public void open(String orderId, int amount, PaymentResultListener listener) {
                // Success is reported at once with a payment id built from the order id;
                // restoreGateway undoes the swap after the test.
                listener.onPaymentSuccess("pay_" + orderId);
            }
        };
        Activity cart = cart("Chemistry Complete");
        applyPromo(cart, "SAVE100");
        checkout(cart);

        // With success, the purchased dialog is the latest dialog as soon as checkout returns,
        // with no wait.
        Dialog purchased = ShadowDialog.getLatestDialog();
        assertEquals("Course Purchased", text(purchased, R.id.titleTextView));
        JSONObject ledger = Backend.state().getJSONArray("ledgers").getJSONObject(0);
        assertEquals("success", ledger.getString("status"));
        // The ledger entry holds the discounted 399 and the code that gave the discount.
        assertEquals("399", ledger.getString("amount"));
        assertEquals("SAVE100", ledger.getString("promoCode"));

        purchased.findViewById(R.id.okButton).performClick();
        // OK takes the user to the dashboard, where My Courses now shows the course with Upgrade.
        Activity home = Screens.next(cart);
        assertTrue(home instanceof DashboardActivity);
        assertEquals("Upgrade", myCourseButton(home, "Chemistry Complete"));
    }

    @Test
    public void aCourseWithoutPromoCodesGoesStraightToPaymentAndAFailureClosesTheCart() {
        // Reached through Books and then All eBook Series, this list opens the same kind of course
        // dialog.
        Activity eBooks = open(open(dashboard, R.id.booksButton), R.id.allEBookSeriesButton);
        Dialog info = buyNow(eBooks, R.id.courseRecyclerView, "Biology Notes");
        assertEquals("₹ 149", text(info, R.id.courseAmount));
        info.findViewById(R.id.buyButton).performClick();

        Activity cart = Screens.next(eBooks);
        // The cart's own view stays hidden and the redirect view shows, because payment starts at
        // once without Checkout.
        assertEquals(View.GONE, cart.findViewById(R.id.shoppingCartView).getVisibility());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.redirectingView).getVisibility());
        // pay is called without checkout, since the cart has already started the payment.
        pay(cart);
        tap(awaitAlert("Payment Failed"));
        // Here a failure finishes the cart, unlike the failure from a full cart.
        assertTrue(cart.isFinishing());
    }

    /**
     * Taps the button and returns the activity that the tap started.
     */
    private static Activity open(Activity from, int buttonId) {
        from.findViewById(buttonId).performClick();
        return Screens.next(from);
    }

    /** Taps Buy Now on the course's row of All Courses and gives the course dialog that opens. */
    private Dialog buyNow(String courseName) {
        return buyNow(allCourses, R.id.allCoursesRecyclerView, courseName);
    }

    private static Dialog buyNow(Activity list, int listId, String courseName) {
        row(list, listId, courseName).findViewById(R.id.buyButton).performClick();
        // Screens.dialog finds the dialog that holds the plans table.
        return Screens.dialog(R.id.table);
    }

    /** Buys the course's last plan, a paid one, and opens the cart. */
    private Activity cart(String courseName) {
        // The dialog's buy button buys the plan already selected, which is the last one until
        // another row is tapped.
        buyNow(courseName).findViewById(R.id.buyButton).performClick();
        Activity cart = Screens.next(allCourses);
        assertTrue(cart instanceof ShoppingCartActivity);
        return cart;
    }

    /**
     * Opens the promo dialog from the discount field, types the code and taps save; the dialog is
     * returned so the caller can read its error or wait on it.
     */
    private Dialog promoDialog(Activity cart, String code) {
        cart.findViewById(R.id.valuePromoDiscount).performClick();
        Dialog promo = ShadowDialog.getLatestDialog();
        ((EditText) promo.findViewById(R.id.custom_coupon_dialog_textbox)).setText(code);
        promo.findViewById(R.id.custom_promo_dialog_saveButton).performClick();
        return promo;
    }

    private void applyPromo(Activity cart, String code) {
        Dialog promo = promoDialog(cart, code);
        // A valid code closes the dialog, so waiting for that means the cart totals have been
        // updated.
        Backend.await(() -> !promo.isShowing());
    }

    private static ShadowActivity checkout(Activity cart) {
        cart.findViewById(R.id.checkoutButton).performClick();
        return pay(cart);
    }

    /**
     * Runs the RazorPayActivity the cart started until it finishes, and hands its result back to
     * the cart, as the platform does.
     */
    private static ShadowActivity pay(Activity cart) {
        // The cart started RazorPayActivity for a result; that same intent builds the activity and
        // later tags the result.
        Intent intent = shadowOf(cart).getNextStartedActivityForResult().intent;
        Activity razorPay = Robolectric.buildActivity(RazorPayActivity.class, intent).setup().get();
        // The payment answer comes later, so the activity is awaited until it finishes.
        Backend.await(razorPay::isFinishing);
        ShadowActivity pay = shadowOf(razorPay);
        // The activity's result code and data are delivered to the cart by hand, with the intent
        // it was started with.
        shadowOf(cart).receiveResult(intent, pay.getResultCode(), pay.getResultIntent());
        return pay;
    }

    /** Opens My Courses from the dashboard and gives the text of the course's buy button. */
    private static String myCourseButton(Activity dashboard, String courseName) {
        Activity myCourses = open(dashboard, R.id.myCoursesButton);
        assertTrue(myCourses instanceof MyCoursesActivity);
        return text(row(myCourses, R.id.myCoursesRecyclerView, courseName), R.id.buyButton);
    }

    /**
     * Waits until a visible row of the list shows this course name and returns that row; if
     * several rows match, the last one is kept.
     */
    private static View row(Activity screen, int listId, String courseName) {
        RecyclerView list = screen.findViewById(listId);
        // A one-element array lets the lambda store the match, because captured locals must be
        // effectively final.
        View[] found = new View[1];
        Backend.await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (courseName.equals(text(list.getChildAt(i), R.id.courseName))) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static AlertDialog awaitAlert(String title) {
        // Waits for the latest alert to exist and carry this title; an earlier alert with another
        // title does not count.
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps an alert's OK; the alert hands the tap on through the main looper. */
    private static void tap(AlertDialog alert) {
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the click's handler before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog alert) {
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    private static String plan(TableLayout plans, int index) {
        View row = plans.getChildAt(index);
        // The amount and month texts joined by a space, such as "299/ 3 Months".
        return text(row, R.id.selectedAmountText) + " " + text(row, R.id.selectedMonthText);
    }

    private static int marker(TableLayout plans, int index) {
        // The resource id the marker's drawable was created from, which the test compares with the
        // selected and plain arrow drawables.
        return shadowOf(((ImageView) plans.getChildAt(index).findViewById(R.id.selectedPlanImageView)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Three overloads read a TextView's text by id from a view, a dialog or an activity; each
     * casts, so the id must name a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
