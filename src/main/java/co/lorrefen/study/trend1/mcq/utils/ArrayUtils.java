package co.lorrefen.study.trend1.mcq.utils;

import java.util.Arrays;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * The letters of an answer in ascending order, e.g. "ca" gives "ac".
     */
    public static String sortedString(String value) {
        char[] letters = value.toCharArray();
        Arrays.sort(letters);
        return new String(letters);
    }
}
