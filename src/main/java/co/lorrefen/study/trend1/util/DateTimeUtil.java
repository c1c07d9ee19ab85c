/*
 * Converts timestamp strings between the server's formats and display text, and measures the gap
 * between two timestamps. Parsing pins the source zone to UTC and output to "IST", which Java
 * resolves to India's +05:30 offset, so 10:00:00 UTC prints as 15:30:00. Each call creates its own
 * formatters. Parse failures are caught and printed: the T-separated converters return null, the
 * DB-date converter returns an empty string and diff returns 0.
 */
package co.lorrefen.study.trend1.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtil {

    /**
     * Returns "yyyy-MM-dd HH:mm:ss" text in IST, or null when the input does not match the
     * pattern.
     */
    public static String convertUTC2IST(String utc) {
        // "+00:00" is matched as literal text, not read as an offset. The input must end with it
        // exactly, and the time is read as UTC.
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+00:00");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date parsedDate;
        try {
            parsedDate = utcFormat.parse(utc);
            SimpleDateFormat istFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            istFormat.setTimeZone(TimeZone.getTimeZone("IST"));
            String ISTTime = istFormat.format(parsedDate);
            System.out.println("IST Time: "+ISTTime);
            return ISTTime;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same parsing as convertUTC2IST but with the caller's output pattern; an invalid pattern
     * makes the SimpleDateFormat constructor throw IllegalArgumentException, which is not caught
     * here.
     */
    public static String convertUTC2Display(String utc, String dispFormat) {
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+00:00");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date parsedDate;
        try {
            parsedDate = utcFormat.parse(utc);
            SimpleDateFormat istFormat = new SimpleDateFormat(dispFormat);
            istFormat.setTimeZone(TimeZone.getTimeZone("IST"));
            String ISTTime = istFormat.format(parsedDate);
            System.out.println("IST Time: "+ISTTime);
            return ISTTime;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keeps only the day, as "dd-MM-yyyy" in IST.
     */
    public static String convertDBDateToUIDate(String utc) {
        return convertDBDateToUIDate(utc, "dd-MM-yyyy");
    }

    /**
     * Expects a space-separated "yyyy-MM-dd HH:mm:ss" value read as UTC; on a mismatch it returns
     * "" rather than the null the UTC converters give.
     */
    public static String convertDBDateToUIDate(String utc, String toDateFormat) {
        try {
            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date parsedDate = utcFormat.parse(utc);
            SimpleDateFormat istFormat = new SimpleDateFormat(toDateFormat);
            istFormat.setTimeZone(TimeZone.getTimeZone("IST"));
            return istFormat.format(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Current instant in IST, in the same layout that convertDBDateToUIDate and diff parse.
     */
    public static String currentDate() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat istFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        istFormat.setTimeZone(TimeZone.getTimeZone("IST"));
        String currentDate = istFormat.format(calendar.getTime());
        System.out.println("Current Time: "+currentDate);
        return currentDate;
    }

    //Difference between two dates

    public static long diff(String sDate, String eDate) {
       // Returns whole seconds from sDate to eDate: times 1 min 30 s apart give 90000 ms and
       // return 90, 1999 ms truncates to 1, and an end before the start gives a negative value.
       long difference_In_Seconds_All = 0;
        // No zone is set, so both strings are read in the device's default zone; since both use
        // it, only a daylight-saving change between them shifts the result.
        SimpleDateFormat sdf
                = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");

        // Try Block
        try {

            // parse method is used to parse
            // the text from a string to
            // produce the date
            Date d1 = sdf.parse(sDate);
            Date d2 = sdf.parse(eDate);

            // Calucalte time difference
            // in milliseconds
            long difference_In_Time
                    = d2.getTime() - d1.getTime();

            // Calucalte time difference in
            // seconds, minutes, hours, years,
            // and days
            difference_In_Seconds_All
                    = difference_In_Time / 1000;
            // The broken-down parts from here on are only printed; only the total seconds are
            // returned.
            long difference_In_Seconds
                    = (difference_In_Time
                    / 1000)
                    % 60;

            long difference_In_Minutes
                    = (difference_In_Time
                    / (1000 * 60))
                    % 60;

            long difference_In_Hours
                    = (difference_In_Time
                    / (1000 * 60 * 60))
                    % 24;

            // The lowercase-l literal makes the product long: 1000*60*60*24*365 is 31,536,000,000,
            // past the int limit of 2,147,483,647, and would wrap in int arithmetic. The day
            // divisor below, 86,400,000, fits an int.
            long difference_In_Years
                    = (difference_In_Time
                    / (1000l * 60 * 60 * 24 * 365));

            // Years count as 365 days, so leap days are not allowed for.
            long difference_In_Days
                    = (difference_In_Time
                    / (1000 * 60 * 60 * 24))
                    % 365;

            // Print the date difference in
            // years, in days, in hours, in
            // minutes, and in seconds

            System.out.print(
                    "Difference "
                            + "between two dates is: ");

            System.out.println(
                    "Alex "+difference_In_Years
                            + " years, "
                            + difference_In_Days
                            + " days, "
                            + difference_In_Hours
                            + " hours, "
                            + difference_In_Minutes
                            + " minutes, "
                            + difference_In_Seconds
                            + " seconds");
            System.out.print(
                    "difference_In_Seconds_All "
                            +difference_In_Seconds_All
            );
        }

        // Catch the Exception
        catch (ParseException e) {
            e.printStackTrace();
        }
        return difference_In_Seconds_All;
    }
}
