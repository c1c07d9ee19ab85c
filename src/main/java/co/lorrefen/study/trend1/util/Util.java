/*
 * Static helpers for the screens: a connectivity check, AlertDialog variants that report the
 * tapped button to a callback, e-mail validation, and ordinal and number formatting. It also
 * converts dp to pixels. bytesIntoHumanReadable is the one instance method.
 */
package co.lorrefen.study.trend1.util;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

import co.lorrefen.study.trend1.callback.OkCallback;
import co.lorrefen.study.trend1.callback.PlayerSelectionCallback;
import co.lorrefen.study.trend1.callback.TrueCallback;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Util {

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline, and so does having no active network.
        // isConnected only means a link is up; it does not prove that the internet is reachable.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * This plain variant stays cancelable, so back or an outside tap also closes it, and tapping
     * OK only dismisses it.
     */
    public static void alertDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static void alertDialog(Context context, String title, String message, OkCallback okCallback) {
        alertDialog(context, title, message, "OK", okCallback);
    }

    /**
     * With setCancelable(false), back cannot close the dialog, so the user must tap the button. A
     * null okCallback just closes the dialog.
     */
    public static void alertDialog(Context context, String title, String message, String buttonText, OkCallback okCallback) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, (dialog, which) -> {
                    dialog.dismiss();
                    if (okCallback != null) okCallback.onOk();
                })
                .show();
    }

    public static void confirmationDialog(Context context, String title, String message, OkCallback okCallback) {
        confirmationDialog(context, title, message, "Yes", "No", okCallback);
    }

    /**
     * The callback's type picks this overload. TrueCallback hears true for Yes and false for No,
     * and because the dialog cannot be cancelled, back cannot close it without an answer.
     */
    public static void confirmationDialog(Context context, String title, String message, TrueCallback trueCallback) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Yes", (dialog, which) -> {
                    dialog.dismiss();
                    if (trueCallback != null) trueCallback.onOk(true);
                })
                .setNegativeButton("No", (dialog, which) -> {
                    dialog.dismiss();
                    if (trueCallback != null) trueCallback.onOk(false);
                })
                .show();
    }

    /**
     * Only the positive button calls okCallback; the negative button just dismisses the dialog.
     */
    public static void confirmationDialog(Context context, String title, String message, String positiveText, String negativeText, OkCallback okCallback) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, (dialog, which) -> {
                    dialog.dismiss();
                    if (okCallback != null) okCallback.onOk();
                })
                .setNegativeButton(negativeText, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Unlike the alertDialog variants that take a callback, this dialog stays cancelable, so back
     * or an outside tap closes it without calling okCallback.
     */
    public static void notificationAlertDialog(Context context, String title, String message, OkCallback okCallback) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();
                    if (okCallback != null) okCallback.onOk();
                })
                .show();
    }

    /**
     * Answers 1 for the web player and 2 for the native player.
     */
    public static void showSelectPlayerDialog(Context context, PlayerSelectionCallback playerSelectionCallback) {
        new AlertDialog.Builder(context)
                .setTitle("Select Player")
                .setItems(new String[]{"Web Player", "Native Player"}, (dialog, which) -> {
                    dialog.dismiss();
                    // which is the zero-based item index, so "Web Player" gives 1 and "Native
                    // Player" gives 2.
                    playerSelectionCallback.onPlayerSelection(which + 1);
                })
                .show();
    }

    public static boolean validateEmail(String email) {
        // A null email gives false instead of throwing, and matches() requires the whole string to
        // be one address.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * 1 gives "1st", 2 "2nd", 3 "3rd", 11 "11th", 22 "22nd".
     */
    public static String generateOrdinal(int number) {
        // The teens are checked first, so 11, 12 and 13 (also 111 or 212) take "th" even though
        // their last digit is 1 to 3. Negative input keeps a negative remainder, so -1 gives
        // "-1th".
        int lastTwo = number % 100;
        if (lastTwo >= 11 && lastTwo <= 13) {
            return number + "th";
        }
        switch (number % 10) {
            case 1:
                return number + "st";
            case 2:
                return number + "nd";
            case 3:
                return number + "rd";
            default:
                return number + "th";
        }
    }

    public static float convertDpToPx(Context context, int dp) {
        // For example, 16 dp at density 2.0 gives 32.0 px; the result is not rounded to a whole
        // pixel.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * A price or score for display: at most two decimals, no trailing zeros (10.0 gives "10").
     */
    public static String getDisplayValue(double value) {
        // Locale.ENGLISH keeps "." as the decimal separator whatever the device locale. HALF_UP
        // rounds a tie upward, so 0.125 gives "0.13" where HALF_EVEN would give "0.12".
        DecimalFormat decimalFormat = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormat.format(value);
    }

    public static double decimal2PlaceOnly(float value) {
        // Scales by 100, rounds, and divides back. For example, 3.14159f becomes 314.159, which
        // rounds to 314 and gives 3.14.
        return Math.round(value * 100f) / 100.0;
    }

    public String bytesIntoHumanReadable(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = 0;
        // Divides by 1024 until the size falls below 1024 or the unit reaches TB, so very large
        // values stay in TB. For example, 1536 gives 1.5 and "1.5 KB".
        while (size >= 1024 && unit < units.length - 1) {
            size = size / 1024;
            unit++;
        }
        // At unit 0 the raw long is printed, so 500 gives "500 B" without decimal formatting.
        return unit == 0 ? bytes + " B" : getDisplayValue(size) + " " + units[unit];
    }
}
