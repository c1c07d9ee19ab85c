package co.lorrefen.study.trend1;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: plays the device's part for the app under Robolectric. It starts the backend
 * stand-in, installs the content providers the manifest declares (as the platform does at process
 * start), starts the launcher activity, follows the activities the app starts, and reads what a
 * screen shows.
 */
public final class Screens {

    private Screens() {
    }

    /** A fresh process: the backend stand-in reseeded, the manifest's providers installed. */
    public static void setUp() {
        // An earlier test's request queues are ended, a request on the wire once it is answered;
        // the replies they hand the main looper are handled, and the queues those start ended in
        // turn, so that no reply reaches this test. What they start, show or toast is forgotten.
        for (int round = 0; round < 10 && !requestQueues().isEmpty(); round++) {
            List<Thread> queues = requestQueues();
            for (Thread queue : queues) {
                if (queue instanceof NetworkDispatcher) {
                    ((NetworkDispatcher) queue).quit();
                } else {
                    ((CacheDispatcher) queue).quit();
                }
            }
            for (Thread queue : queues) {
                try {
                    queue.join(20_000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            pass(Duration.ZERO);
        }
        Backend.start();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
        ShadowToast.reset();
        try {
            // AppManager keeps the first context for the life of the process; a test is a new one.
            Field instance = AppManager.class.getDeclaredField("appManager");
            instance.setAccessible(true);
            instance.set(null, null);
            for (ProviderInfo provider : RuntimeEnvironment.getApplication().getPackageManager()
                    .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's live request threads (Volley's), in this sandbox. */
    private static List<Thread> requestQueues() {
        List<Thread> queues = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NetworkDispatcher || thread instanceof CacheDispatcher) {
                queues.add(thread);
            }
        }
        return queues;
    }

    /** The user that {@link #dashboard()} registers and signs in. */
    public static final String MOBILE = "9876543210";
    public static final String PASSWORD = "secret1";

    /**
     * Registers a user who has chosen a stream at the stand-in, starts the app, signs in on the
     * login screen it reaches and gives the dashboard that opens.
     */
    public static Activity dashboard() {
        Backend.post(new UserFunction().saveStream(registered(), "1"));
        return signIn(afterSplash());
    }

    /** Registers MOBILE/PASSWORD (Asha Rao, on this device) at the stand-in; gives the user id. */
    public static String registered() {
        Backend.post(new UserFunction().registerOTP(MOBILE, false));
        try {
            return Backend.post(new UserFunction().register("Asha Rao", MOBILE, "asha@example.org", "Kerala",
                    "Kochi", PASSWORD, "", "", Backend.DEVICE_ID, false)).getJSONObject("user").getString("userId");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app and lets the splash screen's 10 s pass; gives the screen it opens. */
    public static Activity afterSplash() {
        Activity splash = launch();
        pass(Duration.ofSeconds(10));
        return next(splash);
    }

    /** Signs in with MOBILE/PASSWORD on the login screen; gives the screen that opens. */
    public static Activity signIn(Activity login) {
        ((EditText) login.findViewById(R.id.mobileNumberEditText)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(PASSWORD);
        login.findViewById(R.id.loginButton).performClick();
        Backend.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login);
    }

    /** Starts the app as the launcher does: the MAIN/LAUNCHER activity of the manifest. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Creates, starts and resumes the activity an intent names, with that intent. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the main looper's clock run on, e.g. past a splash screen's delay. */
    public static void pass(Duration time) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(time);
    }

    /**
     * Opens the activity that this one started last (the next one not yet opened); a permission
     * request, which names no activity of the app, is passed over.
     */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        return start(intent);
    }

    /** The texts a person sees on the screen, one per line. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Whether the view, or a view inside it, is a text view that shows exactly this text. */
    public static boolean shows(View view, String text) {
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

    /** The first text field in the view (itself or one inside it), or null. */
    public static EditText field(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The dialog on screen with this view, once it has come (the newest such: a loading one may follow it). */
    public static Dialog dialog(int id) {
        Backend.await(() -> showing(id) != null);
        return showing(id);
    }

    /** The newest dialog on screen with this view, or null. */
    public static Dialog showing(int id) {
        Dialog found = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(id) != null) {
                found = shown;
            }
        }
        return found;
    }

    /** Gives the signed-in user the course with this plan, as a completed checkout does (test code alone may do this). */
    public static void own(Activity app, String courseId, String coursePackageId) {
        try {
            JSONObject checkout = Backend.post(new UserFunction().checkoutInitiated(app, courseId, "", "", "", "0", "", "", "created"));
            Backend.post(new UserFunction().checkoutCompleted(checkout.getString("paymentLedgerId"), checkout.getString("orderId"),
                    "pay_1", "success", coursePackageId));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Draws the screen into a PNG file. */
    public static void png(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
