package co.lorrefen.study.trend1;

import android.os.Looper;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the backend stand-in (stubs/server): starts it once per test JVM on the port of
 * "backend.port" (default 8089), points the app at it through the system properties it reads
 * (app.host, vimeo.host, ytextractor.base), and waits for replies by idling the main looper. The
 * stand-in's state is read and set over HTTP, so it is the same one whichever Robolectric sandbox
 * a test runs in.
 */
public final class Backend {

    public static final int PORT = Integer.getInteger("backend.port", 8089);
    public static final String HOST = "http://127.0.0.1:" + PORT;
    /** The device id set for the app when a test has set none. */
    public static final String DEVICE_ID = "robolectric-device";

    private Backend() {
    }

    /**
     * Starts the stand-in if this JVM has not yet, sets the app's properties and device id, and
     * reseeds the stand-in's state so each test begins from data.json. Call it before the app's
     * classes are first used (UserFunction reads app.host once).
     */
    public static void start() {
        System.setProperty("app.host", HOST);
        System.setProperty("vimeo.host", HOST);
        System.setProperty("ytextractor.base", HOST + "/ytextractor");
        // Each Robolectric sandbox loads its own copy of this class: a JVM-wide lock and flag.
        synchronized (System.class) {
            if (System.getProperty("backend.started") == null) {
                try {
                    BackendServer.start(PORT);
                } catch (IOException e) {
                    throw new IllegalStateException("backend stand-in could not start on port " + PORT, e);
                }
                System.setProperty("backend.started", "true");
            }
        }
        if (Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        }
        get("/stand-in/reset");
    }

    /** Idles the main looper until the condition holds; fails after about 10 s. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        throw new AssertionError("no reply from the backend stand-in in time");
    }

    /** Sends one of UserFunction's maps to the stand-in, as the app does, and gives its reply. */
    public static JSONObject post(Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.append(body.length() == 0 ? "" : "&").append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        try {
            return new JSONObject(request("/public/study_api_SPRINT6/", body.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The OTP the stand-in last "sent" by SMS to this mobile number, or null. */
    public static String lastOtp(String mobile) {
        String otp = get("/stand-in/otp?mobile=" + encode(mobile));
        return "null".equals(otp) ? null : otp;
    }

    /** Sets a configuration key the stand-in hands out. */
    public static void setConfiguration(String key, String value) {
        get("/stand-in/config?key=" + encode(key) + "&value=" + encode(value));
    }

    /** Answers and closes a ticket, as the help desk would. */
    public static void solveTicket(String ticketNumber, String solution) {
        get("/stand-in/solve?ticket=" + encode(ticketNumber) + "&solution=" + encode(solution));
    }

    /** What the stand-in keeps: users (with androidId, fcmId, streamIds), crashLogs, ledgers, watching. */
    public static JSONObject state() {
        try {
            return new JSONObject(get("/stand-in/state"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String get(String path) {
        return request(path, null);
    }

    private static String request(String path, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(HOST + path).openConnection();
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in: " + path, e);
        }
    }

    private static String encode(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }
}
