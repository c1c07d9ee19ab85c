package co.lorrefen.study.trend1.mcq;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import co.lorrefen.study.trend1.Backend;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.Screens;
import co.lorrefen.study.trend1.mcq.db.DatabaseHelper;
import co.lorrefen.study.trend1.mcq.models.Exam;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the MCQ tests: reaches the MCQ screens from the start as a person does (the
 * drawer's MCQ entry), fills the sheet form, taps a sheet's rows and reads a sheet's record.
 */
final class Sheets {

    static final int FOUR = 0, FIVE = 1, SINGLE = 0, MULTIPLE = 1, STOP_WATCH = 0, COUNT_DOWN = 1;

    private Sheets() {
    }

    /** Signs in, then taps the drawer's MCQ entry and gives the MCQ hub. */
    static Activity hub() {
        Activity dashboard = Screens.dashboard();
        LinearLayout menus = dashboard.findViewById(R.id.menusLinearLayout);
        for (int i = 0; i < menus.getChildCount(); i++) {
            View entry = menus.getChildAt(i);
            if ("MCQ".contentEquals(((TextView) entry.findViewById(R.id.titleTextView)).getText())) {
                entry.performClick();
                return Screens.next(dashboard);
            }
        }
        throw new AssertionError("the drawer has no MCQ entry");
    }

    /** The offline sheet form, from the hub's offline card. */
    static Activity form() {
        Activity hub = hub();
        hub.findViewById(R.id.offlineCardview).performClick();
        return Screens.next(hub);
    }

    /** Fills the form; options, type and timer are the pickers' positions (the constants above). */
    static void fill(Activity form, String title, int questions, int options, String correct, String wrong,
                     int type, int timer, String minutes) {
        type(form, R.id.et_title, title);
        type(form, R.id.et_desc, "A practice sheet");
        type(form, R.id.et_total_question, String.valueOf(questions));
        pick(form, R.id.actv_options, options);
        pick(form, R.id.actv_question_type, type);
        type(form, R.id.et_correct, correct);
        type(form, R.id.et_wrong, wrong);
        pick(form, R.id.et_timer, timer);
        type(form, R.id.et_duration, minutes);
    }

    /** Makes a sheet from a fresh start and gives the exam screen it opens. */
    static Activity exam(String title, int questions, int options, String correct, String wrong, int type, int timer,
                         String minutes) {
        Activity form = form();
        fill(form, title, questions, options, correct, wrong, type, timer, minutes);
        form.findViewById(R.id.btn_start).performClick();
        return Screens.next(form);
    }

    /** Waits for the backend's reply to start an activity of this type, and opens it. */
    static Activity awaitNext(Activity from, Class<? extends Activity> type) {
        Backend.await(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName());
        });
        return Screens.next(from);
    }

    static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** Taps a picker field and chooses a position in the spinner of the dialog it opens. */
    static void pick(Activity form, int field, int position) {
        form.findViewById(field).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        idle();
        ((Spinner) picker.findViewById(R.id.filter_spinner)).setSelection(position);
        idle();
        picker.dismiss();
    }

    /** A row of the screen's list, laid out. */
    static View row(Activity activity, int position) {
        idle();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the options (R.id.a ... R.id.e) of a question's row. */
    static void choose(Activity activity, int question, int... options) {
        for (int option : options) {
            row(activity, question).findViewById(option).performClick();
        }
    }

    /** Taps submit, then the summary dialog's submit; gives the summary dialog. */
    static Dialog submit(Activity exam) {
        exam.findViewById(R.id.tv_submit).performClick();
        Dialog summary = ShadowDialog.getLatestDialog();
        summary.findViewById(R.id.btn_submit).performClick();
        return summary;
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The marks column of a comparison's rows, blanks trimmed. */
    static String marks(Activity comparison, int rows) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows; i++) {
            out.append(i == 0 ? "" : " ").append(text(row(comparison, i), R.id.tv_marks).trim());
        }
        return out.toString();
    }

    /** The HTML a report screen shows. */
    static String html(Activity report) {
        return shadowOf((WebView) report.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    /** The record of the sheet a screen was opened for (its "id" extra). */
    static Exam stored(Activity screen) {
        return new DatabaseHelper(screen).getExam(Integer.parseInt(screen.getIntent().getStringExtra("id")));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A WebView whose pages finish loading, as on a device (Robolectric's report no page loads). */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    /**
     * Keeps the names of the jobs handed to the platform's PrintManager, which has no print service
     * here (and, with no WebView engine, the document adapter a WebView makes is null).
     */
    @Implements(PrintManager.class)
    public static class PrintJobs {
        static final List<String> NAMES = new ArrayList<>();

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter document, PrintAttributes attributes) {
            NAMES.add(name);
            return null;
        }
    }
}
