/*
 * Follows e-books from the dashboard's books button through the series screen. The all-books path
 * goes from a book, through its categories, to the book's PDF list. The owned path must list only
 * the purchased book, labelled Purchased. In both paths a PDF row's view button starts PDF_View
 * with the file's full URL under Backend.HOST, checked from the started intent without opening the
 * viewer.
 */
package co.lorrefen.study.trend1.content;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.lorrefen.study.trend1.Backend;
import co.lorrefen.study.trend1.EbookActivity;
import co.lorrefen.study.trend1.PDF_View;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class EBooksTest {

    @Before
    public void setUp() {
        Screens.setUp();
    }

    @Test
    public void allEBooksLeadThroughTheirCategoriesToTheEBooksPdfs() {
        Activity dashboard = Screens.dashboard();
        Activity series = Content.tap(dashboard, dashboard.findViewById(R.id.booksButton));
        Activity books = Content.tap(series, series.findViewById(R.id.allEBookSeriesButton));
        RecyclerView list = books.findViewById(R.id.courseRecyclerView);
        // An unowned book's button reads Buy Now.
        assertEquals("Buy Now", ((TextView) Content.row(list, "Biology Notes").findViewById(R.id.buyButton)).getText().toString());

        // Tapping the row itself, not a button inside it, opens the book's categories.
        Activity categories = Content.tap(books, Content.row(list, "English Grammar"));
        Activity ebook = Content.tap(categories, Content.row(categories.findViewById(R.id.playListRecyclerView), "Tenses"));
        assertTrue(ebook instanceof EbookActivity);
        Content.row(ebook.findViewById(R.id.pdfRecyclerView), "Tenses").findViewById(R.id.viewPdfRelativeLayout).performClick();
        Intent view = shadowOf(ebook).getNextStartedActivity();
        assertEquals(PDF_View.class.getName(), view.getComponent().getClassName());
        // The pdf extra is the host followed by the storage path of the file.
        assertEquals(Backend.HOST + "/public/storage/pdf/tenses.pdf", view.getStringExtra("pdf"));
    }

    @Test
    public void myEBooksListOnlyTheOwnedOnesAndOpenTheirPdfs() {
        Activity dashboard = Screens.dashboard();
        // Owning item "3" is what makes Biology Notes the only entry in the owned list.
        Screens.own(dashboard, "3", "31");
        Activity series = Content.tap(dashboard, dashboard.findViewById(R.id.booksButton));
        Activity books = Content.tap(series, series.findViewById(R.id.myEBookSeriesButton));
        RecyclerView list = books.findViewById(R.id.courseRecyclerView);
        View biology = Content.row(list, "Biology Notes");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Purchased", ((TextView) biology.findViewById(R.id.buyButton)).getText().toString());

        // An owned book opens its categories the same way, and the Cell Biology PDF resolves to
        // its own storage path.
        Activity categories = Content.tap(books, biology);
        Activity ebook = Content.tap(categories, Content.row(categories.findViewById(R.id.playListRecyclerView), "Cell Biology"));
        Content.row(ebook.findViewById(R.id.pdfRecyclerView), "Cell Biology").findViewById(R.id.viewPdfRelativeLayout).performClick();
        assertEquals(Backend.HOST + "/public/storage/pdf/cell-biology.pdf", shadowOf(ebook).getNextStartedActivity().getStringExtra("pdf"));
    }
}
