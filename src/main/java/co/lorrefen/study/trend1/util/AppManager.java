/*
 * Wraps the app's default SharedPreferences as the store for the signed-in user's profile, login
 * flag, per-video playback positions, server configuration list and push-notification values.
 * Setters write one key with commit(), and getters read it back with an empty string, false, 0 or
 * null when nothing is stored. Preference keys come from string resources, so every call goes
 * through the Context kept at construction. Seek positions and configurations are stored as Gson
 * JSON strings and decoded again on every read.
 */
package co.lorrefen.study.trend1.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.details.ConfigurationDetail;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppManager {
    /**
     * Shared instance handed out by getInstance, created on the first call and reused for the rest
     * of the process.
     */
    private static AppManager appManager;
    private SharedPreferences preferences;
    /**
     * Used both to open the preference store and to resolve the string resources that name each
     * key.
     */
    private Context context;

    /**
     * Public, so extra instances can be built; they all use the same default preferences file, so
     * stored values stay shared.
     */
    public AppManager(Context con) {
        context = con;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Only the first caller's Context is kept; later calls ignore their argument and return the
     * existing instance.
     */
    public static AppManager getInstance(Context con) {
        if (appManager == null) {
            appManager = new AppManager(con);
        }
        return appManager;
    }

    public void setUserId(String userId) {
        // commit() blocks until the value is written, unlike apply(), so a read right after sees
        // it.
        preferences.edit().putString(context.getResources().getString(R.string.pref_user_id), userId).commit();
    }

    public String getUserId() {
        return preferences.getString(context.getResources().getString(R.string.pref_user_id), "");
    }

    public void setProfileName(String profileName) {
        preferences.edit().putString(context.getResources().getString(R.string.pref_profile_name), profileName).commit();
    }

    /**
     * The headers sent with every request.
     */
    public static Map<String, String> getHeaders(Context act) {
        // Built fresh on each call from the application's package name and a fixed "1.0"; the
        // Context is not retained.
        Map<String, String> profile_headers = new HashMap<>();
        profile_headers.put("ktx", act.getApplicationContext().getPackageName());;
        profile_headers.put("ktxx", "1.0");
        return profile_headers;
    }

    public String getProfileName() {
        return preferences.getString(context.getResources().getString(R.string.pref_profile_name), "");
    }

    public void setProfileEmail(String profileEmail) {
        preferences.edit().putString(context.getResources().getString(R.string.pref_profile_email), profileEmail).commit();
    }

    public String getProfileEmail() {
        return preferences.getString(context.getResources().getString(R.string.pref_profile_email), "");
    }

    public void setProfileMobile(String profileMobile) {
        preferences.edit().putString(context.getResources().getString(R.string.pref_profile_mobile), profileMobile).commit();
    }

    public String getProfileMobile() {
        return preferences.getString(context.getResources().getString(R.string.pref_profile_mobile), "");
    }

    public void setUserImage(String userImage) {
        preferences.edit().putString(context.getResources().getString(R.string.pref_profile_image), userImage).commit();
    }

    public String getProfileImage() {
        return preferences.getString(context.getResources().getString(R.string.pref_profile_image), "");
    }

    public void setLoginStatus(boolean loginStatus) {
        // Logging out blanks the user id and every stored profile field before saving the flag;
        // logging in leaves those fields as last set, so profile data must be saved through the
        // setters.
        if(!loginStatus) {
            setUserId("");
            setProfileName("");
            setProfileEmail("");
            setProfileMobile("");
            setUserImage("");
        }
        preferences.edit().putBoolean(context.getResources().getString(R.string.pref_login_status), loginStatus).commit();
    }

    public boolean isLogin() {
        return preferences.getBoolean(context.getResources().getString(R.string.pref_login_status), false);
    }

    public void setSeekTo(String videoId, long seekPosition) {
        // All positions live in one JSON map of video id to position; LinkedHashMap keeps
        // insertion order, so its first entry is the oldest one added.
        String seekToString = preferences.getString(context.getResources().getString(R.string.pref_seek_to), "");
        LinkedHashMap<String, Long> hashMap = null;
        // When ObjectUtil.notNull rejects the stored string, a fresh map is started instead of
        // decoding.
        if(!ObjectUtil.notNull(seekToString)) {
            hashMap = new LinkedHashMap<>();
        } else {
            Type type = new TypeToken<LinkedHashMap<String, Long>>() {}.getType();
            hashMap = new Gson().fromJson(seekToString, type);
        }
        // keep the stored positions bounded by dropping the oldest entry
        if(hashMap.size() > 20) {
            // Only the first, oldest key is removed, and the break right after the removal ends
            // the loop before the iterator is advanced over the changed map.
            for (Map.Entry<String,Long> entry : hashMap.entrySet()) {
                String key = entry.getKey();
                hashMap.remove(key);
                break;
            }
        }
        // Trimming runs before this put and only above 20, so the map settles at 21 entries: 21
        // drops to 20, then a new id makes 21 again. Re-saving an existing id replaces its value
        // without moving it to the end, so its age in the map does not change.
        hashMap.put(videoId, seekPosition);
        preferences.edit().putString(context.getResources().getString(R.string.pref_seek_to), new Gson().toJson(hashMap)).commit();
    }

    public long getSeekTo(String videoId) {
        String seekToString = preferences.getString(context.getResources().getString(R.string.pref_seek_to), "");
        if(!ObjectUtil.notNull(seekToString)) {
            // Returns 0 both when nothing is stored and when this video has no saved position, so
            // 0 means playback starts from the beginning.
            return 0;
        } else {
            Type type = new TypeToken<LinkedHashMap<String, Long>>() {}.getType();
            LinkedHashMap<String, Long> hashMap = new Gson().fromJson(seekToString, type);
            if(hashMap.containsKey(videoId)) {
                return hashMap.get(videoId);
            } else {
                return 0;
            }
        }
    }

    public void setStreamName(String streamName) {
        preferences.edit().putString(context.getResources().getString(R.string.pref_stream_name), streamName).commit();
    }

    public String getStreamName() {
        return preferences.getString(context.getResources().getString(R.string.pref_stream_name), "");
    }

    public void setConfigurations(ConfigurationDetail[] configurationList) {
        // The array is written as a JSON array, which getConfigurations and getConfiguration
        // decode back as an ArrayList.
        preferences.edit().putString(context.getResources().getString(R.string.pref_configurations), new Gson().toJson(configurationList)).commit();
    }

    public ArrayList<ConfigurationDetail> getConfigurations() {
        String configurations_json = preferences.getString(context.getResources().getString(R.string.pref_configurations), "");
        Type type = new TypeToken<ArrayList<ConfigurationDetail>>() {}.getType();
        // Gson returns null for the empty-string default, so the check below turns "nothing saved
        // yet" into an empty list.
        ArrayList<ConfigurationDetail> configurationArrayList = new Gson().fromJson(configurations_json, type);
        if(configurationArrayList == null) {
            configurationArrayList = new ArrayList<>();
        }
        return configurationArrayList;
    }

    /**
     * Decodes the whole list on every call and returns the first entry whose key equals searchKey
     * exactly, or null when none matches or nothing is stored.
     */
    public ConfigurationDetail getConfiguration(String searchKey) {
        String configurations_json = preferences.getString(context.getResources().getString(R.string.pref_configurations), "");
        Type type = new TypeToken<ArrayList<ConfigurationDetail>>() {}.getType();
        ArrayList<ConfigurationDetail> configurationArrayList = new Gson().fromJson(configurations_json, type);
        if(configurationArrayList == null) {
            configurationArrayList = new ArrayList<>();
        }
        for (ConfigurationDetail config : configurationArrayList) {
            if (config.getKey().equals(searchKey)) {
                return config;
            }
        }
        return null;
    }

    public void setOneSignalPushNotificationMessage(String notificationMessage) {
        preferences.edit().putString(context.getResources().getString(R.string.pref_onesignal_message), notificationMessage).commit();
    }

    public String getOneSignalPushNotificationMessage() {
        return preferences.getString(context.getResources().getString(R.string.pref_onesignal_message), "");
    }

    public void setFcmId(String fcmId) {
        preferences.edit().putString(context.getResources().getString(R.string.pref_onesignal_fcmid), fcmId).commit();
    }

    public String getFcmId() {
        return preferences.getString(context.getResources().getString(R.string.pref_onesignal_fcmid), "");
    }
}
