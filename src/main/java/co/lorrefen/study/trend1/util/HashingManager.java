package co.lorrefen.study.trend1.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Turns video links into ids that are safe in a file name and an intent extra, and back.
 */
public class HashingManager {
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    public static String getHashed(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), FLAGS);
    }

    public static String getUnHashed(String hashed) {
        return new String(Base64.decode(hashed, FLAGS), StandardCharsets.UTF_8);
    }
}
