/*
 * Robolectric tests of the help-ticket screens, run end to end against the backend. Each test
 * reaches the ticket list through the dashboard's drawer, seeds or reads tickets through Backend
 * and UserFunction, and checks what the screens show. Pictures reach the add screen by registering
 * the Gallery or Documents provider and returning one of its URIs as the picker's result.
 * Asynchronous loads are awaited with Backend.await or Screens.pass, and results between
 * activities are handed over by hand with receiveResult. The assertions expect the first ticket
 * raised in a test to get number #1001 and the list to show the newest ticket first.
 */
package co.lorrefen.study.trend1.tickets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import co.lorrefen.study.trend1.Backend;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.Screens;
import co.lorrefen.study.trend1.TicketAddActivity;
import co.lorrefen.study.trend1.TicketListActivity;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.DateTimeUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpTicketsTest {

    /**
     * Accepts any day in dd-MM-yyyy digits, for example "Date : 15-01-2030", so the list
     * assertions hold whatever date the tickets carry.
     */
    private static final String DATE = "Date : \\d{2}-\\d{2}-\\d{4}\n";

    @Before
    public void setUp() {
        Screens.setUp();
    }

    @Test
    public void theServersUtcTimesAreShownInIndiaTime() {
        // India is UTC+5:30, so the server's 12:00 is shown as 17:30 on the same day; all three
        // converters must agree on that shift.
        assertEquals("15-01-2030 17:30", DateTimeUtil.convertDBDateToUIDate("2030-01-15 12:00:00", "dd-MM-yyyy HH:mm"));
        assertEquals("15-01-2030 17:30", DateTimeUtil.convertUTC2Display("2030-01-15T12:00:00+00:00", "dd-MM-yyyy HH:mm"));
        assertEquals("2030-01-15 17:30:00", DateTimeUtil.convertUTC2IST("2030-01-15T12:00:00+00:00"));
    }

    @Test
    public void myTicketsShowStatusCategoryAndDateOrTheServersMessageAndSearchFiltersThem() {
        Activity dashboard = Screens.dashboard();
        Activity list = help(dashboard);
        // With no tickets yet, help() returns once the not-found view is visible, and its message
        // is what the list shows.
        assertTrue(Screens.texts(list).contains("You have not raised any ticket yet"));

        String userId = new AppManager(dashboard).getUserId();
        // The tickets are raised directly on the backend, not through the add screen; the first
        // becomes #1001, which solveTicket then closes.
        Backend.post(new UserFunction().addTicket(userId, "1", "Payment issue", "Charged twice", null));
        Backend.solveTicket("1001", "Refunded");
        Backend.post(new UserFunction().addTicket(userId, "2", "Video not playing", "Stops at two minutes", null));
        // Opened again from the list's own drawer so that a freshly loaded list shows both
        // tickets.
        Activity tickets = help(list);
        // #1002 comes before #1001: the newer, unsolved ticket is listed first as "In Queue", the
        // solved one as "Closed".
        assertTrue(Screens.texts(tickets).matches("(?s).*Ticket : #1002\nIn Queue\nVideo not playing\n" + DATE
                + "Ticket : #1001\nClosed\nPayment issue\n" + DATE + ".*"));

        tickets.findViewById(R.id.headerSearchButton).performClick();
        // Depends on the layout: the search view's first child is the bar and the bar's second
        // child is the text field.
        ViewGroup searchBar = (ViewGroup) ((ViewGroup) tickets.findViewById(R.id.searchView)).getChildAt(0);
        ((EditText) searchBar.getChildAt(1)).setText("PAY");
        // Filtering happens after the text changes, so the test waits for it; "PAY" matching
        // "Payment issue" shows the search ignores case.
        Backend.await(() -> !Screens.texts(tickets).contains("Video not playing"));
        assertTrue(Screens.texts(tickets).contains("Payment issue"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // native decodeFile needs java.io opened to Robolectric
    public void aNewTicketWithItsOwnCategoryAndAGalleryPictureIsSentListedAndBlocksASecond() throws Exception {
        Activity list = help(Screens.dashboard());
        list.findViewById(R.id.addTicketButton).performClick();
        // Peeked, not taken, so the same intent can be answered at the end of the submission with
        // the add screen's result.
        Intent request = shadowOf(list).peekNextStartedActivity();
        Activity add = categoriesLoaded(Screens.next(list));
        Spinner categories = add.findViewById(R.id.ticketCategorySpinner);
        // Index 3 is the last of the four categories that categoriesLoaded waits for.
        assertEquals("Others", categories.getItemAtPosition(3));
        categories.setSelection(3, false);
        // Lets the selection listener run; choosing "Others" is what makes the free-text category
        // field visible.
        Screens.pass(Duration.ZERO);
        EditText category = add.findViewById(R.id.ticketCategoryEditText);
        assertEquals(View.VISIBLE, category.getVisibility());
        category.setText("Login");
        ((EditText) add.findViewById(R.id.problemEditText)).setText("The OTP never arrives");

        add.findViewById(R.id.imageSelectionButton).performClick();
        // The picker is wrapped in a chooser; the GET_CONTENT intent checked below sits in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(add).getNextStartedActivity();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        File file = new File(add.getCacheDir(), "otp.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png());
        }
        Gallery gallery = Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(add).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(gallery.add(file)));

        add.findViewById(R.id.submitButton).performClick();
        // Submission runs in the background; the screen finishing marks its end, and the toast is
        // checked only after.
        Backend.await(add::isFinishing);
        assertEquals("Successfully submitted your ticket.", ShadowToast.getTextOfLatestToast());
        // Robolectric does not route the add screen's result to the list, so it is passed on by
        // hand.
        shadowOf(list).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // The row shows the typed category "Login", not "Others".
        Backend.await(() -> Screens.texts(list).contains("Ticket : #1001\nIn Queue\nLogin\n"));

        JSONObject ticket = Backend.post(new UserFunction().getMyTickets(new AppManager(list).getUserId()))
                .getJSONArray("tickets").getJSONObject(0);
        assertEquals("The OTP never arrives", ticket.getString("problem"));
        // The stored picture must still be 37 pixels wide and red, so the upload carried the PNG
        // from png() unchanged in size and colour.
        try (InputStream stored = new URL(Backend.HOST + "/public/storage/ticket/" + ticket.getString("ticketImage")).openStream()) {
            Bitmap picture = BitmapFactory.decodeStream(stored);
            assertEquals(37, picture.getWidth());
            assertEquals(Color.RED, picture.getPixel(3, 3));
        }

        // Empties the queue of started activities so the assertNull below sees only what the
        // second tap starts.
        while (shadowOf(list).getNextStartedActivity() != null) {
            // what the app started so far (the dashboard asks for permissions)
        }
        list.findViewById(R.id.addTicketButton).performClick();
        // The refusal is shown after the tap; a second passes so it can appear.
        Screens.pass(Duration.ofSeconds(1));
        assertTrue(Screens.texts(list).contains("You can't open new ticket until closed your previous ticket"));
        // The open ticket from above blocks a second one: no add screen is started.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void aPictureFromADocumentProviderWithNoPathIsSentToo() throws Exception {
        Activity list = help(Screens.dashboard());
        list.findViewById(R.id.addTicketButton).performClick();
        Activity add = categoriesLoaded(Screens.next(list));
        ((Spinner) add.findViewById(R.id.ticketCategorySpinner)).setSelection(1, false);
        Screens.pass(Duration.ZERO);
        ((EditText) add.findViewById(R.id.problemEditText)).setText("Charged twice");
        add.findViewById(R.id.imageSelectionButton).performClick();
        File file = new File(add.getCacheDir(), "receipt.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png());
        }
        // The provider under "documents" answers only a display name, so the app has to read the
        // picture through openFile.
        Documents documents = Robolectric.setupContentProvider(Documents.class, "documents");
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(documents.add(file)));

        add.findViewById(R.id.submitButton).performClick();
        Backend.await(add::isFinishing);
        String name = Backend.post(new UserFunction().getMyTickets(new AppManager(list).getUserId()))
                .getJSONArray("tickets").getJSONObject(0).getString("ticketImage");
        try (InputStream stored = new URL(Backend.HOST + "/public/storage/ticket/" + name).openStream()) {
            // A width of 37 shows the picture's bytes reached storage even without a file path.
            assertEquals(37, BitmapFactory.decodeStream(stored).getWidth());
        }
    }

    @Test
    public void submitNeedsAChosenProblemAndItsDescription() {
        Activity list = help(Screens.dashboard());
        ConnectivityManager network = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the add screen is opened without waiting for categories;
        // submitting is still refused with the choose-problem message.
        shadowOf(network).setActiveNetworkInfo(null);
        list.findViewById(R.id.addTicketButton).performClick();
        Activity offline = Screens.next(list);
        offline.findViewById(R.id.submitButton).performClick();
        Screens.pass(Duration.ofSeconds(1));
        assertTrue(Screens.texts(offline).contains("Please choose your problem"));

        // Restores the network saved above so the second add screen loads its categories.
        shadowOf(network).setActiveNetworkInfo(online);
        list.findViewById(R.id.addTicketButton).performClick();
        Activity add = categoriesLoaded(Screens.next(list));

        add.findViewById(R.id.submitButton).performClick();
        Screens.pass(Duration.ofSeconds(1));
        // Nothing chosen yet: the category check comes before the description check.
        assertTrue(Screens.texts(add).contains("Please choose your problem"));

        ((Spinner) add.findViewById(R.id.ticketCategorySpinner)).setSelection(1, false);
        add.findViewById(R.id.submitButton).performClick();
        Screens.pass(Duration.ofSeconds(1));
        // A category without a description is refused with its own message, and the screen stays
        // open.
        assertTrue(Screens.texts(add).contains("Please describe your problem"));
        assertFalse(add.isFinishing());
    }

    @Test
    public void aTicketShowsItsPictureFromTicketStorageAndTheSolutionOnceThereIsOne() {
        Activity dashboard = Screens.dashboard();
        String userId = new AppManager(dashboard).getUserId();
        // This ticket carries the picture as Base64 PNG and is solved as #1001; the next one,
        // #1002, has none.
        Backend.post(new UserFunction().addTicket(userId, "2", "Video not playing", "Stops at two minutes",
                Base64.encodeToString(png(), Base64.DEFAULT)));
        Backend.solveTicket("1001", "Update the app");
        Backend.post(new UserFunction().addTicket(userId, "1", "Payment issue", "Charged twice", null));
        Activity list = help(dashboard);
        RecyclerView rows = list.findViewById(R.id.ticketRecyclerView);

        // Row 1 is #1001, because newer tickets come first.
        rows.getChildAt(1).performClick();
        Activity solved = Screens.next(list);
        assertTrue(Screens.texts(solved).contains("Video not playing\nProblem\nStops at two minutes\nSolution\nUpdate the app\n"));
        ImageView picture = solved.findViewById(R.id.imageView);
        // The picture loads from ticket storage in the background; a width of 37 tells it apart
        // from any placeholder.
        Backend.await(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 37);

        rows.getChildAt(0).performClick();
        Activity open = Screens.next(list);
        assertTrue(Screens.texts(open).contains("Payment issue\nProblem\nCharged twice\nSolution\nNo solution yet.\n"));
        // The detail screen hides the picture button.
        assertEquals(View.GONE, open.findViewById(R.id.imageSelectionButton).getVisibility());
    }

    /** Opens the drawer and taps its Help entry; gives the ticket list once it has loaded. */
    private static Activity help(Activity from) {
        from.findViewById(R.id.headerMenuButton).performClick();
        LinearLayout menus = from.findViewById(R.id.menusLinearLayout);
        for (int i = 0; i < menus.getChildCount(); i++) {
            View entry = menus.getChildAt(i);
            // The entry is matched by the text of its title view, not by its position in the menu.
            if ("Help".contentEquals(((TextView) entry.findViewById(R.id.titleTextView)).getText())) {
                entry.performClick();
            }
        }
        TicketListActivity list = (TicketListActivity) Screens.next(from);
        RecyclerView rows = list.findViewById(R.id.ticketRecyclerView);
        // Loading ends in one of two ways, rows shown or the not-found view made visible, and
        // either one counts as loaded.
        Backend.await(() -> rows.getChildCount() > 0 || list.findViewById(R.id.resultNotFoundLinearLayout).getVisibility() == View.VISIBLE);
        return list;
    }

    private static Activity categoriesLoaded(Activity add) {
        assertTrue(add instanceof TicketAddActivity);
        // Four entries, with "Others" at index 3, mean the categories have arrived from the
        // backend.
        Backend.await(() -> ((Spinner) add.findViewById(R.id.ticketCategorySpinner)).getCount() == 4);
        return add;
    }

    /** A red 37 x 23 picture, as PNG. */
    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(37, 23, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value, so every pixel stays Color.RED after
        // decoding.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
