package co.lorrefen.study.trend1.content;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import co.lorrefen.study.trend1.Backend;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.Screens;
import co.lorrefen.study.trend1.service.UserFunction;

/**
 * Test support for the content screens: taps a button and opens the screen it starts, finds the
 * row of a list that shows a text, types into the header search, and gives the signed-in user a
 * course at the backend stand-in.
 */
final class Content {

    private Content() {
    }

    /** Taps the view and opens the activity that the tap started. */
    static Activity tap(Activity screen, View view) {
        view.performClick();
        return Screens.next(screen);
    }

    /** Waits for the list to be filled and laid out and gives its row that shows the text. */
    static View row(RecyclerView list, String text) {
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        Screens.pass(Duration.ofMillis(100));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Opens the header search and types the text; the list is filtered off the main thread. */
    static void search(Activity screen, String text) {
        screen.findViewById(R.id.headerSearchButton).performClick();
        field(screen.findViewById(R.id.searchView)).setText(text);
    }

    /** From the dashboard: a course list, the course's categories level by level, to the last one's screen. */
    static Activity subject(Activity dashboard, int listButton, int listId, String course, String... categories) {
        Activity screen = tap(dashboard, dashboard.findViewById(listButton));
        screen = tap(screen, row(screen.findViewById(listId), course).findViewById(R.id.playListButton));
        for (String category : categories) {
            screen = tap(screen, row(screen.findViewById(R.id.playListRecyclerView), category));
        }
        return screen;
    }

    /** Waits for the course-info dialog, closes it and gives the course name it showed. */
    static String courseInfo() {
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.courseName) != null);
        ShadowDialog.getLatestDialog().dismiss();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.courseName)).getText().toString();
    }

    /** Gives the signed-in user the course with this plan, as a completed checkout does. */
    static void own(Activity app, String courseId, String coursePackageId) {
        try {
            JSONObject checkout = Backend.post(new UserFunction().checkoutInitiated(app, courseId, "", "", "", "0", "", "", "created"));
            Backend.post(new UserFunction().checkoutCompleted(checkout.getString("paymentLedgerId"), checkout.getString("orderId"),
                    "pay_1", "success", coursePackageId));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static EditText field(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText field = field(((ViewGroup) view).getChildAt(i));
            if (field != null) {
                return field;
            }
        }
        return null;
    }
}
