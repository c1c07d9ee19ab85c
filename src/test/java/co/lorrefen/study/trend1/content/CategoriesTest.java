/*
 * Opens Physics Foundation's categories from All Courses and checks that both top-level rows
 * appear. The header search must narrow them to one row and restore both when cleared. The test
 * then descends into Mechanics and taps a subject row. That last tap is checked through the extras
 * of the started intent, without opening the subject screen.
 */
package co.lorrefen.study.trend1.content;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.lorrefen.study.trend1.Backend;
import co.lorrefen.study.trend1.CategoryActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.Screens;
import co.lorrefen.study.trend1.VideoPdfTabViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class CategoriesTest {

    @Before
    public void setUp() {
        Screens.setUp();
    }

    @Test
    public void categoriesOpenLevelByLevelToTheSubjectAndAreSearchedByTheirName() {
        Activity categories = Content.subject(Screens.dashboard(), R.id.allCoursesButton, R.id.allCoursesRecyclerView, "Physics Foundation");
        assertTrue(categories instanceof CategoryActivity);
        RecyclerView list = categories.findViewById(R.id.playListRecyclerView);
        Content.row(list, "Mechanics");
        Content.row(list, "Optics");

        Content.search(categories, "opt");
        // Content.search filters off the main thread, so the item count is awaited. "opt" keeps
        // only Optics, which means matching ignores case, and an empty query brings back both
        // rows.
        Backend.await(() -> list.getAdapter().getItemCount() == 1);
        Content.search(categories, "");
        Backend.await(() -> list.getAdapter().getItemCount() == 2);

        Activity mechanics = Content.tap(categories, Content.row(list, "Mechanics"));
        assertTrue(mechanics instanceof CategoryActivity);
        assertTrue(Screens.texts(mechanics).contains("Mechanics"));
        Content.row(mechanics.findViewById(R.id.playListRecyclerView), "Motion in a Line").performClick();
        // getNextStartedActivity removes the intent from the queue. A subject reached through All
        // Courses gets its category id, its name and the origin marker "allCourse" as string
        // extras.
        Intent subject = shadowOf(mechanics).getNextStartedActivity();
        assertEquals(VideoPdfTabViewActivity.class.getName(), subject.getComponent().getClassName());
        assertEquals("102", subject.getStringExtra("categoryId"));
        assertEquals("Motion in a Line", subject.getStringExtra("subjectName"));
        assertEquals("allCourse", subject.getStringExtra("activityName"));
    }
}
