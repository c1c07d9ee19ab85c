package co.lorrefen.study.trend1.dashboard;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import co.lorrefen.study.trend1.Backend;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.Screens;
import co.lorrefen.study.trend1.service.UserFunction;

/**
 * Test support for the dashboard's tests: the drawer's entries, and the dashboard opened again
 * from the drawer once it has loaded.
 */
final class Home {

    private Home() {
    }

    /** Signs in, enrolls the user in the free course at the stand-in and opens Home again. */
    static Activity ownerOfTheFreeCourse() {
        Activity first = Screens.dashboard();
        Backend.post(new UserFunction().enroll(first, "1", "Physics Foundation", "0", "0", "11"));
        return again(first);
    }

    /** Waits until the dashboard has its configuration and latest courses, then taps Home in its drawer. */
    static Activity again(Activity dashboard) {
        loaded(dashboard);
        entry(dashboard, "Home").performClick();
        Activity next = Screens.next(dashboard);
        loaded(next);
        return next;
    }

    /** Waits until the configuration reply has led to the latest-course row. */
    static void loaded(Activity dashboard) {
        RecyclerView latest = dashboard.findViewById(R.id.latestCourseRecyclerView);
        Backend.await(() -> latest.getAdapter() != null && latest.findViewHolderForAdapterPosition(0) != null);
    }

    static List<String> titles(Activity screen) {
        List<String> titles = new ArrayList<>();
        ViewGroup menus = screen.findViewById(R.id.menusLinearLayout);
        for (int i = 0; i < menus.getChildCount(); i++) {
            titles.add(((TextView) menus.getChildAt(i).findViewById(R.id.titleTextView)).getText().toString());
        }
        return titles;
    }

    static View entry(Activity screen, String title) {
        ViewGroup menus = screen.findViewById(R.id.menusLinearLayout);
        return menus.getChildAt(titles(screen).indexOf(title));
    }
}
