package co.lorrefen.study.trend1.content;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import co.lorrefen.study.trend1.Backend;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.Screens;

/**
 * Test support for the content screens: taps a button and opens the screen it starts, finds the
 * row of a list that shows a text, and types into the header search.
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
            if (Screens.shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Opens the header search and types the text; the list is filtered off the main thread. */
    static void search(Activity screen, String text) {
        screen.findViewById(R.id.headerSearchButton).performClick();
        Screens.field(screen.findViewById(R.id.searchView)).setText(text);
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
        Dialog info = Screens.dialog(R.id.courseName);
        info.dismiss();
        return ((TextView) info.findViewById(R.id.courseName)).getText().toString();
    }
}
