package co.lorrefen.study.trend1.util;

public class ObjectUtil {

    /**
     * False for null, and for a String also when it is empty.
     */
    public static boolean notNull(Object object) {
        if (object == null) {
            return false;
        }
        if (object instanceof String) {
            return !((String) object).isEmpty();
        }
        return true;
    }

    /**
     * False for null, "" and the text "null" that JSONObject.getString gives for a JSON null.
     */
    public static boolean jsonStringNotNull(String value) {
        return notNull(value) && !value.equals("null");
    }
}
