/*
 * Holds one configuration key and its string value, and adds null-safe static checks for reading
 * the value as a flag or a number.
 */
package co.lorrefen.study.trend1.details;

import co.lorrefen.study.trend1.util.ObjectUtil;

public class ConfigurationDetail {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Only the exact string "1" counts as enabled. A null detail or any other value gives false.
     */
    public static boolean isEnabled(ConfigurationDetail configurationDetail){
        if (ObjectUtil.notNull(configurationDetail)) {
            return "1".equals(configurationDetail.getValue());
        }

        return false;
    }

    public static boolean isNotEmpty(ConfigurationDetail configurationDetail){
        if (ObjectUtil.notNull(configurationDetail)) {
            return ObjectUtil.notNull(configurationDetail.getValue());
        }

        return false;
    }

    /**
     * Parses the stored value as an int, for example "5" gives 5. A null detail, or a value that
     * fails either check, gives defaultValue. A non-numeric value that passes both checks makes
     * parseInt throw NumberFormatException.
     */
    public static int getValue(ConfigurationDetail configurationDetail, int defaultValue){
        if(isNotEmpty(configurationDetail)){
            if (ObjectUtil.jsonStringNotNull(configurationDetail.getValue())) {
                return Integer.parseInt(configurationDetail.getValue());
            }
        }

        return defaultValue;
    }
}
